/*
 * Integer action codes for menu handling, grouped by name prefix into record, schedule, mail and
 * proposal families whose numeric ranges overlap.
 */
package net.velrirel.withomni.controls;

public class MenuType {
	static final public int RECORD_REFRESH = 0;
	static final public int RECORD_INSERT = 1;
	static final public int RECORD_UNREAD = 2;
	static final public int RECORD_FLAG = 3;
	static final public int RECORD_MODIFY = 4;
	static final public int RECORD_DELETE = 5;
	static final public int RECORD_MOVE = 6;
	static final public int RECORD_COPY = 7;
	static final public int RECORD_LINK = 8;
	static final public int RECORD_SAVE = 9;
	static final public int RECORD_CANCEL = 10;
	static final public int RECORD_CREATE = 11;
	static final public int RECORD_GROUP = 12;		
	
	/**
	 * Schedule codes continue after the record codes, starting at 13.
	 */
	static final public int SCHEDULE_TODAY = 13;
	static final public int SCHEDULE_DAY = 14;
	static final public int SCHEDULE_WEEK = 15;
	static final public int SCHEDULE_MONTH = 16;
	static final public int SCHEDULE_MOVE = 17;
	
	/**
	 * Mail codes reuse 13 to 15, the same values as SCHEDULE_TODAY to SCHEDULE_WEEK, so a value
	 * identifies an action only together with its family.
	 */
	static final public int MAIL_NEW = 13;
	static final public int MAIL_REPLY = 14;
	static final public int MAIL_FORWARD = 15;
	
	/**
	 * Proposal codes start at 2 and share values with record codes, e.g. PROPOSAL_DELETE and
	 * RECORD_MOVE are both 6.
	 */
	static final public int PROPOSAL_CONFIRM = 2;
	static final public int PROPOSAL_AGENT_CONFIRM = 3;
	static final public int PROPOSAL_ALLCONFIRM = 4;
	static final public int PROPOSAL_DELAY = 5;
	static final public int PROPOSAL_DELETE = 6;
	static final public int PROPOSAL_REJECT = 7;
	static final public int PROPOSAL_RETRY = 8;	
}

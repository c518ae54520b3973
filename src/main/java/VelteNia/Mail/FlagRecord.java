/*
 * Holds a mail item's follow-up flag: subject, a FlagStatus ordinal, a type label, and completion,
 * start, due, reminder and ordinal dates. Clone builds a new record field by field, so both
 * records point to the same Date and String objects, and changing a shared Date through one record
 * shows in the other.
 */
package VelteNia.Mail;

import java.util.Date;

public class FlagRecord {
	public String szSubject;
	/**
	 * Holds a FlagStatus ordinal; the default CLEAR is 0.
	 */
	public int nStatus = FlagStatus.CLEAR.ordinal();
	public String szFlagType = "Follow up";
	public Date dtCompleteDate;
	public Date dtCompleteTime;
	public Date dtStartDate;
	public Date dtUtcStartDate;	
	public Date dtDueDate;
	public Date dtUtcEndDate;
	public boolean bReminderSet = false;
	public Date dtReminder;
	public Date dtOrdinalDate;
	public Date dtSubOrdinalDate;
	public String szContentClass;
        public int nNativeBodyType = 0;
	
	public FlagRecord Clone() {
		FlagRecord flagrecord = new FlagRecord();
		
		flagrecord.szSubject = szSubject;
		flagrecord.nStatus = nStatus;
		flagrecord.szFlagType = szFlagType;
		flagrecord.dtCompleteDate = dtCompleteDate;
		flagrecord.dtCompleteTime = dtCompleteTime;
		flagrecord.dtStartDate = dtStartDate;
		flagrecord.dtUtcStartDate = dtUtcStartDate;
		flagrecord.dtDueDate = dtDueDate;
		flagrecord.dtUtcEndDate = dtUtcEndDate;
		flagrecord.bReminderSet = bReminderSet;
		flagrecord.dtReminder = dtReminder;
		flagrecord.dtOrdinalDate = dtOrdinalDate;
		flagrecord.dtSubOrdinalDate = dtSubOrdinalDate;
		flagrecord.szContentClass = szContentClass;
                flagrecord.nNativeBodyType = nNativeBodyType;
		
		return flagrecord;
	}
}

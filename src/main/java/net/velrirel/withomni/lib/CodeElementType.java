/*
 * Kinds of coded field; XmlCodeRecord.getXmlResource maps some to XML resources and the rest to 0.
 */
package net.velrirel.withomni.lib;

public enum CodeElementType{
	NONE,
	FULLNAME,
	PHONE,
	EMAIL,
	ADDRESS,
	MEETING,
	ATTENDEE,
	ATTENDEESTATUS,
	BUSY,
	RECURRENCE,
	SENSITIVITY,
	ALARM,
	RESPONSE,
	MESSENGER,
	INVITE,
	DATETIME,
	LANGUAGE,
	SERVICETYPE,
	SERVICEMODE,
	DURATION,
	PROPOSAL_DURATION,
	PROPOSAL_SECURITY
	;	
}

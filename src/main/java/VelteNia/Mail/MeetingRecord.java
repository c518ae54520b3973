/*
 * Holds a meeting's timing, recurrence, location, organizer, sensitivity, busy status, subject,
 * content and categories as public fields, with enum values kept as ordinals. Clone makes a new
 * recurrence and a new category list but shares Date and String objects with the source.
 */
package VelteNia.Mail;

import VelteNia.Schedule.BusyStatus;
import VelteNia.Schedule.Sensitivity;

import java.util.ArrayList;
import java.util.Date;

public class MeetingRecord {
	public boolean bAllDay = false;
	/**
	 * This stamp and dtRevision default to the moment the object is created; Clone overwrites both
	 * with the source's values.
	 */
	public Date dtStamp = new Date();
	public Date dtStart;
	public Date dtEnd;
	public int nInstanceType = InstanceType.SINGLE.ordinal();
	public String szLocation;
	public String szOrganizer;
	public String szRecurrenceId;
	public int nReminder = -1;
	public boolean bResponseRequested = false;
	public _Recurrence mRecurrence;
	public int nSensitivity = Sensitivity.NORMAL.ordinal();
	public int nBusyStatus = BusyStatus.BUSY_FREE.ordinal();
	public String szTimeZone;
	public String szSubject;
	public String szRule;
	public String szContent;
	public String szUID;
	public ArrayList<String> Categories = new ArrayList<String>();
	public Date dtRevision = new Date();
	public int nChildOptions = 0;
	
	public MeetingRecord Clone() {
		MeetingRecord meetingrecord = new MeetingRecord();
		
		meetingrecord.bAllDay = bAllDay;
		meetingrecord.dtStamp = dtStamp;
		meetingrecord.dtStart = dtStart;
		meetingrecord.dtEnd = dtEnd;
		meetingrecord.nInstanceType = nInstanceType;
		meetingrecord.szLocation = szLocation;
		meetingrecord.szOrganizer = szOrganizer;
		meetingrecord.szRecurrenceId = szRecurrenceId;
		meetingrecord.nReminder = nReminder;
		meetingrecord.bResponseRequested = bResponseRequested;
		// Recurrence is optional; when it is null the copy keeps its own default of null.
		if (mRecurrence != null)
			meetingrecord.mRecurrence = mRecurrence.Clone();		
		meetingrecord.szRule = szRule;
		meetingrecord.nSensitivity = nSensitivity;
		meetingrecord.nBusyStatus = nBusyStatus;		
		meetingrecord.szTimeZone = szTimeZone;
		meetingrecord.szSubject = szSubject;
		meetingrecord.szContent = szContent;
		meetingrecord.szUID = szUID;

		// Categories go into the copy's own list, so adding or removing later does not affect the
		// source, though the strings are shared.
		for(int i = 0; i < Categories.size(); i++)
			meetingrecord.Categories.add(Categories.get(i));
		
		
		meetingrecord.dtRevision = dtRevision;						
		meetingrecord.nChildOptions = nChildOptions;		
		
		return meetingrecord;
	}	
}

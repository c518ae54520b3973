/*
 * Holds one calendar entry and stores its enum settings as ordinals. It works out all-day status
 * and length from dtStart and dtEnd by comparing each to local midnight, which it rebuilds from
 * year, month and day, so both dates must be set before those methods run. Clone builds a new
 * record that gets its own copies of attendees, recurrence and exceptions, while it shares the
 * Date and String references.
 */
package VelteNia.Schedule;

import VelteNia.DateUtil;
import VelteNia.DefaultRecord;

import java.util.ArrayList;
import java.util.Date;

public class ScheduleRecord extends DefaultRecord {
	public int nStyle = CalendarStyle.TIME_STYLE.ordinal();
	public boolean bAllDay = false;
	public String szTimeZone;
	public int nBusyStatus = BusyStatus.BUSY_FREE.ordinal();
	public String szOrganizerName;
	public String szOrganizerEmail;
	public Date dtStamp = new Date();
	public Date dtStart;
	public Date dtEnd;
	public int nSensitivity = Sensitivity.NORMAL.ordinal();
	public int nMeetingStatus = MeetingStatus.NOT_MEETING.ordinal();
	public String szSubject;
	public String szContent;
	public String szLocation;
	public String szUID;
	public String szCollectionId;
	public boolean IsAllDay()
	{
		// True when the flag is set. It is also true when start and end both fall exactly on local
		// midnight, GetDays gives different days, and the end equals AddDays(dtStart, 1). For
		// example, 00:00 on day 5 to 00:00 on day 6 qualifies, but 00:00 on day 5 to 00:00 on day
		// 7 does not.
		return bAllDay || ((DateUtil.GetDays(dtStart) != DateUtil.GetDays(dtEnd)) && (dtEnd.getTime() == new Date(dtEnd.getYear(), dtEnd.getMonth(), dtEnd.getDate()).getTime()) && (dtStart.getTime() == new Date(dtStart.getYear(), dtStart.getMonth(), dtStart.getDate()).getTime()) && (DateUtil.AddDays(dtStart, 1).getTime() == dtEnd.getTime()));
	}
	public int DurationDays()
	{
		// The end is treated as exclusive when it falls at midnight. For example, 09:00 on day 5
		// to 00:00 on day 7 gives a GetDays difference of 2, which then drops to 1.
		int nDays = DateUtil.GetDays(dtEnd) - DateUtil.GetDays(dtStart);
		if (dtEnd.getTime() == new Date(dtEnd.getYear(), dtEnd.getMonth(), dtEnd.getDate()).getTime())
			nDays -= 1;
		return nDays;
	}
	public boolean GetAllDayCheck() {
		if (!bAllDay) {
			// This is looser than IsAllDay because it has no one-day limit. Any
			// midnight-to-midnight span across different days counts, whatever its length.
			if ((DateUtil.GetDays(dtStart) != DateUtil.GetDays(dtEnd)) && (dtEnd.getTime() == new Date(dtEnd.getYear(), dtEnd.getMonth(), dtEnd.getDate()).getTime()) && (dtStart.getTime() == new Date(dtStart.getYear(), dtStart.getMonth(), dtStart.getDate()).getTime()))
				return true;
		}
		return bAllDay;
	}
	/**
	 * Both frequency-style and memorial-style entries count as repeating.
	 */
	public boolean IsRecurrence() {
		return (nStyle == CalendarStyle.FREQUENCY_STYLE.ordinal() || nStyle == CalendarStyle.MEMORIAL_STYLE.ordinal());
	}
	public ArrayList<AttendeeParam> attendeeArray = new ArrayList<AttendeeParam>();
	public ArrayList<String> Categories = new ArrayList<String>();

	public Recurrence mRecurrence;
	public String m_szRule;

	public ArrayList<ScheduleException> exceptionArray = new ArrayList<ScheduleException>();

	public boolean bResponseRequested = false;
	public Date dtReplyTime = new Date();
	public int nResponseType = ResponseType.NONE.ordinal();

	public Date dtDisallowNewTimeProposal;
	public int nReminder = -1;
	public Date dtRevision = new Date();

	public int nChildOptions = 0;
	public ScheduleRecord Clone() {
		ScheduleRecord clone = new ScheduleRecord();
		clone.m_key.Copy(m_key);
		clone.nSyncType = nSyncType;
		clone.szCollectionId = szCollectionId;
		clone.nStyle = nStyle;
		clone.bAllDay = bAllDay;
		clone.szTimeZone = szTimeZone;
		clone.nBusyStatus = nBusyStatus;
		clone.szOrganizerName = szOrganizerName;
		clone.szOrganizerEmail = szOrganizerEmail;
		clone.dtStamp = dtStamp;
		clone.dtStart = dtStart;
		clone.dtEnd = dtEnd;
		clone.nSensitivity = nSensitivity;
		clone.nMeetingStatus = nMeetingStatus;
		clone.szSubject = szSubject;
		clone.szContent = szContent;
		clone.szLocation = szLocation;
		clone.szUID = szUID;
		// Each attendee and exception is given its own Clone, so edits on the clone leave this
		// record unchanged. Category strings are shared, and strings cannot change.
		for (int loop = 0; loop < attendeeArray.size(); loop++) {
			clone.attendeeArray.add(attendeeArray.get(loop).Clone());
		}
		for (int loop = 0; loop < Categories.size(); loop++) {
			clone.Categories.add(Categories.get(loop));
		}
		// A null recurrence stays null on the clone.
		if (mRecurrence != null) {
			clone.mRecurrence = mRecurrence.Clone();
		}
		clone.m_szRule = m_szRule;
		for (int loop = 0; loop < exceptionArray.size(); loop++) {
			clone.exceptionArray.add(exceptionArray.get(loop).Clone());
		}
		clone.bResponseRequested = bResponseRequested;
		clone.dtReplyTime = dtReplyTime;
		clone.nResponseType = nResponseType;
		clone.dtDisallowNewTimeProposal = dtDisallowNewTimeProposal;
		clone.nReminder = nReminder;
		clone.dtRevision = dtRevision;
		clone.nChildOptions = nChildOptions;
		return clone;
	}
}

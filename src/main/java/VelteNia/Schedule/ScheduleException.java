/*
 * Holds one schedule exception: base date, start and end, a deleted flag, subject, location,
 * categories, and sensitivity, busy, meeting and response values stored as ints. It also carries
 * reminder, stamp, reply and revision times and child options. GetAllDayCheck reports all-day from
 * the flag or from the dates. Clone gives the copy its own category list but shares the Date
 * objects.
 */
package VelteNia.Schedule;

import java.util.ArrayList;
import java.util.Date;

public class ScheduleException {

    // basedate
    public Date dtExceptionStart;
    // startdate
    public Date dtStart;
    // enddate
    public Date dtEnd;

    public boolean bDeleted = false;

    public String szSubject;
    public String szLocation;

    public ArrayList<String> Categories = new ArrayList<String>();

    public int nSensitivity = Sensitivity.NORMAL.ordinal();
    public int nBusyStatus = BusyStatus.BUSY_FREE.ordinal();
    public boolean bAllDayEvent = false;

    public int nReminder = -1;

    public Date dtStamp;
    public int nMeetingStatus = MeetingStatus.NOT_MEETING.ordinal();
    public Date dtAppointmentReplyTime;
    public int nResponseType = 0;
    public Date dtRevision;
    public int nChildOptions = 0;

    /**
     * Returns true whenever bAllDayEvent is set, without looking at the dates. Otherwise it needs
     * non-null dtStart and dtEnd, and a start and end both at 3rd 00:00 are equal, so the result
     * is false.
     */
    public boolean GetAllDayCheck()
    {
        boolean bAllDay = true;
        if(bAllDayEvent == false)
        {
            bAllDay = false;
            // all-day when both ends fall on midnight of different days
            if(!dtStart.equals(dtEnd)) {
                // equals compares milliseconds in local time, so 00:00:01 fails; start 3rd 00:00
                // and end 4th 00:00 give true, and Jan 3 to Feb 3 gives true as well.
                if (dtEnd.equals(new Date(dtEnd.getYear(), dtEnd.getMonth(), dtEnd.getDate()))
                        && dtStart.equals(new Date(dtStart.getYear(), dtStart.getMonth(), dtStart.getDate()))) {
                    bAllDay = true;
                }
            }
        }
        return bAllDay;
    }

    public ScheduleException Clone() {
        ScheduleException record = new ScheduleException();
        // Date fields are shared, so mutating a Date through one record shows in the other.
        record.dtExceptionStart = dtExceptionStart;
        record.dtStart = dtStart;
        record.dtEnd = dtEnd;
        record.bDeleted = bDeleted;
        record.szSubject = szSubject;
        record.szLocation = szLocation;
        // Filling a new list means adding or removing categories on the copy leaves the original
        // list alone, while the strings themselves stay shared.
        for(int i = 0; i < Categories.size(); i++)
            record.Categories.add(Categories.get(i));
        record.nSensitivity = nSensitivity;
        record.nBusyStatus = nBusyStatus;
        record.bAllDayEvent = bAllDayEvent;

        record.nReminder = nReminder;

        record.dtStamp = dtStamp;
        record.nMeetingStatus = nMeetingStatus;
        record.dtAppointmentReplyTime = dtAppointmentReplyTime;
        record.nResponseType = nResponseType;
        record.dtRevision = dtRevision;
        record.nChildOptions = nChildOptions;

        return record;
    }
}

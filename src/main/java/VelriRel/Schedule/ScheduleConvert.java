/*
 * Copies fields between an Appointment and a ScheduleRecord in either direction, each method
 * writing into the object passed second.
 */
package VelriRel.Schedule;

import VelteNia.DateUtil;
import VelteNia.Schedule.CalendarStyle;
import VelteNia.Schedule.MeetingStatus;
import VelteNia.Schedule.Recurrence;
import VelteNia.Schedule.ResponseType;
import VelteNia.Schedule.ScheduleRecord;
import VelteNia.StringUtils;

public class ScheduleConvert
{
    public boolean AppointmentConvertToSchedule(Appointment appoint, ScheduleRecord _record)
    {
        // The record is always time-style, not a meeting, and has no response requested; its
        // stamp, reply and revision times are set to DateUtil.Now.
        _record.nStyle = CalendarStyle.TIME_STYLE.ordinal();
        _record.bAllDay = appoint.m_bAllDay;
        _record.m_key.szServerID = appoint.m_szMessageID;
        _record.nBusyStatus = appoint.m_nBusyStatus;
        _record.dtStamp = DateUtil.Now;
        _record.dtStart = appoint.m_dtStart;
        _record.dtEnd = appoint.m_dtEnd;
        // Appointment priority is stored as the record's sensitivity, and the reverse method reads
        // it back the same way.
        _record.nSensitivity = appoint.m_nPriority;
        _record.nMeetingStatus = MeetingStatus.NOT_MEETING.ordinal();
        _record.szSubject = appoint.m_szSubject;
        _record.szContent = appoint.m_szBody;
        _record.szLocation = appoint.m_szLocation;

        // With an empty rule, the record's existing recurrence and rule are left untouched.
        if (!StringUtils.isNullOrEmpty(appoint.m_szRule))
        {
            _record.mRecurrence = new Recurrence();
            _record.mRecurrence.nType = appoint.m_nFrequency;
            _record.m_szRule = appoint.m_szRule;
        }

        _record.bResponseRequested = false;
        _record.dtReplyTime = DateUtil.Now;
        _record.nResponseType = ResponseType.NONE.ordinal();
        _record.nReminder = appoint.m_nReminder;
        _record.dtRevision = DateUtil.Now;
        _record.nChildOptions = 0;        

        // Always returns true.
        return true;
    }

    public boolean ScheduleConvertToAppointment(ScheduleRecord _record, Appointment appoint)
    {
        appoint.m_szMessageID = _record.m_key.szServerID;
        appoint.m_nCalendarType = _record.nStyle;
        appoint.m_dtStart = _record.dtStart;
        appoint.m_dtEnd = _record.dtEnd;
        // The flag comes from the record's IsAllDay check, not from bAllDay directly.
        appoint.m_bAllDay = _record.IsAllDay();
        appoint.m_szLocation=_record.szLocation;
        appoint.m_szBody = _record.szContent;
        appoint.m_szSubject = _record.szSubject;
        appoint.m_nBusyStatus = _record.nBusyStatus;
        appoint.m_nReminder = _record.nReminder;
        appoint.m_nPriority = _record.nSensitivity;
        appoint.m_bLunar = false;
        // Frequency is copied only when a recurrence exists, but the rule string is always copied.
        if( _record.mRecurrence != null )
            appoint.m_nFrequency = _record.mRecurrence.nType;
        appoint.m_szRule = _record.m_szRule;

        return true;
    }
}

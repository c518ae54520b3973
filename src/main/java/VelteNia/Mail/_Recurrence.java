package VelteNia.Mail;

import VelteNia.Schedule.RecurrenceType;

import java.util.Date;

/*
0x00	The calendar item repeats on a daily basis.
0x01	The calendar item repeats on a weekly basis.
0x02	The calendar item repeats on a monthly basis.
0x03	The calendar item repeats on a yearly basis.
0x0A	The calendar item repeats monthly on the nth day.
0x0C	The calendar item repeats yearly on the nth day.
*/
public class _Recurrence {
	/**
	 * Holds a RecurrenceType ordinal and defaults to _WEEKLY.
	 */
	public int nType = RecurrenceType._WEEKLY.ordinal();
	public int nOccurrences = 0;
	public int nInterval = 0;
	public int nWeekOfMonth = 0;
	public int nDayOfWeek = 0;
	public int nMonthOfYear = 0;
	public int nDayOfMonth = 0;
	public Date dtUntil;
	public boolean bRegenerate = false;
	public boolean bDeadOccur = false;
	
	/**
	 * dtUntil is the only mutable field and is shared with the original. Every other field is
	 * copied by value.
	 */
	public _Recurrence Clone() {
		_Recurrence recurrence = new _Recurrence();
		recurrence.nType = nType;
		recurrence.nOccurrences = nOccurrences;
		recurrence.nInterval = nInterval;
		recurrence.nWeekOfMonth = nWeekOfMonth;
		recurrence.nDayOfWeek = nDayOfWeek;
		recurrence.nMonthOfYear = nMonthOfYear;
		recurrence.nDayOfMonth = nDayOfMonth;
		recurrence.dtUntil = dtUntil;
		recurrence.bRegenerate = bRegenerate;
		recurrence.bDeadOccur = bDeadOccur;
		
		return recurrence;
	}
}

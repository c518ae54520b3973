/*
 * Holds a recurrence pattern. The type is a RecurrenceType ordinal that defaults to _WEEKLY, which
 * is 1, and the other fields are occurrence count, interval, week of month, day of week, month of
 * year, day of month, an until date and two flags. Clone copies each field, and dtUntil is the
 * same Date object in both records.
 */
package VelteNia.Schedule;

import java.util.Date;

public class Recurrence {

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

    public Recurrence Clone() {
        Recurrence record = new Recurrence();

        record.nType = nType;
        record.nOccurrences = nOccurrences;
        record.nInterval = nInterval;
        record.nWeekOfMonth = nWeekOfMonth;
        record.nDayOfWeek = nDayOfWeek;
        record.nMonthOfYear = nMonthOfYear;
        record.nDayOfMonth = nDayOfMonth;

        record.dtUntil = dtUntil;
        record.bRegenerate = bRegenerate;
        record.bDeadOccur = bDeadOccur;

        return record;
    }
}

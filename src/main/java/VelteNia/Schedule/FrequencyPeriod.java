/*
 * Holds the exception start, start and end dates of one period. Clone shares the same Date objects
 * with the copy.
 */
package VelteNia.Schedule;

import java.util.Date;

public class FrequencyPeriod {

    public Date dtExceptionStart;
    public Date dtStart;
    public Date dtEnd;
    public FrequencyPeriod Clone() {
        FrequencyPeriod record = new FrequencyPeriod();

        record.dtExceptionStart = dtExceptionStart;
        record.dtStart = dtStart;
        record.dtEnd = dtEnd;

        return record;
    }
}

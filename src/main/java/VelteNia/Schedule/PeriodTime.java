/*
 * Holds a start and end date pair; Clone shares both Date objects with the copy.
 */
package VelteNia.Schedule;

import java.util.Date;

public class PeriodTime {

    public Date dtStart;
    public Date dtEnd;


    public PeriodTime Clone() {
        PeriodTime record = new PeriodTime();

        record.dtStart = dtStart;
        record.dtEnd = dtEnd;

        return record;
    }

}

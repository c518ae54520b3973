/*
 * Holds a repetition rule: frequency unit and end style as enum ordinals, a list of Byparam parts,
 * count, interval, week start and end date. Clone copies the list deeply by cloning each Byparam
 * into the new record's own list, but it shares the dtEnd Date object.
 */
package VelteNia.Schedule;

import java.util.ArrayList;
import java.util.Date;

public class Frequency {

    /**
     * Defaults to _WEEKLY, ordinal 3; the end style defaults to FERQ_ENDLESS, ordinal 0.
     */
    public int nFrequency = FrequencyType._WEEKLY.ordinal();

    public int nFrequencyStyle = FrequencyStyle.FERQ_ENDLESS.ordinal();

    public ArrayList<Byparam> byparam = new ArrayList<Byparam>();

    public int nCount = 0;

    public int nInterval = 0;

    public int nWeekStart = 0;

    public Date dtEnd;


    public Frequency Clone() {
        Frequency record = new Frequency();

        record.nFrequency = nFrequency;
        record.nFrequencyStyle = nFrequencyStyle;
        for (int i = 0; i < byparam.size(); i++) {
            record.byparam.add(byparam.get(i).Clone());
        }
        record.nCount = nCount;
        record.nInterval = nInterval;
        record.nWeekStart = nWeekStart;
        record.dtEnd = dtEnd;
        return record;
    }
}

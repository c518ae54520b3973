/*
 * Pairs an option number with a value; Clone returns a separate copy of both ints.
 */
package VelteNia.Schedule;

public class Byparam {

    public int nOption = 0;
    public int nValue = 0;

    public Byparam Clone() {
        Byparam record = new Byparam();

        record.nOption = nOption;
        record.nValue = nValue;

        return record;
    }
}

/*
 * Recurrence rule part kinds: NONE first, then nine BY parts.
 */
package VelteNia.Schedule;

public  enum ByEnum {
    NONE,
    BYSECOND,
    BYMINUTE,
    BYHOUR,
    BYDAY,
    BYMONTHDAY,
    BYYEARDAY,
    BYWEEKNO,
    BYMONTH,
    BYSETPOS
}

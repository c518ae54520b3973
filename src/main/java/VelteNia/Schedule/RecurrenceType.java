/*
 * Pattern kinds by ordinal; Recurrence defaults to _WEEKLY, ordinal 1.
 */
package VelteNia.Schedule;

public enum RecurrenceType {
    _DAILY,
    _WEEKLY,
    _MONTHLY,

    _MONTHLYDAY,

    _YEARLY,
    _YEARLYDAY
}

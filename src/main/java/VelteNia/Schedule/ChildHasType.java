/*
 * Five constants: NONE, RECURRENCE, ATTENDEE, EXCEPTION and CATEGORY, in order.
 */
package VelteNia.Schedule;

public enum ChildHasType {
    NONE,
    RECURRENCE,
    ATTENDEE,
    EXCEPTION,
    CATEGORY
}

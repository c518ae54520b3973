/*
 * Ten status constants in fixed order, NONE first and CANCELLED last.
 */
package VelteNia.Schedule;

public enum CalendarStatus {
    NONE,
    TENTATIVE,
    CONFIRMED,
    NEEDS_ACTION,
    COMPELETD,
    INPROGRESS,
    DRAFT,
    FINAL,
    UNKNOWN,
    CANCELLED
}

/*
 * Busy states; ScheduleException stores the ordinal, defaulting to BUSY_FREE (0).
 */
package VelteNia.Schedule;

public enum BusyStatus {
    BUSY_FREE,
    BUSY_TENTATIVE,
    BUSY_BUSY,
    BUSY_OUTOFOFFICE
}

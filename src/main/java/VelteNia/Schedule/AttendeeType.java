/*
 * Attendee kinds by ordinal; AttendeeParam defaults to REQUIRED, ordinal 1.
 */
package VelteNia.Schedule;

public enum AttendeeType {
    NONE,
    REQUIRED,
    OPTIONAL,
    RESOURCE
}

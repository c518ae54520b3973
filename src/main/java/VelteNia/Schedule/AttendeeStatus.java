/*
 * Attendee reply states; AttendeeParam stores ordinals, defaulting to RESPONSE_UNKNOWN.
 */
package VelteNia.Schedule;

public enum AttendeeStatus {
    RESPONSE_UNKNOWN,
    TENTATIVE,
    ACCEPT,
    DECLINE,
    NOT_RESPONSED
}

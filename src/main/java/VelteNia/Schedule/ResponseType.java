/*
 * Reply kinds by ordinal; AttendeeParam defaults to NONE, ordinal 0.
 */
package VelteNia.Schedule;

public enum ResponseType {
    NONE,
    ORGANIZER,
    TENTATIVE,
    ACCEPTED,
    DECLINED,
    NOTRESPONSE
}

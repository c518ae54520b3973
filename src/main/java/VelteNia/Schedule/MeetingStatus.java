/*
 * Meeting states by ordinal: NOT_MEETING 0, CANCEL 5, CANCELANDRECEIEVED 7.
 */
package VelteNia.Schedule;

public enum MeetingStatus {
    NOT_MEETING,
    MEETING,
    UNKNOWN,
    RECEIVED,
    UNKNOWN1,
    CANCEL,
    UNKNOWN2,
    CANCELANDRECEIEVED
}

/*
 * End styles by ordinal; FERQ_UNTIL is 3, after UNKNOWN at 2.
 */
package VelteNia.Schedule;

public enum FrequencyStyle {
    FERQ_ENDLESS,
    FERQ_COUNT,
    UNKNOWN,
    FERQ_UNTIL
}

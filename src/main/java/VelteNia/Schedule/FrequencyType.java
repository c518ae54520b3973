/*
 * Frequency units by ordinal; Frequency defaults to _WEEKLY, ordinal 3.
 */
package VelteNia.Schedule;

public enum FrequencyType {
    _NONE,
    _YEARLY,
    _MONTHLY,
    _WEEKLY,
    _DAILY,
    _HOURLY,
    _MINUTELY,
    _SECONDARY
}

/*
 * Two kinds by ordinal: DEFAULT is 0 and HOLIDAY is 1.
 */
package VelteNia.Schedule;

public enum MemorialType {
    DEFAULT,
    HOLIDAY
}

/*
 * Enumerates seven absence kinds, from DEFAULT first to ETC last.
 */
package VelteNia.Member;

public enum AbsenceType {
    DEFAULT,
    VACATION,
    EDUCATION,
    BUSINESS,
    SICKLEAVE,
    FUNERAL,
    ETC
}

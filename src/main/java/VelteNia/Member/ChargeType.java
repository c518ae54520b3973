/*
 * Three charge kinds, DEFAULT, CHARGE and SPECIAL, in declared order.
 */
package VelteNia.Member;

public enum ChargeType {
    DEFAULT,
    CHARGE,
    SPECIAL
}

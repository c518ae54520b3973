/*
 * Assignment states from REQUEST to REJECT, in fixed declared order.
 */
package VelteNia.Member;

public enum MemberAssign {
    REQUEST,
    ASSIGN,
    PROHIBIT,
    REJECT
}

/*
 * Privilege levels; AuthenticationRecord stores them by ordinal, so order matters.
 */
package VelteNia.Member;

public enum PrivilegeType {
    GENERAL,
    ADMIN,
    MANAGER,
    AGENT,
    CONSULTANT,
    SYSADMIN,
    SYSDIRECTOR
}

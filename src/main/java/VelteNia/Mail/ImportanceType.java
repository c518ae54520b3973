/*
 * Importance levels stored as ordinals; MailRecord defaults to NORMAL, which is 1.
 */
package VelteNia.Mail;

public enum ImportanceType {
	LOW,
	NORMAL,
	HIGH
}

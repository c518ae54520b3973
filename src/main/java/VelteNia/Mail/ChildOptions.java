/*
 * Child option values; MailRecord stores the ordinal, defaulting to NONE (0).
 */
package VelteNia.Mail;

public enum ChildOptions {
	NONE,
	ATTACHMENT,
	MEETING,
	FLAG
}

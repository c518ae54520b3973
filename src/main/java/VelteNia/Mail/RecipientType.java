/*
 * Recipient roles; ResetMembers stamps one on each parsed recipient, default FROM.
 */
package VelteNia.Mail;

public enum RecipientType {
	FROM,
	TO,
	CC,
	REPLYTO
	
	
}

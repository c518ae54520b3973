/*
 * Attachment methods; records store each constant's ordinal, NORMAL being 1.
 */
package VelteNia.Mail;

public enum AttachmentMethod {
	NONE,
	NORMAL,
	RESERVED1,
	RESERVED2,
	RESERVED3,	
	EMBEDED,
	ATTACHOLE
}

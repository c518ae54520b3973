/*
 * Flag states; FlagRecord keeps the ordinal, so CLEAR (0) is default.
 */
package VelteNia.Mail;

public enum FlagStatus {
	CLEAR,
	COMPLETE,
	ACTIVE
}

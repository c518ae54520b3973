/*
 * Names the kinds of contact detail: phone, email, family, address and messenger.
 */
package VelteNia.Contact;

public enum ContactType {
	PHONE_TYPE, EMAIL_TYPE, FAMILY_TYPE, ADDRESS_TYPE, MESSENGER_TYPE
}

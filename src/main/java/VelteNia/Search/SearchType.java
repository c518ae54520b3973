/*
 * The field a contact search matches. GetXmlSearch maps each value to an element name.
 */
package VelteNia.Search;

public enum SearchType {
	FREETEXT,
	DISPLAYNAME,
	PHONE,
	OFFICE,
	TITLE,
	COMPANY,
	ALIAS,
	FIRSTNAME,
	LASTNAME,
	HOMEPHONE,
	MOBILEPHONE,
	EMAILADDRESS;
}

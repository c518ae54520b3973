/*
 * A contact folder: a display name plus a list of member strings, filled by RestContactFolder from
 * server XML.
 */
package VelteNia.Contact;

import VelteNia.DefaultRecord;

import java.util.ArrayList;

public class ContactFolderRecord extends DefaultRecord {
	public String m_szDisplayName;
	public ArrayList<String> m_Contacts;

	public ContactFolderRecord() {
		super();
		m_Contacts = new ArrayList<String>();
	}

	/**
	 * The copy gets its own new member list, so adding to or removing from it leaves the
	 * original's list unchanged.
	 */
	public ContactFolderRecord Clone() {
		ContactFolderRecord record = new ContactFolderRecord();
		record.m_key.Copy(m_key);
		record.nSyncType = this.nSyncType;
		record.m_szDisplayName = this.m_szDisplayName;

		for (int i = 0; i < m_Contacts.size(); i++)
			record.m_Contacts.add(m_Contacts.get(i));

		return record;
	}
}

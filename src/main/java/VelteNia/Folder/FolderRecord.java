/*
 * A folder record that adds a display name to the base record, with Clone building a new record
 * from this one's key, sync type and name.
 */
package VelteNia.Folder;

import VelteNia.DefaultRecord;

public class FolderRecord extends DefaultRecord {
	public String m_szDisplayName;

	public FolderRecord Clone() {
		FolderRecord record = new FolderRecord();
		record.m_key.Copy(m_key);
		record.nSyncType = nSyncType;
		record.m_szDisplayName = m_szDisplayName;
		return record;
	}
}

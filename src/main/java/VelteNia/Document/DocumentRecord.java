/*
 * Describes one file or folder in a document store: link ID, name, folder and hidden flags,
 * timestamps, size, content type and current page, plus the inherited sync key and sync type.
 * RestDocument fills it from server XML and writes it back out.
 */
package VelteNia.Document;

import VelteNia.DefaultRecord;
import VelteNia.SyncKey;

import java.util.Date;

public class DocumentRecord extends DefaultRecord {
	public String szLinkId;
	public String szDisplayName;
	public boolean bIsFolder;
	public Date dtCreate;
	public Date dtLastModified;
	public boolean bIsHidden;
	public long ContentLength;
	public String szContentType;
	public int nCurrentPage;

	/**
	 * After the superclass constructor runs, m_key is replaced with a fresh SyncKey.
	 */
	public DocumentRecord() {
		super();
		bIsFolder = false;
		bIsHidden = false;
		ContentLength = 0;
		nCurrentPage = 0;

		m_key = new SyncKey();
	}

	/**
	 * Copies every field into a new record; the Date values are shared rather than duplicated.
	 */
	public DocumentRecord Clone() {
		DocumentRecord NewRecord = new DocumentRecord();
		NewRecord.m_key.Copy(m_key);
		NewRecord.nSyncType = nSyncType;

		NewRecord.szLinkId = this.szLinkId;
		NewRecord.szDisplayName = this.szDisplayName;
		NewRecord.bIsFolder = this.bIsFolder;
		NewRecord.dtCreate = this.dtCreate;
		NewRecord.dtLastModified = this.dtLastModified;
		NewRecord.bIsHidden = this.bIsHidden;
		NewRecord.ContentLength = this.ContentLength;
		NewRecord.szContentType = this.szContentType;
		NewRecord.nCurrentPage = this.nCurrentPage;

		return NewRecord;
	}
}

/*
 * Record for one virtual file or folder entry, with link id, names, dates, hidden flag, size,
 * content type, owner nick and status fields.
 */
package net.velrirel.withomni.RestClient;

import VelteNia.DefaultRecord;

import java.util.Date;

public class VirtualFileRecord extends DefaultRecord
{
	/**
	 * No constructor here creates m_key, so the Copy call depends on whatever key the base class
	 * constructor provides.
	 */
	public VirtualFileRecord Clone()
	{
		VirtualFileRecord clone = new VirtualFileRecord();
		clone.m_key.Copy(m_key);
		clone.nSyncType = nSyncType;
		clone.szLinkId = szLinkId;
		clone.szDisplayName = szDisplayName;
		clone.bIsFolder = bIsFolder;
		clone.dtCreate = dtCreate;
		// Date objects are mutable and are shared between the original and the clone, not copied.
		clone.dtLastModified = dtLastModified;
		clone.bIsHidden = bIsHidden;
		clone.ContentLength = ContentLength;
		clone.szContentType = szContentType;
		clone.szNickName = szNickName;
		clone.szFullName = szFullName;
		clone.nVirtualId = nVirtualId;
		clone.nStatus = nStatus;
		clone.nReserved = nReserved;
		return clone;
	}
	
	// Properties
	public String szLinkId;
	public String szDisplayName;
	public boolean bIsFolder;
	public Date dtCreate;
	public Date dtLastModified;
	public boolean bIsHidden;
	public long ContentLength;
	public String szContentType;
	public String szNickName;
	public String szFullName;
	public long nVirtualId;
	public int nStatus;
	public int nReserved;
}

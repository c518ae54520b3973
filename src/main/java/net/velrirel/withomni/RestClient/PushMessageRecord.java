/*
 * Record for one push message: a sender, recipient and attachment lists, message type codes, text,
 * and identifiers that link it to a group, parent and serial number. The constructor builds the
 * key, sender and empty lists, so callers and Clone can add entries without null checks. Clone
 * rebuilds the lists entry by entry, copying each through its own Clone.
 */
package net.velrirel.withomni.RestClient;

import VelteNia.DefaultRecord;
import VelteNia.Mail._Attachment;
import VelteNia.NotifyClass;
import VelteNia.SyncKey;

import java.util.ArrayList;
import java.util.Date;

public class PushMessageRecord extends DefaultRecord
{
	/**
	 * SyncKey is created here because Clone calls Copy on the new record's key straight after
	 * constructing it.
	 */
	public PushMessageRecord()
	{
		m_key = new SyncKey();
		
		From = new PushRecipient();
		ToArray = new ArrayList<PushRecipient>();
		Attachments = new ArrayList<_Attachment>();
	}
	public PushMessageRecord Clone()
	{
		PushMessageRecord clone = new PushMessageRecord();
		
		clone.m_key.Copy(m_key);
		clone.nSyncType = nSyncType;
		clone.NotifyType = NotifyType;
		// From is assigned by reference, so the original and the clone hold the same PushRecipient
		// object and changes through either show in both. ToArray entries, by contrast, are cloned
		// one by one.
		clone.From = From;
		
		for (int i = 0; i < ToArray.size(); i++)
			clone.ToArray.add(ToArray.get(i).Clone());
		
		// Each attachment is copied through its own Clone, so the clone's list holds new objects
		// and not the originals.
		for (int i = 0; i < Attachments.size(); i++)
			clone.Attachments.add(Attachments.get(i).Clone());
			
		clone.nRecipientType = nRecipientType;
		clone.nMessageType = nMessageType;
		clone.szSubject = szSubject;
		clone.szMessage = szMessage;
		// Date is mutable and is shared here, not copied.
		clone.dtCreate = dtCreate;
		clone.nCount = nCount;
		clone.nReserved = nReserved;
		clone.szMessageID = szMessageID;
		clone.szGroupID = szGroupID;
		clone.szParentID = szParentID;
		clone.nSerialID = nSerialID;

		return clone;
	}
	
	// Properties
	public int NotifyType = NotifyClass.NOTIFY_TYPE.ordinal();
	public PushRecipient From;
	public ArrayList<PushRecipient> ToArray;
	/**
	 * Holds a PushRecipientType code.
	 */
	public int nRecipientType = PushRecipientType.NONE;
	/**
	 * Holds a PushMessageType code.
	 */
	public int nMessageType = PushMessageType.NONE;
	public ArrayList<_Attachment> Attachments;
	public String szSubject = null;
	public String szMessage = null;
	public Date dtCreate;
	public int nCount = 0;
	public int nReserved = 0;
	public String szMessageID = null;
	public String szGroupID = null;
    public String szParentID = null;
	public long nSerialID = 0;
}

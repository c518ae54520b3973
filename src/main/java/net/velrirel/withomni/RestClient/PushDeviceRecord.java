/*
 * Record for a device's push registration: device id, device kind code, whether push is switched
 * on, and the message id the device has reached.
 */
package net.velrirel.withomni.RestClient;

import VelteNia.DefaultRecord;

public class PushDeviceRecord extends DefaultRecord
{
	public PushDeviceRecord()
	{
		
	}
	/**
	 * Builds a new record and copies the key through Copy on the new record's key. Strings and
	 * primitives are copied by value or reference. Strings are immutable, so the clone can be
	 * changed without touching the original.
	 */
	public PushDeviceRecord Clone()
	{
		PushDeviceRecord clone = new PushDeviceRecord();
		
		clone.m_key.Copy(m_key);
		clone.nSyncType = nSyncType;
		
		clone.szDeviceId = szDeviceId;
		clone.nDeviceType = nDeviceType;
		clone.bPushConfirm = bPushConfirm;
		clone.szCurrentMessageId = szCurrentMessageId;
		
		return clone;
	}

	// Properties
	public String szDeviceId;
	public int nDeviceType;
	/**
	 * Push starts off until a caller sets this flag.
	 */
	public boolean bPushConfirm = false;
	public String szCurrentMessageId;
}

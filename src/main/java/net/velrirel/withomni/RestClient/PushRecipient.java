/*
 * One participant of a push message, with numeric id, nick, display name, role code, an exit flag
 * and a serial number.
 */
package net.velrirel.withomni.RestClient;

public class PushRecipient
{
	public PushRecipient()
	{
		
	}
	/**
	 * All six fields are primitives or strings, so this field-by-field copy leaves the clone fully
	 * independent of the original.
	 */
	public PushRecipient Clone()
	{
		PushRecipient clone = new PushRecipient();
		
		clone.ID = ID;
		clone.szNick = szNick;
		clone.szName = szName;
		clone.nRole = nRole;
		clone.bExit = bExit;
		clone.nSerialID = nSerialID;
		
		return clone;
	}
	
	// Properties
	public long ID = 0;
	public String szNick = null;
	public String szName = null;
	public int nRole = 0;
	public boolean bExit = false;
	public long nSerialID = 0;
}

/*
 * Record for one action on a proposal task: the method code, reply-to recipients, proposal id, and
 * security, duration, opinion, confirmation, agent and position values. The constructor creates
 * the key and an empty reply list, which Clone relies on when it copies the key and adds cloned
 * recipients.
 */
package net.velrirel.withomni.RestClient;

import VelteNia.DefaultRecord;
import VelteNia.Mail._Recipient;
import VelteNia.SyncKey;

import VelriRel.Proposal._TASKRESULT;

import java.util.ArrayList;

public class TaskRecord extends DefaultRecord
{
	public TaskRecord()
	{
		m_key = new SyncKey();
		ReplyToArray = new ArrayList<_Recipient>();
	}
	/**
	 * Reply-to recipients are copied through their own Clone. The other fields are primitives or
	 * strings.
	 */
	public TaskRecord Clone()
	{
		TaskRecord clone = new TaskRecord();
		clone.m_key.Copy(m_key);
		clone.nSyncType = nSyncType;
		clone.nTaskMethod = nTaskMethod;
		
		for (int i = 0; i < ReplyToArray.size(); i++)
			clone.ReplyToArray.add(ReplyToArray.get(i).Clone());
		
		clone.szProposalID = szProposalID;
		clone.nSecurity = nSecurity;
		clone.nDuration = nDuration;
		clone.szOpinion = szOpinion;
		clone.bAllConfirm = bAllConfirm;
		clone.bAgentType = bAgentType;
		clone.nCurrentPosition = nCurrentPosition;
		clone.nStatus = nStatus;
		
		return clone;
	}
	
	// Properties
	public int nTaskMethod = _TASKRESULT.NONE;
	public ArrayList<_Recipient> ReplyToArray;
	public String szProposalID;
	public int nSecurity;
	public int nDuration;
	public String szOpinion;
	public boolean bAllConfirm = false;
	public boolean bAgentType = false;
	public int nCurrentPosition;
	
	/**
	 * Separate from the status held in m_key. Clone copies both.
	 */
	public int nStatus;
}

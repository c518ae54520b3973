/*
 * Record for one workflow item: sender, To, Cc and route lists, subject, content, importance, read
 * flag, attachments, route status, message id and revision date. The constructor builds the key
 * and four empty lists. Clone rebuilds every list by cloning each entry and clones the sender and
 * route status when present.
 */
package net.velrirel.withomni.RestClient;

import VelteNia.DefaultRecord;
import VelteNia.Mail.ImportanceType;
import VelteNia.Mail._Attachment;
import VelteNia.Mail._Recipient;
import VelteNia.SyncKey;

import VelriRel.Proposal._ProposalStatus;
import VelriRel.Proposal._ProposalTask;

import java.util.ArrayList;
import java.util.Date;

public class WorkflowRecord extends DefaultRecord
{
	public WorkflowRecord()
	{
		m_key = new SyncKey();
		
		ToArray = new ArrayList<_Recipient>();
		CcArray = new ArrayList<_Recipient>();
		RouteArray = new ArrayList<_ProposalTask>();
		AttachmentArray = new ArrayList<_Attachment>();
		
	}
	/**
	 * Nested objects are cloned, while strings and dates are shared by reference.
	 */
	public WorkflowRecord Clone()
	{
		WorkflowRecord clone = new WorkflowRecord();
		clone.m_key.Copy(m_key);
		clone.nSyncType = nSyncType;
		
		// From may be null. The clone then keeps its own From as null rather than calling Clone on
		// nothing.
		if (From != null)
			clone.From = From.Clone();
		
		for (int i = 0; i < ToArray.size(); i++)
			clone.ToArray.add(ToArray.get(i).Clone());
		for (int i = 0; i < CcArray.size(); i++)
			clone.CcArray.add(CcArray.get(i).Clone());
		for (int i = 0; i < RouteArray.size(); i++)
			clone.RouteArray.add(RouteArray.get(i).Clone());
		
		clone.szSubject = szSubject;
		clone.dtReceived = dtReceived;
		clone.szContent = szContent;
		clone.nContentType = nContentType;
		clone.nImportance = nImportance;
		clone.bRead = bRead;
		
		for (int i = 0; i < AttachmentArray.size(); i++)
			clone.AttachmentArray.add(AttachmentArray.get(i).Clone());
		
		// routeInfo may be null as well and is cloned only when set.
		if (routeInfo != null)
			clone.routeInfo = routeInfo.Clone();

		clone.szMessageID = szMessageID;
		clone.dtRevision = dtRevision;
		clone.nDuration = nDuration;
		
		return clone;
	}
	
	// Properties
	public _Recipient From;
	public ArrayList<_Recipient> ToArray;
	public ArrayList<_Recipient> CcArray;
	public ArrayList<_ProposalTask> RouteArray;
	public String szSubject;
	public Date dtReceived;
	public String szContent;
	public int nContentType = 0;
	/**
	 * The default importance is the ordinal of NORMAL, stored as an int.
	 */
	public int nImportance = ImportanceType.NORMAL.ordinal();
	public boolean bRead = false;
	public ArrayList<_Attachment> AttachmentArray;
	public _ProposalStatus routeInfo;
	public String szMessageID;
	public Date dtRevision;
	
	public int nDuration;
}

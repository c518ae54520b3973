/*
 * Holds a proposal status parsed from five colon-separated integers: status, current position, max
 * sequence, an all-confirm flag that is true when positive, and duration. A null, empty or wrongly
 * sized string keeps the defaults, with status at TaskMethod.NONE's ordinal. Clone copies every
 * field into a new instance.
 */
package VelriRel.Proposal;

import VelteNia.Mail.TaskMethod;
import VelteNia.StringUtils;

public class _ProposalStatus
{
	public int nStatus;
	public int nCurrentPosition;
	public int nMaxSequence;
	public boolean bAllConfirm;
	public int nDuration;
	
    //Constructor
	public _ProposalStatus(String szSplites)
	{
		nStatus = TaskMethod.NONE.ordinal();
		nCurrentPosition = 0;
		nMaxSequence = 0;
		bAllConfirm = false;
		nDuration = 0;
		if(StringUtils.isNullOrEmpty(szSplites))
			return;
		String[] strSplits = szSplites.split(":");
		// For example, "1:2:3:0:60" gives status 1, position 2, max 3, all-confirm false and
		// duration 60. A non-numeric field throws from parseInt after the earlier fields are set.
		if(strSplits.length == 5)
		{
			nStatus = Integer.parseInt(strSplits[0]);
			nCurrentPosition = Integer.parseInt(strSplits[1]);
			nMaxSequence = Integer.parseInt(strSplits[2]);
			bAllConfirm = Integer.parseInt(strSplits[3]) > 0 ? true:false;
			nDuration = Integer.parseInt(strSplits[4]);
		}
	}
	
	public _ProposalStatus()
	{
		nStatus = TaskMethod.NONE.ordinal();
		nCurrentPosition = 0;
		nMaxSequence = 0;
		bAllConfirm = false;
		nDuration = 0;
	}
	
	public _ProposalStatus Clone()
	{
		_ProposalStatus clone = new _ProposalStatus();
		clone.nStatus = nStatus;
		clone.nCurrentPosition = nCurrentPosition;
		clone.nMaxSequence = nMaxSequence;
		clone.bAllConfirm = bAllConfirm;
		clone.nDuration = nDuration;
		return clone;
	}	
}

/*
 * Represents one route step parsed from six colon-separated fields: nickname, order, result,
 * method, agent type and a creation time in yyyyMMdd'T'HHmmss'Z' form. TaskMerge links the task to
 * a recipient list by matching the nickname against the part of each email before '@'. On a match
 * it copies the recipient's name into the task and the task method into the recipient.
 */
package VelriRel.Proposal;

import VelteNia.DateUtil;
import VelteNia.Mail.RecipientType;
import VelteNia.Mail._Recipient;
import VelteNia.StringUtils;

import java.util.ArrayList;
import java.util.Date;

public class _ProposalTask
{
    //Member Variable
	public int nOrder;
	public int nTaskResult;
	public int nTaskMethod;
	public int nAgentType;
	public String szFullname;
	public String szNickname;
	public Date dtTaskCreate;

	public _ProposalTask()
	{
		nOrder = 0;
		nTaskResult = 0;
		nTaskMethod = 0;
		nAgentType = 0;
	}
	/**
	 * On null, empty or wrongly sized input the fields keep Java defaults: 0 for the ints and null
	 * for the strings and date.
	 */
	public _ProposalTask(String szTask)
	{
		if(StringUtils.isNullOrEmpty(szTask))
			return;
		String[] strSplits = szTask.split(":");
		if(strSplits.length == 6)
		{
			szNickname = strSplits[0];
			nOrder = Integer.parseInt(strSplits[1]);
			nTaskResult = Integer.parseInt(strSplits[2]);
			nTaskMethod = Integer.parseInt(strSplits[3]);
			nAgentType = Integer.parseInt(strSplits[4]);
			dtTaskCreate = DateUtil.GetDateTimeParser(strSplits[5],"yyyyMMdd'T'HHmmss'Z'");
		}
	}
	
	public _ProposalTask Clone()
	{
		_ProposalTask clone = new _ProposalTask();
		clone.szNickname = this.szNickname;
		clone.nOrder = this.nOrder;
		clone.nTaskResult = this.nTaskResult;
		clone.nAgentType = this.nAgentType;
		clone.dtTaskCreate = this.dtTaskCreate;
		clone.szFullname = this.szFullname;
		clone.nTaskMethod = this.nTaskMethod;
		return clone;
	}
	
	/**
	 * Stops at the first match. Emails with no '@', or one at position 0, are skipped because
	 * nIndex must be positive. Returns false and changes nothing when no recipient matches.
	 */
	public boolean TaskMerge(ArrayList<_Recipient> array,RecipientType nRecipientType)
	{
		boolean bFound = false;
		for(int i = 0 ;i <array.size();i++)
		{
			_Recipient rec = array.get(i);
			int nIndex = rec.szEmail.indexOf("@");
			if(nIndex > 0)
			{
				String szNick = rec.szEmail.substring(0, nIndex);
				if(szNick.equals(szNickname))
				{
					szFullname = rec.szName;
					rec.nTaskMethod = nTaskMethod;
					bFound = true;
					break;
				}
			}
		}
		return bFound;
	}
}

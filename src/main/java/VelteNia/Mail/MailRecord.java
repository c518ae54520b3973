/*
 * Holds one mail item's sender, recipient lists, subject, dates, read and importance state,
 * attachments, body and optional meeting and flag records, on top of DefaultRecord's key and sync
 * type. The constructor creates the key and the four lists, so a new record can be filled or
 * cloned without null checks on them. Clone makes new copies of the sender, recipients,
 * attachments and body, but points the copy at the same meeting and flag records as the source.
 */
package VelteNia.Mail;

import VelteNia.DefaultRecord;
import VelteNia.SyncKey;

import java.util.ArrayList;
import java.util.Date;

//this class is used to get mail.
public class MailRecord extends DefaultRecord {
	public _Recipient From;
	public ArrayList<_Recipient> ToArray;
	public ArrayList<_Recipient> CcArray;
	public ArrayList<_Recipient> ReplyToArray;
	public String szSubject;
	public Date dtReceived;
	public String szDisplayTo;
	public String szThreadTopic;
	public int nImportance = ImportanceType.NORMAL.ordinal();
	public boolean bRead = false;
	public ArrayList<_Attachment> AttachmentArray;
	public String szMessageClass;
	public MeetingRecord _recordMeeting;
	public String szUID;
	public FlagRecord _recordFlag;
	public String szContentClass;
	public BodyContent _bodyContent;
        public int nNativeBodyType = 0;
	public Date dtRevision;
	public int nChildOptions = ChildOptions.NONE.ordinal();
	public int nCount = 0;
	
	public MailRecord() {
		m_key = new SyncKey();
		ToArray = new ArrayList<_Recipient>();
		CcArray = new ArrayList<_Recipient>();
		ReplyToArray = new ArrayList<_Recipient>();		
		AttachmentArray = new ArrayList<_Attachment>();
	}
	
	public MailRecord Clone() {
		MailRecord mailrecord = new MailRecord();		
		
		// The copy's key already exists from its constructor, so Copy is called on it instead of
		// assigning the source's key object.
		mailrecord.m_key.Copy(m_key);		
		mailrecord.nSyncType = nSyncType;		
		
		// The constructor leaves From null, so it is cloned only when set; the lists below are
		// iterated directly and must be non-null.
		if (From != null)
			mailrecord.From = From.Clone();		
		
		for(int i = 0; i < ToArray.size(); i++)
			mailrecord.ToArray.add(ToArray.get(i).Clone());
		
		for(int i = 0; i < CcArray.size(); i++)
			mailrecord.CcArray.add(CcArray.get(i).Clone());
		
		for(int i = 0; i < ReplyToArray.size(); i++)
			mailrecord.ReplyToArray.add(ReplyToArray.get(i).Clone());		
		
		mailrecord.szSubject = szSubject;
		mailrecord.dtReceived = dtReceived;
		mailrecord.szDisplayTo = szDisplayTo;
		mailrecord.szThreadTopic = szThreadTopic;
		mailrecord.nImportance = nImportance;
		mailrecord.bRead = bRead;				
		
		for(int i = 0; i < AttachmentArray.size(); i++)
			mailrecord.AttachmentArray.add(AttachmentArray.get(i).Clone());
		
		mailrecord.szMessageClass = szMessageClass;
		mailrecord._recordMeeting = _recordMeeting; 
		mailrecord.szUID = szUID;
		mailrecord._recordFlag = _recordFlag;				
		
		if (_bodyContent != null)
			mailrecord._bodyContent = _bodyContent.Clone();
		
		mailrecord.szContentClass = szContentClass;
                mailrecord.nNativeBodyType = nNativeBodyType;
		mailrecord.dtRevision = dtRevision;
		mailrecord.nChildOptions = nChildOptions;				
		mailrecord.nCount = nCount;
		return mailrecord;
	}	
}

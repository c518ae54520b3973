/*
 * Turns a mail record into a Sync request carrying one command, then applies the server reply to
 * records. SendRecord wraps the record in an envelope built from inherited collection fields and
 * stores the command kind in m_nDataSync. ResponseRecordStatus later reads that same field to
 * choose which reply elements to apply, so each reply must be handled before another request is
 * built. FetchWrite writes the mail fields with help from the recipient, attachment, body and flag
 * writers. Recipient strings wrap addresses in escaped angle brackets.
 */
package VelteNia.Mail;

import VelteNia.DataSync;
import VelteNia.DateUtil;
import VelteNia.DefaultRecord;
import VelteNia.RestConnect;
import VelteNia.StringUtils;

import android.os.Handler;

import java.util.ArrayList;
import java.util.Date;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class RestSendMail extends RestConnect 
{
	/**
	 * Command kind of the last request built by SendRecord. It stays SYNC_NONE until then, and
	 * also after an unknown command string. ResponseRecordStatus and GetCommand read it, so
	 * building a second request before the first reply is processed changes how that reply is
	 * matched.
	 */
	protected DataSync m_nDataSync = DataSync.SYNC_NONE;
	
	public RestSendMail(Handler h) {
		// The handler is only passed on to the RestConnect constructor; the no-argument
		// constructor passes null.
		super(h);
	}
	
	public RestSendMail() {
		this(null);
	}
	
	/*
	 * VelteNia API
	 */
	
	public String SendRecord(MailRecord record, String szCommand) {
		// Builds the request as one string. The Sync, Collections and Collection envelope carries
		// the inherited class, sync key and collection id. A Commands block for the single record
		// follows, then fixed GetChanges and MoreAvailable values of 0.
		String xmlReturn = "<?xml version=\"1.0\"?>";
		xmlReturn += "<Sync>";
		xmlReturn += "<Collections>";
		xmlReturn += "<Collection>";
		xmlReturn += "<Class>";
		xmlReturn += m_szClass;
		xmlReturn += "</Class>";
		xmlReturn += "<SyncKey>";
		xmlReturn += m_szSyncKey;
		xmlReturn += "</SyncKey>";
		xmlReturn += "<CollectionId>";
		xmlReturn += m_szCollectionId;
		xmlReturn += "</CollectionId>";
		xmlReturn += "<Commands>";
		
		// m_nDataSync is set before the record is written and is kept after return, because
		// ResponseRecordStatus uses it to find the Add, Change, Delete or Fetch elements of the
		// reply. Any other command yields SYNC_NONE, and a null command throws
		// NullPointerException from compareTo.
		m_nDataSync = GetDataType(szCommand);
		xmlReturn += GetXmlRecord(record, szCommand);
		
		xmlReturn += "</Commands>";
			
		xmlReturn += "<GetChanges>0</GetChanges>";
		xmlReturn += "<MoreAvailable>0</MoreAvailable>";
		xmlReturn += "</Collection>";
		xmlReturn += "</Collections>";
		xmlReturn += "</Sync>";
		
		return xmlReturn;
	}

	@Override
	public String FetchWrite(DefaultRecord fetch) {
		String xmlReturn = "";
		// The cast throws ClassCastException for any record that is not a MailRecord. From and
		// AttachmentArray are dereferenced without checks, so both must be non-null. Elements are
		// appended in a fixed order, and the optional ones are skipped when empty.
		MailRecord record = (MailRecord)fetch;
		
		xmlReturn += "<From>";
		// If both the sender's name and address are empty, the From element is still written, but
		// empty.
		xmlReturn += MakeRecipient(record.From);
		xmlReturn += "</From>";

		// Recipient
		String szRecipient = GetRecipients(RecipientType.TO, record.ToArray, true);
		if(!StringUtils.isNullOrEmpty(szRecipient))
		{
			xmlReturn += "<To>";
			xmlReturn += szRecipient;
			xmlReturn += "</To>";
		}
		
		// Cc
		szRecipient = GetRecipients(RecipientType.CC, record.CcArray, true);
		if(!StringUtils.isNullOrEmpty(szRecipient))
		{
			xmlReturn += "<Cc>";
			xmlReturn += szRecipient;
			xmlReturn += "</Cc>";
		}
		
		// Reply to
		szRecipient = GetRecipients(RecipientType.REPLYTO, record.ReplyToArray, true);
		if(!StringUtils.isNullOrEmpty(szRecipient))
		{
			xmlReturn += "<ReplyTo>";
			xmlReturn += szRecipient;
			xmlReturn += "</ReplyTo>";
		}
		
		// Subject
		if(!StringUtils.isNullOrEmpty(record.szSubject))
		{
			xmlReturn += "<Subject>";
			xmlReturn += StringUtils.ConvertTextToHtml(record.szSubject);
			xmlReturn += "</Subject>";
		}
		
		// Displayto
		if(!StringUtils.isNullOrEmpty(record.From.szName))
		{
			xmlReturn += "<DisplayTo>";
			xmlReturn += StringUtils.ConvertTextToHtml(record.From.szName);
			xmlReturn += "</DisplayTo>";
		}
		
		xmlReturn += "<DateReceived>";
		// Always the current time at the moment of writing, not a time stored in the record.
		xmlReturn += GetDateTimeString(new Date(), "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
		xmlReturn += "</DateReceived>";
		
		// Importance
		if(record.nImportance == 1)
		{
			xmlReturn += "<Importance>";
			xmlReturn += String.format("%d", record.nImportance);
			xmlReturn += "</Importance>";
		}
		
		// Attachments
		if(record.AttachmentArray.size() > 0)
		{
			xmlReturn += "<Attachments>";
			for(int i=0; i < record.AttachmentArray.size(); i++)
				xmlReturn += WriteAttachment(record.AttachmentArray.get(i));
			xmlReturn += "</Attachments>";
		}

		// Body
		xmlReturn += WriteBodyReference(record._bodyContent);
		
		// Flag
		if(record._recordFlag != null)
			xmlReturn += WriteFlag(record._recordFlag);
		
		if(!StringUtils.isNullOrEmpty(record.szMessageClass))
		{
			xmlReturn += "<MessageClass>";
			xmlReturn += record.szMessageClass;
			xmlReturn += "</MessageClass>";
		}
		
		if(!StringUtils.isNullOrEmpty(record.szUID))
		{
			xmlReturn += "<InternetCPID>";
			xmlReturn += record.szUID;
			xmlReturn += "</InternetCPID>";
		}
		
		if(!StringUtils.isNullOrEmpty(record.szContentClass))
		{
			xmlReturn += "<ContentClass>";
			xmlReturn += record.szContentClass;
			xmlReturn += "</ContentClass>";
		}
		
		// Zero and negative body types are left out.
		if(record.nNativeBodyType > 0)
		{
			xmlReturn += "<NativeBodyType>";
			xmlReturn += String.format("%d", record.nNativeBodyType);
			xmlReturn += "</NativeBodyType>";
		}
		
		return xmlReturn;
	}
	
	/*
	 * Protected Method
	 */

	protected String WriteBodyReference(BodyContent body) {
		// Type and estimated size are written as decimal numbers. Data is inserted as given, so it
		// must already be valid XML text.
		String xmlReturn = "";
		
		if(body == null)
			return "";
		
		xmlReturn += "<Body>";
		xmlReturn += "<Type>";
		xmlReturn += String.format("%d", body.nType);
		xmlReturn += "</Type>";
		xmlReturn += "<EstimatedDataSize>";
		xmlReturn += String.format("%d", body.nEstimatedDatasize);
		xmlReturn += "</EstimatedDataSize>";
		xmlReturn += "<Data>";
		xmlReturn += body.szData;
		xmlReturn += "</Data>";
		xmlReturn += "</Body>";
		
		return xmlReturn;
	}
	
	/*
	 * Private Method
	 */
	
	private String WriteAttachment(_Attachment item) {
		// Returns an empty string for a null item. DisplayName and FileReference appear only when
		// non-empty, while Method and EstimatedDataSize are always written as decimal numbers.
		String xmlReturn = "";
		
		if(item != null)
		{
			xmlReturn = "<Attachment>";
			if(!StringUtils.isNullOrEmpty(item.szDisplayName))
			{
				xmlReturn += "<DisplayName>";
				xmlReturn += StringUtils.ConvertTextToHtml(item.szDisplayName);
				xmlReturn += "</DisplayName>";
			}
			
			if(!StringUtils.isNullOrEmpty(item.szFileReference))
			{
				xmlReturn += "<FileReference>";
				xmlReturn += StringUtils.ConvertTextToHtml(item.szFileReference);
				xmlReturn += "</FileReference>";
			}
			
			xmlReturn += "<Method>";
			xmlReturn += String.format("%d", item.nMethod);
			xmlReturn += "</Method>";
			
			xmlReturn += "<EstimatedDataSize>";
			xmlReturn += String.format("%d", item.nDataSize);
			xmlReturn += "</EstimatedDataSize>";
			
			xmlReturn += "</Attachment>";
		}
		return xmlReturn;
	}
	
	/**
	 * Formats one recipient from name N and address E. Both give "N" &lt;E&gt;, a name alone gives
	 * "N" in quotes, an address alone gives &lt;E&gt;, and neither gives an empty string. Only the
	 * name goes through ConvertTextToHtml.
	 */
	private String MakeRecipient(_Recipient item)
	{
		String szRecipient = "";
		if(!StringUtils.isNullOrEmpty(item.szName) && !StringUtils.isNullOrEmpty(item.szEmail))
		{
			szRecipient = String.format("\"%s\" &lt;%s&gt;", StringUtils.ConvertTextToHtml(item.szName), item.szEmail);
		}
		else if(!StringUtils.isNullOrEmpty(item.szName))
		{
			szRecipient = String.format("\"%s\"", StringUtils.ConvertTextToHtml(item.szName));
		}
		else if(!StringUtils.isNullOrEmpty(item.szEmail))
		{
			szRecipient = String.format("&lt;%s&gt;", item.szEmail);
		}
		return szRecipient;
	}
	
	/**
	 * Same three cases as the _Recipient overload, but taking the name and address separately;
	 * GetRecipients uses this one.
	 */
	private String MakeRecipient(String szName, String szEmailAddress)
	{
		String szRecipient = "";
		if(!StringUtils.isNullOrEmpty(szName) && !StringUtils.isNullOrEmpty(szEmailAddress))
		{
			szRecipient = String.format("\"%s\" &lt;%s&gt;", StringUtils.ConvertTextToHtml(szName), szEmailAddress);
		}
		else if(!StringUtils.isNullOrEmpty(szName))
		{
			szRecipient = String.format("\"%s\"", StringUtils.ConvertTextToHtml(szName));
		}
		else if(!StringUtils.isNullOrEmpty(szEmailAddress))
		{
			szRecipient = String.format("&lt;%s&gt;", szEmailAddress);
		}
		return szRecipient;
	}
	
	
	/**
	 * Joins the strings of members whose nType equals nType, skipping any that format to an empty
	 * string. Entries are separated by commas. A TO member whose nTaskMethod equals the ORSPLIT
	 * ordinal gets a pipe in front instead, even when it comes first: A followed by B with ORSPLIT
	 * gives A|B, while B alone gives |B. With bMulty false the loop stops after the first
	 * non-empty entry. members must be non-null.
	 */
	protected String GetRecipients(RecipientType nType, ArrayList<_Recipient> members, boolean bMulty) 
	{
		String szRecipients = "";
		for(int i=0; i < members.size(); i++)
		{
			_Recipient member = members.get(i);
			if(member.nType == nType)
			{
				String szRecipient = MakeRecipient(member.szName, member.szEmail);
				if(!StringUtils.isNullOrEmpty(szRecipient))
				{
					if(nType == RecipientType.TO && member.nTaskMethod == TaskMethod.ORSPLIT.ordinal())
					{
						szRecipients += "|";
					}
					else if(szRecipients.length() > 0)
					{
						szRecipients += ",";
					}
					szRecipients += szRecipient;
					if(!bMulty)
						break;
				}
			}
		}
		
		return szRecipients;
	}

	@Override
	protected void ResponseRecordStatus(Element xmlElement) {
		// xmlElement only decides whether the method runs; every lookup below searches the
		// inherited xmlResponse.
		if(xmlElement == null)
			return;
		
		// sync key
		Element data = GetElement(xmlResponse, "SyncKey");
		if(data != null)
		{
			SyncKeyElement(GetElementValue(data));
		}
		
		// Status
		data = GetElement(xmlResponse, "Status");
		if(data != null)
		{
			m_nStatus = GetElementInteger(data, 0);
		}
		else
		{
			m_nStatus = RestSendMail.Status.SUCCESS.ordinal();
		}
		
		// Get command kind to look for
		String szCmd = GetCommand(m_nDataSync);
		
		// Update records according to the commands.
		int nSendCount = 0;
		// Each matching element, at any depth, becomes a MailRecord holding only its key and is
		// passed to TransactionRecord with the same sync kind.
		NodeList Changes = xmlResponse.getElementsByTagName(szCmd);
		for(int i=0; i < Changes.getLength(); i++)
		{
			Node node = Changes.item(i);
			
			DefaultRecord record = GetRecord((Element)node);
			TransactionRecord(record, m_nDataSync);
			nSendCount++;
		}
		
		// m_nActionSync holds the sync kind only when at least one element matched; zero matches
		// give SYNC_NONE.
		m_nActionSync = (nSendCount > 0 ? m_nDataSync : DataSync.SYNC_NONE);
	}
	
	protected  String GetCommand(DataSync nDataSync) {
		// Reads m_nDataSync rather than the argument. SYNC_NONE and any other kind fall back to
		// "Add"; for the four known kinds this is the reverse of GetDataType.
		String szCommand = "Add";
		if(m_nDataSync == DataSync.SYNC_CREATE)
		{
			szCommand = "Add";
		}
		else if(m_nDataSync == DataSync.SYNC_UPDATE)
		{
			szCommand = "Change";
		}
		else if(m_nDataSync == DataSync.SYNC_DELETE)
		{
			szCommand = "Delete";
		}
		else if(m_nDataSync == DataSync.SYNC_EXISTS)
		{
			szCommand = "Fetch";
		}
		return szCommand;
	}
	
	/*
	 * Private Method
	 */

	private DataSync GetDataType(String szCommand) {
		// Exact, case-sensitive comparison, so "add" or " Add" gives SYNC_NONE.
		DataSync nDataSync = DataSync.SYNC_NONE;
		if(szCommand.compareTo("Add") == 0)
		{
			nDataSync = DataSync.SYNC_CREATE;
		}
		else if(szCommand.compareTo("Change") == 0)
		{
			nDataSync = DataSync.SYNC_UPDATE;
		}
		else if(szCommand.compareTo("Delete") == 0)
		{
			nDataSync = DataSync.SYNC_DELETE;
		}
		else if(szCommand.compareTo("Fetch") == 0)
		{
			nDataSync = DataSync.SYNC_EXISTS;
		}		
		return nDataSync;
	}
	
	@Override
	protected DefaultRecord GetRecord(Element root) {
		// Only the sync key is read from the element; every other field keeps its MailRecord
		// default.
		MailRecord record = new MailRecord();
		record.m_key = GetSyncKey(root);
		return record;
	}

	/**
	 * Builds one Flag element in which Subject and Status are always present and the other parts
	 * are optional.
	 */
	public String WriteFlag(FlagRecord record) {
		String xmlReturn = "<Flag>";
		xmlReturn += "<Subject>";
		xmlReturn += StringUtils.ConvertTextToHtml(record.szSubject);
		xmlReturn += "</Subject>";
		xmlReturn += "<Status>";
		xmlReturn += String.format("%d", record.nStatus);
		xmlReturn += "</Status>";
		
		if(record.szFlagType != null)
		{
			xmlReturn += "<FlagType>";
			xmlReturn += record.szFlagType;
			xmlReturn += "</FlagType>";
		}
		// Each date is written only when it is non-null and not the same object as
		// DateUtil.MinValue. The != compares references, so a separate Date holding the same value
		// is still written.
		if(record.dtCompleteDate != null && record.dtCompleteDate != DateUtil.MinValue)
		{
			xmlReturn += "<DateCompleted>";
			xmlReturn += GetDateTimeString(record.dtCompleteDate, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
			xmlReturn += "</DateCompleted>";
		}
		if(record.dtCompleteTime != null && record.dtCompleteTime != DateUtil.MinValue)
		{
			xmlReturn += "<CompleteTime>";
			xmlReturn += GetDateTimeString(record.dtCompleteTime, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
			xmlReturn += "</CompleteTime>";
		}
		if(record.dtStartDate != null && record.dtStartDate != DateUtil.MinValue)
		{
			xmlReturn += "<StartDate>";
			xmlReturn += GetDateTimeString(record.dtStartDate, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
			xmlReturn += "</StartDate>";
		}
		if(record.dtDueDate != null && record.dtDueDate != DateUtil.MinValue)
		{
			xmlReturn += "<DueDate>";
			xmlReturn += GetDateTimeString(record.dtDueDate, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
			xmlReturn += "</DueDate>";
		}
		if(record.dtUtcStartDate != null && record.dtUtcStartDate != DateUtil.MinValue)
		{
			xmlReturn += "<UTCStartDate>";
			xmlReturn += GetDateTimeString(record.dtUtcStartDate, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
			xmlReturn += "</UTCStartDate>";
		}
		if(record.dtUtcEndDate != null && record.dtUtcEndDate != DateUtil.MinValue)
		{
			xmlReturn += "<UTCEndDate>";
			xmlReturn += GetDateTimeString(record.dtUtcEndDate, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
			xmlReturn += "</UTCEndDate>";
		}
		
		// ReminderTime sits under the reminder flag, so a reminder time is dropped whenever
		// bReminderSet is false.
		if(record.bReminderSet)
		{
			xmlReturn += "<ReminderSet>";
			xmlReturn += "1";
			xmlReturn += "</ReminderSet>";
			
			if(record.dtReminder != null && record.dtReminder != DateUtil.MinValue)
			{
				xmlReturn += "<ReminderTime>";
				xmlReturn += GetDateTimeString(record.dtReminder, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
				xmlReturn += "</ReminderTime>";
			}
		}
		
		if(record.dtOrdinalDate != null && record.dtOrdinalDate != DateUtil.MinValue)
		{
			xmlReturn += "<OrdinalDate>";
			xmlReturn += GetDateTimeString(record.dtOrdinalDate, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
			xmlReturn += "</OrdinalDate>";
		}
		
		if(record.dtSubOrdinalDate != null && record.dtSubOrdinalDate != DateUtil.MinValue)
		{
			xmlReturn += "<SunOrdinalDate>";
			xmlReturn += GetDateTimeString(record.dtSubOrdinalDate, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
			xmlReturn += "</SunOrdinalDate>";
		}
		
		// Only null is tested here, so an empty content class is still written. Below, any
		// non-zero body type is written, negative values included.
		if(record.szContentClass != null)
		{
			xmlReturn += "<ContentClass>";
			xmlReturn += record.szContentClass;
			xmlReturn += "</ContentClass>";
		}
		
		if(record.nNativeBodyType != 0)
		{
			xmlReturn += "<NativeBodyType>";
			xmlReturn += String.format("%d", record.nNativeBodyType);
			xmlReturn += "</NativeBodyType>";
		}
		
		xmlReturn += "</Flag>";
		
		return xmlReturn;
	}
		
	/*
	 * Enumeration Part
	 */
	
	// Sync Status
	enum Status {
		/**
		 * m_nStatus holds ordinals of these values, so adding or reordering entries shifts the
		 * numbers: NONE is 0, SUCCESS 1, RETRY_REQUEST 16.
		 */
		NONE,
		SUCCESS,
		VERSION_MISMATCH,
		INVALID_KEY,
		PROTOCOL_ERROR,
		SERVER_ERROR,
		CONVERSION_ERROR,
		CONFLICT_OBJECT,
		NOTFOUND_OBJECT,
		OUTOF_SPACE,
		GUID_ERROR,
		PROVOSION_ERROR,
		FOLDER_CHANGED,
		REQUEST_EMPTY,
		OUTSIDE_RANGE,
		MAXIMUM_FOLDERS,
		RETRY_REQUEST
	}
}

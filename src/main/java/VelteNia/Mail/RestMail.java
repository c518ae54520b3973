/*
 * Builds the XML requests that a mail client sends to a sync server, and turns the XML responses
 * back into MailRecord objects. Outgoing changes follow one path: UpdateRecord, DeleteRecord and
 * their batch forms mark each record, queue it in restRequests, wrap the command XML in
 * RestStream's Sync envelope and send it through RequestRecord. Incoming text enters
 * ResponseReader, which parses it into xmlResponse and picks ResponseInterpret,
 * ResponseRecordStatus or ResponseRecord by m_nRequestType. GetRecord(Element) is the central
 * parser and draws on the helpers for body, attachments, meeting, recurrence, flag and recipients.
 * FetchWrite serializes in the other direction, and the m_bMailConvert flag ties the entity
 * substitution in ResponseReader to ConvertHtmlToString.
 */
package VelteNia.Mail;

import VelteNia.DataSync;
import VelteNia.DateUtil;
import VelteNia.DefaultRecord;
import VelteNia.ExceptionType;
import VelteNia.Schedule.ChildHasType;
import VelteNia.Search.RestSearch;
import VelteNia.Search.SearchType;
import VelteNia.StringUtils;
import VelteNia.SyncKey;

import android.os.Handler;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Mail specialisation of the search client: the shared request fields (class, sync key, collection
 * id) are filled in here or by responses and are then written into every envelope this class
 * builds.
 */
public class RestMail extends RestSearch {
	/**
	 * ResponseInterpret falls back to SUCCESS.ordinal(), which is 1, when no Status element is
	 * present, so m_nStatus holds integers on the same scale as these constant positions and
	 * reordering the constants would change that default.
	 */
	enum Status {
		// The zero-indexed status values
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
		RETRY_REQUEST;
	}
	long m_nSerialId = 0;
	RestAction m_nRestAction = RestAction.NONE;
	/**
	 * Holds the time the object was built, because field initialisers run during construction.
	 */
	Date m_dtRequest = new Date();

	/**
	 * Wraps the value in one element named after the search type. FREETEXT and any type without
	 * its own case share the default branch. For example, ("bob", PHONE) appends
	 * GetElementString("Phone", "bob"), and each branch appends exactly once to an empty string,
	 * so the result is a single element.
	 */
	public String GetXmlSearchValue(String szValue, SearchType nSearchType) {
		String szStream = "";
		switch (nSearchType) {
		case FREETEXT:
		default:
			szStream += GetElementString("FreeText", szValue);
			break;
		case DISPLAYNAME:
			szStream += GetElementString("DisplayName", szValue);
			break;
		case PHONE:
			szStream += GetElementString("Phone", szValue);
			break;
		case OFFICE:
			szStream += GetElementString("Office", szValue);
			break;
		case TITLE:
			szStream += GetElementString("Title", szValue);
			break;
		case COMPANY:
			szStream += GetElementString("Company", szValue);
			break;
		case ALIAS:
			szStream += GetElementString("Alias", szValue);
			break;
		case FIRSTNAME:
			szStream += GetElementString("FirstName", szValue);
			break;
		case LASTNAME:
			szStream += GetElementString("LastName", szValue);
			break;
		case HOMEPHONE:
			szStream += GetElementString("HomePhone", szValue);
			break;
		case MOBILEPHONE:
			szStream += GetElementString("MobilePhone", szValue);
			break;
		case EMAILADDRESS:
			szStream += GetElementString("EmailAddress", szValue);
			break;
		}
		return szStream;
	}

	public RestMail(Handler handler) {
		super(handler);
		// The request size of 50 is set in the constructor, before any search can be posted with
		// it.
		SetRequestSize(50);
		m_szClass = "Email";
		// With this flag on, ResponseReader rewrites &lt; and &gt; to !lt; and !gt; before
		// parsing. ConvertHtmlToString then maps those markers back to brackets in subjects and
		// recipient text.
		m_bMailConvert = true;
	}

	public RestMail() {
		// Delegates with a null handler.
		this(null);
	}

	/**
	 * Requests the window that starts at nStart, and the end index is inclusive. With
	 * m_nWindowSize 50 and nStart 1, the range passed to SearchStream is 1 to 50. A null or empty
	 * szQueryParam leaves the filter empty.
	 */
	public void PostSearch(String url, int nStart, String szQueryParam,
			boolean bLessThan) {
		String xmlRequest = GetXmlSearch(szQueryParam, bLessThan);
		PostSearchRequest(url,
				SearchStream(xmlRequest, nStart, m_nWindowSize + nStart - 1));
	}

	/**
	 * Same window arithmetic as the overload above, but the caller's prebuilt search elements in
	 * szSearchs are appended after the range filter in the same stream.
	 */
	public void PostSearch(String url, int nStart, String szQueryParam,
			String szSearchs, boolean bLessThan) {
		String xmlRequest = GetXmlSearch(szQueryParam, bLessThan);
		PostSearchRequest(
				url,
				SearchStream(xmlRequest + szSearchs, nStart, m_nWindowSize
						+ nStart - 1));
	}
	
	/**
	 * Builds a server id range filter, e.g.
	 * <GreaterThan><ServerId/><Value>...</Value></GreaterThan>
	 * @param szNotifyGUID
	 * @param bLessThan
	 * @return
	 */
	protected String GetXmlSearch(String szNotifyGUID, boolean bLessThan) {
		// For example, ("5:12", true) gives <LessThan><ServerId/><Value>5:12</Value></LessThan>,
		// and the value text is inserted exactly as passed.
		String szStream = "";
		// A null or empty value returns an empty string, so the search then carries no server id
		// range at all.
		if (!StringUtils.isNullOrEmpty(szNotifyGUID)) {
			szStream += String
					.format("<%s>", (bLessThan ? "LessThan" : "GreaterThan"));
			szStream += "<ServerId/>";
			szStream += "<Value>";
			szStream += szNotifyGUID;
			szStream += "</Value>";
			szStream += String.format("</%s>",
					(bLessThan ? "LessThan" : "GreaterThan"));
		}
		return szStream;
	}

	/**
	 * Wraps the command XML in a Sync document for one collection, using m_szClass, m_szSyncKey
	 * and m_szCollectionId as they are at call time, so these must be set before any request is
	 * built. The Options block, which asks for an HTML body with AllOrNone 1, appears only when
	 * m_nActionSync is SYNC_EXISTS.
	 */
	@Override
	public String RestStream(String szCommands) {
		StringBuilder szStream = new StringBuilder(1024);
		szStream.append("<?xml version=\"1.0\"?>");
		szStream.append("<Sync>");
		szStream.append("<Collections>");
		szStream.append("<Collection>");
		szStream.append(String.format("<Class>%s</Class>", m_szClass));
		szStream.append(String.format("<SyncKey>%s</SyncKey>", m_szSyncKey));
		szStream.append(String.format("<CollectionId>%s</CollectionId>",
				m_szCollectionId));
		if (m_nActionSync == DataSync.SYNC_EXISTS) {
			szStream.append("<Options>");
			szStream.append("<BodyPreference>");
			// The number sent is the position of HTML in BodyPreferenceType, so reordering that
			// enum changes the body type that is requested.
			szStream.append(String.format("<Type>%d</Type>",
					BodyPreferenceType.HTML.ordinal()));
			szStream.append(String.format("<AllOrNone>%d</AllOrNone>", 1));
			szStream.append("</BodyPreference>");
			szStream.append("</Options>");
		}
		szStream.append(String.format("<Commands>%s</Commands>", szCommands));
		szStream.append("</Collection>");
		szStream.append("</Collections>");
		szStream.append("</Sync>");
		return szStream.toString();
	}
 
	@Override
	public boolean InsertRecord(DefaultRecord record) {
		// Insertion is not handled here: the method returns false without queuing or sending
		// anything.
		return false;
	}

	/**
	 * Marks the record as an update, queues it and posts a Sync request holding one Change command
	 * built by GetXmlUpdate. It returns true once the request has been handed to RequestRecord,
	 * whatever the server later answers.
	 */
	public boolean UpdateRecord(MailRecord record, ExceptionType nExceptionType) {
		record.nSyncType = DataSync.SYNC_UPDATE;
		// The record is added to the queue before RequestRecord is called, so it is already queued
		// when the request starts.
		restRequests.add(record);
		RequestRecord(GetConnectUrl("Sync"), "POST",
				RestStream(GetXmlUpdate(record)), DataSync.SYNC_UPDATE);
		return true;
	}

	/**
	 * Same flow as UpdateRecord, but with SYNC_DELETE and a command body from GetXmlDelete.
	 */
	public boolean DeleteRecord(MailRecord record, ExceptionType nExceptionType) {
		record.nSyncType = DataSync.SYNC_DELETE;
		restRequests.add(record);
		RequestRecord(GetConnectUrl("Sync"), "POST",
				RestStream(GetXmlDelete(record)), DataSync.SYNC_DELETE);
		return true;
	}

	@Override
	public boolean UpdateRecords(ArrayList<DefaultRecord> array) {
		StringBuilder xmlRequest = new StringBuilder(1024);
		for (int i = 0; i < array.size(); i++) {
			array.get(i).nSyncType = DataSync.SYNC_UPDATE;
			xmlRequest.append(GetXmlUpdate(array.get(i)));
			restRequests.add(array.get(i));
		}
		RequestRecord(GetConnectUrl("Sync"), "POST",
				RestStream(xmlRequest.toString()), DataSync.SYNC_UPDATE);
		return true;
	}

	@Override
	public boolean DeleteRecords(ArrayList<DefaultRecord> array) {
		StringBuilder xmlRequest = new StringBuilder(1024);
		for (int i = 0; i < array.size(); i++) {
			array.get(i).nSyncType = DataSync.SYNC_DELETE;
			xmlRequest.append(GetXmlDelete(array.get(i)));
			restRequests.add(array.get(i));
		}
		RequestRecord(GetConnectUrl("Sync"), "POST",
				RestStream(xmlRequest.toString()), DataSync.SYNC_DELETE);
		return true;
	}

	@Override
	public DefaultRecord GetRecord(String szServerId) {
		if (xmlResponse != null) {
			NodeList Changes = xmlResponse.getElementsByTagName("Add");
			for (int i = 0; i < Changes.getLength(); i++) {
				Node node = Changes.item(i);
				MailRecord record = GetRecord((Element) node);
				if (record != null
						&& record.m_key.szServerID.compareTo(szServerId) == 0)
					return record;
			}
		}
		return null;
	}

	@Override
	protected void ResponseReader(String stream) {
		try {
			// The parser would otherwise decode these entities into literal brackets inside
			// element text. Rewriting them keeps them as distinct markers, which
			// ConvertHtmlToString restores later. For example, "&lt;a@b&gt;" becomes "!lt;a@b!gt;"
			// in the DOM.
			if (m_bMailConvert) {
				stream = stream.replaceAll("&lt;", "!lt;").replaceAll("&gt;",
						"!gt;");
			}
			DocumentBuilderFactory factory = DocumentBuilderFactory
					.newInstance();
			// DOCTYPE declarations are refused on parsers that support this feature. The exception
			// from parsers without it is swallowed, so parsing goes on either way.
			try {
				factory.setFeature(
						"http://apache.org/xml/features/disallow-doctype-decl",
						true);
			} catch (ParserConfigurationException e) {
				// Parser does not support this feature
			}
			factory.setExpandEntityReferences(false);
			DocumentBuilder builder = factory.newDocumentBuilder();
			// The text is encoded to UTF-8 bytes, so the parser always reads it as UTF-8.
			InputStream istream = new ByteArrayInputStream(
					stream.getBytes("utf-8"));
			Document doc = builder.parse(istream);
			// The root is kept so that GetRecord(String) and the interpreters can query it after
			// this call returns.
			xmlResponse = doc.getDocumentElement();
			switch (m_nRequestType) {
			case RESPONSE_RECORDS:
				ResponseInterpret();
				break;
			case RESPONSE_STATUS:
				ResponseRecordStatus(xmlResponse);
				break;
			case FETCH_RECORDS:
				ResponseRecord(xmlResponse);
				break;
			// Other request types only store the parsed root, without interpreting it.
			default:
				break;
			}
		} catch (Exception e) {
			ExceptionMessage(0, e.toString());
		}
	}

	@Override
	protected void ResponseInterpret() {
		int i;
		if (xmlResponse != null) {
			Element data = GetElement(xmlResponse, "SyncKey");
			if (data != null) {
				SyncKeyElement(GetElementValue(data));
			}
			data = GetElement(xmlResponse, "Status");
			if (data != null) {
				m_nStatus = GetElementInteger(data, 0);
			} else {
				m_nStatus = Status.SUCCESS.ordinal();
			}
			NodeList results = xmlResponse.getElementsByTagName("Result");
			// getElementsByTagName searches all descendants, so Result elements at any depth are
			// counted and processed.
			m_nFetchCount = results.getLength();
			for (i = 0; i < m_nFetchCount; i++) {
				Node node = results.item(i);
				ResponseRecords((Element) node, m_nIndex);
			}
			Element element = GetElement(xmlResponse, "Response");
			// Range and Total are read only under Response/Store. If either level is missing,
			// m_SerachRange and m_nTotal keep their earlier values, because nothing resets them
			// here.
			if (element != null) {
				element = GetElement(element, "Store");
				if (element != null) {
					data = GetElement(element, "Range");
					if (data != null) {
						m_SerachRange = GetRange(GetElementValue(data));
					}
					data = GetElement(element, "Total");
					if (data != null) {
						m_nTotal = GetElementInteger(data, 0);
					}
				}
			}
		}
	}

	/**
	 * Turns one Result element into a MailRecord and passes it to TransactionRecord as
	 * SYNC_EXISTS. Nothing happens when the element or restHander is null.
	 */
	private void ResponseRecords(Element xmlElement, int nIndex) {
		if (xmlElement != null && restHander != null) {
			Element data = GetElement(xmlElement, "CollectionId");
			if (data != null) {
				// This overwrites the shared collection id that RestStream and the envelope
				// builders later write into requests.
				m_szCollectionId = GetElementValue(data);
			}
			MailRecord record = GetRecord(xmlElement);
			// When a LongId is present, a fresh key holding it replaces the key that GetRecord
			// built from the element.
			data = GetElement(xmlElement, "LongId");
			if (data != null) {
				SyncKey key = new SyncKey();
				key.szServerID = GetElementValue(data);
				record.m_key = key;
			}
			TransactionRecord(record, DataSync.SYNC_EXISTS);
		}
	}

	@Override
	protected MailRecord GetRecord(Element root) {
		MailRecord record = new MailRecord();
		int i;
		SyncKey key = GetSyncKey(root);
		record.m_key = key;
		Element element = GetElement(root, "Properties");
		if (element == null)
			element = GetElement(root, "ApplicationData");
		if (element != null) {
			// To, Cc and ReplyTo go through ResetMembers, which splits the text into several
			// recipients.
			Element data = GetElement(element, "To");
			if (data != null) {
				record.ToArray = ResetMembers(RecipientType.TO,
						GetElementValue(data));
			}
			data = GetElement(element, "Cc");
			if (data != null) {
				record.CcArray = ResetMembers(RecipientType.CC,
						GetElementValue(data));
			}
			data = GetElement(element, "From");
			if (data != null) {
				// Position 0 means the sender is never marked ORSPLIT, and the whole From text is
				// parsed as one recipient without splitting.
				record.From = GetRecipinet(RecipientType.FROM,
						GetElementValue(data), 0);
			}
			data = GetElement(element, "ReplyTo");
			if (data != null) {
				record.ReplyToArray = ResetMembers(RecipientType.REPLYTO,
						GetElementValue(data));
			}
			data = GetElement(element, "Subject");
			if (data != null) {
				record.szSubject = GetElementValue(data);
			}
			data = GetElement(element, "DateReceived");
			if (data != null) {
				// DateReceived is parsed with a dashed pattern that includes milliseconds. Meeting
				// and flag times use the compact pattern, and FetchWrite also writes DateReceived
				// in the compact form.
				record.dtReceived = GetDateTimeParser(GetElementValue(data),
						"yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
			}
			data = GetElement(element, "Body");
			if (data != null) {
				record._bodyContent = GetBodyContent(data);
			}
			data = GetElement(element, "DisplayTo");
			if (data != null) {
				record.szDisplayTo = GetElementValue(data);
			}
			data = GetElement(element, "ThreadTopic");
			if (data != null) {
				record.szThreadTopic = GetElementValue(data);
			}
			data = GetElement(element, "Importance");
			if (data != null) {
				record.nImportance = GetElementInteger(data, 0);
			}
			data = GetElement(element, "Read");
			if (data != null) {
				record.bRead = GetElementInteger(data, 0) > 0;
			}
			data = GetElement(element, "Attachments");
			if (data != null) {
				if (GetElementValue(data) != null)
					record.nChildOptions |= ChildOptions.ATTACHMENT.ordinal();
				NodeList attachments = data
						.getElementsByTagName("Attachment");
				// Each Attachment descendant becomes one _Attachment, appended in document order.
				for (i = 0; i < attachments.getLength(); i++) {
					Node node = attachments.item(i);
					_Attachment attach = GetAttachments((Element) node);
					record.AttachmentArray.add(attach);
				}
				if (record.AttachmentArray.size() > 0)
					record.nChildOptions |= ChildOptions.ATTACHMENT.ordinal();
			}
			data = GetElement(element, "MessageClass");
			if (data != null) {
				record.szMessageClass = GetElementValue(data);

			}
			data = GetElement(element, "MeetingRequest");
			if (data != null) {
				record._recordMeeting = GetMeetingRecord(data);
				record.nChildOptions |= ChildOptions.MEETING.ordinal();
			}
			data = GetElement(element, "InternetCPID");
			if (data != null) {
				// The InternetCPID text is kept in szUID, and FetchWrite writes szUID back under
				// the same element name.
				record.szUID = GetElementValue(data);
			}
			data = GetElement(element, "Flag");
			if (data != null) {
				record._recordFlag = GetFlag(data);
				record.nChildOptions |= ChildOptions.FLAG.ordinal();
			}
			data = GetElement(element, "NativeBodyType");
			if (data != null) {
				record.nNativeBodyType = GetElementInteger(data, 0);

			}
			data = GetElement(element, "ContentClass");
			if (data != null) {
				record.szContentClass = GetElementValue(data);

			}
			data = GetElement(element, "UnRead");
			if (data != null) {
				record.nCount = GetElementInteger(data, 0);
			}
			// The subject is unescaped last. Recipients are unescaped inside GetRecipinet, while
			// DisplayTo and ThreadTopic are stored exactly as read.
			record.szSubject = ConvertHtmlToString(record.szSubject);
		}
		return record;
	}

	/**
	 * Each field keeps its BodyContent default when its element is missing. Truncated counts as
	 * true for any integer above 0.
	 */
	private BodyContent GetBodyContent(Element element) {
		BodyContent _content = new BodyContent();
		Element data = GetElement(element, "Type");
		if (data != null) {
			_content.nType = GetElementInteger(data, 0);
		}
		data = GetElement(element, "EstimatedDataSize");
		if (data != null) {
			_content.nEstimatedDatasize = GetElementInteger(data, 0);
		}
		data = GetElement(element, "Truncated");
		if (data != null) {
			_content.bTruncated = GetElementInteger(data, 0) > 0;
		}
		data = GetElement(element, "Data");
		if (data != null) {
			_content.szData = GetElementValue(data);
		}
		return _content;
	}

	private _Attachment GetAttachments(Element element) {
		_Attachment attach = new _Attachment();
		Element data = GetElement(element, "DisplayName");
		if (data != null) {
			attach.szDisplayName = GetElementValue(data);
		}
		data = GetElement(element, "AttName");
		if (data != null) {
			attach.szFileReference = GetElementValue(data);
		}
		// FileReference is read after AttName, so when both are present FileReference's text is
		// the one that remains in szFileReference.
		data = GetElement(element, "FileReference");
		if (data != null) {
			attach.szFileReference = GetElementValue(data);
		}
		data = GetElement(element, "Method");
		if (data != null) {
			attach.nMethod = GetElementInteger(data, 0);
		}
		data = GetElement(element, "EstimatedDataSize");
		if (data != null) {
			attach.nDataSize = GetElementInteger(data, 0);
		}
		data = GetElement(element, "IsInline");
		if (data != null) {
			attach.bInline = GetElementInteger(data, 0) > 0;
		}
		return attach;
	}

	/**
	 * Fills a MeetingRecord field by field. Every time value uses the compact yyyyMMdd'T'HHmmss'Z'
	 * pattern. Recurrence and Categories also OR the matching ChildHasType position into
	 * nChildOptions.
	 */
	private MeetingRecord GetMeetingRecord(Element element) {
		MeetingRecord record = new MeetingRecord();
		Element data = null;
		data = GetElement(element, "AllDayEvent");
		if (data != null) {
			record.bAllDay = GetElementInteger(data, 0) > 0;
		}
		data = GetElement(element, "StartTime");
		if (data != null) {
			record.dtStart = GetDateTimeParser(GetElementValue(data),
					"yyyyMMdd'T'HHmmss'Z'");
		}
		data = GetElement(element, "EndTime");
		if (data != null) {
			record.dtEnd = GetDateTimeParser(GetElementValue(data),
					"yyyyMMdd'T'HHmmss'Z'");
		}
		data = GetElement(element, "DtStamp");
		if (data != null) {
			record.dtStamp = GetDateTimeParser(GetElementValue(data),
					"yyyyMMdd'T'HHmmss'Z'");
		}
		data = GetElement(element, "InstanceType");
		if (data != null) {
			record.nInstanceType = GetElementInteger(data, 0);
		}
		data = GetElement(element, "Location");
		if (data != null) {
			record.szLocation = GetElementValue(data);
		}
		data = GetElement(element, "Organizer");
		if (data != null) {
			record.szOrganizer = GetElementValue(data);
		}
		data = GetElement(element, "RecurrenceId");
		if (data != null) {
			record.szRecurrenceId = GetElementValue(data);
		}
		data = GetElement(element, "Reminder");
		if (data != null) {
			record.nReminder = GetElementInteger(data, 0);
		}
		data = GetElement(element, "ResponseRequested");
		if (data != null) {
			record.bResponseRequested = GetElementInteger(data, 0) > 0;
		}
		data = GetElement(element, "Recurrence");
		if (data != null) {
			record.mRecurrence = GetRecurrence(data);
			record.nChildOptions |= ChildHasType.RECURRENCE.ordinal();
		}
		data = GetElement(element, "Sensitivity");
		if (data != null) {
			record.nSensitivity = GetElementInteger(data, 0);
		}
		data = GetElement(element, "IntDBusyStatus");
		if (data != null) {
			record.nBusyStatus = GetElementInteger(data, 0);
		}
		data = GetElement(element, "GlobalObjId");
		if (data != null) {
			// GlobalObjId is stored in szUID.
			record.szUID = GetElementValue(data);
		}
		data = GetElement(element, "Categories");
		if (data != null) {
			// Collects every Category descendant in document order. CATEGORY is recorded only when
			// at least one category was found.
			NodeList Categories = data.getElementsByTagName("Category");
			for (int i = 0; i < Categories.getLength(); i++) {
				Node node = Categories.item(i);
				String value = GetCategory((Element) node);
				record.Categories.add(value);
			}
			if (record.Categories.size() > 0)
				record.nChildOptions |= ChildHasType.CATEGORY.ordinal();
		}
		return record;
	}

	/**
	 * Returns the text of this Category element.
	 */
	private String GetCategory(Element element) {
		// A null element yields an empty string rather than null.
		String szCategory = "";
		Element data = element;
		if (data != null) {
			szCategory = GetElementValue(data);
		}
		return szCategory;
	}

	/**
	 * Numeric recurrence fields keep their defaults when missing, and Until uses the same compact
	 * pattern as the meeting times.
	 */
	private _Recurrence GetRecurrence(Element element) {
		_Recurrence frequency = new _Recurrence();
		Element data = null;
		data = GetElement(element, "Type");
		if (data != null) {
			frequency.nType = GetElementInteger(data, 0);
		}
		data = GetElement(element, "Occurrences");
		if (data != null) {
			frequency.nOccurrences = GetElementInteger(data, 0);
		}
		data = GetElement(element, "Interval");
		if (data != null) {
			frequency.nInterval = GetElementInteger(data, 0);
		}
		data = GetElement(element, "WeekOfMonth");
		if (data != null) {
			frequency.nWeekOfMonth = GetElementInteger(data, 0);
		}
		data = GetElement(element, "DayOfWeek");
		if (data != null) {
			frequency.nDayOfWeek = GetElementInteger(data, 0);
		}
		data = GetElement(element, "MonthOfYear");
		if (data != null) {
			frequency.nMonthOfYear = GetElementInteger(data, 0);
		}
		data = GetElement(element, "DayOfMonth");
		if (data != null) {
			frequency.nDayOfMonth = GetElementInteger(data, 0);
		}
		data = GetElement(element, "Until");
		if (data != null) {
			frequency.dtUntil = GetDateTimeParser(GetElementValue(data),
					"yyyyMMdd'T'HHmmss'Z'");
		}
		return frequency;
	}

	/**
	 * Every date in a flag is parsed with the compact pattern, and each field is set only when its
	 * element exists.
	 */
	private FlagRecord GetFlag(Element element) {
		FlagRecord record = new FlagRecord();
		Element data = null;
		data = GetElement(element, "Subject");
		if (data != null) {
			record.szSubject = GetElementValue(data);
		}
		data = GetElement(element, "Status");
		if (data != null) {
			record.nStatus = GetElementInteger(data, 0);
		}
		data = GetElement(element, "FlagType");
		if (data != null) {
			record.szFlagType = GetElementValue(data);
		}
		data = GetElement(element, "DateCompleted");
		if (data != null) {
			record.dtCompleteDate = GetDateTimeParser(GetElementValue(data),
					"yyyyMMdd'T'HHmmss'Z'");
		}
		data = GetElement(element, "CompleteTime");
		if (data != null) {
			record.dtCompleteTime = GetDateTimeParser(GetElementValue(data),
					"yyyyMMdd'T'HHmmss'Z'");
		}
		data = GetElement(element, "StartDate");
		if (data != null) {
			record.dtStartDate = GetDateTimeParser(GetElementValue(data),
					"yyyyMMdd'T'HHmmss'Z'");
		}
		data = GetElement(element, "DueDate");
		if (data != null) {
			record.dtDueDate = GetDateTimeParser(GetElementValue(data),
					"yyyyMMdd'T'HHmmss'Z'");
		}
		data = GetElement(element, "UtcStartDate");
		if (data != null) {
			record.dtUtcStartDate = GetDateTimeParser(GetElementValue(data),
					"yyyyMMdd'T'HHmmss'Z'");
		}
		data = GetElement(element, "UtcEndDate");
		if (data != null) {
			record.dtUtcEndDate = GetDateTimeParser(GetElementValue(data),
					"yyyyMMdd'T'HHmmss'Z'");
		}
		data = GetElement(element, "ReminderSet");
		if (data != null) {
			record.bReminderSet = GetElementInteger(data, 0) > 0;
		}
		data = GetElement(element, "ReminderTime");
		if (data != null) {
			record.dtReminder = GetDateTimeParser(GetElementValue(data),
					"yyyyMMdd'T'HHmmss'Z'");
		}
		data = GetElement(element, "OrdinalDate");
		if (data != null) {
			record.dtOrdinalDate = GetDateTimeParser(GetElementValue(data),
					"yyyyMMdd'T'HHmmss'Z'");
		}
		data = GetElement(element, "SubOrdinalDate");
		if (data != null) {
			record.dtSubOrdinalDate = GetDateTimeParser(GetElementValue(data),
					"yyyyMMdd'T'HHmmss'Z'");
		}
		// ConvertHtmlToString returns null or empty input unchanged, so a flag without a Subject
		// keeps that value.
		record.szSubject = ConvertHtmlToString(record.szSubject);
		return record;
	}

	/**
	 * Builds the same envelope as RestStream, but without the Options block and with two commands,
	 * written in the order record then record2. The class, sync key and collection id are read as
	 * they stand at call time.
	 */
	public String GetAfterChanges(MailRecord record, String szCommand,
			MailRecord record2, String szCommand2) {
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
		xmlReturn += GetXmlRecord(record, szCommand);
		xmlReturn += GetXmlRecord(record2, szCommand2);
		xmlReturn += "</Commands>";
		xmlReturn += "</Collection>";
		xmlReturn += "</Collections>";
		xmlReturn += "</Sync>";
		return xmlReturn;
	}

	/**
	 * Single-command form of GetAfterChanges, with the same envelope and no Options block.
	 */
	public String GetChange(MailRecord record, String szCommand) {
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
		xmlReturn += GetXmlRecord(record, szCommand);
		xmlReturn += "</Commands>";
		xmlReturn += "</Collection>";
		xmlReturn += "</Collections>";
		xmlReturn += "</Sync>";
		return xmlReturn;
	}

	@Override
	public String FetchWrite(DefaultRecord fetch) {
		String xmlReturn = "";
		MailRecord record = (MailRecord) fetch;
		int i;
		if (record.ToArray.size() > 0) {
			String szStream = "";
			xmlReturn += "<To>";
			for (i = 0; i < record.ToArray.size(); i++) {
				if (i > 0)
					szStream += ",";
				szStream += MakeRecipient(record.ToArray.get(i));
			}
			xmlReturn += szStream;
			xmlReturn += "</To>";
		}
		xmlReturn += "<From>";
		// record.From must be non-null, because MakeRecipient reads its fields. A sender with no
		// name and no email gives an empty <From></From>.
		xmlReturn += MakeRecipient(record.From);
		xmlReturn += "</From>";
		if (record.CcArray.size() > 0) {
			String szStream = "";
			xmlReturn += "<Cc>";
			for (i = 0; i < record.CcArray.size(); i++) {
				if (i > 0)
					szStream += ",";
				szStream += MakeRecipient(record.CcArray.get(i));
			}
			xmlReturn += szStream;
			xmlReturn += "</Cc>";
		}
		if (record.ReplyToArray.size() > 0) {
			String szStream = "";
			xmlReturn += "<ReplyTo>";
			for (i = 0; i < record.ReplyToArray.size(); i++) {
				if (i > 0)
					szStream += ",";
				szStream += MakeRecipient(record.ReplyToArray.get(i));
			}
			xmlReturn += szStream;
			xmlReturn += "</ReplyTo>";
		}
		if (!StringUtils.isNullOrEmpty(record.szSubject)) {
			xmlReturn += "<Subject>";
			// Only Subject and ThreadTopic are escaped with ConvertTextToHtml. DisplayTo,
			// MessageClass, InternetCPID and ContentClass are written as stored.
			xmlReturn += StringUtils.ConvertTextToHtml(record.szSubject);
			xmlReturn += "</Subject>";
		}
		// + + + + + + + + + + + + + + + + + + + + + + + + + + +
		// DisplayTo
		// + + + + + + + + + + + + + + + + + + + + + + + + + + +
		if (!StringUtils.isNullOrEmpty(record.szDisplayTo)) {
			xmlReturn += "<DisplayTo>";
			xmlReturn += record.szDisplayTo;
			xmlReturn += "</DisplayTo>";
		}
		// The check compares against DateUtil.MinValue by reference, so only that exact object is
		// skipped. The date is written in the compact pattern.
		if (record.dtReceived != null
				&& record.dtReceived != DateUtil.MinValue) {
			xmlReturn += "<DateReceived>";
			xmlReturn += GetDateTimeString(record.dtReceived,
					"yyyyMMdd'T'HHmmss'Z'");
			xmlReturn += "</DateReceived>";
		}
		// + + + + + + + + + + + + + + + + + + + + + + + + + + +
		// ThreadTopic
		// + + + + + + + + + + + + + + + + + + + + + + + + + + +
		if (!StringUtils.isNullOrEmpty(record.szThreadTopic)) {
			xmlReturn += "<ThreadTopic>";
			xmlReturn += StringUtils.ConvertTextToHtml(record.szThreadTopic);
			xmlReturn += "</ThreadTopic>";
		}
		xmlReturn += "<Importance>";
		// For example, nImportance 2 gives <Importance>2</Importance>.
		xmlReturn += String.format("%d", record.nImportance);
		xmlReturn += "</Importance>";
		xmlReturn += "<Read>";
		// Read is always emitted as 1 or 0, the same encoding that GetRecord reads back as
		// "greater than 0".
		xmlReturn += record.bRead ? "1" : "0";
		xmlReturn += "</Read>";
		if (record.AttachmentArray.size() > 0) {
			String szStream = "";
			xmlReturn += "<Attachments>";
			for (i = 0; i < record.AttachmentArray.size(); i++) {
				szStream += WriterAttachments(record.AttachmentArray.get(i));
			}
			xmlReturn += szStream;
			xmlReturn += "</Attachments>";
		}
		// + + + + + + + + + + + + + + + + + + + + + + + + + + +
		// MessageClass
		// + + + + + + + + + + + + + + + + + + + + + + + + + + +
		if (!StringUtils.isNullOrEmpty(record.szMessageClass)) {
			xmlReturn += "<MessageClass>";
			xmlReturn += record.szMessageClass;
			xmlReturn += "</MessageClass>";
		}
		// + + + + + + + + + + + + + + + + + + + + + + + + + + +
		// UID
		// + + + + + + + + + + + + + + + + + + + + + + + + + + +
		if (!StringUtils.isNullOrEmpty(record.szUID)) {
			xmlReturn += "<InternetCPID>";
			xmlReturn += record.szUID;
			xmlReturn += "</InternetCPID>";
		}
		// + + + + + + + + + + + + + + + + + + + + + + + + + + +
		// ContentClass
		// + + + + + + + + + + + + + + + + + + + + + + + + + + +
		if (!StringUtils.isNullOrEmpty(record.szContentClass)) {
			xmlReturn += "<ContentClass>";
			xmlReturn += record.szContentClass;
			xmlReturn += "</ContentClass>";
		}
		// NativeBodyType is emitted only for positive values, so 0 or a negative value leaves the
		// element out.
		if (record.nNativeBodyType > 0) {
			xmlReturn += "<NativeBodyType>";
			xmlReturn += String.format("%d", record.nNativeBodyType);
			xmlReturn += "</NativeBodyType>";
		}
		return xmlReturn;
	}

	/**
	 * The output depends on which parts are present: name and email give "\"N\" <e>", a name alone
	 * gives "\"N\"", an email alone gives "<e>", all escaped as XML text. With both empty the
	 * result is an empty string.
	 */
	private String MakeRecipient(_Recipient item) {
		String szRecipient = "";
		if (!StringUtils.isNullOrEmpty(item.szName)
				&& !StringUtils.isNullOrEmpty(item.szEmail)) {
			// Only the name passes through ConvertTextToHtml. The email goes in as stored, between
			// literal &lt; and &gt; entities.
			szRecipient = String.format("\"%s\" &lt;%s&gt;", StringUtils.ConvertTextToHtml(item.szName),
					item.szEmail);
		} else if (!StringUtils.isNullOrEmpty(item.szName)) {
			szRecipient = String.format("\"%s\"", StringUtils.ConvertTextToHtml(item.szName));
		} else if (!StringUtils.isNullOrEmpty(item.szEmail)) {
			szRecipient = String.format("&lt;%s&gt;", item.szEmail);
		}
		return szRecipient;
	}

	/**
	 * Members are split on ',' outside quoted names, and then on '|'. For example, "a, b|c" gives
	 * three recipients, and c, at position 1 of its group, is marked ORSPLIT. Null or empty input
	 * gives an empty list.
	 */
	private ArrayList<_Recipient> ResetMembers(RecipientType nType,
			String szMembers) {
		ArrayList<_Recipient> recipients = new ArrayList<_Recipient>();
		if (!StringUtils.isNullOrEmpty(szMembers)) {
			// Members are separated by ',', alternatives within one member by '|'
			String[] splits = szMembers.split(RecipientParser.MEMBER_SEPARATOR);
			for (int i = 0; i < splits.length; i++) {
				// The inner index j is passed as the position, so every alternative after the
				// first in a member is marked ORSPLIT. For example, "a|b|c" gives positions 0, 1
				// and 2, with b and c marked. "a|" yields one recipient, because String.split
				// drops trailing empty strings.
				String[] array = splits[i].split("\\|");
				for (int j = 0; j < array.length; j++) {
					recipients.add(GetRecipinet(nType,
							array[j].toString(), j));
				}
			}
		}
		return recipients;
	}

	/**
	 * Unescapes the text, parses it with a new RecipientParser on each call, then sets the type
	 * and marks ORSPLIT when nPosition is above 0. The parser's result has fields set on it
	 * directly, so it must not be null.
	 */
	private _Recipient GetRecipinet(RecipientType nType,
			String szMember, int nPosition) {
		szMember = ConvertHtmlToString(szMember);
		RecipientParser parser = new RecipientParser();
		_Recipient recipient = parser.GetEmailRecipient(szMember);
		recipient.nType = nType;
		if (nPosition > 0) {
			recipient.nTaskMethod = TaskMethod.ORSPLIT.ordinal();
		}
		return recipient;
	}

	/**
	 * Reverses the substitution made in ResponseReader. With m_bMailConvert set it maps !lt; and
	 * !gt; to brackets; otherwise it maps &lt; and &gt;. Null or empty input is returned
	 * unchanged.
	 */
	private String ConvertHtmlToString(String szString) {
		String szConvert = szString;
		if (!StringUtils.isNullOrEmpty(szConvert)) {
			if (m_bMailConvert) {
				// String.replace is literal, unlike the regex replaceAll in ResponseReader, whose
				// patterns contain no regex metacharacters, so both sides match the same literal
				// text.
				szConvert = szString.replace("!lt;", "<");
				szConvert = szConvert.replace("!gt;", ">");
			} else {
				szConvert = szString.replace("&lt;", "<");
				szConvert = szConvert.replace("&gt;", ">");
			}
		}
		return szConvert;
	}

	/**
	 * Writes one Attachment element. DisplayName, Method and EstimatedDataSize are always present,
	 * and FileReference only when non-empty.
	 */
	private String WriterAttachments(_Attachment item) {
		String xmlReturn = "<Attachment>";
		xmlReturn += "<DisplayName>";
		xmlReturn += item.szDisplayName;
		xmlReturn += "</DisplayName>";
		if (!StringUtils.isNullOrEmpty(item.szFileReference)) {
			xmlReturn += "<FileReference>";
			xmlReturn += item.szFileReference;
			xmlReturn += "</FileReference>";
		}
		xmlReturn += "<Method>";
		xmlReturn += String.format("%d", item.nMethod);
		xmlReturn += "</Method>";
		xmlReturn += "<EstimatedDataSize>";
		xmlReturn += String.format("%d", item.nDataSize);
		xmlReturn += "</EstimatedDataSize>";
		xmlReturn += "</Attachment>";
		return xmlReturn;
	}

	@Override
	public String GetXmlUpdate(DefaultRecord record) {
		String xmlRequest = "";
		xmlRequest += "<Change>";
		xmlRequest += "<ServerId>";
		xmlRequest += record.m_key.szServerID;
		xmlRequest += "</ServerId>";
		xmlRequest += "<ApplicationData>";
		xmlRequest += GetXmlRecordChange((MailRecord) record);
		xmlRequest += "</ApplicationData>";

		xmlRequest += "</Change>";
		return xmlRequest;
	}

	private String GetXmlRecordChange(MailRecord record) {
		// For example, bRead true gives <Read>1</Read> and false gives <Read>0</Read>.
		return String
				.format("<Read>%d</Read>", (record.bRead ? 1 : 0));
	}

}

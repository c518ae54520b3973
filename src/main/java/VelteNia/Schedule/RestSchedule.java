/*
 * Builds the XML bodies for calendar sync exchanges over HTTP and parses the XML replies into
 * ScheduleRecord objects, extending RestConnect. RequestSchedule and PostRequest send a range
 * request. ResponseInterpret then reads the reply's sync key and status, and walks each Collection
 * so that every Add element becomes a ScheduleRecord handed to TransactionRecord. UpdateRecord and
 * DeleteRecord look up the stored series in the last parsed response (xmlResponse), adjust it for
 * the chosen exception scope, queue the affected records in restRequests and send the XML through
 * RequestRecord. Lookups and reply parsing share m_bRequestCollection and m_SyncKey: reading a
 * CollectionId sets them, and the record parser reads them to choose each record's key type.
 */
package VelteNia.Schedule;

import VelteNia.DataSync;
import VelteNia.DateUtil;
import VelteNia.DefaultRecord;
import VelteNia.ExceptionType;
import VelteNia.Folder.FolderType;
import VelteNia.RestConnect;
import VelteNia.RestRequestType;
import VelteNia.StringUtils;
import VelteNia.SyncKey;
import VelteNia.SyncTimezone;
import VelteNia.TimezoneBase64;

import android.os.Handler;

import java.util.Date;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class RestSchedule extends RestConnect {
	
	/**
	 * Only SUCCESS is referenced here: its ordinal (1, after NONE at 0) is stored in m_nStatus
	 * when a reply has no Status element. m_nStatus otherwise holds the raw integer from the
	 * reply, so these constants line up with reply codes by position.
	 */
	protected enum Status {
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
	
	/**
	 * Folder key taken from the last CollectionId read. Its nKeyType is copied into parsed records
	 * whenever m_bRequestCollection is false.
	 */
	SyncKey m_SyncKey;
	
	/**
	 * While true, parsed records get the CALENDAR_FOLDER ordinal as their key type. It is set back
	 * to true by Reset and at the start of each GetRecord(String, boolean) lookup, and cleared
	 * whenever a CollectionId element is read.
	 */
	private boolean m_bRequestCollection = true;
	public RestSchedule() {
		// Builds an instance with no handler. ResponseRecords returns without parsing when
		// restHander is null, so replies are not turned into records.
		this(null);
	}
	
	public RestSchedule(Handler handler) {
		super(handler);
		// m_szClass is written into the Class element of the Sync body built by GetAfterChanges.
		m_szClass = "Calendar";
	}
	
	@Override
	public void Reset() {
		super.Reset();
		// Restored after the base reset so the next parse starts with the default calendar key
		// type.
		m_bRequestCollection = true;	
	}
	
	public void RequestSchedule(Date dtStart, Date dtEnd)
	{
		// The notify GUID joins start, end and the current time with colons. Each part follows a
		// 16-character pattern (8 date digits, T, 6 time digits, Z), so the GUID is always 50
		// characters long.
		String szNotifyGUID = String.format("%s:%s:%s", 
				GetDateTimeString(dtStart, "yyyyMMdd'T'HHmmss'Z'"), 
				GetDateTimeString(dtEnd, "yyyyMMdd'T'HHmmss'Z'"), 
		        GetDateTimeString(new Date(), "yyyyMMdd'T'HHmmss'Z'"));
		
		PostRequest(GetConnectUrl("Sync"), szNotifyGUID);
	}

	@Override
	public void PostRequest(String url, String szNotifyGUID) {
		
		// Called first, before any previous request is aborted or the request fields are set.
		RequestReady();
		
		try
		{
			// Aborts any earlier request so that only the request built here is sent.
			if (m_WebRequest != null)
				m_WebRequest.abort();
			
			// The request type and sync action are set before the thread starts, so the response
			// handling that runs on it sees them.
			m_nRequestType = RestRequestType.RESPONSE_RECORDS;
			m_nActionSync = DataSync.SYNC_EXISTS;
				
			m_WebRequest = new HttpPost(url);
			
			SetAuthorization();
			// The body is kept in m_szRequestString as well as sent as a UTF-8 entity.
			m_szRequestString = SyncStream(szNotifyGUID);
			HttpEntity entity = new StringEntity(m_szRequestString, "UTF-8"); 
			
			m_WebRequest.setEntity(entity); 
			
			// The daemon flag is set before start() launches the exchange. An exception from any
			// step in this try block is passed to ExceptionMessage with code 0 and does not
			// propagate.
			setDaemon(true);
			start();
		}
		catch(Exception e)
		{
			ExceptionMessage(0, e.toString());
		}

	}
	
	/**
	 * Sends an update whose form depends on the scope. ALL_EXCEPTION sends the record without its
	 * exceptions. AFTER_EXCEPTION ends the stored series at this occurrence and adds the edited
	 * record as a new item. ONLY_EXCEPTION attaches one changed occurrence to the stored series.
	 * Any other scope sends the record as is. It returns false only when ONLY_EXCEPTION is given
	 * and there are no exceptions.
	 */
	public boolean UpdateRecord(ScheduleRecord record, ExceptionType nExceptionType) {
		// The caller's record is marked as an update even in branches where only the stored series
		// is sent.
		record.nSyncType = DataSync.SYNC_UPDATE;
		String szXmlRequest;
		if (nExceptionType == ExceptionType.ALL_EXCEPTION) {
			// Dropping the exceptions means the series is sent with no Exceptions element at all.
			record.exceptionArray.clear();
			restRequests.add(record);
			szXmlRequest = GetXmlUpdate(record);
		}
		else if (nExceptionType == ExceptionType.AFTER_EXCEPTION) {
			// With bException false, the series is parsed without its Exceptions. The lookup also
			// resets m_bRequestCollection and m_SyncKey from the reply's collections.
			ScheduleRecord _record = (ScheduleRecord)GetRecord(record.m_key.szServerID, false);
			// The old series stops where the edited occurrence begins. The edited record then
			// carries that occurrence and everything after it.
			_record.mRecurrence.dtUntil = record.dtStart;
			restRequests.add(_record);
			
			// An empty server ID and a fresh client UID turn the edited record into a new item
			// rather than a change to the old one.
			record.m_key.szServerID = "";
			record.m_key.szClientID = GetNewUID();
			restRequests.add(record);
			
			// Both commands go in one Sync body, with the truncated series as Change first and the
			// new record as Add second.
			szXmlRequest = GetAfterChanges(_record, "Change", record, "Add");
			
		}
		else if (nExceptionType == ExceptionType.ONLY_EXCEPTION) {
			// Returns without queuing or sending anything.
			if (record.exceptionArray.size() == 0)
				return false;
			
			// Only the first exception's start time is used; the edited values are then sent as
			// an exception on the stored series.
			Date dtException = record.exceptionArray.get(0).dtExceptionStart;
			// The caller's record loses its exception list here, even though only the stored
			// series is queued and sent.
			record.exceptionArray.clear();
			
			// Because the series is parsed without its Exceptions, the series sent carries only
			// the single exception added below.
			ScheduleRecord _record = (ScheduleRecord)GetRecord(record.m_key.szServerID, false);
			// The new exception is attached to the stored series object, and the XML is built
			// from that series.
			_record.exceptionArray.add(GetScheduleException(dtException, record, false));
			restRequests.add(_record);
			
			szXmlRequest =  GetXmlUpdate(_record);
			
		}
		else {
			restRequests.add(record);
			szXmlRequest = GetXmlUpdate(record);
		}
		
		// Every branch that gets this far sends one POST to the Sync endpoint tagged SYNC_UPDATE.
		RequestRecord(GetConnectUrl("Sync"), "POST", szXmlRequest, DataSync.SYNC_UPDATE);
		
		return true;
	}
	
	/**
	 * Deletes at the chosen scope. ALL_EXCEPTION and any unrecognised scope send a delete for the
	 * record. AFTER_EXCEPTION sends an update that ends the stored series at this occurrence.
	 * ONLY_EXCEPTION sends the series with one occurrence marked deleted. It returns false only
	 * for ONLY_EXCEPTION with no exceptions.
	 */
	public boolean DeleteRecord(ScheduleRecord record, ExceptionType nExceptionType) {
		
		record.nSyncType = DataSync.SYNC_DELETE;
		String szXmlRequest = "";
		if (nExceptionType == ExceptionType.ALL_EXCEPTION) {
			restRequests.add(record);
			szXmlRequest = GetXmlDelete(record);
		}
		else if (nExceptionType == ExceptionType.AFTER_EXCEPTION) {
			// Nothing is deleted in this branch: the stored series is shortened and sent as an
			// update.
			ScheduleRecord _record = (ScheduleRecord)GetRecord(record.m_key.szServerID, false);
			// The series is cut off at this occurrence's start. The XML is built from the
			// truncated series.
			_record.mRecurrence.dtUntil = record.dtStart;
			restRequests.add(_record);
			
			szXmlRequest = GetXmlUpdate(_record);
		}
		else if (nExceptionType == ExceptionType.ONLY_EXCEPTION) {
			if (record.exceptionArray.size() == 0)
				return false;	

			ScheduleRecord _record = (ScheduleRecord)GetRecord(record.m_key.szServerID, false);
			// bDelete true makes WriteException emit a Deleted element for this occurrence. Only
			// the first exception's start time is used.
			_record.exceptionArray.add(GetScheduleException(record.exceptionArray.get(0).dtExceptionStart, record, true));
			
			restRequests.add(_record);
			
			szXmlRequest =  GetXmlUpdate(_record);
		}
		else {
			restRequests.add(record);
			szXmlRequest = GetXmlDelete(record);
		}
		
		// The request is tagged SYNC_DELETE even in the branches whose XML is an update of the
		// series.
		RequestRecord(GetConnectUrl("Sync"), "POST", szXmlRequest, DataSync.SYNC_DELETE);
		
		return true;
	}
	
	/**
	 * Builds an exception from a record's current values, using the given occurrence start as the
	 * exception start time. dtStamp and dtRevision come from two separate new Date() calls at the
	 * time of the call.
	 */
	private ScheduleException GetScheduleException(Date dtExceptionStart,
			ScheduleRecord _record, boolean bDelete) {
		ScheduleException _exception = new ScheduleException();
		
		_exception.dtExceptionStart = dtExceptionStart;
		_exception.dtStart = _record.dtStart;
		_exception.dtEnd = _record.dtEnd;
		
		_exception.bDeleted = bDelete;
		_exception.szSubject = _record.szSubject;
		_exception.szLocation = _record.szLocation;
		// This assigns the same list object, so the exception and the record share one Categories
		// list; later changes to either list show in both.
		_exception.Categories = _record.Categories;
		_exception.nSensitivity = _record.nSensitivity;
		_exception.nBusyStatus = _record.nBusyStatus;
		_exception.bAllDayEvent = _record.bAllDay;
		_exception.nReminder = _record.nReminder;
		_exception.dtStamp = new Date();
		_exception.nMeetingStatus = _record.nMeetingStatus;
		_exception.nResponseType = _record.nResponseType;
		_exception.dtRevision = new Date();
		
		// Only the CATEGORY ordinal is stored, replacing any other value, when categories exist;
		// otherwise the field is 0. The record parser instead ORs flags together.
		_exception.nChildOptions = _exception.Categories.size() > 0 ? ChildHasType.CATEGORY.ordinal() : 0;
		return _exception;
	}
	
	@Override
	public DefaultRecord GetRecord(String szServerId) {
		
		if (xmlResponse != null) {
			NodeList Changes = xmlResponse.getElementsByTagName("Add");
			for(int i = 0; i < Changes.getLength(); i++) {
				Node node = Changes.item(i);
				ScheduleRecord record = GetRecord((Element)node, true);
				if (record == null) continue;
				// compareTo returning 0 means an exact, case-sensitive match.
				if (record.m_key.szServerID.compareTo(szServerId) == 0)
					return record;
			}
		}
		else
			return null;
		
		return null;
	}
	
	/**
	 * Collection-aware lookup. Before each collection's Adds are parsed, a CollectionId in that
	 * collection switches the key type to that folder's key, so a match gets the right nKeyType.
	 * The changes to m_bRequestCollection and m_SyncKey persist after it returns.
	 */
	public DefaultRecord GetRecord(String szServerId, boolean bException) {
		
		this.m_bRequestCollection = true;
		
		NodeList collects = xmlResponse.getElementsByTagName("Collection");
		for(int i = 0; i < collects.getLength(); i++) {
			
			Element xmlElement = (Element)collects.item(i);
			
			Element data = GetElement(xmlElement, "CollectionId");
			if (data != null) {
				// The flag and the key are set together, so the parser can read m_SyncKey whenever
				// the flag is false.
				m_bRequestCollection = false;
				m_SyncKey = GetFolderKey(GetElementValue(data));
			}
			
			NodeList records = xmlElement.getElementsByTagName("Add");
			for(int j = 0; j < records.getLength(); j++) {
				Node node = records.item(j);
				ScheduleRecord record = GetRecord((Element)node, bException);
				if (record == null) continue;
				
				if (record.m_key.szServerID.compareTo(szServerId) == 0)
					return record;
			}

		}
		
		return null;
	}

	
	@Override
	protected void ResponseInterpret() {
		
		if (xmlResponse != null) {
		
			Element data = GetElement(xmlResponse, "SyncKey");
			if (data!= null) {
				this.SyncKeyElement(GetElementValue(data));
			}
			
			data = GetElement(xmlResponse, "Status");
			if (data != null) {
				// The integer from the reply is stored as is; GetElementInteger is given 0 as its
				// default.
				m_nStatus = GetElementInteger(data, 0);
			}
			else
				m_nStatus = Status.SUCCESS.ordinal();
			
			NodeList Changes = xmlResponse.getElementsByTagName("Collection");
			for(int i = 0; i < Changes.getLength(); i++) {
				Node node = Changes.item(i);
				ResponseRecords((Element)node, this.m_nIndex);
			}
		}
		
	}

	/**
	 * Parses one Collection and reports each of its Add elements to TransactionRecord as an
	 * existing record. It returns without doing anything when there is no handler. The sync key is
	 * read again from the whole reply on each call, not from this collection.
	 */
	private void ResponseRecords(Element xmlElement, int nIndex) {
		
		if (xmlElement == null || restHander == null)
			return;

		Element data = GetElement(xmlResponse, "SyncKey");
		if (data!= null) {
			this.SyncKeyElement(GetElementValue(data));
		}
		
		// When this branch runs, the collection's folder key replaces the default key type.
		// Nothing here sets the flag back, so later collections in the same reply keep the last
		// folder key unless they carry their own CollectionId.
		data = GetElement(xmlElement, "CollectionId");
		if (data != null && m_szCollectionId != GetElementValue(data))
		{
			m_bRequestCollection = false;
			m_SyncKey = GetFolderKey(GetElementValue(data));
		}
		
		NodeList Changes = xmlElement.getElementsByTagName("Add");
		for(int i = 0; i < Changes.getLength(); i++) {

			Node node = Changes.item(i);	
			
			// The parser always returns a new record, so each Add yields exactly one
			// TransactionRecord call.
			ScheduleRecord record = GetRecord((Element)node, true);
			TransactionRecord(record, DataSync.SYNC_EXISTS);
			
		}
		
	}

	/**
	 * Builds a record from a sync element. It always returns a new object, never null. Without
	 * ApplicationData, only the collection ID and the key are filled in. Absent children leave the
	 * ScheduleRecord defaults. nChildOptions collects ChildHasType ordinals by OR for attendees,
	 * categories, recurrence and exceptions. Dates are parsed with the same pattern used when
	 * writing.
	 */
	private ScheduleRecord GetRecord(Element root, boolean bException) {
		ScheduleRecord record = new ScheduleRecord();
		
		record.szCollectionId = m_szCollectionId;
		record.m_key = GetSyncKey(root);
		// The key type is the calendar folder ordinal until a CollectionId has been read; after
		// that it comes from m_SyncKey.
		record.m_key.nKeyType = m_bRequestCollection?(FolderType.CALENDAR_FOLDER.ordinal()):m_SyncKey.nKeyType;
		
		Element element = GetElement(root, "ApplicationData");
		if (element != null) {
			Element data = GetElement(element, "Subject");
			if (data != null)
				record.szSubject = GetElementValue(data);
			
			data = GetElement(element, "StartTime");
			if (data != null)
				record.dtStart = GetDateTimeParser(GetElementValue(data), "yyyyMMdd'T'HHmmss'Z'");
			
			data = GetElement(element, "EndTime");
			if (data != null)
				record.dtEnd = GetDateTimeParser(GetElementValue(data), "yyyyMMdd'T'HHmmss'Z'");
			
			data = GetElement(element, "AllDayEvent");
			if (data != null)
				record.bAllDay = GetElementInteger(data, 0) > 0?true:false;
			
			data = GetElement(element, "BusyStatus");
			if (data != null)
				record.nBusyStatus = GetElementInteger(data, 0);
			
			data = GetElement(element, "Location");
			if (data != null)
				record.szLocation = GetElementValue(data);
			
			data = GetElement(element, "Reminder");
			if (data != null)
				record.nReminder = GetElementInteger(data, 0);
			
			data = GetElement(element, "Sensitivity");
			if (data != null)
				record.nSensitivity = GetElementInteger(data, 0);
			
			data = GetElement(element, "UID");
			if (data != null)
				record.szUID = GetElementValue(data);
			
			data = GetElement(element, "MeetingStatus");
			if (data != null)
				record.nMeetingStatus = GetElementInteger(data, 0);
			
			data = GetElement(element, "DtStamp");
			if (data != null)
				record.dtStamp = GetDateTimeParser(GetElementValue(data), "yyyyMMdd'T'HHmmss'Z'");
			
			data = GetElement(element, "Attendees");
			if (data != null) {
				NodeList Changes = data.getElementsByTagName("Attendee");
				for (int i = 0; i < Changes.getLength(); i++) {
					Node node = Changes.item(i);
					AttendeeParam attendee = GetAttendee((Element)node);
					record.attendeeArray.add(attendee);
				}
				// The attendee flag is set whenever an Attendees element exists, even if it holds
				// no Attendee children.
				record.nChildOptions |= ChildHasType.ATTENDEE.ordinal();
			}
			
			data = GetElement(element, "Categories");
			if (data != null) {
				NodeList Changes = data.getElementsByTagName("Category");
				for (int i = 0; i < Changes.getLength(); i++) {
					Node node = Changes.item(i);
					String category = GetCategory((Element)node);
					record.Categories.add(category);
				}
				record.nChildOptions |= ChildHasType.CATEGORY.ordinal();
			}
			
			data = GetElement(element, "Recurrence");
			if (data != null)
			{
				record.mRecurrence = GetRecurrence(data);
				// A recurring record is marked with FREQUENCY_STYLE as well as the recurrence
				// flag.
				record.nStyle = CalendarStyle.FREQUENCY_STYLE.ordinal();
				record.nChildOptions |= ChildHasType.RECURRENCE.ordinal();
			}
			
			// Callers pass false when they need the series without its stored exceptions. In that
			// case the Exceptions element is ignored and the exception flag is not set.
			if (bException) {
				data = GetElement(element, "Exceptions");
				if (data != null) {
					NodeList Changes = data.getElementsByTagName("Exception");
					for (int i = 0; i < Changes.getLength(); i++) {
						Node node = Changes.item(i);
						ScheduleException exception = GetException((Element)node);
						record.exceptionArray.add(exception);
					}
					record.nChildOptions |= ChildHasType.EXCEPTION.ordinal();
				}
			}
			
			data = GetElement(element, "ResponseRequested");
			if (data != null)
				record.bResponseRequested = GetElementInteger(data, 0) > 0?true:false;
			
			data = GetElement(element, "AppointmentReplyTime");
			if (data != null)
				record.dtReplyTime = GetDateTimeParser(GetElementValue(data), "yyyyMMdd'T'HHmmss'Z'");
			
			data = GetElement(element, "ResponseType");
			if (data != null)
				record.nResponseType = GetElementInteger(data, 0);
			
			data = GetElement(element, "DisallowNewTimeProposal");
			if (data != null)
				record.dtDisallowNewTimeProposal = GetDateTimeParser(GetElementValue(data), "yyyyMMdd'T'HHmmss'Z'");
			
			data = GetElement(element, "OrganizerName");
			if (data != null)
				record.szOrganizerName = GetElementValue(data);
			
			data = GetElement(element, "OrganizerEmail");
			if (data != null)
				record.szOrganizerEmail = GetElementValue(data);
			
		}
		
		return record;
	}
	
	/**
	 * Reads one Attendee. Email goes to szMailTo, Name to szCN, and the two integer fields to
	 * nStatus and nRoleType; a missing child leaves the default value.
	 */
	private AttendeeParam GetAttendee(Element element) {
		AttendeeParam attendee = new AttendeeParam();
		
		Element data = GetElement(element, "Email");
		if (data != null)
			attendee.szMailTo = GetElementValue(data);
		
		data = GetElement(element, "Name");
		if (data != null)
			attendee.szCN = GetElementValue(data);
		
		data = GetElement(element, "AttendeeStatus");
		if (data != null)
			attendee.nStatus = GetElementInteger(data, 0);
		
		data = GetElement(element, "AttendeeType");
		if (data != null)
			attendee.nRoleType = GetElementInteger(data, 0);
		
		return attendee;
	}
	
	/**
	 * Returns the element's own text value, not that of a child.
	 */
	private String GetCategory(Element element) {
		
		// Returns an empty string when the element is null.
		String szCategory = "";
		
		Element data = element;
		if (data == null) return szCategory;
		
		szCategory = GetElementValue(data);
		
		return szCategory;
	}
	
	/**
	 * Reads a Recurrence element into a Recurrence, child by child. A missing child keeps the
	 * default, and WriteRecurrence writes back the same element names.
	 */
	private Recurrence GetRecurrence(Element element) {
		Recurrence frequency = new Recurrence();
		
		Element data = GetElement(element, "Type");
		if (data != null)
			frequency.nType = GetElementInteger(data, 0);
		
		data = GetElement(element, "Occurrences");
		if (data != null)
			frequency.nOccurrences = GetElementInteger(data, 0);
		
		data = GetElement(element, "Interval");
		if (data != null)
			frequency.nInterval = GetElementInteger(data, 0);
		
		data = GetElement(element, "WeekOfMonth");
		if (data != null)
			frequency.nWeekOfMonth = GetElementInteger(data, 0);
		
		data = GetElement(element, "DayOfWeek");
		if (data != null)
			frequency.nDayOfWeek = GetElementInteger(data, 0);
		
		data = GetElement(element, "MonthOfYear");
		if (data != null)
			frequency.nMonthOfYear = GetElementInteger(data, 0);
		
		data = GetElement(element, "Until");
		if (data!= null)
			frequency.dtUntil = GetDateTimeParser(GetElementValue(data), "yyyyMMdd'T'HHmmss'Z'");
		
		data = GetElement(element, "DayOfMonth");
		if (data!= null)
			frequency.nDayOfMonth = GetElementInteger(data, 0);
		
		return frequency;
	}
	
	/**
	 * Reads the same child names as GetRecurrence into a Frequency, with a different mapping: Type
	 * goes to nFrequency, Occurrences to nFrequencyStyle, WeekOfMonth to nWeekStart and DayOfWeek
	 * to nCount. MonthOfYear and Until are both parsed as dates into dtEnd, so when both are
	 * present the Until value, read last, is kept.
	 */
	private Frequency GetFrequency(Element element) {
		Frequency frequency = new Frequency();
		
		Element data = GetElement(element, "Type");
		if (data != null)
			frequency.nFrequency = GetElementInteger(data, 0);
		
		data = GetElement(element, "Occurrences");
		if (data != null)
			frequency.nFrequencyStyle = GetElementInteger(data, 0);
		
		data = GetElement(element, "Interval");
		if (data != null)
			frequency.nInterval = GetElementInteger(data, 0);
		
		data = GetElement(element, "WeekOfMonth");
		if (data != null)
			frequency.nWeekStart = GetElementInteger(data, 0);
		
		data = GetElement(element, "DayOfWeek");
		if (data != null)
			frequency.nCount = GetElementInteger(data, 0);
		
		data = GetElement(element, "MonthOfYear");
		if (data!= null)
			frequency.dtEnd = GetDateTimeParser(GetElementValue(data), "yyyyMMdd'T'HHmmss'Z'");
		
		data = GetElement(element, "Until");
		if (data!= null)
			frequency.dtEnd = GetDateTimeParser(GetElementValue(data), "yyyyMMdd'T'HHmmss'Z'");
		
		return frequency;
	}
	
	/**
	 * Reads one Exception element. Deleted and AllDayEvent are true only for a positive integer.
	 * Categories are added to the exception's list, and no child flags are set.
	 */
	private ScheduleException GetException(Element element) {
		ScheduleException exception = new ScheduleException();
		
		Element data = GetElement(element, "Deleted");
		if (data != null)
			exception.bDeleted = GetElementInteger(data, 0) > 0;
		
		data = GetElement(element, "ExceptionStartTime");
		if (data != null)
			exception.dtExceptionStart = GetDateTimeParser(GetElementValue(data), "yyyyMMdd'T'HHmmss'Z'");
		
		data = GetElement(element, "Subject");
		if (data != null)
			exception.szSubject = GetElementValue(data);
		
		data = GetElement(element, "StartTime");
		if (data != null)
			exception.dtStart = GetDateTimeParser(GetElementValue(data), "yyyyMMdd'T'HHmmss'Z'");
		
		data = GetElement(element, "EndTime");
		if (data != null)
			exception.dtEnd = GetDateTimeParser(GetElementValue(data), "yyyyMMdd'T'HHmmss'Z'");
		
		data = GetElement(element, "Location");
		if (data != null)
			exception.szLocation = GetElementValue(data);
		
		data = GetElement(element, "Categories");
		if (data != null) {
			NodeList Changes = data.getElementsByTagName("Category");
			for (int i = 0; i < Changes.getLength(); i++) {
				Node node = Changes.item(i);
				String category = GetCategory((Element)node);
				exception.Categories.add(category);
			}
		}
		
		data = GetElement(element, "Sensitivity");
		if (data != null)
			exception.nSensitivity = GetElementInteger(data, 0);
		
		data = GetElement(element, "BusyStatus");
		if (data != null)
			exception.nBusyStatus= GetElementInteger(data, 0);
		
		data = GetElement(element, "AllDayEvent");
		if (data != null)
			exception.bAllDayEvent= GetElementInteger(data, 0) <= 0?false:true;
		
		data = GetElement(element, "Reminder");
		if (data != null)
			exception.nReminder = GetElementInteger(data, 0);
		
		data = GetElement(element, "DtStamp");
		if (data != null)
			exception.dtStamp = GetDateTimeParser(GetElementValue(data), "yyyyMMdd'T'HHmmss'Z'");
		
		data = GetElement(element, "MeetingStatus");
		if (data != null)
			exception.nMeetingStatus = GetElementInteger(data, 0);
		
		data = GetElement(element, "AppointmentReplyTime");
		if (data != null)
			exception.dtAppointmentReplyTime = GetDateTimeParser(GetElementValue(data), "yyyyMMdd'T'HHmmss'Z'");
		
		data = GetElement(element, "ResponseType");
		if (data != null)
			exception.nResponseType = GetElementInteger(data, 0);
		
		return exception;
	}
	
	// Escapes text placed inside XML element content; null is passed through unchanged.
	private static String EscapeXml(String szValue) {
		if (szValue == null)
			return szValue;
		// The ampersand must be replaced first; otherwise the "&lt;" and "&gt;" produced by the
		// later replacements would become "&amp;lt;" and "&amp;gt;". For example, "a<b&c" becomes
		// "a&lt;b&amp;c".
		return szValue.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
	
	/**
	 * Wraps two records in a single Sync, Collections, Collection structure whose Class, SyncKey
	 * and CollectionId come from instance fields, inserted as is. The two records are written as
	 * commands in argument order.
	 */
	public String GetAfterChanges(ScheduleRecord record, String szCommand, ScheduleRecord record2, String szCommand2) {
		String xmlReturn = "<?xml version=\"1.0\"?>";
		
		xmlReturn += "<Sync>";
		xmlReturn += "<Collections>";
		xmlReturn += "<Collection>";
		xmlReturn += "<Class>"; xmlReturn += m_szClass; xmlReturn += "</Class>";
		
		xmlReturn += "<SyncKey>"; xmlReturn += m_szSyncKey; xmlReturn += "</SyncKey>";
		xmlReturn += "<CollectionId>"; xmlReturn += m_szCollectionId; xmlReturn += "</CollectionId>";

		xmlReturn += "<Commands>";

		xmlReturn += GetXmlRecord(record, szCommand);
		xmlReturn += GetXmlRecord(record2, szCommand2);
		
		xmlReturn += "</Commands>";
		
		xmlReturn += "</Collection>";
		xmlReturn += "</Collections>";
		xmlReturn += "</Sync>";
		
		return xmlReturn;		
	}
	
	@Override
	public String FetchWrite(DefaultRecord fetch) {
		String xmlReturn = "";
		
		ScheduleRecord record = (ScheduleRecord)fetch;
		
		// With no timezone, the current device timezone is encoded and stored back into the
		// record. The caller's record keeps it, and later writes reuse it.
		if (StringUtils.isNullOrEmpty(record.szTimeZone)) {
			TimezoneBase64 tz = new TimezoneBase64();
			SyncTimezone sync = tz.CurrentSyncTimezone();
			record.szTimeZone = tz.EncordTimezoneBase64(sync);
		}
		
		xmlReturn += "<Timezone>"; xmlReturn += record.szTimeZone; xmlReturn += "</Timezone>";
		xmlReturn += "<AllDayEvent>"; xmlReturn += String.format("%d", record.bAllDay?1:0); xmlReturn += "</AllDayEvent>";
		xmlReturn += "<BusyStatus>"; xmlReturn += String.format("%d", record.nBusyStatus); xmlReturn += "</BusyStatus>";
		
		if (!StringUtils.isNullOrEmpty(record.szOrganizerName)) {
			xmlReturn += "<OrganizerName>"; xmlReturn += EscapeXml(record.szOrganizerName); xmlReturn += "</OrganizerName>";
		}
		
		if (!StringUtils.isNullOrEmpty(record.szOrganizerEmail)) {
			xmlReturn += "<OrganizerEmail>"; xmlReturn += EscapeXml(record.szOrganizerEmail); xmlReturn += "</OrganizerEmail>";
		}
		
		if (record.dtStamp != null && record.dtStamp != DateUtil.MinValue) {
			xmlReturn += "<DtStamp>"; xmlReturn += GetDateTimeString(record.dtStamp, "yyyyMMdd'T'HHmmss'Z'");xmlReturn += "</DtStamp>";
		}
		
		if (record.dtEnd != null && record.dtEnd != DateUtil.MinValue) {
			xmlReturn += "<EndTime>"; 
			
			// For all-day events the end is written one day later, so an event ending at day 5
			// 00:00 is sent as day 6 00:00. The shift is made on a copy, so the record keeps its
			// own end date.
			Date dtEnd = new Date(record.dtEnd.getTime());
			if (record.bAllDay)
				dtEnd.setDate(dtEnd.getDate()+1);
			
			xmlReturn += GetDateTimeString(dtEnd, "yyyyMMdd'T'HHmmss'Z'");
			xmlReturn += "</EndTime>";
		}
		
		if (record.dtStart != null && record.dtStart != DateUtil.MinValue){
			xmlReturn += "<StartTime>"; xmlReturn += GetDateTimeString(record.dtStart, "yyyyMMdd'T'HHmmss'Z'");xmlReturn += "</StartTime>";
		}
		
		if (!StringUtils.isNullOrEmpty(record.szLocation)) {
			xmlReturn += "<Location>"; xmlReturn += EscapeXml(record.szLocation); xmlReturn += "</Location>";
		}
		
		// A reminder of 0 is still sent, and only a negative value leaves the element out.
		if (record.nReminder >= 0) {
			xmlReturn += "<Reminder>"; xmlReturn += String.format("%d", record.nReminder); xmlReturn += "</Reminder>";
		}
		
		if (record.nSensitivity > 0) {
			xmlReturn += "<Sensitivity>"; xmlReturn += String.format("%d", record.nSensitivity); xmlReturn += "</Sensitivity>";
		}
		
		if (!StringUtils.isNullOrEmpty(record.szSubject)) {
			xmlReturn += "<Subject>"; xmlReturn += EscapeXml(record.szSubject); xmlReturn += "</Subject>";
		}
		
		if (!StringUtils.isNullOrEmpty(record.szUID)) {
			xmlReturn += "<UID>"; xmlReturn += EscapeXml(record.szUID); xmlReturn += "</UID>";
		}
		
		if (record.mRecurrence != null) {
			xmlReturn += WriteRecurrence(record.mRecurrence);
		}
		
		// Each exception is written with the series' all-day flag, which decides whether its end
		// date is moved one day later.
		if (record.exceptionArray.size() > 0) {
			xmlReturn += "<Exceptions>";
			for (int i = 0; i < record.exceptionArray.size(); i++) {
				xmlReturn += WriteException(record.exceptionArray.get(i), record.bAllDay);
			}
			xmlReturn += "</Exceptions>";
		}
		
		if (record.nMeetingStatus > 0) {
			xmlReturn += "<MeetingStatus>"; xmlReturn += String.format("%d", record.nMeetingStatus); xmlReturn += "</MeetingStatus>";
		}
		
		// Only a true value is written; false leaves the element out.
		if (record.bResponseRequested) {
			xmlReturn += "<ResponseRequested>"; xmlReturn += "1"; xmlReturn += "</ResponseRequested>";
		}
		
		if (record.dtReplyTime != null && record.dtReplyTime != DateUtil.MinValue) {
			xmlReturn += "<AppointmentReplyTime>"; xmlReturn += GetDateTimeString(record.dtReplyTime, "yyyyMMdd'T'HHmmss'Z'"); xmlReturn += "</AppointmentReplyTime>";
		}
		
		if (record.nResponseType > 0) {
			xmlReturn += "<ResponseType>"; xmlReturn += String.format("%d", record.nResponseType); xmlReturn += "</ResponseType>";
		}
		
		if (record.dtDisallowNewTimeProposal != null && record.dtDisallowNewTimeProposal != DateUtil.MinValue) {
			xmlReturn += "<DisallowNewTimeProposal>"; xmlReturn += GetDateTimeString(record.dtDisallowNewTimeProposal, "yyyyMMdd'T'HHmmss'Z'"); xmlReturn += "</DisallowNewTimeProposal>";
		}
		
		if (record.Categories.size() > 0) {
			xmlReturn += "<Categories>";
			for (int i = 0; i < record.Categories.size(); i++) {
				xmlReturn += "<Category>"; xmlReturn += EscapeXml(record.Categories.get(i)); xmlReturn += "</Category>";
			}
			xmlReturn += "</Categories>";
		}
		
		return xmlReturn;
	}
	
	/**
	 * Type and Interval are always written. Week, day, month and occurrence counts are written
	 * only when above 0, and Until only when set. The integers are appended through string
	 * concatenation, without String.format.
	 */
	private String WriteRecurrence(Recurrence record) {
		
		String xmlReturn = "<Recurrence>";

		xmlReturn += "<Type>"; xmlReturn += record.nType; xmlReturn += "</Type>";
		
		xmlReturn += "<Interval>"; xmlReturn += record.nInterval; xmlReturn += "</Interval>";
		
		if (record.nWeekOfMonth > 0) {
			xmlReturn += "<WeekOfMonth>"; xmlReturn += record.nWeekOfMonth; xmlReturn += "</WeekOfMonth>";
		}
		
		if (record.nDayOfWeek > 0) {
			xmlReturn += "<DayOfWeek>"; xmlReturn += record.nDayOfWeek; xmlReturn += "</DayOfWeek>";
		}

		if (record.nMonthOfYear > 0) {
			xmlReturn += "<MonthOfYear>"; xmlReturn += record.nMonthOfYear; xmlReturn += "</MonthOfYear>";
		}
		
		if (record.nDayOfMonth > 0) {
			xmlReturn += "<DayOfMonth>"; xmlReturn += record.nDayOfMonth; xmlReturn += "</DayOfMonth>";
		}
		
		if (record.nOccurrences > 0) {
			xmlReturn += "<Occurrences>"; xmlReturn += record.nOccurrences; xmlReturn += "</Occurrences>";
		}
		
		if (record.dtUntil != null && record.dtUntil != DateUtil.MinValue) {
			xmlReturn += "<Until>"; xmlReturn += GetDateTimeString(record.dtUntil, "yyyyMMdd'T'HHmmss'Z'"); xmlReturn += "</Until>";
		}

		xmlReturn += "</Recurrence>";
		
		return xmlReturn;
	}
	
	/**
	 * Writes one exception. ExceptionStartTime is written for every exception, deleted or not.
	 * MeetingStatus is always written, even as 0. BusyStatus is written only when above 0, while
	 * FetchWrite always writes it for the series.
	 */
	private String WriteException(ScheduleException record, boolean bAllDay) {
		
		String xmlReturn = "<Exception>";
		
		if (record.bDeleted) {
			xmlReturn+= "<Deleted>"; xmlReturn+= "1"; xmlReturn+= "</Deleted>";
		}
		
		xmlReturn+= "<ExceptionStartTime>";
		xmlReturn+= GetDateTimeString(record.dtExceptionStart, "yyyyMMdd'T'HHmmss'Z'");
		xmlReturn+= "</ExceptionStartTime>";
		
		if (!StringUtils.isNullOrEmpty(record.szSubject)) {
		xmlReturn+= "<Subject>"; xmlReturn+= EscapeXml(record.szSubject); xmlReturn+= "</Subject>";
		}
		
		if (record.dtStart != null && record.dtStart != DateUtil.MinValue){
		xmlReturn+= "<StartTime>"; xmlReturn+= GetDateTimeString(record.dtStart, "yyyyMMdd'T'HHmmss'Z'");xmlReturn+= "</StartTime>";
		}
		
		if (record.dtEnd != null && record.dtEnd != DateUtil.MinValue){
		xmlReturn+= "<EndTime>";
		
		// The shift uses the series' all-day flag passed in by the caller, not the exception's own
		// bAllDayEvent. It is made on a copy, so the exception keeps its own end date.
		Date dtEnd = new Date(record.dtEnd.getTime());
		if (bAllDay)
			dtEnd.setDate(dtEnd.getDate()+1);
		
		xmlReturn+= GetDateTimeString(dtEnd, "yyyyMMdd'T'HHmmss'Z'");
		xmlReturn+= "</EndTime>";
		}
		
		if (!StringUtils.isNullOrEmpty(record.szLocation)) {
		xmlReturn+= "<Location>"; xmlReturn+= EscapeXml(record.szLocation); xmlReturn+= "</Location>";
		}
		
		if (record.nSensitivity > 0) {
		xmlReturn+= "<Sensitivity>"; xmlReturn+= String.format("%d", record.nSensitivity); xmlReturn+= "</Sensitivity>";
		}
		
		if (record.nBusyStatus > 0) {
		xmlReturn+= "<BusyStatus>"; xmlReturn+= String.format("%d", record.nBusyStatus); xmlReturn+= "</BusyStatus>";
		}
		
		// Only a true flag is written, so a false value is sent by leaving the element out.
		if (record.bAllDayEvent) {
		xmlReturn+= "<AllDayEvent>"; xmlReturn+= "1"; xmlReturn+= "</AllDayEvent>";
		}
		
		if (record.nReminder >= 0) {
		xmlReturn+= "<Reminder>"; xmlReturn+= String.format("%d", record.nReminder); xmlReturn+= "</Reminder>";
		}

		if (record.dtStamp != null && record.dtStamp != DateUtil.MinValue) {
		xmlReturn+= "<DtStamp>"; xmlReturn+= GetDateTimeString(record.dtStamp, "yyyyMMdd'T'HHmmss'Z'"); xmlReturn+= "</DtStamp>";
		}
		
		// Written without a condition, unlike the series writer, which skips MeetingStatus at 0.
		xmlReturn+= "<MeetingStatus>"; xmlReturn+= String.format("%d", record.nMeetingStatus); xmlReturn+= "</MeetingStatus>";
		
		if (record.dtAppointmentReplyTime != null && record.dtAppointmentReplyTime != DateUtil.MinValue) {
		xmlReturn+= "<AppointmentReplyTime>"; xmlReturn+= GetDateTimeString(record.dtAppointmentReplyTime, "yyyyMMdd'T'HHmmss'Z'"); xmlReturn+= "</AppointmentReplyTime>";
		}
		
		if (record.nResponseType > 0) {
		xmlReturn+= "<ResponseType>"; xmlReturn+= String.format("%d", record.nResponseType); xmlReturn+= "</ResponseType>";
		}
		
		if (record.Categories.size() > 0) {
			xmlReturn += "<Categories>";
			for (int i = 0; i < record.Categories.size(); i++) {
				xmlReturn += "<Category>"; xmlReturn += EscapeXml(record.Categories.get(i)); xmlReturn += "</Category>";
			}
			xmlReturn += "</Categories>";
		}
		
		xmlReturn += "</Exception>";
		
		return xmlReturn;
	}
}

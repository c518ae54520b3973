/*
 * Translates calendar appointments between ScheduleRecord objects and the XML exchanged with a
 * sync server, for both searches and writes. A search builds a filter fragment with GetXmlSearch,
 * wraps it with a result window through SearchStream, and sends it with PostSearchRequest.
 * ResponseInterpret later reads the inherited xmlTemporary document and turns each Result element
 * into a ScheduleRecord through the private GetRecord parser and its helpers for attendees,
 * categories, recurrence and exceptions. Writes go the other way: FetchWrite serialises one
 * record, delegating to WriteRecurrence and WriteException, and GetAfterChanges wraps two records
 * in a full Sync request. Inherited state such as m_szCollectionId, m_szSyncKey, xmlResponse and
 * xmlTemporary is shared with RestSearch.
 */
package VelteNia.Search;

import VelteNia.DataSync;
import VelteNia.DateUtil;
import VelteNia.DefaultRecord;
import VelteNia.Schedule.AttendeeParam;
import VelteNia.Schedule.CalendarStyle;
import VelteNia.Schedule.ChildHasType;
import VelteNia.Schedule.Frequency;
import VelteNia.Schedule.Recurrence;
import VelteNia.Schedule.ScheduleException;
import VelteNia.Schedule.ScheduleRecord;
import VelteNia.StringUtils;
import VelteNia.SyncTimezone;
import VelteNia.TimezoneBase64;

import android.os.Handler;
import android.util.Log;

import java.util.Date;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class RestSearchSchedule extends RestSearch
{
	Date m_dtRequest = new Date();

	/**
	 * Passes 250 to the base class's SetRequestSize and fixes m_szClass to "Schedule", which
	 * GetAfterChanges later writes into the Class element; the handler goes to RestSearch
	 * unchanged.
	 */
	public RestSearchSchedule(Handler callback)
	{
		super(callback);
		SetRequestSize(250);
		
		m_szClass = "Schedule";		
	}

	/**
	 * Builds the same search object as the Handler constructor but passes null as the callback.
	 */
	public RestSearchSchedule()
	{
		this(null);
	}

	public void PostSearch(String szUrl, int startIndex, String szQueryString, boolean bIndexed)
	{
		String szRequest = GetXmlSearch(szQueryString, bIndexed);
		// The end index is inclusive. With m_nWindowSize 100 and startIndex 200, the range sent is
		// 200 to 299, a span of m_nWindowSize positions.
		szRequest = SearchStream(szRequest, startIndex, m_nWindowSize+startIndex-1);
		PostSearchRequest(szUrl, szRequest);
	}

	public void PostSearch(String szUrl, int startIndex, String szQueryString, boolean bIndexed,SearchType nSearchType)
	{
		// Uses the typed overload, so the filter is a single field element such as DisplayName
		// instead of the ServerId comparison; the window arithmetic is the same as in the other
		// overload.
		String szRequest = GetXmlSearch(szQueryString, bIndexed, nSearchType);
		szRequest = SearchStream(szRequest, startIndex, m_nWindowSize+startIndex-1);		
		PostSearchRequest(szUrl, szRequest);
	}

	/**
	 * Builds a ServerId comparison filter: bIndexed picks LessThan, otherwise GreaterThan. For
	 * example, bIndexed true with value abc yields
	 * <LessThan><ServerId/><Value>abc</Value></LessThan>. A null or empty value keeps the filter
	 * but leaves the Value element empty.
	 */
	protected String GetXmlSearch(String szNotifyGUID, boolean bIndexed)
	{
		String szStream= "";
		
        szStream += String.format( "<%s>", (bIndexed) ? "LessThan" : "GreaterThan" );
        szStream +="<ServerId/>";
        szStream +="<Value>";

        if ( !StringUtils.isNullOrEmpty( szNotifyGUID ) ) szStream += szNotifyGUID;

        szStream +="</Value>";

        // The closing tag repeats the same ternary as the opening one so the pair always matches;
        // change both together.
        szStream += String.format( "</%s>", (bIndexed) ? "LessThan" : "GreaterThan" );

        // Debug log of the built filter only; it has no effect on the returned string.
        Log.d("************", String.format("START %s", szStream));		
		
		return szStream;
	}
	
	/**
	 * Maps the search type to exactly one element name and wraps the value with GetElementString,
	 * so the result is a single element whose name depends only on nSearchType.
	 */
	protected String GetXmlSearch(String szValue, boolean bIndexed, SearchType nSearchType)
	{
		String szStream = "";

		switch ( nSearchType )
		{
			case DISPLAYNAME:
			{
				szStream += GetElementString("DisplayName", szValue);
				break;
			}
			case PHONE:
			{
				szStream += GetElementString("Phone", szValue);
				break;
			}
			case OFFICE:
			{
				szStream += GetElementString("Office", szValue);
				break;
			}
			case TITLE:
			{
				szStream += GetElementString("Title", szValue);
				break;
			}
			case COMPANY:
			{
				szStream += GetElementString("Company", szValue);
				break;
			}
			case ALIAS:
			{
				szStream += GetElementString("Alias", szValue);
				break;
			}
			case FIRSTNAME:
			{
				szStream += GetElementString("FirstName", szValue);
				break;
			}
			case LASTNAME:
			{
				szStream += GetElementString("LastName", szValue);
				break;
			}
			case HOMEPHONE:
			{
				szStream += GetElementString("HomePhone", szValue);
				break;
			}
			case MOBILEPHONE:
			{
				szStream += GetElementString("MobilePhone", szValue);
				break;
			}
			case EMAILADDRESS:
			{
				szStream += GetElementString("EmailAddress", szValue);
				break;
			}
			// FREETEXT and any SearchType not listed above both fall through to FreeText, so a
			// newly added enum constant searches as free text until it gets its own case.
			case FREETEXT:
			default:
			{
				szStream += GetElementString("FreeText", szValue);
				break;
			}
		}

        return szStream;
	}

	@Override
	protected void ResponseInterpret()
	{
		// With no temporary document nothing is parsed, and the status, counters, range and total
		// all keep their previous values.
		if ( xmlTemporary != null )
		{
			Element xmlElement;
			// A missing Status element counts as success; a present one is read through
			// GetElementInteger with 0 passed as the default.
			xmlElement = GetElement( xmlTemporary, "Status");
			if ( xmlElement != null )
				m_nStatus = GetElementInteger( xmlElement, 0 );
			else
				m_nStatus = Status.SUCCESS.ordinal();
			
			// Index and fetch count restart for each interpreted reply. m_nFetchCount ends as the
			// number of Result elements seen, including ones skipped as duplicates below.
			m_nIndex = 0;
			m_nFetchCount = 0;

			Element xmlResponseElement = null;
			// xmlResponse is an earlier document; only when it exists are incoming results checked
			// against it for repeats.
			if(xmlResponse != null)
				xmlResponseElement = GetElement(xmlResponse, "Response");
			
			//add result's
			NodeList xmlMatches = xmlTemporary.getElementsByTagName("Result");
			for(int i = 0; i<xmlMatches.getLength(); i++)
			{
				Node node = xmlMatches.item(i);
				// The private parser always returns a new ScheduleRecord, with exceptions included
				// because true is passed.
				ScheduleRecord adjustment = GetRecord((Element)node, true);
				if(xmlResponseElement != null)
				{
					//only add records not already in the previous response
					if(GetRecord(adjustment.m_key.szServerID) == null)
						TransactionRecord(adjustment, DataSync.SYNC_EXISTS);
				} else
					TransactionRecord(adjustment, DataSync.SYNC_EXISTS);

				m_nFetchCount++;
			}
			
			// Range and Total are read from Response then Store; each keeps its old value when its
			// element is absent.
			xmlElement = GetElement( xmlTemporary, "Response");
			if ( xmlElement != null )
			{
				xmlElement = GetElement( xmlElement, "Store");
				if ( xmlElement != null )
				{
					Element xmlStoreData;
					//range of result's
					xmlStoreData = GetElement(xmlElement, "Range");
					if ( xmlStoreData != null )
						m_SerachRange = GetRange(GetElementValue( xmlStoreData ));
					//total search result`s available 
					xmlStoreData = GetElement(xmlElement, "Total");
					if ( xmlStoreData != null )
						m_nTotal = GetElementInteger( xmlStoreData, 0 );
				}
			}
		}
	}

	@Override
	public DefaultRecord GetRecord(String szServerId)
	{
		// Searches xmlResponse, not xmlTemporary, re-parsing each Result until the first whose
		// server ID compares equal. Because ResponseInterpret calls this once per new result, n
		// new results against m earlier ones can cost up to n times m full parses.
		if ( xmlResponse != null )
		{
			//add result's
			NodeList xmlMatches = xmlResponse.getElementsByTagName("Result");
			for(int i = 0; i<xmlMatches.getLength(); i++)
			{
				Node node = xmlMatches.item(i);
				ScheduleRecord struct = GetRecord((Element)node, true);
				if(struct != null)
					if(struct.m_key.szServerID.compareTo(szServerId) == 0)
						return struct;
			}
		}
		return null;
	}

	/**
	 * Builds one ScheduleRecord from a Result element. The collection ID comes from this search
	 * and the key from GetSyncKey, and each ApplicationData child that exists overwrites the
	 * matching field. Absent children leave the record's defaults, and a missing ApplicationData
	 * yields a record with only those ID fields set.
	 */
	private ScheduleRecord GetRecord(Element xmlResult, boolean bException )
	{
		ScheduleRecord syncmail = new ScheduleRecord();
		syncmail.szCollectionId = m_szCollectionId;
		syncmail.m_key = GetSyncKey(xmlResult);
		
		Element xmlApplicationData = GetElement( xmlResult, "ApplicationData");
		if ( xmlApplicationData != null )
		{
			Element xmlRecordElement;

			xmlRecordElement = GetElement( xmlApplicationData, "Subject");
			if ( xmlRecordElement != null )
				syncmail.szSubject = GetElementValue(xmlRecordElement);

			xmlRecordElement = GetElement(xmlApplicationData, "StartTime");
			if ( xmlRecordElement != null )
				syncmail.dtStart = GetDateTimeParser(GetElementValue( xmlRecordElement ), "yyyyMMdd'T'HHmmss'Z'");

			xmlRecordElement = GetElement(xmlApplicationData, "EndTime");
			if ( xmlRecordElement != null )
				syncmail.dtEnd = GetDateTimeParser(GetElementValue( xmlRecordElement ), "yyyyMMdd'T'HHmmss'Z'");

			xmlRecordElement = GetElement(xmlApplicationData, "AllDayEvent");
			if ( xmlRecordElement != null )
				syncmail.bAllDay = GetElementInteger( xmlRecordElement, 0) > 0;

			xmlRecordElement = GetElement(xmlApplicationData, "BusyStatus");
			if ( xmlRecordElement != null )
				syncmail.nBusyStatus = GetElementInteger( xmlRecordElement , 0 );
			
			xmlRecordElement = GetElement(xmlApplicationData, "Location");
			if ( xmlRecordElement != null )
				syncmail.szLocation = GetElementValue( xmlRecordElement );
			
			xmlRecordElement = GetElement(xmlApplicationData, "Reminder");
			if ( xmlRecordElement != null )
				syncmail.nReminder = GetElementInteger( xmlRecordElement , 0 );

			xmlRecordElement = GetElement(xmlApplicationData, "Sensitivity");
			if ( xmlRecordElement != null )
				syncmail.nSensitivity = GetElementInteger( xmlRecordElement , 0 );
			
			xmlRecordElement = GetElement(xmlApplicationData, "UID");
			if ( xmlRecordElement != null )
				syncmail.szUID = GetElementValue( xmlRecordElement );

			xmlRecordElement = GetElement(xmlApplicationData, "MeetingStatus");
			if ( xmlRecordElement != null )
				syncmail.nMeetingStatus = GetElementInteger( xmlRecordElement , 0 );

			xmlRecordElement = GetElement( xmlApplicationData, "DtStamp");
			if ( xmlRecordElement != null )
				syncmail.dtStamp = GetDateTimeParser(GetElementValue( xmlRecordElement ), "yyyyMMdd'T'HHmmss'Z'");

			xmlRecordElement = GetElement(xmlApplicationData, "Attendees");
			if ( xmlRecordElement != null )
			{
				// The search covers all descendants of Attendees, not only direct children. Each
				// match becomes one AttendeeParam, appended in document order.
				NodeList xmlAttendees = xmlRecordElement.getElementsByTagName("Attendee");
				for(int i = 0; i<xmlAttendees.getLength(); i++)
				{
					Node node = xmlAttendees.item(i);
					AttendeeParam attendee = GetAttendee((Element)node);
					syncmail.attendeeArray.add(attendee);
				}
				// The ATTENDEE ordinal is ORed into nChildOptions whenever the Attendees element
				// exists, even if it holds no Attendee entries.
				syncmail.nChildOptions |= ChildHasType.ATTENDEE.ordinal();
			}

			xmlRecordElement = GetElement(xmlApplicationData, "Categories");
			if ( xmlRecordElement != null )
			{
				// Each Category descendant is read through GetCategory, which handles both nested
				// and flat Category layouts. As with attendees, the child flag below is set even
				// for an empty Categories element.
				NodeList xmlCategories = xmlRecordElement.getElementsByTagName("Category");
				for(int i = 0; i<xmlCategories.getLength(); i++)
				{
					Node node = xmlCategories.item(i);
					String szCategory = GetCategory((Element)node);
					syncmail.Categories.add(szCategory);
				}
				syncmail.nChildOptions |= ChildHasType.CATEGORY.ordinal();
			}

			xmlRecordElement = GetElement(xmlApplicationData, "Recurrence");
			if ( xmlRecordElement != null )
			{
				// A recurrence switches the record's style to FREQUENCY_STYLE as well as setting
				// the RECURRENCE child flag.
				syncmail.mRecurrence = GetRecurrence(xmlRecordElement);
				syncmail.nStyle = CalendarStyle.FREQUENCY_STYLE.ordinal();
				syncmail.nChildOptions |= ChildHasType.RECURRENCE.ordinal();
			}

			// Both callers in this class pass true. With false, Exceptions are ignored and
			// exceptionArray keeps its initial contents.
			if ( bException)
			{
				xmlRecordElement = GetElement(xmlApplicationData, "Exceptions");
				if ( xmlRecordElement != null )
				{
					NodeList xmlExceptions = xmlRecordElement.getElementsByTagName("Exception");
					for(int i = 0; i<xmlExceptions.getLength(); i++)
					{
						Node node = xmlExceptions.item(i);
						ScheduleException schedException = GetException((Element)node);
						syncmail.exceptionArray.add(schedException);
					}
					syncmail.nChildOptions |= ChildHasType.EXCEPTION.ordinal();
				}
			}

			xmlRecordElement = GetElement(xmlApplicationData, "ResponseRequested");
			if ( xmlRecordElement != null )
				syncmail.bResponseRequested = GetElementInteger( xmlRecordElement, 0) > 0;
			
			xmlRecordElement = GetElement(xmlApplicationData, "AppointmentReplyTime");
			if ( xmlRecordElement != null )
				syncmail.dtReplyTime = GetDateTimeParser(GetElementValue( xmlRecordElement ), "yyyyMMdd'T'HHmmss'Z'");
			
			xmlRecordElement = GetElement(xmlApplicationData, "ResponseType");
			if ( xmlRecordElement != null )
				syncmail.nResponseType = GetElementInteger( xmlRecordElement, 0);
			
			xmlRecordElement = GetElement(xmlApplicationData, "DisallowNewTimeProposal");
			if ( xmlRecordElement != null )
				syncmail.dtDisallowNewTimeProposal = GetDateTimeParser(GetElementValue( xmlRecordElement ), "yyyyMMdd'T'HHmmss'Z'");

			xmlRecordElement = GetElement(xmlApplicationData, "OrganizerName");
			if ( xmlRecordElement != null )
				syncmail.szOrganizerName = GetElementValue( xmlRecordElement );

			xmlRecordElement = GetElement(xmlApplicationData, "OrganizerEmail");
			if ( xmlRecordElement != null )
				syncmail.szOrganizerEmail = GetElementValue( xmlRecordElement );

		}

		return syncmail;
	}
	
	/**
	 * Reads the email, display name, status and type of one attendee. Children that are absent
	 * keep the AttendeeParam defaults.
	 */
	private AttendeeParam GetAttendee(Element xmlElement)
	{
		AttendeeParam attendee = new AttendeeParam();

		Element xmlRecordElement;
		xmlRecordElement = GetElement(xmlElement, "Email");
		if ( xmlRecordElement != null )
			attendee.szMailTo = GetElementValue( xmlRecordElement );
		
		xmlRecordElement = GetElement(xmlElement, "Name");
		if ( xmlRecordElement != null )
			attendee.szCN = GetElementValue( xmlRecordElement );
		
		xmlRecordElement = GetElement(xmlElement, "AttendeeStatus"); 
		if ( xmlRecordElement != null )
			attendee.nStatus = GetElementInteger( xmlRecordElement, 0);
		
		xmlRecordElement = GetElement(xmlElement, "AttendeeType"); 
		if ( xmlRecordElement != null )
			attendee.nRoleType = GetElementInteger( xmlRecordElement, 0);

		return attendee;
	}

	/**
	 * This reads a Category element nested inside the given element. When there is none, the given
	 * element's own text is returned and added to the list.
	 */
	private String GetCategory(Element xmlElement)
	{
		String szCategory = "";

		Element xmlRecordElement;
		// Covers two shapes: a Category wrapping another Category, and a Category holding its text
		// directly. The nested element's text wins when present.
		xmlRecordElement = GetElement(xmlElement, "Category");
		if (xmlRecordElement != null )
			szCategory = GetElementValue( xmlRecordElement );
		else
			szCategory = GetElementValue( xmlElement );
		
		return szCategory;
	}

	/**
	 * Copies recurrence fields one to one from child elements of the same names. Until uses the
	 * shared timestamp pattern, and the others are integers read with default 0.
	 */
	private Recurrence GetRecurrence(Element xmlElement)
	{
		Recurrence recurrence = new Recurrence();

		Element xmlRecordElement;

		xmlRecordElement = GetElement(xmlElement, "Type");
		if ( xmlRecordElement != null )
			recurrence.nType = GetElementInteger( xmlRecordElement , 0);
		
		xmlRecordElement = GetElement(xmlElement, "Occurrences");
		if ( xmlRecordElement != null )
			recurrence.nOccurrences = GetElementInteger( xmlRecordElement, 0 );
		
		xmlRecordElement = GetElement(xmlElement, "Interval"); 
		if ( xmlRecordElement != null )
			recurrence.nInterval = GetElementInteger( xmlRecordElement, 0);
		
		xmlRecordElement = GetElement(xmlElement, "WeekOfMonth"); 
		if ( xmlRecordElement != null )
			recurrence.nWeekOfMonth = GetElementInteger( xmlRecordElement, 0);
		
		xmlRecordElement = GetElement(xmlElement, "DayOfWeek"); 
		if ( xmlRecordElement != null )
			recurrence.nDayOfWeek = GetElementInteger( xmlRecordElement, 0);
		
		xmlRecordElement = GetElement(xmlElement, "MonthOfYear");
		if ( xmlRecordElement != null )
			recurrence.nMonthOfYear = GetElementInteger( xmlRecordElement, 0);
		
		xmlRecordElement = GetElement(xmlElement, "Until"); 
		if ( xmlRecordElement != null )
			recurrence.dtUntil= GetDateTimeParser(GetElementValue( xmlRecordElement ), "yyyyMMdd'T'HHmmss'Z'");
		
		xmlRecordElement = GetElement( xmlElement, "DayOfMonth");
		if ( xmlRecordElement != null )
			recurrence.nDayOfMonth = GetElementInteger( xmlRecordElement, 0);

		return recurrence;
	}
	
	private Frequency GetFrequency(Element xmlElement)
	{
		Frequency frequency = new Frequency();
		
		Element xmlRecordElement;
		xmlRecordElement = GetElement(xmlElement, "Type");
		if ( xmlRecordElement != null )
			frequency.nFrequency = GetElementInteger( xmlRecordElement , 0);
		
		xmlRecordElement = GetElement(xmlElement, "Occurrences");
		if ( xmlRecordElement != null )
			frequency.nFrequencyStyle = GetElementInteger( xmlRecordElement, 0 );
		
		xmlRecordElement = GetElement(xmlElement, "Interval"); 
		if ( xmlRecordElement != null )
			frequency.nInterval = GetElementInteger( xmlRecordElement, 0);
		
		xmlRecordElement = GetElement(xmlElement, "WeekOfMonth"); 
		if ( xmlRecordElement != null )
			frequency.nWeekStart = GetElementInteger( xmlRecordElement, 0);
		
		xmlRecordElement = GetElement(xmlElement, "DayOfWeek"); 
		if ( xmlRecordElement != null )
			frequency.nCount = GetElementInteger( xmlRecordElement, 0);
		
		xmlRecordElement = GetElement(xmlElement, "MonthOfYear");
		if ( xmlRecordElement != null )
			frequency.dtEnd = GetDateTimeParser(GetElementValue( xmlRecordElement ), "yyyyMMdd'T'HHmmss'Z'");
		
		xmlRecordElement = GetElement(xmlElement, "Until"); 
		if ( xmlRecordElement != null )
			frequency.dtEnd= GetDateTimeParser(GetElementValue( xmlRecordElement ), "yyyyMMdd'T'HHmmss'Z'");

		return frequency;
	}
	
	
	/**
	 * Parses one Exception element with the same rule as GetRecord: only children that are present
	 * overwrite the defaults. Categories are read the same way, but no child flag is recorded
	 * here.
	 */
	private ScheduleException GetException(Element xmlElement)
	{
		ScheduleException exception = new ScheduleException();

		Element xmlRecordElement;
		xmlRecordElement = GetElement(xmlElement, "Deleted");
		if ( xmlRecordElement != null )
			exception.bDeleted = GetElementInteger( xmlRecordElement, 0) > 0;

		xmlRecordElement = GetElement(xmlElement, "ExceptionStartTime");
		if ( xmlRecordElement != null )
			exception.dtExceptionStart = GetDateTimeParser(GetElementValue( xmlRecordElement ), "yyyyMMdd'T'HHmmss'Z'");
		
		xmlRecordElement = GetElement(xmlElement, "Subject");
		if ( xmlRecordElement != null )
			exception.szSubject = GetElementValue( xmlRecordElement );

		xmlRecordElement = GetElement(xmlElement, "StartTime");
		if ( xmlRecordElement != null )
			exception.dtStart = GetDateTimeParser(GetElementValue( xmlRecordElement ), "yyyyMMdd'T'HHmmss'Z'");

		xmlRecordElement = GetElement(xmlElement, "EndTime");
		if ( xmlRecordElement != null )
			exception.dtEnd = GetDateTimeParser(GetElementValue( xmlRecordElement ), "yyyyMMdd'T'HHmmss'Z'");
		
		xmlRecordElement = GetElement(xmlElement, "Location");
		if ( xmlRecordElement != null )
			exception.szLocation = GetElementValue( xmlRecordElement );
		
		xmlRecordElement = GetElement(xmlElement, "Categories");
		if ( xmlRecordElement != null )
		{
			NodeList xmlCategories = xmlRecordElement.getElementsByTagName("Category");
			for(int i = 0; i<xmlCategories.getLength(); i++)
			{
				Node node = xmlCategories.item(i);
				String szCategory = GetCategory((Element)node);
				exception.Categories.add(szCategory);
			}
		}
		
		xmlRecordElement = GetElement(xmlElement, "Sensitivity");
		if ( xmlRecordElement != null )
			exception.nSensitivity = GetElementInteger( xmlRecordElement , 0 );

		xmlRecordElement = GetElement(xmlElement, "BusyStatus"); 
		if ( xmlRecordElement != null )
			exception.nBusyStatus = GetElementInteger( xmlRecordElement, 0);

		xmlRecordElement = GetElement(xmlElement, "AllDayEvent"); 
		if ( xmlRecordElement != null )
			exception.bAllDayEvent = GetElementInteger( xmlRecordElement, 0) > 0;

		xmlRecordElement = GetElement(xmlElement, "Reminder"); 
		if ( xmlRecordElement != null )
			exception.nReminder = GetElementInteger( xmlRecordElement, 0);

		xmlRecordElement = GetElement( xmlElement, "DtStamp"); 
		if ( xmlRecordElement != null )
			exception.dtStamp = GetDateTimeParser(GetElementValue( xmlRecordElement ), "yyyyMMdd'T'HHmmss'Z'");

		xmlRecordElement = GetElement(xmlElement, "MeetingStatus");
		if ( xmlRecordElement != null )
			exception.nMeetingStatus = GetElementInteger( xmlRecordElement, 0);
		
		xmlRecordElement = GetElement(xmlElement, "AppointmentReplyTime"); 
		if ( xmlRecordElement != null )
			exception.dtAppointmentReplyTime = GetDateTimeParser(GetElementValue( xmlRecordElement ), "yyyyMMdd'T'HHmmss'Z'");
		
		xmlRecordElement = GetElement(xmlElement, "ResponseType");
		if ( xmlRecordElement != null )
			exception.nResponseType = GetElementInteger( xmlRecordElement, 0);
		
		return exception;
	}

	/**
	 * Assembles a complete Sync request for one collection that holds two commands, left first and
	 * then right, each produced by GetXmlRecord with its own command name. Class, SyncKey and
	 * CollectionId come from this object's fields.
	 */
	public String GetAfterChanges(ScheduleRecord leftRecord, String szLeftCommand, ScheduleRecord rightRecord, String szRightCommand)
	{
		// The nested brace blocks only mirror the XML nesting for readability; they add nothing at
		// run time.
		String szRequest = "<?xml version=\"1.0\"?>";
		{
			szRequest += "<Sync>";
			{
				szRequest += "<Collections>";
				{
					szRequest += "<Collection>";
					{
						szRequest += "<Class>";
						{
							szRequest += m_szClass;
						}
						szRequest += "</Class>";

						szRequest += "<SyncKey>";
						{
							szRequest += m_szSyncKey;
						}
						szRequest += "</SyncKey>";

						szRequest += "<CollectionId>";
						{
							szRequest += m_szCollectionId;
						}
						szRequest += "</CollectionId>";

						szRequest += "<Commands>";
						{
							szRequest += GetXmlRecord(leftRecord, szLeftCommand);
							szRequest += GetXmlRecord(rightRecord, szRightCommand);
						}
						szRequest += "</Commands>";
					}
					szRequest += "</Collection>";
				}
				szRequest += "</Collections>";
			}
			szRequest += "</Sync>";
		}
		
		return szRequest;
	}
	
	@Override
	public String FetchWrite(DefaultRecord getForm)
	{
		String szRequest = "";
		
		ScheduleRecord record = (ScheduleRecord)getForm;

		// An empty timezone is filled with the device's current one, encoded by TimezoneBase64,
		// and stored back on the record. The caller's object is therefore changed, and later
		// writes reuse the same value.
		if(StringUtils.isNullOrEmpty(record.szTimeZone))
		{
			TimezoneBase64 timeZone = new TimezoneBase64();
			SyncTimezone tz = timeZone.CurrentSyncTimezone();
			record.szTimeZone = timeZone.EncordTimezoneBase64(tz);
		}
		
		// Timezone, AllDayEvent and BusyStatus are always written, even when zero; every later
		// field is emitted only when set.
		szRequest += "<Timezone>";
		{
			szRequest += record.szTimeZone;
		}
		szRequest += "</Timezone>";
		
		szRequest += "<AllDayEvent>";
		{
			szRequest += String.format("%d",(record.bAllDay) ? 1 : 0);
		}
		szRequest += "</AllDayEvent>";
		
		szRequest += "<BusyStatus>";
		{
			szRequest += String.format("%d",record.nBusyStatus);
		}
		szRequest += "</BusyStatus>";

		if ( !StringUtils.isNullOrEmpty( record.szOrganizerName ) )
		{
			szRequest += "<OrganizerName>";
			{
				szRequest += EscapeXml(record.szOrganizerName);
			}
			szRequest += "</OrganizerName>";
		}

		if ( !StringUtils.isNullOrEmpty( record.szOrganizerEmail ) )
		{
			szRequest += "<OrganizerEmail>";
			{
				szRequest += EscapeXml(record.szOrganizerEmail);
			}
			szRequest += "</OrganizerEmail>";
		}

		// A date is skipped when null or when it is the very same object as DateUtil.MinValue,
		// because the check compares references, not values.
		if ( (record.dtStamp != null) && (record.dtStamp != DateUtil.MinValue) )
		{
			szRequest += "<DtStamp>";
			{
				szRequest += GetDateTimeString(record.dtStamp, "yyyyMMdd'T'HHmmss'Z'");
			}
			szRequest += "</DtStamp>";
		}

		if ( (record.dtEnd != null) && (record.dtEnd != DateUtil.MinValue) )
		{
			szRequest += "<EndTime>";
			{
				// Works on a copy so the one-day shift never changes record.dtEnd. Date.setDate
				// normalises overflow, so an end on day 31 of a 31-day month becomes day 1 of the
				// following month.
				Date dtEnd = new Date(record.dtEnd.getTime());
				if(record.bAllDay)
					dtEnd.setDate(dtEnd.getDate()+1);//add one day!
				szRequest += GetDateTimeString(dtEnd, "yyyyMMdd'T'HHmmss'Z'");
			}
			szRequest += "</EndTime>";
		}
		
		if ( (record.dtStart != null) && (record.dtStart  != DateUtil.MinValue) )
		{
			szRequest += "<StartTime>";
			{
				szRequest += GetDateTimeString(record.dtStart, "yyyyMMdd'T'HHmmss'Z'");
			}
			szRequest += "</StartTime>";
		}

		if ( !StringUtils.isNullOrEmpty( record.szLocation ) )
		{
			szRequest += "<Location>";
			{
				szRequest += EscapeXml(record.szLocation);
			}
			szRequest += "</Location>";
		}

		// Reminder uses >= 0, so zero is written and only negative values suppress it.
		// Sensitivity, MeetingStatus and ResponseType below need values above zero instead.
		if ( record.nReminder >= 0 )
		{
			szRequest += "<Reminder>";
			{
				szRequest += String.format( "%d", record.nReminder );
			}
			szRequest += "</Reminder>";
		}

		if ( record.nSensitivity > 0 )
		{
			szRequest += "<Sensitivity>";
			{
				szRequest += String.format( "%d", record.nSensitivity );
			}
			szRequest += "</Sensitivity>";
		}

		if ( !StringUtils.isNullOrEmpty( record.szSubject ) )
		{
			szRequest += "<Subject>";
			{
				szRequest += EscapeXml(record.szSubject);
			}
			szRequest += "</Subject>";
		}

		if ( !StringUtils.isNullOrEmpty( record.szUID) )
		{
			szRequest += "<UID>";
			{
				szRequest += EscapeXml(record.szUID);
			}
			szRequest += "</UID>";
		}

		if ( record.mRecurrence != null )
		{
			// WriteRecurrence always emits Type and Interval, so any non-null recurrence produces
			// a Recurrence element.
			szRequest += WriteRecurrence(record.mRecurrence);
		}

		if ( record.exceptionArray.size() > 0 )
		{
			szRequest += "<Exceptions>";
			{
				for ( int i = 0; i < record.exceptionArray.size(); i++ )
				{
					ScheduleException schedException = record.exceptionArray.get(i);
					// Each exception receives the parent record's all-day flag, which decides
					// whether its end time is shifted.
					szRequest += WriteException(schedException, record.bAllDay);
				}
			}
			szRequest += "</Exceptions>";
		}

		if ( record.nMeetingStatus > 0 )
		{
			szRequest += "<MeetingStatus>";
			{
				szRequest += String.format( "%d", record.nMeetingStatus );
			}
			szRequest += "</MeetingStatus>";
		}

		if (record.bResponseRequested )
		{
			szRequest += "<ResponseRequested>";
			{
				szRequest += "1";
			}
			szRequest += "</ResponseRequested>";
		}

		if ( (record.dtReplyTime != null) && (record.dtReplyTime  != DateUtil.MinValue) )
		{
			szRequest += "<AppointmentReplyTime>";
			{
				szRequest += GetDateTimeString(record.dtReplyTime, "yyyyMMdd'T'HHmmss'Z'");
			}
			szRequest += "</AppointmentReplyTime>";
		}

		if ( record.nResponseType > 0 )
		{
			szRequest += "<ResponseType>";
			{
				szRequest += String.format( "%d", record.nResponseType );
			}
			szRequest += "</ResponseType>";
		}

		if ( (record.dtDisallowNewTimeProposal != null) && (record.dtDisallowNewTimeProposal != DateUtil.MinValue) )
		{
			szRequest += "<DisallowNewTimeProposal>";
			{
				szRequest += GetDateTimeString(record.dtDisallowNewTimeProposal, "yyyyMMdd'T'HHmmss'Z'");
			}
			szRequest += "</DisallowNewTimeProposal>";
		}

		// Each category becomes its own escaped Category element, in list order; an empty list
		// writes nothing.
		if ( record.Categories.size() > 0 )
		{
			szRequest += "<Categories>";
			{
				String item_str;
				for ( int i = 0; i < record.Categories.size(); i++ )
				{
					szRequest += "<Category>";
					{
		                item_str = record.Categories.get(i);
		                szRequest += EscapeXml(item_str);
					}
					szRequest += "</Category>";
				}
			}
			szRequest += "</Categories>";
		}
		
		return szRequest;
	}

	/**
	 * Type and Interval are always written, even when 0. WeekOfMonth, DayOfWeek, MonthOfYear,
	 * DayOfMonth and Occurrences appear only when positive, and Until only when set. Integers are
	 * appended by string concatenation, giving plain decimal text.
	 */
	private String WriteRecurrence(Recurrence recurrence)
	{
		String szRequest = "";
		
		szRequest += "<Recurrence>";
		{
			szRequest += "<Type>";
			{
				szRequest += recurrence.nType;
			}
			szRequest += "</Type>";
			
			szRequest += "<Interval>";
			{
				szRequest += recurrence.nInterval;
			}	
			szRequest += "</Interval>";
			
			if(recurrence.nWeekOfMonth>0)
			{
				szRequest += "<WeekOfMonth>";
				{
			        szRequest += recurrence.nWeekOfMonth;
				}	
				szRequest += "</WeekOfMonth>";			
			}
			if(recurrence.nDayOfWeek>0)
			{		
				szRequest += "<DayOfWeek>";
				{
			        szRequest += recurrence.nDayOfWeek;
				}	
				szRequest += "</DayOfWeek>";
			}
			
			if(recurrence.nMonthOfYear>0)
			{		
				szRequest += "<MonthOfYear>";
				{
					szRequest += recurrence.nMonthOfYear;
				}	
				szRequest += "</MonthOfYear>";
			}
			
			if(recurrence.nDayOfMonth>0)
			{		
				szRequest += "<DayOfMonth>";
				{
			        szRequest += recurrence.nDayOfMonth;
				}	
				szRequest += "</DayOfMonth>";
			}
	
			if(recurrence.nOccurrences>0)
			{		
				szRequest += "<Occurrences>";
				{
					szRequest += recurrence.nOccurrences;
				}	
				szRequest += "</Occurrences>";
			}
	
			if((recurrence.dtUntil != null) && (recurrence.dtUntil  != DateUtil.MinValue))
			{
				szRequest += "<Until>";
				{
			        szRequest += GetDateTimeString(recurrence.dtUntil, "yyyyMMdd'T'HHmmss'Z'");
				}	
				szRequest += "</Until>";
			} 
		}
		szRequest += "</Recurrence>";
		
		return szRequest;
	}


	/**
	 * ExceptionStartTime and MeetingStatus are written unconditionally here, whereas FetchWrite
	 * needs a positive MeetingStatus. The other fields follow the same presence rules as
	 * FetchWrite, and AllDayEvent is written only when true.
	 */
	private String WriteException(ScheduleException exception, boolean bAllDay)
	{
		String szRequest = "";

		szRequest += "<Exception>";
		{
			if(exception.bDeleted)
			{
				szRequest += "<Deleted>";
				{
					szRequest += "1";
				}
				szRequest += "</Deleted>";
			}
			
			szRequest += "<ExceptionStartTime>";
			{
				szRequest += GetDateTimeString(exception.dtExceptionStart, "yyyyMMdd'T'HHmmss'Z'");
			}
			szRequest += "</ExceptionStartTime>";

			if(!StringUtils.isNullOrEmpty(exception.szSubject))
			{
				szRequest += "<Subject>";
				{
					szRequest += EscapeXml(exception.szSubject);
				}
				szRequest += "</Subject>";
			}
			if((exception.dtStart != null) &&(exception.dtStart != DateUtil.MinValue))
			{
				szRequest += "<StartTime>";
				{
			        szRequest += GetDateTimeString(exception.dtStart, "yyyyMMdd'T'HHmmss'Z'");
				}
				szRequest += "</StartTime>";
			}
			if((exception.dtEnd != null) && (exception.dtEnd  != DateUtil.MinValue))
			{
				szRequest += "<EndTime>";
				{
					// The shift depends on the bAllDay argument from the parent record, not on the
					// exception's own bAllDayEvent. Like FetchWrite, it works on a copy.
					Date dtEnd = new Date(exception.dtEnd.getTime());
					if(bAllDay)
						dtEnd.setDate(dtEnd.getDate()+1);//add one day!
					szRequest += GetDateTimeString(dtEnd, "yyyyMMdd'T'HHmmss'Z'");
				}
				szRequest += "</EndTime>";
			}

			if(!StringUtils.isNullOrEmpty(exception.szLocation))
			{
				szRequest += "<Location>";
				{
					szRequest += EscapeXml(exception.szLocation);
				}
				szRequest += "</Location>";
			}

			if ( exception.nSensitivity > 0 )
			{
				szRequest += "<Sensitivity>";
				{
					szRequest += String.format( "%d", exception.nSensitivity );
				}
				szRequest += "</Sensitivity>";
			}

			if ( exception.nBusyStatus > 0 )
			{
				szRequest += "<BusyStatus>";
				{
					szRequest += String.format( "%d", exception.nBusyStatus );
				}
				szRequest += "</BusyStatus>";
			}

			if (exception.bAllDayEvent )
			{
				szRequest += "<AllDayEvent>";
				{
					szRequest += "1";
				}
				szRequest += "</AllDayEvent>";
			}

			if ( exception.nReminder >= 0 )
			{
				szRequest += "<Reminder>";
				{
					szRequest += String.format( "%d", exception.nReminder );
				}
				szRequest += "</Reminder>";
			}

			if ( (exception.dtStamp != null) && (exception.dtStamp  != DateUtil.MinValue) )
			{
				szRequest += "<DtStamp>";				
				{
					szRequest += GetDateTimeString(exception.dtStamp, "yyyyMMdd'T'HHmmss'Z'");
				}
				szRequest += "</DtStamp>";
			}

			szRequest += "<MeetingStatus>";
			{
				szRequest += String.format( "%d", exception.nMeetingStatus );
			}
			szRequest += "</MeetingStatus>";

			if ( (exception.dtAppointmentReplyTime != null) && (exception.dtAppointmentReplyTime  != DateUtil.MinValue) )
			{
				szRequest += "<AppointmentReplyTime>";				
				{
					szRequest += GetDateTimeString(exception.dtAppointmentReplyTime, "yyyyMMdd'T'HHmmss'Z'");
				}
				szRequest += "</AppointmentReplyTime>";
			}

			if ( exception.nResponseType > 0 )
			{
				szRequest += "<ResponseType>";
				{
					szRequest += String.format( "%d", exception.nResponseType );
				}
				szRequest += "</ResponseType>";
			}

			if ( exception.Categories.size() > 0 )
			{
				szRequest += "<Categories>";
				{
					String item_str;
					for ( int i = 0; i < exception.Categories.size(); i++ )
					{
						szRequest += "<Category>";
						{
			                item_str = exception.Categories.get(i);
			                szRequest += EscapeXml(item_str);
						}
						szRequest += "</Category>";
					}
				}
				szRequest += "</Categories>";
			}
			
		}
		szRequest += "</Exception>";

		return szRequest;
	}

	// escapes text content written into the request XML
	private static String EscapeXml(String szValue)
	{
		// Ampersands are replaced first so the entities added by the later replacements are not
		// escaped again. For example "<" becomes "&lt;", whereas doing "&" last would turn it into
		// "&amp;lt;". A null value is returned unchanged.
		if (szValue == null)
			return null;
		// For example, a<b & c's becomes a&lt;b &amp; c&apos;s. Quotes are escaped as well, so the
		// result also fits inside attribute values.
		return szValue.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&apos;");
	}
}

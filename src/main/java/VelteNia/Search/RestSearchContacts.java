/*
 * Searches a server address book with XML requests and turns the XML results into vCardRecord
 * contacts. PostSearch builds a query fragment with one of the GetXmlSearch overloads, adds a
 * start/end window and posts it. ResponseInterpret then reads xmlTemporary and hands each contact
 * not already in xmlResponse to TransactionRecord. Other public methods filter the Add entries of
 * xmlResponse by index tab, name substring or e-mail prefix, and either return the matches or pass
 * them to TransactionRecord, updating m_szCollectionId as they go. FetchWrite and GetXmlRecord
 * work the other way, turning a vCardRecord back into XML elements.
 */
package VelteNia.Search;

import VelteNia.Contact.AddressComponent;
import VelteNia.Contact.ContactPoint;
import VelteNia.Contact.UnitComponent;
import VelteNia.Contact.vCardRecord;
import VelteNia.DataSync;
import VelteNia.DateUtil;
import VelteNia.DefaultRecord;
import VelteNia.StringUtils;
import VelteNia.SyncKey;

import android.os.Handler;

import java.util.ArrayList;
import java.util.Date;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class RestSearchContacts  extends RestSearch {
	/**
	 * Set once, when the instance is created.
	 */
	Date m_dtRequest = new Date();

	/**
	 * Sets a request size of 250 and labels the class "Address Book". The handler is passed to the
	 * base class, and ResponseRecords returns at once when restHander is null.
	 */
	public RestSearchContacts(Handler restHander) {
		super(restHander);
		SetRequestSize(250);
		m_szClass = "Address Book";
    }
	
	/**
	 * Builds an instance with no handler, so GetIndex(int) adds no records.
	 */
	public RestSearchContacts() {
		this(null);
    }	
	/**
	 * The window ends at nStart + m_nWindowSize - 1, so it is inclusive at both ends; for example,
	 * a start of 10 with a window of 50 asks for items 10 to 59. An empty query still posts a
	 * request, with an empty search fragment.
	 */
	public void PostSearch(String szUrl, int nStart, String szQuery, boolean bLessThan) {
		PostSearchRequest(szUrl, SearchStream(GetXmlSearch(szQuery, bLessThan), nStart, m_nWindowSize+nStart -1));
	}
	public void PostSearch(String szUrl, int nStart, String szQuery, boolean bLessThan, SearchType nType) {
		PostSearchRequest(szUrl, SearchStream(GetXmlSearch(szQuery, bLessThan, nType), nStart, m_nWindowSize+nStart -1));
	}

	/**
	 * Returns an empty string for a null or empty query. Otherwise the result looks like
	 * <LessThan><ServerId/><Value>abc</Value></LessThan>, with the value passed through
	 * ConvertTextToHtml so markup characters in the query cannot break the XML.
	 */
	protected String GetXmlSearch(String szQuery, boolean bLessThan) {
		String szStream = "";
		if (!StringUtils.isNullOrEmpty(szQuery)) {			
			szStream += String.format("<%s>", bLessThan ? "LessThan" : "GreaterThan");
			szStream += "<ServerId/>";
			szStream += "<Value>";
			szStream += StringUtils.ConvertTextToHtml(szQuery);
			szStream += "</Value>";
			szStream += String.format("</%s>", bLessThan ? "LessThan" : "GreaterThan");	
		}
		return szStream;
	}
	/**
	 * Picks the element name from the search type and leaves building the element to
	 * GetElementString. bLessThan is not used on this path.
	 */
	protected String GetXmlSearch(String szQuery, boolean bLessThan, SearchType nType) {
		String szStream = "";
		switch (nType) {
		case DISPLAYNAME:
			szStream += GetElementString("DisplayName", szQuery);
			break;

		case PHONE:
			szStream += GetElementString("Phone", szQuery);
			break;

		case OFFICE:
			szStream += GetElementString("Office", szQuery);
			break;
			
		case TITLE:
			szStream += GetElementString("Title", szQuery);
			break;
			
		case COMPANY:
			szStream += GetElementString("Company", szQuery);
			break;
			
		case ALIAS:
			szStream += GetElementString("Alias", szQuery);
			break;
			
		case FIRSTNAME:
			szStream += GetElementString("FirstName", szQuery);
			break;
			
		case LASTNAME:
			szStream += GetElementString("LastName", szQuery);
			break;
			
		case HOMEPHONE:
			szStream += GetElementString("HomePhone", szQuery);
			break;
			
		case MOBILEPHONE:
			szStream += GetElementString("MobilePhone", szQuery);
			break;
			
		case EMAILADDRESS:
			szStream += GetElementString("EmailAddress", szQuery);
			break;												
			
		// Any type without its own case, including ones added to SearchType later, becomes a
		// FreeText search.
		default:
			szStream += GetElementString("FreeText", szQuery);
			break;
		}
		return szStream;
	}

	/**
	 * Reads the search reply held in xmlTemporary. When xmlResponse already holds a Response, it
	 * acts as a cache: a result is sent to TransactionRecord only if GetRecord cannot find its
	 * server ID there. Without a cache, every result is sent.
	 */
	@Override
	protected void ResponseInterpret() {
		if (xmlTemporary == null) return;
		// A reply with no Status element counts as success. Only the ordinal of the enum is
		// stored.
		Element element = GetElement(xmlTemporary, "Status");
		if (element != null)
			m_nStatus = GetElementInteger(element, 0);
		else
			m_nStatus = Status.SUCCESS.ordinal();
		
		// Index and fetch count start again for each reply, so m_nFetchCount is the number of
		// Result elements in this reply only.
		m_nIndex = 0;
		m_nFetchCount = 0;			
		
		Element Exists=null;
		if (xmlResponse != null) Exists = GetElement(xmlResponse, "Response");
		
		NodeList Changes = xmlTemporary.getElementsByTagName("Result");
		for (int index = 0; index < Changes.getLength(); index++) {
			Node change = Changes.item(index);	
			vCardRecord current = GetRecord((Element)change, true);	
			// Each lookup reparses every Result in xmlResponse, so this loop costs results ×
			// cached results.
			if (Exists != null) {
				DefaultRecord exist = GetRecord(current.m_key.szServerID);
				if (exist == null) {
					TransactionRecord(current, DataSync.SYNC_EXISTS);
				}
			}
			else
				TransactionRecord(current, DataSync.SYNC_EXISTS);
			// The count includes results skipped because they were already cached.
			m_nFetchCount++;
		}			
		// Range and Total are read only from Response/Store. If either level is missing, the
		// method returns early and the earlier m_SerachRange and m_nTotal stay as they were.
		element = GetElement(xmlTemporary, "Response");
		if (element==null) return;
		element = GetElement(element, "Store");
		if (element==null) return;
		Element data = GetElement(element, "Range");
		if (data != null) 
			m_SerachRange = GetRange(GetElementValue(data));
		data = GetElement(element, "Total");
		if (data != null) {
			m_nTotal = GetElementInteger(data, 0);
		}	
	}

	/**
	 * Replays the Result elements of one cached Response and keeps only those whose FileAs passes
	 * the index-tab filter for nIndex. Nothing happens without a handler.
	 */
	private void ResponseRecords(Element Response, int nIndex) {
		if (Response == null || restHander==null) return ;
		Element element;
		NodeList Changes = Response.getElementsByTagName("Result");
		for (int index = 0; index < Changes.getLength(); index++) {
			Node change = Changes.item(index);
			element = GetElement((Element)change, "Properties");
			// element may be null when Properties is absent. GetIndex then accepts the result only
			// for tab 0.
			if (GetIndex(element, nIndex)) {
				vCardRecord sync = GetRecord((Element)change, true);
				TransactionRecord(sync, DataSync.SYNC_EXISTS);				
			}
		}
	}
	/**
	 * bProperty picks the key source: LongId/Status through GetPropertyKey, or GetSyncKey
	 * otherwise. A record always comes back, even when neither Properties nor ApplicationData is
	 * present; in that case only its key is set.
	 */
	private vCardRecord GetRecord(Element node, boolean bProperty) {
		Element element;
		Element data;
		vCardRecord current = new vCardRecord();
		if (bProperty)
			current.m_key = GetPropertyKey(node);
		else
			current.m_key =  GetSyncKey(node);
		// Properties is searched first; ApplicationData is the fallback container for the same
		// field names.
		element = GetElement(node, "Properties");
		if (element==null)
			element = GetElement(node, "ApplicationData");
		if (element != null) {
			data = GetElement(element, "FileAs");
			if (data != null) {
				current.m_szFullName = GetElementValue(data);
			}
			data = GetElement(element, "LastName");
			if (data != null) {
				current.m_szFamilyName = GetElementValue(data);
			}
			data = GetElement(element, "FirstName");
			if (data != null) {
				current.m_szFirstName = GetElementValue(data);
			}
			data = GetElement(element, "MiddleName");
			if (data != null) {
				current.m_szMiddleName = GetElementValue(data);
			}
			
			// Office, Department and Title are stored as plain text after ConvertHtmlToText. The
			// name fields are stored as they arrive.
			data = GetElement(element, "Office");
			if (data != null) {
				current.m_szOrganization = StringUtils.ConvertHtmlToText(GetElementValue(data));
			}
			data = GetElement(element, "Department");
			if (data != null) {
				current.m_szTeam = StringUtils.ConvertHtmlToText(GetElementValue(data));
			}
			data = GetElement(element, "Title");
			if (data != null) {
				current.m_szRole = StringUtils.ConvertHtmlToText(GetElementValue(data));
			}			
			GetContacts(element, current);
			// With no FileAs, the full name becomes family name then first name with no separator:
			// "Kim" and "Minsu" give "KimMinsu", and a missing part counts as "". This runs only
			// when a property container was found.
			if (current.m_szFullName == null) {
				current.m_szFullName = new StringBuilder(current.m_szFamilyName == null ? "" : current.m_szFamilyName).append(current.m_szFirstName == null ? "" : current.m_szFirstName).toString();
			}
			data = GetElement(element, "RelationNick");
			if (data != null) {
				current.m_szRelationId = GetElementValue(data);
			}
			// An empty ImageSync leaves m_nImageSync unchanged. A value that is not a number makes
			// Integer.parseInt throw NumberFormatException out of this method.
			data = GetElement(element, "ImageSync" );
			if (data != null) {
				String szValue ="";
				szValue = GetElementValue(data);
				if (!StringUtils.isNullOrEmpty(szValue)) {
					current.m_nImageSync = Integer.parseInt(GetElementValue(data));
				}
			}	
		}
		return current;
	}
	/**
	 * Searches the cached xmlResponse one Result at a time and returns the first whose LongId
	 * equals szServerId exactly. It returns null when nothing is cached or nothing matches.
	 */
	@Override
	public DefaultRecord GetRecord(String szServerId) {
		vCardRecord action = null;
		if (xmlResponse != null) {
			NodeList Changes = xmlResponse.getElementsByTagName("Result");
			for (int index = 0; index < Changes.getLength(); index++) {
				Node change = Changes.item(index);
				vCardRecord sync = GetRecord((Element)change, true);
				if (sync != null) {
					if (sync.m_key.szServerID.compareTo(szServerId) == 0) {
						action = sync;
						break;
					}
				}
			}
		}
		return action;
	}
	
	/**
	 * A missing LongId or Status leaves that field at the SyncKey default. Status falls back to 0
	 * when GetElementInteger cannot read it.
	 */
	private SyncKey GetPropertyKey(Element node) {
		Element element;
		SyncKey key = new SyncKey();
		element = GetElement(node, "LongId");
		if (element != null) {
			key.szServerID = GetElementValue(element);
		}
		element = GetElement(node, "Status");
		if (element != null) {
			key.nStatus = GetElementInteger(element, 0);
		}
		return key;
	}
	/**
	 * At most one e-mail and one mobile number are taken from a result, as EMAIL_ADDRESS and
	 * CELL_PHONETYPE. Both are added even when the element value is empty.
	 */
	private void GetContacts(Element node, vCardRecord record) {
		String szValue = "";
		Element element;
		element = GetElement(node, "EmailAddress");
		if (element != null) {
			szValue = GetElementValue(element);	
			record.m_ArrayEmailAddr.add(GetContact(ContactPoint.EMAIL_ADDRESS, szValue ));				
		}
		element = GetElement(node, "MobilePhone");
		if (element != null) {
			szValue = GetElementValue(element);	
			record.m_ArrayTelephoneNumber.add(GetContact(ContactPoint.CELL_PHONETYPE, szValue ));
		}
	}
	/**
	 * Prefix test on FileAs. FileAs is lowercased but szName is not, so only a lowercase szName
	 * can match capital letters. When bEmail is set and the name fails, the EmailAddress value is
	 * tried as a case-sensitive prefix.
	 */
	private boolean GetFindName(Element node, String szName, boolean bEmail) {
		Element element;
		boolean bReturn =false;
		element = GetElement(node, "FileAs");
		if (element == null) bReturn = false;
		else {
			String szFinaName = GetElementValue(element);
			char[] szChar = szFinaName.toCharArray();
			if (szFinaName.toLowerCase().startsWith(szName)) {
				bReturn = true;
			}
			else if (bEmail) {
				element = GetElement(node, "EmailAddress");
				if (element != null) {
					String szEmail = GetElementValue(element);
					if (szEmail.startsWith(szName)) 
						bReturn = true;
				}

			}
		}
		return bReturn;
	}
	/**
	 * Case-insensitive substring test on FileAs: "an" matches "Hannah". Results without FileAs are
	 * never matched.
	 */
	private boolean GetContainsName(Element node, String szName) {
		Element element;

		element = GetElement(node, "FileAs");
		if (element == null) return false;
		String szFinaName = GetElementValue(element);
		return (szFinaName.toLowerCase().contains(szName.toLowerCase())) ;
	}
	private boolean GetEmaillAddress(Element node, String szEmail) {
		Element element;
		boolean bReturn =false;
		
		element = GetElement(node, "EmailAddress");
		if (element != null) {
			String szFinaName = GetElementValue(element);
			if (szEmail.startsWith(szFinaName)) 
				bReturn = true;	
		}		
		return bReturn;
	}	
	/**
	 * Stores the tab and replays every cached Response through ResponseRecords. Matching records
	 * reach TransactionRecord again each time this is called.
	 */
	public void GetIndex(int nIndex) {
		m_nIndex = nIndex;
		if (xmlResponse != null) {
			NodeList Responses = xmlResponse.getElementsByTagName("Response");
			for (int index = 0; index < Responses.getLength(); index++) {
				Node change = Responses.item(index);				
				ResponseRecords((Element)change, m_nIndex);
			}
		}
	}
	/**
	 * Writes the record's fields as bare XML elements in a fixed order: names, birthday,
	 * organisation, title and web page, then phones, e-mails and addresses. Empty or null text
	 * fields are left out entirely.
	 */
	@Override
	public String FetchWrite(DefaultRecord item) {
		String xmlReturn = "";	
		vCardRecord _record = (vCardRecord)item;	
		
		if (!StringUtils.isNullOrEmpty(_record.m_szFullName)) {
			xmlReturn += "<FileAs>";
			xmlReturn += _record.m_szFullName;
			xmlReturn += "</FileAs>";
		}
		if (!StringUtils.isNullOrEmpty(_record.m_szFirstName)) {
			xmlReturn += "<FirstName>";
			xmlReturn += _record.m_szFirstName;
			xmlReturn += "</FirstName>";
		}
		if (!StringUtils.isNullOrEmpty(_record.m_szMiddleName)) {
			xmlReturn += "<MiddleName>";
			xmlReturn += _record.m_szMiddleName;
			xmlReturn += "</MiddleName>";
		}
		if (!StringUtils.isNullOrEmpty(_record.m_szFamilyName)) {
			xmlReturn += "<LastName>";
			xmlReturn += _record.m_szFamilyName;
			xmlReturn += "</LastName>";
		}
		// The birthday is written only when it is set and is not the DateUtil.MinValue instance.
		// It is formatted as a UTC timestamp with milliseconds.
		if (_record.m_dtBirthday != null && _record.m_dtBirthday != DateUtil.MinValue) {
			xmlReturn += "<Birthday>";
			xmlReturn += GetDateTimeString(_record.m_dtBirthday, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
			xmlReturn += "</Birthday>"; 
		}
		
		if (!StringUtils.isNullOrEmpty(_record.m_szOrganization)) {
			xmlReturn += "<CompanyName>";
			xmlReturn += StringUtils.ConvertTextToHtml(_record.m_szOrganization);
			xmlReturn += "</CompanyName>"; 
		}
		if (!StringUtils.isNullOrEmpty(_record.m_szTeam)) {
			xmlReturn += "<Department>";
			xmlReturn += StringUtils.ConvertTextToHtml(_record.m_szTeam);
			xmlReturn += "</Department>"; 
		}		
		if (!StringUtils.isNullOrEmpty(_record.m_szTitle)) {
			xmlReturn += "<JobTitle>";
			xmlReturn += StringUtils.ConvertTextToHtml(_record.m_szTitle);
			xmlReturn += "</JobTitle>"; 
		}
		if (!StringUtils.isNullOrEmpty(_record.m_szRole)) {
			xmlReturn += "<Title>";
			xmlReturn += StringUtils.ConvertTextToHtml(_record.m_szRole);
			xmlReturn += "</Title>"; 
		}		
		if (!StringUtils.isNullOrEmpty(_record.m_szURL)) {
			xmlReturn += "<WebPage>";
			xmlReturn += _record.m_szURL;
			xmlReturn += "</WebPage>"; 
		}				
		// Each phone or e-mail whose type GetCommunicationString can name becomes its own element.
		// Types that map to null are dropped without notice.
		for (int nIndex=0; nIndex< _record.m_ArrayTelephoneNumber.size(); nIndex++)
		{
			String szCoummunication = GetCommunicationString(_record.m_ArrayTelephoneNumber.get(nIndex).nUnit);
			if (szCoummunication != null) {
				xmlReturn += "<" + szCoummunication + ">";
				xmlReturn += _record.m_ArrayTelephoneNumber.get(nIndex).szComponent;
				xmlReturn += "</" +szCoummunication + ">";
			}
		}

		for (int nIndex=0; nIndex< _record.m_ArrayEmailAddr.size(); nIndex++)	{
			String szCoummunication = GetCommunicationString(_record.m_ArrayEmailAddr.get(nIndex).nUnit);
			if (szCoummunication != null) {
				xmlReturn += "<" + szCoummunication + ">";
				xmlReturn += _record.m_ArrayEmailAddr.get(nIndex).szComponent;
				xmlReturn += "</" +szCoummunication + ">";
			}
		}	
		
		for (int nIndex=0; nIndex< _record.m_ArrayAddress.size(); nIndex++)	{
			xmlReturn += WriteAddressString(_record.m_ArrayAddress.get(nIndex));
		}		
		return xmlReturn;
	}
	/**
	 * Maps a ContactPoint ordinal to the element name FetchWrite uses. It returns null for any
	 * ordinal without a branch here, and callers use null to skip the entry.
	 */
	public String GetCommunicationString(int nType) {
		String szReturn = null;
		if (nType == ContactPoint.ASSISTANT_PHONETYPE.ordinal()) 
			szReturn = "AssistantPhoneNumber";
		else if (nType == ContactPoint.HOME_PHONETYPE.ordinal()) 
			szReturn = "HomePhoneNumber";
		else if (nType == ContactPoint.HOME_PHONETYPE2.ordinal()) 
			szReturn = "Home2PhoneNumber";
		else if (nType == ContactPoint.EMAIL_ADDRESS.ordinal()) 
			szReturn = "Email1Address";
		else if (nType == ContactPoint.EMAIL_ADDRESS2.ordinal()) 
			szReturn = "Email2Address";
		else if (nType == ContactPoint.EMAIL_ADDRESS3.ordinal()) 
			 szReturn = "Email3Address";	
		else if (nType == ContactPoint.COMPANY_PHONETYPE.ordinal()) 
			 szReturn = "CompanyMainPhone";			 
		else if (nType == ContactPoint.WORK_PHONETYPE.ordinal()) 
			 szReturn = "BusinessPhoneNumber";		
		else if (nType == ContactPoint.WORK_PHONETYPE2.ordinal()) 
			 szReturn = "Business2PhoneNumber";		
		else if (nType == ContactPoint.FAX_PHONETYPE.ordinal()) 
			 szReturn = "HomeFaxNumber";
		else if (nType == ContactPoint.WORKFAX_PHONETYPE.ordinal()) 
			 szReturn = "BusinessFaxNumber";	
		else if (nType == ContactPoint.CELL_PHONETYPE.ordinal()) 
			 szReturn = "MobilePhoneNumber";							
		// video, voice, modem, ISDN and PCS types have no element
		else if (nType == ContactPoint.VIDEO_PHONETYPE.ordinal()) 
			 {}	
		else if (nType == ContactPoint.PAGER_PHONETYPE.ordinal()) 
			 szReturn = "PagerNumber";
		else if (nType == ContactPoint.RADIO_PHONETYPE.ordinal()) 
			 szReturn = "RadioPhoneNumber";
		else if (nType == ContactPoint.CAR_PHONETYPE.ordinal()) 
			 szReturn = "CarPhoneNumber";
		else if (nType == ContactPoint.VOICE_PHONETYPE.ordinal()) 
			 ;
		else if (nType == ContactPoint.MODEM_PHONETYPE.ordinal()) 
			 ;
		else if (nType == ContactPoint.ISDN_PHONETYPE.ordinal()) 
			 ;
		else if (nType == ContactPoint.PCS_PHONETYPE.ordinal()) 
			 ;
		else if (nType == ContactPoint.IM_ADDRESS.ordinal()) 
			  szReturn = "IMAddress";
		else if (nType == ContactPoint.IM_ADDRESS2.ordinal()) 
			  szReturn = "IMAddress2";
		else if (nType == ContactPoint.IM_ADDRESS3.ordinal()) 			 
			 szReturn = "IMAddress3";	
		
		return szReturn;
	}
	/**
	 * Writes city, street, state, postal code and country for home, work and other addresses, each
	 * with its own tag prefix. Any other address type produces an empty string.
	 */
	public String WriteAddressString(AddressComponent address) {
		String xmlReturn ="";
		if (address.m_nAddressType == ContactPoint.HOME_ADRTYPE.ordinal()) {
			xmlReturn += "<HomeAddressCity>";
			xmlReturn += StringUtils.ConvertTextToHtml(address.m_szLocality);
			xmlReturn += "</HomeAddressCity>";
			xmlReturn += "<HomeAddressStreet>";
			xmlReturn += StringUtils.ConvertTextToHtml(address.m_szStreet);
			xmlReturn += "</HomeAddressStreet>";			
			xmlReturn += "<HomeAddressState>";
			xmlReturn += StringUtils.ConvertTextToHtml(address.m_szRegion);
			xmlReturn += "</HomeAddressState>";	
			xmlReturn += "<HomeAddressPostalCode>";
			xmlReturn += StringUtils.ConvertTextToHtml(address.m_szPostalCode);
			xmlReturn += "</HomeAddressPostalCode>";			
			xmlReturn += "<HomeAddressCountry>";
			xmlReturn += StringUtils.ConvertTextToHtml(address.m_szCountry);
			xmlReturn += "</HomeAddressCountry>";			
		}
		else if (address.m_nAddressType == ContactPoint.WORK_ADRTYPE.ordinal()) {
			xmlReturn += "<BusinessAddressCity>";
			xmlReturn += StringUtils.ConvertTextToHtml(address.m_szLocality);
			xmlReturn += "</BusinessAddressCity>";
			xmlReturn += "<BusinessStreet>";
			xmlReturn += StringUtils.ConvertTextToHtml(address.m_szStreet);
			xmlReturn += "</BusinessStreet>";			
			xmlReturn += "<BusinessState>";
			xmlReturn += StringUtils.ConvertTextToHtml(address.m_szRegion);
			xmlReturn += "</BusinessState>";	
			xmlReturn += "<BusinessPostalCode>";
			xmlReturn += StringUtils.ConvertTextToHtml(address.m_szPostalCode);
			xmlReturn += "</BusinessPostalCode>";	
			
			xmlReturn += "<BusinessAddressCountry>";
			xmlReturn += StringUtils.ConvertTextToHtml(address.m_szCountry);
			xmlReturn += "</BusinessAddressCountry>";			
		}
		else if (address.m_nAddressType == ContactPoint.ETC_ADRTYPE.ordinal()) {
			xmlReturn += "<OtherAddressCity>";
			xmlReturn += StringUtils.ConvertTextToHtml(address.m_szLocality);
			xmlReturn += "</OtherAddressCity>";
			xmlReturn += "<OtherAddressStreet>";
			xmlReturn += StringUtils.ConvertTextToHtml(address.m_szStreet);
			xmlReturn += "</OtherAddressStreet>";			
			xmlReturn += "<OtherAddressState>";
			xmlReturn += StringUtils.ConvertTextToHtml(address.m_szRegion);
			xmlReturn += "</OtherAddressState>";	
			xmlReturn += "<OtherAddressPostalCode>";
			xmlReturn += StringUtils.ConvertTextToHtml(address.m_szPostalCode);
			xmlReturn += "</OtherAddressPostalCode>";			
			xmlReturn += "<OtherAddressCountry>";
			xmlReturn += StringUtils.ConvertTextToHtml(address.m_szCountry);
			xmlReturn += "</OtherAddressCountry>";					
		}
		return xmlReturn;
	}

	/**
	 * Wraps one record in the command element, for example "Add" gives
	 * <Add><Class>GAL</Class><LongId>…</LongId><Properties>…</Properties></Add>. The key must
	 * already have a server ID, or the text "null" is written.
	 */
	@Override
	public String GetXmlRecord(DefaultRecord item, String szCommand) {
		String xmlReturn = String.format("<%s>", szCommand);
		xmlReturn += "<Class>";
		xmlReturn += "GAL";
		xmlReturn += "</Class>";	
		xmlReturn += "<LongId>";
		xmlReturn += item.m_key.szServerID;
		xmlReturn += "</LongId>";	
		xmlReturn += "<Properties>";	
		xmlReturn += PropertyWrite((vCardRecord)item);
		xmlReturn += "</Properties>";

		xmlReturn += String.format("</%s>", szCommand);
		
		return xmlReturn;
	}	
	/**
	 * Writes the smaller property set used by GetXmlRecord. The organisation goes out as Office,
	 * the element GetRecord reads back into m_szOrganization.
	 */
	private String PropertyWrite(vCardRecord _record) {
		String xmlReturn ="";
		if (!StringUtils.isNullOrEmpty(_record.m_szFullName)) {
			xmlReturn += "<FileAs>";
			xmlReturn += _record.m_szFullName;
			xmlReturn += "</FileAs>";
		}
		if (!StringUtils.isNullOrEmpty(_record.m_szFirstName)) {
			xmlReturn += "<FirstName>";
			xmlReturn += _record.m_szFirstName;
			xmlReturn += "</FirstName>";
		}
		if (!StringUtils.isNullOrEmpty(_record.m_szFamilyName)) {
			xmlReturn += "<LastName>";
			xmlReturn += _record.m_szFamilyName;
			xmlReturn += "</LastName>";
		}
		if (!StringUtils.isNullOrEmpty(_record.m_szOrganization)) {
			xmlReturn += "<Office>";
			xmlReturn += StringUtils.ConvertTextToHtml(_record.m_szOrganization);
			xmlReturn += "</Office>";
		}
		if (!StringUtils.isNullOrEmpty(_record.m_szTitle)) {
			xmlReturn += "<Title>";
			xmlReturn += StringUtils.ConvertTextToHtml(_record.m_szTitle);
			xmlReturn += "</Title>";
		}
		
		// only the first phone number and e-mail address with a known element are written
		for (int nIndex=0; nIndex< _record.m_ArrayTelephoneNumber.size(); nIndex++)
		{
			String szCoummunication = GetContactPointString(_record.m_ArrayTelephoneNumber.get(nIndex).nUnit);
			if (szCoummunication != null) {
				xmlReturn += "<" + szCoummunication + ">";
				xmlReturn += _record.m_ArrayTelephoneNumber.get(nIndex).szComponent;
				xmlReturn += "</" +szCoummunication + ">";
				break;
			}
		}
		for (int nIndex=0; nIndex< _record.m_ArrayEmailAddr.size(); nIndex++)
		{
			String szCoummunication = GetContactPointString(_record.m_ArrayEmailAddr.get(nIndex).nUnit);
			if (szCoummunication != null) {
				xmlReturn += "<" + szCoummunication + ">";
				xmlReturn += _record.m_ArrayEmailAddr.get(nIndex).szComponent;
				xmlReturn += "</" +szCoummunication + ">";
				break;
			}
		}
		
		return xmlReturn;
	}
	/**
	 * Only the three e-mail types and the mobile phone have names here. CELL_PHONETYPE maps to
	 * "MobilePhone", the same element GetContacts reads.
	 */
	public String GetContactPointString(int nType) {
		String szReturn = null;
		if (nType == ContactPoint.EMAIL_ADDRESS.ordinal()) 
			szReturn = "Email1Address";
		else if (nType == ContactPoint.EMAIL_ADDRESS2.ordinal()) 
			szReturn = "Email2Address";
		else if (nType == ContactPoint.EMAIL_ADDRESS3.ordinal()) 
			szReturn = "Email3Address";
		else if (nType == ContactPoint.CELL_PHONETYPE.ordinal()) 
			szReturn = "MobilePhone";		
		return szReturn;
	}	
	/**
	 * Collects the Add entries of every cached Response whose FileAs falls on index tab nIndex.
	 * xmlResponse must be non-null here, since it is used without a check.
	 */
	public ArrayList<vCardRecord> GetIndexList(int nIndex) { 
		ArrayList<vCardRecord> currents = new ArrayList<vCardRecord>();
		vCardRecord current;			
		NodeList collects = xmlResponse.getElementsByTagName("Response");	
		for (int xindex = 0; xindex < collects.getLength(); xindex++) {
			Element Response = (Element)collects.item(xindex);		
			Element  collection = GetElement(Response, "CollectionId");
			// With several Responses, m_szCollectionId is left holding the last CollectionId seen.
			if (collection != null) m_szCollectionId = GetElementValue(collection);	
			
			NodeList Changes = Response.getElementsByTagName("Add");
			for (int index = 0; index < Changes.getLength(); index++) {
				Node change = Changes.item(index);
				collection = GetElement((Element)change, "Properties");
				if (GetIndex(collection, nIndex)) {
					current = GetRecord((Element)change, true);
					currents.add(current);
				}
			}
		}
		return currents;		
	}
	// matches the first letter of FileAs against an index tab (Hangul initial, Latin, digit or other)
	private boolean GetIndex(Element node,  int nType) {
		Element element;
		boolean bReturn =false;
		// Tab 0 accepts every entry, even one without FileAs. Every other tab rejects an entry
		// that has no FileAs.
		if (nType==0) return true;//전체 

		element = GetElement(node, "FileAs");
		if (element == null) bReturn = false;
		else {
			String szFinaName = GetElementValue(element);
			char[] szChar = szFinaName.toCharArray();
				
				
			// Tabs 1 to 13 test whole-string order with compareTo against a start syllable and the
			// next one. Any name sorting at or after the first and before the second passes; for
			// example, case 1 accepts anything from "가" up to, but not including, "나".
			switch (nType) {
			case 1:
				if (szFinaName.compareTo("가") >= 0 && szFinaName.compareTo("나") < 0)
					bReturn = true;
				break;
			case 2:
				if (szFinaName.compareTo("나") >= 0 && szFinaName.compareTo("다") < 0)
					bReturn = true;
				break;				
			case 3:
				if (szFinaName.compareTo("다") >= 0 && szFinaName.compareTo("라") < 0)
					bReturn = true;
				break;
			case 4:
				if (szFinaName.compareTo("라") >= 0 && szFinaName.compareTo("마") < 0)
					bReturn = true;
				break;
			case 5:
				if (szFinaName.compareTo("마") >= 0 && szFinaName.compareTo("바") <0)
					bReturn = true;
				break;
			case 6:
				if (szFinaName.compareTo("바") >= 0 && szFinaName.compareTo("사") < 0)
					bReturn = true;
				break;
			case 7:
				if (szFinaName.compareTo("사") >= 0 && szFinaName.compareTo("아") < 0)
					bReturn = true;
				break;
			case 8:
				if (szFinaName.compareTo("아") >= 0 && szFinaName.compareTo("자") < 0)
					bReturn = true;
				break;
			case 9:
				if (szFinaName.compareTo("자") >= 0 && szFinaName.compareTo("차") < 0)
					bReturn = true;
				break;
			case 10:
				if (szFinaName.compareTo("차") >= 0 && szFinaName.compareTo("카") < 0)
					bReturn = true;
				break;
			case 11:
				if (szFinaName.compareTo("카") >= 0 && szFinaName.compareTo("타") < 0)
					bReturn = true;
				break;
			case 12:
				if (szFinaName.compareTo("타") >= 0 && szFinaName.compareTo("파") < 0)
					bReturn = true;
				break;
			case 13:
				if (szFinaName.compareTo("파") >= 0 && szFinaName.compareTo("하") < 0)
					bReturn = true;
				break;
			case 14:
				// The last range has no following syllable, so it ends just before "힝" and adds
				// names that start with "힝" through startsWith.
				if (szFinaName.compareTo("하") >= 0 && szFinaName.compareTo("힝") < 0 
						|| szFinaName.startsWith("힝")) 
					bReturn = true;
				break;
			case 15:
				// Only ASCII letters count; accented Latin letters fall through to false. An empty
				// FileAs throws ArrayIndexOutOfBoundsException here and in case 16.
				if ((szChar[0] >= 'A' && szChar[0]  <= 'Z') || (szChar[0] >= 'a' && szChar[0]  <= 'z'))
					bReturn = true;
				break;	

			case 16:
				if ((szChar[0] >= '0' && szChar[0]  <= '9') )
					bReturn = true;
				break;					
				

			// Accepts everything outside the span from "ㄱ" through names starting with "힝", such
			// as Latin letters, digits and symbols. Tab 17 therefore overlaps tabs 15 and 16.
			case 17://기타
				if ((szFinaName.compareTo("ㄱ") >= 0 && szFinaName.compareTo("힝") < 0) 
						|| szFinaName.startsWith("힝")) 
					bReturn = false;
				else
					bReturn = true;
				break;

			// Tabs above 17, and negative ones, accept every entry that has a FileAs.
			default:
				bReturn = true;
				break;
			}
		}
		return bReturn;
	}	
	/**
	 * Applies the server SyncKey first, then returns the Add entries whose FileAs contains szName,
	 * ignoring case. A null szName throws from toLowerCase in GetContainsName.
	 */
	public ArrayList<vCardRecord> GetFindList(String szName, boolean bEmail) {
		ArrayList<vCardRecord> currents = new ArrayList<vCardRecord>();
		vCardRecord current;			
		Element element = GetElement(xmlResponse, "SyncKey");	
		
		if (element != null) {
			String szSyncKey = GetElementValue(element);	
			SyncKeyElement(szSyncKey);	
		}		
		
		NodeList collects = xmlResponse.getElementsByTagName("Response");	
		for (int xindex = 0; xindex < collects.getLength(); xindex++) {
			Element Response = (Element)collects.item(xindex);		
			Element  collection = GetElement(Response, "CollectionId");
			if (collection != null) m_szCollectionId = GetElementValue(collection);	
			
			NodeList Changes = Response.getElementsByTagName("Add");
			for (int index = 0; index < Changes.getLength(); index++) {
				Node change = Changes.item(index);
				collection = GetElement((Element)change, "Properties");
				if (GetContainsName(collection, szName)) {
					current = GetRecord((Element)change, true);
					currents.add(current);
				}
			}
		}
		return currents;		
	}
	
	/**
	 * Like the list form, but matches go to TransactionRecord instead of being returned. A null or
	 * empty name sends every Add entry without filtering.
	 */
	public void GetFindList(String szName) {	
		Element  collection;
		Element collectionId = GetElement(xmlResponse, "SyncKey");	
		if (collectionId != null) {
			String szSyncKey = GetElementValue(collectionId);	
			SyncKeyElement(szSyncKey);	
		}		
		
		NodeList collects = xmlResponse.getElementsByTagName("Response");	
		if (!StringUtils.isNullOrEmpty(szName)) {
			for (int xindex = 0; xindex < collects.getLength(); xindex++) {
				Element Response = (Element)collects.item(xindex);		
				collection = GetElement(Response, "CollectionId");
				if (collection != null) m_szCollectionId = GetElementValue(collection);	
				
				NodeList Changes = Response.getElementsByTagName("Add");
				for (int index = 0; index < Changes.getLength(); index++) {
					Node change = Changes.item(index);
					collection = GetElement((Element)change, "Properties");
					if (GetContainsName(collection, szName)) {
						vCardRecord record = GetRecord((Element)change, true);
						TransactionRecord(record, DataSync.SYNC_EXISTS);
					}
				}
			}
		}		
		else {
			for (int xindex = 0; xindex < collects.getLength(); xindex++) {
				Element Response = (Element)collects.item(xindex);		
				collection = GetElement(Response, "CollectionId");
				if (collection != null) m_szCollectionId = GetElementValue(collection);	
				
				NodeList Changes = Response.getElementsByTagName("Add");
				for (int index = 0; index < Changes.getLength(); index++) {
					Node change = Changes.item(index);
					vCardRecord record = GetRecord((Element)change, true);
					TransactionRecord(record, DataSync.SYNC_EXISTS);
				}
			}			
		}				
	}
	
	
	/**
	 * Returns the first Add entry whose stored address is a prefix of szEmail, or null if there is
	 * none. The SyncKey and collection ID are updated before the search starts.
	 */
	public vCardRecord GetEmailAddressRecord(String szEmail) {
		vCardRecord current = null;
		Element element = GetElement(xmlResponse, "SyncKey");	
		if (element != null) {
			String szSyncKey = GetElementValue(element);	
			SyncKeyElement(szSyncKey);	
		}		
		Element  collection;
		NodeList collects = xmlResponse.getElementsByTagName("Response");	
		for (int xindex = 0; xindex < collects.getLength(); xindex++) {
			Element Response = (Element)collects.item(xindex);		
			collection = GetElement(Response, "CollectionId");
			if (collection != null) m_szCollectionId = GetElementValue(collection);				
			NodeList Changes = Response.getElementsByTagName("Add");
			for (int index = 0; index < Changes.getLength(); index++) {
				Node change = Changes.item(index);
				// The method returns at the first match, so m_szCollectionId then holds the
				// Response that contained it, not the last Response.
				if (GetEmaillAddress(GetElement((Element)change, "Properties"), szEmail)) {
					current = GetRecord((Element)change, true);	
					return current;
				}
			}
		}	
		
		return current;		
	}
	
	/**
	 * Builds the unit from the ordinal of point and stores szValue as given, null included.
	 */
	private UnitComponent GetContact(ContactPoint point, String szValue) {
		UnitComponent unit = new UnitComponent();
		unit.nUnit = point.ordinal();
		unit.szComponent = szValue;
		return unit;
	}	
	
}

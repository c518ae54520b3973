/*
 * Searches contact folders. PostSearch wraps a query condition in a search request for items
 * nStart through nStart+m_nWindowSize-1. ResponseInterpret reads the sync key and status from the
 * parsed reply, then turns each Add under every Changes element into a ContactFolderRecord. The
 * records are appended to m_ArrayFolder, which keeps growing across replies until Reset clears it.
 */
package VelteNia.Search;

import VelteNia.Contact.ContactFolderRecord;
import VelteNia.DefaultRecord;
import VelteNia.StringUtils;

import android.os.Handler;

import java.util.ArrayList;
import java.util.Date;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class RestSearchContactFolder extends RestSearch {
	Date m_dtRequest = new Date();
	public ArrayList<ContactFolderRecord> m_ArrayFolder;
	protected DefaultRecord m_ActionRecord;
	public RestSearchContactFolder(Handler hh) {
		super(hh);
		m_szClass = "Folder Contacts";
		SetRequestSize(250);
		m_ArrayFolder = new ArrayList<ContactFolderRecord>();
	}
	public RestSearchContactFolder() {
		this(null);
	}
	public void Reset() {
		super.Reset();
		m_ArrayFolder.clear();
	}
	public void PostSearch(String url, int nStart, String szQueryParam, boolean bLessThan) {
		// The window ends one before nStart plus its size. For example, a window of 50 starting at
		// 1 asks for 1-50.
		PostSearchRequest(url, SearchStream(GetXmlSearch(szQueryParam, bLessThan), nStart, m_nWindowSize + nStart - 1));
	}
	public void PostSearch(String url, int nStart, String szQueryParam, boolean bLessThan, SearchType nSearchType) {
		PostSearchRequest(url, SearchStream(GetXmlSearch(szQueryParam, bLessThan, nSearchType), nStart, m_nWindowSize + nStart - 1));
	}
	
	/**
	 * A null or empty GUID gives an empty condition, leaving the query with only the collection
	 * id, if any. Otherwise the condition compares ServerId against the value, less than or
	 * greater than.
	 */
	protected String GetXmlSearch(String szNotifyGUID, boolean bLessThan) {
		String szStream = "";
		if (!StringUtils.isNullOrEmpty(szNotifyGUID)) {
			szStream += String.format("<%s>", bLessThan ? "LessThan" : "GreaterThan");
			szStream += "<ServerId/>";
			szStream += "<Value>";
			szStream += szNotifyGUID;
			szStream += "</Value>";
			szStream += String.format("</%s>", bLessThan ? "LessThan" : "GreaterThan");
		}
		return szStream;
	}
	protected String GetXmlSearch(String szValue, boolean bLessThan, SearchType nSearchType) {
		String szStream = "";
		// FREETEXT has no case of its own, so it falls to the default branch and becomes a
		// FreeText element.
		switch (nSearchType) {
		case DISPLAYNAME: szStream += GetElementString("DisplayName", szValue); break;
		case PHONE: szStream += GetElementString("Phone", szValue); break;
		case OFFICE: szStream += GetElementString("Office", szValue); break;
		case TITLE: szStream += GetElementString("Title", szValue); break;
		case COMPANY: szStream += GetElementString("Company", szValue); break;
		case ALIAS: szStream += GetElementString("Alias", szValue); break;
		case FIRSTNAME: szStream += GetElementString("FirstName", szValue); break;
		case LASTNAME: szStream += GetElementString("LastName", szValue); break;
		case HOMEPHONE: szStream += GetElementString("HomePhone", szValue); break;
		case MOBILEPHONE: szStream += GetElementString("MobilePhone", szValue); break;
		case EMAILADDRESS: szStream += GetElementString("EmailAddress", szValue); break;
		default: szStream += GetElementString("FreeText", szValue); break;
		}
		return szStream;
	}
	protected void ResponseInterpret() {
		if (xmlTemporary != null) {
			Element child;
			child = GetElement(xmlTemporary, "SyncKey");
			if (child != null) {
				SyncKeyElement(GetElementValue(child));
			}
			child = GetElement(xmlTemporary, "Status");
			if (child != null) {
				m_nStatus = GetElementInteger(child, 0);
			}
			else {
				m_nStatus = Status.SUCCESS.ordinal();
			}
			NodeList Changes = xmlTemporary.getElementsByTagName("Changes");
			for (int i = 0 ; i < Changes.getLength() ; i++) {
				Node child1 = Changes.item(i);
				ResponseRecords((Element)child1, m_nIndex);
			}
		}
	}
	private void ResponseRecords(Element xmlElement, int nIndex) {
		if (xmlElement != null) {
			// getElementsByTagName searches all descendants, so Add elements nested deeper are
			// collected too.
			NodeList Changes = xmlElement.getElementsByTagName("Add");
			for (int i = 0 ; i < Changes.getLength() ; i++) {
				Node child1 = Changes.item(i);
				ContactFolderRecord record = (ContactFolderRecord)GetRecord((Element)child1);
				m_ArrayFolder.add(record);
			}
		}
	}
	protected DefaultRecord GetRecord(Element element) {
		ContactFolderRecord record = new ContactFolderRecord();
		Element data = GetElement(element, "DisplayName");
		if (data != null) {
			record.m_szDisplayName = GetElementValue(data);
		}
		data = GetElement(element, "ServerId");
		if (data != null) {
			record.m_key.szServerID = GetElementValue(data);
		}
		// ParentId is stored as the key's szClientID. Type becomes nKeyType, with 0 given as the
		// default.
		data = GetElement(element, "ParentId");
		if (data != null) {
			record.m_key.szClientID = GetElementValue(data);
		}
		data = GetElement(element, "Type");
		if (data != null) {
			record.m_key.nKeyType = GetElementInteger(data, 0);
		}
		data = GetElement(element, "Members");
		if (data != null) {
			// The text of each Member is a contact server id, added in document order.
			NodeList members = data.getElementsByTagName("Member");
			for (int loop = 0; loop < members.getLength(); loop++) {
				Node child = members.item(loop);			
				String szServerId = GetElementValue((Element)child);
				record.m_Contacts.add(szServerId);
			}
		}
		return record;
	}

	protected String SyncStream(String szNotifyGUID) {
		// The body carries only the current m_szSyncKey, inserted as is.
		String szStream = "<?xml version=\"1.0\"?>";
		szStream += "<ContactFolderSync>";
		szStream += "<SyncKey>";
		szStream += m_szSyncKey;
		szStream += "</SyncKey>";
		szStream += "</ContactFolderSync>";
		return szStream;
	}
}

/*
 * Turns the server's XML replies about workgroups into WorkgroupRecord objects, and turns a
 * WorkgroupRecord back into XML child elements for a request. The inherited xmlResponse document
 * is the shared input: GetRecord(Element) builds one record from an Add element, and GetFindList
 * and GetRecord(String) walk the Add elements and call it, either to filter by group-name prefix
 * or to find one server ID. ResponseInterpret reads the status code into m_nStatus. FetchWrite
 * writes the same child elements that GetRecord(Element) reads, leaving out zero sizes and false
 * flags, so reading them back gives the record's defaults. xmlResponse must already be loaded
 * before GetFindList runs, because it is used there without a null check.
 */
package VelteNia.Conference;

import VelteNia.DateUtil;
import VelteNia.DefaultRecord;
import VelteNia.RestConnect;
import VelteNia.StringUtils;

import android.os.Handler;

import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class RestWorkgroup extends RestConnect
{
	public ArrayList<ConferenceRecord> m_ArrayFolder;
	protected DefaultRecord m_ActionRecord;

        //***********************************************************************
	// Constructor
        //***********************************************************************
	public RestWorkgroup()
	{
		// Delegates with no Handler; the Handler is only passed on to RestConnect.
		this(null);
	}
	public RestWorkgroup(Handler handler)
	{
		super(handler);
		m_szClass = "Workgroup";
	}

	/**
	 * Returns records from every Collection whose GroupName starts with szFinaName. It also
	 * updates the sync key and m_szCollectionId from the same response as a side effect.
	 */
	public ArrayList<WorkgroupRecord> GetFindList(String szFinaName, boolean bEmailCheck)
	{
		int i;
		String sz;
		ArrayList<WorkgroupRecord> requests = new ArrayList<>();
		// The SyncKey is looked up from the response root and handed to SyncKeyElement before any
		// collection is scanned.
		Element data = GetElement(xmlResponse, "SyncKey");
		if (data != null)
		{
			sz = GetElementValue(data);
			SyncKeyElement(sz);
		}
		NodeList collects = xmlResponse.getElementsByTagName("Collection");
		for(i = 0; i < collects.getLength(); i++)
		{
			Element xmlElement = (Element) collects.item(i);
			// When the response has several Collection elements, m_szCollectionId ends up with the
			// value from the last one that carries a CollectionId.
			data = GetElement(xmlElement, "CollectionId");
			if (data != null)
				m_szCollectionId = GetElementValue(data);

			NodeList records = xmlElement.getElementsByTagName("Add");
			for(int j=0; j < records.getLength(); j++)
			{
				Node node = records.item(j);
				// Each Add is parsed in full before the name test, so GetRecord(Element) runs even
				// for records that are then dropped.
				WorkgroupRecord record = (WorkgroupRecord) this.GetRecord((Element)node);
				xmlElement = GetElement((Element)node, "ApplicationData");
				// Prefix match: searching for Dev keeps Dev Team and Devops but not My Dev.
				if (GetFindSubject(xmlElement, szFinaName))
					requests.add(record);
			}
		}
		return requests;
	}

    /**
     * Returns true only when a GroupName element exists and its text starts with szFindName. The
     * test is case-sensitive, so Dev does not match dev team. An empty search string matches every
     * group that has a GroupName.
     */
    private boolean GetFindSubject(Element element, String szFindName)
    {
        boolean bReturn = false;
        String szGroupName;

        Element data  = GetElement(element, "GroupName");
        if(data == null)
        {
            bReturn = false;
        }
        else
        {
            szGroupName = GetElementValue(data);
            if(szGroupName.startsWith(szFindName) == true)
                bReturn = true;
        }
        return bReturn;
    }
    /**
     * Scans every Add element in the whole response, not one collection, and parses each one. It
     * returns the first record whose server ID equals szServerId exactly, and returns null when
     * there is no response or no match.
     */
    @Override
    public DefaultRecord GetRecord(String szServerId)
    {
        WorkgroupRecord record;
        Node node;
        // Find the added record with the given server ID.
        if (xmlResponse != null)
        {
            NodeList Changes = xmlResponse.getElementsByTagName("Add");
            for(int i=0; i < Changes.getLength(); i++)
            {
                node   = Changes.item(i);
                record = (WorkgroupRecord) this.GetRecord((Element)node);
                if(record != null)
                {
                    if(record.m_key.szServerID.compareTo(szServerId) == 0)
                        return record;
                }
            }
            return null;
        }
        return null;
    }

	//***********************************************************************
	// Response Interpret
	//***********************************************************************
	enum Status
	{
		/**
		 * Codes are matched to m_nStatus by ordinal, so NONE is 0, SUCCESS is 1 and ERROR2 is 2.
		 * Reordering or inserting a constant changes which code each name stands for.
		 */
		NONE,
		SUCCESS,
		ERROR2,
		ERROR3,
		ERROR4,
		ERROR5,
		EXCHANGE_ERROR,
		ACCESS_DENY,
		REQUEST_TIMEOUT,
		MISMATCH_KEY,
		INCORRECT_FORMAT,
		UNKNOWN_ERROR;
    };
    /**
     * Sets m_nStatus from the Status element and then hands each Collection element to
     * ResponseRecords together with the inherited m_nIndex.
     */
    @Override
    protected void ResponseInterpret()
    {
        int i;
        if (xmlResponse != null)
        {
            Element data = GetElement(xmlResponse, "Status");
            if (data != null)
            {
                m_nStatus = GetElementInteger(data, 0);
            }
            else
            {
                // A reply with no Status element counts as success, stored as ordinal 1.
                m_nStatus = Status.SUCCESS.ordinal();
            }

            NodeList Changes = xmlResponse.getElementsByTagName("Collection");
            for(i=0; i < Changes.getLength(); i++)
            {
                Node node = Changes.item(i);
                ResponseRecords((Element)node, m_nIndex);
            }
        }
    }
    private void ResponseRecords(Element xmlElement, int nIndex)
    {
        if (xmlResponse == null)
        {
            return;
        }
    }
        /**
         * Starts from a new record holding constructor defaults and the sync key of the given
         * element. It then overwrites only the fields whose child element appears under
         * ApplicationData. An Add without ApplicationData yields a record with just the key and
         * the defaults.
         */
        @Override
        protected DefaultRecord GetRecord(Element element)
        {
            WorkgroupRecord record = new WorkgroupRecord();
                record.m_key =  this.GetSyncKey(element);

                element = GetElement(element, "ApplicationData");
                if (element != null)
                {
                    Element data;
                    data  = GetElement(element, "GroupName");
                    if (data != null)
                        record.szGroupName = GetElementValue(data);
                    data  = GetElement(element, "ParentId");
                    if (data != null)
                        record.nParentId = GetElementInteger(data, 0);
                    data  = GetElement(element, "ConferenceType");
                    if (data != null)
                        record.nConferenceType = GetElementInteger(data, 0);
                    data  = GetElement(element, "AccessMode");
                    if (data != null)
                        record.nAccessMode = GetElementInteger(data, 0);
                    data  = GetElement(element, "OpenMode");
                    if (data != null)
                        record.nOpenMode = GetElementInteger(data, 0);

                    data  = GetElement(element, "ServiceType");
                    if (data != null)
                        record.nServiceType = GetElementInteger(data, 0);
                    data  = GetElement(element, "Assign");
                    if (data != null)
                        record.nAssign = GetElementInteger(data, 0);
                    data  = GetElement(element, "Note");
                    if (data != null)
                        record.szNote = GetElementValue(data);
                    data  = GetElement(element, "CreationDate");
                    if (data != null)
                        record.dtCreate = GetDateTimeParser(GetElementValue(data), "yyyyMMdd'T'HHmmss'Z'");
                    data  = GetElement(element, "RevisionDate");
                    if (data != null)
                        record.dtRevision = GetDateTimeParser(GetElementValue(data), "yyyyMMdd'T'HHmmss'Z'");
                    data  = GetElement(element, "TotalSize");
                    if (data != null)
                        record.lTotalSize = GetElementInteger(data, 0);
                    data  = GetElement(element, "TotalCount");
                    if (data != null)
                        record.lTotalCount = GetElementInteger(data, 0);
                    data  = GetElement(element, "PageRecord");
                    if (data != null)
                        record.nPageRecord = GetElementInteger(data, 0);
                    data  = GetElement(element, "UnitSize");
                    if (data != null)
                        record.lUnitSize = GetElementInteger(data, 0);
                    data  = GetElement(element, "FolderSize");
                    if (data != null)
                        record.lFolderSize = GetElementInteger(data, 0);
                    data  = GetElement(element, "MemberRequest");
                    // Any integer above zero gives true, while 0 and negative values give false;
                    // the same rule applies to the two flags below.
                    if (data != null)
                        record.bMemberRequest = ( GetElementInteger(data, 0) > 0? true: false);
                    data  = GetElement(element, "SharedSchedule");
                    if (data != null)
                        record.bShareSchedule = ( GetElementInteger(data, 0) > 0? true: false);
                    data  = GetElement(element, "MemberRegister");
                    if (data != null)
                        record.bRegister = ( GetElementInteger(data, 0) > 0? true: false);
                    data  = GetElement(element, "MemberRole");
                    if (data != null)
                        record.nMemberRole = GetElementInteger(data, 0);
                    
                }
            return record;
        }
	/**
	 * Builds only the inner child elements, with no enclosing element, in a fixed order. GroupName
	 * through Assign are always written; the later elements only when their condition holds.
	 */
	@Override
	public String FetchWrite(DefaultRecord fetch)
	{
		  WorkgroupRecord record = (WorkgroupRecord) fetch;
		  String xmlReturn = "";

		  xmlReturn += "<GroupName>";
		  // Group name and note text pass through StringUtils.ConvertTextToHtml before being
		  // placed between tags.
		  xmlReturn += StringUtils.ConvertTextToHtml(record.szGroupName);
		  xmlReturn += "</GroupName>";
		  
		  xmlReturn += "<ParentId>";
		  xmlReturn += record.nParentId;
		  xmlReturn += "</ParentId>";

		  xmlReturn += "<ConferenceType>";
		  xmlReturn += record.nConferenceType;
		  xmlReturn += "</ConferenceType>";
		  
		  xmlReturn += "<AccessMode>";
		  xmlReturn += record.nAccessMode;
		  xmlReturn += "</AccessMode>";
		  
		  xmlReturn += "<OpenMode>";
		  xmlReturn += record.nOpenMode;
		  xmlReturn += "</OpenMode>";

		  xmlReturn += "<ServiceType>";
		  xmlReturn += record.nServiceType;
		  xmlReturn += "</ServiceType>";

		  xmlReturn += "<Assign>";
		  xmlReturn += record.nAssign;
		  xmlReturn += "</Assign>";
		  
		  // A date is written only when it is non-null and is not the same object as
		  // DateUtil.MinValue; otherwise the element is left out.
		  if (record.dtCreate != null && record.dtCreate != DateUtil.MinValue)
		  {
			  xmlReturn += "<CreationDate>";
			  xmlReturn += GetDateTimeString(record.dtCreate, "yyyyMMdd'T'HHmmss'Z'");
			  xmlReturn += "</CreationDate>";
		  }
		  
		  if (record.dtRevision != null && record.dtRevision != DateUtil.MinValue)
		  {
			  xmlReturn += "<RevisionDate>";
			  xmlReturn += GetDateTimeString(record.dtRevision, "yyyyMMdd'T'HHmmss'Z'");
			  xmlReturn += "</RevisionDate>";
		  }
		  // A null szNote leaves out the Note element entirely, and GetRecord(Element) then keeps
		  // the note null.
		  if (record.szNote != null)
		  {
			  xmlReturn += "<Note>";
			  xmlReturn += StringUtils.ConvertTextToHtml(record.szNote);
			  xmlReturn += "</Note>";
		  }
                  // Sizes and counts of 0 or below are left out. A 0 therefore reads back as 0,
                  // because that is the constructor default.
                  if (record.lTotalSize > 0)
                  {
                          xmlReturn += "<TotalSize>";
                          xmlReturn += record.lTotalSize;
                          xmlReturn += "</TotalSize>";
                  }
                  if (record.lTotalCount > 0)
                  {
                          xmlReturn += "<TotalCount>";
                          xmlReturn += record.lTotalCount;
                          xmlReturn += "</TotalCount>";
                  }
                  if (record.nPageRecord > 0)
                  {
                          xmlReturn += "<PageRecord>";
                          xmlReturn += record.nPageRecord;
                          xmlReturn += "</PageRecord>";
                  }
                  if (record.lUnitSize > 0)
                  {
                          xmlReturn += "<UnitSize>";
                          xmlReturn += record.lUnitSize;
                          xmlReturn += "</UnitSize>";
                  }
                  if (record.lFolderSize > 0)
                  {
                          xmlReturn += "<FolderSize>";
                          xmlReturn += record.lFolderSize;
                          xmlReturn += "</FolderSize>";
                  }
                  // Flags are written only when true, so the value emitted is always 1. A false
                  // flag is shown by the missing element, which a new record also defaults to
                  // false.
                  if (record.bMemberRequest == true)
                  {
                          xmlReturn += "<MemberRequest>";
                          xmlReturn += (record.bMemberRequest ? "1": "0");
                          xmlReturn += "</MemberRequest>";
                  }
                  if (record.bShareSchedule == true)
                  {
                          xmlReturn += "<SharedSchedule>";
                          xmlReturn += (record.bShareSchedule ? "1": "0");
                          xmlReturn += "</SharedSchedule>";
                  }
                  if (record.bRegister == true)
                  {
                          xmlReturn += "<MemberRegister>";
                          xmlReturn += (record.bRegister ? "1": "0");
                          xmlReturn += "</MemberRegister>";
                  }
		return xmlReturn;
	}
}

/*
 * Maps contact records to and from the XML exchanged over a REST sync connection, on top of the
 * RestConnect base. Reading starts from the shared xmlResponse document: each Collection's Add
 * elements become vCardRecord objects through GetRecord(Element), which fills the name, date and
 * organization fields and calls GetAddress and GetContacts for the address, phone, email and IM
 * lists. Parsed records are either filtered by name prefix or by an index bucket and returned as
 * lists, or handed to TransactionRecord when ResponseInterpret runs. Writing goes the other way:
 * FetchWrite and WriteAddressString turn a vCardRecord back into element text, and CreateMember
 * queues a new record and posts its insert XML. Reads also update the sync key and
 * m_szCollectionId as a side effect, so the last collection parsed decides the stored collection
 * id.
 */
package VelteNia.Contact;

import VelteNia.DataSync;
import VelteNia.DateUtil;
import VelteNia.DefaultRecord;
import VelteNia.RestConnect;
import VelteNia.StringUtils;

import android.os.Handler;

import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class RestContact  extends RestConnect {

    /**
     * Status codes whose ordinal positions are compared with the integer read from the response
     * Status element, so NONE is 0, SUCCESS is 1 and so on down the list; inserting, removing or
     * reordering constants changes which number each name stands for.
     */
    enum Status
    {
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
        RETRY_REQUEST,
    }


    public RestContact(){
        this(null);
    }

    public RestContact(Handler handle){
        super(handle);
        // Assigned after super(handle) returns, so it is in place before any of this object's
        // request methods build a URL.
        m_szClass = "Contacts";
    }

    /**
     * 멤버 생성요청
     * @param record 생성할 연락처
     * @return 항상 true
     */
    public boolean   CreateMember(vCardRecord record)
    {
        // A fresh client ID and the SYNC_CREATE type are set on the record before it is added to
        // restRequests, so the queued object already carries them when RequestRecord issues the
        // POST to the RegisterMember URL.
        record.m_key.szClientID = GetNewUID();
        record.nSyncType = DataSync.SYNC_CREATE;
        restRequests.add(record);

        String szUrl = GetConnectUrl("RegisterMember");
        String szXml = GetXmlInsert(record);
        RequestRecord(szUrl, "POST", RestStream(szXml), DataSync.SYNC_CREATE);

        // Returned no matter how RequestRecord fares, so the value carries no success information.
        return true;
    }

    /**
     * Name으로 연락처 검색함수.
     * @param szFinaName 검색할 이름
     * @param bEmailCheck Email 주소도 검색할지 여부
     * @return 검색된 연락처 목록
     */
    public ArrayList<vCardRecord>   GetFindList(String szFinaName, boolean bEmailCheck)
    {
        // Parses the response that is already loaded in xmlResponse rather than sending a request,
        // so a response must be present before this is called; any SyncKey element is applied
        // through SyncKeyElement first.
        ArrayList<vCardRecord> arrayFinds = new ArrayList<vCardRecord>();

        Element element = GetElement(xmlResponse, "SyncKey");
        if ( element != null)
        {
            String szSyncKey = GetElementValue(element);
            SyncKeyElement(szSyncKey);
        }

        vCardRecord record = null;
        NodeList Collects = xmlResponse.getElementsByTagName("Collection");
        for (int index = 0; index < Collects.getLength(); index++)
        {
            Element xmlElement = (Element)Collects.item(index);

            // Each Collection with a CollectionId overwrites m_szCollectionId, so after the loop
            // it holds the id of the last such Collection in document order.
            element = GetElement(xmlElement, "CollectionId");
            if ( element != null)
            {
                m_szCollectionId = GetElementValue(element);
            }

            // getElementsByTagName searches all descendants, so Add elements nested anywhere below
            // this Collection are included, not only direct children.
            NodeList Changes = xmlElement.getElementsByTagName("Add");
            for (int nodeIndex = 0; nodeIndex < Changes.getLength(); nodeIndex++)
            {
                Node node = Changes.item(nodeIndex);
                // Every Add element is fully parsed before the name test, so the cost grows with
                // the size of the whole response, not with the number of matches.
                record = (vCardRecord)GetRecord((Element)node);

                if (GetFindName(record, szFinaName, bEmailCheck) == true)
                {
                    arrayFinds.add(record);
                }
            }
        }

        return arrayFinds;
    }

    private boolean GetFindName(vCardRecord record, final String szFindName, boolean bEmailCheck)
    {
        // The test is a case-sensitive prefix match on m_szFullName; for example the query "김"
        // matches "김철수" while "철수" does not, because only the start of the name is compared.
        boolean bReturn = false;
        String szFullName = record.m_szFullName;

        if (szFullName.startsWith(szFindName))
        {
            bReturn = true;
        }
        else if (bEmailCheck)
        {
            // m_ArrayEmailAddr also receives the IMAddress values in GetContacts, so when
            // bEmailCheck is set a prefix of an IM address is enough to match as well; the first
            // matching entry returns at once.
            for (int index = 0; index<record.m_ArrayEmailAddr.size(); index++)
            {
                UnitComponent uComponent = record.m_ArrayEmailAddr.get(index);
                String szEmailAddress = uComponent.szComponent;
                if (szEmailAddress.startsWith(szFindName))
                {
                    return  true;
                }
            }
        }
        return bReturn;
    }

    /**
     * Email Address로 검색하는함수. 응답의 Collection 중 첫 번째 Add 레코드를 돌려줌.
     * @param szEmailAddress 검색할 Email 주소
     * @return 찾은 연락처, 없으면 null
     */
    public vCardRecord GetEmailAddressRecord(final String szEmailAddress)
    {
        // Returns the record parsed from the first Add element of the first Collection that
        // contains one; later Add elements and collections are never examined, and null comes back
        // when no Collection has an Add.
        vCardRecord record = null;

        Element element = GetElement(xmlResponse, "SyncKey");
        if ( element != null)
        {
            String szSyncKey = GetElementValue(element);
            SyncKeyElement(szSyncKey);
        }

        NodeList Collects = xmlResponse.getElementsByTagName("Collection");
        for (int index = 0; index < Collects.getLength(); index++)
        {
            Element xmlElement = (Element)Collects.item(index);

            element = GetElement(xmlElement, "CollectionId");
            if ( element != null)
            {
                m_szCollectionId = GetElementValue(element);
            }

            NodeList Changes = xmlElement.getElementsByTagName("Add");
            // A Collection with no Add elements is passed over, but its CollectionId has already
            // been stored above, so m_szCollectionId may name a collection that produced no
            // record.
            if (Changes.getLength() > 0)
            {
                Node node = Changes.item(0);
                record = (vCardRecord)GetRecord((Element)node);
                return record;
            }
        }
        return null;
    }

    private boolean GetEmaillAddress(Element record, final String szEmailAddress)
    {
        boolean bReturn = false;
        Element element = GetElement(record, "Email1Address");
        if (element!=null)
        {
            String szFindValue = GetElementValue(element);
            if (szEmailAddress.startsWith(szFindValue))
            {
                return true;
            }
            else
            {
                element = GetElement(record, "Email2Address");
                if (element!=null)
                {
                    szFindValue = GetElementValue(element);
                    if (szEmailAddress.startsWith(szFindValue))
                    {
                        return true;
                    }
                }
            }
        }

        return bReturn;
    }

    /**
     * Index에 의한 검색함수.
     * @param nIndex 검색할 Index
     * @return 검색된 연락처 목록
     */
    public ArrayList<vCardRecord>   GetIndexList(int nIndex)
    {
        // Same traversal as GetFindList, but each parsed record is filtered through
        // GetIndex(record, nIndex); unlike GetFindList it does not apply the SyncKey element.
        ArrayList<vCardRecord> arrayFinds = new ArrayList<vCardRecord>();
        vCardRecord record = null;
        NodeList Collects = xmlResponse.getElementsByTagName("Collection");
        for (int index = 0; index < Collects.getLength(); index++)
        {
            Element xmlElement = (Element)Collects.item(index);

            Element element = GetElement(xmlElement, "CollectionId");
            if ( element != null)
            {
                m_szCollectionId = GetElementValue(element);
            }

            NodeList Changes = xmlElement.getElementsByTagName("Add");
            for (int nodeIndex = 0; nodeIndex < Changes.getLength(); nodeIndex++)
            {
                Node node = Changes.item(nodeIndex);
                record = (vCardRecord)GetRecord((Element)node);

                if (GetIndex(record, nIndex) == true)
                {
                    arrayFinds.add(record);
                }
            }
        }

        return arrayFinds;
    }

    /**
     * Stores the bucket in m_nIndex first because ResponseInterpret passes m_nIndex on to
     * ResponseRecords; with no response loaded only the field changes, and the bucket applies
     * whenever ResponseInterpret next runs.
     */
    public void GetIndex(int nIndex)
    {
        m_nIndex = nIndex;

        if (xmlResponse != null)
        {
            ResponseInterpret();
        }
    }

    /**
     * xml Document에서 ServerId가 일치하는 레코드를 찾는 함수.
     * @param szServerId 찾을 ServerId
     * @return 찾은 레코드, 없으면 null
     */
    @Override
    public DefaultRecord GetRecord(String szServerId)
    {
        // Searches Add elements across the whole document rather than per Collection and returns
        // the first record whose ServerID equals szServerId exactly; each candidate is parsed in
        // full before the comparison.
        if (xmlResponse == null)
        {
            return null;
        }

        NodeList Changes = xmlResponse.getElementsByTagName("Add");
        for (int index = 0; index < Changes.getLength(); index++)
        {
            Node node = Changes.item(index);
            vCardRecord record = (vCardRecord)GetRecord((Element)node);
            // compareTo returning 0 means the two strings are equal character for character, so
            // the match is case-sensitive.
            if (record != null &&
                    record.m_key.szServerID.compareTo(szServerId) ==0)
            {
                return record;
            }
        }

        return null;
    }

    /**
     * 서버에서 내려받은 xml 응답을 처리해내는 함수
     */
    @Override
    protected void ResponseInterpret()
    {
        // Does nothing when no response is loaded, leaving m_nStatus and the sync key as they
        // were.
        if (xmlResponse != null)
        {
            Element element = GetElement(xmlResponse, "SyncKey");
            if ( element != null)
            {
                SyncKeyElement(GetElementValue(element));
            }

            // A response without a Status element is recorded as SUCCESS, stored as its ordinal 1,
            // so code comparing m_nStatus against Status ordinals sees success.
            element = GetElement(xmlResponse, "Status");
            if ( element != null)
            {
                m_nStatus = GetElementInteger(element, 0);
            }
            else
            {
                m_nStatus = Status.SUCCESS.ordinal();
            }

            // Each Collection goes to ResponseRecords with the current m_nIndex, so the bucket set
            // through GetIndex(int) decides which records become transactions.
            NodeList Collects = xmlResponse.getElementsByTagName("Collection");
            for (int index = 0; index < Collects.getLength(); index++)
            {
                Node node = Collects.item(index);
                ResponseRecords((Element)node, m_nIndex);
            }
        }
    }

    private void ResponseRecords(Element xmlElement, int nIndex)
    {
        // Produces nothing when restHander is null, so without a Handler this stage only yields
        // the status and sync key set in ResponseInterpret.
        if ((xmlElement != null) && (restHander != null))
        {
            // SyncKey is looked up in xmlResponse rather than in this Collection, so every
            // Collection re-applies the same document-level key.
            Element element = GetElement(xmlResponse, "SyncKey");
            if ( element != null)
            {
                SyncKeyElement(GetElementValue(element));
            }

            element = GetElement(xmlElement, "CollectionId");
            if ( element != null)
            {
                m_szCollectionId = GetElementValue(element);
            }

            NodeList Changes = xmlElement.getElementsByTagName("Add");
            for (int index = 0; index < Changes.getLength(); index++)
            {
                Node node = Changes.item(index);
                vCardRecord record = (vCardRecord)GetRecord((Element)node);
                if (GetIndex(record, nIndex))
                {
                    // Every record that passes the bucket filter is passed to TransactionRecord
                    // with SYNC_EXISTS, the same sync type for all records in the response.
                    TransactionRecord(record, DataSync.SYNC_EXISTS);
                }
            }
        }
    }


    /**
     * Buckets a record by its m_szFullName using String.compareTo, which orders by UTF-16 code
     * unit. Index 0 accepts all; 1 to 13 each take names from one Hangul syllable up to but
     * excluding the next; 14 covers 하 through names starting with 힝; 15 takes an ASCII letter as
     * first character and 16 an ASCII digit; 17 takes names outside the ㄱ to 힝 span; any other
     * value accepts all.
     */
    private boolean GetIndex(vCardRecord record, int nIndex)
    {
        boolean bReturn = false;

        if (nIndex == 0)
        {
            bReturn = true;
        }
        else
        {
            String szFullName = record.m_szFullName;
            char[] chars = szFullName.toCharArray();

            switch(nIndex)
            {
                case 1:
                    // Example: "김철수" starts with 김, which lies between 가 and 나 in code-unit order,
                    // so it compares at least "가" and below "나" and lands in bucket 1; a name that
                    // is exactly "나" equals the upper bound and falls into bucket 2 instead.
                    if ((szFullName.compareTo("가") >= 0) && szFullName.compareTo("나") < 0)
                    {
                        bReturn = true;
                    }
                    break;

                case 2:
                    if ((szFullName.compareTo("나") >= 0) && szFullName.compareTo("다") < 0)
                    {
                        bReturn = true;
                    }
                    break;

                case 3:
                    if ((szFullName.compareTo("다") >= 0) && szFullName.compareTo("라") < 0)
                    {
                        bReturn = true;
                    }
                    break;

                case 4:
                    if ((szFullName.compareTo("라") >= 0) && szFullName.compareTo("마") < 0)
                    {
                        bReturn = true;
                    }
                    break;

                case 5:
                    if ((szFullName.compareTo("마") >= 0) && szFullName.compareTo("바") < 0)
                    {
                        bReturn = true;
                    }
                    break;

                case 6:
                    if ((szFullName.compareTo("바") >= 0) && szFullName.compareTo("사") < 0)
                    {
                        bReturn = true;
                    }
                    break;

                case 7:
                    if ((szFullName.compareTo("사") >= 0) && szFullName.compareTo("아") < 0)
                    {
                        bReturn = true;
                    }
                    break;

                case 8:
                    if ((szFullName.compareTo("아") >= 0) && szFullName.compareTo("자") < 0)
                    {
                        bReturn = true;
                    }
                    break;

                case 9:
                    if ((szFullName.compareTo("자") >= 0) && szFullName.compareTo("차") < 0)
                    {
                        bReturn = true;
                    }
                    break;

                case 10:
                    if ((szFullName.compareTo("차") >= 0) && szFullName.compareTo("카") < 0)
                    {
                        bReturn = true;
                    }
                    break;

                case 11:
                    if ((szFullName.compareTo("카") >= 0) && szFullName.compareTo("타") < 0)
                    {
                        bReturn = true;
                    }
                    break;

                case 12:
                    if ((szFullName.compareTo("타") >= 0) && szFullName.compareTo("파") < 0)
                    {
                        bReturn = true;
                    }
                    break;

                case 13:
                    if ((szFullName.compareTo("파") >= 0) && szFullName.compareTo("하") < 0)
                    {
                        bReturn = true;
                    }
                    break;

                case 14:
                    // The extra startsWith catches names beginning with 힝 itself, since "힝" or
                    // "힝수" compare equal to or above the upper bound; syllables that come after 힝,
                    // such as 힣, fall outside this bucket.
                    if (((szFullName.compareTo("하") >= 0) && szFullName.compareTo("힝") < 0) ||
                            (szFullName.startsWith("힝")))
                    {
                        bReturn = true;
                    }
                    break;


                case 15:
                    // Only the first character is inspected and only the ASCII ranges count, so a
                    // name beginning with a full-width or accented letter does not qualify.
                    if (((chars[0]>= 'A') && (chars[0]<= 'Z')) || ((chars[0]>= 'a') && (chars[0]<= 'z')))
                    {
                        bReturn = true;
                    }
                    break;

                case 16:
                    if ((chars[0]>= '0') && (chars[0]<= '9'))
                    {
                        bReturn = true;
                    }
                    break;

                case 17:
                    // Inverted test: names inside the ㄱ to 힝 span break out with false and
                    // everything else is accepted, for example "Alice", whose 'A' precedes ㄱ, so
                    // this bucket overlaps buckets 15 and 16.
                    if (((szFullName.compareTo("ㄱ") >= 0) && szFullName.compareTo("힝") < 0) ||
                            (szFullName.startsWith("힝")))
                    {
                        break;
                    }
                    bReturn = true;
                    break;

                // Indexes above 17 or below 0 accept every record, the same as 0.
                default:
                    bReturn = true;
                    break;
            }
        }

        return bReturn;
    }

    @Override
    protected DefaultRecord GetRecord(Element record)
    {
        // Builds one vCardRecord from an Add element; when ApplicationData is absent only the key
        // from GetSyncKey is filled in and the later name fallback does not run.
        vCardRecord vcfDocument = new vCardRecord();
        vcfDocument.m_key = GetSyncKey(record);

        Element element = GetElement(record, "ApplicationData");
        if (element !=null)
        {
            // FileAs feeds m_szFullName, which both the name search and the index buckets read;
            // the fallback at the end of the block covers records without it.
            Element value = GetElement(element, "FileAs");
            if (value != null)
            {
                vcfDocument.m_szFullName = GetElementValue(value);
            }

            value = GetElement(element, "LastName");
            if (value != null)
            {
                vcfDocument.m_szFamilyName = GetElementValue(value);
            }

            value = GetElement(element, "FirstName");
            if (value != null)
            {
                vcfDocument.m_szFirstName = GetElementValue(value);
            }

            value = GetElement(element, "MiddleName");
            if (value != null)
            {
                vcfDocument.m_szMiddleName = GetElementValue(value);
            }

            value = GetElement(element, "Anniversary");
            if (value != null)
            {
                // Anniversary and Birthday are read with different patterns, the compact
                // yyyyMMdd'T'HHmmss'Z' without separators and the extended form with dashes,
                // colons and milliseconds, so each element must arrive in its own shape.
                vcfDocument.m_dtAnniversary = GetDateTimeParser(GetElementValue(value), "yyyyMMdd'T'HHmmss'Z'");
            }

            value = GetElement(element, "Spouse");
            if (value != null)
            {
                vcfDocument.m_szSpouse = GetElementValue(value);
            }

            value = GetElement(element, "Birthday");
            if (value != null)
            {
                vcfDocument.m_dtBirthday = GetDateTimeParser(GetElementValue(value), "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
            }

            value = GetElement(element, "CompanyName");
            if (value != null)
            {
                // CompanyName, Department, Title and JobTitle pass through ConvertHtmlToText here,
                // and FetchWrite applies ConvertTextToHtml to the same four fields when writing
                // them.
                vcfDocument.m_szOrganization = StringUtils.ConvertHtmlToText(GetElementValue(value));
            }

            value = GetElement(element, "Department");
            if (value != null)
            {
                vcfDocument.m_szTeam = StringUtils.ConvertHtmlToText(GetElementValue(value));
            }

            // Title is stored in m_szRole and JobTitle in m_szTitle; FetchWrite keeps the same
            // pairing, so the two round-trip to their own elements.
            value = GetElement(element, "Title");
            if (value != null)
            {
                vcfDocument.m_szRole = StringUtils.ConvertHtmlToText(GetElementValue(value));
            }

            value = GetElement(element, "JobTitle");
            if (value != null)
            {
                vcfDocument.m_szTitle = StringUtils.ConvertHtmlToText(GetElementValue(value));
            }

            value = GetElement(element, "AssistantName");
            if (value != null)
            {
                vcfDocument.m_szAgent = GetElementValue(value);
            }

            value = GetElement(element, "YomiFirstName");
            if (value != null)
            {
                vcfDocument.m_szYomiFirstName = StringUtils.ConvertHtmlToText(GetElementValue(value));
            }

            value = GetElement(element, "YomiLastName");
            if (value != null)
            {
                vcfDocument.m_szYomiLastName = StringUtils.ConvertHtmlToText(GetElementValue(value));
            }

            value = GetElement(element, "YomiCompanyName");
            if (value != null)
            {
                // YomiCompanyName lands in m_szCompanyName, a different field from
                // m_szOrganization, which holds CompanyName.
                vcfDocument.m_szCompanyName = StringUtils.ConvertHtmlToText(GetElementValue(value));
            }

            value = GetElement(element, "OfficeLocation");
            if (value != null)
            {
                vcfDocument.m_szOfficeLocation = StringUtils.ConvertHtmlToText(GetElementValue(value));
            }

            value = GetElement(element, "WebPage");
            if (value != null)
            {
                vcfDocument.m_szURL = GetElementValue(value);
            }

            value = GetElement(element, "Picture");
            if (value != null)
            {
                // The Picture text is kept unchanged as m_szPictureEncoding, and FetchWrite writes
                // it back in the same form.
                vcfDocument.m_szPictureEncoding= GetElementValue(value);
            }

            // GetAddress and GetContacts append to the record's address, telephone and email
            // lists, so those lists must already exist on a newly created vCardRecord.
            GetAddress(element, vcfDocument);
            GetContacts(element, vcfDocument);

            // not yet implementation
            value = GetElement(element, "Categories");
            value = GetElement(element, "Children");

            value = GetElement(element, "CustomerId");
            if (value != null)
            {
                vcfDocument.m_szCustomerId = GetElementValue(value);
            }

            value = GetElement(element, "GovermentId");
            if (value != null)
            {
                vcfDocument.m_szGovermentId = GetElementValue(value);
            }

            value = GetElement(element, "ManagerName");
            if (value != null)
            {
                vcfDocument.m_szManagerName = GetElementValue(value);
            }

            value = GetElement(element, "CompanyMainPhone");
            value = GetElement(element, "AccountName");
            if (value != null)
            {
                vcfDocument.m_szAccountName = GetElementValue(value);
            }

            value = GetElement(element, "NickName");
            if (value != null)
            {
                vcfDocument.m_szNickName = GetElementValue(value);
            }

            value = GetElement(element, "MMS");
            if (value != null)
            {
                vcfDocument.m_szMMS = GetElementValue(value);
            }

            value = GetElement(element, "Attributes");
            value = GetElement(element, "Groups");
            value = GetElement(element, "AttributeGroups");
            value = GetElement(element, "Messages");

            // 관계 id와 이미지 동기화 상태값
            value = GetElement(element, "RelationNick");
            if (value != null)
            {
                vcfDocument.m_szRelationId = GetElementValue(value);
            }

            value = GetElement(element, "ImageSync");
            if (value != null)
            {
                String szValue = GetElementValue(value);
                // Empty ImageSync text leaves m_nImageSync untouched; non-numeric text makes
                // Integer.parseInt throw NumberFormatException, which nothing in this method
                // catches.
                if (!StringUtils.isNullOrEmpty(szValue))
                {
                    vcfDocument.m_nImageSync = Integer.parseInt(GetElementValue(value));
                }
            }

            // The fallback display name is LastName followed by FirstName with no separator, for
            // example "김" and "철수" give "김철수"; missing parts count as empty, so with neither
            // present the name becomes an empty string rather than null.
            if (StringUtils.isNullOrEmpty(vcfDocument.m_szFullName))
            {
                vcfDocument.m_szFullName = new StringBuilder().append(vcfDocument.m_szFamilyName == null ? "" : vcfDocument.m_szFamilyName).append(vcfDocument.m_szFirstName == null ? "" : vcfDocument.m_szFirstName).toString();
            }
        }

        return vcfDocument;
    }

    private void GetAddress(Element element, vCardRecord record)
    {
        // Builds up to three AddressComponent entries, home, business and other, each created only
        // when at least one of its five elements is present and added to m_ArrayAddress in that
        // order.
        int nAdrDepth = 0;
        AddressComponent adrComponent = null;
        Element value = GetElement(element, "HomeAddressCity");
        if (value != null)
        {
            // nAdrDepth is still 0 here, so a present city always starts a new component; the
            // later fields create one only if none exists yet.
            if (nAdrDepth == 0)
            {
                adrComponent = new AddressComponent();
            }
            adrComponent.m_szLocality = StringUtils.ConvertHtmlToText(GetElementValue(value));
        }

        value = GetElement(element, "HomeAddressStreet");
        if (value != null)
        {
            if (adrComponent == null)
            {
                adrComponent = new AddressComponent();
            }

            adrComponent.m_szStreet = StringUtils.ConvertHtmlToText(GetElementValue(value));
        }

        value = GetElement(element, "HomeAddressState");
        if (value != null)
        {
            if (adrComponent == null)
            {
                adrComponent = new AddressComponent();
            }

            adrComponent.m_szRegion = StringUtils.ConvertHtmlToText(GetElementValue(value));
        }

        value = GetElement(element, "HomeAddressPostalCode");
        if (value != null)
        {
            if (adrComponent == null)
            {
                adrComponent = new AddressComponent();
            }

            adrComponent.m_szPostalCode= StringUtils.ConvertHtmlToText(GetElementValue(value));
        }

        value = GetElement(element, "HomeAddressCountry");
        if (value != null)
        {
            if (adrComponent == null)
            {
                adrComponent = new AddressComponent();
            }

            adrComponent.m_szCountry = StringUtils.ConvertHtmlToText(GetElementValue(value));
        }

        if (adrComponent != null)
        {
            // The type is stamped once after all five fields are read so WriteAddressString can
            // choose the matching tag set.
            adrComponent.m_nAddressType = ContactPoint.HOME_ADRTYPE.ordinal();
            record.m_ArrayAddress.add(adrComponent);
        }


        // Reset before the business group so its fields never land in the home component.
        adrComponent = null;
        nAdrDepth = 0;

        value = GetElement(element, "BusinessAddressCity");
        if (value != null)
        {
            if (nAdrDepth == 0)
            {
                adrComponent = new AddressComponent();
            }
            adrComponent.m_szLocality = StringUtils.ConvertHtmlToText(GetElementValue(value));
        }

        // The business group mixes BusinessAddressCity and BusinessAddressCountry with
        // BusinessStreet, BusinessState and BusinessPostalCode; WriteAddressString writes the same
        // names, so read and write stay aligned.
        value = GetElement(element, "BusinessStreet");
        if (value != null)
        {
            if (adrComponent == null)
            {
                adrComponent = new AddressComponent();
            }

            adrComponent.m_szStreet = StringUtils.ConvertHtmlToText(GetElementValue(value));
        }

        value = GetElement(element, "BusinessState");
        if (value != null)
        {
            if (adrComponent == null)
            {
                adrComponent = new AddressComponent();
            }

            adrComponent.m_szRegion = StringUtils.ConvertHtmlToText(GetElementValue(value));
        }

        value = GetElement(element, "BusinessPostalCode");
        if (value != null)
        {
            if (adrComponent == null)
            {
                adrComponent = new AddressComponent();
            }

            adrComponent.m_szPostalCode= StringUtils.ConvertHtmlToText(GetElementValue(value));
        }

        value = GetElement(element, "BusinessAddressCountry");
        if (value != null)
        {
            if (adrComponent == null)
            {
                adrComponent = new AddressComponent();
            }

            adrComponent.m_szCountry = StringUtils.ConvertHtmlToText(GetElementValue(value));
        }

        if (adrComponent != null)
        {
            adrComponent.m_nAddressType = ContactPoint.WORK_ADRTYPE.ordinal();
            record.m_ArrayAddress.add(adrComponent);
        }


        // Reset again so the other-address fields start from a fresh component.
        adrComponent = null;
        nAdrDepth = 0;

        value = GetElement(element, "OtherAddressCity");
        if (value != null)
        {
            if (nAdrDepth == 0)
            {
                adrComponent = new AddressComponent();
            }
            adrComponent.m_szLocality = StringUtils.ConvertHtmlToText(GetElementValue(value));
        }

        value = GetElement(element, "OtherAddressStreet");
        if (value != null)
        {
            if (adrComponent == null)
            {
                adrComponent = new AddressComponent();
            }

            adrComponent.m_szStreet = StringUtils.ConvertHtmlToText(GetElementValue(value));
        }

        value = GetElement(element, "OtherAddressState");
        if (value != null)
        {
            if (adrComponent == null)
            {
                adrComponent = new AddressComponent();
            }

            adrComponent.m_szRegion = StringUtils.ConvertHtmlToText(GetElementValue(value));
        }

        value = GetElement(element, "OtherAddressPostalCode");
        if (value != null)
        {
            if (adrComponent == null)
            {
                adrComponent = new AddressComponent();
            }

            adrComponent.m_szPostalCode= StringUtils.ConvertHtmlToText(GetElementValue(value));
        }

        value = GetElement(element, "OtherAddressCountry");
        if (value != null)
        {
            if (adrComponent == null)
            {
                adrComponent = new AddressComponent();
            }

            adrComponent.m_szCountry = StringUtils.ConvertHtmlToText(GetElementValue(value));
        }

        if (adrComponent != null)
        {
            adrComponent.m_nAddressType = ContactPoint.ETC_ADRTYPE.ordinal();
            record.m_ArrayAddress.add(adrComponent);
        }
    }

    private void GetContacts(Element element, vCardRecord record)
    {
        // Each present element becomes one UnitComponent tagged with a ContactPoint; phone numbers
        // go to m_ArrayTelephoneNumber while email and IM addresses share m_ArrayEmailAddr, and
        // list order follows the lookups below.
        Element value = GetElement(element, "AssistantPhoneNumber");
        if (value != null)
        {
            record.m_ArrayTelephoneNumber.add(GetContact(ContactPoint.ASSISTANT_PHONETYPE, GetElementValue(value)));
        }

        value = GetElement(element, "HomePhoneNumber");
        if (value != null)
        {
            record.m_ArrayTelephoneNumber.add(GetContact(ContactPoint.HOME_PHONETYPE, GetElementValue(value)));
        }

        value = GetElement(element, "Home2PhoneNumber");
        if (value != null)
        {
            record.m_ArrayTelephoneNumber.add(GetContact(ContactPoint.HOME_PHONETYPE2, GetElementValue(value)));
        }

        value = GetElement(element, "Email1Address");
        if (value != null)
        {
            record.m_ArrayEmailAddr.add(GetContact(ContactPoint.EMAIL_ADDRESS, GetElementValue(value)));
        }

        value = GetElement(element, "Email2Address");
        if (value != null)
        {
            record.m_ArrayEmailAddr.add(GetContact(ContactPoint.EMAIL_ADDRESS2, GetElementValue(value)));
        }

        value = GetElement(element, "Email3Address");
        if (value != null)
        {
            record.m_ArrayEmailAddr.add(GetContact(ContactPoint.EMAIL_ADDRESS3, GetElementValue(value)));
        }

        value = GetElement(element, "BusinessPhoneNumber");
        if (value != null)
        {
            record.m_ArrayTelephoneNumber.add(GetContact(ContactPoint.WORK_PHONETYPE, GetElementValue(value)));
        }

        value = GetElement(element, "Business2PhoneNumber");
        if (value != null)
        {
            record.m_ArrayTelephoneNumber.add(GetContact(ContactPoint.WORK_PHONETYPE2, GetElementValue(value)));
        }

        value = GetElement(element, "HomeFaxNumber");
        if (value != null)
        {
            record.m_ArrayTelephoneNumber.add(GetContact(ContactPoint.FAX_PHONETYPE, GetElementValue(value)));
        }

        value = GetElement(element, "BusinessFaxNumber");
        if (value != null)
        {
            record.m_ArrayTelephoneNumber.add(GetContact(ContactPoint.WORKFAX_PHONETYPE, GetElementValue(value)));
        }

        value = GetElement(element, "MobilePhoneNumber");
        if (value != null)
        {
            record.m_ArrayTelephoneNumber.add(GetContact(ContactPoint.CELL_PHONETYPE, GetElementValue(value)));
        }

        value = GetElement(element, "PagerNumber");
        if (value != null)
        {
            record.m_ArrayTelephoneNumber.add(GetContact(ContactPoint.PAGER_PHONETYPE, GetElementValue(value)));
        }

        value = GetElement(element, "RadioPhoneNumber");
        if (value != null)
        {
            record.m_ArrayTelephoneNumber.add(GetContact(ContactPoint.RADIO_PHONETYPE, GetElementValue(value)));
        }

        value = GetElement(element, "CarPhoneNumber");
        if (value != null)
        {
            record.m_ArrayTelephoneNumber.add(GetContact(ContactPoint.CAR_PHONETYPE, GetElementValue(value)));
        }

        // IM addresses are stored in the email list, which is why the email check in GetFindName
        // also matches them.
        value = GetElement(element, "IMAddress");
        if (value != null)
        {
            record.m_ArrayEmailAddr.add(GetContact(ContactPoint.IM_ADDRESS, GetElementValue(value)));
        }

        value = GetElement(element, "IMAddress2");
        if (value != null)
        {
            record.m_ArrayEmailAddr.add(GetContact(ContactPoint.IM_ADDRESS2, GetElementValue(value)));
        }

        value = GetElement(element, "IMAddress3");
        if (value != null)
        {
            record.m_ArrayEmailAddr.add(GetContact(ContactPoint.IM_ADDRESS3, GetElementValue(value)));
        }

        // CompanyMainPhone is read here into the telephone list as COMPANY_PHONETYPE.
        value = GetElement(element, "CompanyMainPhone");
        if (value != null)
        {
            record.m_ArrayTelephoneNumber.add(GetContact(ContactPoint.COMPANY_PHONETYPE, GetElementValue(value)));
        }
    }


    public UnitComponent GetContact(ContactPoint nContact, String szValue)
    {
        // nUnit holds the ContactPoint ordinal, which GetCommunicationString maps back to an
        // element name; for example MobilePhoneNumber becomes CELL_PHONETYPE here, and that
        // ordinal gives MobilePhoneNumber again on write.
        UnitComponent component = new UnitComponent();

        component.nUnit = nContact.ordinal();
        component.szComponent = szValue;
        return component;
    }

    public String GetCommunicationString(int nType)
    {
        // Inverse of the GetContacts mapping: returns the element name for a ContactPoint ordinal,
        // or null for the VIDEO, VOICE, MODEM, ISDN and PCS types and for any number not listed,
        // and FetchWrite skips entries that get null.
        String szReturn = null;
        if (nType == ContactPoint.ASSISTANT_PHONETYPE.ordinal())
        {
            szReturn = "AssistantPhoneNumber";
        }
        else if (nType == ContactPoint.HOME_PHONETYPE.ordinal())
        {
            szReturn = "HomePhoneNumber";
        }
        else if (nType == ContactPoint.HOME_PHONETYPE2.ordinal())
        {
            szReturn = "Home2PhoneNumber";
        }
        else if (nType == ContactPoint.EMAIL_ADDRESS.ordinal())
        {
            szReturn = "Email1Address";
        }
        else if (nType == ContactPoint.EMAIL_ADDRESS2.ordinal())
        {
            szReturn = "Email2Address";
        }
        else if (nType == ContactPoint.EMAIL_ADDRESS3.ordinal())
        {
            szReturn = "Email3Address";
        }
        else if (nType == ContactPoint.COMPANY_PHONETYPE.ordinal())
        {
            szReturn = "CompanyMainPhone";
        }
        else if (nType == ContactPoint.WORK_PHONETYPE.ordinal())
        {
            szReturn = "BusinessPhoneNumber";
        }
        else if (nType == ContactPoint.WORK_PHONETYPE2.ordinal())
        {
            szReturn = "Business2PhoneNumber";
        }
        else if (nType == ContactPoint.FAX_PHONETYPE.ordinal())
        {
            szReturn = "HomeFaxNumber";
        }
        else if (nType == ContactPoint.WORKFAX_PHONETYPE.ordinal())
        {
            szReturn = "BusinessFaxNumber";
        }
        else if (nType == ContactPoint.CELL_PHONETYPE.ordinal())
        {
            szReturn = "MobilePhoneNumber";
        }
        else if (nType == ContactPoint.VIDEO_PHONETYPE.ordinal())
        {

        }
        else if (nType == ContactPoint.PAGER_PHONETYPE.ordinal())
        {
            szReturn = "PagerNumber";
        }
        else if (nType == ContactPoint.RADIO_PHONETYPE.ordinal())
        {
            szReturn = "RadioPhoneNumber";
        }
        else if (nType == ContactPoint.CAR_PHONETYPE.ordinal())
        {
            szReturn = "CarPhoneNumber";
        }
        else if (nType == ContactPoint.VOICE_PHONETYPE.ordinal())
        {

        }
        else if (nType == ContactPoint.MODEM_PHONETYPE.ordinal())
        {

        }
        else if (nType == ContactPoint.ISDN_PHONETYPE.ordinal())
        {

        }
        else if (nType == ContactPoint.PCS_PHONETYPE.ordinal())
        {

        }
        else if (nType == ContactPoint.IM_ADDRESS.ordinal())
        {
            szReturn = "IMAddress";
        }
        else if (nType == ContactPoint.IM_ADDRESS2.ordinal())
        {
            szReturn = "IMAddress2";
        }
        else if (nType == ContactPoint.IM_ADDRESS3.ordinal())
        {
            szReturn = "IMAddress3";
        }
        return szReturn;
    }

    @Override
    public String FetchWrite(DefaultRecord fetch)
    {
        // Produces a run of sibling elements with no enclosing element; each optional string field
        // is written only when it is non-null and non-empty.
        StringBuilder xmlReturn = new StringBuilder(1024);
        // The cast requires a vCardRecord; any other DefaultRecord subtype throws
        // ClassCastException here.
        vCardRecord vcfDocument =  (vCardRecord)fetch;

        // Elements are written in a fixed order: names, birthday, organization fields, web page,
        // picture, phones, email and IM addresses, then addresses.
        if (!StringUtils.isNullOrEmpty(vcfDocument.m_szFullName))
        {
            xmlReturn.append("<FileAs>");
            xmlReturn.append(vcfDocument.m_szFullName);
            xmlReturn.append("</FileAs>");
        }

        if (!StringUtils.isNullOrEmpty(vcfDocument.m_szFirstName))
        {
            xmlReturn.append("<FirstName>");
            xmlReturn.append(vcfDocument.m_szFirstName);
            xmlReturn.append("</FirstName>");
        }

        if (!StringUtils.isNullOrEmpty(vcfDocument.m_szMiddleName))
        {

            xmlReturn.append("<MiddleName>");
            xmlReturn.append(vcfDocument.m_szMiddleName);
            xmlReturn.append("</MiddleName>");
        }

        if (!StringUtils.isNullOrEmpty(vcfDocument.m_szFamilyName))
        {

            xmlReturn.append("<LastName>");
            xmlReturn.append(vcfDocument.m_szFamilyName);
            xmlReturn.append("</LastName>");
        }

        // Birthday is omitted when null or when it is DateUtil.MinValue, compared by reference; it
        // is written in the same extended pattern GetRecord uses to read it.
        if ((vcfDocument.m_dtBirthday != null) && (vcfDocument.m_dtBirthday != DateUtil.MinValue))
        {
            xmlReturn.append("<Birthday>");
            xmlReturn.append(GetDateTimeString(vcfDocument.m_dtBirthday, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"));
            xmlReturn.append("</Birthday>");
        }

        if (!StringUtils.isNullOrEmpty(vcfDocument.m_szOrganization))
        {
            xmlReturn.append("<CompanyName>");
            xmlReturn.append(StringUtils.ConvertTextToHtml(vcfDocument.m_szOrganization));
            xmlReturn.append("</CompanyName>");
        }

        if (!StringUtils.isNullOrEmpty(vcfDocument.m_szTeam))
        {
            xmlReturn.append("<Department>");
            xmlReturn.append(StringUtils.ConvertTextToHtml(vcfDocument.m_szTeam));
            xmlReturn.append("</Department>");
        }

        if (!StringUtils.isNullOrEmpty(vcfDocument.m_szTitle))
        {
            xmlReturn.append("<JobTitle>");
            xmlReturn.append(StringUtils.ConvertTextToHtml(vcfDocument.m_szTitle));
            xmlReturn.append("</JobTitle>");
        }

        if (!StringUtils.isNullOrEmpty(vcfDocument.m_szRole))
        {
            xmlReturn.append("<Title>");
            xmlReturn.append(StringUtils.ConvertTextToHtml(vcfDocument.m_szRole));
            xmlReturn.append("</Title>");
        }

        if (!StringUtils.isNullOrEmpty(vcfDocument.m_szURL))
        {
            xmlReturn.append("<WebPage>");
            xmlReturn.append(vcfDocument.m_szURL);
            xmlReturn.append("</WebPage>");
        }

        if (!StringUtils.isNullOrEmpty(vcfDocument.m_szPictureEncoding))
        {
            xmlReturn.append("<Picture>");
            xmlReturn.append(vcfDocument.m_szPictureEncoding);
            xmlReturn.append("</Picture>");
        }

        // Entries whose type has no element name are skipped; for example a VIDEO_PHONETYPE number
        // gets null from GetCommunicationString and produces no output.
        for (int index = 0; index<vcfDocument.m_ArrayTelephoneNumber.size(); index++)
        {
            String szCoummunication = GetCommunicationString(vcfDocument.m_ArrayTelephoneNumber.get(index).nUnit);
            if (szCoummunication != null)
            {
                xmlReturn.append(String.format("<%s>", szCoummunication));
                xmlReturn.append(vcfDocument.m_ArrayTelephoneNumber.get(index).szComponent);
                xmlReturn.append(String.format("</%s>", szCoummunication));
            }
        }

        // This list also holds IM addresses, which come out as IMAddress, IMAddress2 or IMAddress3
        // elements.
        for (int index = 0; index<vcfDocument.m_ArrayEmailAddr.size(); index++)
        {
            String szCoummunication = GetCommunicationString(vcfDocument.m_ArrayEmailAddr.get(index).nUnit);
            if (szCoummunication != null)
            {
                xmlReturn.append(String.format("<%s>", szCoummunication));
                xmlReturn.append(vcfDocument.m_ArrayEmailAddr.get(index).szComponent);
                xmlReturn.append(String.format("</%s>", szCoummunication));
            }
        }

        // Each address contributes a block of five elements chosen by its m_nAddressType.
        for (int index = 0; index<vcfDocument.m_ArrayAddress.size(); index++)
        {
            xmlReturn.append(WriteAddressString(vcfDocument.m_ArrayAddress.get(index)));
        }

        return xmlReturn.toString();
    }

    public String WriteAddressString(AddressComponent adr)
    {
        // Writes all five elements of the component's group even when a field is empty, so a
        // component read with only a city still produces street, state, postal code and country
        // elements; a type other than home, work or other yields an empty string.
        StringBuilder xmlReturn = new StringBuilder(1024);

        if (adr.m_nAddressType == ContactPoint.HOME_ADRTYPE.ordinal())
        {
            xmlReturn.append("<HomeAddressCity>");
            xmlReturn.append(StringUtils.ConvertTextToHtml(adr.m_szLocality));
            xmlReturn.append("</HomeAddressCity>");

            xmlReturn.append("<HomeAddressStreet>");
            xmlReturn.append(StringUtils.ConvertTextToHtml(adr.m_szStreet));
            xmlReturn.append("</HomeAddressStreet>");

            xmlReturn.append("<HomeAddressState>");
            xmlReturn.append(StringUtils.ConvertTextToHtml(adr.m_szRegion));
            xmlReturn.append("</HomeAddressState>");

            xmlReturn.append("<HomeAddressPostalCode>");
            xmlReturn.append(StringUtils.ConvertTextToHtml(adr.m_szPostalCode));
            xmlReturn.append("</HomeAddressPostalCode>");

            xmlReturn.append("<HomeAddressCountry>");
            xmlReturn.append(adr.m_szCountry);
            xmlReturn.append("</HomeAddressCountry>");
        }
        else if (adr.m_nAddressType == ContactPoint.WORK_ADRTYPE.ordinal())
        {
            xmlReturn.append("<BusinessAddressCity>");
            xmlReturn.append(StringUtils.ConvertTextToHtml(adr.m_szLocality));
            xmlReturn.append("</BusinessAddressCity>");

            xmlReturn.append("<BusinessStreet>");
            xmlReturn.append(StringUtils.ConvertTextToHtml(adr.m_szStreet));
            xmlReturn.append("</BusinessStreet>");

            xmlReturn.append("<BusinessState>");
            xmlReturn.append(StringUtils.ConvertTextToHtml(adr.m_szRegion));
            xmlReturn.append("</BusinessState>");

            xmlReturn.append("<BusinessPostalCode>");
            xmlReturn.append(StringUtils.ConvertTextToHtml(adr.m_szPostalCode));
            xmlReturn.append("</BusinessPostalCode>");

            xmlReturn.append("<BusinessAddressCountry>");
            xmlReturn.append(StringUtils.ConvertTextToHtml(adr.m_szCountry));
            xmlReturn.append("</BusinessAddressCountry>");
        }
        else if (adr.m_nAddressType == ContactPoint.ETC_ADRTYPE.ordinal())
        {
            xmlReturn.append("<OtherAddressCity>");
            xmlReturn.append(StringUtils.ConvertTextToHtml(adr.m_szLocality));
            xmlReturn.append("</OtherAddressCity>");

            xmlReturn.append("<OtherAddressStreet>");
            xmlReturn.append(StringUtils.ConvertTextToHtml(adr.m_szStreet));
            xmlReturn.append("</OtherAddressStreet>");

            xmlReturn.append("<OtherAddressState>");
            xmlReturn.append(StringUtils.ConvertTextToHtml(adr.m_szRegion));
            xmlReturn.append("</OtherAddressState>");

            xmlReturn.append("<OtherAddressPostalCode>");
            xmlReturn.append(StringUtils.ConvertTextToHtml(adr.m_szPostalCode));
            xmlReturn.append("</OtherAddressPostalCode>");

            xmlReturn.append("<OtherAddressCountry>");
            xmlReturn.append(StringUtils.ConvertTextToHtml(adr.m_szCountry));
            xmlReturn.append("</OtherAddressCountry>");
        }

        return  xmlReturn.toString();
    }

}

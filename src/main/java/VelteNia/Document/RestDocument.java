/*
 * Talks to the document service through RestConnect. It queues delete requests, parses sync
 * responses into DocumentRecord objects and writes records back as XML. ResponseInterpret stores
 * the response's sync key and status, then hands every Collection to ResponseRecords.
 * ResponseRecords parses each Add with GetRecord(Element) and passes it to TransactionRecord as an
 * existing record. GetRecord(String) rescans the last response for one server ID, and FetchWrite
 * produces the inner XML fields for one record.
 */
package VelteNia.Document;

import VelteNia.DataSync;
import VelteNia.DefaultRecord;
import VelteNia.ExceptionType;
import VelteNia.RestConnect;
import VelteNia.StringUtils;

import android.os.Handler;

import java.util.Date;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class RestDocument extends RestConnect {
	long m_nSerialId;
	java.util.Date m_dtRequest;

	public RestDocument() {
		this(null);
	}

	public RestDocument(Handler handler) {
		super(handler);
		// Names this connector's data class as Document for the RestConnect base.
		m_szClass = "Document";
		m_nSerialId = 0;
		m_dtRequest = new Date();
	}

	/**
	 * Only SUCCESS is used in this class, through its ordinal 1, as the default status.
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

	public boolean DeleteRecord(DocumentRecord record,
			ExceptionType nExceptionType)
	{
		record.nSyncType = DataSync.SYNC_DELETE;
		restRequests.add(record);
		RequestRecord(GetConnectUrl("Sync"), "POST",
				RestStream(GetXmlDelete(record)), DataSync.SYNC_DELETE);

		return true;
	}

	@Override
	public DefaultRecord GetRecord(String szServerId) {
		if (xmlResponse != null) {
			NodeList Changes = xmlResponse.getElementsByTagName("Add");
			for (int i = 0; i < Changes.getLength(); i++) {
				Node node = Changes.item(i);
				DocumentRecord record = (DocumentRecord) GetRecord((Element) node);
				if (record != null
						&& record.m_key.szServerID.compareTo(szServerId) == 0)
					return record;

			}
		}

		return null;
	}

	@Override
	protected void ResponseInterpret() {
		if (xmlResponse != null) {
			Element data = GetElement(xmlResponse, "SyncKey");
			if (data != null) {
				SyncKeyElement(GetElementValue(data));
			}

			// A missing Status element counts as success, giving status 1.
			data = GetElement(xmlResponse, "Status");
			if (data != null)
				m_nStatus = GetElementInteger(data, 0);
			else
				m_nStatus = Status.SUCCESS.ordinal();

			// Each Collection element, at any depth, goes to ResponseRecords along with the
			// current m_nIndex.
			NodeList collections = xmlResponse
					.getElementsByTagName("Collection");
			for (int i = 0; i < collections.getLength(); i++) {
				Node node = collections.item(i);
				ResponseRecords((Element) node, m_nIndex);
			}
		}
	}

	private void ResponseRecords(Element xmlElement, int nIndex) {
		// A collection is processed only when restHander is non-null; otherwise it is skipped
		// entirely, including its CollectionId.
		if (xmlElement != null && restHander != null) {
			Element data = GetElement(xmlResponse, "SyncKey");
			if (data != null) {
				SyncKeyElement(GetElementValue(data));
			}

			// m_szCollectionId is overwritten for each collection, so after the loop it holds the
			// last collection's ID.
			data = GetElement(xmlElement, "CollectionId");
			if (data != null) {
				m_szCollectionId = GetElementValue(data);
			}

			NodeList Changes = xmlElement.getElementsByTagName("Add");
			for (int i = 0; i < Changes.getLength(); i++) {
				Node node = Changes.item(i);
				// Each parsed Add is handed to TransactionRecord flagged SYNC_EXISTS.
				DocumentRecord record = (DocumentRecord) GetRecord((Element) node);
				TransactionRecord(record, DataSync.SYNC_EXISTS);
			}

		}
	}

	@Override
	protected DefaultRecord GetRecord(Element root) {
		DocumentRecord record = new DocumentRecord();

		record.m_key = GetSyncKey(root);

		Element element = GetElement(root, "ApplicationData");
		if (element != null) {
			Element data = GetElement(element, "LinkId");
			if (data != null)
				record.szLinkId = GetElementValue(data);

			data = GetElement(element, "DisplayName");
			if (data != null)
				record.szDisplayName = GetElementValue(data);

			// A flag is true only for an integer above 0: IsFolder 1 gives true, while 0 or -1
			// gives false.
			data = GetElement(element, "IsFolder");
			if (data != null)
				record.bIsFolder = (GetElementInteger(data, 0) > 0) ? true
						: false;

			// Both dates are parsed with the pattern yyyyMMdd'T'HHmmss'Z', in which T and Z are
			// quoted literals.
			data = GetElement(element, "CreationDate");
			if (data != null)
				record.dtCreate = GetDateTimeParser(GetElementValue(data),
						"yyyyMMdd'T'HHmmss'Z'");

			data = GetElement(element, "LastModifiedDate");
			if (data != null)
				record.dtLastModified = GetDateTimeParser(
						GetElementValue(data), "yyyyMMdd'T'HHmmss'Z'");

			data = GetElement(element, "IsHidden");
			if (data != null)
				record.bIsHidden = (GetElementInteger(data, 0) > 0) ? true
						: false;

			data = GetElement(element, "ContentLength");
			if (data != null)
				record.ContentLength = GetElementInteger(data, 0);

			data = GetElement(element, "ContentType");
			if (data != null)
				record.szContentType = GetElementValue(data);

		}

		return record;
	}

	@Override
	public String FetchWrite(DefaultRecord fetch) {
		StringBuilder xmlReturn = new StringBuilder(1024);
		DocumentRecord record = (DocumentRecord) fetch;

		xmlReturn.append("<LinkId>");
		xmlReturn.append(record.szLinkId);
		xmlReturn.append("</LinkId>");

		xmlReturn.append("<DisplayName>");
		xmlReturn.append(StringUtils.ConvertTextToHtml(record.szDisplayName));
		xmlReturn.append("</DisplayName>");

		// Flags are written as 1 or 0, which GetRecord reads back through its above-zero test.
		xmlReturn.append("<IsFolder>");
		xmlReturn.append(record.bIsFolder ? "1" : "0");
		xmlReturn.append("</IsFolder>");

		xmlReturn.append("<IsHidden>");
		xmlReturn.append(record.bIsHidden ? "1" : "0");
		xmlReturn.append("</IsHidden>");

		// Dates are written with the same pattern GetRecord uses to parse them.
		xmlReturn.append("<CreateDate>");
		xmlReturn.append(GetDateTimeString(record.dtCreate, "yyyyMMdd'T'HHmmss'Z'"));
		xmlReturn.append("</CreateDate>");

		xmlReturn.append("<LastModifiedDate>");
		xmlReturn.append(GetDateTimeString(record.dtLastModified, "yyyyMMdd'T'HHmmss'Z'"));
		xmlReturn.append("</LastModifiedDate>");

		xmlReturn.append("<ContentLength>");
		xmlReturn.append(String.format("%d", record.ContentLength));
		xmlReturn.append("</ContentLength>");

		xmlReturn.append("<ContentType>");
		xmlReturn.append(record.szContentType);
		xmlReturn.append("</ContentType>");

		return xmlReturn.toString();
	}
}

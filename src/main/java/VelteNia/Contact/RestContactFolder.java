/*
 * Fetches contact folders through RestConnect. ResponseInterpret stores the response's sync key
 * and status, then walks every Changes element. Each Add inside becomes a ContactFolderRecord
 * through GetRecord and is appended to m_ArrayFolder. SyncStream builds the request body from the
 * current sync key, and Reset clears the collected folders along with the base state.
 */
package VelteNia.Contact;

import VelteNia.DefaultRecord;
import VelteNia.RestConnect;

import android.os.Handler;

import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class RestContactFolder extends RestConnect {
	protected DefaultRecord m_ActionRecord;

	public RestContactFolder() {
		this(null);
	}

	public RestContactFolder(Handler handler) {
		super(handler);
	}

	/**
	 * Folders from each response are appended here; in this class only Reset empties the list.
	 */
	public ArrayList<ContactFolderRecord> m_ArrayFolder = new ArrayList<ContactFolderRecord>();

	/**
	 * Only SUCCESS is used in this class, through its ordinal 1, as the default status.
	 */
	private enum Status {
		NONE,
		SUCCESS,
		ERROR2,
		ERROR3,
		ERROR4,
		ERROR5,
		ERROR,
		ACCESS_DENY,
		REQUEST_TIMEOUT,
		MISMATCH_KEY,
		INCORRECT_FORMAT,
		UNKNOWN_ERROR
	}

	@Override
	public void Reset() {
		super.Reset();
		m_ArrayFolder.clear();
	}

	@Override
	protected void ResponseInterpret() {
		if (xmlResponse != null) {
			Element data = GetElement(xmlResponse, "SyncKey");
			if (data != null) {
				SyncKeyElement(GetElementValue(data));
			}

			// A missing Status element counts as success: SUCCESS.ordinal() is 1 because NONE is
			// 0.
			data = GetElement(xmlResponse, "Status");
			if (data != null)
				m_nStatus = GetElementInteger(data, 0);
			else
				m_nStatus = Status.SUCCESS.ordinal();

			// getElementsByTagName searches all descendants, so Changes elements at any depth are
			// processed in document order.
			NodeList Changes = xmlResponse.getElementsByTagName("Changes");
			for (int i = 0; i < Changes.getLength(); i++) {
				Node node = Changes.item(i);
				ResponseRecords((Element) node, m_nIndex);
			}
		}
	}

	private void ResponseRecords(Element xmlElement, int nIndex) {
		if (xmlElement != null)
		{

			NodeList Changes = xmlElement.getElementsByTagName("Add");
			for (int i = 0; i < Changes.getLength(); i++) {
				Node node = Changes.item(i);
				// Each Add element under this Changes element, at any depth, yields one folder
				// record appended in document order.
				ContactFolderRecord record = (ContactFolderRecord) GetRecord((Element) node);
				m_ArrayFolder.add(record);
			}

		}
	}

	@Override
	protected DefaultRecord GetRecord(Element element) {
		ContactFolderRecord record = new ContactFolderRecord();

		Element data = GetElement(element, "DisplayName");
		if (data != null)
			record.m_szDisplayName = GetElementValue(data);

		data = GetElement(element, "ServerId");
		if (data != null)
			record.m_key.szServerID = GetElementValue(data);

		data = GetElement(element, "ParentId");
		if (data != null)
			record.m_key.szClientID = GetElementValue(data);

		data = GetElement(element, "Type");
		if (data != null)
			record.m_key.nKeyType = GetElementInteger(data, 0);

		data = GetElement(element, "Members");
		if (data != null) {
			// The text content of each Member under Members becomes one entry in m_Contacts, in
			// document order.
			NodeList Changes = data.getElementsByTagName("Member");
			for (int i = 0; i < Changes.getLength(); i++) {
				Node node = Changes.item(i);
				record.m_Contacts.add(node.getTextContent());
			}
			return record;
		}

		return record;
	}

	@Override
	protected String SyncStream(String szNotifyGUID) {
		String szStream = "<?xml version=\"1.0\"?>";
		szStream += "<ContactFolderSync>";

		szStream += "<SyncKey>";
		szStream += m_szSyncKey;
		szStream += "</SyncKey>";

		szStream += "</ContactFolderSync>";
		return szStream;
	}

}

/*
 * Parses XML folder-sync replies into ConferenceRecord objects and keeps a local folder list in
 * step with server results. ResponseInterpret handles a full sync reply. It stores the returned
 * sync key and reads Status. It then either reports failure on m_ActionRecord or hands each Add
 * record under Changes to TransactionRecord. ResponseRecordStatus handles the reply to a single
 * create, update or delete of m_ActionRecord, chosen by m_nActionSync, and changes m_ArrayFolder
 * only on success. SyncStream builds the outgoing FolderSync request.
 */
package VelteNia.Conference;

import VelteNia.DataSync;
import VelteNia.DefaultRecord;
import VelteNia.RestConnect;
import VelteNia.SyncKey;

import android.os.Handler;

import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class RestConference extends RestConnect
{
	/**
	 * Local folder list. setConference stores the caller's list itself, so the changes made here,
	 * and the clear in Reset, show up in that list too.
	 */
	public ArrayList<ConferenceRecord> m_ArrayFolder;
	/**
	 * The record a pending create, update or delete refers to. Both response handlers write the
	 * server status into its key.
	 */
	protected DefaultRecord		m_ActionRecord;

	public RestConference() {
		this((Handler)null);
	}

	public RestConference( Handler handler) {
		super(handler);
		m_ArrayFolder = new ArrayList<ConferenceRecord>();
	}

	public void setConference(ArrayList<ConferenceRecord> list) {
		m_ArrayFolder = list;
	}

	public void Reset()
	{
		super.Reset();
		m_ArrayFolder.clear();
	}

	protected void ResponseInterpret()
	{
		// Status absent means success. Status present but not an integer yields 0, which is the
		// NONE ordinal, so it counts as a failure.
		if (xmlResponse != null) {
			Element SyncKey = GetElement( xmlResponse, "SyncKey" );
			if (SyncKey != null) {
				String szSyncKey = GetElementValue( SyncKey );
				SyncKeyElement(szSyncKey);
			}

			Element Status = GetElement( xmlResponse, "Status" );
			if (Status != null)
				m_nStatus = GetElementInteger(Status, 0);
			else
				m_nStatus = RestConference.Status.SUCCESS.ordinal();

			if (m_nStatus != RestConference.Status.SUCCESS.ordinal()) {
				m_ActionRecord.m_key.nStatus = m_nStatus;
				// A failed sync is reported once, through the pending action record with
				// SYNC_NONE, and none of the returned items are applied.
				TransactionRecord( m_ActionRecord, DataSync.SYNC_NONE );
			} else {
				// getElementsByTagName matches at any depth, so every Changes element in the reply
				// is processed in document order.
				NodeList listChanges = xmlResponse.getElementsByTagName( "Changes" );
				for (int i = 0; i < listChanges.getLength(); i++) {
					Node cur = listChanges.item(i);
					ResponseRecords((Element)cur, m_nIndex);
				}
			}
		}
	}

	private void ResponseRecords(Element xmlResponse, int nIndex)
	{
		if (xmlResponse != null) {
			// Each Add element found under this Changes element becomes a new ConferenceRecord
			// passed on as already existing. The index argument is not read here.
			NodeList ItemsChanged = xmlResponse.getElementsByTagName( "Add" );
			for (int i = 0; i < ItemsChanged.getLength(); i++) {
				Node xmlChild = ItemsChanged.item(i);
				ConferenceRecord Record = (ConferenceRecord)GetRecord((Element)xmlChild);
				TransactionRecord( Record, DataSync.SYNC_EXISTS );
			}
		}
	}

	protected void ResponseRecordStatus(Element xmlResponse)
	{
		if (xmlResponse != null) {
			Element SyncKey = GetElement( xmlResponse, "SyncKey" );
			if (SyncKey != null) {
				String szSyncKey = GetElementValue( SyncKey );
				SyncKeyElement(szSyncKey);
			}

			Element Status = GetElement( xmlResponse, "Status" );
			// When Status is absent, m_nStatus keeps whatever value it already had.
			if (Status != null)
				m_nStatus = GetElementInteger(Status, 0);

			// For a create, the record gets its server id only if the reply carries ServerId. The
			// list grows only on success, but the caller is notified in either case.
			if (m_nActionSync == DataSync.SYNC_CREATE) {
				Element Id = GetElement( xmlResponse, "ServerId" );
				if (Id != null && m_ActionRecord != null) {
					m_ActionRecord.m_key.szServerID = GetElementValue(Id);
					m_ActionRecord.m_key.nStatus = m_nStatus;
					// The record's szClientID holds its parent id, as GetRecord stores ParentId
					// there. The parent's key is looked up, and a parent whose server id is "0"
					// collapses the reference to "0".
					SyncKey Folder = GetFolderKey(m_ActionRecord.m_key.szClientID);
					if (Folder.szServerID.compareTo("0") == 0) {
						m_ActionRecord.m_key.szClientID = Folder.szServerID;
					}

					if (m_nStatus == RestConference.Status.SUCCESS.ordinal())
						m_ArrayFolder.add((ConferenceRecord) m_ActionRecord);
					TransactionRecord(m_ActionRecord, m_nActionSync);
				}
			} else if (m_nActionSync == DataSync.SYNC_UPDATE) {
				for (int i = 0; i < m_ArrayFolder.size(); i++) {
					if (m_ArrayFolder.get(i).m_key.szServerID.compareTo(m_ActionRecord.m_key.szServerID) == 0) {
						int nPosition = -1;
						// Parent ids starting with "0:" are normalised to "0" on both sides so the
						// comparison below treats them as the same top-level parent.
						if (m_ArrayFolder.get(i).m_key.szClientID.startsWith("0:") == true)
							m_ArrayFolder.get(i).m_key.szClientID = "0";
						if (m_ActionRecord.m_key.szClientID.startsWith("0:") == true)
							m_ActionRecord.m_key.szClientID = "0";

						String szDisplayName = m_ArrayFolder.get(i).m_szDisplayName;
						String szParentID = m_ActionRecord.m_key.szClientID;
						if (m_nStatus == RestConference.Status.SUCCESS.ordinal()) {
							// A changed parent means a move. The old entry is removed and the
							// action record itself takes its place. For example, with [A(parent
							// 0), B(parent A), C(parent 0)], moving C under A leaves [A,B], finds
							// A at 0 and its child B at 1, and inserts C at 2. An unknown parent
							// puts the record at the end.
							if (!m_ArrayFolder.get(i).m_key.szClientID.equals(szParentID)) {
								// 상위 폴더가 바뀌면 새 상위 폴더의 마지막 하위 폴더 뒤로 옮긴다.
								m_ArrayFolder.remove(i);
								nPosition = -1;
								for (int j = 0; j < m_ArrayFolder.size(); j++) {
									if (m_ArrayFolder.get(j).m_key.szServerID.compareTo(szParentID) == 0) {
										nPosition = j;
										for (int k = j; k < m_ArrayFolder.size(); k++) {
											if (m_ArrayFolder.get(k).m_key.szClientID.compareTo(szParentID) == 0) {
												nPosition = k;
											}
										}
									}
								}
								if (nPosition >= 0)
									nPosition ++;
								else
									nPosition = m_ArrayFolder.size();
								m_ArrayFolder.add(nPosition, (ConferenceRecord) m_ActionRecord);
								// Points i at the inserted record so the status update and
								// notification below apply to it and not to whatever now sits at
								// the old index.
								i = nPosition;
							} else {
								m_ArrayFolder.get(i).m_szDisplayName = ((ConferenceRecord)m_ActionRecord).m_szDisplayName; //필수 갱신 필드 이름만 변경한다.
							}
						}
						// Reached on success and failure alike, so the caller always learns the
						// outcome for the matched folder. If no folder matches the server id,
						// nothing is reported.
						m_ArrayFolder.get(i).m_key.nStatus = m_nStatus;
						TransactionRecord(m_ArrayFolder.get(i), m_nActionSync);
						break;
					}
				}
			} else if (m_nActionSync == DataSync.SYNC_DELETE) {
				for (int i = 0; i < m_ArrayFolder.size(); i++) {
					if (m_ArrayFolder.get(i).m_key.szServerID.compareTo(m_ActionRecord.m_key.szServerID) == 0) {
						// The caller is notified before removal, so it still receives the record
						// even when a successful delete then drops it from the list.
						m_ArrayFolder.get(i).m_key.nStatus = m_nStatus;
						TransactionRecord(m_ArrayFolder.get(i), m_nActionSync);
						if (m_nStatus == RestConference.Status.SUCCESS.ordinal())
							m_ArrayFolder.remove(i);
						break;
					}
				}
			}
		}
	}

	/**
	 * Builds a record from one item's child elements; any element that is missing leaves the
	 * constructor default in place. ParentId is stored in the key's szClientID and Type in
	 * nKeyType.
	 */
	protected DefaultRecord GetRecord(Element xmlItem)
	{
		ConferenceRecord Record = new ConferenceRecord();

		Element DisplayName = GetElement( xmlItem, "DisplayName" );
		if (DisplayName != null)
			Record.m_szDisplayName = GetElementValue( DisplayName );
		Element Id = GetElement( xmlItem, "ServerId" );
		if (Id != null)
			Record.m_key.szServerID = GetElementValue( Id );
		Id = GetElement( xmlItem, "ParentId" );
		if (Id != null)
			Record.m_key.szClientID = GetElementValue( Id );
		Id = GetElement( xmlItem, "VirtualId" );
		if (Id != null)
			Record.m_szVirtualId = GetElementValue( Id );
		Element Type = GetElement( xmlItem, "Type" );
		if (Type != null)
			Record.m_key.nKeyType = GetElementInteger(Type,0);
		Element PathName = GetElement( xmlItem, "PathName" );
		if (PathName != null)
			Record.m_szPathName = GetElementValue( PathName );

		Element ConferenceType = GetElement( xmlItem, "ConferenceType" );
		if (ConferenceType != null)
			Record.nConferenceType = GetElementInteger(ConferenceType,0);
		Element ConferenceMode = GetElement( xmlItem, "ConferenceMode" );
		if (ConferenceMode != null)
			Record.nConferenceMode = GetElementInteger(ConferenceMode,0);
		Element ServiceType = GetElement( xmlItem, "ServiceType" );
		if (ServiceType != null)
			Record.nServiceType = GetElementInteger(ServiceType,0);
		Element AccessType = GetElement( xmlItem, "AccessType" );
		if (AccessType != null)
			Record.nAccessType = GetElementInteger(AccessType,0);

		Element MemberRequest = GetElement( xmlItem, "MemberRequest" );
		if (MemberRequest != null) {
			int nValue = GetElementInteger(MemberRequest,0);
			// Any positive MemberRequest value sets the flag; 0, negative or unparsable values
			// leave it false.
			Record.bMemberRequest = (nValue > 0) ? true:false;
		}
		Element MemberRole = GetElement( xmlItem, "MemberRole" );
		if (MemberRole != null)
			Record.nMemberRole = GetElementInteger(MemberRole,0);
		Element MemberStatus = GetElement( xmlItem, "MemberStatus" );
		if (MemberStatus != null)
			Record.nMemberStatus = GetElementInteger(MemberStatus,0);

		return Record;
	}

	/**
	 * Parses every Add item in the last reply afresh and returns the first whose server id equals
	 * szServerId. It returns null when there is no reply, szServerId is null, or nothing matches.
	 */
	public DefaultRecord GetRecord(String szServerId) {
		if (xmlResponse != null) {
			DefaultRecord Record = null;
			NodeList ItemsChanged = xmlResponse.getElementsByTagName( "Add" );
			for (int i = 0; i < ItemsChanged.getLength(); i++) {
				Node xmlChild = ItemsChanged.item(i);
				ConferenceRecord tRecord = (ConferenceRecord)GetRecord((Element)xmlChild);
				if (tRecord != null) {
					if (szServerId != null && szServerId.equals(tRecord.m_key.szServerID)) {
						Record = tRecord;
						break;
					}
				}
			}
			return Record;
		} else {
			return null;
		}
	}

	/**
	 * The request carries only the current sync key inside FolderSync, so the server answers
	 * relative to that key.
	 */
	protected String SyncStream(String szNotifyGUID) {
		String szStream = "<?xml version=\"1.0\"?>";
		//FolderSync
		szStream = szStream + "<FolderSync>";
		// Synchronization key
		szStream = szStream + "<SyncKey>" + m_szSyncKey + "</SyncKey>";

		szStream = szStream + "</FolderSync>";
		return szStream;
	}

	/**
	 * Returns the same text for every status code.
	 */
	public String GetStatusMessage(int nStatus) {
		return "Error";
	}

 	/**
 	 * Server Status integers are compared with these ordinals, so 1 means SUCCESS and 0 means
 	 * NONE.
 	 */
 	enum Status {
 		NONE,
 		SUCCESS,
 		EXCHANGE_ERROR,
 		ACCESS_DENY,
 		REQUEST_TIMEOUT,
 		MISMATCH_KEY,
 		INCORRECT_FORMAT,
 		UNKNOWN_ERROR };
}

/*
 * Keeps a local folder tree in sync with a REST server and holds it as a flat list, m_ArrayFolder,
 * in which each record's parent id sits in m_key.szClientID. Insert, update and delete remember
 * the target record and send an XML body built by CreateStream, UpdateStream or DeleteStream
 * through RequestRecord. ResponseInterpret reads a full sync reply: each folder under Changes/Add
 * is appended to the list when there is no handler, or reported as SYNC_EXISTS when there is one.
 * ResponseRecordStatus reads the reply to a single change, updates the list, and reports the
 * record through TransactionRecord. On a move, SortList reorders the list so that each parent
 * comes before its subfolders.
 */
package VelteNia.Folder;

import VelteNia.DataSync;
import VelteNia.DefaultRecord;
import VelteNia.RestConnect;
import VelteNia.SyncKey;

import android.os.Handler;
import android.text.TextUtils;

import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class RestFolderSync extends RestConnect {
	/**
	 * Overwritten by each insert, update or delete; the reply handlers apply the server's answer
	 * to whichever record was stored last.
	 */
	protected DefaultRecord m_ActionRecord;
	/**
	 * A public list that the reply handlers change in place; entries are matched by
	 * m_key.szServerID, and each entry's parent is m_key.szClientID.
	 */
	public ArrayList<FolderRecord> m_ArrayFolder = new ArrayList<FolderRecord>();

    public RestFolderSync() {
        // With no handler, full sync replies collect folders into m_ArrayFolder instead of sending
        // them to TransactionRecord.
        this(null);
    }

	public RestFolderSync(Handler handler) {
		super(handler);
	}

	@Override
	public void Reset() {
		super.Reset();
		// Reset also empties the local folder list, so RebuildArrayFolder or a new sync is needed
		// to fill it again.
		m_ArrayFolder.clear();
	}

	@Override
	public boolean InsertRecord(DefaultRecord record) {
		m_ActionRecord = record;
		// The record must be a FolderRecord, or the cast throws ClassCastException before any
		// request is sent.
		RequestRecord(GetConnectUrl("FolderCreate"), "POST", CreateStream((FolderRecord) record), DataSync.SYNC_CREATE);
		return true;
	}

	@Override
	public boolean UpdateRecord(DefaultRecord record) {
		m_ActionRecord = record;
		RequestRecord(GetConnectUrl("FolderUpdate"), "POST", UpdateStream((FolderRecord) record), DataSync.SYNC_UPDATE);
		return true;
	}

	@Override
	public boolean DeleteRecord(DefaultRecord record) {
		m_ActionRecord = record;
		RequestRecord(GetConnectUrl("FolderDelete"), "POST", DeleteStream(record.m_key.szServerID), DataSync.SYNC_DELETE);
		return true;
	}

	@Override
	protected void ResponseInterpret() {
		if (xmlResponse != null) {
			Element xmlElement = GetElement(xmlResponse, "SyncKey");
			if (xmlElement != null) {
				SyncKeyElement(GetElementValue(xmlElement));
			}

			xmlElement = GetElement(xmlResponse, "Status");
			if (xmlElement != null) {
				m_nStatus = GetElementInteger(xmlElement, 0);
			} else {
				// A reply without a Status element counts as success (ordinal 1).
				m_nStatus = Status.SUCCESS.ordinal();
			}

			if (m_nStatus != Status.SUCCESS.ordinal()) {
				// A failure is reported only when both a handler and a pending action record
				// exist; the reply's Changes are then ignored.
				if (restHander != null && m_ActionRecord != null) {
					m_ActionRecord.m_key.nStatus = m_nStatus;
					TransactionRecord(m_ActionRecord, DataSync.SYNC_NONE);
				}
			} else {
				NodeList Changes = xmlResponse.getElementsByTagName("Changes");
				for (int i=0; i<Changes.getLength(); i++) {
					Node node = Changes.item(i);
					ResponseRecords((Element) node, m_nIndex);
				}
			}
		}
	}

	private void ResponseRecords(Element xmlElement, int nIndex) {
		if (xmlElement != null) {
			NodeList Changes = xmlElement.getElementsByTagName("Add");
			for (int i=0; i<Changes.getLength(); i++) {
				Node node = Changes.item(i);
				FolderRecord record = (FolderRecord) GetRecord((Element) node);
				// With no handler, each folder is kept locally; otherwise each one goes to
				// TransactionRecord as SYNC_EXISTS and the list stays unchanged.
				if (restHander == null) {
					m_ArrayFolder.add(record);
				} else {
					TransactionRecord(record, DataSync.SYNC_EXISTS);
				}
			}
		}
	}

	@Override
	protected void ResponseRecordStatus(Element xmlElement) {
		if (xmlElement != null) {
			Element xmlServerElement = GetElement(xmlElement, "SyncKey");
			if (xmlServerElement != null) {
				SyncKeyElement(GetElementValue(xmlServerElement));
			}
			// If the reply has no Status element, m_nStatus keeps its earlier value.
			xmlServerElement = GetElement(xmlElement, "Status");
			if (xmlServerElement != null) {
				m_nStatus = GetElementInteger(xmlServerElement, 0);
			}

			// For a create, the server id and status are copied onto the record even when the
			// request failed; the record joins the list only on success and is reported in both
			// cases.
			if (m_nActionSync == DataSync.SYNC_CREATE) {
				xmlServerElement = GetElement(xmlElement, "ServerId");
				if (xmlServerElement != null && m_ActionRecord != null) {
					m_ActionRecord.m_key.szServerID = GetElementValue(xmlServerElement);
					m_ActionRecord.m_key.nStatus = m_nStatus;
					// The parent id is replaced with "0" only when the key that GetFolderKey
					// returns for it has server id "0".
					SyncKey tempKey = GetFolderKey(m_ActionRecord.m_key.szClientID);
					if ("0".equals(tempKey.szServerID)) {
						m_ActionRecord.m_key.szClientID = tempKey.szServerID;
					}
					if (m_nStatus == Status.SUCCESS.ordinal()) {
                        m_ArrayFolder.add((FolderRecord) m_ActionRecord);
                    }
					TransactionRecord(m_ActionRecord, m_nActionSync);
				}
			} else if (m_nActionSync == DataSync.SYNC_UPDATE) {
				if (m_ArrayFolder.size() > 0) {
					for (int i=0; i<m_ArrayFolder.size(); i++) {
						if (TextUtils.equals(m_ArrayFolder.get(i).m_key.szServerID, m_ActionRecord.m_key.szServerID)) {
							// Parent ids beginning with "0:" are reduced to "0" on both records
							// before comparing, so "0:3" and "0" count as the same root parent.
							if (m_ArrayFolder.get(i).m_key.szClientID.startsWith("0:"))
								m_ArrayFolder.get(i).m_key.szClientID = "0";
							if (m_ActionRecord.m_key.szClientID.startsWith("0:"))
								m_ActionRecord.m_key.szClientID = "0";
							String orgDisplay = m_ArrayFolder.get(i).m_szDisplayName;
							String orgParent = m_ActionRecord.m_key.szClientID;
							// The display name is copied on success; if the parent also changed,
							// the list entry takes the new parent, the action record's nKeyType is
							// set to FolderType.UNKNOWN_FOLDER's ordinal, and SortList moves the
							// entry and its subfolders.
							if (m_nStatus == Status.SUCCESS.ordinal()) {
								m_ArrayFolder.get(i).m_szDisplayName = ((FolderRecord) m_ActionRecord).m_szDisplayName;
								if (!TextUtils.equals(m_ArrayFolder.get(i).m_key.szClientID, m_ActionRecord.m_key.szClientID)) {
                                    m_ArrayFolder.get(i).m_key.szClientID = m_ActionRecord.m_key.szClientID;
                                    m_ActionRecord.m_key.nKeyType = FolderType.UNKNOWN_FOLDER.ordinal();
                                    SortList(i);
                                }
							}
							m_ActionRecord.m_key.nStatus = m_nStatus;
							// The action record, not the list entry, is reported; if no entry has
							// its server id, nothing is reported.
							TransactionRecord(m_ActionRecord, m_nActionSync);
							break;
						}
					}
				} else {
					// With an empty list, the action record is reported directly with the reply's
					// status.
					if (m_ActionRecord != null) {
						m_ActionRecord.m_key.nStatus = m_nStatus;
						TransactionRecord(m_ActionRecord, m_nActionSync);
					}
				}
			} else if (m_nActionSync == DataSync.SYNC_DELETE) {
				if (m_ArrayFolder.size() > 0) {
					for (int i=0; i<m_ArrayFolder.size(); i++) {
						if (TextUtils.equals(m_ArrayFolder.get(i).m_key.szServerID, m_ActionRecord.m_key.szServerID)) {
							// The record is reported first and then removed from the list, but
							// only on success; a failed delete keeps the entry.
							m_ActionRecord.m_key.nStatus = m_nStatus;
							TransactionRecord(m_ActionRecord, m_nActionSync);
							if (m_nStatus == Status.SUCCESS.ordinal()) {
								m_ArrayFolder.remove(i);
							}
							break;
						}
					}
				} else {
					if (m_ActionRecord != null) {
						m_ActionRecord.m_key.nStatus = m_nStatus;
						TransactionRecord(m_ActionRecord, m_nActionSync);
					}
				}
			}
		}
	}

	// Moves the folder at nPosition, with its subfolders, behind its new parent.
	private void SortList(int nPosition) {
		// The folder and its descendants are taken out, and the folder goes back right after the
		// last entry whose server id equals its parent id. Descendants are then inserted one by
		// one at the same index, which reverses their collected order. For example, if the
		// collected list is [C,B,D] with C under B, the result is D,B,C, and each folder comes
		// before its own subfolders.
		FolderRecord folder = m_ArrayFolder.get(nPosition);
		m_ArrayFolder.remove(nPosition);
		ArrayList<FolderRecord> subFolders = new ArrayList<FolderRecord>();
		GetChildList(folder.m_key.szServerID, subFolders);
		int nParent = -1;
		for (int i=0; i<m_ArrayFolder.size(); i++) {
            if (TextUtils.equals(m_ArrayFolder.get(i).m_key.szServerID, folder.m_key.szClientID))
                nParent = i;
        }
		if (nParent >= 0) {
			m_ArrayFolder.add(nParent+1, folder);
			// The folder now sits at nParent+1, so its subfolders start at nParent+2; if the
			// parent is missing, the folder goes last and the subfolders follow it.
			nParent += 2;
		} else {
			m_ArrayFolder.add(folder);
			nParent = m_ArrayFolder.size();
		}
		for (int i = 0; i < subFolders.size(); i++)
			m_ArrayFolder.add(nParent, subFolders.get(i));
	}

	/**
	 * Scans from the end of the list and removes every folder whose parent id is szParentId. Each
	 * match is placed at the front of subFolders before its own children are collected, so they
	 * end up ahead of it. Returns the same subFolders list it was given.
	 */
	private ArrayList<FolderRecord> GetChildList(String szParentId, ArrayList<FolderRecord> subFolders) {
		for (int i=m_ArrayFolder.size()-1; i>=0; i--) {
			if (TextUtils.equals(m_ArrayFolder.get(i).m_key.szClientID, szParentId)) {
				subFolders.add(0, m_ArrayFolder.get(i));
				GetChildList(m_ArrayFolder.get(i).m_key.szServerID, subFolders);
				m_ArrayFolder.remove(i);
			}
		}
		return subFolders;
	}

	@Override
	public DefaultRecord GetRecord(String szServerId) {
		if (xmlResponse != null) {
			NodeList Changes = xmlResponse.getElementsByTagName("Add");
			for (int i=0; i<Changes.getLength(); i++) {
				Node node = Changes.item(i);
				FolderRecord record = (FolderRecord) GetRecord((Element) node);
				if (record != null && TextUtils.equals(record.m_key.szServerID, szServerId))
					return record;
			}
			return null;
		} else {
			return null;
		}
	}

	@Override
	protected DefaultRecord GetRecord(Element xmlElement){
		// Missing child elements leave the matching fields at their FolderRecord defaults, and a
		// Type that is not an integer becomes 0.
		FolderRecord record = new FolderRecord();
		Element xmlServerElement;
		
		xmlServerElement = GetElement(xmlElement, "DisplayName");
		if (xmlServerElement != null) {
			record.m_szDisplayName = GetElementValue(xmlServerElement);
		}

		xmlServerElement = GetElement(xmlElement, "ServerId");
		if (xmlServerElement != null) {
			record.m_key.szServerID = GetElementValue(xmlServerElement);
		}

		xmlServerElement = GetElement(xmlElement, "ParentId");
		if (xmlServerElement != null) {
			record.m_key.szClientID = GetElementValue(xmlServerElement);
		}

		xmlServerElement = GetElement(xmlElement, "Type");
		if (xmlServerElement != null) {
			record.m_key.nKeyType = GetElementInteger(xmlServerElement, 0);
		}

		return record;
	}

	/**
	 * Rebuilds the list from the last response and returns its size, or -1 if there is none; with
	 * a handler set, records go to TransactionRecord instead, so the list stays empty and 0 is
	 * returned.
	 */
	public int RebuildArrayFolder() {
		if (xmlResponse != null) {
			m_ArrayFolder.clear();
			NodeList Changes = xmlResponse.getElementsByTagName("Changes");
			for (int i=0; i<Changes.getLength(); i++) {
				Node node = Changes.item(i);
				ResponseRecords((Element) node, m_nIndex);
			}
			return m_ArrayFolder.size();
		} else {
			return -1;
		}
	}

	/**
	 * The display name goes through String.valueOf and htmlEncode, so null becomes "null" and
	 * "A&B" becomes "A&amp;B"; the sync key and parent id are appended as they are.
	 */
	public String CreateStream(FolderRecord record) {
		StringBuilder xmlReturn = new StringBuilder(1024);
		xmlReturn.append("<?xml version=\"1.0\"?>");
		xmlReturn.append("<FolderCreate>");

		xmlReturn.append("<SyncKey>");
		xmlReturn.append(m_szSyncKey);
		xmlReturn.append("</SyncKey>");

		xmlReturn.append("<ParentId>");
		xmlReturn.append(record.m_key.szClientID);
		xmlReturn.append("</ParentId>");

		xmlReturn.append("<DisplayName>");
		xmlReturn.append(TextUtils.htmlEncode(String.valueOf(record.m_szDisplayName)));
		xmlReturn.append("</DisplayName>");

		xmlReturn.append("<Type>");
		xmlReturn.append(String.format("%d", record.m_key.nKeyType));
		xmlReturn.append("</Type>");

		xmlReturn.append("</FolderCreate>");
		return xmlReturn.toString();
	}

	/**
	 * Same body as CreateStream plus the server id, so the server can find the folder to rename or
	 * move.
	 */
	public String UpdateStream(FolderRecord record) {
		StringBuilder xmlReturn = new StringBuilder(1024);
		xmlReturn.append("<?xml version=\"1.0\"?>");
		xmlReturn.append("<FolderUpdate>");

		xmlReturn.append("<SyncKey>");
		xmlReturn.append(m_szSyncKey);
		xmlReturn.append("</SyncKey>");

		xmlReturn.append("<ServerId>");
		xmlReturn.append(record.m_key.szServerID);
		xmlReturn.append("</ServerId>");

		xmlReturn.append("<ParentId>");
		xmlReturn.append(record.m_key.szClientID);
		xmlReturn.append("</ParentId>");

		xmlReturn.append("<DisplayName>");
		xmlReturn.append(TextUtils.htmlEncode(String.valueOf(record.m_szDisplayName)));
		xmlReturn.append("</DisplayName>");

		xmlReturn.append("<Type>");
		xmlReturn.append(String.format("%d", record.m_key.nKeyType));
		xmlReturn.append("</Type>");

		xmlReturn.append("</FolderUpdate>");

		return xmlReturn.toString();
	}

	/**
	 * Only the sync key and server id are sent; the server id is appended unescaped.
	 */
	public String DeleteStream(String szServerId) {
		StringBuilder xmlReturn = new StringBuilder(1024);
		xmlReturn.append("<?xml version=\"1.0\"?>");
		xmlReturn.append("<FolderDelete>");

		xmlReturn.append("<SyncKey>");
		xmlReturn.append(m_szSyncKey);
		xmlReturn.append("</SyncKey>");

		xmlReturn.append("<ServerId>");
		xmlReturn.append(szServerId);
		xmlReturn.append("</ServerId>");

		xmlReturn.append("</FolderDelete>");
		return xmlReturn.toString();
	}

	@Override
	protected String SyncStream(String szNotifyGUID) {
		StringBuilder xmlReturn = new StringBuilder(1024);
		xmlReturn.append("<?xml version=\"1.0\"?>");
		xmlReturn.append("<FolderSync>");

		xmlReturn.append("<SyncKey>");
		xmlReturn.append(m_szSyncKey);
		xmlReturn.append("</SyncKey>");

		xmlReturn.append("</FolderSync>");
		return xmlReturn.toString();
	}

	@Override
	public String GetStatusMessage(int status) {
		return "Error";
	}

	/**
	 * The server's numeric status is compared with these ordinals, so SUCCESS is 1 and NONE is 0.
	 */
	enum Status {
		NONE,
		SUCCESS,
		EXCHANGE_ERROR,
		ACCESS_DENY,
		REQUEST_TIMEOUT,
		MISMATCH_KEY,
		INCORRECT_FORMAT,
		UNKNOWN_ERROR

	}
}

/*
 * Synchronises the folders under one parent by reusing RestFolderSync's request builders and
 * overriding how replies are read. SyncStream asks for the folders under the given parent id.
 * ResponseInterpret stores any sync key and status, then appends every folder listed under
 * Changes/Add to m_ArrayFolder without passing it to the handler. ResponseRecordStatus handles the
 * reply to a create, update or delete request. It checks the status first: a failure is reported
 * with SYNC_NONE, and a success updates m_ArrayFolder and reports the affected record through
 * TransactionRecord.
 */
package VelteNia.Folder;

import VelteNia.DataSync;
import VelteNia.DefaultRecord;

import android.os.Handler;
import android.text.TextUtils;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class RestChildFolderSync extends RestFolderSync {

    /**
     * Server status codes are compared by ordinal, so a Status element of 1 means SUCCESS and 0
     * means NONE; SUCCESS has the same ordinal as in the parent class's Status enum.
     */
    private enum Status {
        NONE,
        SUCCESS,
        ERROR,
        ACCESS_DENY,
        REQUEST_TIMEOUT,
        MISMATCH_KEY,
        INCORRECT_FORMAT,
        UNKNOWN_ERROR
    }

    public RestChildFolderSync(Handler handler) {
        super(handler);
    }

    @Override
    public boolean InsertRecord(DefaultRecord record) {
        // The reply handlers apply the server's answer to whatever m_ActionRecord holds, so each
        // insert, update or delete replaces it before sending.
        m_ActionRecord = record;
        RequestRecord(GetConnectUrl("FolderCreate"), "POST", CreateStream((FolderRecord) record), DataSync.SYNC_CREATE);
        return true;
    }

    @Override
    public boolean UpdateRecord(DefaultRecord record) {
        m_ActionRecord = record;
        m_nActionSync = DataSync.SYNC_UPDATE;
        RequestRecord(GetConnectUrl("FolderUpdate"), "POST", UpdateStream((FolderRecord) record), DataSync.SYNC_UPDATE);
        return true;
    }

    @Override
    public boolean DeleteRecord(DefaultRecord record) {
        m_ActionRecord = record;
        // A delete request carries only the sync key and the record's server id.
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
            // A reply without a Status element counts as success (ordinal 1).
            if (xmlElement != null) {
                m_nStatus = GetElementInteger(xmlElement, 0);
            } else {
                m_nStatus = Status.SUCCESS.ordinal();
            }
            // Unlike the parent class, Changes are read whatever the status is, and records are
            // always collected into the list rather than sent to the handler.
            NodeList Changes = xmlResponse.getElementsByTagName("Changes");
            for (int i=0; i<Changes.getLength(); i++) {
                Node node = Changes.item(i);
                ResponseRecords((Element) node, m_nIndex);
            }
        }
    }

    /**
     * getElementsByTagName searches all descendants, so Add elements at any depth below this
     * Changes element become records; nIndex is not read.
     */
    private void ResponseRecords(Element xmlElement, int nIndex) {
        if (xmlElement != null) {
            NodeList Changes = xmlElement.getElementsByTagName("Add");
            for (int i=0; i<Changes.getLength(); i++) {
                Node node = Changes.item(i);
                FolderRecord record = (FolderRecord) GetRecord((Element) node);
                m_ArrayFolder.add(record);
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

            // If the reply has no Status element, m_nStatus keeps whatever value it held before.
            xmlServerElement = GetElement(xmlElement, "Status");
            if (xmlServerElement != null) {
                m_nStatus = GetElementInteger(xmlServerElement, 0);
            }

            // On failure, the action record gets the status and is reported with SYNC_NONE, but
            // only when a handler exists; the list is left unchanged.
            if (m_nStatus != Status.SUCCESS.ordinal()) {
                if (restHander != null) {
                    m_ActionRecord.m_key.nStatus = m_nStatus;
                    TransactionRecord(m_ActionRecord, DataSync.SYNC_NONE);
                }
            } else if (m_nActionSync == DataSync.SYNC_CREATE) {
                // On a successful create, the ServerId assigned by the server is copied onto the
                // action record, and that same object (not a copy) is appended to the list after
                // it is reported.
                xmlServerElement = GetElement(xmlElement, "ServerId");
                if (xmlServerElement != null && m_ActionRecord != null) {
                    m_ActionRecord.m_key.nStatus = m_nStatus;
                    m_ActionRecord.m_key.szServerID = GetElementValue(xmlServerElement);
                    TransactionRecord(m_ActionRecord, m_nActionSync);
                    m_ArrayFolder.add((FolderRecord) m_ActionRecord);
                }
            } else if (m_nActionSync == DataSync.SYNC_UPDATE) {
                // On update, the list entry with the same server id takes the new display name and
                // parent id (held in szClientID). The list entry is reported, not the action
                // record, and if no entry matches, nothing is reported.
                if (m_ArrayFolder.size() > 0) {
                    for (int i=0; i<m_ArrayFolder.size(); i++) {
                        if (TextUtils.equals(m_ArrayFolder.get(i).m_key.szServerID, m_ActionRecord.m_key.szServerID)) {
                            if (m_nStatus == Status.SUCCESS.ordinal()) {
                                m_ArrayFolder.get(i).m_szDisplayName = ((FolderRecord) m_ActionRecord).m_szDisplayName;
                                m_ArrayFolder.get(i).m_key.szClientID = ((FolderRecord) m_ActionRecord).m_key.szClientID;
                            }
                            m_ArrayFolder.get(i).m_key.nStatus = m_nStatus;
                            TransactionRecord(m_ArrayFolder.get(i), m_nActionSync);
                            break;
                        }
                    }
                } else {
                    // With an empty list, nothing can be matched, so the action record itself is
                    // reported.
                    m_ActionRecord.m_key.nStatus = m_nStatus;
                    TransactionRecord(m_ActionRecord, m_nActionSync);
                }
            } else if (m_nActionSync == DataSync.SYNC_DELETE) {
                if (m_ArrayFolder.size() > 0) {
                    for (int i=0; i<m_ArrayFolder.size(); i++) {
                        // The matching entry is reported before it is removed, so the handler
                        // still receives the deleted folder.
                        if (TextUtils.equals(m_ArrayFolder.get(i).m_key.szServerID, m_ActionRecord.m_key.szServerID)) {
                            m_ArrayFolder.get(i).m_key.nStatus = m_nStatus;
                            TransactionRecord(m_ArrayFolder.get(i), m_nActionSync);
                            if (m_nStatus == Status.SUCCESS.ordinal()) {
                                m_ArrayFolder.remove(i);
                            }
                            break;
                        }
                    }
                } else {
                    m_ActionRecord.m_key.nStatus = m_nStatus;
                    TransactionRecord(m_ActionRecord, m_nActionSync);
                }
            }
        }
    }

    /**
     * Parses the Add elements of the last response again on each call and returns a new record for
     * the first server id that matches, not the instance stored in m_ArrayFolder; returns null
     * when nothing matches.
     */
    public FolderRecord GetFolderRecord(String szServerId) {
        FolderRecord record = null;
        NodeList Changes = xmlResponse.getElementsByTagName("Add");
        for (int i=0; i<Changes.getLength(); i++) {
            Node node = Changes.item(i);
            record = (FolderRecord) GetRecord((Element) node);
            if (record != null && record.m_key.szServerID.compareTo(szServerId) == 0)
                return record;
        }
        return null;
    }

    @Override
    protected DefaultRecord GetRecord(Element xmlElement){
        // Child elements that are missing leave the matching fields at their FolderRecord
        // defaults; the ParentId value is stored in m_key.szClientID.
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
            // A Type that fails to parse as an integer falls back to 0 through GetElementInteger's
            // default.
            record.m_key.nKeyType = GetElementInteger(xmlServerElement, 0);
        }

        return record;
    }

    @Override
    protected String SyncStream(String szServerId) {
        // Sync key and parent id are appended unescaped; for example key "5" and parent "12" give
        // <FolderSync><SyncKey>5</SyncKey><ParentId>12</ParentId></FolderSync> after the XML
        // declaration.
        StringBuilder xmlReturn = new StringBuilder(1024);
        xmlReturn.append("<?xml version=\"1.0\"?>");
        xmlReturn.append("<FolderSync>");

        xmlReturn.append("<SyncKey>");
        xmlReturn.append(m_szSyncKey);
        xmlReturn.append("</SyncKey>");

        xmlReturn.append("<ParentId>");
        xmlReturn.append(szServerId);
        xmlReturn.append("</ParentId>");

        xmlReturn.append("</FolderSync>");
        return xmlReturn.toString();
    }
}

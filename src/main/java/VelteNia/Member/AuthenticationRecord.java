/*
 * Holds the account details parsed from an authentication reply: server URLs, virtual password,
 * full name, member id, privilege and organization numbers, push token and version code, plus the
 * sync key and sync type from DefaultRecord. The constructor gives each record its own SyncKey.
 * Clone builds a new record, copies the key's contents with SyncKey.Copy instead of sharing the
 * key, and copies each field declared here.
 */
package VelteNia.Member;

import VelteNia.DefaultRecord;
import VelteNia.SyncKey;

public class AuthenticationRecord extends DefaultRecord {

    public String szRestUrl;
    public String szHtmlUrl;
    public String szVirtualPassword;

    public String szFullName;

    public int nMemberID = 0;

    /**
     * Stored as a PrivilegeType ordinal, so the default GENERAL is 0.
     */
    public int nPrivilege = PrivilegeType.GENERAL.ordinal();
    public int nOrganization = 0;

    public String szPushToken;
    public String szVersionCode;

    public AuthenticationRecord()
    {
        m_key = new SyncKey();
    }
    public AuthenticationRecord Clone() {
        AuthenticationRecord _record = new AuthenticationRecord();
        _record.m_key.Copy(m_key);
        _record.nSyncType = nSyncType;
        _record.szRestUrl = szRestUrl;
        _record.szHtmlUrl = szHtmlUrl;
        _record.szVirtualPassword = szVirtualPassword;
        _record.szFullName = szFullName;

        _record.nMemberID = nMemberID;

        _record.nPrivilege = nPrivilege;
        _record.nOrganization = nOrganization;

        _record.szPushToken = szPushToken;
        _record.szVersionCode = szVersionCode;

        return _record;
    }
}

/*
 * Holds one conference folder as parsed from a folder-sync reply: display and path names, a
 * virtual id, type, mode, service and access codes, and the member's role, status and request
 * flag. The constructor sets defaults that stay in place for any field the reply omits. Clone
 * gives an independent copy that shares no SyncKey with the source.
 */
package VelteNia.Conference;

import VelteNia.Contact.AccessType;
import VelteNia.DefaultRecord;
import VelteNia.Member.MemberAssign;
import VelteNia.Member.PrivilegeType;
import VelteNia.SyncKey;

public class ConferenceRecord extends DefaultRecord
{
	public String m_szDisplayName;
	public String m_szPathName;
	public String m_szVirtualId;

	/**
	 * Holds a ConferenceType ordinal, so 0 is ServiceMode; nConferenceMode likewise holds a
	 * ConferenceMode ordinal.
	 */
	public int nConferenceType;
	public int nConferenceMode;
	public int nServiceType;
	public int nAccessType;

	public int nMemberRole;
	public int nMemberStatus;
	public boolean bMemberRequest;

	/**
	 * Replaces the inherited key with a fresh SyncKey, so every record starts with empty client
	 * and server ids and status 0.
	 */
	public ConferenceRecord() {
		super();
		m_key = new SyncKey();
		nConferenceType = ConferenceType.ServiceMode.ordinal();
		nConferenceMode = ConferenceMode.None.ordinal();
		nServiceType = ServiceType.Bulletin;
		nAccessType = AccessType.READ_TYPE;

		nMemberRole = PrivilegeType.GENERAL.ordinal();
		nMemberStatus = MemberAssign.ASSIGN.ordinal();
		bMemberRequest = false;
	}

	public ConferenceRecord Clone() {
		ConferenceRecord Record = new ConferenceRecord();
		// Copies key values into the new record's own SyncKey, so changing the clone's status or
		// ids leaves this record untouched.
		Record.m_key.Copy(m_key);
		Record.nSyncType = this.nSyncType;
		Record.m_szDisplayName = this.m_szDisplayName;
		Record.m_szPathName = this.m_szPathName;
		Record.m_szVirtualId = this.m_szVirtualId;

		Record.nConferenceType = this.nConferenceType;
		Record.nConferenceMode = this.nConferenceMode;
		Record.nServiceType = this.nServiceType;
		Record.nAccessType = this.nAccessType;

		Record.nMemberRole = this.nMemberRole;
		Record.nMemberStatus = this.nMemberStatus;
		Record.bMemberRequest = this.bMemberRequest;

		return Record;
	}

}

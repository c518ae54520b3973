/*
 * Holds one workgroup's settings as public fields. The constructor fills them with defaults, and
 * Clone copies them field by field.
 */
package VelteNia.Conference;

import VelteNia.DefaultRecord;
import VelteNia.Member.MemberAssign;
import VelteNia.Member.PrivilegeType;
import VelteNia.SyncKey;

import java.util.Date;

public class WorkgroupRecord extends DefaultRecord
{
	public String szGroupName;
	public long   nParentId;
	public int    nConferenceType;
	public int    nAccessMode;
	public int    nOpenMode;
	public Date   dtCreate;
	public Date   dtRevision;
	public String szNote;
	public long   lTotalSize;
	public long   lTotalCount;
	public int    nPageRecord;
	public long   lUnitSize;
	public long   lFolderSize;

    public int nServiceType;
	public boolean bMemberRequest;
	public boolean bShareSchedule;
	public int nAssign;
	public boolean bRegister;
	public int nMemberRole;
	
    /**
     * Enumerated settings are stored as enum ordinals, such as ServiceMode for the conference type
     * and GENERAL for the member role, and the service type starts as Bulletin (1). Fields not set
     * here keep Java's defaults, so szGroupName, szNote and both dates start as null.
     */
    public WorkgroupRecord()
    {
    	m_key = new SyncKey();
    	nParentId = 0;
    	nConferenceType = ConferenceType.ServiceMode.ordinal();
    	nAccessMode = ConferenceMode.None.ordinal();
    	nOpenMode = OpenMode.Open.ordinal();
        lTotalSize = 0;
        lTotalCount = 0;
        nPageRecord = 0;
        lUnitSize = 0;
        lFolderSize = 0;

        nServiceType = ServiceType.Bulletin;
        bMemberRequest = false;
        bShareSchedule = false;
        nAssign = MemberAssign.REQUEST.ordinal();
        bRegister = false;
        nMemberRole = PrivilegeType.GENERAL.ordinal();
    }
	/**
	 * Copies every field into a new record. The key goes through Copy into the new record's own
	 * SyncKey. The strings and Date objects stay the same references as in this record, so
	 * changing a Date in place affects both records.
	 */
	public WorkgroupRecord Clone()
	{
		WorkgroupRecord record = new WorkgroupRecord();
		
		record.m_key.Copy(this.m_key);
		record.nSyncType = this.nSyncType;
		record.nParentId = this.nParentId;
		record.szGroupName = this.szGroupName;
		record.nConferenceType = this.nConferenceType;
		record.nAccessMode = this.nAccessMode;
		record.nOpenMode = this.nOpenMode;
		record.dtCreate = this.dtCreate;
		record.dtRevision = this.dtRevision;
		record.szNote = this.szNote;
		record.lTotalSize = this.lTotalSize;
		record.lTotalCount = this.lTotalCount;
		record.nPageRecord = this.nPageRecord;
		record.lUnitSize = this.lUnitSize;
		record.lFolderSize = this.lFolderSize;

                        record.nServiceType = this.nServiceType;
                 record.bMemberRequest = this.bMemberRequest;
                 record.bShareSchedule = this.bShareSchedule;
                 record.nAssign = this.nAssign;
                 record.bRegister = this.bRegister;
                 record.nMemberRole = this.nMemberRole;
		return record;
	}
}

/*
 * Describes one attendee: role, name, mail address, status, type and response, with the last three
 * stored as enum ordinals, plus a response-requested flag and the reply and proposal dates. Clone
 * copies each field. The Date objects are shared with the copy rather than duplicated, so changing
 * one Date through either record changes both.
 */
package VelteNia.Schedule;

import java.util.Date;

public class AttendeeParam {
    public int nRoleType = 0;

    public String szCN;
    public String szMailTo = "";

    /**
     * Defaults are RESPONSE_UNKNOWN (0) for status and REQUIRED (1) for type.
     */
    public int nStatus = AttendeeStatus.RESPONSE_UNKNOWN.ordinal();
    public int nType = AttendeeType.REQUIRED.ordinal();

    public boolean bResponseRequested = false;

    public Date dtReply;

    public int nResponseType = ResponseType.NONE.ordinal();
    public Date dtProposal;

    public AttendeeParam Clone() {
        AttendeeParam record = new AttendeeParam();

        record.nRoleType = nRoleType;
        record.szCN = szCN;
        record.szMailTo = szMailTo;
        record.nStatus = nStatus;
        record.nType = nType;

        record.bResponseRequested = bResponseRequested;

        record.dtReply = dtReply;

        record.nResponseType = nResponseType;
        record.dtProposal = dtProposal;
        return record;
    }
}

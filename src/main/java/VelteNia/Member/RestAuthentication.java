/*
 * Requests authentication settings from the REST server and turns the reply into an
 * AuthenticationRecord. PostAuthentication sets the request type to RESPONSE_STATUS and posts a
 * fixed XML body to the Settings endpoint. ResponseRecordStatus, the base-class hook overridden
 * here, checks that the reply root is Settings and stores its top-level Status in m_nStatus. It
 * then sets m_nSettingType through SettingType and passes the last child element to
 * AuthenticationResponse, or reports SERVICE_UNABAILABLE. AuthenticationResponse reads the Get
 * element's optional tags into a new record and hands it to TransactionRecord. m_nStatus and
 * m_nSettingType are shared state that each parsed reply overwrites.
 */
package VelteNia.Member;

import VelteNia.DataSync;
import VelteNia.RestConnect;
import VelteNia.RestRequestType;
import VelteNia.Settings.RestSettingType;

import android.os.Handler;

import org.w3c.dom.Element;

public class RestAuthentication extends RestConnect {

    /**
     * Compared by ordinal with the integer Status the server sends, so NONE must stay at 0 and
     * SUCCESS at 1.
     */
    protected enum Status {
        NONE,
        SUCCESS,
        PROTOCOL_ERROR,
        ACCESS_DENIED,
        SERVICE_UNABAILABLE,
        INVALID_ARGUMENTS,
        CONFLICT_ARGUMENTS,
        DENIED_POLICY
    }

    /**
     * Set by SettingType on each reply whose root is Settings; it is NONE when that reply had no
     * Authentication element.
     */
    protected RestSettingType m_nSettingType = RestSettingType.NONE;

    public RestAuthentication(Handler _Handler)
    {
        super(_Handler);
    }

    public RestAuthentication()
    {
        this(null);
    }

    public void PostAuthentication()
    {
        // Set before RequestRecord so that this request carries the RESPONSE_STATUS type.
        m_nRequestType = RestRequestType.RESPONSE_STATUS;
        RequestRecord(GetConnectUrl("Settings"), "POST", AuthenticationStream(), DataSync.SYNC_EXISTS);
    }

    /**
     * Builds the body as an XML declaration followed by
     * <Settings><Authentication><Get/></Authentication></Settings>, with no parameters.
     */
    protected String AuthenticationStream()
    {
        StringBuilder szStream = new StringBuilder(1024);
        szStream.append("<?xml version=\"1.0\"?>");
        // Rest Start Tag Setting
        szStream.append("<Settings>");
        // 사용자 인증요청 시작 Tag
        szStream.append("<Authentication>");
        szStream.append("<Get/>");
        // 사용자 인증요청 종료 TAG
        szStream.append("</Authentication>");
        // Rest End Tag Setting
        szStream.append("</Settings>");

        return szStream.toString();
    }

    @Override
    protected void ResponseRecordStatus(Element _xmlElement)
    {
        // A null element leaves m_nStatus and m_nSettingType as they were.
        if(_xmlElement != null) {
            // Any root other than Settings stops here, so the earlier status and setting type stay
            // in place.
            if(GetNodeCompare(_xmlElement, "Settings", false) == false)
                return;

            Element _xmlTag = GetElement(_xmlElement, "Status");
            if(_xmlTag != null) {
                // The integer is compared later with Status ordinals; a reply without a Status tag
                // keeps the earlier m_nStatus.
                m_nStatus = GetElementInteger(_xmlTag, 0);
            }
            m_nSettingType = SettingType(_xmlElement);
            switch(m_nSettingType) {
                case AUTHENTICATION:
                    // Relies on the Authentication element being the last element child of Settings.
                    AuthenticationResponse(GetLastElement(_xmlElement), m_nStatus);
                    break;
                default:
                    // A reply without an Authentication element is reported as
                    // SERVICE_UNABAILABLE, replacing whatever Status the server sent.
                    m_nStatus = Status.SERVICE_UNABAILABLE.ordinal();
                    break;
            }
        }
    }

    /**
     * Only Authentication is recognised; any other content maps to NONE.
     */
    protected RestSettingType SettingType(Element _xmlElement)
    {
        RestSettingType nSettingType = RestSettingType.NONE;
        Element _xmlTag = GetElement(_xmlElement, "Authentication");
        if(_xmlTag != null) {
            nSettingType = RestSettingType.AUTHENTICATION;
        }
        return nSettingType;
    }

    /**
     * Returns true only when the overall status is SUCCESS, restHander is set, and the first child
     * of the Authentication element is Get; the record then goes to TransactionRecord. In every
     * other case it returns false and hands nothing on.
     */
    private boolean AuthenticationResponse(Element _xmlElement, int nStatus)
    {
        boolean bReturn = false;
        _xmlElement.getNodeName();
        // With nStatus 1 (SUCCESS) and a handler field set, parsing goes on; a status of 0 or 2
        // and up returns false at once.
        if(nStatus == Status.SUCCESS.ordinal() && restHander != null) {

            AuthenticationRecord _record = new AuthenticationRecord();
            _record.nSyncType = m_nActionSync;
            // The key status starts as the overall status and is replaced by the Get element's own
            // Status tag when one is present.
            _record.m_key.nStatus = nStatus;

            if(GetNodeCompare(_xmlElement, "Authentication", false) == false)
                return bReturn;

            // Takes the first child node, which must be the Get element; the cast assumes no text
            // or whitespace node comes before it.
            Element _elementTag = (Element) _xmlElement.getFirstChild();
            _elementTag.getNodeName();
            if (GetNodeCompare(_elementTag, "Get", false)) {
                // Each tag is optional; a missing tag leaves its field at the default, which is
                // null for strings, 0 for numbers and GENERAL for privilege.
                Element _xmlTag = GetElement(_elementTag, "Status");
                if (_xmlTag != null)
                    _record.m_key.nStatus = GetElementInteger(_xmlTag, 0);
                _xmlTag = GetElement(_elementTag, "RestURL");
                if (_xmlTag != null)
                    _record.szRestUrl = GetElementValue(_xmlTag);
                _xmlTag = GetElement(_elementTag, "HtmlURL");
                if (_xmlTag != null)
                    _record.szHtmlUrl = GetElementValue(_xmlTag);
                _xmlTag = GetElement(_elementTag, "Name");
                if (_xmlTag != null)
                    _record.szFullName = GetElementValue(_xmlTag);
                _xmlTag = GetElement(_elementTag, "MemberID");
                if (_xmlTag != null)
                    _record.nMemberID = GetElementInteger(_xmlTag, 0);
                _xmlTag = GetElement(_elementTag, "Organization");
                if (_xmlTag != null)
                    _record.nOrganization = GetElementInteger(_xmlTag, 0);
                _xmlTag = GetElement(_elementTag, "Privilege");
                if (_xmlTag != null)
                    _record.nPrivilege = GetElementInteger(_xmlTag, 0);
                _xmlTag = GetElement(_elementTag, "PushToken");
                if (_xmlTag != null)
                    _record.szPushToken = GetElementValue(_xmlTag);
                _xmlTag = GetElement(_elementTag, "AndroidVersionCode");
                if (_xmlTag != null)
                    _record.szVersionCode = GetElementValue(_xmlTag);
                _xmlTag = GetElement(_elementTag, "VirtualPassword");
                if (_xmlTag != null)
                    _record.szVirtualPassword = GetElementValue(_xmlTag);
                // Hands the record on with the sync type copied from m_nActionSync.
                TransactionRecord(_record, _record.nSyncType);
                bReturn = true;
            }
        }
        return bReturn;
    }

}

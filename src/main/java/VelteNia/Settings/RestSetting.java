/*
 * Builds XML settings requests for member consent, password change, forgotten password and member
 * re-registration, sends them through the inherited request methods, and interprets the XML
 * replies. Each Post method builds an inner fragment, wraps it with SettingStream in a Settings
 * document, and passes it to RequestRecord with a sync type. When a reply arrives,
 * ResponseRecordStatus stores the top-level Status in the shared m_nStatus, classifies the last
 * child element into m_nSettingType, and dispatches to a per-kind handler. A handler that finds a
 * nested Set/Status passes a DefaultRecord carrying that inner status to TransactionRecord.
 */
package VelteNia.Settings;

import VelteNia.DataSync;
import VelteNia.DefaultRecord;
import VelteNia.Member.MemberAssign;
import VelteNia.RestConnect;

import android.os.Handler;
import android.util.Log;

import org.w3c.dom.Element;

public class RestSetting extends RestConnect 
{
	/**
	 * The ordinals are compared with the integer statuses read from replies, so NONE is 0, SUCCESS
	 * is 1 and SERVICE_UNABAILABLE is 4; inserting or reordering constants changes what each reply
	 * value means.
	 */
	public enum Status
    { 
        NONE, 
        SUCCESS,
        PROTOCOL_ERROR, 
        ACCESS_DENIED,
        SERVICE_UNABAILABLE, 
        INVALID_ARGUMENTS, 
        CONFLICT_ARGUMENTS, // 공유 설정이 충돌이 날경우에 발생
        DENIED_POLICY // 작업 권한이 없음
    };
    
    /**
     * Starts as NONE and keeps the kind of the most recent reply until the next reply replaces it.
     */
    protected RestSettingType m_nSettingType;	///< 응답시 설정될 타입
    
	public RestSetting(Handler handler) 
	{
		super(handler);
		m_nSettingType  = RestSettingType.NONE;
	}
	
	/**
	 * The element name is matched case-sensitively against fixed names, each different, so at most
	 * one test matches; an unrecognised name leaves NONE, which ResponseRecordStatus ignores.
	 */
	protected RestSettingType SettingType(Element xmlElement)
	{
		RestSettingType nSettingType = RestSettingType.NONE;
		String szNodeName = xmlElement.getNodeName();
		
		Log.d("-------------", String.format("SETTING %s", szNodeName));
		
		if (szNodeName.equals("Oof")) nSettingType = RestSettingType.OOF;
		if (szNodeName.equals("DeviceInformation")) nSettingType = RestSettingType.DEVICE_INFORMATION;
		if (szNodeName.equals("DevicePassword")) nSettingType = RestSettingType.DEVICE_PASSWORD;
		if (szNodeName.equals("UserInformation")) nSettingType = RestSettingType.USER_INFORMATION;
		if (szNodeName.equals("UserPassword")) nSettingType = RestSettingType.USER_PASSWORD;
		if (szNodeName.equals("MemberAssign")) nSettingType = RestSettingType.MEMBER_ASSIGN;
		if (szNodeName.equals("ForgotPassword")) nSettingType = RestSettingType.FORGOT_PASSWORD;
		// A re-registration reply is reported under the AUTHENTICATION kind, not under a kind
		// named after the element.
		if (szNodeName.equals("RetryMemberRegister")) nSettingType = RestSettingType.AUTHENTICATION;
		
		return nSettingType;
	}
	
	// XML 특수문자를 이스케이프한다.
	private static String EscapeXml(String szText)
	{
		if (szText == null) return null;
		
		// The ampersand must be replaced first; otherwise the ampersands of the entities added by
		// the later replacements would be escaped again, so "a<b" would become "a&amp;lt;b"
		// instead of "a&lt;b".
		return szText.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&apos;");
	}
	
	// 맴버 동의 설정을 수행한다.
	public void PostMemberAssign(String szNickname, MemberAssign nMemberAssign)
	{
		String url = GetConnectUrl("Settings");
		// Consent and password changes go to the Settings endpoint as updates, while
		// forgotten-password and re-registration requests use their own endpoints as creates.
		RequestRecord(url, "POST", SettingStream(GetXmlMemberAssignSetting(szNickname, nMemberAssign)), DataSync.SYNC_UPDATE);
	}
	
	protected String GetXmlMemberAssignSetting(String szNickname, MemberAssign nMemberAssign)
	{
		StringBuilder xmlRequest = new StringBuilder(1024);
		
		xmlRequest.append("<MemberAssign>");
		
		xmlRequest.append("<Set>");
		
		xmlRequest.append("<MemberNick>"); xmlRequest.append(EscapeXml(szNickname)); xmlRequest.append("</MemberNick>");		
		// The status is sent as the MemberAssign constant's ordinal, so reordering that enum
		// changes the number the server receives.
		xmlRequest.append("<MemberStatus>"); xmlRequest.append(String.format("%d", nMemberAssign.ordinal())); xmlRequest.append("</MemberStatus>");
		
		xmlRequest.append("</Set>");

		xmlRequest.append("</MemberAssign>");
		
		return xmlRequest.toString();
	}
	
	
	// 계졍 암호변경을 수행한다.
	public void PostUserPassword(String szPassword)
	{
		String url = GetConnectUrl("Settings");
		RequestRecord(url, "POST", SettingStream(GetXmlPasswordSetting(szPassword)), DataSync.SYNC_UPDATE);
	}
	
	protected String GetXmlPasswordSetting(String szPassword)
	{
		StringBuilder xmlRequest = new StringBuilder(1024);
		
		xmlRequest.append("<UserPassword>");
		
		xmlRequest.append("<Set>");		
		// The password is escaped so that characters such as < or & cannot break the element
		// structure.
		xmlRequest.append("<Password>"); xmlRequest.append(EscapeXml(szPassword)); xmlRequest.append("</Password>");
		xmlRequest.append("</Set>");

		xmlRequest.append("</UserPassword>");
		
		return xmlRequest.toString();
	}
	
	
	// 암호 분실 요청을 전송한다.
	public void PostForgotPassword(String emailAddress)
	{
		String url = GetConnectUrl("ForgotPassword");
		// Sent as SYNC_CREATE, which the reply handler copies into the record's nSyncType through
		// m_nActionSync.
		RequestRecord(url, "POST", SettingStream(GetXmlForgotPasswordSetting(emailAddress)), DataSync.SYNC_CREATE);
	}
	
	protected String GetXmlForgotPasswordSetting(String szEmailAddress)
	{
		StringBuilder xmlRequest = new StringBuilder(1024);
		
		xmlRequest.append("<ForgotPassword>");
		
		xmlRequest.append("<Set>");		
		xmlRequest.append("<EmailAddress>"); xmlRequest.append(EscapeXml(szEmailAddress)); xmlRequest.append("</EmailAddress>");
		xmlRequest.append("</Set>");

		xmlRequest.append("</ForgotPassword>");
		
		return xmlRequest.toString();
	}
	
	
	// 맴버 재등록을 요청한다.
	public void PostRetryMemberRegister(String emailAddress)
	{
		// Built like the forgotten-password request, differing only in endpoint and root element
		// name.
		String url = GetConnectUrl("RetryMemberRegister");
		RequestRecord(url, "POST", SettingStream(GetXmlRetryMemberRegisterSetting(emailAddress)), DataSync.SYNC_CREATE);
	}
	
	protected String GetXmlRetryMemberRegisterSetting(String szEmailAddress)
	{
		StringBuilder xmlRequest = new StringBuilder(1024);
		
		xmlRequest.append("<RetryMemberRegister>");
		
		xmlRequest.append("<Set>");		
		xmlRequest.append("<EmailAddress>"); xmlRequest.append(EscapeXml(szEmailAddress)); xmlRequest.append("</EmailAddress>");
		xmlRequest.append("</Set>");

		xmlRequest.append("</RetryMemberRegister>");
		
		return xmlRequest.toString();
	}
	
	
	@Override
	protected void ResponseRecordStatus(Element xmlElement) 
	{
		// Only replies whose root is Settings are processed; anything else leaves m_nStatus and
		// m_nSettingType as they were.
		if (xmlElement == null) return;
		
        if(GetNodeCompare(xmlElement, "Settings", false))
        {                        
  			// Status 정보를 가져온다.
  			Element data = GetElement(xmlElement, "Status");
  			// Without a Status element, m_nStatus keeps its previous value and the handlers are
  			// judged against that.
  			if (data != null)
  			{
  				// 리턴 상태를 설정한다.
  				m_nStatus = GetElementInteger(data, 0);
  			}
  			
  			// 응답받은 설정종류를 읽어와서 저장한다.
  			Element xmlLast = GetLastElement(xmlElement);
	  		// Only the last child element decides the reply kind, so earlier siblings after Status
	  		// are ignored.
	  		m_nSettingType = SettingType(xmlLast);
			
			// 응답받은 설정종류에 따라서 해당 응답을 처리한다.
			switch(m_nSettingType)
			{
				case NONE: break; 
				// Replies for these four kinds replace whatever status the server sent with
				// SERVICE_UNABAILABLE, and no record is sent for them.
				case OOF: m_nStatus = Status.SERVICE_UNABAILABLE.ordinal(); break;
				case DEVICE_PASSWORD: m_nStatus = Status.SERVICE_UNABAILABLE.ordinal(); break;
				case DEVICE_INFORMATION: m_nStatus = Status.SERVICE_UNABAILABLE.ordinal(); break;
				case USER_INFORMATION: m_nStatus = Status.SERVICE_UNABAILABLE.ordinal(); break;
				// Each handler receives the top-level status and acts only when it equals SUCCESS.
				case USER_PASSWORD: UserPasswordResponse(xmlLast, m_nStatus); break;
				case MEMBER_ASSIGN: MemberAssignResponse(xmlLast, m_nStatus); break;
				case FORGOT_PASSWORD: ForgotPasswordResponse(xmlLast, m_nStatus); break;
				case AUTHENTICATION: RetryMemberRegisterResponse(xmlLast, m_nStatus); break;
			}
        }
	}
	
	
	private boolean UserPasswordResponse(Element xmlElement, int nStatus)
	{
		boolean bReturn = false;
		
		// Requires both a successful top-level status and a non-null restHander; otherwise nothing
		// is sent and false is returned.
		if(nStatus  == Status.SUCCESS.ordinal() && restHander != null)
		{
			DefaultRecord record = new DefaultRecord();
            record.nSyncType = m_nActionSync;  
            // The top-level status is stored first, then replaced by the nested Status value once
            // that element is found.
            record.m_key.nStatus = nStatus;
            
            // <UserPassword> 가져온다.
            if(GetNodeCompare(xmlElement, "UserPassword", false))
            {
            	 // <Set> 가져온다.
            	xmlElement = (Element) xmlElement.getFirstChild();
            	// Only the first child is examined, so Set must be the first node directly under
            	// UserPassword for the reply to be handled.
            	if(GetNodeCompare(xmlElement, "Set", false))
                {
                	// <Status> 가져온다.
                	xmlElement = GetElement(xmlElement, "Status");
            		if(xmlElement != null)
            		{
            			// 리턴 상태를 설정한다.
            			record.m_key.nStatus = GetElementInteger(xmlElement, 0);
            		
            			// 레코드를 전송한다.
            			TransactionRecord(record, record.nSyncType);
            			
            			// 성공했음
            			bReturn = true;
            		}
                }
            }
		}
		
		// 핸들러가 없거나 아니면 에러 발생
		return bReturn;
	}
	
	
	/**
	 * Follows the same steps as UserPasswordResponse, but expects MemberAssign/Set/Status.
	 */
	private boolean MemberAssignResponse(Element xmlElement, int nStatus)
	{
		boolean bReturn = false;
		
		if(nStatus  == Status.SUCCESS.ordinal() && restHander != null)
		{
			DefaultRecord record = new DefaultRecord();
            record.nSyncType = m_nActionSync;  
            record.m_key.nStatus = nStatus;
            
            // <MemberAssign> 가져온다.
            if(GetNodeCompare(xmlElement, "MemberAssign", false))
            {
            	 // <Set> 가져온다.
            	xmlElement = (Element) xmlElement.getFirstChild();
            	if(GetNodeCompare(xmlElement, "Set", false))
                {
                	// <Status> 가져온다.
                	xmlElement = GetElement(xmlElement, "Status");
            		if(xmlElement != null)
            		{
            			// 리턴 상태를 설정한다.
            			record.m_key.nStatus = GetElementInteger(xmlElement, 0);
            		
            			// 레코드를 전송한다.
            			TransactionRecord(record, record.nSyncType);
            			
            			// 성공했음
            			bReturn = true;
            		}
                }
            }
		}
		
		// 핸들러가 없거나 아니면 에러 발생
		return bReturn;
	}
	
	
	/**
	 * Follows the same steps as UserPasswordResponse, but expects ForgotPassword/Set/Status.
	 */
	private boolean ForgotPasswordResponse(Element xmlElement, int nStatus)
	{
		boolean bReturn = false;
		
		if(nStatus  == Status.SUCCESS.ordinal() && restHander != null)
		{
			DefaultRecord record = new DefaultRecord();
            record.nSyncType = m_nActionSync;  
            record.m_key.nStatus = nStatus;
            
            // <ForgotPassword> 가져온다.
            if(GetNodeCompare(xmlElement, "ForgotPassword", false))
            {
            	 // <Set> 가져온다.
            	xmlElement = (Element) xmlElement.getFirstChild();
            	if(GetNodeCompare(xmlElement, "Set", false))
                {
                	// <Status> 가져온다.
                	xmlElement = GetElement(xmlElement, "Status");
            		if(xmlElement != null)
            		{
            			// 리턴 상태를 설정한다.
            			record.m_key.nStatus = GetElementInteger(xmlElement, 0);
            		
            			// 레코드를 전송한다.
            			TransactionRecord(record, record.nSyncType);
            			
            			// 성공했음
            			bReturn = true;
            		}
                }
            }
		}
		
		// 핸들러가 없거나 아니면 에러 발생
		return bReturn;
	}
	
	
	/**
	 * Follows the same steps as UserPasswordResponse, but expects RetryMemberRegister/Set/Status;
	 * it is reached through the AUTHENTICATION kind.
	 */
	private boolean RetryMemberRegisterResponse(Element xmlElement, int nStatus)
	{
		boolean bReturn = false;
		
		if(nStatus  == Status.SUCCESS.ordinal() && restHander != null)
		{
			DefaultRecord record = new DefaultRecord();
            record.nSyncType = m_nActionSync;  
            record.m_key.nStatus = nStatus;
            
            // <RetryMemberRegister> 가져온다.
            if(GetNodeCompare(xmlElement, "RetryMemberRegister", false))
            {
            	 // <Set> 가져온다.
            	xmlElement = (Element) xmlElement.getFirstChild();
            	if(GetNodeCompare(xmlElement, "Set", false))
                {
                	// <Status> 가져온다.
                	xmlElement = GetElement(xmlElement, "Status");
            		if(xmlElement != null)
            		{
            			// 리턴 상태를 설정한다.
            			record.m_key.nStatus = GetElementInteger(xmlElement, 0);
            		
            			// 레코드를 전송한다.
            			TransactionRecord(record, record.nSyncType);
            			
            			// 성공했음
            			bReturn = true;
            		}
                }
            }
		}
		
		// 핸들러가 없거나 아니면 에러 발생
		return bReturn;
	}
	
	/**
	 * Wraps the fragment unchanged, so callers must pass well-formed, escaped XML; for a password
	 * "a&b" the result is <?xml
	 * version="1.0"?><Settings><UserPassword><Set><Password>a&amp;b</Password></Set></UserPassword></Settings>.
	 */
	public String SettingStream(String szCommands)
    {
    	StringBuilder szStream = new StringBuilder(1024);
    	
    	szStream.append("<?xml version=\"1.0\"?>");
    	
    	szStream.append("<Settings>");
    	
    	szStream.append(szCommands);
    	
    	szStream.append("</Settings>");
    	
    	return szStream.toString();
    }
		
}

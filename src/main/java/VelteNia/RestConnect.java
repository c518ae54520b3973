/*
 * Sends XML sync commands to a REST endpoint by HTTP POST on its own daemon thread and reports
 * progress to an Android Handler. Callers first set the login, class, sync key and collection ID.
 * They then call a request method, which wraps commands with RestStream or SyncStream, builds an
 * HttpPost with an X-Authorization header and starts the thread. run() executes the post and
 * passes a 2xx body to ResponseReader, which parses it and dispatches on m_nRequestType. Records
 * queued in restRequests are matched against the reply's Add, Change or Delete elements by client
 * or server ID. Handler messages use what 1 at start, 2 per record, 0 at end and -1 on error.
 */
package VelteNia;

import VelteNia.Folder.FolderType;
import VelteNia.Member.RestLoginInfo;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The class is itself the Thread, so each request method calls setDaemon and start on this
 * instance. A Thread can be started only once, so a second request on the same object throws
 * IllegalThreadStateException, which that method's catch turns into a what -1 message. Subclasses
 * supply the record-specific parts through GetRecord, FetchWrite and ResponseInterpret.
 */
public class RestConnect extends Thread {
	
	/**
	 * Only the ordinals are used. SUCCESS is 1, the value a reply's Status must carry for Response
	 * to process queued records.
	 */
	enum Status { 
		NONE, 
		SUCCESS, 
	}
	
	protected int m_nIndex = 0;
	protected RestLoginInfo m_restLogin = new RestLoginInfo();	// 로그인 정보
	/**
	 * Sent as the SyncKey of every request, starting from "0". SyncKeyElement replaces it from
	 * each status reply.
	 */
	protected String m_szSyncKey = "0";
	protected String m_szCollectionId = "0";
	/**
	 * Set to the numeric part of a braced key plus one, or incremented once per plain key; see
	 * SyncKeyElement.
	 */
	protected int m_nSyncKey = 0;			// Server Sync ID
	/**
	 * Status from the last reply's Collection, or 1 (SUCCESS) when that Collection has no Status
	 * element.
	 */
	protected int m_nStatus = 0;		// Result status
	/**
	 * HTTP status of the last post. It is stored even when it is outside 2xx and the body is
	 * skipped.
	 */
	protected int m_nResponseCode = 0;		// Transfer status
	/**
	 * Sent as the WindowSize element in SyncStream requests.
	 */
	protected int m_nWindowSize = 25;
	/**
	 * Reported as arg1 in the start and end handler messages; RequestRelease resets it to
	 * SYNC_NONE.
	 */
	protected DataSync m_nActionSync = DataSync.SYNC_EXISTS;
	/**
	 * Chosen by the request method and read by ResponseReader to decide how the reply is parsed.
	 */
	protected RestRequestType m_nRequestType = RestRequestType.NONE;
	protected String m_szMessage = "";
	/**
	 * When true, ResponseReader rewrites escaped angle brackets before parsing, so the parser does
	 * not decode them into < and >.
	 */
	protected boolean m_bMailConvert = false;
	protected String m_szClass;
	
	protected String m_szRequestString;
	protected HttpPost m_WebRequest;
	/**
	 * Root element of the last parsed reply. Response tests it and Reset clears it.
	 */
	protected Element xmlResponse;
	
	/**
	 * Records sent but not yet resolved. ResponseRecordStatus removes each one for which Response
	 * returns true.
	 */
	protected ArrayList<DefaultRecord> restRequests;
	/**
	 * Receives every progress message. When null, no message is sent and Response handles no
	 * record.
	 */
	protected Handler restHander;
	
	/**
	 * A null handler is allowed and turns off every callback.
	 */
	public RestConnect(Handler hander) {
		restHander = hander;
		restRequests = new ArrayList<DefaultRecord>();
	}
	
	public RestConnect() {
		this((Handler)null);
	}

	/**
	 * Keeps the value returned by login.Clone(), not the caller's object. GetLoginInformation
	 * returns the held object itself, so changes made to that return value reach later requests.
	 */
	public void SetLoginInformation(RestLoginInfo login) {
		m_restLogin = login.Clone();
	}
	
	public RestLoginInfo GetLoginInformation() {
		return m_restLogin;
	}
	
	public void SetRequestSize(int nCount) {
		m_nWindowSize = nCount;
	}
	
	public int GetRequestSize() {
		return m_nWindowSize;
	}
	
	public void SetConnectPoint(final String url, final String cmd, final String user, final String password, final String deviceId, final String deviceType) {
		m_restLogin.szDefaultUrl = url;
		// An empty command falls back to "RestSyncWare", the path segment that GetConnectUrl
		// places after the base URL.
		m_restLogin.szRestCmd = cmd.length() <= 0 ? "RestSyncWare" : cmd;
		m_restLogin.szUser = user;
		m_restLogin.szPassword = password;
		m_restLogin.szDeviceId = deviceId;
		m_restLogin.szDeviceType = deviceType;		
	}
	
	public void RestDeviceType(String deviceType) {
		m_restLogin.szDeviceType = deviceType;
	}

	public void SetLogin(final String szUser, final String szPassword) {
		m_restLogin.szUser = szUser;
		m_restLogin.szPassword = szPassword;
	}

	public void SetUser(final String szUser) {
		m_restLogin.szUser = szUser;
	}
	
	public void SetPassword(final String szPassword) {
		m_restLogin.szPassword = szPassword;
	}
	
	public String GetUser() {
		return m_restLogin.szUser;
	}
	
	public String GetPassword() {
		return m_restLogin.szPassword;
	}
	
	public String GetDefaultUrl() {
		return m_restLogin.szDefaultUrl;
	}
	
	public String GetRestCommand() {
		return m_restLogin.szRestCmd;
	}
	
	public String GetDeviceId() {
		return m_restLogin.szDeviceId;
	}
	
	public String GetDeviceType() {
		return m_restLogin.szDeviceType;
	}
	
	public void SetCollectionId(String szCollectionId) {
		m_szCollectionId = szCollectionId;
	}
	
	public void SetSyncKey(String szSyncKey) {
		m_szSyncKey = szSyncKey;
	}
	
	public String GetCollectionId() {
		return m_szCollectionId;
	}
	
	public String GetSyncKey() {
		return m_szSyncKey;
	}
	
	public String GetClass() {
		return m_szClass;
	}
	
	public int GetResponseCode() {
		return m_nResponseCode;
	}
	
	/**
	 * Writes the serial in decimal, then the folder type in hex: serial 42 with type 10 gives
	 * "42:a".
	 */
	public static String GetConferenceId(int nFolderType, int nSerialId) {
		return String.format("%d:%x", nSerialId, nFolderType);
	}
	
	/**
	 * Splits on ':'. Exactly two parts give the server ID and a type read by Integer.parseInt in
	 * base 10 when IsNumeric accepts it, otherwise NONE's ordinal. No colon, or more than one,
	 * keeps the whole string as the server ID with UNKNOWN_FOLDER's ordinal.
	 */
	public static SyncKey GetFolderKey(String szFolderId) {
		SyncKey key = new SyncKey();
		String []szValues = szFolderId.split(":");
		if(szValues.length == 2) {
			key.szServerID = szValues[0];
			key.nKeyType = SyncKey.IsNumeric(szValues[1]) ? Integer.parseInt(szValues[1]) : FolderType.NONE.ordinal();
		}
		else {
			key.szServerID = szFolderId;
			key.nKeyType = FolderType.UNKNOWN_FOLDER.ordinal();
		}
		return key;
	}
	
	/**
	 * Sets the Class text written into every request. Styles other than the four listed map to
	 * "Email".
	 */
	public void SetClass(WindowsSyncStyle nSyncStyle) {
		switch(nSyncStyle) {
		case CONFERENCE:
			m_szClass = "Conference";
			break;
		case PROPOSAL:
			m_szClass = "Proposal";
			break;
		case OFFICE:
			m_szClass = "Office";
			break;
		case ETC:
			m_szClass = "Etc";
			break;
		default:
			m_szClass = "Email";
			break;
		}
	}
	public void SetClassString(String szClass) {
		m_szClass = szClass;
	}
	
	/**
	 * Parses with SimpleDateFormat's default locale and time zone, then passes the result through
	 * DateUtil.getLocaleTimeConvert. Text that does not match the pattern is logged and gives
	 * null.
	 */
	protected Date GetDateTimeParser(String szValue, String szFormat) {
		Date dt = null;
		try {
			DateFormat format = new SimpleDateFormat(szFormat);
			dt = format.parse(szValue);
			dt = DateUtil.getLocaleTimeConvert(dt);
		} catch (ParseException e) {
			Log.e("GetDateTimeParser:", e.getMessage());
		}
		return dt;
	}
	
	/**
	 * Formats in UTC whatever the device zone is. A null date gives null, not an empty string.
	 */
	protected String GetDateTimeString(Date dt, String szFormat) {
		String s;
		if (dt == null) {
			s = null;
		} else {
			SimpleDateFormat format = new SimpleDateFormat(szFormat, Locale.getDefault());
			format.setTimeZone(TimeZone.getTimeZone("UTC"));
			s = format.format(dt);
		}
		return s;
	}
	
	/**
	 * Values go in through String.format as they are, without URL encoding. Example: base B,
	 * command path "RestSyncWare", user "u", device "d1", type "T" and command "Sync" give
	 * "B/RestSyncWare?user=u&DeviceId=d1&DeviceType=T&Cmd=Sync". A null command drops the Cmd
	 * parameter.
	 */
	public String GetConnectUrl(final String szCommand) {
		return szCommand != null ? String.format("%s/%s?user=%s&DeviceId=%s&DeviceType=%s&Cmd=%s", 
				m_restLogin.szDefaultUrl,
				m_restLogin.szRestCmd,				
				m_restLogin.szUser,
				m_restLogin.szDeviceId,
				m_restLogin.szDeviceType,
				szCommand)
		: String.format("%s/%s?user=%s&DeviceId=%s&DeviceType=%s", 
				m_restLogin.szDefaultUrl,
				m_restLogin.szRestCmd,
				m_restLogin.szUser,
				m_restLogin.szDeviceId,
				m_restLogin.szDeviceType);
	}
	
    /**
     * Returns a random type 4 UUID in upper case. It is used as the client ID that matches a
     * created record to its Add reply.
     */
    public String GetNewUID()  {
        String guid = UUID.randomUUID().toString();
        return guid.toUpperCase();
    }
	
	public int GetStatus() {
		return m_nStatus;
	}	
	
	/**
	 * Wraps szValue, after StringUtils.ConvertTextToHtml, in an opening and a closing tag named
	 * szElement. The tag name itself is inserted unchanged.
	 */
	protected String GetElementString(final String szElement, final String szValue) {
		String szString = String.format("<%s>", szElement);
		szString += StringUtils.ConvertTextToHtml(szValue);
		szString += String.format("</%s>", szElement);
		return szString;
	}

	/**
	 * Same layout as GetConferenceId but with a string serial: ("7", 16) gives "7:10".
	 */
	public String GetFolderId(int nFolderType, String szSerialId) {
		return String.format("%s:%x", szSerialId, nFolderType);
	}
	
	/**
	 * Moves a collection ID to another folder type by keeping its server part: type 16 with "7:3"
	 * gives "7:10". A null collection ID gives "0:" followed by the hex type.
	 */
	public String GetDestinationId(int nFolderType, String szCollectionId) {
		String szDestinationId = szCollectionId;
		if(szCollectionId != null) {
			SyncKey key = GetFolderKey(szCollectionId);
			if(key != null) {
				szDestinationId = GetFolderId(nFolderType, key.szServerID);
			}
		}
		else {
			szDestinationId = GetFolderId(nFolderType, "0");
		}
		return szDestinationId;
	}
	
	// A key of the form "{key}n" sets the sync key and the numeric counter separately.
	public void SyncKeyElement(String szSyncKey) {
		// Traces: "{abc}5" sets the key to "abc" and the counter to 6. "abc" sets the key to "abc"
		// and adds one to the counter. "{abc" has no closing brace and is kept whole as the key.
		// Non-numeric text after the brace makes Integer.parseInt throw NumberFormatException to
		// the caller. Null or empty input changes nothing.
		if(!StringUtils.isNullOrEmpty(szSyncKey)) {
			boolean bBoundary = false;
			if(szSyncKey.charAt(0) == '{') {
				int nPosition = szSyncKey.indexOf('}');
				if(nPosition > 0) {
					m_szSyncKey = szSyncKey.substring(1, nPosition);
					szSyncKey = szSyncKey.substring(nPosition+1);
					bBoundary = true;
				}
			}
			if(bBoundary == true && szSyncKey.length() > 0) {
				m_nSyncKey = Integer.parseInt(szSyncKey);
				m_nSyncKey++;
			}
			else {
				m_szSyncKey = szSyncKey;
				m_nSyncKey++;
			}
		}
	}
	
	/**
	 * This overload takes a server ID and the base version returns null. Calls in this class pass
	 * an Element and reach GetRecord(Element) instead.
	 */
	public DefaultRecord GetRecord(final String szServerId) {
		return null;
	}

	/**
	 * Clears the parsed reply and the queue of pending records. Login, sync key and collection ID
	 * are kept.
	 */
	public void Reset() {
		if(xmlResponse != null) {
			xmlResponse = null;
		}
		if(restRequests != null) {
			restRequests.clear();
		}
	}
	
	// Request Call back
	public void RequestReady() {
		// Sends the what 1 start message with the current m_nActionSync.
		TransactionStart(m_nActionSync);
	}
	
	/**
	 * run() calls this only after execute and reading return without an exception. On failure no
	 * end message is sent and m_WebRequest stays set.
	 */
	public void RequestRelease() {
		TransactionEnd(m_nActionSync);
		m_nActionSync = DataSync.SYNC_NONE;
		m_WebRequest = null;
	}
	
	/**
	 * Needs m_WebRequest to exist already, so the request methods call it right after new
	 * HttpPost. Encodes "user:password", built in the platform default charset, with
	 * VelrirelBase64 into an X-Authorization header rather than the standard Authorization header.
	 * No header is set when the user or the password is null.
	 */
	protected void SetAuthorization() {
		if(m_restLogin.szUser != null && m_restLogin.szPassword != null) {
			byte []authbytes = String.format("%s:%s", m_restLogin.szUser, m_restLogin.szPassword).getBytes();
			String authBasic = null;
			try {
				authBasic = VelrirelBase64.encodeBytes(authbytes, 0);
			} catch (IOException e) {
				e.printStackTrace();
			}
			m_WebRequest.setHeader("X-Authorization", String.format("Basic %s", authBasic));
		}
	}
	
	/**
	 * Sends a Fetch body whose reply goes to ResponseRecord. It does not set m_nActionSync, so
	 * callers set it beforehand for the start message.
	 */
	protected void FetchRecord(String url, final String szMethod, String szXmlRequest) {
		RequestReady();
		try {
			if(m_WebRequest != null) {
				m_WebRequest.abort();
			}
			m_nRequestType = RestRequestType.FETCH_RECORDS;
			m_WebRequest = new HttpPost(url);
			SetAuthorization();
			m_szRequestString = szXmlRequest;
			HttpEntity entity = new StringEntity(m_szRequestString, "UTF-8");
			
			m_WebRequest.setEntity(entity);
			// setDaemon must come before start. On an instance that was already started, this pair
			// throws IllegalThreadStateException into the catch below.
			this.setDaemon(true);
			this.start();
		}
		catch(Exception e) {
			ExceptionMessage(0, e.toString());
		}
	}
	
	/**
	 * The reply is handled by ResponseRecordStatus. RequestReady runs before m_nActionSync takes
	 * nSyncType, so the start message carries the previous action while the end message carries
	 * nSyncType.
	 */
	public void RequestRecord(String url, final String szMethod, String szXmlRequest, DataSync nSyncType) 
	{ 
		RequestReady();
		try {
			if(m_WebRequest != null) {
				m_WebRequest.abort(); //예전연결 계속연결 될수있으므로. 종료
			}
			m_nRequestType = RestRequestType.RESPONSE_STATUS;
			m_WebRequest = new HttpPost(url);
			m_nActionSync = nSyncType;
			SetAuthorization();
			m_szRequestString = szXmlRequest;
			HttpEntity entity = new StringEntity(m_szRequestString, "UTF-8");
			
			m_WebRequest.setEntity(entity);
			this.setDaemon(true);
			this.start();
		}
		catch(Exception e) {
			ExceptionMessage(0, e.toString());
		}
	}
	
	// 가져와야 할 레코드가 존재여부를 확인하고, 가져오기.
	public void PostRequest(String url) {
		RequestReady();
		try {
			if(m_WebRequest != null) {
				m_WebRequest.abort(); // 예전연결 계속연결 될수있으므로. 종료
			}
			// RESPONSE_RECORDS routes the reply to ResponseInterpret. The body from
			// SyncStream(null) carries GetChanges and WindowSize but no NotifyGUID.
			m_nRequestType = RestRequestType.RESPONSE_RECORDS;
			m_nActionSync = DataSync.SYNC_EXISTS;
			m_WebRequest = new HttpPost(url);
			SetAuthorization();
			m_szRequestString = SyncStream(null);
			HttpEntity entity = new StringEntity(m_szRequestString, "UTF-8");
			
			m_WebRequest.setEntity(entity);
			this.setDaemon(true);
			this.start();
		}
		catch(Exception e) {
			ExceptionMessage(0, e.toString());
		}
	}
	
	/**
	 * Same as PostRequest(url), except szCollectionId is written as the NotifyGUID element. The
	 * CollectionId element still comes from m_szCollectionId.
	 */
	public void PostRequest(String url, String szCollectionId) {
		RequestReady();
		try {
			if(m_WebRequest != null) {
				m_WebRequest.abort(); // 예전연결 계속연결 될수있으므로. 종료
			}
			m_nRequestType = RestRequestType.RESPONSE_RECORDS;
			m_nActionSync = DataSync.SYNC_EXISTS;
			m_WebRequest = new HttpPost(url);
			SetAuthorization();
			m_szRequestString = SyncStream(szCollectionId);
			HttpEntity entity = new StringEntity(m_szRequestString, "UTF-8");
			
			m_WebRequest.setEntity(entity);
			this.setDaemon(true);
			this.start();
		}
		catch(Exception e) {
			ExceptionMessage(0, e.toString());
		}
	}
	
	/**
	 * Runs on this thread after start, with a 60 s connect timeout, a 100 s read timeout,
	 * HTTP/1.1, UTF-8 and no Expect: 100-continue handshake. Only a 2xx body is read and parsed.
	 * Other codes stay in m_nResponseCode and the request ends without record messages.
	 */
	public void run() {
		HttpParams httpParameters = new BasicHttpParams();
		int timeoutConnection = 60000;
		HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
		
		int timeoutSocket = 100000;
		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
		
		HttpProtocolParams.setVersion(httpParameters, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(httpParameters, "utf-8");
		httpParameters.setBooleanParameter("http.protocol.expect-continue", false);		
		
		HttpClient client = new DefaultHttpClient(httpParameters);
		try {
			HttpResponse response = client.execute(m_WebRequest);
			m_nResponseCode = response.getStatusLine().getStatusCode();
			if(m_nResponseCode >= 200 && m_nResponseCode < 300) {
				BufferedReader br = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));
				String line;
				StringBuilder stream = new StringBuilder(2048);
				// readLine strips line endings, so each line is rejoined with '\n'; a body with
				// CRLF endings comes out with plain LF.
				while ((line = br.readLine()) != null) {
					stream.append(line + '\n');
				}
				br.close();
				ResponseReader(stream.toString());
			}
			RequestRelease();
		} catch (Exception e) {
			ExceptionMessage(0, e.toString());
		}
	}
	
	/**
	 * Stores the parsed root in xmlResponse before dispatching so the handlers can read it. Any
	 * parse or handler exception becomes a what -1 message. A request type of NONE has no case, so
	 * only the root is stored.
	 */
	protected void ResponseReader(String stream) {
		try {
			if(m_bMailConvert == true) {
				// Turns &lt; and &gt; into !lt; and !gt;, so the parser keeps them as plain text.
				stream = stream.replaceAll("&lt;","!lt;").replaceAll("&gt;", "!gt;");
			}
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			try {
				// Switching off external entities stops the parser from resolving files or URLs
				// named in a DOCTYPE. A parser without these features throws
				// ParserConfigurationException, which is ignored, and parsing goes on.
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (ParserConfigurationException e) {
				// The parser does not support these features.
			}
			DocumentBuilder builder = factory.newDocumentBuilder();
			InputStream istream = new ByteArrayInputStream(stream.getBytes("utf-8"));
			Document doc = builder.parse(istream);
			xmlResponse = doc.getDocumentElement();
			switch(m_nRequestType) {
			case RESPONSE_RECORDS:
				ResponseInterpret();
				break;
			case RESPONSE_STATUS:				
				ResponseRecordStatus(xmlResponse);
				break;
			case FETCH_RECORDS:
				ResponseRecord(xmlResponse);
				break;
			}
		} catch (Exception e) {
			ExceptionMessage(0, e.toString());
		}
	}

	/**
	 * Reads UTF-8 in 1024-char chunks and closes the stream in finally, even when a read fails. A
	 * null stream gives an empty string.
	 */
	public String convertStreamToString(java.io.InputStream is)	throws IOException {
		String s;
		if (is != null) {
			Writer writer = new StringWriter();
			char[] buffer = new char[1024];
			try {
				Reader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
				int n;
				while ((n = reader.read(buffer)) != -1) {
					writer.write(buffer, 0, n);
				}
			} finally {
				is.close();
			}
			s = writer.toString();
		} else {
			s = "";
		}
		return s;
	}
	
	/**
	 * Base handler for RESPONSE_RECORDS replies; it only checks for a missing root.
	 */
	protected void ResponseInterpret() {
		if(xmlResponse == null) {
			return;
		}
	}
		
	/**
	 * Each Fetch element anywhere in the reply becomes a record sent to the handler as
	 * SYNC_EXISTS, in document order.
	 */
	protected void ResponseRecord(Element xmlElement) {		
		NodeList items = xmlElement.getElementsByTagName("Fetch");
		for (int i = 0 ; i < items.getLength() ; i++) {
			Node item = items.item(i);
			DefaultRecord record = GetRecord((Element)item);
			TransactionRecord(record, DataSync.SYNC_EXISTS);
		}
	}

	// 레코드 상태를 각 Request 맞도록 설정한다.
	protected void ResponseRecordStatus(Element xmlElement) {
		// Only the first Collection element is used. Example:
		// <Collection><SyncKey>{k}4</SyncKey><Status>1</Status></Collection> sets the key to k,
		// the counter to 5 and m_nStatus to 1.
		if(xmlElement != null) {
			int i = 0;
			Element element = FindElement(xmlElement, "Collection");
			if(element != null) {
				Element data = GetElement(element, "SyncKey");
				if(data != null) {
					String szSyncKey = GetElementValue(data);
					SyncKeyElement(szSyncKey);
				}
				
				data = GetElement(element, "Status");
				if(data != null) {
					// GetResponseStatus Setting
					m_nStatus = GetElementInteger(data, 0);
				}
				else {
					m_nStatus = Status.SUCCESS.ordinal();
				}
				// The index moves on only when nothing was removed, because remove shifts the next
				// record into slot i.
				for(i = 0; i < restRequests.size();) {
					if(Response(element, restRequests.get(i), m_nStatus) == true) {
						restRequests.remove(i);
					}
					else {
						i++;
					}
				}
			}
		}
	}
	
	// 레코드 상태를 각 Request 맞도록 설정한다.
	protected boolean Response(Element xmlElement, DefaultRecord _record, int nStatus) {
		// Does nothing and returns false unless the status is 1 and a handler exists. Otherwise it
		// first stores the record's status from the matching reply element via GetRecordStatus.
		boolean bReturn = false;
		if(nStatus == RestConnect.Status.SUCCESS.ordinal() && restHander != null) {
			_record.m_key.nStatus = GetRecordStatus(xmlElement, _record, nStatus);
			// When called from ResponseReader, xmlResponse is already set. The final else, which
			// reports the record and returns true, is therefore reached only when that root is
			// null and the record is not a create.
			if(_record.nSyncType == DataSync.SYNC_CREATE || xmlResponse != null) {
				if(_record.nSyncType == DataSync.SYNC_CREATE) {
					NodeList items = xmlElement.getElementsByTagName("Add");
					for (int i = 0 ; i < items.getLength() ; i++) {
						Node item = items.item(i);
						DefaultRecord record = GetRecord((Element)item);
						// A created record is matched by the client ID it was sent with, then
						// takes the server ID and status the server assigned.
						if(_record.m_key.szClientID.compareTo(record.m_key.szClientID) == 0) {
							_record.m_key.szServerID = record.m_key.szServerID;
							_record.m_key.nStatus = record.m_key.nStatus;
							if(_record.m_key.nStatus == 1) {
								Element xmlCommand = FindElement(xmlResponse, "Commands");
								if(xmlCommand == null){
									xmlCommand = FindElement(xmlResponse, "Collection");
								}
							}
							TransactionRecord(_record, DataSync.SYNC_CREATE);
							break;
						}
					}
				}
				else if(_record.nSyncType == DataSync.SYNC_UPDATE) {
					int nStatus_ = 0;
					// Updates and deletes search the Change or Delete elements for their server
					// ID. The record is reported whether or not a match is found.
					NodeList items = xmlElement.getElementsByTagName("Change");
					for (int i = 0 ; i < items.getLength() ; i++) {
						Node item = items.item(i);
						DefaultRecord record = GetRecord((Element)item);
						if(_record.m_key.szServerID.compareTo(record.m_key.szServerID) == 0) {
							nStatus_ = _record.m_key.nStatus;
							break;
						}
					}
					TransactionRecord(_record, DataSync.SYNC_UPDATE);
				}
				else if(_record.nSyncType == DataSync.SYNC_DELETE) {
					int nStatus_ = 0;
					NodeList items = xmlElement.getElementsByTagName("Delete");
					for (int i = 0 ; i < items.getLength() ; i++) {
						Node item = items.item(i);
						DefaultRecord record = GetRecord((Element)item);
						if(_record.m_key.szServerID.compareTo(record.m_key.szServerID) == 0) {
							nStatus_ = _record.m_key.nStatus;
							break;
						}
					}
					TransactionRecord(_record, DataSync.SYNC_DELETE);
				}
				else {
					// For any other sync type, every Fetch element in the Collection is reported
					// as SYNC_EXISTS.
					NodeList items = xmlElement.getElementsByTagName("Fetch");
					for (int i = 0 ; i < items.getLength() ; i++) {
						Node item = items.item(i);
						DefaultRecord record = GetRecord((Element)item);
						TransactionRecord(record, DataSync.SYNC_EXISTS);
					}					
				}
			}
			else {
				TransactionRecord(_record, _record.nSyncType);
				bReturn = true;
			}
		}
		return bReturn;
	}

	/**
	 * Reads getNodeValue of the matched element itself, unlike the one-argument overload, which
	 * reads the first child. Returns null when no such descendant exists.
	 */
	protected String GetElementValue(Element root, String szElement) {
		String szValue = null;		
		Element element = GetElement(root, szElement);
		if(element != null) {
			szValue = element.getNodeValue();
		}
		return szValue;
	}
	
	/**
	 * getElementsByTagName searches all descendants, so this returns the first match in document
	 * order, which may be nested below a direct child. Returns null when there is none.
	 */
	protected Element GetElement(Element xmlElement, String szElement) {
		Element element = null;
		NodeList nodeLists = xmlElement.getElementsByTagName(szElement);
		if(nodeLists.getLength() > 0) {
			element = (Element)nodeLists.item(0);
		}
		return element;
	}
	
	/**
	 * Returns the last child that is an element, passing over the text node that whitespace before
	 * the closing tag makes. With no element child it returns null.
	 */
	protected Element GetLastElement(Element xmlElement) {
		Node node = xmlElement.getLastChild();
		while (node != null && node.getNodeType() != Node.ELEMENT_NODE)
			node = node.getPreviousSibling();
		return (Element) node;
	}
	
	/**
	 * Returns the first child's value: "3" for <Status>3</Status>, and null for an empty element
	 * or when the first child is an element.
	 */
	protected String GetElementValue(Element xmlElement) {
		String szValue = null;
		Node node = xmlElement.getFirstChild();
		if(node != null) {
			szValue = node.getNodeValue();
		}
		return szValue;
	}
	
	/**
	 * <Status>3</Status> gives 3 and <Status/> gives nDefault. Text that is not an integer makes
	 * Integer.parseInt throw NumberFormatException.
	 */
	protected int GetElementInteger(Element xmlElement, final int nDefault) {
		int nReturn = nDefault;
		Node node = xmlElement.getFirstChild();
		if(node != null) {
			String szValue = node.getNodeValue();
			if(szValue == null) {
				nReturn = nDefault;
			}
			else {
				nReturn = Integer.parseInt(szValue);
			}
		}
		return nReturn;
	}
	
	/**
	 * Compares the full node name, including the prefix when the document uses one. A null name
	 * never matches.
	 */
	protected boolean GetNodeCompare(Element xmlElement, final String szValue, final boolean bIgnoreCase) {
		boolean bReturn = false;
		String szNodename = xmlElement.getNodeName();
		if (szNodename == null) {
			bReturn = false;
		}
		else {
			if(bIgnoreCase == true) {
				bReturn = szNodename.equalsIgnoreCase(szValue);
			}
			else {
				bReturn = szNodename.equals(szValue);
			}
		}
		return bReturn;
	}
	
	/**
	 * Looks for the reply element that matches the record's sync type and returns the first
	 * match's status. Other sync types, or no match, return nStatus unchanged. Example: an update
	 * with server ID "7" and <Change><ServerId>7</ServerId><Status>3</Status></Change> in the
	 * reply returns 3.
	 */
	private int GetRecordStatus(Element xmlElement, DefaultRecord _record, int nStatus) {
		// A new record has no server ID yet, so its client ID is what the reply's Add carries.
		String szServerId = _record.nSyncType == DataSync.SYNC_CREATE ? _record.m_key.szClientID : _record.m_key.szServerID;
		String szTag;
		switch (_record.nSyncType) {
		case SYNC_CREATE:
			szTag = "Add";
			break;
		case SYNC_UPDATE:
			szTag = "Change";
			break;
		case SYNC_DELETE:
			szTag = "Delete";
			break;
		default:
			return nStatus;
		}

		NodeList items = xmlElement.getElementsByTagName(szTag);
		for (int i = 0; i < items.getLength(); i++) {
			DefaultRecord record = GetRecord((Element)items.item(i));
			if(record == null) {
				Log.d(":GetRecordStatus STATUS", String.format("%d %d", m_nStatus, items.getLength()));
			}
			if(szServerId.equals(_record.nSyncType == DataSync.SYNC_CREATE ? record.m_key.szClientID : record.m_key.szServerID)) {
				nStatus = record.m_key.nStatus;
				break;
			}
		}

		return nStatus;
	}

	/**
	 * The base version fills only the key, from ServerId, ClientId and Status.
	 */
	protected DefaultRecord GetRecord(Element root) {
		DefaultRecord record = new DefaultRecord();

		record.m_key = GetSyncKey(root);
		NodeList item = root.getElementsByTagName("ApplicationData");
		
		return record;
	}
	
	/**
	 * Each field comes from the first matching descendant, so a nested element with the same name
	 * can be picked up. A Status element with no text passes null to Integer.parseInt, which
	 * throws NumberFormatException.
	 */
	protected SyncKey GetSyncKey(Element root) {
		SyncKey key = new SyncKey();
		Element data = GetElement(root, "ServerId");
		if(data != null) {
			key.szServerID = GetElementValue(data);
		}
		data = GetElement(root, "ClientId");
		if(data != null) {
			key.szClientID = GetElementValue(data);
		}
		data = GetElement(root, "Status");
		if(data != null) {
			key.nStatus = Integer.parseInt(GetElementValue(data));
		}
		return key;
	}
	
	/**
	 * item(0) on an empty list returns null, so a missing name yields null, as a null element
	 * does.
	 */
	protected Element FindElement(Element element, String szName) {
		Element fElement = null;
		if(element != null) {
			NodeList nodeList = element.getElementsByTagName(szName);
			if(nodeList != null) {
				fElement = (Element)nodeList.item(0);
			}
		}
		return fElement;
	}
	
	/**
	 * ServerId and ClientId are written only when non-empty, and IDs are appended without
	 * escaping. The body comes from FetchWrite, which is empty in the base class.
	 */
	public String GetXmlInsert(DefaultRecord record) {
		StringBuilder xmlRequest = new StringBuilder(1024);
		xmlRequest.append("<Add>");
		if(!StringUtils.isNullOrEmpty(record.m_key.szServerID)) {
			xmlRequest.append("<ServerId>");			
			xmlRequest.append(record.m_key.szServerID);
			xmlRequest.append("</ServerId>");
		}
		if(!StringUtils.isNullOrEmpty(record.m_key.szClientID)) {
			xmlRequest.append("<ClientId>");
			xmlRequest.append(record.m_key.szClientID);
			xmlRequest.append("</ClientId>");
		}		
		xmlRequest.append("<ApplicationData>");
		xmlRequest.append(FetchWrite(record));
		xmlRequest.append("</ApplicationData>");
		xmlRequest.append("</Add>");
		return xmlRequest.toString();
	}

	/**
	 * ServerId is always written. A null ID appears as the text null, because StringBuilder
	 * appends null that way.
	 */
	public String GetXmlUpdate(DefaultRecord record) {
		StringBuilder xmlRequest = new StringBuilder(1024);
		xmlRequest.append("<Change>");
		xmlRequest.append("<ServerId>");
		xmlRequest.append(record.m_key.szServerID);
		xmlRequest.append("</ServerId>");
		xmlRequest.append("<ApplicationData>");
		xmlRequest.append(FetchWrite(record));
		xmlRequest.append("</ApplicationData>");
		xmlRequest.append("</Change>");
		return xmlRequest.toString();
	}
	
	public String GetXmlDelete(DefaultRecord record) {
		StringBuilder xmlRequest = new StringBuilder(1024);
		xmlRequest.append("<Delete>");
		xmlRequest.append("<ServerId>");
		xmlRequest.append(record.m_key.szServerID);
		xmlRequest.append("</ServerId>");
		xmlRequest.append("</Delete>");
		return xmlRequest.toString();
	}
	
	public String GetXmlFetch(String szServerId) {
		StringBuilder xmlRequest = new StringBuilder(1024);
		xmlRequest.append("<Fetch>");
		xmlRequest.append("<ServerId>");
		xmlRequest.append(szServerId);
		xmlRequest.append("</ServerId>");
		xmlRequest.append("</Fetch>");
		return xmlRequest.toString();
	}
	
	/**
	 * ("Group", "7", "g1") gives
	 * <Fetch><ServerId>7</ServerId><ApplicationData><Group>g1</Group></ApplicationData></Fetch>. A
	 * null or empty group ID leaves out ApplicationData.
	 */
	public String GetXmlDefineFetch(String szNode, String szServerId, String szGroupId) {
		StringBuilder xmlRequest = new StringBuilder(1024);
		xmlRequest.append("<Fetch>");
		xmlRequest.append("<ServerId>");
		xmlRequest.append(szServerId);
		xmlRequest.append("</ServerId>");
		if(!StringUtils.isNullOrEmpty(szGroupId)) {
			xmlRequest.append("<ApplicationData>");
			xmlRequest.append(String.format("<%s>", szNode));
			xmlRequest.append(szGroupId);
			xmlRequest.append(String.format("</%s>", szNode));
			xmlRequest.append("</ApplicationData>");
		}
		xmlRequest.append("</Fetch>");
		return xmlRequest.toString();
	}

	/**
	 * Same layout as GetXmlInsert, with the outer tag taken from szCommand; "Add" reproduces
	 * GetXmlInsert.
	 */
	public String GetXmlRecord(DefaultRecord record, String szCommand) {
		StringBuilder xmlRequest = new StringBuilder(1024);
		xmlRequest.append(String.format("<%s>", szCommand));
		if(!StringUtils.isNullOrEmpty(record.m_key.szServerID)) {
			xmlRequest.append("<ServerId>");			
			xmlRequest.append(record.m_key.szServerID);
			xmlRequest.append("</ServerId>");
		}
		if(!StringUtils.isNullOrEmpty(record.m_key.szClientID)) {
			xmlRequest.append("<ClientId>");
			xmlRequest.append(record.m_key.szClientID);
			xmlRequest.append("</ClientId>");
		}		
		xmlRequest.append("<ApplicationData>");
		xmlRequest.append(FetchWrite(record));
		xmlRequest.append("</ApplicationData>");
		xmlRequest.append(String.format("</%s>", szCommand));
		return xmlRequest.toString();
	}
	
	/**
	 * The record is queued before sending so that ResponseRecordStatus can match the reply's Add
	 * to it by the new client ID. Always returns true; failures arrive later as what -1 messages.
	 */
	public boolean InsertRecord(DefaultRecord record) {
		record.m_key.szClientID = GetNewUID();	
		record.nSyncType = DataSync.SYNC_CREATE;	// 상태설정
		restRequests.add(record);
		RequestRecord(GetConnectUrl("Sync"), "POST", RestStream(GetXmlInsert(record)), DataSync.SYNC_CREATE);
		return true;
	}
	
	public boolean UpdateRecord(DefaultRecord record) {
		record.nSyncType = DataSync.SYNC_UPDATE;
		restRequests.add(record);
		RequestRecord(GetConnectUrl("Sync"), "POST", RestStream(GetXmlUpdate(record)), DataSync.SYNC_UPDATE);
		return true;
	}

	public boolean DeleteRecord(DefaultRecord record) {
		record.nSyncType = DataSync.SYNC_DELETE;
		restRequests.add(record);
		RequestRecord(GetConnectUrl("Sync"), "POST", RestStream(GetXmlDelete(record)), DataSync.SYNC_DELETE);
		
		return(true);
	}
	
	/**
	 * Sets the action first because FetchRecord(url, ...) reads it in RequestReady. The reply is
	 * parsed by ResponseRecord.
	 */
	public boolean FetchRecord(final String szServerId) 
	{
		
		m_nActionSync = DataSync.SYNC_EXISTS;
		FetchRecord(GetConnectUrl("Sync"), "POST", RestStream(GetXmlFetch(szServerId)));
		return(true);
	}
	
	public boolean FetchDefineRecord(final String szNode, final String szServerId, final String szGroupId) {
		
		m_nActionSync = DataSync.SYNC_EXISTS;
		FetchRecord(GetConnectUrl("Sync"), "POST", RestStream(GetXmlDefineFetch(szNode, szServerId, szGroupId)));
		return(true);
	}

	// Collection request once.
	public boolean InsertRecords(ArrayList<DefaultRecord> array) {
		StringBuilder xmlRequest = new StringBuilder(1024);
		for(int i = 0; i < array.size(); i++) {
			DefaultRecord record = array.get(i);
			record.m_key.szClientID = GetNewUID();
			record.nSyncType = DataSync.SYNC_CREATE;
			restRequests.add(record);
			xmlRequest.append(GetXmlInsert(record));
		}
		RequestRecord(GetConnectUrl("Sync"), "POST", RestStream(xmlRequest.toString()), DataSync.SYNC_CREATE);
        return true;
	}
	
	public boolean UpdateRecords(ArrayList<DefaultRecord> array) {
		StringBuilder xmlRequest = new StringBuilder(1024);
		for(int i = 0; i < array.size(); i++) {
			DefaultRecord record = array.get(i);
			record.nSyncType = DataSync.SYNC_UPDATE;
			restRequests.add(record);
			xmlRequest.append(GetXmlUpdate(record));
		}
		RequestRecord(GetConnectUrl("Sync"), "POST", RestStream(xmlRequest.toString()), DataSync.SYNC_UPDATE);
        return true;
	}
	
	public boolean DeleteRecords(ArrayList<DefaultRecord> array) {
		StringBuilder xmlRequest = new StringBuilder(1024);
		for(int i = 0; i < array.size(); i++) {
			DefaultRecord record = array.get(i);
			record.nSyncType = DataSync.SYNC_DELETE;
			restRequests.add(record);
			xmlRequest.append(GetXmlDelete(record));
		}
		RequestRecord(GetConnectUrl("Sync"), "POST", RestStream(xmlRequest.toString()), DataSync.SYNC_DELETE);
        return true;
	}
	
	/**
	 * Adds nothing to restRequests. The post goes through RequestRecord, so ResponseRecordStatus
	 * parses its reply instead of ResponseRecord.
	 */
	public boolean FetchRecords(ArrayList<String> array) {
		StringBuilder xmlRequest = new StringBuilder(1024);
		for(int i = 0; i < array.size(); i++) {
			xmlRequest.append(GetXmlFetch(array.get(i)));
		}
		RequestRecord(GetConnectUrl("Sync"), "POST", RestStream(xmlRequest.toString()), DataSync.SYNC_EXISTS);
        return true;
	}

	// default record interface method
	public String FetchWrite(DefaultRecord fetch) {
		return "";
	}

	/**
	 * With class Email, key 0, collection 0 and window 25 the body is <?xml
	 * version="1.0"?><Sync><Collections><Collection><Class>Email</Class><SyncKey>0</SyncKey><CollectionId>0</CollectionId><GetChanges/><WindowSize>25</WindowSize></Collection></Collections></Sync>.
	 * A class that was never set prints as null.
	 */
	protected String SyncStream(String szNotifyGUID) {
		StringBuilder szStream = new StringBuilder(1024);
		szStream.append("<?xml version=\"1.0\"?>");
		szStream.append("<Sync>");
		szStream.append("<Collections>");
		szStream.append("<Collection>");
		szStream.append(String.format("<Class>%s</Class>", m_szClass));
		if(!StringUtils.isNullOrEmpty(szNotifyGUID)) {
			szStream.append(String.format("<NotifyGUID>%s</NotifyGUID>", szNotifyGUID));
		}
		szStream.append(String.format("<SyncKey>%s</SyncKey>", m_szSyncKey));
		szStream.append(String.format("<CollectionId>%s</CollectionId>", m_szCollectionId));
		szStream.append("<GetChanges/>");
		szStream.append(String.format("<WindowSize>%d</WindowSize>", m_nWindowSize));
		szStream.append("</Collection>");
		szStream.append("</Collections>");
		szStream.append("</Sync>");

		return(szStream.toString());
	}
	
	/**
	 * Wraps command XML that is already built. SyncKey and CollectionId are left out when null,
	 * and the commands are inserted without escaping.
	 */
	public String RestStream(final String szCommands)
	{
		StringBuilder szStream = new StringBuilder(1024);
		szStream.append("<?xml version=\"1.0\"?>");
		szStream.append("<Sync>");
		szStream.append("<Collections>");
		szStream.append("<Collection>");
		szStream.append(String.format("<Class>%s</Class>", m_szClass));
		if(m_szSyncKey != null) {
			szStream.append(String.format("<SyncKey>%s</SyncKey>", m_szSyncKey));
		}
		if(m_szCollectionId != null) {
			szStream.append(String.format("<CollectionId>%s</CollectionId>", m_szCollectionId));
		}
		szStream.append(String.format("<Commands>%s</Commands>", szCommands));
		szStream.append("</Collection>");
		szStream.append("</Collections>");
		szStream.append("</Sync>");
		return(szStream.toString());
	}
	
	/**
	 * what 2 carries one record in obj and the ordinal of its sync type in arg1.
	 */
	protected void TransactionRecord(DefaultRecord record, DataSync nSyncType) {
		if(restHander != null) {
			Message msg = Message.obtain();
			msg.what = 2;
			msg.arg1 = nSyncType.ordinal();
			msg.obj = record;
			restHander.sendMessage(msg);
		}
	}
	
	/**
	 * what 1 marks the start of a request; TransactionEnd's what 0 marks its end.
	 */
	protected void TransactionStart(DataSync nSyncType) {
		if(restHander != null) {
			Message msg = Message.obtain();
			msg.what = 1;
			msg.arg1 = nSyncType.ordinal();
			msg.obj = null;
			restHander.sendMessage(msg);
		}
	}
	
	protected void TransactionEnd(DataSync nSyncType) {
		if(restHander != null) {
			Message msg = Message.obtain();
			msg.what = 0;
			msg.arg1 = nSyncType.ordinal();
			msg.obj = null;
			restHander.sendMessage(msg);
		}
	}
	
	/**
	 * what -1 carries the exception text in obj. Every catch in this class passes 0 as the status.
	 */
	protected void ExceptionMessage(int nStatus, String szMessage) {
		if(restHander != null) {
			Message msg = Message.obtain();
			msg.what = -1;
			msg.arg1 = nStatus;
			msg.obj = szMessage;
			restHander.sendMessage(msg);
		}
	}
	
	/**
	 * The base version returns an empty string for every status.
	 */
	public String GetStatusMessage(int status) {
		return "";
	}
	
}

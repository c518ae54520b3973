package groupware;

import VelteNia.Crypto64;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import net.velrirel.withomni.RestClient.RiaCookie;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import groupware.GroupwareStore.Attachment;
import groupware.GroupwareStore.Group;
import groupware.GroupwareStore.Mail;
import groupware.GroupwareStore.Member;

/**
 * Stand-in (stubs/) for the groupware server that VelteNia and net.velrirel.withomni talk to. It answers
 * POST {base}/RestSyncWare?user=..&DeviceId=..&DeviceType=..&Cmd=.. (an XML body, an X-Authorization:
 * Basic header), GET {base}/Board/VirtualFileDownload.ashx and the chunked POSTs of
 * {base}/Download/FileUpload.ashx (both with the Basic cookie of RiaCookie), and GET
 * {base}/Member/Verify.ashx, the link of a verification mail. Replies are written on one line: the
 * client reads some of them by first and last child. It listens on the loopback address only; the data
 * lives in a GroupwareStore. Tests start it in-process on port 0; by hand: main [port] [data file].
 */
public class GroupwareServer {
	public static final String DATA_FILE = "stubs/java/groupware/groupware-data.txt";
	// the app's CONFERENCE_DEVICETYPE: a folder sync with it lists the member's groups only
	public static final String CONFERENCE_DEVICE = "Conference";
	// HTTP answers to a refused login, as LoginDialog reads them
	public static final int NO_MEMBER = 401, WRONG_PASSWORD = 402, NOT_VERIFIED = 403;
	// item status values: 1 done, 2 refused, 6 invalid data, 8 no such item
	private static final int OK = 1, REFUSED = 2, INVALID = 6, NOT_FOUND = 8;
	// FolderType ordinals: inbox, sent and a user's generic box (a group)
	private static final int INBOX = 2, SENT = 5, GROUP_BOX = 18;
	private static final Pattern ADDRESS = Pattern.compile("<([^>]+)>");

	public final GroupwareStore store;
	private final HttpServer http;
	private final ExecutorService executor = Executors.newCachedThreadPool();

	public GroupwareServer(int nPort, Path dataFile) throws IOException {
		store = new GroupwareStore(dataFile);
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), nPort), 0);
		http.createContext("/", this::handle);
		http.setExecutor(executor);
		http.start();
	}

	public String baseUrl() {
		return String.format("http://%s:%d", http.getAddress().getAddress().getHostAddress(), http.getAddress().getPort());
	}

	public void stop() {
		http.stop(0);
		executor.shutdownNow();
	}

	public static void main(String[] args) throws IOException {
		GroupwareServer server = new GroupwareServer(args.length > 0 ? Integer.parseInt(args[0]) : 8086, Paths.get(args.length > 1 ? args[1] : DATA_FILE));
		System.out.println("groupware server listening at " + server.baseUrl() + " (Ctrl-C stops it)");
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String szPath = ex.getRequestURI().getPath();
			Map<String, String> query = query(ex.getRequestURI().getRawQuery());
			byte[] body = ex.getRequestBody().readAllBytes();
			if (szPath.endsWith("/RestSyncWare"))
				restSyncWare(ex, query, body);
			else if (szPath.endsWith("/Board/VirtualFileDownload.ashx"))
				download(ex, query);
			else if (szPath.endsWith("/Download/FileUpload.ashx"))
				upload(ex, query, body);
			else if (szPath.endsWith("/Member/Verify.ashx"))
				reply(ex, store.verify(query.get("key")) ? 200 : 404, "");
			else
				reply(ex, 404, "");
		} catch (Exception e) {
			e.printStackTrace();
			reply(ex, 500, "");
		}
	}

	private void restSyncWare(HttpExchange ex, Map<String, String> query, byte[] body) throws Exception {
		String szCmd = String.valueOf(query.get("Cmd"));
		String szUser = query.get("user");
		Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(body)).getDocumentElement();
		String[] credentials = credentials(ex);

		if (szCmd.equals("RegisterMember")) {
			reply(ex, 200, register(ex, credentials, szUser, root));
			return;
		}
		if (szCmd.equals("RetryMemberRegister")) {
			Member member = credentials == null ? null : store.member(credentials[0]);
			boolean bPending = member != null && member.nState == GroupwareStore.REQUEST && member.szPassword.equals(credentials[1])
					&& member.szNick.equalsIgnoreCase(text(root, "EmailAddress"));
			if (bPending)
				mail(store.sendVerification(member, "http://" + ex.getRequestHeaders().getFirst("Host")));
			reply(ex, 200, setting("RetryMemberRegister", bPending ? OK : REFUSED));
			return;
		}
		if (szCmd.equals("Settings") && first(root, "Authentication") != null) {
			Member member = credentials == null ? null : store.member(credentials[0]);
			if (member == null || member.nState == GroupwareStore.PROHIBIT || member.nState == GroupwareStore.REJECT || !member.szNick.equalsIgnoreCase(szUser))
				reply(ex, NO_MEMBER, "");
			else if (!member.szPassword.equals(credentials[1]))
				reply(ex, WRONG_PASSWORD, "");
			else if (member.nState == GroupwareStore.REQUEST)
				reply(ex, NOT_VERIFIED, "");
			else
				reply(ex, 200, String.format("<Settings><Status>1</Status><Authentication><Get><Status>1</Status><Name>%s</Name><MemberID>%d</MemberID><Organization>0</Organization><Privilege>0</Privilege>%s</Get></Authentication></Settings>",
						esc(member.szName), member.nId, member.szPushToken == null ? "" : element("PushToken", member.szPushToken)));
			return;
		}

		Member member = authorized(credentials, szUser);
		if (member == null) {
			reply(ex, NO_MEMBER, "");
		} else if (szCmd.equals("Settings")) {
			reply(ex, 200, settings(member, root));
		} else if (szCmd.equals("TeamboxSync") || szCmd.equals("FolderSync")) {
			reply(ex, 200, folders(member, szCmd.equals("TeamboxSync"), CONFERENCE_DEVICE.equals(query.get("DeviceType"))));
		} else if (szCmd.equals("Search")) {
			reply(ex, 200, search(member, root));
		} else if (szCmd.equals("Sync")) {
			reply(ex, 200, sync(member, root));
		} else {
			reply(ex, 400, "");
		}
	}

	private String register(HttpExchange ex, String[] credentials, String szUser, Element root) {
		String szClientId = text(root, "ClientId");
		int nStatus;
		if (credentials == null || !credentials[0].equalsIgnoreCase(szUser) || !credentials[0].matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")
				|| !credentials[1].matches("[A-Za-z0-9]{6,}") || text(root, "FileAs") == null) {
			nStatus = INVALID;
		} else if (store.member(credentials[0]) != null) {
			nStatus = REFUSED;
		} else {
			Member member = store.addMember(credentials[0], credentials[1], text(root, "FileAs"), GroupwareStore.REQUEST);
			mail(store.sendVerification(member, "http://" + ex.getRequestHeaders().getFirst("Host")));
			nStatus = OK;
		}
		return collection("<Add>" + element("ClientId", szClientId) + element("ServerId", szUser) + status(nStatus) + "</Add>", true);
	}

	private String settings(Member member, Element root) {
		Element set = first(root, "Set");
		String szKind = set == null ? "" : set.getParentNode().getNodeName();
		int nStatus = REFUSED;
		if (szKind.equals("UserPassword")) {
			String szPassword = new Crypto64().DecodeCryptoBase64(String.valueOf(text(set, "Password")));
			if (szPassword.matches("[A-Za-z0-9]+")) {
				member.szPassword = szPassword;
				nStatus = OK;
			}
		} else if (szKind.equals("MemberAssign")) {
			// a member may only withdraw himself
			if (member.szNick.equalsIgnoreCase(text(set, "MemberNick")) && String.valueOf(GroupwareStore.PROHIBIT).equals(text(set, "MemberStatus"))) {
				member.nState = GroupwareStore.PROHIBIT;
				nStatus = OK;
			}
		} else if (szKind.equals("PushDevice")) {
			member.szPushToken = "1".equals(text(set, "SetPushNotification")) ? text(set, "DeviceId") : null;
			nStatus = OK;
		} else {
			return "<Settings><Status>2</Status></Settings>";
		}
		return setting(szKind, nStatus);
	}

	private String folders(Member member, boolean bTeambox, boolean bConference) {
		StringBuilder adds = new StringBuilder();
		if (!bConference) {
			adds.append(folder("inbox", "Inbox", INBOX, ""));
			adds.append(folder("sent", "Sent", SENT, ""));
		}
		if (bTeambox || bConference) {
			for (Group group : store.groupsOf(member))
				adds.append(folder(group.szId, group.szName, GROUP_BOX, "<ConferenceType>0</ConferenceType><AccessType>7</AccessType><MemberRole>0</MemberRole><MemberStatus>1</MemberStatus>"));
		}
		return "<FolderSync><Status>1</Status><SyncKey>1</SyncKey><Changes>" + adds + "</Changes></FolderSync>";
	}

	private String search(Member member, Element root) {
		Group group = store.group(text(root, "CollectionId"));
		String[] range = String.valueOf(text(root, "Range")).split("-");
		int nStart = range.length == 2 ? Integer.parseInt(range[0]) : 0;
		int nEnd = range.length == 2 ? Integer.parseInt(range[1]) : nStart + 24;
		if (group == null || !store.isIn(group, member))
			return "<Search><Status>1</Status><Response><Store><Status>2</Status><Total>0</Total></Store></Response></Search>";

		List<String> results = new ArrayList<String>();
		if ("Address Book".equals(text(root, "Name"))) {
			for (Member item : store.membersOf(group)) {
				results.add("<Result>" + element("LongId", item.szNick) + "<Properties>" + element("FileAs", item.szName) + element("EmailAddress", item.szNick)
						+ cardElement(item, "CompanyName", "Office") + cardElement(item, "Department", "Department") + cardElement(item, "JobTitle", "Title")
						+ cardElement(item, "MobilePhoneNumber", "MobilePhone") + "</Properties></Result>");
			}
		} else {
			String szLessThan = first(root, "LessThan") == null ? null : text(first(root, "LessThan"), "Value");
			for (Mail mail : store.mails(group.szId, text(root, "EmailAddress"), szLessThan == null ? 0 : Long.parseLong(szLessThan)))
				results.add("<Result>" + element("LongId", String.valueOf(mail.nId)) + element("CollectionId", mail.szGroupId) + "<Properties>" + properties(mail) + "</Properties></Result>");
		}

		StringBuilder page = new StringBuilder();
		int nCount = 0;
		for (int i = nStart; i <= nEnd && i < results.size(); i++, nCount++)
			page.append(results.get(i));
		if (nCount > 0)
			page.append(element("Range", String.format("%d-%d", nStart, nStart + nCount - 1)));
		return "<Search><Status>1</Status><Response><Store><Status>1</Status>" + page + element("Total", String.valueOf(results.size())) + "</Store></Response></Search>";
	}

	private String sync(Member member, Element root) {
		boolean bContacts = "Contacts".equals(text(root, "Class"));
		String szCollectionId = text(root, "CollectionId");
		StringBuilder responses = new StringBuilder();
		Element commands = first(root, "Commands");
		NodeList list = commands == null ? null : commands.getChildNodes();
		for (int i = 0; list != null && i < list.getLength(); i++) {
			if (!(list.item(i) instanceof Element))
				continue;
			Element command = (Element) list.item(i);
			String szServerId = text(command, "ServerId");
			if (command.getNodeName().equals("Fetch") && bContacts) {
				Member item = store.member(szServerId);
				if (item != null && item.nState == GroupwareStore.ASSIGN) {
					StringBuilder card = new StringBuilder(element("FileAs", item.szName));
					for (Map.Entry<String, String> field : item.card.entrySet())
						card.append(element(field.getKey(), field.getValue()));
					responses.append("<Fetch>" + element("ServerId", item.szNick) + status(OK) + "<ApplicationData>" + card + "</ApplicationData></Fetch>");
				}
			} else if (command.getNodeName().equals("Fetch")) {
				Mail mail = visibleMail(member, szServerId, szCollectionId);
				if (mail != null)
					responses.append("<Fetch>" + element("ServerId", szServerId) + status(OK) + "<ApplicationData>" + properties(mail) + "</ApplicationData></Fetch>");
			} else if (command.getNodeName().equals("Delete") && !bContacts) {
				Mail mail = visibleMail(member, szServerId, szCollectionId);
				responses.append("<Delete>" + element("ServerId", szServerId) + status(mail != null && store.deleteMail(mail) ? OK : NOT_FOUND) + "</Delete>");
			} else if (command.getNodeName().equals("Add") && !bContacts) {
				responses.append(send(member, szCollectionId, command));
			}
		}
		return collection(responses.toString(), responses.length() > 0);
	}

	/** Files a mail in a group. Its attachments are the sender's finished uploads, moved into the mail. */
	private String send(Member member, String szGroupId, Element add) {
		String szResult = "<Add>" + element("ClientId", text(add, "ClientId"));
		Group group = store.group(szGroupId);
		if (group == null || !store.isIn(group, member))
			return szResult + status(NOT_FOUND) + "</Add>";

		List<Attachment> attachments = new ArrayList<Attachment>();
		NodeList list = add.getElementsByTagName("Attachment");
		for (int i = 0; i < list.getLength(); i++) {
			Attachment attachment = new Attachment();
			attachment.szName = text((Element) list.item(i), "DisplayName");
			attachment.data = store.takeUpload(member, String.valueOf(text((Element) list.item(i), "FileReference")));
			if (attachment.data == null || attachment.szName == null)
				return szResult + status(INVALID) + "</Add>";
			attachments.add(attachment);
		}
		List<String> to = new ArrayList<String>();
		Matcher matcher = ADDRESS.matcher(String.valueOf(text(add, "To")));
		while (matcher.find())
			to.add(matcher.group(1).trim());
		String szData = text(add, "Data");
		String szBody = szData == null ? null : new String(Base64.getMimeDecoder().decode(szData), StandardCharsets.UTF_8);
		Mail mail = store.addMail(group.szId, member, to, text(add, "Subject"), szBody, attachments);
		return szResult + element("ServerId", String.valueOf(mail.nId)) + status(OK) + "</Add>";
	}

	private void download(HttpExchange ex, Map<String, String> query) throws IOException {
		Member member = cookieMember(query.get("Basic"));
		if (member == null) {
			reply(ex, NO_MEMBER, "");
			return;
		}
		Attachment attachment = store.attachment(member, new String(Base64.getDecoder().decode(String.valueOf(query.get("filename"))), StandardCharsets.UTF_8));
		if (attachment == null) {
			reply(ex, 404, "");
			return;
		}
		ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
		ex.sendResponseHeaders(200, attachment.data.length == 0 ? -1 : attachment.data.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(attachment.data);
		}
	}

	private void upload(HttpExchange ex, Map<String, String> query, byte[] body) throws IOException {
		Member member = cookieMember(query.get("Basic"));
		if (member == null) {
			reply(ex, NO_MEMBER, "");
			return;
		}
		String szReference = decode(query.get("path")) + "/" + decode(query.get("filename"));
		long nStart = query.containsKey("StartByte") ? Long.parseLong(query.get("StartByte")) : 0;
		reply(ex, store.upload(member, szReference, nStart, body) ? 200 : 416, "");
	}

	// a visible mail: in a group of the member, and in the collection asked for unless that is "0"
	private Mail visibleMail(Member member, String szServerId, String szCollectionId) {
		Mail mail = store.mail(szServerId);
		if (mail == null || (szCollectionId != null && !szCollectionId.equals("0") && !szCollectionId.equals(mail.szGroupId)))
			return null;
		Group group = store.group(mail.szGroupId);
		return group != null && store.isIn(group, member) ? mail : null;
	}

	private Member authorized(String[] credentials, String szUser) {
		Member member = credentials == null ? null : store.member(credentials[0]);
		if (member == null || member.nState != GroupwareStore.ASSIGN || !member.szPassword.equals(credentials[1]) || !member.szNick.equalsIgnoreCase(szUser))
			return null;
		return member;
	}

	private Member cookieMember(String szCookie) {
		RiaCookie cookie = new RiaCookie();
		try {
			if (szCookie == null || !cookie.InterpretBasicCookie(szCookie))
				return null;
		} catch (RuntimeException e) {
			return null;
		}
		return authorized(new String[] { cookie.NickName, cookie.Password }, cookie.NickName);
	}

	// "Basic base64(user:password)" of the X-Authorization header, split into user and password
	private static String[] credentials(HttpExchange ex) {
		String szHeader = ex.getRequestHeaders().getFirst("X-Authorization");
		if (szHeader == null || !szHeader.startsWith("Basic "))
			return null;
		String szPair = new String(Base64.getDecoder().decode(szHeader.substring(6).trim()), StandardCharsets.UTF_8);
		int nColon = szPair.indexOf(':');
		return nColon < 0 ? null : new String[] { szPair.substring(0, nColon), szPair.substring(nColon + 1) };
	}

	private static String properties(Mail mail) {
		StringBuilder to = new StringBuilder();
		for (String szAddress : mail.to)
			to.append(to.length() > 0 ? ", " : "").append("<").append(szAddress).append(">");
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		StringBuilder xml = new StringBuilder(element("From", String.format("\"%s\" <%s>", mail.szFromName, mail.szFrom)));
		xml.append(element("To", to.toString())).append(element("Subject", mail.szSubject)).append(element("DateReceived", format.format(mail.dtReceived)));
		xml.append("<Read>0</Read><Attachments>");
		for (Attachment attachment : mail.attachments)
			xml.append("<Attachment>" + element("DisplayName", attachment.szName) + element("FileReference", attachment.szReference) + "<Method>1</Method>"
					+ element("EstimatedDataSize", String.valueOf(attachment.data.length)) + "</Attachment>");
		xml.append("</Attachments>");
		if (mail.szBody != null) {
			String szData = Base64.getEncoder().encodeToString(mail.szBody.getBytes(StandardCharsets.UTF_8));
			xml.append("<Body><Type>1</Type>" + element("EstimatedDataSize", String.valueOf(szData.length())) + "<Truncated>0</Truncated>" + element("Data", szData) + "</Body>");
		}
		return xml.toString();
	}

	private static String folder(String szId, String szName, int nType, String szMore) {
		return "<Add>" + element("ServerId", szId) + "<ParentId>0</ParentId>" + element("DisplayName", szName) + element("Type", String.valueOf(nType)) + szMore + "</Add>";
	}

	private static String collection(String szResponses, boolean bFound) {
		return "<Sync><Collections><Collection><SyncKey>1</SyncKey>" + status(bFound ? OK : NOT_FOUND) + "<Responses>" + szResponses + "</Responses></Collection></Collections></Sync>";
	}

	private static String setting(String szKind, int nStatus) {
		return String.format("<Settings><Status>1</Status><%s><Set>%s</Set></%s></Settings>", szKind, status(nStatus), szKind);
	}

	private static String cardElement(Member member, String szField, String szElement) {
		return member.card.containsKey(szField) ? element(szElement, member.card.get(szField)) : "";
	}

	private static String status(int nStatus) {
		return "<Status>" + nStatus + "</Status>";
	}

	private static String element(String szName, String szValue) {
		return szValue == null ? "" : "<" + szName + ">" + esc(szValue) + "</" + szName + ">";
	}

	private static String esc(String szText) {
		return szText.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static Element first(Element root, String szTag) {
		NodeList list = root.getElementsByTagName(szTag);
		return list.getLength() > 0 ? (Element) list.item(0) : null;
	}

	// text of the first descendant with this name, or null when there is none or it is empty
	private static String text(Element root, String szTag) {
		Element element = first(root, szTag);
		Node child = element == null ? null : element.getFirstChild();
		return child == null ? null : element.getTextContent();
	}

	// the raw query: the Basic cookie and the download name are sent without URL encoding
	private static Map<String, String> query(String szRaw) {
		Map<String, String> map = new HashMap<String, String>();
		if (szRaw != null) {
			for (String szPair : szRaw.split("&")) {
				int nEq = szPair.indexOf('=');
				if (nEq > 0)
					map.put(szPair.substring(0, nEq), szPair.substring(nEq + 1));
			}
		}
		return map;
	}

	private static String decode(String szValue) {
		return URLDecoder.decode(String.valueOf(szValue), StandardCharsets.UTF_8);
	}

	private static void mail(String szMail) {
		System.out.println("[groupware] mail sent\n" + szMail);
	}

	private static void reply(HttpExchange ex, int nCode, String szText) throws IOException {
		byte[] bytes = szText.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
		ex.sendResponseHeaders(nCode, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}
}

/*
 * Robolectric tests of the protocol helpers, checked through their public results. The tests cover
 * the password encoding round trip, splitting recipient lists, XML escaping, request writers whose
 * output must parse back to the same user text, and reply readers for sync keys, folders,
 * settings, login and meeting requests. Reply readers take either a raw string or an element built
 * by the xml helper. The settings and login readers report through a Handler, so the test runs the
 * main looper before checking what arrived.
 */
package VelteNia;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Date;

import javax.xml.parsers.DocumentBuilderFactory;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.w3c.dom.Element;

import VelteNia.Conference.RestWorkgroup;
import VelteNia.Conference.WorkgroupRecord;
import VelteNia.Contact.RestContact;
import VelteNia.Document.DocumentRecord;
import VelteNia.Document.RestDocument;
import VelteNia.Mail.MailRecord;
import VelteNia.Mail.RecipientParser;
import VelteNia.Mail.RecipientType;
import VelteNia.Mail.RestMail;
import VelteNia.Schedule.ChildHasType;
import VelteNia.Mail._Recipient;
import VelteNia.Member.AuthenticationRecord;
import VelteNia.Member.RestAuthentication;
import VelteNia.Search.RestSearchContactFolder;
import VelteNia.Settings.RestSetting;

@RunWith(RobolectricTestRunner.class)
public class ProtocolRulesTest {

	/**
	 * Parses the text as a whole XML document and returns its root element. Writers return several
	 * sibling elements, so callers wrap them in an r element to form a single root. Any malformed
	 * output throws here and fails the test.
	 */
	private static Element xml(String text) throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(text.getBytes("UTF-8"))).getDocumentElement();
	}

	private static String text(Element root, String name) {
		// Reads the first element with this tag at any depth. If the tag is absent, item(0) is
		// null and the call throws, so a missing element fails the test instead of comparing as
		// empty.
		return root.getElementsByTagName(name).item(0).getTextContent();
	}

	@Test
	public void storedPasswordSurvivesCrypto64RoundTrip() {
		Crypto64 crypto = new Crypto64();
		String encoded = crypto.EncodeCryptoBase64("pa:ss&word1");

		// The stored form must not be plain Base64 of the same bytes, yet it must decode back to
		// the exact input, including ':' and '&'.
		assertNotEquals(VelrirelBase64.encodeBytes("pa:ss&word1".getBytes()), encoded);
		assertEquals("pa:ss&word1", crypto.DecodeCryptoBase64(encoded));
	}

	@Test
	public void recipientListSplitsIntoNamesAndAddresses() {
		// The input has three comma-separated parts, and the third has no address, so only two
		// recipients come back. The quoted name loses its quotes and the angle-bracket address is
		// split from it. A bare address gets a null name.
		ArrayList<_Recipient> members = new RecipientParser().ResetMembers(RecipientType.TO,
				"\"Kim Ann\" <ann@example.org>,bob@example.org, no address");

		assertEquals(2, members.size());
		assertEquals("Kim Ann", members.get(0).szName);
		assertEquals("ann@example.org", members.get(0).szEmail);
		assertEquals(RecipientType.TO, members.get(0).nType);
		assertNull(members.get(1).szName);
		assertEquals("bob@example.org", members.get(1).szEmail);

		// a comma inside a quoted name does not split the recipient
		members = new RecipientParser().ResetMembers(RecipientType.CC, "\"Kim, Ann\" <ann@example.org>");
		assertEquals(1, members.size());
		assertEquals("Kim, Ann", members.get(0).szName);
		assertEquals("ann@example.org", members.get(0).szEmail);
	}

	@Test
	public void searchValuesAreEscapedForXmlAndBack() {
		String escaped = StringUtils.ConvertTextToHtml("<a&b \"c\">");

		// Each of <, &, " and > is replaced by its entity, and converting back restores the text
		// unchanged.
		assertEquals("&lt;a&amp;b &quot;c&quot;&gt;", escaped);
		assertEquals("<a&b \"c\">", StringUtils.ConvertHtmlToText(escaped));
	}

	@Test
	public void requestsCarryUserTextAsTextAndKeepTheirShape() throws Exception {
		WorkgroupRecord group = new WorkgroupRecord();
		group.szGroupName = "R&D <2>";
		group.szNote = "Tom & Jerry";
		// The writer's output parses only if the special characters in the values are escaped.
		// Reading the elements back must give the raw values, so the text is escaped exactly once.
		Element written = xml("<r>" + new RestWorkgroup().FetchWrite(group) + "</r>");
		assertEquals("R&D <2>", text(written, "GroupName"));
		assertEquals("Tom & Jerry", text(written, "Note"));

		DocumentRecord document = new DocumentRecord();
		document.szDisplayName = "a<b>&c.pdf";
		document.dtCreate = document.dtLastModified = new Date();
		assertEquals("a<b>&c.pdf", text(xml("<r>" + new RestDocument().FetchWrite(document) + "</r>"), "DisplayName"));

		// a mail read from a reply and written back: its sender, decoded subject and both attachments
		RestMail mail = new RestMail();
		// The reply holds entity-escaped text once, and the rewritten XML must read back as plain
		// text. Reading therefore decodes once and writing escapes once. The cast to RestConnect
		// reaches GetRecord through that type.
		MailRecord record = (MailRecord) ((RestConnect) mail).GetRecord(xml("<Add><ServerId>m1</ServerId><ApplicationData>"
				+ "<From>\"Tom &amp; Jerry\" &lt;ann@example.org&gt;</From><Subject>Q&amp;A &lt;1&gt;</Subject><ThreadTopic>Q&amp;A</ThreadTopic><Attachments><Attachment><DisplayName>a.txt</DisplayName></Attachment>"
				+ "<Attachment><DisplayName>b.txt</DisplayName></Attachment></Attachments></ApplicationData></Add>"));
		written = xml("<r>" + mail.FetchWrite(record) + "</r>");
		assertEquals("\"Tom & Jerry\" <ann@example.org>", text(written, "From"));
		assertEquals("Q&A", text(written, "ThreadTopic"));
		assertEquals("Q&A <1>", text(written, "Subject"));
		// Digits are stripped from the text before comparing, so only the two file names and their
		// order are checked.
		assertEquals("a.txtb.txt", text(written, "Attachments").replaceAll("[0-9]", ""));

		// marking it read changes one flag inside the record's own ApplicationData
		Element change = xml(mail.GetXmlUpdate(record));
		assertEquals("m1", text(change, "ServerId"));
		// The update must be a whole document for this record's ServerId, appearing exactly once,
		// with Read as the first child of ApplicationData.
		assertEquals("Read", ((Element) change.getElementsByTagName("ApplicationData").item(0)).getFirstChild().getNodeName());
		assertEquals(1, change.getElementsByTagName("ServerId").getLength());
	}

	@Test
	public void repliesAreReadForSyncKeyFoldersSettingsAndMeetings() throws Exception {
		RestConnect folders = new RestSearchContactFolder();
		folders.ResponseReader("<Search><Status>1</Status><SyncKey>{k7}3</SyncKey><Response><Store><Changes>"
				+ "<Add><ServerId>f1</ServerId><DisplayName>Class A</DisplayName></Add></Changes></Store></Response></Search>");
		// As these asserts show, the sync key is the text between the braces: "{k7}3" gives "k7",
		// and "{}4" below gives an empty key.
		assertEquals("k7", folders.GetSyncKey());
		assertEquals(1, ((RestSearchContactFolder) folders).m_ArrayFolder.size());
		assertEquals("Class A", ((RestSearchContactFolder) folders).m_ArrayFolder.get(0).m_szDisplayName);
		folders.SyncKeyElement("{}4");
		assertEquals("", folders.GetSyncKey());

		// a password change and a login answered with a line break before the closing tag
		final ArrayList<DefaultRecord> answered = new ArrayList<DefaultRecord>();
		// Collects the record each reader posts, in posting order. Messages wait on the main
		// looper until it is idled below.
		Handler handler = new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message msg) {
				answered.add((DefaultRecord) msg.obj);
			}
		};
		RestConnect setting = new RestSetting(handler);
		// The line break before the closing Settings tag becomes a text node, which the reader
		// must skip.
		setting.ResponseRecordStatus(xml("<Settings><Status>1</Status><UserPassword><Set><Status>1</Status></Set></UserPassword>\n</Settings>"));
		RestConnect login = new RestAuthentication(handler);
		login.ResponseRecordStatus(xml("<Settings><Status>1</Status><Authentication><Get><Name>Alice Kim</Name></Get></Authentication>\n</Settings>"));
		// Runs the queued messages, so the setting's record arrives first and the login's record
		// second.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, answered.size());
		assertEquals(1, answered.get(0).m_key.nStatus);
		assertEquals("Alice Kim", ((AuthenticationRecord) answered.get(1)).szFullName);

		MailRecord mail = (MailRecord) ((RestConnect) new RestMail()).GetRecord(xml("<Add><ServerId>m2</ServerId><ApplicationData>"
				+ "<MeetingRequest><Recurrence><Type>1</Type></Recurrence><Categories><Category>Work</Category>"
				+ "<Category>Home</Category></Categories></MeetingRequest></ApplicationData></Add>"));
		assertEquals(asList("Work", "Home"), mail._recordMeeting.Categories);
		// The meeting's option field is the bitwise OR of the two child kinds' ordinals, one for
		// each child element present.
		assertEquals(ChildHasType.RECURRENCE.ordinal() | ChildHasType.CATEGORY.ordinal(), mail._recordMeeting.nChildOptions);
	}

	@Test
	public void contactTitleAndJobTitleKeepTheirPlacesWhenWrittenBack() throws Exception {
		RestContact contact = new RestContact();
		DefaultRecord card = ((RestConnect) contact).GetRecord(xml("<Add><ServerId>c1</ServerId><ApplicationData>"
				+ "<Title>Dr.</Title><JobTitle>Teacher</JobTitle></ApplicationData></Add>"));
		// Title and JobTitle are separate fields, and each must come back in its own element.
		Element written = xml("<r>" + contact.FetchWrite(card) + "</r>");
		assertEquals("Dr.", text(written, "Title"));
		assertEquals("Teacher", text(written, "JobTitle"));
	}
}

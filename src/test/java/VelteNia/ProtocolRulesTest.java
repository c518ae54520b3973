package VelteNia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;

import org.junit.Test;

import VelteNia.Mail.RecipientParser;
import VelteNia.Mail.RecipientType;
import VelteNia.Mail._Recipient;

public class ProtocolRulesTest {

	@Test
	public void storedPasswordSurvivesCrypto64RoundTrip() {
		Crypto64 crypto = new Crypto64();
		String encoded = crypto.EncodeCryptoBase64("pa:ss&word1");

		assertNotEquals(VelrirelBase64.encodeBytes("pa:ss&word1".getBytes()), encoded);
		assertEquals("pa:ss&word1", crypto.DecodeCryptoBase64(encoded));
	}

	@Test
	public void recipientListSplitsIntoNamesAndAddresses() {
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

		assertEquals("&lt;a&amp;b &quot;c&quot;&gt;", escaped);
		assertEquals("<a&b \"c\">", StringUtils.ConvertHtmlToText(escaped));
	}
}

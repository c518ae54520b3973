package groupware;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in (stubs/) for the groupware server's data: members with their passwords and contact cards,
 * groups and their members, the mails filed in a group with the files they carry, pending uploads and the
 * verification mails sent. It starts from groupware-data.txt beside this file; what changes afterwards
 * lives in memory until the server stops. Every method is synchronized: the server answers on several
 * threads.
 */
public class GroupwareStore {
	// member states, in the order of VelteNia.Member.MemberAssign
	public static final int REQUEST = 0, ASSIGN = 1, PROHIBIT = 2, REJECT = 3;

	public static class Member {
		public int nId;
		public String szNick, szPassword, szName, szVerifyKey, szPushToken;
		public int nState = ASSIGN;
		public Map<String, String> card = new LinkedHashMap<String, String>();
	}

	public static class Group {
		public String szId, szName;
		public List<String> members = new ArrayList<String>();
	}

	public static class Attachment {
		public String szName, szReference;
		public byte[] data;
	}

	public static class Mail {
		public long nId;
		public String szGroupId, szFrom, szFromName, szSubject, szBody;
		public List<String> to = new ArrayList<String>();
		public Date dtReceived = new Date();
		public List<Attachment> attachments = new ArrayList<Attachment>();
	}

	private final Map<String, Member> members = new LinkedHashMap<String, Member>();
	private final Map<String, Group> groups = new LinkedHashMap<String, Group>();
	private final List<Mail> mails = new ArrayList<Mail>();
	private final Map<String, ByteArrayOutputStream> uploads = new HashMap<String, ByteArrayOutputStream>();
	private final List<String> outbox = new ArrayList<String>();
	private long nLastMailId = 1000;

	public GroupwareStore(Path dataFile) throws IOException {
		for (String line : Files.readAllLines(dataFile, StandardCharsets.UTF_8)) {
			if (line.trim().isEmpty() || line.startsWith("#"))
				continue;
			String[] f = line.split("\t");
			if (f[0].equals("member")) {
				Member member = addMember(f[1], f[2], f[3], ASSIGN);
				for (int i = 4; i < f.length; i++) {
					int eq = f[i].indexOf('=');
					member.card.put(f[i].substring(0, eq), f[i].substring(eq + 1));
				}
			} else if (f[0].equals("group")) {
				Group group = new Group();
				group.szId = f[1];
				group.szName = f[2];
				for (int i = 3; i < f.length; i++)
					group.members.add(f[i]);
				groups.put(group.szId, group);
			} else if (f[0].equals("file")) {
				Attachment attachment = new Attachment();
				attachment.szName = f[4];
				attachment.data = f[5].getBytes(StandardCharsets.UTF_8);
				List<Attachment> list = new ArrayList<Attachment>();
				list.add(attachment);
				List<String> to = new ArrayList<String>();
				to.add(f[3]);
				addMail(f[1], member(f[2]), to, f[4].replaceFirst("\\.[^.]*$", ""), null, list);
			}
		}
	}

	public synchronized Member member(String szNick) {
		return szNick == null ? null : members.get(szNick.toLowerCase());
	}

	public synchronized Member addMember(String szNick, String szPassword, String szName, int nState) {
		Member member = new Member();
		member.nId = members.size() + 1;
		member.szNick = szNick;
		member.szPassword = szPassword;
		member.szName = szName;
		member.nState = nState;
		members.put(szNick.toLowerCase(), member);
		return member;
	}

	/** A new verification key replaces the old one; the mail that carries it goes to the outbox. */
	public synchronized String sendVerification(Member member, String szBaseUrl) {
		member.szVerifyKey = UUID.randomUUID().toString();
		String szMail = String.format("To: %s\nSubject: verify your membership\n%s/Member/Verify.ashx?key=%s", member.szNick, szBaseUrl, member.szVerifyKey);
		outbox.add(szMail);
		return szMail;
	}

	public synchronized boolean verify(String szKey) {
		for (Member member : members.values()) {
			if (szKey != null && szKey.equals(member.szVerifyKey) && member.nState == REQUEST) {
				member.nState = ASSIGN;
				member.szVerifyKey = null;
				return true;
			}
		}
		return false;
	}

	public synchronized List<String> outbox() {
		return new ArrayList<String>(outbox);
	}

	public synchronized List<Group> groupsOf(Member member) {
		List<Group> list = new ArrayList<Group>();
		for (Group group : groups.values())
			if (isIn(group, member))
				list.add(group);
		return list;
	}

	public synchronized Group group(String szId) {
		return szId == null ? null : groups.get(szId);
	}

	public synchronized boolean isIn(Group group, Member member) {
		for (String szNick : group.members)
			if (szNick.equalsIgnoreCase(member.szNick))
				return true;
		return false;
	}

	/** Members of a group, as their records; ids that are no longer members (withdrawn) are left out. */
	public synchronized List<Member> membersOf(Group group) {
		List<Member> list = new ArrayList<Member>();
		for (String szNick : group.members) {
			Member member = member(szNick);
			if (member != null && member.nState == ASSIGN)
				list.add(member);
		}
		return list;
	}

	/**
	 * Mails of a group, newest (highest id) first, below nLessThan when it is above 0, and to or from the
	 * address when one is given.
	 */
	public synchronized List<Mail> mails(String szGroupId, String szAddress, long nLessThan) {
		List<Mail> list = new ArrayList<Mail>();
		for (int i = mails.size() - 1; i >= 0; i--) {
			Mail mail = mails.get(i);
			if (!mail.szGroupId.equals(szGroupId) || (nLessThan > 0 && mail.nId >= nLessThan))
				continue;
			if (szAddress == null || mail.szFrom.equalsIgnoreCase(szAddress) || containsIgnoreCase(mail.to, szAddress))
				list.add(mail);
		}
		return list;
	}

	public synchronized Mail mail(String szId) {
		for (Mail mail : mails)
			if (String.valueOf(mail.nId).equals(szId))
				return mail;
		return null;
	}

	public synchronized boolean deleteMail(Mail mail) {
		return mails.remove(mail);
	}

	public synchronized Mail addMail(String szGroupId, Member from, List<String> to, String szSubject, String szBody, List<Attachment> attachments) {
		Mail mail = new Mail();
		mail.nId = ++nLastMailId;
		mail.szGroupId = szGroupId;
		mail.szFrom = from.szNick;
		mail.szFromName = from.szName;
		mail.to.addAll(to);
		mail.szSubject = szSubject;
		mail.szBody = szBody;
		for (Attachment attachment : attachments)
			attachment.szReference = String.format("/Mail/%d/%s", mail.nId, attachment.szName);
		mail.attachments.addAll(attachments);
		mails.add(mail);
		return mail;
	}

	/** The attachment with this reference in a mail of one of the member's groups, or null. */
	public synchronized Attachment attachment(Member member, String szReference) {
		for (Mail mail : mails) {
			Group group = groups.get(mail.szGroupId);
			if (group == null || !isIn(group, member))
				continue;
			for (Attachment attachment : mail.attachments)
				if (attachment.szReference.equals(szReference))
					return attachment;
		}
		return null;
	}

	/**
	 * Adds one chunk of an upload. The first chunk (start 0) begins the file anew; a later chunk must start
	 * where the stored part ends. Returns false when it does not.
	 */
	public synchronized boolean upload(Member member, String szReference, long nStart, byte[] chunk) {
		String szKey = member.szNick + "\n" + szReference;
		ByteArrayOutputStream stored = uploads.get(szKey);
		if (nStart == 0) {
			stored = new ByteArrayOutputStream();
			uploads.put(szKey, stored);
		} else if (stored == null || stored.size() != nStart) {
			return false;
		}
		stored.write(chunk, 0, chunk.length);
		return true;
	}

	/** Takes the member's finished upload away from the upload area, or returns null if there is none. */
	public synchronized byte[] takeUpload(Member member, String szReference) {
		ByteArrayOutputStream stored = uploads.remove(member.szNick + "\n" + szReference);
		return stored == null ? null : stored.toByteArray();
	}

	private static boolean containsIgnoreCase(List<String> list, String szValue) {
		for (String szItem : list)
			if (szItem.equalsIgnoreCase(szValue))
				return true;
		return false;
	}
}

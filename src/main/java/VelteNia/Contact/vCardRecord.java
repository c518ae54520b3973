/*
 * Holds one contact card: name parts, dates, organisation details, lists of emails, phones and
 * addresses, and the sync key and sync type inherited from DefaultRecord. Clone builds a copy
 * whose three lists and their entries are new objects, while strings and Date values are shared.
 * GetDisplayName picks a single label for the contact from the name, email or phone fields.
 */
package VelteNia.Contact;

import VelteNia.DefaultRecord;
import VelteNia.StringUtils;

import java.util.ArrayList;
import java.util.Date;

public class vCardRecord extends DefaultRecord {
	public String m_szFamilyName;
	public String m_szFirstName;
	public String m_szMiddleName;
	public String m_szFullName;
	public Date m_dtBirthday;

	// 회사
	public String m_szOrganization;
	public String m_szTeam;
	public String m_szTitle;
	public String m_szRole;
	public String m_szAgent;
	public String m_szURL;
	public String m_szNote;

	public ArrayList<UnitComponent> m_ArrayEmailAddr;
	public ArrayList<AddressComponent> m_ArrayAddress;
	public ArrayList<UnitComponent> m_ArrayTelephoneNumber;

	public Date m_dtAnniversary;
	public String m_szSpouse;

	public String m_szYomiFirstName;
	public String m_szYomiLastName;
	public String m_szCompanyName;
	public String m_szOfficeLocation;
	public String m_szCategories;
	public String m_szCustomerId;
	public String m_szGovermentId;
	public String m_szManagerName;
	public String m_szAccountName;
	public String m_szNickName;
	public String m_szMMS;
	public String m_szPictureEncoding;

	public int m_nStatus;
	public Date m_dtRevision;
	public int m_nSyncFlag;
	public boolean m_bSex;

	public String m_szRelationId;
	public int m_nImageSync;

	/**
	 * m_dtRevision starts at the moment of construction and the three lists start empty. The
	 * string fields and the other dates stay null until assigned.
	 */
	public vCardRecord() {
		super();
		m_nStatus = 0;
		m_dtRevision = new Date();

		m_nSyncFlag = 0;
		m_bSex = false;

		m_ArrayEmailAddr = new ArrayList<UnitComponent>();
		m_ArrayAddress = new ArrayList<AddressComponent>();
		m_ArrayTelephoneNumber = new ArrayList<UnitComponent>();
	}

	/**
	 * Dates are copied as references, so changing a Date object through the copy also changes the
	 * original.
	 */
	public vCardRecord Clone() {
		vCardRecord record = new vCardRecord();

		record.m_key.Copy(m_key);
		record.nSyncType = nSyncType;

		record.m_szFamilyName = m_szFamilyName;
		record.m_szFirstName = m_szFirstName;
		record.m_szMiddleName = m_szMiddleName;
		record.m_szFullName = m_szFullName;
		record.m_dtBirthday = m_dtBirthday;

		record.m_szOrganization = m_szOrganization;
		record.m_szTeam = m_szTeam;
		record.m_szTitle = m_szTitle;
		record.m_szRole = m_szRole;
		record.m_szAgent = m_szAgent;
		record.m_szURL = m_szURL;
		record.m_szNote = m_szNote;

		int i;
		// Emails, phones and addresses each go into the copy's fresh lists as cloned entries.
		// Editing an entry on the copy therefore leaves the original's entries unchanged.
		for (i = 0; i < m_ArrayEmailAddr.size(); i++)
			record.m_ArrayEmailAddr.add(m_ArrayEmailAddr.get(i).Clone());

		for (i = 0; i < m_ArrayTelephoneNumber.size(); i++)
			record.m_ArrayTelephoneNumber.add(m_ArrayTelephoneNumber.get(i)
					.Clone());

		for (i = 0; i < m_ArrayAddress.size(); i++)
			record.m_ArrayAddress.add(m_ArrayAddress.get(i).Clone());

		record.m_dtAnniversary = m_dtAnniversary;
		record.m_szSpouse = m_szSpouse;

		record.m_szYomiFirstName = m_szYomiFirstName;
		record.m_szYomiLastName = m_szYomiLastName;
		record.m_szCompanyName = m_szCompanyName;
		record.m_szOfficeLocation = m_szOfficeLocation;
		record.m_szCategories = m_szCategories;
		record.m_szCustomerId = m_szCustomerId;
		record.m_szGovermentId = m_szGovermentId;
		record.m_szManagerName = m_szManagerName;
		record.m_szAccountName = m_szAccountName;
		record.m_szNickName = m_szNickName;
		record.m_szMMS = m_szMMS;
		record.m_szPictureEncoding = m_szPictureEncoding;

		record.m_nStatus = m_nStatus;
		record.m_dtRevision = m_dtRevision;

		record.m_nSyncFlag = m_nSyncFlag;
		record.m_bSex = m_bSex;

		record.m_szRelationId = m_szRelationId;
		record.m_nImageSync = m_nImageSync;

		return record;
	}

	/**
	 * Falls back in order: the full name if it is non-empty, else the first email, else the first
	 * phone number, else the literal <UNNAMED>. For example, an empty full name, no emails and a
	 * phone list holding 555 give 555.
	 */
	public String GetDisplayName() {
		return !StringUtils.isNullOrEmpty(m_szFullName) ? m_szFullName
				: m_ArrayEmailAddr.size() > 0 ? m_ArrayEmailAddr.get(0).szComponent
						: m_ArrayTelephoneNumber.size() > 0 ? m_ArrayTelephoneNumber
								.get(0).szComponent :"<UNNAMED>";
	}
}

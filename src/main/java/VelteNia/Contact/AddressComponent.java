/*
 * Holds one postal address of a contact as public fields plus an integer address type, and can
 * copy itself field by field.
 */
package VelteNia.Contact;

public class AddressComponent {
	public int m_nAddressType;
	public String m_szPoBox;
	public String m_szExtendAddress;
	public String m_szLocality;
	public String m_szRegion;
	public String m_szStreet;
	public String m_szPostalCode;
	public String m_szCountry;
	public int nReserved;

	/**
	 * Every string starts as an empty string rather than null.
	 */
	public AddressComponent() {
		m_nAddressType = 0;
		m_szPoBox = "";
		m_szExtendAddress = "";
		m_szLocality = "";
		m_szRegion = "";
		m_szStreet = "";
		m_szPostalCode = "";
		m_szCountry = "";
		nReserved = 0;
	}

	/**
	 * Returns a new instance with every field copied; strings are shared references, and
	 * vCardRecord.Clone calls this for each address.
	 */
	public AddressComponent Clone() {
		AddressComponent record = new AddressComponent();
		record.m_nAddressType = m_nAddressType;
		record.m_szPoBox = m_szPoBox;
		record.m_szExtendAddress = m_szExtendAddress;
		record.m_szLocality = m_szLocality;
		record.m_szRegion = m_szRegion;
		record.m_szStreet = m_szStreet;
		record.m_szPostalCode = m_szPostalCode;
		record.m_szCountry = m_szCountry;
		record.nReserved = nReserved;

		return record;
	}
}

/*
 * Reads the device address book through a ContentResolver and turns each contact into a
 * vCardRecord, returned in a list of DefaultRecord. GetContacts walks the contacts cursor and, for
 * each contact id, runs follow-up queries for phones and e-mails, plus messenger, postal address,
 * organization and note rows when detail is requested. Raw Android type numbers from those rows
 * are turned into ContactPoint ordinals by GetPhoneType, GetEmailType and GetAddressType. The
 * class keeps no state, so calls are independent of each other.
 */
package net.velrirel.withomni.lib;

import VelteNia.Contact.AddressComponent;
import VelteNia.Contact.ContactPoint;
import VelteNia.Contact.UnitComponent;
import VelteNia.Contact.vCardRecord;
import VelteNia.DefaultRecord;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.ContactsContract;

import java.util.ArrayList;

public class ContactParser {
	/**
	 * Returns null, not an empty list, when the provider reports no contacts, so callers must
	 * check for null. Every follow-up query runs once per contact, so one call costs several
	 * queries per contact, and more when bDetail is true.
	 */
	public ArrayList<DefaultRecord> GetContacts(ContentResolver cr, boolean bDetail){
		ArrayList<DefaultRecord> requests = null;	    	
		Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);				
		if(cur.getCount() > 0){
			requests = new ArrayList<DefaultRecord>();
			vCardRecord record;
			while (cur.moveToNext()) {
				record = new vCardRecord();					
				// This id keys every per-contact query below.
				String id = cur.getString(cur.getColumnIndex(ContactsContract.Contacts._ID));
				record.m_szFullName = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
				// HAS_PHONE_NUMBER is read as a string and parsed; only a positive value runs the
				// phone query, e.g. "1" runs it and "0" skips it.
				if (Integer.parseInt(cur.getString(cur.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER))) > 0) {
					// Selects phone rows with a bound ? argument; every matching row is appended,
					// so a contact with two numbers yields two UnitComponent entries.
					Cursor pCur = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID +" = ?", new String[]{id}, null);
					while (pCur.moveToNext()) 
					{
						UnitComponent unit = new UnitComponent();
						unit.szComponent = pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));	    						    							
						String phone = pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
						// The type column is parsed before mapping; a null or non-numeric value
						// makes parseInt throw NumberFormatException, which ends the whole call.
						unit.nUnit = GetPhoneType(Integer.parseInt(phone));    						
						record.m_ArrayTelephoneNumber.add(unit);
					}
					pCur.close();	    					
				}					
				// The e-mail query runs for every contact whatever HAS_PHONE_NUMBER says, with the
				// id written into the selection text instead of bound.
				Cursor emails = cr.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,null,ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = " + id, null, null);
				while (emails.moveToNext()) 
				{
					UnitComponent unit = new UnitComponent();
					unit.szComponent = emails.getString(emails.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA)); 		
					String email = emails.getString(emails.getColumnIndex(ContactsContract.CommonDataKinds.Email.TYPE));
					unit.nUnit = GetEmailType(Integer.parseInt(email));		    				
					record.m_ArrayEmailAddr.add(unit);
				}
				emails.close();
				// Messenger, address, organization and note rows are fetched only when bDetail is
				// true; otherwise the record carries just name, phones and e-mails.
				if(bDetail){
					// messenger address, kept as the record URL
					String imWhere = ContactsContract.Data.CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?";
					String[] imWhereParams = new String[]{id, 
							ContactsContract.CommonDataKinds.Im.CONTENT_ITEM_TYPE};
					Cursor imCur = cr.query(ContactsContract.Data.CONTENT_URI, null, 
							imWhere, imWhereParams, null);
					// Only the first messenger row is used; any further rows are ignored.
					if (imCur.moveToFirst()) {
						record.m_szURL = imCur.getString(imCur.getColumnIndex(
								ContactsContract.CommonDataKinds.Im.DATA));
						String type = imCur.getString(
								imCur.getColumnIndex(ContactsContract.CommonDataKinds.Im.TYPE));
					}
					imCur.close();
					
					// address
					Cursor adrCur = cr.query(ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_URI,
							null,
							ContactsContract.CommonDataKinds.StructuredPostal.CONTACT_ID + " = " + id, 
							null, null);
					// Each postal row becomes one AddressComponent, so all addresses of the
					// contact are kept in cursor order.
					while (adrCur.moveToNext()) {        					
						AddressComponent address = new AddressComponent();
						String poBox = adrCur.getString(adrCur.getColumnIndex(
								ContactsContract.CommonDataKinds.StructuredPostal.POBOX));
						String street;					
						street = adrCur.getString(adrCur.getColumnIndex(
								ContactsContract.CommonDataKinds.StructuredPostal.STREET));
						String city = adrCur.getString(adrCur.getColumnIndex(
								ContactsContract.CommonDataKinds.StructuredPostal.CITY));
						String state = adrCur.getString(adrCur.getColumnIndex(
								ContactsContract.CommonDataKinds.StructuredPostal.REGION));
						String postalCode = adrCur.getString(adrCur.getColumnIndex(
								ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE));
						String country = adrCur.getString(adrCur.getColumnIndex(
								ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY));
						String type = adrCur.getString(adrCur.getColumnIndex(
								ContactsContract.CommonDataKinds.StructuredPostal.TYPE));            						
						String label = adrCur.getString(adrCur.getColumnIndex(
								ContactsContract.CommonDataKinds.StructuredPostal.DISPLAY_NAME));
						
						// The type is parsed as with phones, so a null or non-numeric type throws
						// here too.
						address.m_nAddressType = GetAddressType(Integer.parseInt(type));
						address.m_szPoBox = poBox;
						address.m_szStreet = street;
						address.m_szLocality = city;
						address.m_szRegion = state;
						address.m_szPostalCode = postalCode;
						address.m_szCountry = country;
						record.m_ArrayAddress.add(address);
					}
					adrCur.close();
					//company Organization
					String compWhere = ContactsContract.Data.CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?";
					String[] compWhereParams = new String[]{id, 
							ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE};
					Cursor compCur = cr.query(ContactsContract.Data.CONTENT_URI, null, 
							compWhere, compWhereParams, null);
					// Only the first organization row is read.
					if (compCur.moveToFirst()) {
						String company = compCur.getString(compCur.getColumnIndex(
								ContactsContract.CommonDataKinds.Organization.COMPANY));     
						record.m_szOrganization = company;
						
						String jobTitle = compCur.getString(compCur.getColumnIndex(
								ContactsContract.CommonDataKinds.Organization.TITLE));
						record.m_szTitle = jobTitle;
						
						// Reads the same COMPANY column as above, so m_szOrganization and
						// m_szCompanyName always receive the same value.
						String organization_name = compCur.getString(compCur.getColumnIndex(
								ContactsContract.CommonDataKinds.Organization.COMPANY));
						record.m_szCompanyName = organization_name;
						
						// The department column is stored as the team.
						String customLabel = compCur.getString(compCur.getColumnIndex(
								ContactsContract.CommonDataKinds.Organization.DEPARTMENT));
						record.m_szTeam = customLabel;
						
						String office = compCur.getString(compCur.getColumnIndex(
								ContactsContract.CommonDataKinds.Organization.OFFICE_LOCATION));
						record.m_szOfficeLocation = office;						
					}
					compCur.close();
					
					//note
					String desWhere = ContactsContract.Data.CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?";
					String[] desWhereParams = new String[]{id,ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE};
					Cursor desCur = cr.query(ContactsContract.Data.CONTENT_URI, null, desWhere, desWhereParams, null);
					// Only the first note row is kept.
					if (desCur.moveToFirst()) {
						String description = desCur.getString(desCur.getColumnIndex(
								ContactsContract.CommonDataKinds.Note.NOTE));
						record.m_szNote = description;
					}
					desCur.close();
				}
				requests.add(record);
			}					    					
		}
		// Closed on both the empty and the filled path, after every per-contact cursor has already
		// been closed.
		cur.close();
		return requests;
	}
	
	/**
	 * Maps a raw phone type number to a ContactPoint ordinal by direct comparison, e.g. 2 gives
	 * CELL_PHONETYPE's ordinal and 4 gives WORKFAX_PHONETYPE's. TYPE_ASSISTANT is tested first; 7,
	 * 0 and any unlisted number all end at NONE's ordinal, the starting value.
	 */
	public int GetPhoneType(int nType){
		int nPhoneType = ContactPoint.NONE.ordinal();
		if(nType == ContactsContract.CommonDataKinds.Phone.TYPE_ASSISTANT){
			nPhoneType = ContactPoint.ASSISTANT_PHONETYPE.ordinal();
		}else if(nType ==1){
			nPhoneType = ContactPoint.HOME_PHONETYPE.ordinal();
		}else if(nType == 3){
			nPhoneType = ContactPoint.WORK_PHONETYPE.ordinal();
		}
		else if(nType == 5){
			nPhoneType = ContactPoint.FAX_PHONETYPE.ordinal();
		}
		else if(nType == 4){
			nPhoneType = ContactPoint.WORKFAX_PHONETYPE.ordinal();
		}
		else if(nType == 6){
			nPhoneType = ContactPoint.PAGER_PHONETYPE.ordinal();
		}
		else if(nType == 2){
			nPhoneType = ContactPoint.CELL_PHONETYPE.ordinal();
		}
		else if(nType == 7){
			nPhoneType = ContactPoint.NONE.ordinal();
		}
		else if(nType == 0){
			nPhoneType = ContactPoint.NONE.ordinal();
		}
		return nPhoneType;
	}
	
	
	/**
	 * Example: 1 returns HOME_ADRTYPE's ordinal, 2 returns EMAIL_ADDRESS2's, and 3 or 0 fall
	 * through to EMAIL_ADDRESS3's.
	 */
	public int GetEmailType(int nType){
		// 1 = home, 2 = work, anything else = other
		int nEmailType;
		if(nType == 1){
			nEmailType = ContactPoint.HOME_ADRTYPE.ordinal();
		}else if(nType == 2){
			nEmailType = ContactPoint.EMAIL_ADDRESS2.ordinal(); 
		}else{
			nEmailType = ContactPoint.EMAIL_ADDRESS3.ordinal();
		}
		return nEmailType;
	}
	
	/**
	 * Uses the same three-way split and the same ContactPoint constants as GetEmailType, so an
	 * address and an e-mail with equal raw types get equal ordinals.
	 */
	public int GetAddressType(int nType){
		// 1 = home, 2 = work, anything else = other
		int nAddressType;
		if(nType == 1){
			nAddressType = ContactPoint.HOME_ADRTYPE.ordinal();
		}else if(nType == 2){
			nAddressType = ContactPoint.EMAIL_ADDRESS2.ordinal(); 
		}else{
			nAddressType = ContactPoint.EMAIL_ADDRESS3.ordinal();
		}
		return nAddressType;
	}
	
	

}

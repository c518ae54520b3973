/*
 * Loads lists of code records (name, description, value, hidden flag) from XML resources and
 * answers lookups on the loaded list. GetRecords(Context, type) picks a resource with
 * getXmlResource, parses it through the two createFromXml overloads and stores the result in
 * m_ArrayList. Every lookup method then scans that shared list linearly, so lookups see only what
 * the last load put there; a new instance starts with an empty list.
 */
package net.velrirel.withomni.lib;

import android.content.Context;
import android.content.res.XmlResourceParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.velrirel.withomni.R;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class XmlCodeRecord {
	/**
	 * Public, and replaced rather than cleared on each load; lookups read whatever list it holds.
	 */
	public ArrayList<CodeRecord> m_ArrayList = new ArrayList<CodeRecord>();
	
	public ArrayList<CodeRecord> GetRecords(){
		return m_ArrayList;
	}
	
	/**
	 * If loading throws, the exception is printed and the previous list is kept; if parsing
	 * returns null, the field becomes null.
	 */
	public ArrayList<CodeRecord> GetRecords(Context context, CodeElementType nType){
		int nResource = getXmlResource(context, nType);
		try {
			m_ArrayList = createFromXml(context, nResource);
		} catch (Exception e) {			
			e.printStackTrace();
		}
		return m_ArrayList;
	}
	
	public int getXmlResource(Context context, CodeElementType nType){
		// Types without a case (NONE, FULLNAME, MESSENGER, INVITE, DATETIME, PROPOSAL_DURATION,
		// PROPOSAL_SECURITY) return 0, which is not a loadable resource id.
		int xmlResource = 0;		
		switch(nType){
		case PHONE:
			xmlResource = R.xml.phonetype;
			break;
		case EMAIL:
			xmlResource = R.xml.emailtype;
			break;
		case ADDRESS:
			xmlResource = R.xml.addresstype;
			break;
		case MEETING:
			xmlResource = R.xml.meetingstatus;
			break;
		case ATTENDEE:
			xmlResource = R.xml.attendeetype;
			break;
		case ATTENDEESTATUS:
			xmlResource = R.xml.attendeestatus;
			break;
		case BUSY:
			xmlResource = R.xml.busystatus;
			break;
		case RECURRENCE:
			xmlResource = R.xml.recurrencetype;
			break;
		case SENSITIVITY:
			xmlResource = R.xml.sensitivity;
			break;
		case ALARM:
			xmlResource = R.xml.alarmtype;
			break;
		case RESPONSE:
			xmlResource = R.xml.responsetype;
			break;
		case LANGUAGE:
			xmlResource = R.xml.language;
			break;
		case SERVICETYPE:
			xmlResource = R.xml.servicetype;
			break;
		case SERVICEMODE:
			xmlResource = R.xml.servicemode;
			break;
		case DURATION:
			xmlResource = R.xml.periodtype;
			break;
		}
		return xmlResource;
	}
	public ArrayList<CodeRecord> createFromXml(Context context, int xmlId)
	        throws XmlPullParserException, IOException {		
	    ArrayList<CodeRecord> records = null;	    
	    // The parser is closed in finally, so it is released even when parsing throws.
	    XmlResourceParser parser = context.getResources().getXml(xmlId);
	    try {
	    	records = createFromXml(context, parser);
	    } finally {
	    	parser.close();
	    }
	    return records;
	}
	/**
	 * Pulls events until END_DOCUMENT: a Properties start tag opens a new record, the CodeName,
	 * Description, Hidden and Value tags fill it from their text, and a Properties end tag appends
	 * it unless it is hidden. E.g. a Properties element holding Description Home and Value 1
	 * yields one record with nValue 1. Child tags must sit inside a Properties element, since the
	 * record is null before the first one opens.
	 */
	public ArrayList<CodeRecord> createFromXml(Context context, XmlPullParser parser)
	        throws XmlPullParserException, IOException {
	   	CodeRecord properties = null;
	   	
	   	ArrayList<CodeRecord> array = new ArrayList<CodeRecord>();
	    while (true) {
	        int event = parser.next();
	        if (event == XmlPullParser.START_TAG) {
	            String sTag = parser.getName();
	            if (sTag.equals("Properties")) {
	            	properties = new CodeRecord();
	            }
	            else if (sTag.equals("CodeName")) {
	                // Any child tag whose next event is not text, such as an empty element, aborts
	                // the parse and returns null instead of a partial list.
	                if (parser.next() != XmlPullParser.TEXT) return null;
	                properties.szCodeName = parser.getText();
	            }
	            else if (sTag.equals("Description")) {
	                if (parser.next() != XmlPullParser.TEXT) return null;
	                properties.szDescription = parser.getText();
	                
	            }
	            else if (sTag.equals("Hidden")) {
	                if (parser.next() != XmlPullParser.TEXT) return null;
	                // Any positive number marks the record hidden; 0 or a negative number keeps it
	                // visible, and non-numeric text throws NumberFormatException.
	                properties.bHidden = Integer.parseInt(parser.getText()) > 0;
	            }
	            else if (sTag.equals("Value")) {
	                if (parser.next() != XmlPullParser.TEXT) return null;
	                properties.nValue = Integer.parseInt(parser.getText());
	            }
	            
	        } else if ( event == XmlPullParser.END_TAG ) {
	            String sTag = parser.getName();
	            if (sTag.equals("Properties") && properties != null) {
	            	// Hidden records are dropped here, so a freshly parsed list never contains
	            	// one.
	            	if(!properties.bHidden){
	            		array.add(properties);
	            		properties = null;
	            	}
	            }
	        }
	        else if (event == XmlPullParser.END_DOCUMENT) {
	        	break;
	        }
	    }	   	    
	        
	   
	    return array;
	}
	
	public CodeRecord GetCodeRecord(int nValue)
	{
		// Returns the first record with a matching value, or null when none matches.
		CodeRecord codeRecord = null;
		for(int i=0; i< m_ArrayList.size(); i++){
			codeRecord = null;			
			if(m_ArrayList.get(i).nValue == nValue){
				codeRecord = m_ArrayList.get(i);				
				break;
			}
		}
		return codeRecord;
	}
	
	public String GetCodeDescription(int nValue){
		// Falls back to an empty string when no record has the value; GetCodeName does the same.
		String szDescription = "";
		for(int i=0; i< m_ArrayList.size(); i++){			
			if(m_ArrayList.get(i).nValue == nValue){				
				szDescription = m_ArrayList.get(i).szDescription;
				break;
			}
		}
		return szDescription;
	} 
	
	public String GetCodeName(int nValue){
		String szCodeName = "";
		for(int i=0; i< m_ArrayList.size(); i++){			
			if(m_ArrayList.get(i).nValue == nValue){				
				szCodeName = m_ArrayList.get(i).szCodeName;
				break;
			}
		}
		return szCodeName;
	}
	
	public int GetPosition(int nValue){
		// Counts only visible records before the match, giving the index among visible entries.
		// With values [3, 5, 9], GetPosition(9) returns 2; an absent value returns 0, the same as
		// the first entry.
		int nPosition = 0;
		int nCount = 0;
		for(int i=0; i< m_ArrayList.size(); i++){
			CodeRecord record = m_ArrayList.get(i);
			if(record.bHidden) continue;
			if(record.nValue == nValue){				
				nPosition = nCount;
				break;
			}
			nCount++;
		}
		return nPosition;
	}
	
	public int GetPosition(String szValue){
		int nPosition = 0;
		int nCount = 0;
		for(int i=0; i< m_ArrayList.size(); i++){
			CodeRecord record = m_ArrayList.get(i);
			if(record.bHidden) continue;
			// Exact, case-sensitive match on description; a record with a null description throws
			// NullPointerException here.
			if(record.szDescription.compareTo(szValue) == 0){				
				nPosition = nCount;
				break;
			}
			nCount++;
		}
		return nPosition;
	}
	
	/**
	 * Returns the value of the first visible record whose description equals szValue, or 0 when
	 * none does, which looks the same as a real value of 0.
	 */
	public int GetValue(String szValue){
		int nValue = 0;		
		for(int i=0; i< m_ArrayList.size(); i++){
			CodeRecord record = m_ArrayList.get(i);
			if(record.bHidden) continue;
			if(record.szDescription.compareTo(szValue) == 0){				
				nValue = record.nValue;
				break;
			}			
		}
		return nValue;
	}
	
	/**
	 * Descriptions in list order including any hidden records, so indexes line up with GetPosition
	 * only while the list holds no hidden record.
	 */
	public String[] GetStringArray(){
		List<String> array = new ArrayList<String>();
		for(int i =0; i< m_ArrayList.size(); i++){
			array.add(m_ArrayList.get(i).szDescription);
		}	
		return array.toArray(new String[array.size()]);
	}	
}

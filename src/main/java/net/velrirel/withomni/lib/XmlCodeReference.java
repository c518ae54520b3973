/*
 * Loads lists of numbered codes, each with a name and a description, from XML and looks them up by
 * number. A caller passes either XML text or a code type; a type is mapped to a bundled XML
 * resource whose text is read in full. The text is parsed with the standard DOM parser, and every
 * Properties element becomes a CodeRecord appended to one shared list. The lookup methods scan
 * that list, so records must be loaded before any lookup.
 */
package net.velrirel.withomni.lib;

import VelteNia.StringUtils;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import net.velrirel.withomni.R;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XmlCodeReference {

	/**
	 * Shared by every load and lookup; loads only append, so call Clear first when a new list
	 * should replace the old one.
	 */
	public ArrayList<CodeRecord> m_ArrayList = new ArrayList<CodeRecord>();

	
	
	
	
	public XmlCodeReference() {
		
	}
	
	
	public ArrayList<CodeRecord> GetRecords() {
		return m_ArrayList;
	}
	
	
	public void Clear() {
		m_ArrayList.clear();
	}
	
	
	/**
	 * The argument is parsed directly as XML text, not opened as a file; null or empty input
	 * leaves the list unchanged.
	 */
	public ArrayList<CodeRecord> GetRecords(String szPathFilename) {
	
		
		if(!StringUtils.isNullOrEmpty(szPathFilename)) {
		
			SetupSelectBox(szPathFilename, CodeElementType.NONE);
		}
		
		
			return m_ArrayList;
	}
	
	
	
	/**
	 * Returns the shared list, which still holds records from any earlier load that was not
	 * cleared.
	 */
	public ArrayList<CodeRecord> GetRecords(Context context, CodeElementType nType) {
		
		
		String szStream=GetXmlPath(context, nType);
		
		
		
		if(!StringUtils.isNullOrEmpty(szStream)) {
		
			SetupSelectBox(szStream, nType);
		}
		
		
			return m_ArrayList;
	}
	
	// Reads the XML resource for the given code type; null when the type has no resource.
	public String GetXmlPath(Context context, CodeElementType nType) {
		
		int Id=0;
		
		
		
		// NONE and any type not listed reach default and keep Id at 0, so no resource is read and
		// null is returned.
		switch(nType) {


		case PHONE:
			Id=R.xml.phonetype;
			break;

		case EMAIL:
			Id=R.xml.emailtype;
			break;

		case ADDRESS:
			Id=R.xml.addresstype;
			break;

		case MEETING:
			Id=R.xml.meetingstatus;
			break;

		case ATTENDEE:
			Id=R.xml.attendeetype;
			break;

		case ATTENDEESTATUS:
			Id=R.xml.attendeestatus;
			break;

		case BUSY:
			Id=R.xml.busystatus;
			break;

		case RECURRENCE:
			Id=R.xml.recurrencetype;
			break;

		case SENSITIVITY:
			Id=R.xml.sensitivity;
			break;

		case ALARM:
			Id=R.xml.alarmtype;
			break;

		case RESPONSE:
			Id=R.xml.responsetype;
			break;

		case DURATION:
			Id=R.xml.periodtype;
			break;

		case PROPOSAL_DURATION:
			Id=R.xml.proposalduration;
			break;

		case PROPOSAL_SECURITY:
			Id=R.xml.proposalsecurity;
			break;

			
		default:
			break;
		

		}
		

		
		String szStream=null;
		
		
		if(Id!=0) {
		
		
			InputStream inputStream = context.getResources().openRawResource(Id);

	        StringBuilder stream = new StringBuilder(2048);

	        try {
	            InputStreamReader rd = new InputStreamReader(inputStream);
	            BufferedReader br = new BufferedReader(rd);
	            String line = null;

	            while ((line = br.readLine()) != null) {
	                // Each line is re-appended with '\n', so the text ends with a newline even if
	                // the resource does not.
	                stream.append(line + '\n');
	            }

	            br.close();
	        } catch (IOException e) {
	            // On a read failure the text gathered so far is still returned and may be cut
	            // short.
	            e.printStackTrace();
	        }

	        szStream = stream.toString();
		
		}
		
		return szStream;
		
		
	}
	
	
	
	public boolean SetupSelectBox(String stream, CodeElementType nType) {
	
		
		// False only for null or empty text; a parse failure below is logged and still returns
		// true.
		boolean bResult=true;
		
		
		
		if(StringUtils.isNullOrEmpty(stream)) {
			
			bResult=false;
			
		} else {
		
		

		// Any failure, including a non-numeric Value, stops parsing there, but records appended
		// before it stay in the list.
		try {
		   	DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		   	DocumentBuilder db = dbf.newDocumentBuilder();
		   	InputStream istream = new ByteArrayInputStream(stream.getBytes("utf-8"));
		   	Document doc = db.parse(istream);
		   	Element xmlResponse = doc.getDocumentElement();

			ParseCodeRecord(xmlResponse);


		} catch(Exception e) {
			Log.d("XmlParser:", e.toString());
		}
			
		}
			
			
		return bResult;
			
	}

	
	
	
	
	protected void ParseCodeRecord(Element xmlResponse) {

		
		// GetElement searches all descendants, so Records is found at any depth under the root.
		Element xmlRecords = GetElement(xmlResponse, "Records");
		
		if(xmlRecords!=null) {
		
			
			Element Class = GetElement(xmlRecords, "Class");
			
			if(Class!=null) GetElementValue(Class);
			
			
			Element Total = GetElement(xmlRecords, "Total");
			
			if(Total!=null) GetElementInteger(Total, 0);
			
			
			
			
			ParserCommands(xmlRecords);
			
		}
		
		

			
	}
	
	

	
	protected void ParserCommands(Element xmlElement) {
		
		if(xmlElement!=null) {
			
			CodeRecord posRecord=null;
			
			// Every Properties element at any depth becomes one record, appended in document
			// order.
			NodeList list = xmlElement.getElementsByTagName("Properties");
			
			for(int i=0;i < list.getLength();i++) {
				
				Node no = list.item(i);
				
				posRecord=GetRecord((Element) no);
				
				m_ArrayList.add(posRecord);
				
			}
			
			
		}
		
	}
	
	
	public CodeRecord GetRecord(Element element) {
		
		// A missing CodeName, Description or Value leaves that field at CodeRecord's initial
		// value.
		CodeRecord record = new CodeRecord();
		
		if(element!=null) {
			
			Element Sub=null;
			
			
			
			Sub = GetElement(element, "CodeName");
			
			if(Sub!=null) record.szCodeName=GetElementValue(Sub);
			
			
			
			
			Sub = GetElement(element, "Description");
			
			if(Sub!=null) record.szDescription=GetElementValue(Sub);
			
			
			
			Sub = GetElement(element, "Value");
			
			if(Sub!=null) record.nValue  = GetElementInteger(Sub, 0);
			

			
			
		}
		
		return record;
	}
	
	
	
	
	/**
	 * Linear scan that returns the first record with this number; if two records share a number,
	 * the later one is never returned, and null means no match.
	 */
	public CodeRecord GetCodeRecord(int nValue) {
	
		
		CodeRecord gotIt=null;

		
		for(int i=0;i<m_ArrayList.size();i++) {
		
			if(m_ArrayList.get(i).nValue==nValue) {
			
				gotIt = m_ArrayList.get(i);
				
				break;
				
			}
		}
		
			
		return gotIt;
		
	}
	
	
	
	
	
	
	/**
	 * Same first-match scan; an empty string is returned when no record has this number.
	 */
	public String GetCodeDescription(int nValue) {

		String szDescription="";
		
		
		for(int i=0;i<m_ArrayList.size();i++) {
		
			if(m_ArrayList.get(i).nValue==nValue) {
			
				szDescription=m_ArrayList.get(i).szDescription;
				
				break;
				
			}
		}
		
		
		return szDescription;
	}


	
	public String GetCodeName(int nValue) {
		
		String szCodeName="";
		
		
		for(int i=0;i<m_ArrayList.size();i++) {
		
			if(m_ArrayList.get(i).nValue==nValue) {
			
				szCodeName=m_ArrayList.get(i).szCodeName;
				
				break;
				
			}
		}
		
		
		return szCodeName;
	}

	
	protected String GetElementValue(Element root, String szElement) {
		String szValue=null;
		
		Element element =GetElement(root, szElement);

		if(element!=null) {
		
			szValue=GetElementValue(element);
			
		}
		
		return szValue;
	}

	
	
	/**
	 * Takes the first match in document order among all descendants, not just direct children;
	 * null when there is none, and xmlElement itself must not be null.
	 */
	protected Element GetElement(Element xmlElement, String szElement) {
		
		Element element=null;
		
		NodeList nodeLists=xmlElement.getElementsByTagName(szElement);
		
		if (nodeLists.getLength() > 0) {
		
			element=(Element) nodeLists.item(0);
			
		}
		
		return element;
		
	}
	
	
	protected String GetElementValue(Element xmlElement) {
		
		String szValue=null;
		
		
		
		// Only the first child node is read: for <Value>5</Value> this gives "5", an empty element
		// gives null, and a first child that is an element also gives null.
		Node child = xmlElement.getFirstChild();

		if (child != null) {
			
			 szValue = child.getNodeValue();
			
		}
		

		return szValue;
	
	}

	
	protected int GetElementInteger(Element xmlElement, int nDefault) {
		
		int nReturn=nDefault;
		
		
		
		Node child = xmlElement.getFirstChild();

		if (child != null) {
			
			String szValue = child.getNodeValue();
			
			
			if(szValue==null) {
				
				nReturn=nDefault;
	
			} else {
				
				// The text is not trimmed, so <Value>3</Value> yields 3 while "<Value> 3</Value>"
				// throws NumberFormatException to the caller.
				nReturn=Integer.parseInt(szValue);
					
				
			}
		}
		

		return nReturn;
	
	}
	
	
	
	
}

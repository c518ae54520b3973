/*
 * Notify variant of the ping request. Request and reply handling are inherited from RestPing, but
 * the body uses a Notify element and records read Id, Class and Count child elements.
 */
package VelteNia;

import android.os.Handler;

import java.util.ArrayList;

import org.w3c.dom.Element;

public class RestNotify extends  RestPing
{	
	public RestNotify()
	{
		this(null);
	}
	public RestNotify( Handler handler)
	{
		super(handler);
	}
	@Override
	public void Reset() 
	{
		super.Reset();
	}
	/*=============================================================================*/	
	@Override
	protected PingNotify GetRecord(Element element)
	{
		// ResponseRecords calls GetRecord, so this override replaces the ping parsing for each
		// returned Folder. A missing Class or Count leaves the PingNotify default of empty or
		// zero.
		PingNotify record = new PingNotify();
			
		Element data = GetElement(element,"Id");
    	if( data != null)
    		record.m_key.szServerID = GetElementValue(data);
 		   		
		data = GetElement(element,"Class");
		if( data != null)
			record.szClass = GetElementValue(data);		
		
		data = GetElement(element,"Count");
    	if( data != null)
    		record.nCount = GetElementInteger(data,0); 
		return record;
    } 		
	/*=============================================================================*/	
	@Override
	protected String SyncStream(ArrayList<PingNotify> restNotify, int nHeartbeatInterval)
	{
		// Unlike RestPing, a null list still yields the XML header and an empty Notify element.
		// HeartbeatInterval appears only when positive, and Folders only when the list has
		// entries.
		StringBuilder szStream = new StringBuilder(1024);
		    szStream.append("<?xml version=\"1.0\"?>");
			szStream.append("<Notify>");
				if( nHeartbeatInterval > 0)
				{
					szStream.append("<HeartbeatInterval>");
					szStream.append(String.format("%d",nHeartbeatInterval));
					szStream.append("</HeartbeatInterval>");
				}
			   	if( restNotify != null && restNotify.size() > 0 )
			   	{
					szStream.append("<Folders>");
				   	for (int i = 0 ; i < restNotify.size(); i++)
				   	{
						szStream.append("<Folder>");
				   		szStream.append("<Id>");
				   		szStream.append(restNotify.get(i).m_key.szServerID);
				   		szStream.append("</Id>");
				   		szStream.append("<Class>");
				   		szStream.append(restNotify.get(i).szClass);
				   		szStream.append("</Class>");
				   		szStream.append("</Folder>");
				   	}
				   	szStream.append("</Folders>");
			}
			szStream.append("</Notify>");
		
		return  szStream.toString();
	}
	
}

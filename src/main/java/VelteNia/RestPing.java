/*
 * Issues a ping request listing folders and a heartbeat interval, then reads the reply.
 * NotifyRequest builds the XML body with SyncStream, wraps it in an HTTP POST and starts the
 * request in the background. ResponseInterpret records the heartbeat, folder limit and status. For
 * SUCCESS or CHANGES it hands each returned Folder to TransactionRecord through ResponseRecords
 * and GetRecord, which subclasses may override.
 */
package VelteNia;

import android.os.Handler;

import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class RestPing extends RestConnect
{
	/**
	 * Ordinals match the server's numeric Status codes, e.g. 1 is SUCCESS and 2 is CHANGES.
	 */
	enum Status
	{
		NONE,
		SUCCESS,
		CHANGES,
		PARAM_ERROR,
		GERNERAL_ERROR,
		OUTSIDE_RANGE,
		LIMIT_MAXFOLDERS,
		REMOVE_FOLDER,
		ERROR
	};
	/*=============================================================================*/					
	protected int		m_nHeartbeatInterval = 0;	
	/**
	 * Like m_nHeartbeatInterval, this is updated only when the reply carries the element;
	 * otherwise the previous value stays.
	 */
	protected int  		m_nMaxFolders = 0;	
	protected boolean  	m_bCommandChanges = false;
	protected ArrayList<PingNotify> restFolders;
	/*=============================================================================*/								
		
	public RestPing()
	{
	   this(null);	
	}
	public RestPing( Handler handler)
	{
		super(handler);
		restFolders = new ArrayList<PingNotify>();
	}
	@Override
	public void Reset() 
	{
		super.Reset();
		restFolders.clear();
	}

	public void NotifyRequest(String szUrl, ArrayList<PingNotify> restNotify, int nHeartbeatInterval)
	{
		RequestReady();
		try
	    {
			// Any earlier request still held is aborted before the field is replaced.
			if(m_WebRequest != null)
	    	   	m_WebRequest.abort();
	    	
			m_nRequestType = RestRequestType.RESPONSE_RECORDS;
			m_WebRequest = new HttpPost (szUrl);
			SetAuthorization();
			       	
	    	m_szRequestString = SyncStream(restNotify,nHeartbeatInterval);
	    	HttpEntity entity = new StringEntity(m_szRequestString,"UTF-8");
	    	m_WebRequest.setEntity(entity);
	    	// The worker is marked daemon before start, and the method returns without waiting. An
	    	// exception while preparing goes to ExceptionMessage with code 0.
	    	setDaemon(true);
	    	start();
	    }
	    catch (Exception e) 
	    {
	    	ExceptionMessage(0,e.toString());
		}	
	}
	/*=============================================================================*/	
	@Override
	protected void ResponseInterpret()
	{
		if( xmlResponse != null)
		{
			Element data = GetElement(xmlResponse,"HeartbeatInterval");
	    	if( data != null)
	    		m_nHeartbeatInterval = GetElementInteger(data,0);
	    	
	    	data = GetElement(xmlResponse,"MaxFolders");
	    	if( data != null)
	    		m_nMaxFolders = GetElementInteger(data,0);
	    	
			// With no Status element the reply counts as SUCCESS.
			data = GetElement(xmlResponse,"Status");
	    	if( data != null)
	    		m_nStatus = GetElementInteger(data,0);
	    	else
	    		m_nStatus = Status.SUCCESS.ordinal();
	    	
			// Folders are processed on SUCCESS and CHANGES. Any other status adds no
			// records.
			if( m_nStatus == Status.SUCCESS.ordinal() || m_nStatus == Status.CHANGES.ordinal())
			{
				NodeList Changes = xmlResponse.getElementsByTagName("Folders");
				for(int i=0; i< Changes.getLength();i++)
				{
					 Node node = Changes.item(i);
					 Element elemenets = (Element)node;
					 ResponseRecords(elemenets,m_nIndex);
				}
			}
		}
	}

	protected void ResponseRecords(Element xmlElement,int nIndex)
	{		
		if (xmlElement != null )
		{
			// Each Folder becomes a record through GetRecord, which a subclass may override, and
			// is passed on as SYNC_EXISTS.
			NodeList Changes = xmlElement.getElementsByTagName("Folder"); 
			for(int i=0; i< Changes.getLength();i++)
			{
				 Node node = Changes.item(i);  
				 Element elemenets = (Element)node;
				 PingNotify record = GetRecord(elemenets);
				 TransactionRecord(record,DataSync.SYNC_EXISTS);
			}				
		}
	}	   
	/*=============================================================================*/		
	@Override
	protected PingNotify GetRecord(Element element)
	{
		PingNotify record = new PingNotify();
    	// Takes the whole text value of the Folder element as the server id, without reading child
    	// elements.
    	record.m_key.szServerID = GetElementValue(element);
		return record;
    } 		
	/*=============================================================================*/	
	protected String SyncStream(ArrayList<PingNotify> restFolders, int nHeartbeatInterval)
	{
		StringBuilder szStream = new StringBuilder(1024);
		// A null list yields an empty string. For example, heartbeat 480 and one folder with id 5
		// and class c give
		// <Ping><HeartbeatInterval>480</HeartbeatInterval><Folders><Folder><Id>5</Id><Class>c</Class></Folder></Folders></Ping>
		// after the header. A heartbeat of 0 or an empty list leaves that part out.
		if( restFolders != null)
		{
		    szStream.append("<?xml version=\"1.0\"?>");
			szStream.append("<Ping>");
				if( nHeartbeatInterval > 0)
				{
					szStream.append("<HeartbeatInterval>");
						szStream.append(String.format("%d",nHeartbeatInterval));
					szStream.append("</HeartbeatInterval>");
				}
			   	if( restFolders.size() > 0 )
			   	{
					szStream.append("<Folders>");
				   	for (int i = 0 ; i < restFolders.size(); i++)
				   	{
						szStream.append("<Folder>");
				   			szStream.append("<Id>");
				   			szStream.append(restFolders.get(i).m_key.szServerID);
				   			szStream.append("</Id>");
				   			szStream.append("<Class>");
				   			szStream.append(restFolders.get(i).szClass);
				   			szStream.append("</Class>");
				   		szStream.append("</Folder>");
				   	}
				   	szStream.append("</Folders>");
				}
				szStream.append("</Ping>");
			}

		return  szStream.toString();
	}
}

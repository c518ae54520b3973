/*
 * Sends batched copy or move requests as XML and applies the server's reply. Records queue in
 * m_ArrayRecord through AddMoveItem, CopyRecord or MoveRecord, and each request body lists every
 * queued record, so earlier unsent items travel with the new one. ResponseInterpret turns each
 * returned Response into a MoveRecord for TransactionRecord. ResponseRecordStatus reports a
 * per-item status and then empties the queue.
 */
package VelteNia;

import VelteNia.Folder.FolderType;

import android.os.Handler;

import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class RestMoveItems extends  RestConnect
{	
	/**
	 * Compared by ordinal against the integer Status sent by the server, so declared order is the
	 * numeric code: SUCCESS is 3 and FAILED_OCCURED is 5.
	 */
	enum Status
	{
		NONE,
		INVALID_COLLECTIONID,
		INVALID_DESTINATIONID,			
		SUCCESS,
		INVALID_SAMEITEM,
		FAILED_OCCURED,
		EXISTS_DESTINATION,
		LOCKED_ITEM
	};
	/*=========================================================================*/		
	protected  boolean _bReplaceCopy = false;
	
	public ArrayList<MoveRecord> m_ArrayRecord;
	
	public RestMoveItems()
	{
		this(null);
	}	
	public RestMoveItems( Handler handler)
	{
		super(handler);
		SetCollectionId("");
		m_ArrayRecord = new ArrayList<MoveRecord>();
	}
	/*=========================================================================*/	
	
	@Override
	public void Reset() 
	{
		super.Reset();
		m_ArrayRecord.clear();
	}
	public boolean CopyRecord(MoveRecord newItem)
	{
		m_ArrayRecord.add(newItem);
		// The body is built after the add, so it covers this item plus any still queued; the list
		// is not cleared here.
		RequestRecord(GetConnectUrl("CopyItems"),"POST", GetCopyStream(),DataSync.SYNC_COPY);
		return true;
	}		
	public boolean MoveRecord(MoveRecord newItem)
	{
		m_ArrayRecord.add(newItem);
		RequestRecord(GetConnectUrl("MoveItems"),"POST", GetMoveStream(),DataSync.SYNC_MOVE);
		return true;		
	}	
	/*=========================================================================*/	
	public String GetMoveStream()
	{
		_bReplaceCopy = false;
			StringBuilder szStream = new StringBuilder(8192);
			szStream.append("<?xml version=\"1.0\"?>");
			szStream.append("<MoveItems>");
			// CollectionId is written only for moves and only when it is set; the copy body never
			// carries it.
			if( StringUtils.isNullOrEmpty(m_szCollectionId) == false)
			{
				szStream.append("<CollectionId>");
				szStream.append( m_szCollectionId);
				szStream.append("</CollectionId>");				
			}
				
			for (int i = 0; i < m_ArrayRecord.size(); i++)
			{
				szStream.append(FetchWrite(m_ArrayRecord.get(i)));
			}
			szStream.append("</MoveItems>");
		return szStream.toString();		
	}
	public String GetCopyStream()
	{
		// Copy requests reuse the MoveItems root and the per-item Move elements; only the URL and
		// the sync type mark them as copies.
		_bReplaceCopy = true;
			StringBuilder szStream = new StringBuilder(8192);
			szStream.append("<?xml version=\"1.0\"?>");
			szStream.append("<MoveItems>");
			
			for (int i = 0; i < m_ArrayRecord.size(); i++)
			{
				szStream.append(FetchWrite(m_ArrayRecord.get(i)));
			}
			szStream.append("</MoveItems>");
		return szStream.toString();		
	}	
	/**
	 * Produces one Move element, taking the source item id from the key and both folder ids from
	 * the record, appended as given.
	 */
	public String FetchWrite(MoveRecord Item)
	{
			StringBuilder szStream = new StringBuilder(8192);
			szStream.append("<Move>");
			szStream.append("<SrcMsgId>");
			szStream.append(Item.m_key.szServerID);
			szStream.append("</SrcMsgId>");
			szStream.append("<SrcFldId>");
			szStream.append(Item.szCollectionId);
			szStream.append("</SrcFldId>");
			szStream.append("<DstFldId>");
			szStream.append(Item.szDestinationId);
			szStream.append("</DstFldId>");
		szStream.append("</Move>");
		return szStream.toString();		
	}	
	
	@Override
	protected void ResponseInterpret()
	{
		if( xmlResponse != null)
		{
			// A reply without a Status element counts as success.
			Element data = GetElement(xmlResponse,"Status");
	    	if( data != null)
	    		m_nStatus = GetElementInteger(data,0);
	    	else
	    		m_nStatus = Status.SUCCESS.ordinal();
	    	
			if( m_nStatus == Status.SUCCESS.ordinal())
			{
				// Each MoveItems element is scanned for Response children, which become records
				// passed on with SYNC_EXISTS.
				NodeList items = xmlResponse.getElementsByTagName("MoveItems");
				for(int i=0; i< items.getLength();i++)
				{
					 Node node = items.item(i);
					 Element elemenets = (Element)node;
					 ResponseRecords(elemenets,m_nIndex);
				}
			}
		}
	}
	
	private void ResponseRecords(Element xmlElement,int nIndex)
	{		
		if (xmlElement != null )  
		{
			NodeList Changes = xmlElement.getElementsByTagName("Response"); 
			for(int i=0; i< Changes.getLength();i++)
			{
				 Node node = Changes.item(i);  
				 Element elemenets = (Element)node;
				 DefaultRecord record = GetRecord(elemenets);
				 TransactionRecord(record,DataSync.SYNC_EXISTS);
			}				
		}
	}
	
    /**
     * Fields whose element is absent keep the defaults of a new MoveRecord and SyncKey.
     */
    @Override
    protected DefaultRecord GetRecord(Element element)
	{    		
		MoveRecord record = new MoveRecord();
			Element data = GetElement(element,"SrcMsgId");
			if( data != null)
				record.m_key.szServerID = GetElementValue(data);
		    		
			data = GetElement(element,"SrcFldId");
			if( data != null)
				record.szCollectionId = GetElementValue(data);
			
			data = GetElement(element,"DstFldId");
			if( data != null)
				record.szDestinationId = GetElementValue(data);       
			
			data = GetElement(element,"Status");
	    	if( data != null)
	    		record.m_key.nStatus = GetElementInteger(data,0);   		    		
		return record;
    } 		
    
	@Override
	protected void ResponseRecordStatus(Element xmlElement)
	{
		if (xmlElement != null )
		{
			Status.FAILED_OCCURED.ordinal();
    		Element data = GetElement(xmlElement,"Status");
    		if( data != null)
    			GetElementInteger(data,0);
    		data = GetElement(xmlElement,"SrcMsgId");
    		if( data != null)
    			GetElementValue(data);
    		
    		// Every queued record is reported with the status found for its server id, then the
    		// queue is emptied so the next request starts fresh.
    		for (int i = 0; i < m_ArrayRecord.size(); i++)
    		{
    			DefaultRecord _record = new DefaultRecord();
    			_record.m_key.nKeyType = FolderType.USER_GENERIC.ordinal();
    			_record.m_key.szServerID = m_ArrayRecord.get(i).m_key.szServerID;
    			_record.m_key.nStatus = GetRecordStatus(_record.m_key.szServerID,xmlElement);
    			TransactionRecord(_record,m_nActionSync);
    		}    		
    		m_ArrayRecord.clear();
		}
	}
	private int GetRecordStatus(String szServerId, Element xmlElement)
	{
		if (xmlElement != null )  
		{
			// Searches every Response element in the stored xmlResponse, not just those under
			// xmlElement. The first one with a matching SrcMsgId supplies the status; if none
			// matches, FAILED_OCCURED (5) is returned.
			NodeList Changes = xmlResponse.getElementsByTagName("Response"); 
			for(int i=0; i< Changes.getLength();i++)
			{
				 Node node = Changes.item(i);  
				 Element elemenets = (Element)node;
				 DefaultRecord record = GetRecord(elemenets);
				 if( record != null)
				 {
					 if( record.m_key.szServerID.compareTo(szServerId) == 0)
						 return record.m_key.nStatus;
				 }
			}				
			return Status.FAILED_OCCURED.ordinal();
		}
		return Status.FAILED_OCCURED.ordinal();
	}
	/**
	 * Queues an item without sending it; it goes out with the next CopyRecord or MoveRecord call.
	 */
	public void AddMoveItem(MoveRecord item)
	{		
		m_ArrayRecord.add(item);
	}
	public void ClearMoveItems()
	{		
		m_ArrayRecord.clear();
	}	
}

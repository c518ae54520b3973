/*
 * Sends a device's push settings to the server and reads back the result. PushDeviceSetting
 * prepares the request, serialises the record into a PushDevice/Set XML block and POSTs it to the
 * Settings endpoint as an update. When a Settings response element arrives, ResponseRecordStatus
 * stores the top-level status. It then passes the last child element on to PushDeviceResponse. If
 * the status is success and a handler is present, that method reads the nested Set status into a
 * record and hands it on through TransactionRecord.
 */
package net.velrirel.withomni.RestClient;

import VelteNia.DataSync;
import VelteNia.DefaultRecord;
import VelteNia.Settings.RestSetting;
import VelteNia.Settings.RestSettingType;
import VelteNia.StringUtils;

import android.os.Handler;

import org.w3c.dom.Element;

public class RestPushDeviceSetting extends RestSetting 
{
	public RestPushDeviceSetting() 
	{
		// With no handler, PushDeviceResponse never builds a response record, because it requires
		// restHander to be non-null.
		this(null);
	}
	public RestPushDeviceSetting(Handler handler) 
	{
		super(handler);
	}
	/**
	 * Returns NONE for every element, whatever its content.
	 */
	protected RestSettingType SettingType(Element xmlElement)
	{
		RestSettingType nSettingType = RestSettingType.NONE;
		return nSettingType;
	}
	
	// Push Notification Setting
	public void PushDeviceSetting(PushDeviceRecord pushDeviceItem)
	{
		// RequestReady runs before the URL is built and the request is sent.
		RequestReady();
		
		String szConnect = GetConnectUrl("Settings");		
		RequestRecord(
				szConnect, 
				"POST", 
				SettingStream(GetXmlPushDevice(pushDeviceItem)),
				DataSync.SYNC_UPDATE);
		
	}
	/**
	 * Values are appended as they are, with no XML escaping. For example, id "abc", type 2 and
	 * push on give
	 * <PushDevice><Set><DeviceId>abc</DeviceId><SetType>2</SetType><SetPushNotification>1</SetPushNotification></Set></PushDevice>.
	 */
	private String GetXmlPushDevice(PushDeviceRecord pushDeviceItem)
	{
		StringBuilder xmlReturn = new StringBuilder(1024);
		
		xmlReturn.append("<PushDevice>");
		xmlReturn.append("<Set>");
		
		xmlReturn.append("<DeviceId>");
		xmlReturn.append(pushDeviceItem.szDeviceId);
		xmlReturn.append("</DeviceId>");
		xmlReturn.append("<SetType>");
		xmlReturn.append(String.format("%d", pushDeviceItem.nDeviceType));
		xmlReturn.append("</SetType>");
		xmlReturn.append("<SetPushNotification>");
		xmlReturn.append(pushDeviceItem.bPushConfirm ? "1" : "0");		
		xmlReturn.append("</SetPushNotification>");
		
		// The CurrentMessageId element is left out entirely when the id is null or empty.
		if (!StringUtils.isNullOrEmpty(pushDeviceItem.szCurrentMessageId))
		{
			xmlReturn.append("<CurrentMessageId>");
			xmlReturn.append(pushDeviceItem.szCurrentMessageId);
			xmlReturn.append("</CurrentMessageId>");
		}
		
		xmlReturn.append("</Set>");
		xmlReturn.append("</PushDevice>");
		return xmlReturn.toString();
	}
	protected void ResponseRecordStatus(Element xmlElement)
	{
		// Ignores any root element other than Settings. A missing Status child counts as SUCCESS,
		// not as a failure.
		if (xmlElement != null && xmlElement.getNodeName().equals("Settings"))
		{
			Element node = GetElement(xmlElement, "Status");
			if (node != null)
				m_nStatus = GetElementInteger(node, 0);
			else
				m_nStatus = RestSetting.Status.SUCCESS.ordinal();
		
			// Takes the last child of Settings to be the PushDevice element, and casts it to
			// Element.
			PushDeviceResponse((Element) xmlElement.getLastChild(), m_nStatus);
		}
	}		
	/**
	 * Returns true only when the status is success, a handler exists, the element names match
	 * PushDevice and then Set, and a nested Status element exists. In every other case nothing is
	 * passed on and false is returned.
	 */
	private boolean PushDeviceResponse(Element xmlElement, int nStatus)
	{
		boolean bReturn = false;		
		if (nStatus == Status.SUCCESS.ordinal() && restHander != null)
		{
			// create response data
			DefaultRecord _record = new DefaultRecord();
			_record.nSyncType = DataSync.SYNC_UPDATE;
			// Starts with the outer status, then replaces it with the nested Set status before the
			// record is passed on.
			_record.m_key.nStatus = nStatus;
		
			// analyze xml
			if (GetNodeCompare(xmlElement, "PushDevice", false))
			{
				Element xmlSet = (Element) xmlElement.getLastChild();
				if (GetNodeCompare(xmlSet, "Set", false))
				{
					Element node = GetElement(xmlSet, "Status");
					if (node != null)
					{
						_record.m_key.nStatus = GetElementInteger(node, 0);
						
						TransactionRecord(_record, _record.nSyncType);
						bReturn = true;
					}
				}
			}
		}
		return bReturn;
	}
}

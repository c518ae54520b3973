/*
 * Lists the user's conferences and lets one be chosen as the target for later sends. The
 * constructor switches the app-wide device type and sync style to conference mode, then requests a
 * folder or teambox sync. mAfterDown collects each returned ConferenceRecord into the shared
 * appState.m_ArrayConference, and on completion setConference turns that list into rows. Clicking
 * a row stores its server ID in appState.m_szConferenceId and passes the row text and ID to the
 * item-select listener.
 */
package net.velrirel.withomni.omningdialog;

import VelteNia.Conference.ConferenceRecord;
import VelteNia.Conference.ConferenceType;
import VelteNia.Conference.RestConference;
import VelteNia.Conference.ServiceType;
import VelteNia.WindowsSyncStyle;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.tormelor.omni_tutor.GlobalVelrirel;

import net.velrirel.withomni.R;
import net.velrirel.withomni.omningwidget.ListDialogBase;
import net.velrirel.withomni.omningwidget.ListItemAdapter;
import net.velrirel.withomni.omningwidget.ListSingleLineItem;
import net.velrirel.withomni.omningwidget.WaitingDialog;

public class GroupListDialog extends ListDialogBase {
	
	public static final int CONFERENCE_DEFAULT 						= 1;
	public static final int CONFERENCE_EDIT 						= 2;

	private RestConference restConnect;
	private ListItemAdapter recordAdapter;
	private AdapterView.OnItemClickListener onItemClickListener;
	private ListSingleLineItem selectItem;
	private String selectedItemID, selectedItemText;
	private String m_szCollectionId;
	private int nIntentType 						= CONFERENCE_EDIT;
	private int nServiceType 						= ServiceType.Bulletin;
	private WaitingDialog waitingDialog;
	private Context context;
	/**
	 * On what 2 each record is appended to the shared list as it arrives. On what 0 the request
	 * stops and only then are rows built, so the list fills all at once.
	 */
	Handler mAfterDown = new Handler() {
		@Override public void handleMessage(android.os.Message msg2) {

			if (msg2.what == 0) {
				if (restConnect != null && restConnect.isAlive()) {
					restConnect.interrupt();
				}
				setConference();
				if (waitingDialog.isShowing())
					waitingDialog.dismiss();
			
			}else if (msg2.what == 1) {
				waitingDialog.show();
			
			}else if (msg2.what == 2) {
				ConferenceRecord record = (ConferenceRecord)msg2.obj;
				GlobalVelrirel appState	= (GlobalVelrirel)context.getApplicationContext();
				appState.m_ArrayConference.add(record);
				
			
			}else if (msg2.what < 0) {
				if (waitingDialog.isShowing())
					waitingDialog.dismiss();
			}
		};
	};
	
	// id, nType, nServiceType 는 사용하지 않고 항상 CONFERENCE_EDIT, ServiceType.Bulletin 으로 설정
	public GroupListDialog(Context context, 
			String id,
			int nType,
			int nServiceType, 
			String notifyTitle, 
			String itemTitle) {
		super(context, notifyTitle, itemTitle);
		this.context = context;
		m_szCollectionId = "";
		nIntentType = CONFERENCE_EDIT;
		this.nServiceType = ServiceType.Bulletin;
		
		
		GlobalVelrirel appState = (GlobalVelrirel)context.getApplicationContext();
		
		// These settings stay in the application state after the dialog closes.
		// FileUploadDialog.sendMail reads m_nWindowsStyle to send into the chosen conference
		// instead of the sent folder.
		appState.m_szDeviceType		= context.getString(R.string.CONFERENCE_DEVICETYPE);
		appState.m_nWindowsStyle 	= WindowsSyncStyle.CONFERENCE;
		
		recordAdapter = new ListItemAdapter(context);
		setListAdapter(recordAdapter);

		onItemClickListener = new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// Each row view is itself a ListSingleLineItem, tagged with its ConferenceRecord
				// by ConferenceAdd.
				selectItem = (ListSingleLineItem) v;
				ConferenceRecord record = (ConferenceRecord) selectItem.getTag();
				
				GlobalVelrirel appState = (GlobalVelrirel) context.getApplicationContext();
				// The stored ID is what FileUploadDialog.sendMail uses as the collection ID in
				// conference style.
				appState.m_szConferenceId = record.m_key.szServerID;
			
				Log.d("************", String.format("SELECTED [%s]", record.m_key.szServerID));

				onItemSelectListener.onItemSelect(selectItem.getItemText(), record.m_key.szServerID);
			}
		};
		
		setOnItemClickListener(onItemClickListener);

		RestRequset();
		waitingDialog = new WaitingDialog(context);
	}

	public void RestRequset() {
		// The adapter and the shared list are both cleared first, so repeating the request does
		// not duplicate rows.
		recordAdapter.clear();
		GlobalVelrirel appState = (GlobalVelrirel)context.getApplicationContext();
		appState.m_ArrayConference.clear();
		
		restConnect = new RestConference(mAfterDown);
		restConnect.SetConnectPoint(appState.m_szRestUrl, 
				"", 
				appState.m_szNickName, 
				appState.m_szPassword, 
				"", 
				context.getString(R.string.CONFERENCE_DEVICETYPE));

		// Teambox mode requests TeamboxSync instead of FolderSync, and both requests report to
		// mAfterDown.
		if(!appState.m_bWithTeam)
			restConnect.PostRequest(restConnect.GetConnectUrl("FolderSync"));
		else
			restConnect.PostRequest(restConnect.GetConnectUrl("TeamboxSync"));
	}

	// 수신한 컨퍼런스 목록을 리스트에 표시
	private void setConference() {
		
		GlobalVelrirel appState = (GlobalVelrirel)context.getApplicationContext();
		
		for (int i = 0; i < appState.m_ArrayConference.size(); i++) {
			ConferenceRecord record = appState.m_ArrayConference.get(i);
			ConferenceAdd(record);
		}
		setListAdapter(recordAdapter);
	}

	private void ConferenceAdd(ConferenceRecord record) {
		// Directory-mode conferences are skipped, so the list can show fewer rows than
		// m_ArrayConference holds.
		if (record.nConferenceType != ConferenceType.DirectoryMode.ordinal()) {
			ListSingleLineItem listItem = null;
			
			listItem = new ListSingleLineItem(context, R.drawable.icon_group, record.m_szDisplayName, R.drawable.icon_info);
			
            listItem.setTag(record);
            Log.d("-----------", String.format("ServiceType %s -> %d", record.m_szDisplayName, record.nServiceType));
            
            recordAdapter.add(listItem);
		} 
	}
}

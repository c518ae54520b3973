/*
 * Shows the members of the current conference in a list dialog by running a contact search against
 * a REST endpoint and adding each returned vCard as a row. The constructor reads the current
 * conference from the application state and starts the first search. RestSearchContacts reports
 * back through the mAfterDown handler, whose message codes show the waiting dialog, add one
 * record, end a page or end on failure. A full page starts another search from the next position
 * with the same collection id, so pages are fetched one after another until a short page arrives
 * and the adapter is attached. Tapping a row passes that record's full name and server id to the
 * item-select listener.
 */
package net.velrirel.withomni.omningdialog;

import VelteNia.Conference.ConferenceRecord;
import VelteNia.Contact.vCardRecord;
import VelteNia.Folder.FolderType;
import VelteNia.Search.RestSearchContacts;
import VelteNia.Search.SearchType;
import VelteNia.StringUtils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import com.tormelor.omni_tutor.GlobalVelrirel;

import java.util.ArrayList;

import net.velrirel.withomni.R;
import net.velrirel.withomni.omningutil.Common;
import net.velrirel.withomni.omningwidget.ListDialogBase;
import net.velrirel.withomni.omningwidget.ListItemAdapter;
import net.velrirel.withomni.omningwidget.ListSingleLineItem;
import net.velrirel.withomni.omningwidget.WaitingDialog;

/*
 * Conference Member 목록 Viewer
 */
public class MemberListDialog extends ListDialogBase {
	
	private int nAccessType = 0;
	private String m_szRootCollectionId;			// 콘퍼런스 업무그룹의 Root

	private ArrayList<vCardRecord> insertRecords;	
	/**
	 * restReset overwrites this with the id actually sent, including the generic-folder fallback,
	 * and RestSearch reuses it for follow-up pages.
	 */
	private String m_szCollectionId;				// 현재 콘퍼런스 업무그룹에서 사용자에 의해 선택된 CollectionId
	/**
	 * Holds one ListSingleLineItem per received record and is attached to the list only once the
	 * last page has arrived.
	 */
	private ListItemAdapter contactAdapter;
	
	private WaitingDialog waitingDialog;
	/**
	 * Replaced by a fresh instance on every request in restReset.
	 */
	private RestSearchContacts restSearch;
	private Context context;
	
	private int nCheckVisible = View.GONE;
	private boolean bReturn = false;
	
	private boolean bMember = false;		// 그룹의 멤버 여부
	private boolean bMemberRequest = false;	// 그룹의 멤버 승인 필요 여부 
	
	private AdapterView.OnItemClickListener onItemClickListener;
	
	/*
	 	Search(Contact) Event Handler
	 	
	 		RestSearchContacts Action의 각종 이동 타켓 처리 
	 */
	Handler mAfterDown = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Code 0 ends one page fetch: a still-running search thread is interrupted, and a
			// fetch count that reaches the requested size means another page may follow.
			if (msg.what == 0) {
				if (restSearch != null && restSearch.isAlive()) {
					restSearch.interrupt();
				}
				
				// Example: with a request size of 20, a page of 20 records starts the next search
				// at GetNextPosition, while 13 records ends paging, closes the waiting dialog and
				// shows the list.
				if (restSearch.GetFetchCount() >= restSearch.GetRequestSize()) {
					int nNext = restSearch.GetNextPosition();
					// Cleared before RestSearch, which builds the replacement through restReset.
					restSearch = null;
					RestSearch(null, nNext);
				}
				else {
					if (waitingDialog.isShowing()) {
						waitingDialog.dismiss();
					}
					MemberListDialog.this.setListAdapter(contactAdapter);
				}
			}
			else if (msg.what == 1) {
				// Code 1 shows the waiting dialog; code 2 carries a single vCardRecord in msg.obj.
				waitingDialog.show();
			}
			else if (msg.what == 2) {
				contactAdd((vCardRecord) msg.obj);
			}
			else if (msg.what < 0){
				if (waitingDialog.isShowing()) {
					waitingDialog.dismiss();
				}
			}
		}
	};

	// Constructor
	public MemberListDialog(Context context, String TitleStr, 
			String listTitleStr, String id) {
		
		super(context, TitleStr, listTitleStr);
		
		this.context = context;
		
		nAccessType = ((GlobalVelrirel) context.getApplicationContext()).getAccessType(null);
		insertRecords = new ArrayList<vCardRecord>();
		contactAdapter = new ListItemAdapter(context);
		
		bReturn = false;
		bMember = false;
		nCheckVisible = View.GONE;
		
		// 현재 업무그룹을 가지고 들어온다
		m_szRootCollectionId = id;
		// With a current conference, its server id and member-approval flag are kept and the first
		// search starts at once.
		ConferenceRecord record = Common.getCurrentConference((GlobalVelrirel) context.getApplicationContext());
		if (record != null) {
			m_szCollectionId = record.m_key.szServerID;
			bMemberRequest = record.bMemberRequest;
			initialViewer(record.m_key.szServerID);
		}
		else {
			WorkgroupNavigator();
		}
				
		onItemClickListener = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The row's tag holds the vCardRecord set in contactAdd, so the click recovers the
				// record without indexing the adapter.
				ListSingleLineItem ls = (ListSingleLineItem) view;
				vCardRecord record = (vCardRecord) ls.getTag();
							
				onItemSelectListener.onItemSelect(record.m_szFullName, record.m_key.szServerID);
			}
		};
		
		setOnItemClickListener(onItemClickListener);
		
		waitingDialog = new WaitingDialog(context);
	}
	
	// 업무그룹이 Set 되었을 때 실행하는 함수
	private void initialViewer(String szConferenceId) {
		// Clearing first keeps rows from an earlier conference out of the new list.
		contactAdapter.clear();
		
		m_szCollectionId = szConferenceId;
			
		GlobalVelrirel appState = ((GlobalVelrirel) context.getApplicationContext());
		// Outside team mode the conference becomes the app's current one; a position of 0 or less
		// drops the id, so restReset falls back to the generic folder.
		if (appState.m_bWithTeam == false) {
			appState.setCurrentConference(szConferenceId);
			int nPosition = appState.getConferencePosition(szConferenceId);
			if (nPosition <= 0) {
				szConferenceId = null;
			}
		}
					
		RestRequset(szConferenceId);
	}
	
	/*
	 * 
	 * RestSearch Request
	 */
	public void RestRequset(String szCollectionId) {
		restReset(szCollectionId);
		
		// The first page starts at offset 0 with no search text.
		restSearch.PostSearch(restSearch.GetConnectUrl("Search"), 0, null, true);
	}
	
	private void restReset(String szCollectionId) {
		restSearch = new RestSearchContacts(mAfterDown);
		
		GlobalVelrirel appState = ((GlobalVelrirel) context.getApplicationContext());
		restSearch.SetConnectPoint(appState.m_szRestUrl, "",
				appState.m_szNickName, appState.m_szPassword, "",
				context.getString(R.string.CONFERENCE_DEVICETYPE));
		
		// 업무그룹 설정
		if (StringUtils.isNullOrEmpty(szCollectionId)) {
			// A null or empty id is replaced by the generic folder's id.
			szCollectionId = restSearch.GetFolderId(FolderType.GENERIC.ordinal(), "0");
		}
		
		restSearch.SetCollectionId(szCollectionId);
		m_szCollectionId = szCollectionId;
	}
	
	private void RestSearch(String szSearch, int nStart) {
		// 업무그룹 설정
		restReset(m_szCollectionId);
		
		// A non-empty search string filters by display name; otherwise every contact of the
		// collection is fetched from nStart.
		if (!StringUtils.isNullOrEmpty(szSearch)) {
			restSearch.PostSearch(restSearch.GetConnectUrl("Search"), 
					nStart, szSearch, true, SearchType.DISPLAYNAME);
		}
		else {
			restSearch.PostSearch(restSearch.GetConnectUrl("Search"), nStart, null, true);
		}
	}
  
	/*
	 * 
	 * Contact 추가
	 */
	private void contactAdd(vCardRecord vcard) {
		
		String szTemp;
		
		if (vcard.m_ArrayTelephoneNumber.size() > 0) {
			szTemp = vcard.m_ArrayTelephoneNumber.get(0).szComponent;
		}
		
		if (vcard.m_ArrayEmailAddr.size() > 0) {
			szTemp = vcard.m_ArrayEmailAddr.get(0).szComponent;
		}
		
		// Each row shows a user icon, the full name and an info icon; the record itself rides
		// along as the tag.
		ListSingleLineItem ls = new ListSingleLineItem(context, R.drawable.icon_user, vcard.m_szFullName, 
				R.drawable.icon_info);
		ls.setTag(vcard);
		
		contactAdapter.add(ls);
	}
	
	private void WorkgroupNavigator() {
		
	}
}

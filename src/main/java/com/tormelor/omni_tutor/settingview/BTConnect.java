/*
 * Drives the Bluetooth pairing and connection flow for a NeoLab pen from a given Context.
 * Construction either reconnects straight to the address saved in the "NEO_PEN_SETTING"
 * preferences or, when none is saved, turns the adapter on if needed and shows a dialog of bonded
 * devices, whose search button opens a second dialog filled from discovery broadcasts. Picking a
 * device calls connectNeoLabPen, which shows a progress dialog, hands the address and
 * neoLabPenListener to NeoLabPenCtrl.startUp, and closes the list dialogs and receivers through
 * closeAll. The listener then reacts to pen messages: it saves the address on success, reports
 * failure or disconnection, and asks for the pen password.
 */
package com.tormelor.omni_tutor.settingview;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.tormelor.omni_tutor.R;
import com.tormelor.omnilecturewidget.dialog.UtilDialog;
import com.tormelor.omnilecturewidget.util.Lib;

import java.util.ArrayList;
import java.util.Set;

import kr.neolab.sdk.pen.penmsg.IPenMsgListener;
import kr.neolab.sdk.pen.penmsg.PenMsg;

import tormelor.android.omniutilengine.hw_pen.NeoLabPenCtrl;

import org.json.JSONException;
import org.json.JSONObject;

public class BTConnect
{
	private Context context;
	
	/**
	 * Null when the device has no Bluetooth; the constructor then only shows a toast, so the
	 * preferences and the device lists stay null.
	 */
	private BluetoothAdapter mBluetoothAdapter = null;
	private ProgressDialog searchingDialog;		// 블루투스 디바이스를 검색할때 진행 상황을 보여줄 다이얼로그
	private Dialog pairedDeviceDialog;			// 페어링되어 있는 디바이스를 리스팅해주는 Dialog
	private Dialog searchedDeviceDialog;		// 주변의 디바이스를 검색한 결과를 리스팅해주는 Dialog
	/**
	 * True between registering btSearchReceiver in showSearchedDeviceList and unregistering it;
	 * every unregister checks it first, because Android throws IllegalArgumentException when
	 * unregistering a receiver that is not registered.
	 */
	private boolean isRegisteredSearchReceiver = false;
	
	private ProgressDialog connectingProgressDialog;
	private SharedPreferences neoPenSetting;
	/**
	 * Address of the device being connected; it is written to preferences only when the listener
	 * gets the success message, so a failed attempt leaves the stored address as it was.
	 */
	private String btConnectAddress = "";
	
	/**
	 * The device and name lists run in parallel: name i labels device i, so a ListView click
	 * position indexes the device list directly.
	 */
	private ArrayList<BluetoothDevice> searchedDeviceAry;
	private ArrayList<String> searchedDeviceNameAry;
	private ArrayList<BluetoothDevice> pairedDeviceAry;
	private ArrayList<String> pairedDeviceNameAry;
	
	private ListView searchedDeviceListView;		// 주변의 디바이스를 검색한 결과를 리스팅해주는 리스트뷰
	
	public BTConnect(Context con)
	{
		this.context = con;
		
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if(mBluetoothAdapter == null)
		{
			Toast.makeText(this.context, this.context.getString(R.string.str_bluetooth_not_support_msg), Toast.LENGTH_SHORT).show();
		}
		else
		{
			neoPenSetting = this.context.getSharedPreferences("NEO_PEN_SETTING", 0);
			// The empty default means no pen has been connected successfully yet.
			btConnectAddress = neoPenSetting.getString("CONNECT_ADDRESS", "");
			
			// 최근에 연결했던 블루투스 디바이스가 있으면 바로 연결 시도를 한다.
			if(btConnectAddress==null || btConnectAddress.isEmpty())
			{
		    	// 페어링 되어 있는 디바이스를 리스팅 한다.
				searchedDeviceAry = new ArrayList<BluetoothDevice>();
				// The lists are created only on this path, so after a direct reconnect they stay
				// null until the register-new-pen button builds them, which is why closeAll
				// null-checks each one.
				searchedDeviceNameAry = new ArrayList<String>();
				pairedDeviceAry = new ArrayList<BluetoothDevice>();
				pairedDeviceNameAry = new ArrayList<String>();
				// waitForEnable returns true while the adapter is still turning on, and
				// btStateReceiver shows the list once it is on, so the bonded-device query never
				// runs against an adapter that is off.
				if(!waitForEnable())
					showPairedDeviceList();
			}
			else
			{
				connectNeoLabPen(btConnectAddress);
			}
		}
	}
	
	// 현재 떠있는 블루투스 연결 다이얼로그을 모두 닫는다.
	public void closeAll()
	{
		// 현재 블루투스 서비스 검색이 돌고 있으면 중단한다.
		if(mBluetoothAdapter!=null && mBluetoothAdapter.isDiscovering())
			mBluetoothAdapter.cancelDiscovery();
		
		if(searchedDeviceAry!=null)
			searchedDeviceAry.clear();
		
		if(searchedDeviceNameAry!=null)
			searchedDeviceNameAry.clear();
		
		if(pairedDeviceAry!=null)
			pairedDeviceAry.clear();
		
		if(searchingDialog!=null)
			searchingDialog.dismiss();
		
		if(pairedDeviceDialog!=null)
			pairedDeviceDialog.dismiss();
		
		if(searchedDeviceDialog!=null)
			searchedDeviceDialog.dismiss();
		
		// 서치 리시버 등록이 되어 있으면 해제한다.
		if(this.isRegisteredSearchReceiver)
		{
			context.unregisterReceiver(btSearchReceiver);
			this.isRegisteredSearchReceiver = false;
		}
		// connectNeoLabPen can run while the adapter is still turning on, so the state receiver
		// may still be registered here.
		if(this.isRegisteredStateReceiver)
		{
			context.unregisterReceiver(btStateReceiver);
			this.isRegisteredStateReceiver = false;
		}
	}
	
	/** 
	 * 페어링 완료되어 있는 디바이스를 리스팅하는 메소드
	 **/
	private void showPairedDeviceList()
	{
		pairedDeviceDialog = new Dialog(context);
		
		Button searchBtn = new Button(context);
		searchBtn.setText(this.context.getString(R.string.str_search_device_btn_txt));
		// Unit 0 is TypedValue.COMPLEX_UNIT_PX, so the size is the raw pixel value from
		// Lib.intRatio.
		searchBtn.setTextSize(0, Lib.intRatio(false, 25));
		FrameLayout.LayoutParams searchBtnLP = new FrameLayout.LayoutParams(Lib.intRatio(true, 450), Lib.intRatio(false, 80), Gravity.CENTER_HORIZONTAL);
		searchBtnLP.setMargins(0, Lib.intRatio(false, 20), 0, 0);
		searchBtn.setLayoutParams(searchBtnLP);
		
		ListView pairedDeviceListView = new ListView(context);
		pairedDeviceListView.setBackgroundColor(Color.TRANSPARENT);
		pairedDeviceListView.setCacheColorHint(Color.TRANSPARENT);
		FrameLayout.LayoutParams pairedDeviceListLP = new FrameLayout.LayoutParams(Lib.intRatio(true, 500), Lib.intRatio(false, 500));
		// Both views are added to the same content frame, so margins place them: the button spans
		// 20 to 100 in scaled units (20 margin plus 80 height), and the list starts below it at
		// 120.
		pairedDeviceListLP.setMargins(0,Lib.intRatio(false, 120),0,0);
		pairedDeviceListView.setLayoutParams(pairedDeviceListLP);
		pairedDeviceListView.setPadding(20, 0, 20, 0);
		pairedDeviceListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// Valid because pairedDeviceNameAry, which backs the adapter, is filled in the
				// same loop and order as pairedDeviceAry.
				String address = pairedDeviceAry.get(position).getAddress();
				connectNeoLabPen(address);
			}
		});
		
		pairedDeviceDialog.addContentView(searchBtn, searchBtnLP);
		pairedDeviceDialog.addContentView(pairedDeviceListView, pairedDeviceListLP);
		// The dialog is shown before the bonded devices are read; the adapter is attached
		// afterwards and fills the visible list.
		pairedDeviceDialog.show();
		
		Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
		
		// For three bonded devices the title reads as the resource string followed by " (3)".
		String titleStr = new StringBuilder().append(context.getString(R.string.str_paired_device_title)).append(" (").append(pairedDevices.size()).append(")").toString();
		SpannableString titleSpanStr = new SpannableString(titleStr);
		titleSpanStr.setSpan(new RelativeSizeSpan(1.3f), 0, titleStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		titleSpanStr.setSpan(new StyleSpan(Typeface.ITALIC), 0, titleStr.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		pairedDeviceDialog.setTitle(titleSpanStr);
		
		// With no bonded devices no adapter is set, so the list stays empty and only the search
		// button is useful.
		if(pairedDevices.size()>0)
		{
			for(BluetoothDevice device:pairedDevices)
			{
				if(device.getName()!=null)
					pairedDeviceNameAry.add(device.getName());
				else
					pairedDeviceNameAry.add(device.getAddress());
				pairedDeviceAry.add(device);
			}
			
			ArrayAdapter<String> pairedAdapter = new ArrayAdapter<String>(context, R.layout.default_list_item, pairedDeviceNameAry);
			pairedAdapter.notifyDataSetChanged();
			pairedDeviceListView.setAdapter(pairedAdapter);
		}
		
		searchBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				showSearchedDeviceList();
			}
		});
	}
	
	/** 
	 * 주변의 블투 디바이스를 검색하여 리스팅해주는 메소드
	 **/
	private void showSearchedDeviceList()
	{
		// Kept in a field because btSearchReceiver sets this list's adapter each time a device is
		// found.
		searchedDeviceListView = new ListView(context);
		searchedDeviceListView.setPadding(20, 0, 20, 20);
		searchedDeviceListView.setBackgroundColor(Color.TRANSPARENT);
		searchedDeviceListView.setCacheColorHint(Color.TRANSPARENT);
		FrameLayout.LayoutParams searchedDeviceListLP = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, Lib.intRatio(false, 400));
		searchedDeviceListLP.setMargins(0, 0, 0, 0);
		searchedDeviceListView.setLayoutParams(searchedDeviceListLP);
		
		searchedDeviceDialog = new Dialog(context);
		String titleStr = context.getString(R.string.str_searched_device_title);
		SpannableString titleSpanStr = new SpannableString(titleStr);
		titleSpanStr.setSpan(new RelativeSizeSpan(1.3f), 0, titleStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		titleSpanStr.setSpan(new StyleSpan(Typeface.ITALIC), 0, titleStr.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		searchedDeviceDialog.setTitle(titleSpanStr);
		searchedDeviceDialog.addContentView(searchedDeviceListView, searchedDeviceListLP);
		
		searchedDeviceDialog.show();
		
		searchedDeviceListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// Discovery is stopped before connecting because an ongoing scan slows Bluetooth
				// connections.
				mBluetoothAdapter.cancelDiscovery();
				
				String address = searchedDeviceAry.get(position).getAddress();
				connectNeoLabPen(address);
			}
		});
		
		// Any way the list closes (a picked device, cancelling the progress dialog, closeAll) ends
		// up here, so the scan and the search receiver never outlive the list.
		searchedDeviceDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
		{
			@Override
			public void onDismiss(DialogInterface dialog)
			{
				mBluetoothAdapter.cancelDiscovery();
				if(isRegisteredSearchReceiver)
				{
					context.unregisterReceiver(btSearchReceiver);
					isRegisteredSearchReceiver = false;
				}
			}
		});
		
		// 블루투스 디바이스를 검색하면서 기다릴 수 있도록 프로그레스 다이얼로그를 띄워준다.
		searchingDialog = new ProgressDialog(context);
		searchingDialog.setMessage(context.getString(R.string.str_searching_device_msg));
		searchingDialog.setCancelable(true);
		searchingDialog.setCanceledOnTouchOutside(false);
		searchingDialog.setIndeterminate(true);
		// Cancelling the search with the back key closes the result list too, and its dismiss
		// listener does the cleanup.
		searchingDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
		{
			@Override
			public void onCancel(DialogInterface dialog)
			{
				searchedDeviceDialog.dismiss();
			}
		});
		searchingDialog.show();
		
		// Cleared before scanning so the count shown at the end covers this search only.
		if(searchedDeviceNameAry!=null)
			searchedDeviceNameAry.clear();
		
		if(searchedDeviceAry!=null)
			searchedDeviceAry.clear();
		
		// 블루투스 디바이스 검색
		mBluetoothAdapter.startDiscovery();
		// The same receiver is registered twice with separate filters; one unregisterReceiver call
		// removes both registrations, so a single flag is enough.
		IntentFilter filter = new IntentFilter(android.bluetooth.BluetoothDevice.ACTION_FOUND);
		context.registerReceiver(btSearchReceiver, filter);
		
		// 블루투스 디바이스 검색이 끝났을 때를 감지하기 위해
		filter = new IntentFilter(android.bluetooth.BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		context.registerReceiver(btSearchReceiver, filter);
		
		this.isRegisteredSearchReceiver = true;
	}
	
	private void connectNeoLabPen(String address)
	{
		// Shown before startUp and dismissed by the listener on the success, failure, disconnect
		// or connected messages; closeAll does not touch this dialog.
		connectingProgressDialog = ProgressDialog.show(context, null, context.getString(R.string.str_connecting_pen_msg));

		btConnectAddress = address;
		NeoLabPenCtrl.startUp(address, neoLabPenListener);
		
		// Runs after startUp so the list dialogs and receivers are gone while the connection
		// proceeds.
		closeAll();
	}
	
	/**
	 * Rebinds this object's listener to the current pen controller; does nothing when no
	 * controller exists yet.
	 */
	public void setNeoLabPenListener()
	{
		if(NeoLabPenCtrl.iPenCtrl!=null)
			NeoLabPenCtrl.iPenCtrl.setListener(neoLabPenListener);
	}
	
	/**
	 * Turns the adapter on. enable() only starts it, so while it is turning on this returns true
	 * and btStateReceiver lists the paired devices once the adapter reports STATE_ON.
	 */
	private boolean waitForEnable()
	{
		// Already on: false tells the caller to list devices right away.
		if(mBluetoothAdapter.isEnabled())
			return false;
		// Registered before enable() so the STATE_ON broadcast cannot arrive before the receiver
		// exists.
		context.registerReceiver(btStateReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
		// True only if enable() accepted the request and the adapter is not yet on; if enable()
		// fails or the adapter is already on, the receiver is removed and the caller lists devices
		// now.
		isRegisteredStateReceiver = mBluetoothAdapter.enable() && !mBluetoothAdapter.isEnabled();
		if(!isRegisteredStateReceiver)
			context.unregisterReceiver(btStateReceiver);
		return isRegisteredStateReceiver;
	}
	
	private boolean isRegisteredStateReceiver = false;
	private final BroadcastReceiver btStateReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context ctx, Intent intent)
		{
			// Intermediate states such as turning on are ignored, and a missing extra reads as
			// ERROR, so only STATE_ON acts.
			if(intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR) == BluetoothAdapter.STATE_ON)
			{
				// Unregisters itself on the first STATE_ON so later adapter toggles do not open
				// the list again.
				BTConnect.this.context.unregisterReceiver(this);
				isRegisteredStateReceiver = false;
				showPairedDeviceList();
			}
		}
	};
	
	/** 
	 * 주변 블투 디바이스를 검색하는 리시버
	 **/
	private final BroadcastReceiver btSearchReceiver = new BroadcastReceiver()
	{
        @Override
        public void onReceive(Context context, Intent intent)
        {
        	String action = intent.getAction();
            
            // If BT discovered, listing the BT device.
            if(BluetoothDevice.ACTION_FOUND.equals(action))
            {
                // The context parameter here is the broadcast's context and hides the field; the
                // adapter below is built with it.
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                
                // 서치 진행을 알려주기 위한 프로그레스 다이얼로그를 닫는다.
                searchingDialog.dismiss();
                
                // 블루투스 디바이스의 이름이 없다면 블루투스 디바이스의 주소라도 표시한다.
                String displayDeviceName;
                if(device.getName()!=null)
                    displayDeviceName = device.getName();
                else
                    displayDeviceName = device.getAddress();
                
                // 이미 페어링 되어 있거나 이미 검색한 디바이스는 리스팅하지 않는다.
                if(device.getBondState()!=android.bluetooth.BluetoothDevice.BOND_BONDED && !searchedDeviceAry.contains(device))
                {
                	searchedDeviceNameAry.add(displayDeviceName);
                	searchedDeviceAry.add(device);
                	
                    // A new adapter is built and set for every device found, so the list is
                    // rebuilt from the full name list each time.
                    ArrayAdapter<String> searchedAdapter = new ArrayAdapter<String>(context, R.layout.default_list_item, searchedDeviceNameAry);
                    searchedAdapter.notifyDataSetChanged();
                    
                    searchedDeviceListView.setAdapter(searchedAdapter);
                }
            }
            else if(android.bluetooth.BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action))	// 블투 서치가 완료 되었을때
            {
            	// 서치 진행을 알려주기 위한 프로그레스 다이얼로그를 닫는다.
                searchingDialog.dismiss();
                
                // 검색한 갯수를 메시지로 표시한다.
                String msgStr = String.format(context.getString(R.string.str_search_result_msg), searchedDeviceNameAry.size());
                UtilDialog.showInfoDialog(context, null, msgStr);
            }
        }
	};
	
	/**
	 * Receives connection-state messages for the pen started by connectNeoLabPen or rebound by
	 * setNeoLabPenListener; dot data is ignored.
	 */
	private IPenMsgListener neoLabPenListener = new IPenMsgListener()
	{
		@Override
		public void onReceiveMessage(PenMsg msg)
		{
			switch(msg.penMsgType)
			{
				case 2:											// 펜 연결 성공
					NeoLabPenCtrl.iPenCtrl.reqAddUsingNoteAll();		// 펜에 저장되어 있는 모든 노트들을 추가한다.
					
					// Saving the address here makes the next construction reconnect directly;
					// commit writes synchronously.
					SharedPreferences.Editor editor = neoPenSetting.edit();
					editor.putString("CONNECT_ADDRESS", btConnectAddress);
					editor.commit();
					
					if(connectingProgressDialog!=null)
						connectingProgressDialog.dismiss();
					
					break;
				case 3:											// 연결 실패
					NeoLabPenCtrl.isConnected = false;
					
					if(connectingProgressDialog!=null)
						connectingProgressDialog.dismiss();

					showConnectFailInfoDialog(context.getString(R.string.str_neolab_pen_connect_failed_check_device_msg));
					break;
				case 4:											// 연결 해제
					if(connectingProgressDialog!=null)
						connectingProgressDialog.dismiss();
					
					// isConnected is set only by the connected message, so it tells a link that
					// dropped after connecting apart from one that failed while connecting.
					if(NeoLabPenCtrl.isConnected)
						UtilDialog.showInfoDialog(context, null, context.getString(R.string.str_neolab_pen_disconnected_msg));
					else
						showConnectFailInfoDialog(context.getString(R.string.str_neolab_pen_connect_failed_msg));
					
					NeoLabPenCtrl.isConnected = false;
					break;
				case 5:											// 펜 연결 완료
					NeoLabPenCtrl.isConnected = true;
					
					if(connectingProgressDialog!=null)
						connectingProgressDialog.dismiss();

					UtilDialog.showInfoDialog(context, null, context.getString(R.string.str_neolab_pen_connected_msg));
					break;
				case 81:										// 펜 패스워드 요청
					// The -1 defaults mean a content that fails to parse ends in the else branch
					// below.
					int retryCount = -1;
					int resetCount = -1;
					
					try
					{
						JSONObject job = new JSONObject(msg.getContent());
						retryCount = job.getInt("retry_count");
						resetCount = job.getInt("reset_count");
						
						Log.i("Dorin", "retryCount : "+retryCount+", resetCount : " + resetCount);
						
					} catch(JSONException e) { e.printStackTrace(); }
					
					// A positive retry count asks the user for the password; otherwise a fixed
					// default password is sent.
					if(retryCount > 0)
					{
						final PasswordCheckDialog passwordCheckDialog = new PasswordCheckDialog(
																					context, context.getString(R.string.str_pen_password_input_title),
																					String.format(context.getString(R.string.str_pen_password_input_msg), (resetCount-retryCount)));
						
						// The dialog is already shown by its constructor; OK sends the typed
						// password, and Cancel dismisses it and disconnects the pen.
						passwordCheckDialog.setOnPopupBtnClickListener(new PasswordCheckDialog.OnPopupBtnClickListener()
						{
							@Override
							public void onOkBtnClick(String inputPassword)
							{
								Log.i("Dorin", "Input pass received");
								NeoLabPenCtrl.iPenCtrl.inputPassword(inputPassword);
								
								passwordCheckDialog.dismiss();
							}
							
							@Override
							public void onCancelBtnClick()
							{
								passwordCheckDialog.dismiss();
								NeoLabPenCtrl.iPenCtrl.disconnect();
							}
						});
					}
					else
					{
						NeoLabPenCtrl.iPenCtrl.inputPassword("0000");
					}
					
					break;
				default:
					break;
			}
		}
		
		@Override
		public void onReceiveDot(int sectionId, int ownerId, int noteId, int pageId, int x, int y, int fx, int fy, int pressure, long timestamp, int type, int color)
		{
		}
	};
	
	/** 
	 * 블루투스 디바이스 연결시 에러 Dialog를 표시하는 메소드
	 **/
	private void showConnectFailInfoDialog(String msgStr)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(msgStr);
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
			}
		});
		// Restarts the pairing flow like the constructor's no-saved-address branch, with fresh
		// empty lists.
		builder.setNegativeButton(context.getString(R.string.str_register_new_pen_btn_text), new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
		    	// 페어링 되어 있는 디바이스를 리스팅 한다.
				searchedDeviceAry = new ArrayList<BluetoothDevice>();
				searchedDeviceNameAry = new ArrayList<String>();
				pairedDeviceAry = new ArrayList<BluetoothDevice>();
				pairedDeviceNameAry = new ArrayList<String>();
				if(!waitForEnable())
					showPairedDeviceList();
			}
		});
		builder.show();
	}
}

/*
 * Settings activity that lays out its whole screen in code: a top button, a REST URL field, push
 * and sound checkboxes, and three labelled spinners for record count, refresh period and language.
 * Edits go into the activity's fields and widgets only. The top button calls saveSettings, which
 * copies changed values into the application object and the shared preferences. A change to the
 * push checkbox starts a registration or unregistration and shows a waiting dialog. The pushAnswer
 * handler then reports the result to the server, stores the confirmed push state, and closes the
 * screen.
 */
package net.velrirel.withomni.MainListView;

import VelteNia.DefaultRecord;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.tormelor.omni_tutor.GlobalVelrirel;

import net.velrirel.withomni.R;
import net.velrirel.withomni.RestClient.DeviceType;
import net.velrirel.withomni.RestClient.PushDeviceRecord;
import net.velrirel.withomni.RestClient.RestPushDeviceSetting;
import net.velrirel.withomni.lib.CodeElementType;
import net.velrirel.withomni.lib.XmlCodeRecord;
import net.velrirel.withomni.omningutil.Lib;
import net.velrirel.withomni.omningwidget.WaitingDialog;

import push.PushRegistration;

/**
 * Settings screen built entirely in code. It edits local copies of values held in GlobalVelrirel
 * and writes them back only when the top button triggers saveSettings.
 */
public class SettingView extends Activity {
	EditText restEdit;
	private CheckBox pushCheck;
	private CheckBox soundCheck;
	private View.OnClickListener checkBoxClickListener;
	/**
	 * Working copies of the three spinner values, loaded from the application state in onCreate
	 * and overwritten by each spinner's selection callback until SetStorageSetting compares them
	 * against the application state.
	 */
	private int m_nReceiveRecords;
	private int m_nNotifyMinutes;
	private int m_nLanguage;
	
	private Context context;
	
	/**
	 * Titles for the three spinners, indexed in the same order as the loop in onCreate (0 records,
	 * 1 period, 2 language).
	 */
	private String[] spinerTitleText = new String[] { "받아오기 기본 레코드 수", "받아오는 주기", "사용언어" };
	private WaitingDialog waitingDialog;
	
	@Override
	 protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		
		// The Application object is the shared store for every setting shown here, so this screen
		// reads its start values from it and writes back to it.
		GlobalVelrirel appState = (GlobalVelrirel)getApplicationContext();
		m_nLanguage = appState.m_nLanguage;
	    m_nReceiveRecords = appState.m_nReceiveRecords;
	    m_nNotifyMinutes = appState.m_nNotifyMinutes;
		
	    LinearLayout layout = new LinearLayout(context);
	    layout.setOrientation(LinearLayout.VERTICAL);

	    Button btn = new Button(context);
	    btn.setText("여기는 BACK 버튼 자리입니다.");
	    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, Lib.intRatio(context, false, 100));
	    btn.setLayoutParams(params);
	    // The top button is the only path that saves; leaving the screen by any other means
	    // discards the edits.
	    btn.setOnClickListener(new Button.OnClickListener() {
	         @Override
	         public void onClick(View v) {
	        	 saveSettings();
	         }    
	    });
	    
	    TextView idText = new TextView(context);
	    idText.setText("Connect REST URL");
	    idText.setTextSize(TypedValue.COMPLEX_UNIT_PX, Lib.floatRatio(context, false, 30));
	    LinearLayout.LayoutParams idParam =new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	    idParam.setMargins(Lib.intRatio(context, true, 20), Lib.intRatio(context, false, 20), 0, 0);
	    idText.setLayoutParams(idParam);
	    
	    restEdit = new EditText(context);
	    restEdit.setTextSize(TypedValue.COMPLEX_UNIT_PX, Lib.intRatio(context, false, 30));
	    restEdit.setSingleLine();
	    restEdit.setPadding(Lib.intRatio(context, true, 10), 0, 0, 0);
	    restEdit.setText(appState.m_szRestUrl);
	    
	    LinearLayout.LayoutParams editParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	    editParam.setMargins(Lib.intRatio(context, true, 20), Lib.intRatio(context, false, 10), Lib.intRatio(context, true, 20), 0);
	    restEdit.setLayoutParams(editParam);
	    
	    // Shared by both checkboxes, so the rule holds whichever one is clicked: sound can never
	    // stay checked while push is unchecked, and clicking sound while push is off immediately
	    // clears it again.
	    checkBoxClickListener = new View.OnClickListener() {
	         @Override
	         public void onClick(View v){ 
	         	if(!pushCheck.isChecked()) {
	         		soundCheck.setChecked(false);
	         	}
	         }
	    };

	    pushCheck = new CheckBox(context);
	    pushCheck.setChecked(appState.m_bPushCheck);
	    pushCheck.setText("Push Notification 사용 여부");
	    pushCheck.setTextSize(TypedValue.COMPLEX_UNIT_PX,Lib.intRatio(context, false, 30));
	    LinearLayout.LayoutParams sizeParam = new LinearLayout.LayoutParams(Lib.intRatio(context, true, 600), Lib.intRatio(context, false, 41));
	    sizeParam.setMargins(Lib.intRatio(context, true, 20), Lib.intRatio(context, false, 10), 0, 0);
	    pushCheck.setLayoutParams(sizeParam);
	    pushCheck.setOnClickListener(checkBoxClickListener);
    
	    StateListDrawable listDrawable = new StateListDrawable();
	    listDrawable.addState(new int [] { -android.R.attr.state_checked }, context.getResources().getDrawable(R.drawable.not_checked));
	    listDrawable.addState(new int [] { android.R.attr.state_checked }, context.getResources().getDrawable(R.drawable.checked));
	    pushCheck.setButtonDrawable(listDrawable);
	    pushCheck.setPadding(Lib.intRatio(context, true, 40), 0, 0, 0);

	    soundCheck = new CheckBox(context);
	    soundCheck.setChecked(appState.m_bSoundCheck);
	    soundCheck.setText("효과음 사용 여부");
	    soundCheck.setTextSize(TypedValue.COMPLEX_UNIT_PX,Lib.intRatio(context, false, 30));
	    sizeParam = new LinearLayout.LayoutParams(Lib.intRatio(context, true, 600), Lib.intRatio(context, false, 41));
	    sizeParam.setMargins(Lib.intRatio(context, true, 20), Lib.intRatio(context, false, 10), 0, 0);
	    soundCheck.setLayoutParams(sizeParam);
	    soundCheck.setOnClickListener(checkBoxClickListener);
    
 	    listDrawable = new StateListDrawable();
	    listDrawable.addState(new int [] { -android.R.attr.state_checked }, context.getResources().getDrawable(R.drawable.not_checked));
	    listDrawable.addState(new int [] { android.R.attr.state_checked }, context.getResources().getDrawable(R.drawable.checked));
	    soundCheck.setButtonDrawable(listDrawable);
	    soundCheck.setPadding(Lib.intRatio(context, true, 40), 0, 0, 0);

        layout.addView(btn);
        layout.addView(idText);
        layout.addView(restEdit);
        layout.addView(pushCheck);
        layout.addView(soundCheck);

        // Built in a loop so each index gets its own adapter and callback, but the indices are
        // fixed: setProperty below addresses customSpinner[0], [1] and [2] directly.
        CustomSpinner[] customSpinner = new CustomSpinner[3];
	    for(int i=0; i<customSpinner.length; i++) {
	    	ArrayAdapter<CharSequence> adapter;
	    	String[] records;
	    	
	    	if(i==0) {
	    		adapter = ArrayAdapter.createFromResource(context, R.array.records, android.R.layout.simple_selectable_list_item);
	    		customSpinner[i] = new CustomSpinner(context, spinerTitleText[i], adapter);
			    customSpinner[i].setOnSpinerItemClickListener(new OnSpinerItemClickListener() {
			    	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			    		Object obj = parent.getItemAtPosition(position);
			    		// The records array entries must be plain decimal integers, because the
			    		// selected text is parsed straight into the value; a non-numeric entry
			    		// would throw NumberFormatException here.
			    		m_nReceiveRecords = Integer.parseInt( obj.toString() );
			       	}
			    	
			    });				    	
	    	} else if(i==1) {
	    		adapter = ArrayAdapter.createFromResource(context, R.array.period, android.R.layout.simple_selectable_list_item);
	    		customSpinner[i] = new CustomSpinner(context, spinerTitleText[i], adapter);
			    customSpinner[i].setOnSpinerItemClickListener(new OnSpinerItemClickListener() {
			    	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			    		Object obj = parent.getItemAtPosition(position);
			    		// The same integer-text rule applies to the period array entries.
			    		m_nNotifyMinutes = Integer.parseInt( obj.toString() );
			       	}
			    });
	    	} else if(i==2) {
	    		XmlCodeRecord code = new XmlCodeRecord();
	    		code.GetRecords(context, CodeElementType.LANGUAGE);
	    		records = code.GetStringArray();
	    		// Language labels come from the XML code table rather than a resource array, so
	    		// the spinner shows names while the stored setting is the matching numeric code.
	    		ArrayAdapter<String> languageAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_selectable_list_item,
	    				records);
	    		customSpinner[i] = new CustomSpinner(context, spinerTitleText[i], languageAdapter);
			    customSpinner[i].setOnSpinerItemClickListener(new OnSpinerItemClickListener() {
			    	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			    		Object obj = parent.getItemAtPosition(position);
			    		// Converts the displayed label back to its numeric code through the same
			    		// code table used to fill the adapter.
			    		m_nLanguage = getProperty(CodeElementType.LANGUAGE, obj.toString());
			       	}
			    });
	    	}
	       	layout.addView(customSpinner[i]);
	   }
	   // These calls run after every callback is attached, so any selection event the spinners
	   // report goes through a listener that is already set.
	   setProperty(CodeElementType.LANGUAGE, appState.m_nLanguage, customSpinner[2]);
	   setProperty(getResources().getStringArray(R.array.period), appState.m_nNotifyMinutes, customSpinner[1]);
	   setProperty(getResources().getStringArray(R.array.records), appState.m_nReceiveRecords, customSpinner[0]);
       setContentView(layout);
    }
    
    /**
     * Called only from the top button.
     */
    private void saveSettings() {
    	SetStorageSetting();
    	
    	GlobalVelrirel appState = (GlobalVelrirel)getApplicationContext();
    	// When push was toggled, the application flag still holds the old value at this point,
    	// because it is updated later by pushAnswer. The screen therefore stays open, and the
    	// handler in pushAnswer calls finish instead.
    	if(appState.m_bPushCheck == pushCheck.isChecked())
    		finish();
    }
	
	/**
	 * Uses the code table to translate a stored numeric code into the spinner position of its
	 * label.
	 */
	private boolean setProperty(CodeElementType nType, int nValue, CustomSpinner customSpinner) {
		XmlCodeRecord code = new XmlCodeRecord();
		code.GetRecords(this, nType);
		int nPosition = code.GetPosition(nValue);
		customSpinner.setSelection(nPosition);
		return true;
	}

	/**
	 * Inverse of the code-table setProperty: maps a displayed label to its numeric code.
	 */
	private int getProperty(CodeElementType nType, String szValue) {
		XmlCodeRecord code = new XmlCodeRecord();
		code.GetRecords(this, nType);
		return code.GetValue(szValue);
	}

	/**
	 * Matches by text, so the value is first formatted as a decimal string. For example, with
	 * entries {"10","20","50"}, a value of 20 becomes "20" and selects position 1. A value of 35
	 * finds no match and leaves position 0 selected.
	 */
	private boolean setProperty(String[] records, int nValue, CustomSpinner customSpinner) {
		String szValue = String.format("%d", nValue);
		int nPosition = 0;
		for(int i=0; i<records.length; i++) {
			if(records[i].compareTo(szValue) == 0) {
				nPosition = i;
				break;
			}
		}
		Log.i("SettingView", "nValue = " + nValue + ", nPosition = " + nPosition);
		customSpinner.setSelection(nPosition);
		return true;
	}

	/**
	 * Writes only the settings that differ from the application state, and updates the in-memory
	 * value and the preference key together so both stay in step. Push is the exception: it is
	 * neither stored nor written here.
	 */
	private void SetStorageSetting() {

    	GlobalVelrirel appState = (GlobalVelrirel)getApplicationContext();
	    // Preferences are kept in a file named after the app_name string, and mode 0 makes it
	    // private to the app; pushAnswer writes to the same file.
	    SharedPreferences settings = getSharedPreferences(getString(R.string.app_name), 0);
		SharedPreferences.Editor editor = settings.edit(); 
	    
		// The URL is compared as text, so the key is rewritten only when the field's content
		// actually changed.
		if(appState.m_szRestUrl.compareTo(restEdit.getText().toString()) != 0) {
			appState.m_szRestUrl = restEdit.getText().toString();
		    editor.putString("RestUrl", appState.m_szRestUrl);			
		}
		
    	if(appState.m_nReceiveRecords != m_nReceiveRecords) {
    		appState.m_nReceiveRecords = m_nReceiveRecords;
    	    editor.putInt("ReceiveRecords", appState.m_nReceiveRecords);
    	}
    	
    	if(appState.m_nNotifyMinutes != m_nNotifyMinutes) {
    		appState.m_nNotifyMinutes = m_nNotifyMinutes;
    	    editor.putInt("NotifyMinutes", appState.m_nNotifyMinutes);
    	}
       	// The dialog is shown before the registration starts, so the waitingDialog field is set by
       	// the time pushAnswer's handler dismisses it.
       	if(appState.m_bPushCheck != pushCheck.isChecked()) {
       			waitRegister();
       		if(pushCheck.isChecked())
       			PushRegister();
       		else
       			UnPushRegister();
    	}
     	if(appState.m_bSoundCheck != soundCheck.isChecked()) {
    		appState.m_bSoundCheck = soundCheck.isChecked();
    	    editor.putBoolean("SoundCheck", appState.m_bSoundCheck);
    	}
     	if(appState.m_nLanguage != m_nLanguage) {
    		appState.m_nLanguage = m_nLanguage;
    	    editor.putInt("Language", appState.m_nLanguage);
    	}
    	// A single commit persists every key put above; when nothing changed, the commit writes no
    	// keys.
    	editor.commit();
	}

	/**
	 * Stores the dialog in a field so the asynchronous handler in pushAnswer can dismiss it later.
	 */
	private void waitRegister() {
		boolean m_bGCMUsed = ((GlobalVelrirel)getApplicationContext()).m_bGCMUsed;
		waitingDialog = new WaitingDialog(context);
		waitingDialog.show();
	}

	/**
	 * Uses one of two registration paths depending on the application's m_bGCMUsed flag.
	 */
	private void PushRegister() {
		boolean m_bGCMUsed = ((GlobalVelrirel)getApplicationContext()).m_bGCMUsed;
		// Without that flag, the C2DM registration intent is sent. Its "app" extra is a
		// PendingIntent identifying this application, and "sender" names the sending account. This
		// path does not pass pushAnswer.
		if(!m_bGCMUsed) {
	        Intent registrationIntent = new Intent("com.google.android.c2dm.intent.REGISTER");
	        registrationIntent.putExtra("app", PendingIntent.getBroadcast(this, 0, new Intent(), 0));
	        registrationIntent.putExtra("sender", "push-sender@example.com");
	        startService(registrationIntent);			
		}
		else
			PushRegistration.register(this, "push-sender@example.com", pushAnswer);
	}

	/**
	 * Mirrors PushRegister with the unregister intent or call, so toggling push off follows the
	 * same two paths.
	 */
	private void UnPushRegister() {
		boolean m_bGCMUsed = ((GlobalVelrirel)getApplicationContext()).m_bGCMUsed;
		if(!m_bGCMUsed) {
	        Intent unregIntent = new Intent("com.google.android.c2dm.intent.UNREGISTER");
	        unregIntent.putExtra("app", PendingIntent.getBroadcast(this, 0, new Intent(), 0));
	        unregIntent.putExtra("sender", "push-sender@example.com");
	        startService(unregIntent);			
		}
		else
			PushRegistration.unregister(this, "push-sender@example.com", pushAnswer);
	}

	/**
	 * The registration answer (null after unregistering) goes to the server as this device's push
	 * setting; once the server confirms it, it is kept in the app state and the preferences.
	 */
	private PushRegistration.Listener pushAnswer = new PushRegistration.Listener() {
		public void onAnswer(final String szToken) {
			final GlobalVelrirel appState = (GlobalVelrirel)getApplicationContext();
			PushDeviceRecord record = new PushDeviceRecord();
			// On unregister there is no new token, so the previously stored token identifies the
			// device. bPushConfirm false then tells the server to turn push off for it.
			record.szDeviceId = (szToken != null) ? szToken : appState.m_szPushToken;
			record.nDeviceType = DeviceType.ANDROID_C2DM_DEVICE;
			record.bPushConfirm = (szToken != null);
			// The handler receives the REST call's progress messages; which branch runs depends on
			// msg.what.
			RestPushDeviceSetting restConnect = new RestPushDeviceSetting(new Handler() {
				public void handleMessage(Message msg) {
					// Only a what of 2 with a status of 1 counts as confirmation; msg.obj is then
					// treated as a DefaultRecord. The push flag and token are updated in memory
					// and in the preferences. A null token is stored when push is turned off.
					if(msg.what == 2 && ((DefaultRecord)msg.obj).m_key.nStatus == 1) {
						appState.m_bPushCheck = (szToken != null);
						appState.m_szPushToken = szToken;
						getSharedPreferences(getString(R.string.app_name), 0).edit().putBoolean("PushCheck", appState.m_bPushCheck).putString("PushToken", szToken).commit();
					}
					else if(msg.what <= 0) {
						waitingDialog.dismiss();
						if(appState.m_bPushCheck == pushCheck.isChecked())
							finish();
					}
				}
			});
			// The connection uses the URL already saved by SetStorageSetting, so a URL edited in
			// the same save takes effect for this call.
			restConnect.SetConnectPoint(appState.m_szRestUrl, "", appState.m_szNickName, appState.m_szPassword, "", appState.m_szDeviceType);
			restConnect.PushDeviceSetting(record);
		}
	};

	/**
	 * Narrow callback so the CustomSpinner owner receives only item selections.
	 */
	private interface OnSpinerItemClickListener{
    	public abstract void onItemSelected(AdapterView<?> parent, View view, int position, long id);
    }
	
	/**
	 * Vertical pair of a title label and a Spinner, with the title also used as the spinner's
	 * prompt.
	 */
	public class CustomSpinner extends LinearLayout{
	    private Spinner spinner;
	    private OnSpinerItemClickListener onSpinerItemClickListener;
	    
	    public CustomSpinner(Context context, String spinerTitleText, ArrayAdapter adapter) {
	        super(context);
	        this.setOrientation(LinearLayout.VERTICAL);
	
	        TextView spinerTitle = new TextView(context);
	        spinerTitle.setText(spinerTitleText);
	        spinerTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, Lib.floatRatio(context, false, 30));
	        LayoutParams spinerTitleParam = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	        spinerTitleParam.setMargins(Lib.intRatio(context, true, 20), Lib.intRatio(context, false, 20), 0, 0);
	        spinerTitle.setLayoutParams(spinerTitleParam);	       
	        
	        spinner = new Spinner(context);   
	        LayoutParams params1 = new LayoutParams(LayoutParams.FILL_PARENT, Lib.intRatio(context, false, 80));
	        params1.setMargins(Lib.intRatio(context, true, 20), Lib.intRatio(context, false, 10), Lib.intRatio(context, true, 20), 0);
	        spinner.setLayoutParams(params1);
	        spinner.setPrompt(spinerTitleText);	
	        spinner.setAdapter(adapter);
	        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
	        {
	            @Override
	            public void onItemSelected(AdapterView<?> parent, View view,
	                    int position, long id)
	            {
	            	Log.i("CustomSpinner", "position = " + position);
	            	// Forwards every selection without a null check, so
	            	// setOnSpinerItemClickListener must be called before the spinner reports a
	            	// selection.
	            	onSpinerItemClickListener.onItemSelected(parent, view, position, id);
	            }	 
	            @Override
	            public void onNothingSelected(AdapterView<?> parent)
	            {

	            }
	        });
  
	        this.addView(spinerTitle);
	        this.addView(spinner);
	    }
	    /**
	     * Lets the owner set a position from outside; a resulting selection event is routed
	     * through the listener above.
	     */
	    public void setSelection(int position) {	    	
	    	spinner.setSelection(position);
		}
	    public int getSelectedItemPosition() {	    	
	    	return spinner.getSelectedItemPosition();
		}
	    public void setOnSpinerItemClickListener(OnSpinerItemClickListener onSpinerItemClickListener) {
	    	this.onSpinerItemClickListener = onSpinerItemClickListener;
	    }
	}		
}

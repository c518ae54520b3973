/*
 * Shows a login form in a dialog, checks the typed ID and password against a REST service, saves
 * credentials and settings, and downloads the folder list before reporting success. The
 * constructor builds the layout in code. When stored credentials and auto login are all present,
 * it starts authentication at once; otherwise the login button goes through loginConfirm. Replies
 * arrive as Handler messages: mAuthHandler reads the key status, applies the returned account data
 * and, on success, runs SetStorageSetting and then RestFolderSync, whose mAfterDown handler fills
 * appState.m_ArrayFolder and calls the listener with OK. Flags such as m_bAuthConfirm and
 * m_keyStatue carry state between these messages, while the GlobalVelrirel application object
 * holds credentials, URLs and the folder list.
 */
package net.velrirel.withomni.omningdialog;

import VelteNia.Crypto64;
import VelteNia.DataSync;
import VelteNia.DateUtil;
import VelteNia.DefaultRecord;
import VelteNia.Folder.FolderRecord;
import VelteNia.Folder.RestFolderSync;
import VelteNia.Member.AuthenticationRecord;
import VelteNia.Member.MemberAssign;
import VelteNia.Member.RestAuthentication;
import VelteNia.Settings.RestSetting;
import VelteNia.StringUtils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.tormelor.omni_tutor.GlobalVelrirel;

import java.net.HttpURLConnection;

import net.velrirel.withomni.R;
import net.velrirel.withomni.omningutil.Common;
import net.velrirel.withomni.omningutil.Lib;
import net.velrirel.withomni.omningwidget.WaitingDialog;

/**
 * A title-less Dialog whose outcome is reported through onBtnClickListener: OK once login and
 * folder sync finish, CANCEL from the cancel button.
 */
public class LoginDialog extends Dialog {
	
	/**
	 * The two outcomes passed to onBtnClickListener.onBtnclick.
	 */
	public enum DialogBtn {
		OK,
		CANCEL
	}
	
	/**
	 * Kept so handlers and listeners can build AlertDialogs and read resources and preferences
	 * after construction.
	 */
	private Context context;
	/**
	 * Application-wide state: stored credentials and URLs are read from it, and account data and
	 * the folder list are written back to it.
	 */
	private GlobalVelrirel appState;
	
	private EditText inputIdEditText;
	private EditText inputPwdEditText;
	private ToggleButton autoLoginCheck;
    /**
     * Each REST client is created fresh for every request, bound to the handler that receives its
     * messages.
     */
    private RestAuthentication authConnect;
    private RestSetting restConnect;
    private RestFolderSync restFolderSync;
    /**
     * Shown on a handler's what == 1 message and dismissed when the request ends or fails.
     */
    private WaitingDialog waitingDialog;
    /**
     * Set only when a returned record has key status 1; the what == 0 end message in mAuthHandler
     * and mAfterDown uses it to tell success from failure.
     */
    private boolean m_bAuthConfirm = false;
    /**
     * Starts true and only GetVersionCheck clears it; while it is false, a confirmed login asks
     * about upgrading before it syncs.
     */
    private boolean m_bVersionConfirm = true;
    /**
     * Counts authentication replies that end without confirmation; it is reset only when a new
     * dialog is built.
     */
    private int nLoginRetry = 0;
    /**
     * Key status from the last authentication record; each RestAuthentication call resets it to 0,
     * so an earlier attempt's status cannot pick the error message.
     */
    private int m_keyStatue = 0;
    
    public interface onBtnClickListener {
    	void onBtnclick(DialogBtn dialogBtn);
	}
    
    /**
     * Must be set before the user taps cancel or a login completes, because both paths call it
     * directly.
     */
    private onBtnClickListener btnClickListener;
    
    public void setOnBtnClickListener(onBtnClickListener listener) {
    	this.btnClickListener = listener;
    }
	
    /**
     * Marks the app as team mode, which makes RestFolderSync send the TeamboxSync request, then
     * builds every view in code before filling in stored credentials.
     */
    @SuppressLint("NewApi")
	public LoginDialog(Context context) {
    	super(context);
    	
    	appState = (GlobalVelrirel)context.getApplicationContext();
    	appState.m_bWithTeam = true;
    	appState.setApplicationName();
    	
    	this.context = context;
    	
        // A transparent window background lets the popup drawable's own shape show; Android
        // requires the no-title feature to be requested before setContentView.
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(false);
    	
        // Fixed-size background frame; each child is placed by its left and top margins inside it,
        // so the coordinates below are relative to this frame.
        FrameLayout BgFrameLayout = new FrameLayout(context);
        FrameLayout.LayoutParams BgFrameLP = new FrameLayout.LayoutParams(Lib.intRatio(context, true, 500), Lib.intRatio(context, false, 400));
		BgFrameLayout.setBackgroundResource(R.drawable.popup);
		BgFrameLayout.setLayoutParams(BgFrameLP);
		setContentView(BgFrameLayout, BgFrameLP);
		
		TextView titleTextview = new TextView(context);
		FrameLayout.LayoutParams titleTextviewLP = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL);
		titleTextviewLP.setMargins(0, Lib.intRatio(context, false, 45), 0, 0);
		titleTextview.setLayoutParams(titleTextviewLP);
		titleTextview.setBackgroundColor(0x00000000);
		titleTextview.setTextSize(TypedValue.COMPLEX_UNIT_PX, Lib.intRatio(context, false, 30));
		titleTextview.setTextColor(Color.BLACK);
		titleTextview.setText("Login");
		
		inputIdEditText = new EditText(context);
        inputIdEditText.setSingleLine();
        inputIdEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        inputIdEditText.setBackgroundResource(R.drawable.edit_box);
        FrameLayout.LayoutParams idEditTextLP = new FrameLayout.LayoutParams(Lib.intRatio(context, true, 377), Lib.intRatio(context, false, 41));
        idEditTextLP.setMargins(Lib.intRatio(context, true, 60), Lib.intRatio(context, false, 120), 0, 0);
        inputIdEditText.setLayoutParams(idEditTextLP);
        inputIdEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, Lib.intRatio(context, false, 20));
        inputIdEditText.setTextColor(Color.BLACK);
        inputIdEditText.setHint("Input ID");
        inputIdEditText.setPadding(10, 0, 0, 0);
        
        inputPwdEditText = new EditText(context);
        inputPwdEditText.setSingleLine();
        inputPwdEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        inputPwdEditText.setBackgroundResource(R.drawable.edit_box);
        FrameLayout.LayoutParams pwdEditTextLP = new FrameLayout.LayoutParams(Lib.intRatio(context, true, 377), Lib.intRatio(context, false, 41));
        pwdEditTextLP.setMargins(Lib.intRatio(context, true, 60), Lib.intRatio(context, false, 190), 0, 0);
        inputPwdEditText.setLayoutParams(pwdEditTextLP);
        inputPwdEditText.setPadding(10, 0, 0, 0);
        inputPwdEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, Lib.intRatio(context, false, 20));
        inputPwdEditText.setTextColor(Color.BLACK);
        inputPwdEditText.setHint("Input password");
        inputPwdEditText.setFilters(Common.getAlphaNumFilter());
        
        // Used as a check box: the label is the same in both states, so only the left drawable
        // shows whether auto login is on.
        autoLoginCheck = new ToggleButton(context);
        autoLoginCheck.setText(context.getString(R.string.AUTO_SAVE_TITLE));
        autoLoginCheck.setTextOn(context.getString(R.string.AUTO_SAVE_TITLE));
        autoLoginCheck.setTextOff(context.getString(R.string.AUTO_SAVE_TITLE));
        autoLoginCheck.setTextColor(Color.BLACK);
        autoLoginCheck.setTextSize(TypedValue.COMPLEX_UNIT_PX, Lib.intRatio(context, false, 20));
        FrameLayout.LayoutParams autoLoginCheckLP = new FrameLayout.LayoutParams(Lib.intRatio(context, true, 377), Lib.intRatio(context, false, 41));
        autoLoginCheckLP.setMargins(Lib.intRatio(context, true, 60), Lib.intRatio(context, false, 250), 0, 0);
        autoLoginCheck.setLayoutParams(autoLoginCheckLP);
        
        StateListDrawable checkboxSLD = new StateListDrawable();
		checkboxSLD.addState(new int[] { -android.R.attr.state_checked }, context.getResources().getDrawable(R.drawable.not_checked));
		checkboxSLD.addState(new int[] { android.R.attr.state_checked }, context.getResources().getDrawable(R.drawable.checked));
		// setCompoundDrawables does not size drawables itself, so the bounds must be set first or
		// the icon would have empty bounds.
		checkboxSLD.setBounds(0, 0, Lib.intRatio(context, true, checkboxSLD.getIntrinsicWidth()), Lib.intRatio(context, true, checkboxSLD.getIntrinsicHeight()));
		autoLoginCheck.setBackgroundColor(0x00000000);
		autoLoginCheck.setCompoundDrawablePadding(10);
		autoLoginCheck.setCompoundDrawables(checkboxSLD, null, null, null);
		autoLoginCheck.setPadding(Lib.intRatio(context, true, 0), 0, 0, 0);
		autoLoginCheck.setGravity(Gravity.CENTER_VERTICAL);
		// Set from appState.m_bAutoLogin once the views exist; its state is read only when
		// SetStorageSetting runs after a confirmed login.
		autoLoginCheck.setChecked(false);
		autoLoginCheck.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		
		Button loginBtn = new Button(context);
		FrameLayout.LayoutParams loginBtnLP = new FrameLayout.LayoutParams(Lib.intRatio(context, true, 106), Lib.intRatio(context, false, 41));
		loginBtnLP.setMargins(Lib.intRatio(context, true, 120), Lib.intRatio(context, false, 320), 0, 0);
		loginBtn.setLayoutParams(loginBtnLP);
		
		StateListDrawable loginBtnSLD = new StateListDrawable();
		loginBtnSLD.addState(new int[] { -android.R.attr.state_pressed }, context.getResources().getDrawable(R.drawable.btn_popup_ok));
		loginBtnSLD.addState(new int[] { android.R.attr.state_pressed }, context.getResources().getDrawable(R.drawable.btn_popup_ok_select));
		loginBtn.setBackgroundDrawable(loginBtnSLD);
		
		loginBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// All field checks happen in loginConfirm before any request is sent.
				loginConfirm();
			}
		});
		
		Button registerBtn = new Button(context);
		FrameLayout.LayoutParams registerBtnLP = new FrameLayout.LayoutParams(Lib.intRatio(context, true, 106), Lib.intRatio(context, false, 41));
		registerBtnLP.setMargins(Lib.intRatio(context, true, 330), Lib.intRatio(context, false, 250), 0, 0);
		registerBtn.setLayoutParams(registerBtnLP);
		
		StateListDrawable registerBtnSLD = new StateListDrawable();
		registerBtnSLD.addState(new int[] { -android.R.attr.state_pressed }, context.getResources().getDrawable(R.drawable.btn_popup));
		registerBtnSLD.addState(new int[] { android.R.attr.state_pressed }, context.getResources().getDrawable(R.drawable.btn_popup_select));
		registerBtn.setBackgroundDrawable(registerBtnSLD);
		
		registerBtn.setText("회원가입");
		registerBtn.setTextColor(Color.WHITE);
		registerBtn.setPadding(0, 0, 0, Lib.intRatio(context, false, 5));
		registerBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, Lib.intRatio(context, false, 18));
		registerBtn.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		
		registerBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Registration opens as a separate dialog on top of this one, and this dialog
				// stays open.
				RegisterAgreeDialog registerAgreeDialog = new RegisterAgreeDialog(LoginDialog.this.context);
				registerAgreeDialog.show();
			}
		});
		
		Button cancelBtn = new Button(context);
		FrameLayout.LayoutParams cancelBtnLP = new FrameLayout.LayoutParams(Lib.intRatio(context, true, 106), Lib.intRatio(context, false, 41));
		cancelBtnLP.setMargins(Lib.intRatio(context, true, 270), Lib.intRatio(context, false, 320), 0, 0);
		cancelBtn.setLayoutParams(cancelBtnLP);
		
		StateListDrawable cancelBtnSLD = new StateListDrawable();
		cancelBtnSLD.addState(new int[] { -android.R.attr.state_pressed }, context.getResources().getDrawable(R.drawable.btn_popup_cancel));
		cancelBtnSLD.addState(new int[] { android.R.attr.state_pressed }, context.getResources().getDrawable(R.drawable.btn_popup_cancel_select));
		cancelBtn.setBackgroundDrawable(cancelBtnSLD);
		
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog does not dismiss itself here; the listener decides what happens.
				LoginDialog.this.btnClickListener.onBtnclick(DialogBtn.CANCEL);
			}
		});
		
		BgFrameLayout.addView(titleTextview);
		BgFrameLayout.addView(inputIdEditText);
		BgFrameLayout.addView(inputPwdEditText);
		BgFrameLayout.addView(autoLoginCheck);
		BgFrameLayout.addView(loginBtn);
		BgFrameLayout.addView(registerBtn);
		BgFrameLayout.addView(cancelBtn);

		// Created once and reused by the handlers of every request.
		waitingDialog = new WaitingDialog(context);
		
		// Fills the fields from stored values; when an ID is already present, focus moves to the
		// password field.
		if ( appState.m_bIDCheck ) {
			inputIdEditText.setText(appState.m_szNickName);
			inputPwdEditText.requestFocus();
			
		}
		if ( appState.m_bPasswordCheck ) {
			inputPwdEditText.setText(appState.m_szPassword);
		}
		autoLoginCheck.setChecked(appState.m_bAutoLogin);
		
		// log in right away when both credentials are stored and auto login is on
		if ( appState.m_bIDCheck && appState.m_bPasswordCheck && appState.m_bAutoLogin &&
				(!StringUtils.isNullOrEmpty(appState.m_szNickName)) &&
				(!StringUtils.isNullOrEmpty(appState.m_szPassword)) ) {
			// This path skips loginConfirm, so its URL check does not run and the keyboard is not
			// hidden.
			RestAuthentication();
		}
    }
    
    /**
     * Checks the ID, then the password, then the REST URL, and stops at the first failure with a
     * warning. Only a null URL is caught, not an empty one.
     */
    private void loginConfirm() {
    	if ( inputIdEditText.length() == 0 ) {
    		new AlertDialog.Builder(context).setTitle(R.string.warning_title).setMessage(R.string.NEED_USERID_MESSAGE).setPositiveButton(R.string.close_title, null).show();
    	}
    	else if ( inputPwdEditText.length() == 0 ) {
    		new AlertDialog.Builder(context).setTitle(R.string.warning_title).setMessage(R.string.NEED_PASSWORD_MESSAGE).setPositiveButton(R.string.close_title, null).show();
    	}
    	else if ( appState.m_szRestUrl == null ) {
    		new AlertDialog.Builder(context).setTitle(R.string.warning_title).setMessage(R.string.NEED_CONNECTURL_MESSAGE).setPositiveButton(R.string.close_title, null).show();
    	}
    	else {
			// Hides the soft keyboard opened by the ID or password field before the request
			// starts.
			InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(inputIdEditText.getWindowToken(), 0);
			RestAuthentication();
    	}
    }
    
    /**
     * Receives authentication progress: what 1 shows the spinner, what 2 carries a record, what 0
     * ends the request, and negative values report a failure. The end message reads m_bAuthConfirm
     * and m_keyStatue, so it relies on any record message having been handled first.
     */
    @SuppressLint("HandlerLeak")
	Handler mAuthHandler = new Handler() {
    	public void handleMessage(Message msg) {
    		if ( msg.what == 0 ) {
    			// No record with status 1 came in, so the request is treated as failed and an
    			// alert is chosen.
    			if ( m_bAuthConfirm == false ) {
	        		waitingDialog.dismiss();
	        		
	        		nLoginRetry++;
	        		int nResponseCode = authConnect.GetResponseCode();
	        		Log.i("DevLog", "nResponseCode : " + nResponseCode);
	        		Log.i("DevLog", "MemberAssign.ASSIGN : " + MemberAssign.ASSIGN.ordinal() + ", MemberAssign.PROHIBIT : " + MemberAssign.PROHIBIT.ordinal() + ", MemberAssign.REJECT : " + MemberAssign.REJECT.ordinal() + ", MemberAssign.REQUEST : " + MemberAssign.REQUEST.ordinal());
	        		
	        		// key status 4: no service available for this account
	        		if ( m_keyStatue == 4 ) {
	    	        	new AlertDialog.Builder(context).setTitle(R.string.warning_title).setMessage("사용가능한 service가 없습니다.\nservice를 신청해주세요.").setPositiveButton(R.string.close_title, null).show();
	        		}
	        		else {
		        		// For any key status other than 4, the HTTP code picks the alert: 401
		        		// offers registration, 402 has only a close button, 403 offers to resend
		        		// the mail, and any other code gets AUTH_REQUIRED_MESSAGE.
		        		switch ( nResponseCode ) {
		            	case HttpURLConnection.HTTP_UNAUTHORIZED :
		            		new AlertDialog.Builder(context).setTitle(R.string.warning_title).setMessage("사용자 ID를 확인하십시오.\n\n회원가입을 하지 않은 경우에는 회원가입을 먼저 해주십시오.").setPositiveButton("회원가입", new DialogInterface.OnClickListener() {
                	    		public void onClick(DialogInterface dialog, int whichButton) {
                	    			RegisterAgreeDialog registerAgreeDialog = new RegisterAgreeDialog(LoginDialog.this.context);
                    				registerAgreeDialog.show();
                	    		}
                	    	}).setNegativeButton(R.string.close_title, null).show();
		            		break;
		            		
		            	case HttpURLConnection.HTTP_PAYMENT_REQUIRED :
		            		new AlertDialog.Builder(context).setTitle(R.string.warning_title).setMessage("패스워드가 일치하지 않습니다.\n패스워드를 확인하십시오.").setNegativeButton(R.string.close_title, null).show();
		            		break;
		            		
		            	case HttpURLConnection.HTTP_FORBIDDEN :
		            		new AlertDialog.Builder(context).setTitle(R.string.warning_title).setMessage("회원가입후 메일인증이 되지 않았습니다.\n메일인증을 먼저 해주십시오.").setPositiveButton("인증메일 재전송", new DialogInterface.OnClickListener() {
                	    		public void onClick(DialogInterface dialog, int whichButton) {
                	    			resendMailRequset();
                	    		}
                	    	}).setNegativeButton(R.string.close_title, null).show();
		            		break;
		            		
		            	default :
		            		new AlertDialog.Builder(context).setTitle(R.string.warning_title).setMessage(R.string.AUTH_REQUIRED_MESSAGE).setPositiveButton(R.string.close_title, null).show();
		            		break;
		        		}
	        		}
    			}
    			else {
    				// Confirmed login. The waiting dialog stays up here; mAfterDown dismisses it
    				// when the folder sync ends.
    				if ( m_bVersionConfirm == false ) {
		    			new AlertDialog.Builder(context).setTitle(R.string.confirm_title).setMessage(R.string.UPGRADE_MESSAGE).setPositiveButton(R.string.confirm_title, new DialogInterface.OnClickListener() {
		    	    		public void onClick(DialogInterface dialog, int whichButton) {
		    	    			UpgradeNavigate();
		    	    		}
		    	    	}).setNegativeButton(R.string.cancel_title, new DialogInterface.OnClickListener() {
		    	    		public void onClick(DialogInterface dialog, int whichButton) {
								// Settings must be saved before the sync, because RestFolderSync
								// sends appState.m_szNickName and m_szPassword, which
								// SetStorageSetting copies from the fields.
								SetStorageSetting();
			    	    		RestFolderSync();
		    	    		}
		    	    	}).show();
		    	    }
		    		else {
						// Same order as the cancel branch: store the credentials first, then sync.
						SetStorageSetting();
			    		RestFolderSync();
		    		}
    			}
    		}
    		else if ( msg.what == 1 ) {
    			waitingDialog.show();
    		}
    		else if ( msg.what == 2 ) {
	    		// Only an existing record counts. Its key status is kept for the error path, and
	    		// status 1 confirms the login and applies the account data.
	    		if ( msg.arg1 == DataSync.SYNC_EXISTS.ordinal() ) {
	    			DefaultRecord record = (DefaultRecord) msg.obj;
	    			
	    			m_keyStatue = record.m_key.nStatus;
	    			if ( record.m_key.nStatus == 1 ) {
		    			m_bAuthConfirm = true;
		    			ActionAuthentication((DefaultRecord) msg.obj);
	    			}
	        	}
    		}
			else if ( msg.what < 0 ) {
				if ( waitingDialog.isShowing() )
					waitingDialog.dismiss();
				
				int nFailReason = msg.arg1;
				if ( nFailReason == DataSync.SYNC_NONE.ordinal() ) {
    				new AlertDialog.Builder(context).setTitle(R.string.error_title).setMessage(R.string.NETWORK_FAILED_CONNECTION).setPositiveButton(R.string.close_title, null).show();
    			}
    			else {
    				new AlertDialog.Builder(context).setTitle(R.string.error_title).setMessage(R.string.NETWORK_FAILED_CONNECTION).setPositiveButton(R.string.close_title, null).show();
    			}
			}
    	}
    };
    
    /**
     * Starts a new authentication with what is in the fields now, not the stored values, and sends
     * a null push token. The device type is reset from the resource, and the reply arrives on
     * mAuthHandler.
     */
    public void RestAuthentication() {
    	m_bAuthConfirm = false;
    	m_keyStatue = 0;
    	String szNick			= inputIdEditText.getText().toString();
    	String szPassword		= inputPwdEditText.getText().toString();
		String szPushToken		= null;
		appState.m_szDeviceType	= context.getString(R.string.DEFAULT_DEVICETYPE);
    	
		authConnect = new RestAuthentication(mAuthHandler);
		authConnect.SetConnectPoint(appState.m_szRestUrl, "", szNick, szPassword, szPushToken, appState.m_szDeviceType);
		authConnect.PostAuthentication();
    }
    
    /**
     * Applies an accepted authentication record. Stored and in-memory URLs change only when the
     * server sent a non-empty value that differs, and member identity is copied into appState; the
     * method always returns true.
     */
    private boolean ActionAuthentication(DefaultRecord record) {
    	AuthenticationRecord auth = (AuthenticationRecord)record;
		SharedPreferences appSettings = context.getSharedPreferences(context.getString(R.string.app_name), Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = appSettings.edit();
		
		if ( StringUtils.isNullOrEmpty(auth.szHtmlUrl) == false ) {
			if ( appState.m_szUrl.compareTo(auth.szHtmlUrl) != 0 ) {
				editor.putString("Url", auth.szHtmlUrl);
				appState.m_szUrl = auth.szHtmlUrl;
			}
		}
		if ( StringUtils.isNullOrEmpty(auth.szRestUrl) == false ) {
			if ( appState.m_szRestUrl.compareTo(auth.szRestUrl) != 0 ) {
				editor.putString("RestUrl", auth.szRestUrl);
				appState.m_szRestUrl = auth.szRestUrl;
			}
		}
		
		// The push flag is cleared when either token is missing or the two tokens differ; it is
		// never set back to true here.
		if ( appState.m_bPushCheck ) {
			if ( (StringUtils.isNullOrEmpty(auth.szPushToken) == true) || 
					(StringUtils.isNullOrEmpty(appState.m_szPushToken) == true) || 
					(appState.m_szPushToken.compareTo(auth.szPushToken) != 0) ) {
				appState.m_bPushCheck = false;
			}
		}
		
		// Commits the URL changes; the member fields set after this are held only in memory.
		editor.commit();

		appState.m_szFullName		= auth.szFullName;
		appState.m_nMemberID		= auth.nMemberID;
		appState.m_nPrivilegeType	= auth.nPrivilege;
		appState.m_nOrganization	= auth.nOrganization;
		
    	return true;
	}
    
    @SuppressWarnings("unused")
	private void GetVersionCheck(String szVersionCode) {
    	PackageInfo packageInfo;
    	String szPackageVersionCode;
    	long prevUpdateTime;
    	
		try {
			packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			szPackageVersionCode = String.valueOf(packageInfo.versionCode);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			// Without package info there is nothing to compare, so m_bVersionConfirm keeps its
			// value.
			return;
		}
		
		Log.d("**************", String.format("#### %s %s ####", szPackageVersionCode, szVersionCode));
		if ( StringUtils.isNullOrEmpty(szPackageVersionCode) == false ) {
			if ( szPackageVersionCode.compareTo(szVersionCode) != 0) {
				SharedPreferences pref = context.getSharedPreferences(context.getString(R.string.app_name), Activity.MODE_PRIVATE);
				prevUpdateTime = pref.getLong("lastUpdateTime", 0);
				long lastUpdateTime = prevUpdateTime;
				Log.d("**************", String.format("#### %s %s ####", DateUtil.getDate(prevUpdateTime, "dd/MM/yyyy hh:mm:ss.SSS"), DateUtil.getDate(System.currentTimeMillis(), "dd/MM/yyyy hh:mm:ss.SSS")));
				Log.d("**************", String.format("#### %s %s ####", DateUtil.getDate(prevUpdateTime+AlarmManager.INTERVAL_DAY, "dd/MM/yyyy HH:mm:ss.SSS"), DateUtil.getDate(System.currentTimeMillis(), "dd/MM/yyyy HH:mm:ss.SSS")));
				Log.d("**************", String.format("#### %d %d ####", prevUpdateTime+AlarmManager.INTERVAL_DAY, System.currentTimeMillis()));
				// ask for an upgrade at most once every half day
				if ( prevUpdateTime+(AlarmManager.INTERVAL_HALF_DAY) < System.currentTimeMillis() ) {
					Log.d("**************", String.format("#### Commit %d %d ####", prevUpdateTime, System.currentTimeMillis()));
					lastUpdateTime = System.currentTimeMillis();
					SharedPreferences.Editor editor = pref.edit();
					editor.putLong("lastUpdateTime", lastUpdateTime);
					editor.commit();
					if ( prevUpdateTime > 0 )
						m_bVersionConfirm = false;
				}
			}
		}
    }
    
    /**
     * Closes the waiting dialog; unlike the cancel choice, it does not go on to save settings or
     * sync folders.
     */
    private void UpgradeNavigate() {
    	waitingDialog.dismiss();
    }
    
	/**
	 * Empties the shared folder list first so it holds only records from this sync, then posts
	 * with the stored nickname and password; replies go to mAfterDown.
	 */
	public void RestFolderSync() {
		appState.m_ArrayFolder.clear();
		
		restFolderSync = new RestFolderSync(mAfterDown);
		restFolderSync.SetConnectPoint(appState.m_szRestUrl, "",
				appState.m_szNickName, appState.m_szPassword, null,	context.getString(R.string.DEFAULT_DEVICETYPE));
		if ( appState.m_bWithTeam == false )
			restFolderSync.PostRequest(restFolderSync.GetConnectUrl("FolderSync"));
		else
			restFolderSync.PostRequest(restFolderSync.GetConnectUrl("TeamboxSync"));
	}
    
    /**
     * Receives folder sync messages: each what 2 appends one FolderRecord to
     * appState.m_ArrayFolder, and what 0 closes the spinner and reports OK if the login was
     * confirmed. A negative what only closes the spinner, so the dialog stays open with no
     * message.
     */
    @SuppressLint("HandlerLeak")
	Handler mAfterDown = new Handler() {
    	public void handleMessage(Message msg) {
    		if ( msg.what == 0 ) {
				waitingDialog.dismiss();
				if ( m_bAuthConfirm ) {
					LoginDialog.this.btnClickListener.onBtnclick(DialogBtn.OK);
				}
				else {
					new AlertDialog.Builder(context).setTitle(R.string.warning_title).setMessage(R.string.LONG_CONFIRM_ERROR_MESSAGE).setPositiveButton(R.string.close_title, null).show();
				}
    		}
			else if ( msg.what == 1 ) {
				waitingDialog.show();
			}
    		else if ( msg.what == 2 ) {
        		appState.m_ArrayFolder.add((FolderRecord) msg.obj);
    		}
			else if ( msg.what < 0 ) {
				if ( waitingDialog.isShowing() )
					waitingDialog.dismiss();
			}
    	}
    };
    
    /**
     * Saves the login choice to preferences. With auto login checked, both the ID and password
     * flags are turned on and the nick and Crypto64-encoded password are stored; otherwise each
     * value is kept or removed according to its existing flag. appState gets the plain password in
     * both cases.
     */
    private void SetStorageSetting() {
		SharedPreferences appSettings = context.getSharedPreferences(context.getString(R.string.app_name), Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = appSettings.edit();
        
		String szNick = inputIdEditText.getText().toString();
        String szPassword = inputPwdEditText.getText().toString();

        if ( autoLoginCheck.isChecked() ) {
    	    if ( appState.m_bIDCheck == false ) {
        		appState.m_bIDCheck = true;
        		editor.putBoolean("IDCheck", appState.m_bIDCheck);
            }
        	editor.putString("Nick", szNick);
        	
        	Crypto64 base64 = new Crypto64();
            String szEncodePassword = base64.EncodeCryptoBase64(szPassword);
        	editor.putString("Password", szEncodePassword);
        	
        	if ( appState.m_bPasswordCheck == false ) {
        		appState.m_bPasswordCheck = true;
        		editor.putBoolean("PasswordCheck", appState.m_bPasswordCheck);
        	}
        }
        else {
        	// Example: auto login off, ID flag false, password flag true; Nick and IDCheck are
        	// removed while Password is rewritten.
        	if ( appState.m_bIDCheck == false ) {
        		editor.remove("Nick");
        		editor.remove("IDCheck");
        	}
        	else {
        		editor.putString("Nick", szNick);
        	}
        	
        	if ( appState.m_bPasswordCheck == false ) {
        		editor.remove("PasswordCheck");
        		editor.remove("Password");
        	}
        	else {
        		Crypto64 base64 = new Crypto64();
                String szEncodePassword = base64.EncodeCryptoBase64(szPassword);
	        	editor.putString("Password", szEncodePassword);
        	}
        }
        
        appState.m_szNickName = szNick;
        appState.m_szPassword = szPassword;
        
        // AutoLogin is written only when the check box differs from the current value.
        if ( appState.m_bAutoLogin != autoLoginCheck.isChecked() ) {
        	appState.m_bAutoLogin = autoLoginCheck.isChecked();
        	editor.putBoolean("AutoLogin", appState.m_bAutoLogin);
        }

        // The REST URL is saved only when it is set and differs from the default rest_url
        // resource.
        if ( (StringUtils.isNullOrEmpty(appState.m_szRestUrl) == false) && 
        		(appState.m_szRestUrl.compareTo(context.getString(R.string.rest_url)) != 0) )
	    	editor.putString("RestUrl", appState.m_szRestUrl);
            
        // A single commit applies all the puts and removes together.
        editor.commit();
	}
    
    /**
     * Set by mResendMailAfterDown when the server confirms the resend, and read by resultMessage.
     */
    private boolean m_bForgotSubmit = false;
    /**
     * Asks the server to repeat the registration mail for the typed ID; it is reached from the 403
     * alert. The flag is reset first so an earlier success is not reported again.
     */
    public void resendMailRequset() {
    	m_bForgotSubmit = false;
    	restConnect = new RestSetting(mResendMailAfterDown);
    	
    	String szNick			= inputIdEditText.getText().toString();
    	String szPassword		= inputPwdEditText.getText().toString();
		
		restConnect.SetConnectPoint(appState.m_szRestUrl, "", szNick, szPassword, null, appState.m_szDeviceType);
		restConnect.PostRetryMemberRegister(szNick);
    }
    
    /**
     * A what 2 message with an update or create record of status 1 marks success. Both the end
     * message and a failure then call resultMessage, which reports success only if that mark was
     * set.
     */
    @SuppressLint("HandlerLeak")
	Handler mResendMailAfterDown = new Handler() {
    	public void handleMessage(Message msg) {
    		if ( msg.what == 0 ) {
    			waitingDialog.dismiss();
				resultMessage();
            }
			else if ( msg.what == 1 ) {
				waitingDialog.show();
			}
    		else if ( msg.what == 2 ) {
    			if ( (msg.arg1 == DataSync.SYNC_UPDATE.ordinal()) || 
    					(msg.arg1 == DataSync.SYNC_CREATE.ordinal()) ) {
    				DefaultRecord record = (DefaultRecord) msg.obj;
    				if ( record.m_key.nStatus == 1 ) {
    	        		m_bForgotSubmit = true;
    				}
    			}
        	}
			else if ( msg.what < 0 ) {
				waitingDialog.dismiss();
				resultMessage();
				
			}
    	}
    };
    
    /**
     * Chooses the alert by m_bForgotSubmit: a confirmation when the resend succeeded, otherwise a
     * mail-send failure message.
     */
    private void resultMessage() {
    	if ( m_bForgotSubmit ) {
    		new AlertDialog.Builder(context).setTitle(R.string.confirm_title).setMessage(R.string.REGISTER_MEMBER_RETRY_CONFIRM).setPositiveButton(R.string.confirm_title, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
				}
			}).show();
    	}
    	else {
    		new AlertDialog.Builder(context).setTitle(R.string.error_title).setMessage(R.string.REGISTER_MAILSEND_FAILED).setPositiveButton(R.string.confirm_title, null).show();
    	}
    }
}

/*
 * Builds a password-change screen in code and checks three password fields against each other and
 * against the password held in the application object. It then posts the new value through
 * RestSetting and handles the replies on a Handler. onCreate adds the PwEditText rows in the order
 * current, new, confirm, which is the order the PWD_ index constants assume. A button click runs
 * changePassword, which either shows one warning or passes the confirmed text on to
 * PasswordConfirm. RestRequset attaches mAfterDown to the request; that handler sets
 * m_bPasswordChanged, updates the stored password and saves it, and resultMessage reads the flag.
 */
package net.velrirel.withomni.MainListView;

import VelteNia.Crypto64;
import VelteNia.DataSync;
import VelteNia.DefaultRecord;
import VelteNia.Settings.RestSetting;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.tormelor.omni_tutor.GlobalVelrirel;

import net.velrirel.withomni.R;
import net.velrirel.withomni.omningutil.Lib;
import net.velrirel.withomni.omningwidget.WaitingDialog;

public class PwChengeView extends Activity
{
	/**
	 * These index into pwEditText, so they must match the order of the titles built into text in
	 * onCreate.
	 */
	private static final int PWD_CURRENT= 0;
	private static final int PWD_CHANGE	= 1;
	private static final int PWD_CONFIRM= 2;
	
	PwEditText[] pwEditText;
	private String[] text;
	private Context context;
	private WaitingDialog waitingDialog;
	private RestSetting restConnect;
	/**
	 * Holds the new password in encoded form from PasswordConfirm until the handler's success
	 * branch decodes it back into this same field.
	 */
	private String m_szPassword;
	/**
	 * Set only in the handler's success branch and never reset, so resultMessage shows success for
	 * any later result once one update has succeeded.
	 */
	private boolean m_bPasswordChanged = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		context = this;
		
		// The length of this array fixes the number of password rows created below, three here.
		text = new String[]
		{
			getString(R.string.CURRENT_PASSWORD_TITLE),
			getString(R.string.CHANGE_PASSWORD_TITLE),
			getString(R.string.CONFIRM_PASSWORD_TITLE),			
		};
				
		GlobalVelrirel appState = ((GlobalVelrirel)getApplicationContext());
		String emailStr = appState.m_szNickName;
		
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		
		Button btn = new Button(context);
		btn.setText("여기는 BACK 버튼 자리입니다.");
		LayoutParams btnParams = new LayoutParams(LayoutParams.MATCH_PARENT, Lib.intRatio(context, false, 100));
		btn.setLayoutParams(btnParams);  
		// The click runs the password validation in changePassword; it does not leave the screen.
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changePassword();
			}
		});
								
		TextView idText = new TextView(context);
		idText.setText(getString(R.string.USERID_TITLE));
		idText.setTextSize(TypedValue.COMPLEX_UNIT_PX, Lib.floatRatio(context, false, 30f));
		LayoutParams idTextParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		idTextParams.setMargins(Lib.intRatio(context, true, 20), Lib.intRatio(context, false, 20), 0, 0);
		idText.setLayoutParams(idTextParams);
		
		TextView emailText = new TextView(context);
		emailText.setText(emailStr);
		emailText.setTextSize(TypedValue.COMPLEX_UNIT_PX, Lib.floatRatio(context, false, 30f));
		LayoutParams emailTextParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		emailTextParams.setMargins(Lib.intRatio(context, true, 20), Lib.intRatio(context, false, 10), 0, 0);
		emailText.setLayoutParams(emailTextParams);
		
		root.addView(btn);
		root.addView(idText);
		root.addView(emailText);
		
		// Creating one row per title guarantees that indices 0 to 2 exist for the PWD_ constants.
		pwEditText = new PwEditText[text.length];
		
		for(int i = 0; i < pwEditText.length; i++ )
		{
			pwEditText[i] = new PwEditText(context, text[i]);
			root.addView(pwEditText[i]);
		}
		
		setContentView(root);
		
		// Created after the content is set; mAfterDown shows and dismisses it while the request
		// runs.
		waitingDialog = new WaitingDialog(context);
	}
	
	/**
	 * One vertical block holding a title TextView above a single-line EditText, with margins
	 * scaled through Lib.
	 */
	public class PwEditText extends LinearLayout
	{
		private EditText editText;
		
		public PwEditText(Context context, String pwTitleText)
		{
			super(context);
			
			setOrientation(LinearLayout.VERTICAL);
			
			TextView pwTitle = new TextView(context);			
			pwTitle.setText(pwTitleText);			
			pwTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, Lib.floatRatio(context, false, 30f));
			LayoutParams pwTitleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			pwTitleParams.setMargins(Lib.intRatio(context, true, 20), Lib.intRatio(context, false, 30), 0, 0);
			pwTitle.setLayoutParams(pwTitleParams);
			
			editText = new EditText(context);
			editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, Lib.intRatio(context, false, 30));
			editText.setSingleLine();
			editText.setPadding(Lib.intRatio(context, true, 10), 0, 0, 0);
			LayoutParams editTextParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			editTextParams.setMargins(Lib.intRatio(context, true, 20), Lib.intRatio(context, false, 10), Lib.intRatio(context, true, 20), 0);
			editText.setLayoutParams(editTextParams);
			
			addView(pwTitle);
			addView(editText);
		}
		
		public String getText()
		{
			return editText.getText().toString();
		}
		
		/**
		 * Passing false makes the field unfocusable, but changePassword only ever passes true.
		 */
		public void setFocus(boolean focusable)
		{
			editText.setFocusable(focusable);
			if(focusable)
				editText.requestFocus();
		}
	}
	
	/**
	 * The checks run in a fixed order, and the first one that fails shows its warning, focuses the
	 * related field and stops. For example, with a correct current password, new "abc" and confirm
	 * "abd", the empty-field checks and the same-as-current check pass, the mismatch check fails,
	 * and focus moves to the confirm field.
	 */
	void changePassword()
	{
		if(pwEditText[PWD_CURRENT].getText().length() == 0)
		{
			new AlertDialog.Builder(context).setTitle(R.string.warning_title)
				.setMessage(getString(R.string.MSG_CURRENT_PASSWORD_INPUT))
				.setPositiveButton(R.string.confirm_title, null).show();
			
			pwEditText[PWD_CURRENT].setFocus(true);
		}
		else
		{
			GlobalVelrirel appState = ((GlobalVelrirel)getApplicationContext());
			
			// compareTo gives an exact, case-sensitive match against the plain-text password kept
			// in the application object.
			if(pwEditText[PWD_CURRENT].getText().compareTo(appState.m_szPassword) != 0)
			{
				new AlertDialog.Builder(context).setTitle(R.string.warning_title)
					.setMessage(getString(R.string.MSG_CURRENT_PASSWORD_FAILED))
					.setPositiveButton(R.string.confirm_title, null).show();
				
				pwEditText[PWD_CURRENT].setFocus(true);
			}
			else if(pwEditText[PWD_CHANGE].getText().length() == 0)
			{
				new AlertDialog.Builder(context).setTitle(R.string.warning_title)
				.setMessage(getString(R.string.MSG_CHANGE_PASSWORD_INPUT))
				.setPositiveButton(R.string.confirm_title, null).show();
			
				pwEditText[PWD_CHANGE].setFocus(true);
			}
			else if(pwEditText[PWD_CONFIRM].getText().length() == 0)
			{
				new AlertDialog.Builder(context).setTitle(R.string.warning_title)
				.setMessage(getString(R.string.MSG_CONFIRM_PASSWORD_INPUT))
				.setPositiveButton(R.string.confirm_title, null).show();
		
				pwEditText[PWD_CONFIRM].setFocus(true);
			}
			else if(pwEditText[PWD_CURRENT].getText().compareTo(pwEditText[PWD_CHANGE].getText()) == 0)
			{
				new AlertDialog.Builder(context).setTitle(R.string.warning_title)
				.setMessage(getString(R.string.MSG_SAME_PASSWORD))
				.setPositiveButton(R.string.confirm_title, null).show();
			
				pwEditText[PWD_CHANGE].setFocus(true);
			}
			else if(pwEditText[PWD_CHANGE].getText().compareTo(pwEditText[PWD_CONFIRM].getText()) != 0)
			{
				new AlertDialog.Builder(context).setTitle(R.string.warning_title)
				.setMessage(getString(R.string.MSG_NOTSAME_PASSWORD))
				.setPositiveButton(R.string.confirm_title, null).show();
			
				pwEditText[PWD_CONFIRM].setFocus(true);
			}
			else
			{
				// New and confirm are equal by this point, so sending the confirm text is the same
				// as sending the new text.
				PasswordConfirm(pwEditText[PWD_CONFIRM].getText());
			}
		}
	}
	
	private void PasswordConfirm(String szPassword)
	{
		if(szPassword != null)
		{
			Crypto64 base64 = new Crypto64();
			// The encoded value is kept in the field so the success handler can decode it and
			// store the plain text.
			m_szPassword = base64.EncodeCryptoBase64(szPassword);
			
			RestRequset(m_szPassword);
		}
	}
	
	// Package 	: VelteNia
	// Class	: RestSetting 
	// Method : PostUserPassword => 비밀번호 전송 
	public void RestRequset(String szPassword)
	{
		// Each request gets a fresh RestSetting that reports back through mAfterDown.
		restConnect  = new RestSetting(mAfterDown);
		
		GlobalVelrirel appState = ((GlobalVelrirel)getApplicationContext());

		// The connection is authenticated with the password still held in appState, the old one,
		// while the new password goes only to PostUserPassword.
		restConnect.SetConnectPoint(appState.m_szRestUrl,
							"",
							appState.m_szNickName,
							appState.m_szPassword,
							"",
							appState.m_szDeviceType); 
		restConnect.PostUserPassword(szPassword);
	}
	
	// Member : mAfterDown
	// Postpone : RestRequset 결과를 처리하는 부분 
	// WorkThread : OnUI
	Handler mAfterDown = new Handler()
	{
		@Override
		public void handleMessage(Message msg) 
		{
			// Codes 0 and negative both end the wait and show the result, and 1 shows the wait
			// dialog. Code 2 only records success, so resultMessage depends on a code 2 message
			// arriving before the closing one.
			if(msg.what == 0)
			{
				waitingDialog.dismiss();
				resultMessage();
			}
			else if(msg.what == 1)
			{
				waitingDialog.show();
			}
			else if(msg.what == 2)
			{
				if(msg.arg1 == DataSync.SYNC_UPDATE.ordinal())
				{
					DefaultRecord rec = (DefaultRecord)msg.obj;
					// Only status 1 on a SYNC_UPDATE record counts as a changed password; any
					// other status leaves the flag false.
					if(rec.m_key.nStatus == 1)
					{
						Crypto64 base64 = new Crypto64();		
						// Turns the encoded value back into plain text, so m_szPassword,
						// restConnect and appState all hold the same plain password.
						m_szPassword = base64.DecodeCryptoBase64(m_szPassword);	
							
						restConnect.SetPassword(m_szPassword);
						
						GlobalVelrirel appState = ((GlobalVelrirel)getApplicationContext());
						
						appState.m_szPassword = m_szPassword;								// 비밀번호 전달 
						
						if(appState.m_bAutoLogin)		// 자동로그인이라면
						{
							// The value is encoded again before saving, so the preference holds
							// the same encoded form that was sent.
							String szPassword  = base64.EncodeCryptoBase64(m_szPassword);	// 인코딩한다. 
							SharedPreferences pref = getSharedPreferences(getString(R.string.app_name), Activity.MODE_PRIVATE);
							SharedPreferences.Editor editor = pref.edit();
							editor.putString("Password", szPassword);
							// commit writes synchronously, so the new password is stored before
							// the result dialog appears.
							editor.commit();
						}
						
						m_bPasswordChanged = true;
						
					}
				}
			}
			else if(msg.what < 0)
			{
				waitingDialog.dismiss();
				resultMessage();
			}
		}
	};
	
	private void resultMessage()
	{
		if(m_bPasswordChanged)
		{
			// The dialog cannot be cancelled, so its only button is the way out, and it closes the
			// activity.
			new AlertDialog.Builder(context).setTitle(R.string.confirm_title)
				.setMessage(getString(R.string.MSG_PASSWORD_CHANGED))
				.setCancelable(false)
				.setPositiveButton(R.string.confirm_title, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				}).show();
		}
		else
		{
			// On failure the activity stays open with the fields intact, so the user can retry.
			new AlertDialog.Builder(context).setTitle(getString(R.string.error_title)).
			setMessage(getString(R.string.MSG_PASSWORD_CHANGE_FAILED)).
			setPositiveButton(getString(R.string.confirm_title), null).show();
		}
	}
}

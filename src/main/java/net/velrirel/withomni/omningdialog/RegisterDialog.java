/*
 * Builds a sign-up dialog entirely in code, with a name field, an e-mail ID field and two password
 * fields over a popup background. Pressing OK runs registerConfirm, which checks the fields in a
 * fixed order and, once all pass, hands them to RestRequset to send a create-member request
 * through RestContact. RestContact reports back through the mAfterDown Handler, which shows or
 * hides the WaitingDialog, saves the new login into the application object and SharedPreferences
 * on success, and calls resultMessage. The field nDataSync is the state shared between these
 * steps: it tells resultMessage which alert to show.
 */
package net.velrirel.withomni.omningdialog;

import VelteNia.Contact.RestContact;
import VelteNia.Contact.vCardRecord;
import VelteNia.DataSync;
import VelteNia.DefaultRecord;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tormelor.omni_tutor.GlobalVelrirel;

import net.velrirel.withomni.R;
import net.velrirel.withomni.omningutil.Common;
import net.velrirel.withomni.omningutil.Lib;
import net.velrirel.withomni.omningwidget.WaitingDialog;

public class RegisterDialog extends Dialog{
	private WaitingDialog waitingDialog;
    private EditText inputNameEditText, inputIdEditText, inputPwdEditText, inputPwdConfirmEditText;
    private Context context;
    /**
     * Replaced with a new RestContact on every RestRequset call, so each submit uses its own
     * connection object bound to mAfterDown.
     */
    private RestContact   restConnect;
	/**
	 * Starts as SYNC_NONE, so resultMessage shows the failure alert unless a successful create
	 * message was handled first. Once set to SYNC_CREATE it is never reset within this dialog
	 * instance.
	 */
	private DataSync nDataSync= DataSync.SYNC_NONE;
    
	/**
	 * Builds every view by hand. Lib.intRatio is called with true for widths and left margins and
	 * with false for heights, top margins and text sizes. The WaitingDialog is created at the end,
	 * so the Handler can use it whenever messages arrive.
	 */
	public RegisterDialog(Context context) {
		super(context);
		
        this.context = context;
       // Title 없애기
       this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
       // Window features must be requested before setContentView adds content, which is why this
       // comes before the layout is attached.
       requestWindowFeature(Window.FEATURE_NO_TITLE);
       setCanceledOnTouchOutside(true);
       
       // The 500x600 frame is the coordinate space for every child below: children sit at the
       // top-left and are positioned only by their margins.
       FrameLayout BgFrameLayout = new FrameLayout(context);
       FrameLayout.LayoutParams BgFrameLP = new FrameLayout.LayoutParams(Lib.intRatio(context, true, 500),
    		   Lib.intRatio(context, false, 600));
       BgFrameLayout.setBackgroundResource(R.drawable.popup);
       BgFrameLayout.setLayoutParams(BgFrameLP);
       setContentView(BgFrameLayout, BgFrameLP);

       // Title TextView
       TextView titleTextview = new TextView(context);
       // The title is the only child given a gravity, CENTER_HORIZONTAL, so it centres across the
       // frame instead of using a left margin.
       FrameLayout.LayoutParams titleTextviewLP = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
    		   FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL);
       titleTextviewLP.setMargins(0, Lib.intRatio(context, false, 45), 0, 0);
       titleTextview.setLayoutParams(titleTextviewLP);
       titleTextview.setBackgroundColor(Color.TRANSPARENT);
       // Unit 0 is TypedValue.COMPLEX_UNIT_PX, so the scaled value is used as raw pixels rather
       // than sp.
       titleTextview.setTextSize(0, Lib.intRatio(context, false, 30));
       titleTextview.setTextColor(Color.BLACK);
       titleTextview.setText("회원 가입");

       // Name TextView
       TextView nameTextview = new TextView(context);
       FrameLayout.LayoutParams nameTextviewLP = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
    		   FrameLayout.LayoutParams.WRAP_CONTENT);
       // Each label/field pair is one row, with rows 100 units apart. Labels start at x 50 and
       // fields at x 60, and each field sits 35 units below its label, for example name label at y
       // 100 and name field at y 135.
       nameTextviewLP.setMargins(Lib.intRatio(context, true, 50), Lib.intRatio(context, false, 100), 0, 0);
       nameTextview.setLayoutParams(nameTextviewLP);
       nameTextview.setBackgroundColor(Color.TRANSPARENT);
       nameTextview.setTextSize(0, Lib.intRatio(context, false, 20));
       nameTextview.setTextColor(Color.BLACK);
       nameTextview.setText(context.getString(R.string.FULLNAME_TITLE));

       // Name InputText
       inputNameEditText = new EditText(context);
       inputNameEditText.setSingleLine();
       inputNameEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
       inputNameEditText.setBackgroundResource(R.drawable.edit_box);
       FrameLayout.LayoutParams nameEditTextLP = new FrameLayout.LayoutParams(Lib.intRatio(context, true, 377),
    		   Lib.intRatio(context, false, 41));
       nameEditTextLP.setMargins(Lib.intRatio(context, true, 60), Lib.intRatio(context, false, 135), 0, 0);
       inputNameEditText.setLayoutParams(nameEditTextLP);
       inputNameEditText.setTextSize(0, Lib.intRatio(context, false, 20));
       inputNameEditText.setTextColor(Color.BLACK);
       inputNameEditText.setHint("Input Name");
       inputNameEditText.setPadding(10, 0, 0, 0);
       
       // ID TextView
       TextView idTextview = new TextView(context);
       FrameLayout.LayoutParams idTextviewLP = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
    		   FrameLayout.LayoutParams.WRAP_CONTENT);
       idTextviewLP.setMargins(Lib.intRatio(context, true, 50), Lib.intRatio(context, false, 200), 0, 0);
       idTextview.setLayoutParams(idTextviewLP);
       idTextview.setBackgroundColor(Color.TRANSPARENT);
       idTextview.setTextSize(0, Lib.intRatio(context, false, 20));
       idTextview.setTextColor(Color.BLACK);
       idTextview.setText(context.getString(R.string.USERID_TITLE));
       
       // ID InputText
       inputIdEditText = new EditText(context);
       inputIdEditText.setSingleLine();
       // The e-mail input type only changes the soft keyboard. The real format check is the
       // Patterns.EMAIL_ADDRESS test in registerConfirm.
       inputIdEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
       inputIdEditText.setBackgroundResource(R.drawable.edit_box);
       FrameLayout.LayoutParams idEditTextLP = new FrameLayout.LayoutParams(Lib.intRatio(context, true, 377),
    		   Lib.intRatio(context, false, 41));
       idEditTextLP.setMargins(Lib.intRatio(context, true, 60), Lib.intRatio(context, false, 235), 0, 0);
       inputIdEditText.setLayoutParams(idEditTextLP);
       inputIdEditText.setTextSize(0, Lib.intRatio(context, false, 20));
       inputIdEditText.setTextColor(Color.BLACK);
       inputIdEditText.setHint("Input ID");
       inputIdEditText.setPadding(10, 0, 0, 0);
       
       // Password TextView
       TextView pwdTextview = new TextView(context);
       FrameLayout.LayoutParams pwdTextviewLP = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
    		   FrameLayout.LayoutParams.WRAP_CONTENT);
       pwdTextviewLP.setMargins(Lib.intRatio(context, true, 50), Lib.intRatio(context, false, 300),
    		   0, 0);
       pwdTextview.setLayoutParams(pwdTextviewLP);
       pwdTextview.setBackgroundColor(Color.TRANSPARENT);
       pwdTextview.setTextSize(0, Lib.intRatio(context, false, 20));
       pwdTextview.setTextColor(Color.BLACK);
       pwdTextview.setText(context.getString(R.string.PASSWORD_TITLE) + " (영문,숫자 6자리 이상)");
             
       // Password InputText
       inputPwdEditText = new EditText(context);
       inputPwdEditText.setSingleLine();
       // Combining the password variation with TYPE_CLASS_TEXT makes the field mask its
       // characters.
       inputPwdEditText.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
       inputPwdEditText.setBackgroundResource(R.drawable.edit_box);
       FrameLayout.LayoutParams pwdEditTextLP = new FrameLayout.LayoutParams(Lib.intRatio(context, true, 377),
    		   Lib.intRatio(context, false, 41));
       pwdEditTextLP.setMargins(Lib.intRatio(context, true, 60), Lib.intRatio(context, false, 335),
    		   0, 0);
       inputPwdEditText.setLayoutParams(pwdEditTextLP);
       inputPwdEditText.setPadding(10, 0, 0, 0);
       inputPwdEditText.setTextSize(0, Lib.intRatio(context, false, 20));
       inputPwdEditText.setTextColor(Color.BLACK);
       inputPwdEditText.setHint("Input password");
       // setFilters replaces the field's whole filter array with the one from
       // Common.getAlphaNumFilter.
       inputPwdEditText.setFilters(Common.getAlphaNumFilter());

       // ConfirmPassword TextView
       TextView pwdConfirmTextview = new TextView(context);
       FrameLayout.LayoutParams pwdConfirmTextviewLP = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
    		   FrameLayout.LayoutParams.WRAP_CONTENT);
       pwdConfirmTextviewLP.setMargins(Lib.intRatio(context, true, 50), Lib.intRatio(context, false, 400),
    		   0, 0);
       pwdConfirmTextview.setLayoutParams(pwdConfirmTextviewLP);
       pwdConfirmTextview.setBackgroundColor(Color.TRANSPARENT);
       pwdConfirmTextview.setTextSize(0, Lib.intRatio(context, false, 20));
       pwdConfirmTextview.setTextColor(Color.BLACK);
       pwdConfirmTextview.setText(context.getString(R.string.CONFIRM_PASSWORD_TITLE) + " (영문,숫자 6자리 이상)");
             
       // ConfirmPassword InputText
       inputPwdConfirmEditText = new EditText(context);
       inputPwdConfirmEditText.setSingleLine();
       inputPwdConfirmEditText.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
       inputPwdConfirmEditText.setBackgroundResource(R.drawable.edit_box);
       FrameLayout.LayoutParams pwdConfirmEditTextLP = new FrameLayout.LayoutParams(Lib.intRatio(context, true, 377),
    		   Lib.intRatio(context, false, 41));
       pwdConfirmEditTextLP.setMargins(Lib.intRatio(context, true, 60), Lib.intRatio(context, false, 435),
    		   0, 0);
       inputPwdConfirmEditText.setLayoutParams(pwdConfirmEditTextLP);
       inputPwdConfirmEditText.setPadding(10, 0, 0, 0);
       inputPwdConfirmEditText.setTextSize(0, Lib.intRatio(context, false, 20));
       inputPwdConfirmEditText.setTextColor(Color.BLACK);
       inputPwdConfirmEditText.setHint("Confirm password");
       inputPwdConfirmEditText.setFilters(Common.getAlphaNumFilter());
       
       // 확인 Button
       Button okBtn = new Button(context);
       FrameLayout.LayoutParams okBtnLP = new FrameLayout.LayoutParams(Lib.intRatio(context, true, 106),
    		   Lib.intRatio(context, false, 41));
       // Both buttons are 106 wide at y 510: OK spans x 120 to 226 and Cancel starts at 270,
       // leaving a 44-unit gap.
       okBtnLP.setMargins(Lib.intRatio(context, true, 120), Lib.intRatio(context, false, 510),
    		   0, 0);
       okBtn.setLayoutParams(okBtnLP);

       StateListDrawable okBtnSLD = new StateListDrawable();
       // StateListDrawable picks the first entry whose state set matches. When pressed, the
       // not-pressed entry fails and the selected image is used; otherwise the first entry wins.
       okBtnSLD.addState(new int[]{-android.R.attr.state_pressed}, context.getResources().getDrawable(R.drawable.btn_popup_ok));
       okBtnSLD.addState(new int[]{android.R.attr.state_pressed}, context.getResources().getDrawable(R.drawable.btn_popup_ok_select));
       okBtn.setBackgroundDrawable(okBtnSLD);
       
       okBtn.setOnClickListener(new View.OnClickListener() {
           public void onClick(View v) {
           	registerConfirm();
           }
       });       
       
       // 취소 Button
       Button cancelBtn = new Button(context);
       FrameLayout.LayoutParams cancelBtnLP = new FrameLayout.LayoutParams(Lib.intRatio(context, true, 106),
    		   Lib.intRatio(context, false, 41));
       cancelBtnLP.setMargins(Lib.intRatio(context, true, 270), Lib.intRatio(context, false, 510),
    		   0, 0);
       cancelBtn.setLayoutParams(cancelBtnLP);
       StateListDrawable cancelBtnSLD = new StateListDrawable();
       cancelBtnSLD.addState(new int[]{-android.R.attr.state_pressed}, context.getResources().getDrawable(R.drawable.btn_popup_cancel));
       cancelBtnSLD.addState(new int[]{android.R.attr.state_pressed}, context.getResources().getDrawable(R.drawable.btn_popup_cancel_select));
       cancelBtn.setBackgroundDrawable(cancelBtnSLD);
       
       cancelBtn.setOnClickListener(new View.OnClickListener() {
           public void onClick(View v) {
        	   // Cancel just dismisses the dialog, so no request is sent and nDataSync is left as
        	   // it is.
        	   dismiss();
           }
       });       

       // Views are added only after they are fully configured. With no overlapping margins, the
       // add order only affects the order in which the views are drawn.
       BgFrameLayout.addView(titleTextview);
       BgFrameLayout.addView(nameTextview);
       BgFrameLayout.addView(inputNameEditText);
       BgFrameLayout.addView(idTextview);
       BgFrameLayout.addView(inputIdEditText);
       BgFrameLayout.addView(pwdTextview);
       BgFrameLayout.addView(inputPwdEditText);
       BgFrameLayout.addView(pwdConfirmTextview);
       BgFrameLayout.addView(inputPwdConfirmEditText);
       BgFrameLayout.addView(okBtn);
       BgFrameLayout.addView(cancelBtn);

       waitingDialog = new WaitingDialog(context);
	}

	private void registerConfirm() {
       // An input of spaces has a nonzero length and passes this check, because the text is not
       // trimmed.
       if (inputNameEditText.getText().toString().length() == 0) {
           // 이름을 빈칸으로 두고 가입하는 경우 alert창을 띄운다.
           new AlertDialog.Builder(context)
       		.setTitle(R.string.warning_title)
       		.setMessage(context.getString(R.string.REGISTER_FULLNAME_MESSAGE))
       		.setPositiveButton(R.string.confirm_title, null)
       		.show();
           inputNameEditText.requestFocus();
       } else if (inputIdEditText.getText().toString().length() == 0) {
           // ID를 빈칸으로 두고 가입하는 경우 alert창을 띄운다.
           new AlertDialog.Builder(context)
       		.setTitle(R.string.warning_title)
       		.setMessage(context.getString(R.string.NEED_USERID_MESSAGE))
       		.setPositiveButton(R.string.confirm_title, null)
       		.show();
           inputIdEditText.requestFocus();
       } else if (!android.util.Patterns.EMAIL_ADDRESS.matcher(inputIdEditText.getText().toString()).matches()) {
           // ID가 e-mail 형식이 아닌 경우 alert창을 띄운다.
           new AlertDialog.Builder(context)
       		.setTitle(R.string.warning_title)
       		.setMessage("Invalid e-mail address")
       		.setPositiveButton(R.string.confirm_title, null)
       		.show();
           inputIdEditText.requestFocus();
       } else if (inputPwdEditText.getText().toString().length() < 6) {
           // 비밀번호가 6자리 미만인 경우 alert창을 띄운다.
           new AlertDialog.Builder(context)
       		.setTitle(R.string.warning_title)
       		.setMessage(context.getString(R.string.NEED_PASSWORD_MESSAGE))
       		.setPositiveButton(R.string.confirm_title, null)
       		.show();
           inputPwdEditText.requestFocus();
       } else if (inputPwdConfirmEditText.getText().toString().length() < 6) {
           // 비밀번호 확인이 6자리 미만인 경우 alert창을 띄운다.
           new AlertDialog.Builder(context)
       		.setTitle(R.string.warning_title)
       		.setMessage(context.getString(R.string.CONFIRM_PASSWORD_MESSAGE))
       		.setPositiveButton(R.string.confirm_title, null)
       		.show();
           inputPwdConfirmEditText.requestFocus();
       } else if (inputPwdEditText.getText().toString().compareTo(inputPwdConfirmEditText.getText().toString()) != 0) {
           // 비밀번호와 비밀번호 확인이 다른 경우 alert창을 띄운다.
           new AlertDialog.Builder(context)
       		.setTitle(R.string.warning_title)
       		.setMessage(context.getString(R.string.NOTEQUAL_PASSWORD_MESSAGE))
       		.setPositiveButton(R.string.confirm_title, null)
       		.show();
           inputPwdConfirmEditText.requestFocus();
       } else {       	
       	// Any field's window token works here because all fields share the dialog's window. Hiding
       	// the keyboard before the request keeps it off the waiting dialog.
       	InputMethodManager imm= (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
       	imm.hideSoftInputFromWindow(inputIdEditText.getWindowToken(), 0);
       	
       	// The argument order matters: the e-mail ID goes in as szNickName and the full name goes
       	// last.
       	RestRequset(inputIdEditText.getText().toString(),inputPwdEditText.getText().toString(),
       			inputNameEditText.getText().toString());
       }
	}

	/**
	 * Message codes are: 0 for a server reply, 1 to show the wait dialog, 2 for sync data, and any
	 * negative value for a server error. For the success alert, the code-2 message must be handled
	 * before the code-0 message, because resultMessage reads nDataSync, which only the code-2
	 * branch sets.
	 */
	Handler mAfterDown = new Handler() {
		@Override 
		public void handleMessage(Message msg) {
			//return from Server
			if (msg.what == 0) {
				waitingDialog.dismiss();
				resultMessage();
			}// wait dialog
			else if (msg.what == 1) {
				waitingDialog.show();
			}// sync data
			else if (msg.what == 2) {
				// Only create-type sync results are acted on. Any other arg1 is ignored and leaves
				// nDataSync unchanged.
				if (msg.arg1 == DataSync.SYNC_CREATE.ordinal())
				{
					DefaultRecord key = (DefaultRecord )msg.obj;
					// A status other than 1 leaves nDataSync at its previous value, so the later
					// code-0 message produces the failure alert.
					if (key.m_key.nStatus == 1)	// Success Rest Request
					{
						ResetLoginSettings();
						nDataSync = DataSync.SYNC_CREATE;
					}
				}
			}
			else if (msg.what < 0) {  //Error from Server
				waitingDialog.dismiss();
				resultMessage();
			}
		}
	};
	
	/**
	 * Sets up the connection with the ID and password as credentials, then builds a vCardRecord
	 * marked SYNC_CREATE. The record carries the ID as nickname, the full name, and a fresh client
	 * ID from the same connection. Results come back asynchronously through mAfterDown.
	 */
	public void RestRequset(String szNickName, String szPassword, String szFullname)
	{
		restConnect = new RestContact(mAfterDown);
  	  
		 GlobalVelrirel app = (GlobalVelrirel)context.getApplicationContext();
  	   restConnect.SetConnectPoint(app.m_szRestUrl, "", 
  			   szNickName, szPassword, "",
  			   context.getString(R.string.DEFAULT_DEVICETYPE));
		vCardRecord nRecord = new vCardRecord();
		nRecord.m_szNickName = szNickName;
		nRecord.m_szFullName = szFullname;
		// The client ID is taken from restConnect after SetConnectPoint, so this call depends on
		// the connection being configured first.
		nRecord.m_key.szClientID = restConnect.GetNewUID();
		nRecord.nSyncType = DataSync.SYNC_CREATE;
		
		restConnect.CreateMember(nRecord);

	}

	/**
	 * The alert is chosen from nDataSync alone. Only the success alert's OK button closes the
	 * registration dialog; the other alerts leave it open so the user can edit and resubmit.
	 */
	private void resultMessage() {
		if (nDataSync == DataSync.SYNC_CREATE)
		{
			new AlertDialog.Builder(this.context)
			.setTitle(R.string.confirm_title)
			.setMessage(this.context.getString(R.string.REGISTER_MEMBER_CONFIRM))
		    .setPositiveButton(R.string.confirm_title, new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int whichButton) {
		            dismiss();
		        }
		    })
			.show();
		}
		else if (nDataSync == DataSync.SYNC_UPDATE)
		{
			new AlertDialog.Builder(this.context)
			.setTitle(R.string.confirm_title)
			.setMessage(this.context.getString(R.string.MSG_PASSWORD_CHANGED))
			.setPositiveButton(R.string.confirm_title, null)
			.show();
		}
		else
		{
			new AlertDialog.Builder(this.context)
			.setTitle(R.string.error_title)
			.setMessage(this.context.getString(R.string.MEMBER_REGISTER_FAILED))
			.setPositiveButton(R.string.confirm_title, null)
			.show();			
		}
		
	}

	/**
	 * Runs only from the success branch of mAfterDown and reads the ID and password straight from
	 * the fields, so they must still hold the submitted values. The preferences file is named
	 * after the app_name string and opened in mode 0 (MODE_PRIVATE).
	 */
	private void ResetLoginSettings() {
		SharedPreferences appSettings = context.getSharedPreferences(context.getString(R.string.app_name), 0);
		SharedPreferences.Editor editor = appSettings.edit();
  	  GlobalVelrirel app = (GlobalVelrirel)context.getApplicationContext();
	      
	    // ID 저장
		app.m_szNickName = inputIdEditText.getText().toString();
		app.m_bIDCheck = true;
		editor.putString("Nick", app.m_szNickName);
		editor.putBoolean("IDCheck", true);
	  
	    // 패스워드 저장
	    app.m_szPassword = inputPwdEditText.getText().toString();
	    editor.remove("Password");	 
		editor.remove("PasswordCheck");	 
	    editor.remove("AutoLogin");	 
		// commit writes synchronously on the UI thread and returns only after the preferences file
		// is updated.
		editor.commit();

		// These in-memory flags are set after the commit and are not written to preferences, so
		// they last only while the application object lives.
		app.m_bIDCheck  = true;
		app.m_bPasswordCheck = true;
		app.m_bAutoLogin = true;
	}

}

/*
 * Shows a change-password form built entirely in code and carries a new password from validation
 * to the server and into the app's saved state. Pressing OK runs the checks in changePassword.
 * Only when every check passes does PasswordConfirm encode the new password into m_szPassword, and
 * RestRequset then posts it through a fresh RestSetting that reports back to mAfterDown. On a
 * success record the handler decodes m_szPassword and stores it in the connection, the application
 * object and, with auto-login, the preferences, then notifies the listener. A later completion or
 * error message closes the waiting dialog, and resultMessage chooses the alert from
 * m_bPasswordChanged.
 */
package net.velrirel.withomni.omningdialog;

import VelteNia.Crypto64;
import VelteNia.DataSync;
import VelteNia.DefaultRecord;
import VelteNia.Settings.RestSetting;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tormelor.omni_tutor.GlobalVelrirel;

import net.velrirel.withomni.R;
import net.velrirel.withomni.omningutil.Common;
import net.velrirel.withomni.omningutil.Lib;
import net.velrirel.withomni.omningwidget.WaitingDialog;

public class ChangePwdDialog extends Dialog{
	private Context context;

	private EditText inputOldPwdEditText;
	private EditText inputPwdEditText;
	private EditText inputPwdConfirmEditText;
	
    /**
     * Holds the Crypto64-encoded new password from PasswordConfirm until the success branch of
     * mAfterDown decodes it back in place. After that it holds the plain value passed to the
     * listener.
     */
    private String m_szPassword;

    private OnPasswordChangeListener onPasswordChangeListener;
    /**
     * A new RestSetting replaces this on every request, so the handler's SetPassword call acts on
     * the connection that sent the current update.
     */
    private RestSetting restConnect;
    private WaitingDialog waitingDialog;
	
    /**
     * Only a success record in mAfterDown sets this. resultMessage reads it when the completion or
     * error message arrives, so a request that ends without a status 1 record shows the failure
     * alert and leaves the form open for another try.
     */
    private boolean m_bPasswordChanged=false;
    
    /**
     * A field initializer builds this with the no-argument Handler constructor, so it binds to the
     * looper of the thread that constructs the dialog, and every REST callback runs there, where
     * views and dialogs may be touched. The what codes handled are 1 to show the waiting dialog, 2
     * to carry a record, and 0 or any negative value to end the request.
     */
    Handler mAfterDown = new Handler()
    {
        public void handleMessage(Message msg)
        {
            if (msg.what == 0)
            {
            	waitingDialog.dismiss();
         		resultMessage();
            }
            else if (msg.what == 1)
            {
        		waitingDialog.show();
            }
            else if (msg.what == 2)
            {
            	// A record counts as success only if it is of the SYNC_UPDATE kind and its key
            	// status is 1. Any other record on code 2 is ignored and leaves m_bPasswordChanged
            	// false.
            	if(msg.arg1 == DataSync.SYNC_UPDATE.ordinal()){
            		DefaultRecord record = (DefaultRecord) msg.obj;
            		if(record.m_key.nStatus == 1){	//성공
						Crypto64 base64 = new Crypto64();
						
						// Decoding restores the text the user typed, because PasswordConfirm
						// encoded m_szPassword. The connection and appState store this decoded
						// form, and the old-password check in changePassword compares against it
						// later.
						m_szPassword = base64.DecodeCryptoBase64(m_szPassword);
						restConnect.SetPassword(m_szPassword);
						
						GlobalVelrirel appState = (GlobalVelrirel) context.getApplicationContext();
						appState.m_szPassword = m_szPassword;
						// With auto-login the password is saved re-encoded under the key Password,
						// in the preferences file named after app_name and opened with mode 0.
						// commit writes synchronously, so the new value is stored before the
						// listener runs.
						if(appState.m_bAutoLogin){
							String szEncodePassword = base64.EncodeCryptoBase64(m_szPassword);
							SharedPreferences appSettings;
							appSettings = context.getSharedPreferences(context.getString(R.string.app_name), 0);
							SharedPreferences.Editor editor = appSettings.edit();
							editor.putString("Password", szEncodePassword);
							editor.commit();
						}
						
						m_bPasswordChanged = true;
						// setOnPasswordChangeListener must be called before a success record
						// arrives, because the listener is invoked here without a null check.
						onPasswordChangeListener.onPasswordChange(m_szPassword);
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
    
    /**
     * Every child is placed by absolute margins inside one FrameLayout, with sizes passed through
     * Lib.intRatio. In every call the boolean is true for widths and left margins and false for
     * heights, top margins and text sizes. For example, the three input boxes share a 377 by 41
     * size and a left margin of 60, stacked at top margins 135, 235 and 335 under labels at 100,
     * 200 and 300.
     */
    public ChangePwdDialog(Context context) {
        super(context);
        this.context = context;
        
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); //백그라운드와 외곽선을 없앤다.
        // requestWindowFeature has to run before the setContentView call below, because Android
        // rejects window feature requests once content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE); //제목을 없앤다.
        setCanceledOnTouchOutside(true); //dialog 바깥쪽을 touch해도 dialog가 닫긴다.
        
        FrameLayout BgFrameLayout = new FrameLayout(context);
        FrameLayout.LayoutParams BgFrameLP = new FrameLayout.LayoutParams(Lib.intRatio(context, true, 500), Lib.intRatio(context, false, 500));
        BgFrameLayout.setBackgroundResource(R.drawable.popup);
        BgFrameLayout.setLayoutParams(BgFrameLP);
        setContentView(BgFrameLayout, BgFrameLP);
        
        TextView titleTextview = new TextView(context);
        FrameLayout.LayoutParams titleTextviewLP = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL);
        titleTextviewLP.setMargins(0, Lib.intRatio(context, false, 45), 0, 0); 
        titleTextview.setLayoutParams(titleTextviewLP);
        titleTextview.setBackgroundColor(Color.TRANSPARENT);
        titleTextview.setTextSize(TypedValue.COMPLEX_UNIT_PX, Lib.intRatio(context, false, 30));
        titleTextview.setTextColor(Color.BLACK);
        titleTextview.setText("Password 변경");

        TextView oldPwdTextview = new TextView(context);
        FrameLayout.LayoutParams oldPwdTextviewLP = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        oldPwdTextviewLP.setMargins(Lib.intRatio(context, true, 50), Lib.intRatio(context, false, 100), 0, 0);
        oldPwdTextview.setLayoutParams(oldPwdTextviewLP);
        oldPwdTextview.setBackgroundColor(Color.TRANSPARENT);
        oldPwdTextview.setTextSize(TypedValue.COMPLEX_UNIT_PX, Lib.intRatio(context, false, 20));
        oldPwdTextview.setTextColor(Color.BLACK);
        oldPwdTextview.setText(context.getString(R.string.CURRENT_PASSWORD_TITLE));

        inputOldPwdEditText = new EditText(context);
        inputOldPwdEditText.setSingleLine();
        // The password input type masks the typed characters. The same Common.getAlphaNumFilter
        // filters are applied to all three fields.
        inputOldPwdEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        inputOldPwdEditText.setBackgroundResource(R.drawable.edit_box);
        FrameLayout.LayoutParams oldPwdEditTextLP = new FrameLayout.LayoutParams(Lib.intRatio(context, true, 377), Lib.intRatio(context, false, 41));
        oldPwdEditTextLP.setMargins(Lib.intRatio(context, true, 60), Lib.intRatio(context, false, 135), 0, 0);
        inputOldPwdEditText.setLayoutParams(oldPwdEditTextLP);
        inputOldPwdEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, Lib.intRatio(context, false, 20));
        inputOldPwdEditText.setTextColor(Color.BLACK);
        inputOldPwdEditText.setHint("Input Password");
        inputOldPwdEditText.setPadding(10, 0, 0, 0);
        inputOldPwdEditText.setFilters(Common.getAlphaNumFilter());
        
        TextView pwdTextview = new TextView(context);
        FrameLayout.LayoutParams pwdTextviewLP = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        pwdTextviewLP.setMargins(Lib.intRatio(context, true, 50), Lib.intRatio(context, false, 200), 0, 0);
        pwdTextview.setLayoutParams(pwdTextviewLP);
        pwdTextview.setBackgroundColor(Color.TRANSPARENT);
        pwdTextview.setTextSize(TypedValue.COMPLEX_UNIT_PX, Lib.intRatio(context, false, 20));
        pwdTextview.setTextColor(Color.BLACK);
        // changePassword rejects a new password shorter than 6 characters. Nothing in this layout
        // limits the field length itself.
        pwdTextview.setText(context.getString(R.string.CHANGE_PASSWORD_TITLE) + " (영문,숫자 6자리 이상)");

        inputPwdEditText = new EditText(context);
        inputPwdEditText.setSingleLine();
        inputPwdEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        inputPwdEditText.setBackgroundResource(R.drawable.edit_box);
        FrameLayout.LayoutParams pwdEditTextLP = new FrameLayout.LayoutParams(Lib.intRatio(context, true, 377), Lib.intRatio(context, false, 41));
        pwdEditTextLP.setMargins(Lib.intRatio(context, true, 60), Lib.intRatio(context, false, 235), 0, 0);
        inputPwdEditText.setLayoutParams(pwdEditTextLP);
        inputPwdEditText.setPadding(10, 0, 0, 0);
        inputPwdEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, Lib.intRatio(context, false, 20));
        inputPwdEditText.setTextColor(Color.BLACK);
        inputPwdEditText.setHint("Input new password");
        inputPwdEditText.setFilters(Common.getAlphaNumFilter());
        
        TextView pwdConfirmTextview = new TextView(context);
        FrameLayout.LayoutParams pwdConfirmTextviewLP = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        pwdConfirmTextviewLP.setMargins(Lib.intRatio(context, true, 50), Lib.intRatio(context, false, 300), 0, 0);
        pwdConfirmTextview.setLayoutParams(pwdConfirmTextviewLP);
        pwdConfirmTextview.setBackgroundColor(Color.TRANSPARENT);
        pwdConfirmTextview.setTextSize(TypedValue.COMPLEX_UNIT_PX, Lib.intRatio(context, false, 20));
        pwdConfirmTextview.setTextColor(Color.BLACK);
        pwdConfirmTextview.setText(context.getString(R.string.CONFIRM_PASSWORD_TITLE) + " (영문,숫자 6자리 이상)");

        inputPwdConfirmEditText = new EditText(context);
        inputPwdConfirmEditText.setSingleLine();
        inputPwdConfirmEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        inputPwdConfirmEditText.setBackgroundResource(R.drawable.edit_box );
        FrameLayout.LayoutParams pwdConfirmEditTextLP = new FrameLayout.LayoutParams(Lib.intRatio(context, true, 377), Lib.intRatio(context, false, 41));
        pwdConfirmEditTextLP.setMargins(Lib.intRatio(context, true, 60), Lib.intRatio(context, false, 335), 0, 0);
        inputPwdConfirmEditText.setLayoutParams(pwdConfirmEditTextLP);
        inputPwdConfirmEditText.setPadding(10, 0, 0, 0);
        inputPwdConfirmEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, Lib.intRatio(context, false, 20));
        inputPwdConfirmEditText.setTextColor(Color.BLACK);
        inputPwdConfirmEditText.setHint("Confirm password");
        inputPwdConfirmEditText.setFilters(Common.getAlphaNumFilter());

        Button okBtn = new Button(context);
        FrameLayout.LayoutParams okBtnLP = new FrameLayout.LayoutParams(Lib.intRatio(context, true, 106), Lib.intRatio(context, false, 41));
        okBtnLP.setMargins(Lib.intRatio(context, true, 120), Lib.intRatio(context, false, 410), 0, 0);
        okBtn.setLayoutParams(okBtnLP);
        // The pressed and not-pressed states cannot both match, so the order of the two addState
        // calls does not change which image shows.
        StateListDrawable okBtnSLD = new StateListDrawable();
        okBtnSLD.addState(new int[] { -android.R.attr.state_pressed }, context.getResources().getDrawable(R.drawable.btn_popup_ok));
        okBtnSLD.addState(new int[] { android.R.attr.state_pressed }, context.getResources().getDrawable(R.drawable.btn_popup_ok_select));
        okBtn.setBackgroundDrawable(okBtnSLD);
        okBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// OK only starts validation. The form stays open until resultMessage dismisses it
				// after a successful change.
				changePassword();
			}
		});

        Button cancelBtn = new Button(context);
        FrameLayout.LayoutParams cancelBtnLP = new FrameLayout.LayoutParams(Lib.intRatio(context, true, 106), Lib.intRatio(context, false, 41));
        cancelBtnLP.setMargins(Lib.intRatio(context, true, 270), Lib.intRatio(context, false, 410), 0, 0);
        cancelBtn.setLayoutParams(cancelBtnLP);
        StateListDrawable cancelBtnSLD = new StateListDrawable();
        cancelBtnSLD.addState(new int[] { -android.R.attr.state_pressed }, context.getResources().getDrawable(R.drawable.btn_popup_cancel));
        cancelBtnSLD.addState(new int[] { android.R.attr.state_pressed }, context.getResources().getDrawable(R.drawable.btn_popup_cancel_select));
        cancelBtn.setBackgroundDrawable(cancelBtnSLD);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel only dismisses the form and sends nothing.
				dismiss();
			}
		});
        
        BgFrameLayout.addView(titleTextview);
        BgFrameLayout.addView(oldPwdTextview);
        BgFrameLayout.addView(inputOldPwdEditText);
        BgFrameLayout.addView(pwdTextview);
        BgFrameLayout.addView(inputPwdEditText);
        BgFrameLayout.addView(pwdConfirmTextview);
        BgFrameLayout.addView(inputPwdConfirmEditText);
        BgFrameLayout.addView(okBtn);
        BgFrameLayout.addView(cancelBtn);
        
        // Created once here, then shown and dismissed by mAfterDown for every request this form
        // sends.
        waitingDialog = new WaitingDialog(context);
    }
    
    public void setOnPasswordChangeListener(OnPasswordChangeListener onPasswordChangeListener) {
        this.onPasswordChangeListener = onPasswordChangeListener;
    }

    public interface OnPasswordChangeListener
    {
        public abstract void onPasswordChange(String password);
    }
    
    /**
     * Runs the checks in a fixed order and stops at the first failure, showing a warning and
     * moving focus to the field concerned. The order is: old password empty, old password
     * differing from appState.m_szPassword, new password empty, new password under 6 characters,
     * confirmation empty, new equal to old, and new differing from confirmation. For example, old
     * "abc123" with new "abc12" fails the length check even if the confirmation matches, and new
     * "xyz789" with confirmation "xyz780" fails only at the last check.
     */
    private void changePassword(){
    	if(inputOldPwdEditText.getText().toString().length() == 0){
    		new AlertDialog.Builder(context).setTitle(R.string.warning_title).setMessage(context.getString(R.string.MSG_CURRENT_PASSWORD_INPUT)).setPositiveButton(R.string.confirm_title, null).show();
    		inputOldPwdEditText.requestFocus();
    	}else{
    		GlobalVelrirel appState = (GlobalVelrirel)context.getApplicationContext();
    		// The typed old password is compared with the plain text held in appState, which the
    		// success path of mAfterDown updates after each change.
    		int compResult = inputOldPwdEditText.getText().toString().compareTo(appState.m_szPassword);
    		if(compResult != 0){
    			new AlertDialog.Builder(context).setTitle(R.string.warning_title).setMessage(context.getString(R.string.MSG_CURRENT_PASSWORD_FAILED)).setPositiveButton(R.string.confirm_title, null).show();
    			inputOldPwdEditText.requestFocus();
	    	}else if(inputPwdEditText.getText().toString().length() == 0){
	    		new AlertDialog.Builder(context).setTitle(R.string.warning_title).setMessage(context.getString(R.string.MSG_CHANGE_PASSWORD_INPUT)).setPositiveButton(R.string.confirm_title, null).show();
	    		inputPwdEditText.requestFocus();
	    	}else if(inputPwdEditText.getText().toString().length() < 6){
	    		new AlertDialog.Builder(context).setTitle(R.string.warning_title).setMessage(context.getString(R.string.NEED_PASSWORD_MESSAGE)).setPositiveButton(R.string.confirm_title, null).show();
	    		inputPwdEditText.requestFocus();
	    	}else if(inputPwdConfirmEditText.getText().toString().length() == 0){
	    		new AlertDialog.Builder(context).setTitle(R.string.warning_title).setMessage(context.getString(R.string.MSG_CONFIRM_PASSWORD_INPUT)).setPositiveButton(R.string.confirm_title, null).show();
	    		inputPwdConfirmEditText.requestFocus();
	    	}else{
	    		if(inputOldPwdEditText.getText().toString().compareTo(inputPwdEditText.getText().toString()) == 0)
	    		{
	    			new AlertDialog.Builder(context).setTitle(R.string.warning_title).setMessage(context.getString(R.string.MSG_SAME_PASSWORD)).setPositiveButton(R.string.confirm_title, null).show();
	    			inputPwdEditText.requestFocus();
	    		}
	    		else if(inputPwdEditText.getText().toString().compareTo(inputPwdConfirmEditText.getText().toString()) != 0){
		    		new AlertDialog.Builder(context).setTitle(R.string.warning_title).setMessage(context.getString(R.string.MSG_NOTSAME_PASSWORD)).setPositiveButton(R.string.confirm_title, null).show();
		    		inputPwdConfirmEditText.requestFocus();
		    	}
	    		else{
	    			// Confirmation and new password are equal at this point, so passing the
	    			// confirmation text sends the new password.
	    			PasswordConfirm(inputPwdConfirmEditText.getText().toString());
		    	}
	    	}
    	}
    }
    
    
    /**
     * Keeps the encoded value in m_szPassword because mAfterDown later decodes that same field. A
     * null argument sends nothing.
     */
    private void PasswordConfirm(String szPassword)
	{
		if(szPassword != null)
		{
			Crypto64 base64 = new Crypto64();
			m_szPassword = base64.EncodeCryptoBase64(szPassword);
			RestRequset(m_szPassword); 
		}
	}
	
	/**
	 * Authenticates with appState.m_szPassword, which still holds the old password at this point,
	 * and posts the encoded new one given as szPassword. Results arrive as messages on mAfterDown.
	 */
	public void RestRequset(String szPassword)
	{
		restConnect = new RestSetting(mAfterDown);
		
		GlobalVelrirel appState = (GlobalVelrirel) context.getApplicationContext();
		restConnect.SetConnectPoint(appState.m_szRestUrl,"",appState.m_szNickName,appState.m_szPassword,"",appState.m_szDeviceType);
		restConnect.PostUserPassword(szPassword);
	}
	
	/**
	 * On success, shows a confirmation alert and closes this form. On failure, shows an error
	 * alert and keeps the form with its typed values, so the user can correct them and resend.
	 */
	private void resultMessage()
	{
		if(m_bPasswordChanged){
			new AlertDialog.Builder(context).setTitle(R.string.confirm_title).setMessage(context.getString(R.string.MSG_PASSWORD_CHANGED)).setPositiveButton(R.string.confirm_title, null).show();
			dismiss();
		}else{
			new AlertDialog.Builder(context).setTitle(context.getString(R.string.error_title)).setMessage(context.getString(R.string.MSG_PASSWORD_CHANGE_FAILED)).setPositiveButton(context.getString(R.string.confirm_title), null).show();
		}

	}

}

/*
 * Builds a settings popup entirely in code. It shows the full name, ID and password held on the
 * GlobalVelrirel application object, plus three toggles (save ID, save password, auto login) whose
 * starting states come from SharedPreferences. The toggles are kept consistent by their listeners:
 * clearing either save toggle clears auto login, and setting auto login sets both save toggles. OK
 * copies the ID and password text into the application object and writes the toggles and chosen
 * values back to preferences through SetStorageSetting. Cancel or an outside touch closes the
 * dialog without writing. Change P/W opens ChangePwdDialog and only puts the new password into the
 * field, so it persists only if OK follows.
 */
package net.velrirel.withomni.omningdialog;

import VelteNia.Crypto64;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.tormelor.omni_tutor.GlobalVelrirel;

import net.velrirel.withomni.R;
import net.velrirel.withomni.omningutil.Lib;

public class SettingDialog extends Dialog{
	/**
	 * Kept so SetStorageSetting and the Change P/W click handler can reach preferences, resources
	 * and the application object after the constructor returns.
	 */
	private Context context;
	/**
	 * These two are fields, not locals, because SetStorageSetting reads their text on OK and the
	 * password-change callback writes into inputPwdEditText.
	 */
	TextView inputIdEditText, inputPwdEditText;
	/**
	 * The three toggles are fields because each one's listener and SetStorageSetting refer to the
	 * others.
	 */
	private ToggleButton saveIDCheck;
	private ToggleButton savePwdCheck;
	private ToggleButton autoLoginCheck;
	
	
	/**
	 * Builds every view and wires every listener here, so nothing is created later in onCreate;
	 * the layout uses a 500 by 570 design grid whose sizes and margins all pass through
	 * Lib.intRatio.
	 */
	public SettingDialog(Context context) {
		super(context);
		this.context = context;
		// Dialog 배경을 투명 처리 
		getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		// Dialog의 title을 제거
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// An outside touch cancels the dialog like the Cancel button, so nothing is saved.
		setCanceledOnTouchOutside(true);
		// Custom Dialog를 위한 레이아웃
		final FrameLayout BgFrameLayout = new FrameLayout(context);
		// 화면 비율에 맞춘 가로 500, 세로 570 크기의 레이아웃
		final FrameLayout.LayoutParams BgFrameLP =
				new FrameLayout.LayoutParams(Lib.intRatio(context, true, 500), Lib.intRatio(context, false, 570));
		BgFrameLayout.setBackgroundResource(R.drawable.popup);
		BgFrameLayout.setLayoutParams(BgFrameLP);
		
		// Runs after requestWindowFeature because Android requires window features to be requested
		// before content is added.
		setContentView(BgFrameLayout, BgFrameLP);
		
		
		// The preference file is named by the app_name string; SetStorageSetting opens the same
		// file, so the keys read here are the ones it writes.
		SharedPreferences appSettings = context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE); 
		// Requires the application class to be GlobalVelrirel; any other application object makes
		// this cast throw ClassCastException.
		GlobalVelrirel appState = (GlobalVelrirel)context.getApplicationContext();
	
		final String szFullName = appState.m_szFullName;
		final String szNickName = appState.m_szNickName;
		final String szPassword = appState.m_szPassword;
		
		// Each flag defaults to false when its key is absent, which is the state SetStorageSetting
		// leaves by removing the key when a toggle is off.
		final boolean bIDCheck = appSettings.getBoolean("IDCheck", false);
		final boolean bPasswordCheck = appSettings.getBoolean("PasswordCheck", false);
		final boolean bAutoLogin = appSettings.getBoolean("AutoLogin", false);
				
		// title text
		TextView titleTextview = new TextView(context);
		FrameLayout.LayoutParams titleTextviewLP = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, 
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL);
		titleTextviewLP.setMargins(0, Lib.intRatio(context, false, 45), 0, 0);
		titleTextview.setLayoutParams(titleTextviewLP);
		// 배경은 투명 처리
		titleTextview.setBackgroundColor(Color.TRANSPARENT);
		// Text size is given in raw pixels from the scaled design value, so it follows the popup's
		// scaling rather than the user's font setting.
		titleTextview.setTextSize(TypedValue.COMPLEX_UNIT_PX, Lib.intRatio(context, false, 30));
		titleTextview.setTextColor(Color.BLACK);
		titleTextview.setText("Setting");
		
		// FULL NAME text
		TextView nameTextview = new TextView(context);
		FrameLayout.LayoutParams nameTextviewLP = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		// Rows sit at design heights 100/135 (name), 200/235 (ID), 300/335 (password), 400 (auto
		// login and Change P/W) and 470 (OK and Cancel).
		nameTextviewLP.setMargins(Lib.intRatio(context, true, 50), Lib.intRatio(context, false, 100), 0, 0);
		nameTextview.setLayoutParams(nameTextviewLP);
		nameTextview.setBackgroundColor(Color.TRANSPARENT);
		nameTextview.setTextSize(TypedValue.COMPLEX_UNIT_PX, Lib.intRatio(context, false, 20));
		nameTextview.setTextColor(Color.BLACK);
		nameTextview.setText(context.getString(R.string.FULLNAME_TITLE));
		
		
		// FULL NAME EDITTEXT
		final TextView inputNameEditText = new TextView(context);
		inputNameEditText.setSingleLine();
		inputNameEditText.setInputType(0x00000020);
		inputNameEditText.setBackgroundResource(R.drawable.edit_box);
		FrameLayout.LayoutParams nameEditTextLP = new FrameLayout.LayoutParams(
				Lib.intRatio(context, true, 377), Lib.intRatio(context, false, 41));
		nameEditTextLP.setMargins(Lib.intRatio(context, true, 60), Lib.intRatio(context, false, 135), 0, 0);
		inputNameEditText.setLayoutParams(nameEditTextLP);
		inputNameEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, Lib.intRatio(context, false, 20));
		inputNameEditText.setTextColor(Color.BLACK);
		inputNameEditText.setText(szFullName);
		inputNameEditText.setGravity(Gravity.CENTER_VERTICAL);
		// The 10 pixel left padding is not passed through Lib.intRatio, so it stays the same on
		// every screen.
		inputNameEditText.setPadding(10, 0, 0, 0);
		
		// ID NAME text
		TextView idTextview = new TextView(context);
		FrameLayout.LayoutParams idTextviewLP = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		idTextviewLP.setMargins(Lib.intRatio(context, true, 50), Lib.intRatio(context, false, 200), 0, 0);
		idTextview.setLayoutParams(idTextviewLP);
		idTextview.setBackgroundColor(Color.TRANSPARENT);
		idTextview.setTextSize(TypedValue.COMPLEX_UNIT_PX, Lib.intRatio(context, false, 20));
		idTextview.setTextColor(Color.BLACK);
		idTextview.setText(context.getString(R.string.USERID_TITLE));
		
		
		// ID NAME EDITTEXT
		inputIdEditText = new TextView(context);
		inputIdEditText.setSingleLine();
		inputIdEditText.setInputType(0x00000020);
		inputIdEditText.setBackgroundResource(R.drawable.edit_box);
		FrameLayout.LayoutParams idEditTextLP = new FrameLayout.LayoutParams(
				Lib.intRatio(context, true, 377), Lib.intRatio(context, false, 41));
		idEditTextLP.setMargins(Lib.intRatio(context, true, 60), Lib.intRatio(context, false, 235), 0, 0);
		inputIdEditText.setLayoutParams(idEditTextLP);
		inputIdEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, Lib.intRatio(context, false, 20));
		inputIdEditText.setTextColor(Color.BLACK);
		inputIdEditText.setText(szNickName);
		inputIdEditText.setGravity(Gravity.CENTER_VERTICAL);
		inputIdEditText.setPadding(10, 0, 0, 0);
		
		
		// ID Save CHECKBOX
		saveIDCheck = new ToggleButton(context);
		saveIDCheck.setBackgroundColor(Color.TRANSPARENT);
		saveIDCheck.setText(context.getString(R.string.id_save));
		saveIDCheck.setTextOn(context.getString(R.string.id_save));
		saveIDCheck.setTextOff(context.getString(R.string.id_save));
		saveIDCheck.setTextColor(Color.BLACK);
		saveIDCheck.setTextSize(TypedValue.COMPLEX_UNIT_PX, Lib.intRatio(context, false, 20));
		FrameLayout.LayoutParams saveIDCheckLP =
				new FrameLayout.LayoutParams(Lib.intRatio(context, true, 377), Lib.intRatio(context, false, 41));
		// Placed at x 310 on the same row as the ID label (y 200), so the toggle sits to the right
		// of the label.
		saveIDCheckLP.setMargins(Lib.intRatio(context, true, 310), Lib.intRatio(context, false, 200), 0, 0);
		saveIDCheck.setLayoutParams(saveIDCheckLP);
		StateListDrawable saveIDCheckboxSLD = new StateListDrawable();
		saveIDCheckboxSLD.addState(new int [] {-android.R.attr.state_checked}, context.getResources().
				getDrawable(R.drawable.not_checked));
		saveIDCheckboxSLD.addState(new int [] {android.R.attr.state_checked}, context.getResources().
				getDrawable(R.drawable.checked));
		// setCompoundDrawables draws a drawable at its own bounds, so the bounds must be set here
		// or the check image would have no size.
		saveIDCheckboxSLD.setBounds(0, 0, Lib.intRatio(context, true, saveIDCheckboxSLD.getIntrinsicWidth()),
				Lib.intRatio(context, true, saveIDCheckboxSLD.getIntrinsicHeight()));
		saveIDCheck.setCompoundDrawablePadding(Lib.intRatio(context, true, 10));
		saveIDCheck.setCompoundDrawables(saveIDCheckboxSLD, null, null, null);
		saveIDCheck.setPadding(Lib.intRatio(context, true, 0), 0, 0, 0);
		saveIDCheck.setGravity(Gravity.CENTER_VERTICAL);
		// Turning off ID saving also turns off auto login, keeping auto login impossible without a
		// saved ID.
		saveIDCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(!isChecked)
					autoLoginCheck.setChecked(false);
			}
		});
		
		
		
		// autoLoginCheck is still null here. This works only because a new ToggleButton starts
		// unchecked: setChecked(false) fires no change, and setChecked(true) reaches the listener
		// with isChecked true, which never touches autoLoginCheck.
		if(bIDCheck)
			saveIDCheck.setChecked(true);
		else
			saveIDCheck.setChecked(false);
		
		
		// PASSWORD text
		TextView pwdTextview = new TextView(context);
		FrameLayout.LayoutParams pwdTextviewLP = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		pwdTextviewLP.setMargins(Lib.intRatio(context, true, 50), Lib.intRatio(context, false, 300), 0, 0);
		pwdTextview.setLayoutParams(pwdTextviewLP);
		pwdTextview.setBackgroundColor(Color.TRANSPARENT);
		pwdTextview.setTextSize(TypedValue.COMPLEX_UNIT_PX, Lib.intRatio(context, false, 20));
		pwdTextview.setTextColor(Color.BLACK);
		pwdTextview.setText(context.getString(R.string.PASSWORD_TITLE));
		
		
		// PASSWORD EDITTEXT
		inputPwdEditText = new TextView(context);
		inputPwdEditText.setSingleLine();

		//Password input
		inputPwdEditText.setInputType(129);
		inputPwdEditText.setBackgroundResource(R.drawable.edit_box);
		FrameLayout.LayoutParams pwdEditTextLP = new FrameLayout.LayoutParams(
				Lib.intRatio(context, true, 377), Lib.intRatio(context, false, 41));
		pwdEditTextLP.setMargins(Lib.intRatio(context, true, 60), Lib.intRatio(context, false, 335), 0, 0);
		inputPwdEditText.setLayoutParams(pwdEditTextLP);
		inputPwdEditText.setPadding(10, 0, 0, 0);
		inputPwdEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, Lib.intRatio(context, false, 20));
		inputPwdEditText.setTextColor(Color.BLACK);
		inputPwdEditText.setGravity(Gravity.CENTER_VERTICAL);
		inputPwdEditText.setText(szPassword);
		
		
		// Password Save CHECKBOX
		savePwdCheck = new ToggleButton(context);
		savePwdCheck.setBackgroundColor(Color.TRANSPARENT);
		savePwdCheck.setText(context.getString(R.string.password_save));
		savePwdCheck.setTextOn(context.getString(R.string.password_save));
		savePwdCheck.setTextOff(context.getString(R.string.password_save));
		savePwdCheck.setTextColor(Color.BLACK);
		savePwdCheck.setTextSize(TypedValue.COMPLEX_UNIT_PX, Lib.intRatio(context, false, 20));
		FrameLayout.LayoutParams savePwdCheckLP =
				new FrameLayout.LayoutParams(Lib.intRatio(context, true, 377), Lib.intRatio(context, false, 41));
		// Same x 310 column as the ID toggle, on the password label's row at y 300.
		savePwdCheckLP.setMargins(Lib.intRatio(context, true, 310), Lib.intRatio(context, false, 300), 0, 0);
		savePwdCheck.setLayoutParams(savePwdCheckLP);
		StateListDrawable savePwdCheckboxSLD = new StateListDrawable();
		savePwdCheckboxSLD.addState(new int [] {-android.R.attr.state_checked}, context.getResources().
				getDrawable(R.drawable.not_checked));
		savePwdCheckboxSLD.addState(new int [] {android.R.attr.state_checked}, context.getResources().
				getDrawable(R.drawable.checked));
		savePwdCheckboxSLD.setBounds(0, 0, Lib.intRatio(context, true, savePwdCheckboxSLD.getIntrinsicWidth()),
				Lib.intRatio(context, true, savePwdCheckboxSLD.getIntrinsicHeight()));
		savePwdCheck.setCompoundDrawablePadding(Lib.intRatio(context, true, 10));
		savePwdCheck.setCompoundDrawables(savePwdCheckboxSLD, null, null, null);
		savePwdCheck.setPadding(Lib.intRatio(context, true, 0), 0, 0, 0);
		savePwdCheck.setGravity(Gravity.CENTER_VERTICAL);
		// Mirrors the ID toggle: clearing password saving also clears auto login.
		savePwdCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(!isChecked)
					autoLoginCheck.setChecked(false);
			}
		});
		
		
		
		// Like the ID toggle above, this runs before autoLoginCheck exists and relies on the same
		// unchecked start so the listener's clear branch cannot run.
		if(bPasswordCheck)
			savePwdCheck.setChecked(true);
		else
			savePwdCheck.setChecked(false);
		
		
		// Auto Login CHECKBOX
		autoLoginCheck = new ToggleButton(context);
		autoLoginCheck.setBackgroundColor(Color.TRANSPARENT);
		autoLoginCheck.setText(context.getString(R.string.AUTO_SAVE_TITLE));
		autoLoginCheck.setTextOn(context.getString(R.string.AUTO_SAVE_TITLE));
		autoLoginCheck.setTextOff(context.getString(R.string.AUTO_SAVE_TITLE));
		autoLoginCheck.setTextColor(Color.BLACK);
		autoLoginCheck.setTextSize(TypedValue.COMPLEX_UNIT_PX, Lib.intRatio(context, false, 20));
		FrameLayout.LayoutParams autoLoginCheckLP =
				new FrameLayout.LayoutParams(Lib.intRatio(context, true, 377), Lib.intRatio(context, false, 41));
		// Width 377 from x 50 reaches design x 427, so this toggle overlaps the Change P/W button
		// that starts at x 330.
		autoLoginCheckLP.setMargins(Lib.intRatio(context, true, 50), Lib.intRatio(context, false, 400), 0, 0);
		autoLoginCheck.setLayoutParams(autoLoginCheckLP);
		StateListDrawable autoLoginCheckboxSLD = new StateListDrawable();
		autoLoginCheckboxSLD.addState(new int [] {-android.R.attr.state_checked}, context.getResources().
				getDrawable(R.drawable.not_checked));
		autoLoginCheckboxSLD.addState(new int [] {android.R.attr.state_checked}, context.getResources().
				getDrawable(R.drawable.checked));
		autoLoginCheckboxSLD.setBounds(0, 0, Lib.intRatio(context, true, autoLoginCheckboxSLD.getIntrinsicWidth()),
				Lib.intRatio(context, true, autoLoginCheckboxSLD.getIntrinsicHeight()));
		autoLoginCheck.setCompoundDrawablePadding(Lib.intRatio(context, true, 10));
		autoLoginCheck.setCompoundDrawables(autoLoginCheckboxSLD, null, null, null);
		autoLoginCheck.setPadding(Lib.intRatio(context, true, 0), 0, 0, 0);
		autoLoginCheck.setGravity(Gravity.CENTER_VERTICAL);
		// Only the checking direction cascades, and clearing auto login leaves the save toggles
		// alone.
		autoLoginCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// 자동 로그인에는 ID와 비밀번호 저장이 모두 필요
				if(isChecked)
				{
					saveIDCheck.setChecked(true);
					savePwdCheck.setChecked(true);
				}
			}
		});
		
		
		
		// Set after the save toggles so its listener can override them. For example, stored
		// AutoLogin true with IDCheck false shows all three toggles checked, because checking auto
		// login forces both save toggles on.
		if(bAutoLogin)
			autoLoginCheck.setChecked(true);
		else
			autoLoginCheck.setChecked(false);
		
		
		
		// CHANGE PASSWORD BUTTON
		Button changePassBtn = new Button(context);
		FrameLayout.LayoutParams changePassBtnLP = new FrameLayout.LayoutParams(Lib.intRatio(context, true, 106), Lib.intRatio(context, false, 41));
		changePassBtnLP.setMargins(Lib.intRatio(context, true, 330), Lib.intRatio(context, false, 400), 0, 0);
		changePassBtn.setLayoutParams(changePassBtnLP);
		StateListDrawable changePassBtnSLD = new StateListDrawable();
		// The not-pressed and pressed states exclude each other, so exactly one image matches at
		// any time.
		changePassBtnSLD.addState(new int [] { -android.R.attr.state_pressed }, context.getResources().getDrawable(R.drawable.btn_popup));
		changePassBtnSLD.addState(new int [] { android.R.attr.state_pressed  }, context.getResources().getDrawable(R.drawable.btn_popup_select));
        changePassBtn.setBackgroundDrawable(changePassBtnSLD);
        changePassBtn.setText("Change P/W");
        changePassBtn.setTextColor(Color.WHITE);
        changePassBtn.setPadding(0, 0, 0, Lib.intRatio(context, false, 5));
        changePassBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, Lib.intRatio(context, false, 15));
        changePassBtn.setGravity(Gravity.CENTER);
        changePassBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Uses the Context given to this dialog's constructor, so the password dialog
				// opens on the same window context.
				ChangePwdDialog changePwdDialog = new ChangePwdDialog(SettingDialog.this.context);
				changePwdDialog.setOnPasswordChangeListener(new ChangePwdDialog.OnPasswordChangeListener() {
					@Override
					public void onPasswordChange(String newPwd) {
						// Only updates the field; the new password reaches appState and
						// preferences only if OK is pressed afterwards.
						inputPwdEditText.setText(newPwd);
					}
				});
				changePwdDialog.show();
				
			}
		});
		
		
		
		// OK BUTTON
		Button okBtn = new Button(context);
		FrameLayout.LayoutParams okBtnLP = new FrameLayout.LayoutParams(Lib.intRatio(context, true, 106), Lib.intRatio(context, false, 41));
		okBtnLP.setMargins(Lib.intRatio(context, true, 120), Lib.intRatio(context, false, 470), 0, 0);
		okBtn.setLayoutParams(okBtnLP);
		StateListDrawable okBtnSLD = new StateListDrawable();
		okBtnSLD.addState(new int [] { -android.R.attr.state_pressed }, context.getResources().getDrawable(R.drawable.btn_popup_ok));
		okBtnSLD.addState(new int [] { android.R.attr.state_pressed  }, context.getResources().getDrawable(R.drawable.btn_popup_ok_select));
        okBtn.setBackgroundDrawable(okBtnSLD);
		okBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Saving runs before dismiss so the toggle and text values are read while the
				// views are still current.
				SetStorageSetting();
				dismiss();
			}
		});
		
		
		// CANCEL BUTTON
		Button cancelBtn = new Button(context);
		FrameLayout.LayoutParams cancelBtnLP = new FrameLayout.LayoutParams(Lib.intRatio(context, true, 106), Lib.intRatio(context, false, 41));
		cancelBtnLP.setMargins(Lib.intRatio(context, true, 270), Lib.intRatio(context, false, 470), 0, 0);
		cancelBtn.setLayoutParams(cancelBtnLP);
		StateListDrawable cancelBtnSLD = new StateListDrawable();
		cancelBtnSLD.addState(new int [] { -android.R.attr.state_pressed }, context.getResources().getDrawable(R.drawable.btn_popup_cancel));
		cancelBtnSLD.addState(new int [] { android.R.attr.state_pressed  }, context.getResources().getDrawable(R.drawable.btn_popup_cancel_select));
        cancelBtn.setBackgroundDrawable(cancelBtnSLD);
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismisses without saving, so any password text set through Change P/W is
				// discarded.
				dismiss();
			}
		});
		
		// In a FrameLayout later children draw on top and get touches first, so changePassBtn,
		// added after autoLoginCheck, covers the toggle where they overlap.
		BgFrameLayout.addView(titleTextview);
		BgFrameLayout.addView(nameTextview);
		BgFrameLayout.addView(inputNameEditText);
		BgFrameLayout.addView(idTextview);
		BgFrameLayout.addView(inputIdEditText);
		BgFrameLayout.addView(pwdTextview);
		BgFrameLayout.addView(inputPwdEditText);
		BgFrameLayout.addView(saveIDCheck);
		BgFrameLayout.addView(savePwdCheck);
		BgFrameLayout.addView(autoLoginCheck);
		BgFrameLayout.addView(changePassBtn);
		BgFrameLayout.addView(okBtn);
		BgFrameLayout.addView(cancelBtn);
		
	}



	/**
	 * Copies the dialog's state into the GlobalVelrirel fields and the preference file. For each
	 * toggle it either writes the value and flag or removes both keys, then commits once at the
	 * end.
	 */
	private void SetStorageSetting()
	{
		GlobalVelrirel appState = (GlobalVelrirel)context.getApplicationContext();
		SharedPreferences appSettings = context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE); 
		SharedPreferences.Editor editor = appSettings.edit();
		
		// The nickname always goes into appState for this session, even when saving is off; only
		// the "Nick" key depends on the toggle.
		String szNick = inputIdEditText.getText().toString();
		appState.m_szNickName = szNick;
		if(saveIDCheck.isChecked())
		{
			editor.putString("Nick", szNick);
			// IDCheck is rewritten only when appState's flag was false, which assumes m_bIDCheck
			// already matches the stored flag whenever it is true.
			if(!appState.m_bIDCheck)
			{
				appState.m_bIDCheck = true;
					
				editor.putBoolean("IDCheck", appState.m_bIDCheck);
			}
		}
		else
		{
			// Removing the keys rather than writing false lets the constructor's getBoolean
			// default of false cover this case.
			appState.m_bIDCheck = false;
			editor.remove("Nick");	
			editor.remove("IDCheck");
		}
		
		// As with the ID, the password is stored in appState as entered, whatever the toggle says.
		String szPassword = inputPwdEditText.getText().toString();
		appState.m_szPassword = szPassword;
		if(savePwdCheck.isChecked())
		{
			// Only the output of Crypto64.EncodeCryptoBase64 is stored under "Password"; the text
			// typed into the field is never written to preferences.
			Crypto64 base64 = new Crypto64();
			String szEncodePassword = base64.EncodeCryptoBase64(szPassword);
			editor.putString("Password", szEncodePassword);
			if(!appState.m_bPasswordCheck)
			{
				appState.m_bPasswordCheck = true;
				
				editor.putBoolean("PasswordCheck", appState.m_bPasswordCheck);
			}
		}
		else
		{
			appState.m_bPasswordCheck = false;
			editor.remove("Password");
			editor.remove("PasswordCheck");
		}
		
		
		// AutoLogin is written true or removed, so a missing key reads as false in the
		// constructor.
		if(autoLoginCheck.isChecked())
		{
			appState.m_bAutoLogin = true;
			editor.putBoolean("AutoLogin", appState.m_bAutoLogin);
		}
		else
		{
			appState.m_bAutoLogin = false;
			editor.remove("AutoLogin");
		}
	
		// commit writes synchronously on the calling thread; its success result is not checked.
		editor.commit();
		
	}
}

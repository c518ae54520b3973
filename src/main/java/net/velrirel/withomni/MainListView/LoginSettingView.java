/*
 * Account settings screen built in code. It fills its fields from GlobalVelrirel and the app's
 * SharedPreferences, lets the user edit the ID, password and auto-login choices, and writes them
 * back when the top button is pressed. A second button asks for confirmation twice, then posts a
 * membership withdrawal through RestSetting. Replies arrive on mAfterDown, which shows a waiting
 * dialog, clears stored credentials on success and finally shows a success or failure dialog.
 * ClearStorageSetting removes only preference keys, while SetStorageSetting updates both
 * preferences and GlobalVelrirel.
 */
package net.velrirel.withomni.MainListView;

import VelteNia.Crypto64;
import VelteNia.DataSync;
import VelteNia.DefaultRecord;
import VelteNia.Member.MemberAssign;
import VelteNia.Settings.RestSetting;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tormelor.omni_tutor.GlobalVelrirel;

import net.velrirel.withomni.R;
import net.velrirel.withomni.omningutil.Lib;
import net.velrirel.withomni.omningwidget.WaitingDialog;

/**
 * 사용자 계정 설정 화면
 */
public class LoginSettingView extends Activity {
	private Context context;
	private CustomEditText customEditID;	//사용자 ID
	private CustomEditText customEditPwd;	//패스워드
	private CheckBox autoBox;
	private WaitingDialog waitingDialog;
	/**
	 * Created anew by RestRequset on each withdrawal request.
	 */
	private RestSetting restConnect;	// 회원탈퇴기능 (멤버서비스)
	/**
	 * Set by mAfterDown when the server reports status 1; resultMessage reads it to choose between
	 * the success and failure dialogs.
	 */
	private boolean m_bProhibitMember = false;	// 회원 탈퇴 완료 유무

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		//Preferences 데이터 저장소 생성
		SharedPreferences mSettings = getSharedPreferences(getString(R.string.app_name), MODE_PRIVATE);

		// The nickname and password come from the global app state, not from preferences.
		// Preferences supply only the three check flags, each false when absent.
		GlobalVelrirel appState =(GlobalVelrirel)getApplicationContext();
		String szNickName = appState.m_szNickName;
		String szPassword = appState.m_szPassword;

		boolean bIDCheck = mSettings.getBoolean("IDCheck", false);
		boolean bPasswordCheck = mSettings.getBoolean("PasswordCheck", false);
		boolean bAutoLogin = mSettings.getBoolean("AutoLogin", false);

		//전체화면 레이아웃
		LinearLayout layer_AccountPupup = new LinearLayout(context);
		layer_AccountPupup.setOrientation(LinearLayout.VERTICAL);

		//Back 버튼 대용
		Button backButton = new Button(context);
		backButton.setText("여기는 BACK 버튼 자리입니다.");

		//backButton 레이아웃
		LinearLayout.LayoutParams btnParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Lib.intRatio(context,false,100));
		backButton.setLayoutParams(btnParams);
		// This button is where the screen saves: it writes the settings and then finishes the
		// activity.
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SetStorageSetting();
				finish();
			}
		});

		//사용자 아이디 표시 텍스트
		TextView textID = new TextView(context);
		textID.setText("사용자 ID");
		// Unit 0 is pixels (TypedValue.COMPLEX_UNIT_PX), so text size comes from Lib.floatRatio
		// rather than from the system font scale.
		textID.setTextSize(0, Lib.floatRatio(context, false, 30));

		//사용자 아이디 표시 텍스트 레이아웃
		LinearLayout.LayoutParams lpTextID = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		lpTextID.setMargins(Lib.intRatio(context, true, 20), Lib.intRatio(context, false, 20), 0, 0);
		textID.setLayoutParams(lpTextID);

		//사용자 아이디 에디트 텍스트 생성
		customEditID = new CustomEditText(context, 0);

		//저장된 아이디 정보표시
		customEditID.setText(szNickName);

		//아이디 체크박스 유무에 따른 처리
		customEditID.setChecked(bIDCheck);

		//사용자 패스워드 표시 텍스트
		TextView textPWD = new TextView(context);
		textPWD.setText("패스워드");
		textPWD.setTextSize(0, Lib.floatRatio(context, false, 30));

		//사용자 패스워드 표시 텍스트 레이아웃
		LinearLayout.LayoutParams lpTextPWD = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		lpTextPWD.setMargins(Lib.intRatio(context, true, 20), Lib.intRatio(context, false, 20), 0, 0);
		textPWD.setLayoutParams(lpTextPWD);

		//사용자 패스워드 에디트 텍스트 생성
		customEditPwd = new CustomEditText(context, 1);

		//패스워드 체크박스 유무에 따른 처리
		customEditPwd.setChecked(bPasswordCheck);

		//패스워드 저장 유무에 따른 표시
		if(bPasswordCheck)
		{
			// The password is filled in only when saving it was enabled, whereas the ID is always
			// shown.
			customEditPwd.setText(szPassword);
		}

		//자동로그인 여부 체크박스 및 레이아웃
		autoBox = new CheckBox(context);
		autoBox.setChecked(bAutoLogin);
		autoBox.setText("자동으로 로그인 설정");
		autoBox.setTextSize(0,Lib.floatRatio(context, false,30));
		autoBox.setPadding(Lib.intRatio(context,true,50),0,0,0);

		LinearLayout.LayoutParams lpAuto = new LinearLayout.LayoutParams(Lib.intRatio(context,true,600),Lib.intRatio(context,false,41));
		lpAuto.setMargins(Lib.intRatio(context,true,20),Lib.intRatio(context,false,50),0,0);
		autoBox.setLayoutParams(lpAuto);

		StateListDrawable checkBoxDraw = new StateListDrawable();
		// The unchecked state is added first. A StateListDrawable uses the first entry that
		// matches, and -state_checked matches only when the box is unchecked.
		checkBoxDraw.addState(new int[]{-android.R.attr.state_checked}, context.getResources().getDrawable(R.drawable.not_checked));
		checkBoxDraw.addState(new int[]{android.R.attr.state_checked},context.getResources().getDrawable(R.drawable.checked) );
		autoBox.setButtonDrawable(checkBoxDraw);
		// This padding replaces the one set a few lines above.
		autoBox.setPadding(Lib.intRatio(context, true, 40), 0, 0, 0);

		//회원탈퇴 기능 추가 (멤버서비스)
		Button backUpButton = new Button(context);
		backUpButton.setText("이 버튼의 정체를 모르겠습니다.");

		//backUpButton 레이아웃
		LinearLayout.LayoutParams lpBackUpBtn = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Lib.intRatio(context,false,100));
		lpBackUpBtn.setMargins(0, Lib.intRatio(context, false, 80), 0, 0);
		backUpButton.setLayoutParams(lpBackUpBtn);

		//회원탈퇴 버튼 클릭 리스너
		backUpButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Starts the two-step confirmation; nothing is sent unless both dialogs are
				// accepted.
				withdrawalMember();
			}
		});

		// 모두 포함
		layer_AccountPupup.addView(backButton);
		layer_AccountPupup.addView(textID);
		layer_AccountPupup.addView(customEditID);
		layer_AccountPupup.addView(textPWD);
		layer_AccountPupup.addView(customEditPwd);
		layer_AccountPupup.addView(autoBox);
		layer_AccountPupup.addView(backUpButton);
		// Views appear from top to bottom in the order they were added.
		setContentView(layer_AccountPupup);

		// Created once here; mAfterDown shows and dismisses it during the withdrawal request.
		waitingDialog = new WaitingDialog(context);
	}

	//EditText 강제 구성
	public class CustomEditText extends LinearLayout {
		private EditText editText;
		private CheckBox box;

		/**
		 * Pairs a single-line EditText with a save checkbox. alignFlag 0 labels the box ID SAVE, 1
		 * labels it P/W SAVE, and any other value leaves it unlabeled.
		 */
		public CustomEditText(Context context, int alignFlag) {
			super(context);
			setOrientation(LinearLayout.HORIZONTAL);

			editText = new EditText(context);
			editText.setTextSize(0, Lib.intRatio(context, false, 30));
			editText.setSingleLine();
			editText.setPadding(Lib.intRatio(context, true, 10), 0, 0, 0);

			LinearLayout.LayoutParams lpText = new LinearLayout.LayoutParams(Lib.intRatio(context, true, 400), ViewGroup.LayoutParams.WRAP_CONTENT);
			lpText.setMargins(Lib.intRatio(context, true, 20), Lib.intRatio(context,false,10), 0, 0);
			editText.setLayoutParams(lpText);

			box = new CheckBox(context);
			box.setChecked(false);
			box.setTextSize(0, Lib.floatRatio(context,false,30));
			box.setPadding(Lib.intRatio(context, true, 50), 0, 0, 0);

			LinearLayout.LayoutParams lpBoxCB_Click = new LinearLayout.LayoutParams(Lib.intRatio(context, true, 280), Lib.intRatio(context, false, 41));
			lpBoxCB_Click.setMargins(Lib.intRatio(context, true, 30), Lib.intRatio(context, false, 5), 0, 0);
			box.setLayoutParams(lpBoxCB_Click);

			StateListDrawable sddBoxCB = new StateListDrawable();
			sddBoxCB.addState(new int[]{-android.R.attr.state_checked}, context.getResources().getDrawable(R.drawable.not_checked));
			sddBoxCB.addState(new int[]{android.R.attr.state_checked}, context.getResources().getDrawable(R.drawable.checked));
			box.setButtonDrawable(sddBoxCB);
			box.setPadding(Lib.intRatio(context, true, 40), 0, 0, 0);

			box.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Only logs; SetStorageSetting reads the checked state later through
					// isChecked.
					if (box.isChecked()) {
						Log.i("Dev","Box Check");
					} else if (!box.isChecked()) {
						Log.i("DEV","Box Un Check");
					}
				}
			});

			if (alignFlag == 0) {
				box.setText("ID SAVE");
			} else if (alignFlag == 1) {
				box.setText("P/W SAVE");
			}
			addView(editText);
			addView(box);
		}

		public void setText(String str) {
			editText.setText(str);
		}

		public String getText() {
			return editText.getText().toString();
		}

		public void setChecked(boolean user) {
			box.setChecked(user);
		}

		public boolean isChecked() {
			return box.isChecked();
		}
	}

	//사용자 계정 설정 변경시 Preferences 등록
	private void SetStorageSetting() {
		// Writes each of the three choices to GlobalVelrirel and to preferences. All edits go into
		// one editor and are written together by the commit at the end.
		GlobalVelrirel appState =(GlobalVelrirel)getApplicationContext();
		SharedPreferences mSettings = getSharedPreferences(getString(R.string.app_name), this.MODE_PRIVATE);
		SharedPreferences.Editor mEditor = mSettings.edit();

		if (customEditID.isChecked() )
		{
			String szNick = customEditID.getText();

			// The null test comes first, so compareTo is never called with a null stored nickname.
			// Example: stored null and typed "abc" make the session nickname "abc".
			if(appState.m_szNickName == null || szNick.compareTo(appState.m_szNickName) != 0)
			{
				appState.m_szNickName = szNick;
			}
			mEditor.putString("Nick", szNick);

			// IDCheck is written only when the app state flag changes from false to true; if it is
			// already true, the key is not rewritten.
			if(appState.m_bIDCheck == false)
			{
				appState.m_bIDCheck = true;
				mEditor.putBoolean("IDCheck", appState.m_bIDCheck);
			}
		}
		else
		{
			// Even with saving off, the typed ID still becomes the session nickname; only the
			// stored keys are removed.
			appState.m_szNickName = customEditID.getText();
			appState.m_bIDCheck = false;
			mEditor.remove("Nick");
			mEditor.remove("IDCheck");
		}

		if (customEditPwd.isChecked() )
		{
			String szPassword = customEditPwd.getText();

			if(appState.m_szPassword == null || szPassword.compareTo(appState.m_szPassword) != 0)
			{
				appState.m_szPassword = szPassword;
			}
			// Only the Crypto64-encoded form goes into preferences; appState keeps the plain text.
			String szEncodePassword = new Crypto64().EncodeCryptoBase64(szPassword);

			mEditor.putString("Password", szEncodePassword);

			if(appState.m_bPasswordCheck == false)
			{
				appState.m_bPasswordCheck = true;
				mEditor.putBoolean("PasswordCheck", appState.m_bPasswordCheck);
			}
		}
		else
		{
			// As with the ID, the typed password still becomes the session password while its
			// stored keys are removed.
			appState.m_szPassword = customEditPwd.getText();
			appState.m_bPasswordCheck = false;
			mEditor.remove("Password");
			mEditor.remove("PasswordCheck");
		}

		if (autoBox.isChecked() ) {
			appState.m_bAutoLogin = true;
			mEditor.putBoolean("AutoLogin", appState.m_bAutoLogin);
		}
		else
		{
			appState.m_bAutoLogin = false;
			// With the key removed, onCreate reads AutoLogin as its default false next time.
			mEditor.remove("AutoLogin");
		}

		// commit writes the edits synchronously on the calling thread.
		mEditor.commit();	// 모두 변경
	}

	// 멤버서비스 요청 결과 응답 Handler
	Handler mAfterDown = new Handler()
	{
		// Message codes: what 1 shows the waiting dialog, what 2 carries the result record, and
		// what 0 or any negative value ends the request with a dialog. resultMessage depends on
		// m_bProhibitMember, so the success dialog appears only if the what 2 message was handled
		// before the closing message.
		public void handleMessage(Message msg) {

			if(msg .what == 0){
				waitingDialog.dismiss();
				resultMessage();
			}
			else if(msg .what == 1) {
				waitingDialog.show();
			}
			else if(msg.what == 2)
			{
				// Only SYNC_UPDATE results are examined. obj is cast to DefaultRecord, and status
				// 1 counts as a completed withdrawal.
				if(msg.arg1 == DataSync.SYNC_UPDATE.ordinal()) {
					DefaultRecord resInfo = (DefaultRecord)msg.obj;

					if(resInfo.m_key.nStatus == 1)
					{
						// Removes the stored credentials from preferences; the appState fields are
						// left unchanged.
						ClearStorageSetting();
						m_bProhibitMember = true;
					}
				}
			}
			else if(msg.what < 0) {
				waitingDialog.dismiss();
				resultMessage();
			}
		}
	};

	//탈퇴하기 Message Dialog
	private void withdrawalMember(){
		// The first dialog asks for confirmation and the second repeats a warning. Only the second
		// dialog's positive button calls RestRequset; both cancel buttons just close their dialog.
		new AlertDialog.Builder(context)
				.setTitle(getString(R.string.warning_title))
				.setMessage(getString(R.string.REGISTER_PROHIBIT_MEMBER))
				.setPositiveButton(getString(R.string.confirm_title), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						new AlertDialog.Builder(context)
								.setTitle(getString(R.string.warning_title))
								.setMessage(getString(R.string.REGISTER_PROHIBIT_MEMBER_WARNING))
								.setPositiveButton(getString(R.string.confirm_title), new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int whichButton) {
										RestRequset();
									}
								})
								.setNegativeButton(getString(R.string.cancel_title), new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int whichButton) {
									}
								})
								.show();
					}
				})
				.setNegativeButton(getString(R.string.cancel_title), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				})
				.show();
	}

	// 탈퇴하기 Dialog - Query
	public void RestRequset()
	{
		// Replies to this request are delivered to mAfterDown.
		restConnect = new RestSetting(mAfterDown);
		GlobalVelrirel appState = (GlobalVelrirel)getApplicationContext();
		// Credentials come from appState, which SetStorageSetting updates only when the back
		// button is pressed, so edits still sitting in the text fields are not sent.
		restConnect.SetConnectPoint(appState.m_szRestUrl, "", appState.m_szNickName, appState.m_szPassword, "", appState.m_szDeviceType);
		restConnect.PostMemberAssign(appState.m_szNickName, MemberAssign.PROHIBIT);
	}

	// 회원탈퇴 Message Dialog
	private void resultMessage()
	{
		// The success dialog cannot be cancelled, and its button finishes the activity; the
		// failure dialog only closes.
		if(m_bProhibitMember)
		{
			new AlertDialog.Builder(context)
					.setTitle(R.string.confirm_title)
					.setMessage(getString(R.string.REGISTER_PROHIBIT_CONFIRM))
					.setPositiveButton(R.string.confirm_title, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							finish();
						}
					})
					.setCancelable(false)
					.show();
		}
		else
		{
			new AlertDialog.Builder(context)
					.setTitle(getString(R.string.error_title))
					.setMessage(getString(R.string.REGISTER_PROHIBIT_FAILED))
					.setPositiveButton(getString(R.string.confirm_title), null)
					.show();
		}
	}

	// 모든 데이터 삭제
	private void ClearStorageSetting()
	{
		// Removes the same five keys that SetStorageSetting writes, so afterwards onCreate reads
		// all three check flags as false.
		SharedPreferences mSettings = getSharedPreferences(getString(R.string.app_name), this.MODE_PRIVATE);
		SharedPreferences.Editor mEditor = mSettings.edit();

		mEditor.remove("Nick");
		mEditor.remove("IDCheck");
		mEditor.remove("Password");
		mEditor.remove("PasswordCheck");
		mEditor.remove("AutoLogin");
		mEditor.commit();	// 모두 변경
	}
}

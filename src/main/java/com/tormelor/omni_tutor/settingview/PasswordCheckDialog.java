/*
 * Builds and at once shows a dialog asking for a numeric pen password of at most four digits, laid
 * out in code as an optional title, an optional message, the input field and OK/Cancel image
 * buttons. Results leave through OnPopupBtnClickListener: OK passes the typed text, while the
 * Cancel button and a cancel with the back key both call onCancelBtnClick. The dialog never
 * dismisses itself on a button press; that is left to the listener. Because the constructor shows
 * the dialog and the handlers call whatever listener is set, callers must set the listener right
 * after construction.
 */
package com.tormelor.omni_tutor.settingview;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tormelor.omni_tutor.R;
import com.tormelor.omnilecturewidget.util.Lib;

public class PasswordCheckDialog extends Dialog
{
	private OnPopupBtnClickListener onPopupBtnClickListener;
	/**
	 * Holds the text taken from the field on the last OK press.
	 */
	private String inputPassStr = null;
	
	public PasswordCheckDialog(final Context context, String title, String strText)
	{
		super(context);
		
		LinearLayout dialogFrame = new LinearLayout(context);
		dialogFrame.setBackgroundResource(R.drawable.popup);
		dialogFrame.setOrientation(LinearLayout.VERTICAL);
		
		LinearLayout.LayoutParams dialogParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		dialogFrame.setLayoutParams(dialogParams);
		dialogFrame.setPadding(0, 0, 0, 0);
		// The transparent window background lets the popup drawable's own shape show, and
		// FEATURE_NO_TITLE must be requested before setContentView or Android throws.
		this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setCancelable(true);
		this.setContentView(dialogFrame, dialogParams);
		
		// 제목 텍스트 표시
		if(title!=null)
		{
			TextView titleText = new TextView(context);
			titleText.setText(title);
			titleText.setGravity(Gravity.CENTER);
			// Unit 0 is pixels, so the size comes straight from Lib.floatRatio.
			titleText.setTextSize(0, Lib.floatRatio(false, 26));
			LinearLayout.LayoutParams titletextParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			titletextParams.setMargins(0, Lib.intRatio(false, 30), 0, 0);
			titleText.setLayoutParams(titletextParams);
			titleText.setPadding(0, 0, 0, 0);
			dialogFrame.addView(titleText);
		}
		
		// 메시지 텍스트 표시
		if(strText!=null)
		{
			TextView strTextView = new TextView(context);
			strTextView.setText(strText);
			strTextView.setTextSize(0, Lib.floatRatio(false, 20));
			// The message row is 400 wide with 40 on each side, and the input row below is 350
			// wide with 65 on each side, so both span 480 scaled units and line up.
			LinearLayout.LayoutParams strTextViewParams = new LinearLayout.LayoutParams(Lib.intRatio(true, 400), LinearLayout.LayoutParams.WRAP_CONTENT);
			strTextViewParams.setMargins(Lib.intRatio(true, 40), Lib.intRatio(false, 14), Lib.intRatio(true, 40), 0);
			strTextView.setLayoutParams(strTextViewParams);
			strTextView.setPadding(0, 0, 0, 0);
			dialogFrame.addView(strTextView);
		}
		
		final EditText inputPassET = new EditText(context);
		inputPassET.setTextSize(0, Lib.floatRatio(false, 20));
		LinearLayout.LayoutParams inputPassET_LP = new LinearLayout.LayoutParams(Lib.intRatio(true, 350), LinearLayout.LayoutParams.WRAP_CONTENT);
		inputPassET_LP.setMargins(Lib.intRatio(true, 65), Lib.intRatio(false, 15), Lib.intRatio(true, 65), 0);
		inputPassET.setLayoutParams(inputPassET_LP);
		// The number class with the password variation brings up a numeric keypad and masks the
		// digits.
		inputPassET.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
		// The LengthFilter caps the text at four characters, so longer pasted input is cut to its
		// first four.
		inputPassET.setFilters(new InputFilter[] { new InputFilter.LengthFilter(4) });
		dialogFrame.addView(inputPassET);
		
		LinearLayout btnLineLayout = new LinearLayout(context);
		btnLineLayout.setOrientation(LinearLayout.HORIZONTAL);
		btnLineLayout.setGravity(Gravity.CENTER);
		LinearLayout.LayoutParams btnLineLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		btnLineLayoutParams.setMargins(0, Lib.intRatio(false, 20), 0, Lib.intRatio(false, 30));
		btnLineLayout.setLayoutParams(btnLineLayoutParams);
		dialogFrame.addView(btnLineLayout);
		
		// 팝업판의 Ok 버튼
		Button popupOkBtn = new Button(context);
		StateListDrawable popupOkBtnDrawable = new StateListDrawable();
		// The negated state matches when the button is not pressed and the plain one when it is,
		// so each state has exactly one image.
		popupOkBtnDrawable.addState(new int[] {-android.R.attr.state_pressed}, context.getResources().getDrawable(R.drawable.btn_popup_ok));
		popupOkBtnDrawable.addState(new int[] {android.R.attr.state_pressed}, context.getResources().getDrawable(R.drawable.btn_popup_ok_select));
		popupOkBtn.setBackgroundDrawable(popupOkBtnDrawable);
		LinearLayout.LayoutParams popupBtnParams = new LinearLayout.LayoutParams(Lib.intRatio(true, 106), Lib.intRatio(false, 41));
		popupOkBtn.setLayoutParams(popupBtnParams);
		popupOkBtn.setPadding(0, 0, 0, 0);
		btnLineLayout.addView(popupOkBtn);
		popupOkBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				inputPassStr = inputPassET.getText().toString();
				onPopupBtnClickListener.onOkBtnClick(inputPassStr);
			}
		});
		
		// 팝업판의 Cancel 버튼
		Button popupCancelBtn = new Button(context);
		StateListDrawable popupCancelBtnDrawable = new StateListDrawable();
		popupCancelBtnDrawable.addState(new int[] {-android.R.attr.state_pressed},context.getResources().getDrawable(R.drawable.btn_popup_cancel));
		popupCancelBtnDrawable.addState(new int[] {android.R.attr.state_pressed},context.getResources().getDrawable(R.drawable.btn_popup_cancel_select));
		popupCancelBtn.setBackgroundDrawable(popupCancelBtnDrawable);
		LinearLayout.LayoutParams popupBtn1Params = new LinearLayout.LayoutParams(Lib.intRatio(true, 106), Lib.intRatio(false, 41));
		// The left margin of 70 is the gap between OK and Cancel.
		popupBtn1Params.setMargins(Lib.intRatio(true, 70), 0, 0, 0);
		popupCancelBtn.setLayoutParams(popupBtn1Params);
		popupCancelBtn.setPadding(0, 0, 0, 0);
		btnLineLayout.addView(popupCancelBtn);
		popupCancelBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onPopupBtnClickListener.onCancelBtnClick();
			}
		});
		
		WindowManager.LayoutParams params = getWindow().getAttributes();
		// 0.6 darkens the screen behind the dialog by 60 percent.
		params.dimAmount = 0.6f;
		getWindow().setAttributes(params);
		// Routes a back-key cancel to the same callback as the Cancel button, so the caller
		// handles both alike.
		setOnCancelListener(new OnCancelListener()
		{
			@Override
			public void onCancel(DialogInterface dialog)
			{
				// 다이얼로그가 취소되면 Cancel 버튼과 동일하게 처리한다.
				onPopupBtnClickListener.onCancelBtnClick();
			}
		});
		
		// Shown here, so callers never call show themselves.
		this.show();
		
		// 키패드를 항상 표시한다.
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	}
	
	/** 
	 * 팝업 버튼 클릭 이벤트를 위한 인터페이스 선언
	 **/
	public interface OnPopupBtnClickListener
	{
		/**
		 * onOkBtnClick gets the field's text, which may be empty or shorter than four digits,
		 * since nothing checks it before the call.
		 */
		public void onOkBtnClick(String inputStr);
		public void onCancelBtnClick();
	}
	
	/**
	 * 팝업 이벤트 리스너 입력 메소드 
	 * @param l : 입력된 OnPopupBtnClickListener
	 **/
	public void setOnPopupBtnClickListener(OnPopupBtnClickListener l)
	{
		// Replaces any earlier listener; only the latest one gets button events.
		this.onPopupBtnClickListener = l;
	}
}

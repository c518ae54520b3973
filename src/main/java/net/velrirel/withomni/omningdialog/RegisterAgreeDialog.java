/*
 * Builds, entirely in code, a popup that shows the personal-data collection terms and asks the
 * user to agree before registering. A transparent, untitled window holds a vertical panel with the
 * formatted terms text and, below it, a row with two buttons. OK closes this popup and opens
 * RegisterDialog; Cancel only closes it. Every size and margin goes through Lib.intRatio, with
 * true passed for widths and left margins and false for heights, top margins and text size.
 */
package net.velrirel.withomni.omningdialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.Html;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.velrirel.withomni.R;
import net.velrirel.withomni.omningutil.Lib;

public class RegisterAgreeDialog extends Dialog {
	private Context context;
	
	public RegisterAgreeDialog(Context context) {
		super(context);
		
		this.context = context;
		
		// A transparent window background leaves only the popup drawable of the panel visible.
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// Android needs window features requested before setContentView, so this stays ahead of
		// the content setup.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setCanceledOnTouchOutside(true);
		
		LinearLayout BgFrameLayout = new LinearLayout(context);
		BgFrameLayout.setOrientation(LinearLayout.VERTICAL);
		// The panel width is scaled from 500 and its height follows the content; the same params
		// are handed to setContentView.
		FrameLayout.LayoutParams BgFrameLP = new FrameLayout.LayoutParams(Lib.intRatio(context, true, 500), FrameLayout.LayoutParams.WRAP_CONTENT);
		BgFrameLayout.setBackgroundResource(R.drawable.popup);
		BgFrameLayout.setLayoutParams(BgFrameLP);
		setContentView(BgFrameLayout, BgFrameLP);
		
		// 동의
		TextView titleTextview;
		LinearLayout.LayoutParams titleTextviewLP;
		titleTextview = new TextView(context);
		// The text is 400 wide with margins of 50 left and top, which keeps it inset inside the
		// 500-wide panel.
		titleTextviewLP = new LinearLayout.LayoutParams(Lib.intRatio(context, true, 400), LinearLayout.LayoutParams.WRAP_CONTENT);
		titleTextviewLP.setMargins(Lib.intRatio(context, true, 50), Lib.intRatio(context, false, 50), 0, 0);
		titleTextview.setLayoutParams(titleTextviewLP);
		titleTextview.setBackgroundColor(Color.TRANSPARENT);
		// The size is set in raw pixels so the scaled value from Lib.intRatio is used unchanged.
		titleTextview.setTextSize(TypedValue.COMPLEX_UNIT_PX, Lib.intRatio(context, false, 20));
		titleTextview.setTextColor(Color.BLACK);

		String tempStr = "<b><big>\u25a0 수집하는 개인정보의 항목</big></b>";
		String tempStr2 = "";

		tempStr2 = "<br/>" +
				"옴니튜터는 서비스 제공에 필요한 계정 관리를 위해 사용자 이메일 계정과 프로필 이름을 필수항목으로 " +
				"수집합니다." +
				"<br/><br/>" +
				"<b><big>\u25a0 개인 정보 수집및 이용목적</big></b>" +
				"<br/>" +
				"옴니튜터는 사용자가 서비스 이용을 통해 지인의 정보 검색을 제공하게 됩니다. " +
				"본인 확인을 위해 등록된 메일계정 확인을 통해 회원으로 등록됩니다." +
				"<br/>" +
				"수집된 메일계정을 통해 서비스와 관련된 정보를 제공할 수 있습니다." +
				"<br/><br/>" +
				"<b><big>\u25a0 개인정보 보유 및 이용기간</big></b>" +
				"<br/>" +
				"옴니튜터는 개인정보를 서비스 이용을 위한 목적으로 보유되며, " +
				"동의한 서비스 이외의 목적에는 사용하지 않는 것을 원칙으로 합니다. " +
				"본인의 의사에 따라 계정을 휴면 상태로 전환할 수 있습니다.";

		// Html.fromHtml turns the tags into bold, enlarged headings and line breaks.
		titleTextview.setText(Html.fromHtml(tempStr + tempStr2));

		
		FrameLayout btnBaseFrame;
		LinearLayout.LayoutParams btnBaseFrameLP;
		btnBaseFrame = new FrameLayout(context);
		// The button row spans the full panel width of 500, is 80 high and sits 30 below the text.
		btnBaseFrameLP = new LinearLayout.LayoutParams(Lib.intRatio(context, true, 500),
			Lib.intRatio(context, false, 80));
		btnBaseFrameLP.setMargins(0, Lib.intRatio(context, false, 30), 0, 0);
		btnBaseFrame.setLayoutParams(btnBaseFrameLP);
		
		// 확인 버튼
		Button okBtn;
		FrameLayout.LayoutParams okBtnLP;
		okBtn = new Button(context);
		okBtnLP = new FrameLayout.LayoutParams(Lib.intRatio(context, true, 106), 
				Lib.intRatio(context, false, 41));
		// Buttons are placed by left margin inside the FrameLayout: OK at 120 and Cancel at 270,
		// each 106 wide, so OK spans 120 to 226 and Cancel 270 to 376, leaving a gap of 44.
		okBtnLP.setMargins(Lib.intRatio(context, true, 120), 
				Lib.intRatio(context, false, 0), 0, 
				Lib.intRatio(context, false, 0));
		okBtn.setLayoutParams(okBtnLP);
		
		StateListDrawable okBtnSLD;
		okBtnSLD = new StateListDrawable();
		// A negated attribute matches when the state is absent, so the first image shows normally
		// and the second while pressed.
		okBtnSLD.addState(new int[]
				{ -android.R.attr.state_pressed }, context.getResources().getDrawable(R.drawable.btn_popup_ok));
		okBtnSLD.addState(new int[]
				{ android.R.attr.state_pressed }, context.getResources().getDrawable(R.drawable.btn_popup_ok_select));
		okBtn.setBackgroundDrawable(okBtnSLD);
		okBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This popup closes before RegisterDialog opens, so only the registration form
				// stays on screen; it is built with the stored context.
				dismiss();
				RegisterDialog regiDialog = new RegisterDialog(RegisterAgreeDialog.this.context);
				regiDialog.show();
			}
		});
		
		// 취소 버튼
		Button cancelBtn;
		FrameLayout.LayoutParams cancelBtnLP;
		cancelBtn = new Button(context);
		cancelBtnLP = new FrameLayout.LayoutParams(Lib.intRatio(context, true, 106), 
				Lib.intRatio(context, false, 41));
		cancelBtnLP.setMargins(Lib.intRatio(context, true, 270), 
				Lib.intRatio(context, false, 0), 0, 
				Lib.intRatio(context, false, 0));
		cancelBtn.setLayoutParams(cancelBtnLP);
		
		StateListDrawable cancelBtnSLR;
		cancelBtnSLR = new StateListDrawable();
		cancelBtnSLR.addState(new int[]
				{ -android.R.attr.state_pressed }, context.getResources().getDrawable(R.drawable.btn_popup_cancel));
		cancelBtnSLR.addState(new int[]
				{ android.R.attr.state_pressed }, context.getResources().getDrawable(R.drawable.btn_popup_cancel_select));
		cancelBtn.setBackgroundDrawable(cancelBtnSLR);
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Cancel closes the popup without opening the registration form.
				dismiss();
			}
		});
		
		btnBaseFrame.addView(okBtn);
		btnBaseFrame.addView(cancelBtn);
		
		// Adding the text before the button row puts the terms above the buttons in the vertical
		// panel.
		BgFrameLayout.addView(titleTextview);
		BgFrameLayout.addView(btnBaseFrame);
	}
}

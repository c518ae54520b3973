/*
 * Builds its whole layout in code at fixed design sizes converted through Lib.intRatio: an edit
 * box and two image buttons over a background image. The caller creates it with the current name,
 * sets the listener, then calls show. The new name leaves only through onNameChanged; the dialog
 * renames nothing itself.
 */
package com.tormelor.omnilecturewidget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.tormelor.omnilecturewidget.R;
import com.tormelor.omnilecturewidget.util.Lib;

/**
 * Popup asking a new name for a folder or note, pre-filled with the current one. OK with a
 * non-empty name reports it to the OnNameChangedListener and closes; Cancel only closes.
 * Laid out in 527 by 278 design units like the new-folder popup.
 */
public class RenameDialog extends Dialog {
	public interface OnNameChangedListener {
		void onNameChanged(String newNameStr);
	}

	private OnNameChangedListener onNameChangedListener;
	private EditText nameEt;

	public RenameDialog(Context context, String currentName) {
		super(context);

		FrameLayout dialogFrame = new FrameLayout(context);
		dialogFrame.setBackgroundResource(R.drawable.pl_popup_rename);
		// Design size of 527 by 278 units; the child margins below use the same units.
		FrameLayout.LayoutParams dialogParams = new FrameLayout.LayoutParams(Lib.intRatio(true, 527), Lib.intRatio(false, 278));
		dialogFrame.setLayoutParams(dialogParams);

		// A transparent window background, so only the popup image is seen.
		getWindow().setBackgroundDrawable(new ColorDrawable(0));
		// Must run before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setCancelable(true);
		setContentView(dialogFrame, dialogParams);

		nameEt = new EditText(context);
		// A 377-unit box centred horizontally, 108 units from the top.
		FrameLayout.LayoutParams nameEtParams = new FrameLayout.LayoutParams(Lib.intRatio(true, 377), Lib.intRatio(false, 41), Gravity.CENTER_HORIZONTAL);
		nameEtParams.topMargin = Lib.intRatio(false, 108);
		nameEt.setLayoutParams(nameEtParams);
		nameEt.setBackgroundResource(R.drawable.edit_box);
		// The text size is set in pixels from a converted width, so it scales with the popup.
		nameEt.setTextSize(TypedValue.COMPLEX_UNIT_PX, Lib.intRatio(true, 20));
		nameEt.setTextColor(0xff333333);
		nameEt.setSingleLine();
		nameEt.setHint(context.getString(R.string.str_rename_hint));
		nameEt.setPadding(10, 0, 0, 0);
		if (currentName != null) {
			nameEt.setText(currentName);
			// The cursor goes to the end of the pre-filled name; a null name leaves the box empty
			// with the hint shown.
			nameEt.setSelection(currentName.length());
		}
		dialogFrame.addView(nameEt);

		// Buttons at left 126 and 292: with their 106-unit width this leaves 126 units to the
		// left, 60 between and 129 to the right.
		Button okBtn = makeButton(context, R.drawable.btn_popup_ok, R.drawable.btn_popup_ok_select, 126);
		okBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String newName = nameEt.getText().toString();
				// An empty name keeps the popup open and reports nothing; a name of only spaces
				// passes this check.
				if (newName.length() == 0)
					return;
				// Without a listener, OK just closes.
				if (onNameChangedListener != null)
					onNameChangedListener.onNameChanged(newName);
				dismiss();
			}
		});
		dialogFrame.addView(okBtn);

		Button cancelBtn = makeButton(context, R.drawable.btn_popup_cancel, R.drawable.btn_popup_cancel_select, 292);
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		dialogFrame.addView(cancelBtn);

		WindowManager.LayoutParams params = getWindow().getAttributes();
		// Dims the screen behind the popup, on a scale from 0 (none) to 1 (full).
		params.dimAmount = 0.6f;
		getWindow().setAttributes(params);
	}

	private Button makeButton(Context context, int normalResId, int pressedResId, int left) {
		Button btn = new Button(context);
		StateListDrawable sld = new StateListDrawable();
		// Two states, not pressed and pressed, so each button swaps its image while held.
		sld.addState(new int[] { -android.R.attr.state_pressed }, context.getResources().getDrawable(normalResId));
		sld.addState(new int[] { android.R.attr.state_pressed }, context.getResources().getDrawable(pressedResId));
		btn.setBackgroundDrawable(sld);
		// Both buttons share size and top (188 units); only the left margin differs.
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(Lib.intRatio(true, 106), Lib.intRatio(false, 41), Gravity.LEFT | Gravity.TOP);
		lp.leftMargin = Lib.intRatio(true, left);
		lp.topMargin = Lib.intRatio(false, 188);
		btn.setLayoutParams(lp);
		btn.setPadding(0, 0, 0, 0);
		return btn;
	}

	public void setOnNameChangedListener(OnNameChangedListener onNameChangedListener) {
		this.onNameChangedListener = onNameChangedListener;
	}
}

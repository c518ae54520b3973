/*
 * Shows a title-less dialog with a drawable window background and one centered grey line of text
 * from a string resource. It closes on a touch outside the dialog.
 */
package com.tormelor.omni_tutor.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tormelor.omni_tutor.R;
import com.tormelor.omnilecturewidget.util.Lib;

public class PenSleepInfoDialog extends Dialog {

	public PenSleepInfoDialog(Context context) {
		super(context);

		getWindow().setBackgroundDrawableResource(R.drawable.equilpen_sleep_info);
		// Android requires window features to be requested before content is added, so this must
		// stay ahead of addContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setCanceledOnTouchOutside(true);
		
		TextView msgTextView = new TextView(context);
		
		FrameLayout.LayoutParams msgTextViewLP = new FrameLayout.LayoutParams(
				Lib.intRatio(true, 480),
				Lib.intRatio(false, 125));

		msgTextViewLP.setMargins(0, Lib.intRatio(false, 110), 0, 0);
		
		msgTextView.setLayoutParams(msgTextViewLP);
		
		msgTextView.setTextColor(Color.rgb(102, 102, 102));
		msgTextView.setGravity(Gravity.CENTER);
		// The size is given in pixels because Lib.intRatio already returns a scaled value, and a
		// scaled unit would apply scaling a second time.
		msgTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Lib.intRatio(true, 25));
		msgTextView.setText(context.getString(R.string.str_equil_wakeup_msg));
		
		// The text view's 110-unit top margin places it below the upper part of the background
		// drawable.
		this.addContentView(msgTextView, msgTextViewLP);
	}

}

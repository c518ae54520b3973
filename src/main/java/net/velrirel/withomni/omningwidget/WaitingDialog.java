package net.velrirel.withomni.omningwidget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * Modal "please wait" indicator: a spinning progress bar with no title that the user cannot cancel.
 * Callers use only the Dialog methods show, dismiss and isShowing; a second show while showing and a
 * dismiss while hidden do nothing.
 */
public class WaitingDialog extends Dialog {

	public WaitingDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(0));
		setCancelable(false);
		setCanceledOnTouchOutside(false);
		setContentView(new ProgressBar(context));
	}
}

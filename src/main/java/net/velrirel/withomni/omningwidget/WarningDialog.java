package net.velrirel.withomni.omningwidget;

import android.app.AlertDialog;
import android.content.Context;

import net.velrirel.withomni.R;

/**
 * Non-blocking alert that shows one message under the warning title with a single close button.
 */
public class WarningDialog {

	public static AlertDialog showWarningDialog(Context ctx, String message) {
		return new AlertDialog.Builder(ctx).setTitle(R.string.warning_title).setMessage(message).setPositiveButton(R.string.close_title, null).show();
	}
}

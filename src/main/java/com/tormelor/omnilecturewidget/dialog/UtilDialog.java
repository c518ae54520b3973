/*
 * Builds the app's custom-styled popups in code and shows them, plus a stock information box. The
 * two custom builders work the same way: a vertical frame with the popup background, an optional
 * title and message, then a centred row of image buttons. Every size and margin comes from
 * Lib.intRatio or Lib.floatRatio, so they scale with the screen and are 0 until Lib's window
 * fields are set, as Lib.init does. Each button runs the caller's listener first and then
 * dismisses the dialog; cancelling with back or an outside touch calls neither listener.
 */
package com.tormelor.omnilecturewidget.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tormelor.omnilecturewidget.R;
import com.tormelor.omnilecturewidget.util.Lib;

public class UtilDialog {
    /**
     * Shows a confirm/cancel popup, with OK on the left and cancel on the right; both listeners
     * must be non-null, since the button handlers call them directly.
     */
    static public void trashDeleteDiaLog(Context context, String title, String strText, final DialogInterface.OnClickListener positiveListener, final DialogInterface.OnClickListener negativeListener) {
        LinearLayout dialogFrame = new LinearLayout(context);
        // The frame carries the popup artwork itself, so the dialog window is made transparent
        // below to let only this drawable show.
        dialogFrame.setBackgroundResource(R.drawable.popup);
        dialogFrame.setOrientation(LinearLayout.VERTICAL);

        LinearLayout.LayoutParams dialogParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        
        dialogFrame.setLayoutParams(dialogParams);
        final Dialog dialog = new Dialog(context);
    	// A zero colour is fully transparent, which hides the default window frame around the
    	// popup drawable.
    	dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialog.setCancelable(true);
        dialog.setContentView(dialogFrame, dialogParams);
        // The dialog is shown before its children are added; views added to the attached frame
        // afterwards are still laid out.
        dialog.show();

        // Title and message are each optional; a null skips the view entirely, so the button row
        // moves up instead of leaving blank space.
        if(title != null) {
	        TextView titleText = new TextView(context);
	        titleText.setText(title);
	        titleText.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
	        // The size is in raw pixels scaled by height, e.g. 26 on a 1920-high screen is
	        // 1920*26/1280 = 39 px.
	        titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, Lib.floatRatio(false, 26));
	        
	        LinearLayout.LayoutParams titletextParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	        titletextParams.setMargins(0, Lib.intRatio(false, 20), 0, 0);
	        titleText.setLayoutParams(titletextParams);
	        dialogFrame.addView(titleText);
        }

        if(strText != null) {
	        TextView strTextView = new TextView(context);
	        strTextView.setText(strText);
	        strTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Lib.floatRatio(false, 20));
	        
	        LinearLayout.LayoutParams strTextViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	        // Horizontal insets scale by width and the top inset by height, so the message keeps
	        // the same proportions on any screen.
	        strTextViewParams.setMargins(Lib.intRatio(true, 30), Lib.intRatio(false, 14), Lib.intRatio(true, 30), 0);
	        strTextView.setLayoutParams(strTextViewParams);
	        dialogFrame.addView(strTextView);
        }
        
        // Row that holds the buttons, with a top margin of 20 and a bottom margin of 30 in height
        // units so they clear the bottom edge of the popup art.
        LinearLayout btnLineLayout = new LinearLayout(context);
        btnLineLayout.setOrientation(LinearLayout.HORIZONTAL);
        btnLineLayout.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams btnLineLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        btnLineLayoutParams.setMargins(0, Lib.intRatio(false, 20), 0, Lib.intRatio(false, 30));
        btnLineLayout.setLayoutParams(btnLineLayoutParams);
        dialogFrame.addView(btnLineLayout);
        
        Button popupBtn = new Button(context);
        StateListDrawable btn1ListDrawable = new StateListDrawable();
        // The unpressed entry is added first and the pressed entry second, so each state gets its
        // own image.
        btn1ListDrawable.addState(new int[] {-android.R.attr.state_pressed}, context.getResources().getDrawable(R.drawable.btn_popup_ok));
        btn1ListDrawable.addState(new int[] {android.R.attr.state_pressed}, context.getResources().getDrawable(R.drawable.btn_popup_ok_select));
        popupBtn.setBackgroundDrawable(btn1ListDrawable);
        // Fixed button size in design pixels, e.g. 106 wide on a 1080-wide screen is
        // (int)(1080*106/800) = 143 px, and 41 high on 1920 gives (int)61.5 = 61 px.
        LinearLayout.LayoutParams popupBtnParams = new LinearLayout.LayoutParams(Lib.intRatio(true, 106), Lib.intRatio(false, 41));
        popupBtn.setLayoutParams(popupBtnParams);
        popupBtn.setPadding(0, 0, 0, 0);
        btnLineLayout.addView(popupBtn);
        
        popupBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	// The listener gets the dialog and BUTTON_POSITIVE, as a stock AlertDialog button
            	// would pass them, and it runs before dismiss.
            	positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
            	dialog.dismiss();
            }
        });
        
        Button popupBtn1 = new Button(context);
        StateListDrawable btn2ListDrawable = new StateListDrawable();
        btn2ListDrawable.addState(new int[] {-android.R.attr.state_pressed}, context.getResources().getDrawable(R.drawable.btn_popup_cancel));
        btn2ListDrawable.addState(new int[] {android.R.attr.state_pressed}, context.getResources().getDrawable(R.drawable.btn_popup_cancel_select));
        popupBtn1.setBackgroundDrawable(btn2ListDrawable);
        LinearLayout.LayoutParams popupBtn1Params = new LinearLayout.LayoutParams(Lib.intRatio(true, 106), Lib.intRatio(false, 41));
        // The left margin is the only gap between the two buttons in the centred row.
        popupBtn1Params.setMargins(Lib.intRatio(true, 70), 0, 0, 0);
        popupBtn1.setLayoutParams(popupBtn1Params);
        popupBtn1.setPadding(0, 0, 0, 0);
        btnLineLayout.addView(popupBtn1);
        
        popupBtn1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	// Same order as OK: the negative listener runs first, then the dialog closes.
            	negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
            	dialog.dismiss();
            }
        });
        // The dim level is applied after show() through the window attributes, darkening what is
        // behind the popup to 60 percent.
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.dimAmount = 0.60f;
        dialog.getWindow().setAttributes(params);
    }

    /**
     * Same layout as the two-button popup but with only the OK button; positiveListener must be
     * non-null for the same reason.
     */
    static public void oneBtnDialog(Context context, String title, String msg, final DialogInterface.OnClickListener positiveListener) {
        LinearLayout dialogFrame = new LinearLayout(context);
        dialogFrame.setBackgroundResource(R.drawable.popup);
        dialogFrame.setOrientation(LinearLayout.VERTICAL);

        LinearLayout.LayoutParams dialogParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        
        dialogFrame.setLayoutParams(dialogParams);
        final Dialog dialog = new Dialog(context);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialog.setCancelable(true);
        dialog.setContentView(dialogFrame, dialogParams);
        dialog.show();

        if(title != null) {
	        TextView titleText = new TextView(context);
	        titleText.setText(title);
	        titleText.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
	        titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, Lib.floatRatio(false, 26));
	        
	        LinearLayout.LayoutParams titletextParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	        titletextParams.setMargins(0, Lib.intRatio(false, 20), 0, 0);
	        titleText.setLayoutParams(titletextParams);
	        dialogFrame.addView(titleText);
        }

        if(msg != null) {
	        TextView strTextView = new TextView(context);
	        strTextView.setText(msg);
	        strTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Lib.floatRatio(false, 20));
	        
	        LinearLayout.LayoutParams strTextViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	        strTextViewParams.setMargins(Lib.intRatio(true, 30), Lib.intRatio(false, 14), Lib.intRatio(true, 30), 0);
	        strTextView.setLayoutParams(strTextViewParams);
	        dialogFrame.addView(strTextView);
        }
        
        LinearLayout btnLineLayout = new LinearLayout(context);
        btnLineLayout.setOrientation(LinearLayout.HORIZONTAL);
        btnLineLayout.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams btnLineLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        btnLineLayoutParams.setMargins(0, Lib.intRatio(false, 20), 0, Lib.intRatio(false, 30));
        btnLineLayout.setLayoutParams(btnLineLayoutParams);
        dialogFrame.addView(btnLineLayout);
        
        Button popupBtn = new Button(context);
        StateListDrawable btn1ListDrawable = new StateListDrawable();
        btn1ListDrawable.addState(new int[] {-android.R.attr.state_pressed}, context.getResources().getDrawable(R.drawable.btn_popup_ok));
        btn1ListDrawable.addState(new int[] {android.R.attr.state_pressed}, context.getResources().getDrawable(R.drawable.btn_popup_ok_select));
        popupBtn.setBackgroundDrawable(btn1ListDrawable);
        LinearLayout.LayoutParams popupBtnParams = new LinearLayout.LayoutParams(Lib.intRatio(true, 106), Lib.intRatio(false, 41));
        popupBtn.setLayoutParams(popupBtnParams);
        popupBtn.setPadding(0, 0, 0, 0);
        btnLineLayout.addView(popupBtn);
        
        popupBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
            	dialog.dismiss();
            }
        });

        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.dimAmount = 0.60f;
        dialog.getWindow().setAttributes(params);
    }

    /**
     * Shows a stock AlertDialog with an OK button that only closes it, and returns the dialog, or
     * null when nothing was shown.
     */
    public static AlertDialog showInfoDialog(Context ctx, String titleStr, String msgStr) {
        AlertDialog dialog = null;
        
        // ctx must be an Activity or the cast throws; showing a dialog for an activity that is
        // finishing is skipped, and the method returns null.
        if (!((Activity) ctx).isFinishing()) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(ctx);
            alertDialog.setCancelable(true);
            // The info icon appears only together with a title.
            if (titleStr != null) {
                alertDialog.setIcon(android.R.drawable.ic_dialog_info);
                alertDialog.setTitle(titleStr);
            }
            alertDialog.setMessage(msgStr);
            alertDialog.setPositiveButton("OK", null);
            dialog = alertDialog.show();
        }
        return dialog;
    }
}

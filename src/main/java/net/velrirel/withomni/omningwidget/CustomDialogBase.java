/*
 * A popup dialog with a title and a close button, sized and laid out by scaling 800x1280 reference
 * coordinates with Lib.intRatio. Callers add up to three buttons with setPopupBtn, set an
 * OnPopupBtnClickListener, and then call show, which places the buttons in a centred row before
 * showing the dialog. Every click, the close button included, goes to that one listener, so it
 * must be set before the user can tap anything.
 */
package net.velrirel.withomni.omningwidget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import net.velrirel.withomni.R;
import net.velrirel.withomni.omningutil.Lib;

public class CustomDialogBase extends Dialog {

	/**
	 * EXIT is sent only by the close button, after the dialog has been dismissed.
	 */
	public static enum PopupBtnType {
		LEFT, MIDDLE, RIGHT, EXIT
	}

	/**
	 * Root view. Each child is placed by its left and top margins inside it.
	 */
	private FrameLayout bgFrameLayout;
	/**
	 * Buttons stay null until setPopupBtn creates them. show() decides between the two-slot and
	 * three-slot layout based on whether middleBtn is null.
	 */
	private PopupButton leftBtn = null;
	private PopupButton middleBtn = null;
	private PopupButton rightBtn = null;
	/**
	 * Popup size in pixels, worked out once from the 683x506 reference size.
	 */
	private int popupWidth;
	private int popupheight;

	private Context context;

	private OnPopupBtnClickListener onPopupBtnClickListener;

	public CustomDialogBase(Context context, String titleStr) {
		super(context);
		popupWidth = Lib.intRatio(context, true, 683);
		popupheight = Lib.intRatio(context, false, 506);
		this.context = context;
		// A fully transparent window background, so only the listpopup_bg drawable shows.
		this.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		// Window features have to be requested before setContentView adds content.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setCanceledOnTouchOutside(true);

		bgFrameLayout = new FrameLayout(context);
		bgFrameLayout
				.setBackgroundResource(R.drawable.listpopup_bg);
		setContentView(bgFrameLayout, new FrameLayout.LayoutParams(popupWidth,
				popupheight));

		// title
		TextView titleTextView = new TextView(context);
		FrameLayout.LayoutParams titleTextViewLP = new FrameLayout.LayoutParams(
				Lib.intRatio(context, true, 544), Lib.intRatio(
						context, false, 52));
		// The title starts 68 reference px from the left and is 544 wide, so it ends at 612, where
		// the close button begins.
		titleTextViewLP.setMargins(Lib.intRatio(context, true, 68),
				Lib.intRatio(context, false, 16), 0, 0);
		titleTextView.setLayoutParams(titleTextViewLP);
		titleTextView.setText(titleStr);
		titleTextView.setGravity(Gravity.CENTER);
		titleTextView.setPadding(0, 0, 0, 0);
		// Unit 0 is a size in pixels, so the font follows the scaled height: 32 reference px.
		titleTextView.setTextSize(0, Lib.intRatio(context,
				false, 32));
		titleTextView.setTextColor(Color.argb(0xff, 0x65, 0x66, 0x63));
		bgFrameLayout.addView(titleTextView);

		// close
		Button closeBtn = new Button(context);
		FrameLayout.LayoutParams closeBtnLP = new FrameLayout.LayoutParams(
				Lib.intRatio(context, true, 52), Lib
						.intRatio(context, false, 52));
		closeBtnLP.setMargins(Lib.intRatio(context, true, 612),
				Lib.intRatio(context, false, 16), 0, 0);
		closeBtn.setLayoutParams(closeBtnLP);
		closeBtn.setBackgroundResource(R.drawable.close);
		closeBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The dialog is dismissed first, and then the listener is told EXIT.
				CustomDialogBase.this.dismiss();
				onPopupBtnClickListener.onPopupBtnClick(PopupBtnType.EXIT);

			}
		});
		bgFrameLayout.addView(closeBtn);
	}

	/**
	 * Each call makes a new button and adds it to the frame. The field keeps the latest button for
	 * that type. show() later casts its layout params to FrameLayout.LayoutParams.
	 */
	public void setPopupBtn(PopupBtnType btnType, String btnText) {
		switch (btnType) {
		case LEFT:
			leftBtn = new PopupButton(context, btnText);
			leftBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					onPopupBtnClickListener.onPopupBtnClick(PopupBtnType.LEFT);
				}
			});

			bgFrameLayout.addView(leftBtn);
			break;

		case MIDDLE:
			middleBtn = new PopupButton(context, btnText);
			middleBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					onPopupBtnClickListener.onPopupBtnClick(PopupBtnType.MIDDLE);
				}
			});
			bgFrameLayout.addView(middleBtn);
			break;
		case RIGHT:
			rightBtn = new PopupButton(context, btnText);
			rightBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					onPopupBtnClickListener.onPopupBtnClick(PopupBtnType.RIGHT);
				}
			});
			bgFrameLayout.addView(rightBtn);
			break;
		}
	}

	/**
	 * Button positions are set here, not in setPopupBtn, so they match whichever buttons exist
	 * when the dialog is shown. widthOffset is the gap between the left edges of neighbouring
	 * buttons.
	 */
	public void show() {
		int widthOffset = Lib.intRatio(context, true, 167);
		// popup-button View position Calculating
		if (middleBtn == null) {

			// button center x offset
			int offSetX = (popupWidth - (widthOffset + Lib.intRatio(context,
					true, PopupButton.getBtnWidth()))) / 2;

			if (leftBtn != null) {

				FrameLayout.LayoutParams btnLayoutParams = (FrameLayout.LayoutParams) leftBtn
						.getLayoutParams();
				// A top margin of 440 of the 506 reference height puts the buttons along the
				// bottom edge.
				btnLayoutParams.setMargins(offSetX, Lib.intRatio(context,
						false, 440), 0, 0);
				leftBtn.setLayoutParams(btnLayoutParams);
			}

			if (rightBtn != null) {
				FrameLayout.LayoutParams btnLayoutParams = (FrameLayout.LayoutParams) rightBtn
						.getLayoutParams();
				btnLayoutParams.setMargins(offSetX + widthOffset,
						Lib.intRatio(context, false, 440), 0, 0);
				rightBtn.setLayoutParams(btnLayoutParams);
			}

		} else {

			// Three slots span two gaps plus one button width. With a 150 px button, the left edge
			// is (683-334-150)/2 = 99, followed by 266 and 433.
			int offSetX = (popupWidth - ((widthOffset * 2) + Lib.intRatio(
					context, true, PopupButton.getBtnWidth()))) / 2;

			if (leftBtn != null) {

				FrameLayout.LayoutParams btnLayoutParams = (FrameLayout.LayoutParams) leftBtn
						.getLayoutParams();
				btnLayoutParams.setMargins(offSetX, Lib.intRatio(context,
						false, 440), 0, 0);
				leftBtn.setLayoutParams(btnLayoutParams);
			}

			if (middleBtn != null) {

				FrameLayout.LayoutParams btnLayoutParams = (FrameLayout.LayoutParams) middleBtn
						.getLayoutParams();
				btnLayoutParams.setMargins(offSetX + widthOffset, Lib
						.intRatio(context, false, 440), 0, 0);
				middleBtn.setLayoutParams(btnLayoutParams);
			}

			if (rightBtn != null) {
				FrameLayout.LayoutParams btnLayoutParams = (FrameLayout.LayoutParams) rightBtn
						.getLayoutParams();
				btnLayoutParams.setMargins((widthOffset * 2) + offSetX, Lib
						.intRatio(context, false, 440), 0, 0);
				rightBtn.setLayoutParams(btnLayoutParams);
			}
		}

		// The dialog is shown only after every button has its final margins.
		super.show();
	}

	public void setOnPopupBtnClickListener(
			OnPopupBtnClickListener onPopupBtnClickListener) {
		this.onPopupBtnClickListener = onPopupBtnClickListener;
	}

	public interface OnPopupBtnClickListener {
		/**
		 * 
		 * @param btnType
		 *            LEFT,MIDDLE,RIGHT or EXIT
		 */
		void onPopupBtnClick(PopupBtnType btnType);
	}

	/**
	 * The button for the given type must already exist through setPopupBtn. EXIT does nothing
	 * here.
	 */
	public void setPopupBtnEnable(PopupBtnType btnType, boolean state) {
		switch (btnType) {
		case LEFT:
			leftBtn.setEnabled(state);
			break;
		case MIDDLE:
			middleBtn.setEnabled(state);
			break;
		case RIGHT:
			rightBtn.setEnabled(state);
			break;
		}
	}
}

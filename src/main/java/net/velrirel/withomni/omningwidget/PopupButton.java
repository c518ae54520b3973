/*
 * Builds a popup-dialog button whose background swaps between two drawables while pressed and
 * which is dimmed when disabled. The three constructors differ in size, text color and text size.
 * The default size is held in static fields shared by every instance. The last constructor
 * overwrites those fields, which changes the size that later buttons from the first two
 * constructors, and the static getters, then use.
 */
package net.velrirel.withomni.omningwidget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.StateListDrawable;
import android.util.TypedValue;
import android.widget.Button;
import android.widget.FrameLayout;

import net.velrirel.withomni.R;
import net.velrirel.withomni.omningutil.Lib;

public class PopupButton extends Button
{

	/**
	 * These are shared by all instances; the first two constructors pass them through
	 * Lib.intRatio, while getBtnWidth and getBtnHeight return them unchanged.
	 */
	private static int btnWidth = 106;
	private static int btnHeight = 41;

	public PopupButton(Context context, String btnText)
	{
		super(context);

		setLayoutParams(new FrameLayout.LayoutParams(Lib.intRatio(context, true, btnWidth), Lib.intRatio(context, false, btnHeight)));

		StateListDrawable btnSLD = new StateListDrawable();
		// A minus sign negates a state, so the first drawable shows whenever the button is not
		// pressed and the second while it is.
		btnSLD.addState(new int[] { -android.R.attr.state_pressed }, context.getResources().getDrawable(R.drawable.btn_popup));
		btnSLD.addState(new int[] { android.R.attr.state_pressed }, context.getResources().getDrawable(R.drawable.btn_popup_select));

		setBackgroundDrawable(btnSLD);

		setText(btnText);

		setPadding(0, 0, 0, Lib.intRatio(context, false, 5));
		setTextSize(TypedValue.COMPLEX_UNIT_PX, Lib.intRatio(context, false, 20));
		setTextColor(Color.WHITE);
	}
	
	public PopupButton(Context context, String btnText, int btnColor, float textSize)
	{
		super(context);

		setLayoutParams(new FrameLayout.LayoutParams(Lib.intRatio(context, true, btnWidth), Lib.intRatio(context, false, btnHeight)));

		StateListDrawable btnSLD = new StateListDrawable();
		btnSLD.addState(new int[] { -android.R.attr.state_pressed }, context.getResources().getDrawable(R.drawable.btn_popup));
		btnSLD.addState(new int[] { android.R.attr.state_pressed }, context.getResources().getDrawable(R.drawable.btn_popup_select));

		setBackgroundDrawable(btnSLD);

		setText(btnText);

		setPadding(0, 0, 0, Lib.intRatio(context, false, 5));
		setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		setTextColor(btnColor);
	}
	
	public PopupButton(Context context, String btnText, int btnColor, float textSize, int width, int height)
	{
		super(context);

		// These values are stored as given, and the first two constructors pass them through
		// Lib.intRatio again when they later read them.
		btnWidth = width;
		btnHeight = height;

		setLayoutParams(new FrameLayout.LayoutParams(width, height));

		StateListDrawable btnSLD = new StateListDrawable();
		btnSLD.addState(new int[] { -android.R.attr.state_pressed }, context.getResources().getDrawable(R.drawable.btn_popup));
		btnSLD.addState(new int[] { android.R.attr.state_pressed }, context.getResources().getDrawable(R.drawable.btn_popup_select));

		setBackgroundDrawable(btnSLD);

		setText(btnText);

		setPadding(0, 0, 0, Lib.intRatio(context, false, 5));
		setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		setTextColor(btnColor);
	}
	
	public static int getBtnWidth()
	{
		return btnWidth;
	}
	
	public static int getBtnHeight()
	{
		return btnHeight;
	}
	
	@SuppressLint("NewApi")
	@Override
	public void setEnabled(boolean enabled)
	{
		super.setEnabled(enabled);
		
		// A disabled button is drawn at 40 percent opacity, and re-enabling restores it to full
		// opacity.
		if (enabled == true)
		{
			setAlpha(1.0f);
		}
		else
		{
			setAlpha(0.4f);
		}
	}
}

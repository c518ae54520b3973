/*
 * Builds one fixed-width list row from an optional left icon, a single-line text and an optional
 * right icon, stacked as children of a FrameLayout and placed by margins. Touch listeners on each
 * child record which part was last touched, for a click handler to read afterwards through
 * getSelectedSubitem. The row also carries a record, a value string and flags for navigation,
 * multi-select and check state. In multi-select mode the left icon is swapped for a checkbox
 * image.
 */
package net.velrirel.withomni.omningwidget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import net.velrirel.withomni.R;
import net.velrirel.withomni.omningutil.Lib;

public class ListSingleLineItem extends FrameLayout
{
	/**
	 * Names the child view that last received a touch; it stays NONE until one of them is touched.
	 */
	public static enum SubItemType {NONE, LEFT_ICON, ITEM_TEXT, RIGHT_ICON};
	
	private Context context;
	private Bitmap leftIcon;
	private Bitmap rightIcon;
	private ImageView leftIconIV;

	private int listWidth;
	private int defaultIconHeight = 33;
	private int textLeftOffset = 0;
	private int textRightOffset = 0;
	private String itemText;
	private String itemValue;
	private Object record;
	private SubItemType selectedSubItem = SubItemType.NONE;
	private boolean isNavigationItem = false;
	private boolean isChecked = false;
	private boolean isMultiSelectMode = false;

	public ListSingleLineItem(Context context, int leftIconResID, String itemText, int rightIconResID)
	{
		super(context);
		initItem(context, leftIconResID, itemText, rightIconResID, null);
	}
	
	public ListSingleLineItem(Context context, int leftIconResID, String itemText, int rightIconResID, String leftIconText)
	{
		super(context);
		initItem(context, leftIconResID, itemText, rightIconResID, leftIconText);
	}
	
	/**
	 * A negative resource ID means that icon is left out, and the text is then offset only by the
	 * icons actually present.
	 */
	private void initItem(Context context, int leftIconResID, String itemText, int rightIconResID, String leftIconText)
	{
		this.context = context;

		listWidth = Lib.intRatio(context, true, 539);
		defaultIconHeight = Lib.intRatio(context, false, defaultIconHeight);
		
		if (leftIconResID >= 0)
		{
			leftIcon = BitmapFactory.decodeResource(context.getResources(), leftIconResID);
			leftIcon = Bitmap.createScaledBitmap(leftIcon, Lib.intRatio(context, true, leftIcon.getWidth()), Lib.intRatio(context, false, leftIcon.getHeight()), true);
			
			leftIconIV = new ImageView(context);
			FrameLayout.LayoutParams leftIconLP = new FrameLayout.LayoutParams(leftIcon.getWidth(), leftIcon.getHeight());
			leftIconLP.setMargins(0, Lib.intRatio(context, true, 5), 0, Lib.intRatio(context, true, 5));
			leftIconIV.setLayoutParams(leftIconLP);
			leftIconIV.setImageBitmap(leftIcon);
			
			// Returning false leaves the touch unconsumed, so the row's normal click handling
			// still runs after the touched part is recorded.
			leftIconIV.setOnTouchListener(new View.OnTouchListener()
			{
				@Override
				public boolean onTouch(View v, MotionEvent event)
				{
					selectedSubItem = SubItemType.LEFT_ICON;
					return false;
				}
			});
			
			addView(leftIconIV);
			
			// The label reuses the icon's layout params, so it is centered on top of the icon
			// rather than placed beside it.
			if (leftIconText != null && leftIconText.length() > 0)
			{
				TextView iconText = new TextView(context);
				iconText.setText(leftIconText);
				iconText.setTextSize(0, Lib.intRatio(context, true, 10));
				iconText.setTextColor(Color.BLACK);
				iconText.setLayoutParams(leftIconLP);
				iconText.setGravity(Gravity.CENTER);
				addView(iconText);
			}
			
			// The text starts after the icon plus a gap; e.g. a 40-pixel icon and a 10-pixel gap
			// give a left offset of 50.
			textLeftOffset = leftIcon.getWidth() + Lib.intRatio(context, true, 10);
		}

		if (rightIconResID >= 0)
		{
			rightIcon = BitmapFactory.decodeResource(context.getResources(), rightIconResID);
			rightIcon = Bitmap.createScaledBitmap(rightIcon, Lib.intRatio(context, true, rightIcon.getWidth()), Lib.intRatio(context, false, rightIcon.getHeight()), true);

			ImageView rightIconIV = new ImageView(context);
			FrameLayout.LayoutParams rightIconLP = new FrameLayout.LayoutParams(rightIcon.getWidth(), rightIcon.getHeight());
			// The left margin pushes the icon to the right edge of listWidth, since FrameLayout
			// children otherwise sit at the top-left.
			rightIconLP.setMargins(listWidth - rightIcon.getWidth(), Lib.intRatio(context, true, 5), 0, Lib.intRatio(context, true, 5));
			rightIconIV.setLayoutParams(rightIconLP);
			rightIconIV.setImageBitmap(rightIcon);
			
			rightIconIV.setOnTouchListener(new View.OnTouchListener()
			{
				@Override
				public boolean onTouch(View v, MotionEvent event)
				{
					selectedSubItem = SubItemType.RIGHT_ICON;
					return false;
				}
			});

			addView(rightIconIV);
			
			textRightOffset = rightIcon.getWidth() + Lib.intRatio(context, true, 10);
		}
		
		this.itemText = itemText;
		TextView itemTextView = new TextView(context);
		// The text fills the width left between the two icon offsets, and its height follows the
		// left icon when there is one, otherwise defaultIconHeight.
		LayoutParams itemTextLP = new LayoutParams(listWidth - (textLeftOffset + textRightOffset), leftIconResID < 0 ? defaultIconHeight : leftIcon.getHeight()); 
		itemTextLP.setMargins(textLeftOffset, Lib.intRatio(context, true, 5), 0, Lib.intRatio(context, true, 5));
		itemTextView.setLayoutParams(itemTextLP);
		// Unit 0 is TypedValue.COMPLEX_UNIT_PX, so the size is given in pixels.
		itemTextView.setTextSize(0, Lib.intRatio(context, true, 20));
		itemTextView.setTextColor(Color.BLACK);
		itemTextView.setText(itemText);
		itemTextView.setSingleLine();
		itemTextView.setEllipsize(TextUtils.TruncateAt.END);
		itemTextView.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				selectedSubItem = SubItemType.ITEM_TEXT;
				return false;
			}
		});
		
		addView(itemTextView);
	}
	
	private ListSingleLineItem getThisItem()
	{
		return this;
	}
	
	/**
	 * Overrides View's tag methods so the record is held in this field instead.
	 */
	public void setTag(Object record)
	{
		this.record = record;
	}
	
	public Object getTag()
	{
		return record;
	}
	
	public SubItemType getSelectedSubitem()
	{
		return selectedSubItem;
	}
	
	public String getItemText()
	{
		return itemText;
	}
	
	public void setItemValue(String itemValue)
	{
		this.itemValue = itemValue;
	}
	
	public String getItemValue()
	{
		return itemValue;
	}
	
	public void setAsNavigationItem()
	{
		isNavigationItem = true;
	}
	
	public boolean isNavigationItem()
	{
		return isNavigationItem;
	}
	
	/**
	 * 0x5500FF00 is green at alpha 0x55, and 0x00000000 is fully transparent.
	 */
	public void showSelector(boolean show)
	{
		if (show == true)
		{
			setBackgroundColor(0x5500FF00);
		}
		else
		{
			setBackgroundColor(0x00000000);
		}
	}
	
	/**
	 * Needs a left icon, because leftIconIV is created only when one was given. Turning the mode
	 * on clears the check, while turning it off restores the original icon and leaves isChecked as
	 * it was.
	 */
	public void setMultiSelectMode(boolean isMultiSelectMode)
	{
		this.isMultiSelectMode = isMultiSelectMode;
		
		if (isMultiSelectMode == true)
		{
			isChecked = false;
			leftIconIV.setImageResource(R.drawable.not_checked);
		}
		else
		{
			leftIconIV.setImageBitmap(leftIcon);
		}
	}
	
	public boolean isChecked()
	{
		return isChecked;
	}
	
	/**
	 * Also needs a left icon; the checkbox image is shown even when the row is not in multi-select
	 * mode.
	 */
	public void setChecked(boolean checked)
	{
		isChecked = checked;
		if (checked == true)
		{
			leftIconIV.setImageResource(R.drawable.checked);
		}
		else
		{
			leftIconIV.setImageResource(R.drawable.not_checked);
		}
	}
}

/*
 * Draws one 40x40 pen-style icon, with a selection background drawn under it while selected. A
 * touch sequence that starts with ACTION_DOWN marks the item selected on ACTION_UP and reports its
 * serial number to the owner's listener. The item never clears its own selection. Only the owner
 * clears it, through setDisableSelect, which keeps one highlighted item across the group.
 */
package com.tormelor.omni_tutor.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.tormelor.omni_tutor.R;
import com.tormelor.omnilecturewidget.util.Lib;

public class PenItemCv extends View {
	private int itemSerialNumber;
	private int itemBmResId;
	private Bitmap itemBm;
	private Bitmap itemSelectedBm;
	private Paint bitmapPaint;
	private int viewXpos;
	private  int viewYpos;	
	private OnItemTouchedListener onItemTouchedListener;
	private boolean isSelected;
	/**
	 * Set on ACTION_DOWN and read on ACTION_UP, so an UP counts only after this view has seen a
	 * DOWN. Nothing in this class resets it to false.
	 */
	private boolean isPressed;

	protected interface OnItemTouchedListener {
		/**
		 * Given the ACTION_UP branch below, enableSelect is true whenever this is called from it.
		 */
		void onTouched(int itemSerialNumber, boolean enableSelect, MotionEvent e);
	}

	protected void setOnItemTouchedListener(OnItemTouchedListener listener) {
		onItemTouchedListener = listener;
	}

	public PenItemCv(Context context, int itemSerialNumber, int itemBmResId, int left, int top) {
		super(context);
		viewXpos = left;
		viewYpos = top;
		this.itemSerialNumber = itemSerialNumber;
		this.itemBmResId = itemBmResId;
		
		bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// Both bitmaps are decoded once at the same scaled 40x40 size, so they overlay exactly at
		// the origin in onDraw.
		itemBm = Lib.getBitmap(this.getContext(), itemBmResId, 
				Lib.intRatio(40), Lib.intRatio(40));
		itemSelectedBm = Lib.getBitmap(this.getContext(), R.drawable.pen_select, 
				Lib.intRatio((40)), Lib.intRatio(40));
		
		FrameLayout.LayoutParams penItemCvParams = new FrameLayout.LayoutParams(
				Lib.intRatio(40), Lib.intRatio(40));
		penItemCvParams.leftMargin = left;
		penItemCvParams.topMargin = top;
		
		this.setLayoutParams(penItemCvParams);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		// The selection background is drawn first so the icon stays on top of it.
		if (isSelected) {
			canvas.drawBitmap(itemSelectedBm, 0.0f, 0.0f, bitmapPaint);
		}
		
		canvas.drawBitmap(itemBm, 0.0f, 0.0f, bitmapPaint);
		super.onDraw(canvas);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Reports a fixed size whatever the parent's measure specs are, matching the 40x40 layout
		// params and bitmaps.
		setMeasuredDimension(
				Lib.intRatio(40),
				Lib.intRatio(40));	
	}
	
	protected void setEnableSelect() {
		isSelected = true;
		this.invalidate();
	}
	
	protected void setDisableSelect() {
		isSelected = false;
		this.invalidate();
	}
			
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning true for ACTION_DOWN is what makes the view receive the rest of the gesture,
		// including the ACTION_UP handled below.
		boolean ret = true;
		switch(event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			isPressed = true;
			break;
		case MotionEvent.ACTION_UP:
			if(isPressed) {
				if(!isSelected) {
					isSelected = true;
					this.invalidate();
				}
				if(onItemTouchedListener != null) {
					onItemTouchedListener.onTouched(itemSerialNumber, isSelected, event);
				}
			}
			// ACTION_UP returns false after handling. MOVE, CANCEL and other actions go to the
			// default View handling.
			ret = false;
			break;
		default:
			ret = super.onTouchEvent(event);
		}
		
		return ret;
	}

	public int getItemSerialNumber() {
		return itemSerialNumber;
	}

	public void setItemSerialNumber(int itemSerialNumber) {
		this.itemSerialNumber = itemSerialNumber;
	}

	public int getItemBmResId() {
		return itemBmResId;
	}

	/**
	 * Stores the id only. itemBm was decoded in the constructor and is not reloaded, so the drawn
	 * icon does not change.
	 */
	public void setItemBmResId(int itemBmResId) {
		this.itemBmResId = itemBmResId;
	}

	public int getViewXpos() {
		return viewXpos;
	}

	public void setViewXpos(int viewXpos) {
		this.viewXpos = viewXpos;
	}

	public int getViewYpos() {
		return viewYpos;
	}

	public void setViewYpos(int viewYpos) {
		this.viewYpos = viewYpos;
	}
}

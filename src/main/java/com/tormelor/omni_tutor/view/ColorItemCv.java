/*
 * Draws one palette swatch: a white-outlined rounded square, a filled rounded square of the swatch
 * colour inside it, and a selector bitmap on top when selected. A tap, DOWN then UP, selects a
 * swatch that was not yet selected and redraws it. It then reports the swatch's serial number and
 * colour to the listener. A selected swatch is cleared only by setItemRelease called from outside,
 * and the view always measures to the selector size.
 */
package com.tormelor.omni_tutor.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.tormelor.omni_tutor.R;
import com.tormelor.omnilecturewidget.util.Lib;

public class ColorItemCv extends View {
	
	private float colorBorderRoundFeatureWidthValue = Lib.floatRatio(5);
	
	private float colorBorderRoundFeatureHeightValue = Lib.floatRatio(5);
	
	private final int SELECTOR_WIDTH = Lib.intRatio(38);
	
	private final int SELECTOR_HEIGHT = Lib.intRatio(39);
	
	private final float COLOR_BORDER_STROKE = Lib.floatRatio(1);
	
	private final float COLOR_WIDTH_PADDING = Lib.floatRatio(5);
	
	private final float COLOR_HEIGHT_PADDING = Lib.floatRatio(5);
	
	private final float COLOR_BORDER_WIDTH_PADDING = Lib.floatRatio(4);
	
	private final float COLOR_BORDER_HEIGHT_PADDING = Lib.floatRatio(4);
	
	private final float COLOR_BORDER_WIDTH = Lib.floatRatio(34);
	
	private final float COLOR_BORDER_HEIGHT = Lib.floatRatio(34);
	
	private final float COLOR_WIDTH = Lib.intRatio(33);
	
	private final float COLOR_HEIGHT = Lib.intRatio(33);
	
	private int viewXpos;
	
	private int viewYpos;
	
	private int currentColor;
	
	/**
	 * isPressed marks a DOWN still awaiting its UP; isSelected decides whether the selector bitmap
	 * is drawn.
	 */
	private boolean isSelected, isPressed;
	
	private Paint bitmapPaint;
	
	private Paint colorBorderPaint;
	
	private Paint colorPaint;
	
	private RectF colorRectF, colorRectBorderF;
	
	private Bitmap selectorBitmap;
	
	private int itemSerialNumber;
	
	private FrameLayout.LayoutParams colorItemCvParams;
	
	private OnColorItemTouchedListener onColorItemTouchedListener;
	
	protected interface OnColorItemTouchedListener{
		public void onItemTouched(int itemSerialNumber, boolean isSelected, MotionEvent event, int currentColor);
	}
	
	public ColorItemCv(Context context, int viewXpos, int viewYpos, int defaultColor, int itemSerialNumber) {
		super(context);
		
		this.viewXpos = viewXpos;
		this.viewYpos = viewYpos;
		this.currentColor = defaultColor;
		this.itemSerialNumber = itemSerialNumber;
		
		bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		
		colorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		colorPaint.setColor(this.currentColor);
		
		colorBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		colorBorderPaint.setColor(0xFFFFFFFF);
		colorBorderPaint.setStyle(Paint.Style.STROKE);
		colorBorderPaint.setStrokeWidth(COLOR_BORDER_STROKE);
		
		selectorBitmap = Lib.getBitmap(context, R.drawable.color_select, SELECTOR_WIDTH, SELECTOR_HEIGHT);
		
		// The fill runs from the 5-unit padding to 33 and the outline from 4 to 34, so the outline
		// sits just outside the fill.
		colorRectF = new RectF(COLOR_WIDTH_PADDING, COLOR_HEIGHT_PADDING, COLOR_WIDTH, COLOR_HEIGHT);
		
		colorRectBorderF = new RectF(COLOR_BORDER_WIDTH_PADDING, COLOR_BORDER_HEIGHT_PADDING, COLOR_BORDER_WIDTH,
				COLOR_BORDER_HEIGHT);
		
		colorItemCvParams = new FrameLayout.LayoutParams(SELECTOR_WIDTH, SELECTOR_HEIGHT);
		colorItemCvParams.leftMargin = viewXpos;
		colorItemCvParams.topMargin = viewYpos;
		
		setLayoutParams(colorItemCvParams);
	}
	
	protected void setOnColorItemTouchedListener(OnColorItemTouchedListener onColorItemTouchedListener) {
		
		this.onColorItemTouchedListener = onColorItemTouchedListener;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		
		// The order sets the layering: outline first, fill over it, selector bitmap last so it
		// covers both.
		canvas.drawRoundRect(colorRectBorderF, colorBorderRoundFeatureWidthValue, colorBorderRoundFeatureHeightValue,
				colorBorderPaint);
		
		canvas.drawRoundRect(colorRectF, colorBorderRoundFeatureWidthValue, colorBorderRoundFeatureHeightValue, colorPaint);
		
		if (isSelected) {
			
			canvas.drawBitmap(selectorBitmap, 0, 0, bitmapPaint);
		}
		
		super.onDraw(canvas);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		
		// Ignores the parent's measure specs and always takes the selector size.
		setMeasuredDimension(SELECTOR_WIDTH, SELECTOR_HEIGHT);
	}
	
	public void setItemRelease() {
		isSelected = false;
		invalidate();
	}
	
	public void setItemSelect() {
		isSelected = true;
		invalidate();
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		boolean result = true;
		
		switch (event.getAction()) {
			
			// Returning true for the first DOWN makes the view receive the rest of the gesture; a
			// DOWN while already pressed returns false.
			case MotionEvent.ACTION_DOWN:
				
				if (!isPressed) {
					
					isPressed = true;
				} else {
					result = false;
				}
				
				break;
			
			case MotionEvent.ACTION_UP:
				
				// Only an UP that follows a DOWN counts; tapping an already selected swatch
				// changes nothing and sends no callback.
				if (isPressed) {
					
					if (!isSelected) {
						
						isSelected = true;
						
						invalidate();
						
						if (onColorItemTouchedListener != null) {
							
							onColorItemTouchedListener.onItemTouched(itemSerialNumber, isSelected, event, currentColor);
						}
					}
					
					isPressed = false;
				}
				
				// UP returns false whether or not a selection happened.
				result = false;
				
				break;
			
			case MotionEvent.ACTION_CANCEL:
				
				// Clearing the pending press means a later UP with no new DOWN is ignored.
				isPressed = false;
				result = super.onTouchEvent(event);
				break;
			
			default:
				// MOVE and other actions go to View's default handling, and isPressed
				// stays as it was.
				result = super.onTouchEvent(event);
				break;
		}
		
		return result;
	}
	
	public void setBlockColor(int blockColor) {
		
		// Formats the colour as eight hex digits, drops the alpha pair and puts FF in front, so
		// the fill is always opaque: 0x80FF0000 gives "80ff0000", then "#FFff0000", solid red.
		// currentColor keeps the original value, alpha included, and that value is what the
		// listener and getBlockColor receive.
		String parseableColor = "#FF" + new String(String.format("%08x", blockColor).substring(2));
		
		colorPaint.setColor(Color.parseColor(parseableColor));
		
		this.currentColor = blockColor;
		
		invalidate();
	}
	
	public int getBlockColor() {
		
		return this.currentColor;
	}
	
	/**
	 * Moves the swatch through its layout margins only; viewXpos and viewYpos are left as they
	 * were.
	 */
	public void setViewPosition(int viewXpos, int viewYpos) {
		
		colorItemCvParams.leftMargin = viewXpos;
		colorItemCvParams.topMargin = viewYpos;
		
		setLayoutParams(colorItemCvParams);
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
	
	public int getItemSerialNumber() {
		return itemSerialNumber;
	}
	
	public void setItemSerialNumber(int itemSerialNumber) {
		this.itemSerialNumber = itemSerialNumber;
	}
	
}

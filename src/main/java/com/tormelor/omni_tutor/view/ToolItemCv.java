/*
 * Draws one fixed-size toolbar button from a scaled icon bitmap, painting a selector bitmap
 * beneath it while selected, and reports taps with its serial number through
 * OnToolItemEventListener. ACTION_DOWN sets isPressed and isSelected. The matching ACTION_UP fires
 * the listener and clears both flags, while ACTION_CANCEL clears them without firing. setBtnEnable
 * both gates this touch handling and dims the drawing through the shared Paint's alpha.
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

public class ToolItemCv extends View {

    private final int TOOLITEM_WIDTH = Lib.intRatio(true, 50),
            TOOLITEM_HEIGHT = Lib.intRatio(false, 51);

    private FrameLayout.LayoutParams toolItemCvParams;

    private Bitmap itemBm;
    private Bitmap selectorBm;

    private Paint bitmapPaint;

    private int viewXpos, viewYpos;
    private int itemSerialNumber;

    /**
     * isPressed tracks whether this view accepted the current gesture's DOWN; isSelected decides
     * whether onDraw paints the selector.
     */
    private boolean isPressed, isSelected;
    private boolean isEnable = true;

    private OnToolItemEventListener onToolItemEventListener;

    public ToolItemCv(Context context, int x, int y, int imgResId, int _serialNumber) {
        super(context);

        this.viewXpos = x;
        this.viewYpos = y;

        this.itemSerialNumber = _serialNumber;

        bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        toolItemCvParams = new FrameLayout.LayoutParams(TOOLITEM_WIDTH, TOOLITEM_HEIGHT);

        this.toolItemCvParams.leftMargin = viewXpos;
        this.toolItemCvParams.topMargin = viewYpos;
        setLayoutParams(toolItemCvParams);

        selectorBm = Lib.getBitmap(context, R.drawable.select2, TOOLITEM_WIDTH, TOOLITEM_HEIGHT);
        itemBm = Lib.getBitmap(context, imgResId, TOOLITEM_WIDTH, TOOLITEM_HEIGHT);
    }

    public interface OnToolItemEventListener {
        public void onToolItemClick(int itemSerialNumber, boolean isItemSelected);
    }

    public void setOnToolItemEventListener(OnToolItemEventListener _listener) {
        this.onToolItemEventListener = _listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Selector first and icon second, so the icon lands on top of the highlight.
        if (isSelected)
            canvas.drawBitmap(this.selectorBm, 0, 0, bitmapPaint);
        canvas.drawBitmap(this.itemBm, 0, 0, bitmapPaint);
        super.onDraw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores the parent's measure specs and always asks for the fixed item size.
        setMeasuredDimension(TOOLITEM_WIDTH, TOOLITEM_HEIGHT);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if (isEnable) {
            switch (event.getAction()) {
                // Returning true on DOWN is what makes the framework deliver the following MOVE
                // and UP events to this view.
                case MotionEvent.ACTION_DOWN:
                    if (!isPressed) {
                        isPressed = true;
                        isSelected = true;
                        invalidate();
                        return true;
                    } else {
                        isPressed = false;
                        return false;
                    }
                case MotionEvent.ACTION_UP:
                    if (isPressed) {
                        if (isSelected) {
                            if (onToolItemEventListener != null)
                                onToolItemEventListener.onToolItemClick(itemSerialNumber, isSelected);
                            // invalidate only schedules a redraw, so that redraw sees the flags
                            // already cleared below and the selector is gone after release.
                            invalidate();
                        }
                        isPressed = false;
                        isSelected = false;
                    }
                    return false;
                case MotionEvent.ACTION_CANCEL:
                    isPressed = false;
                    isSelected = false;
                    invalidate();
                    return false;
            }
        }
        // Disabled items, and any action not matched above such as MOVE, fall through to the
        // default View handling.
        return super.onTouchEvent(event);
    }

    /**
     * ToolBoxCv calls this on each item whose serial number differs from the clicked one;
     * isPressed is left as it is.
     */
    public void setItemRelease() {
        isSelected = false;
        invalidate();
    }

    public void setItemSelect() {
        isSelected = true;
        invalidate();
    }

    public void setViewPosition(int x, int y) {
        this.toolItemCvParams.leftMargin = x;
        this.toolItemCvParams.topMargin = y;
        setLayoutParams(toolItemCvParams);
    }

    public int getItemSerialNumber() {
        return itemSerialNumber;
    }

    public void setItemSerialNumber(int itemSerialNumber) {
        this.itemSerialNumber = itemSerialNumber;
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

    /**
     * The one Paint draws both bitmaps, so alpha 128 renders the whole item at about half opacity;
     * a disabled item also skips the press logic in onTouchEvent.
     */
    public void setBtnEnable(boolean _status) {
        this.isEnable = _status;
        if (_status) {
            bitmapPaint.setAlpha(255);
        } else {
            bitmapPaint.setAlpha(128);
        }
        invalidate();
    }

}

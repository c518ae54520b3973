/*
 * Draws one menu button as a bitmap and turns raw touches into select, release and long-press
 * events for its owner. A toggle item flips between its normal and selected images on each
 * completed tap. A non-toggle item shows the selected image only while pressed. When long press is
 * enabled, touch-down posts a delayed message to uiHandler. If that message arrives before
 * touch-up, it reports a long press and suppresses the tap that would otherwise follow. A disabled
 * item is drawn at half opacity and leaves touches to View's default handling.
 */
package com.tormelor.omni_tutor.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.tormelor.omnilecturewidget.util.Lib;

public class MenuItemCv extends View {
    private int bitmapResId;
    private int bitmapResSelectedId;

    private int viewWidth;
    private int viewHeight;
    private int itemNumber;
    private boolean isSelected;
    private boolean isToggleMode;
    private Bitmap itemBm;
    private Paint bitmapPaint;

    private FrameLayout.LayoutParams itemParams;
    private OnItemSelectListener onItemSelectListener;

    /**
     * @param context             Context
     * @param bitmapResId         Menu image
     * @param bitmapResSelectedId Menu image when selected
     * @param itemNumber          Menu number
     * @param viewWidth           Menu View width
     * @param viewHeight          Menu View height
     * @param viewXpos            Menu View X-axis position
     * @param viewYpos            Menu View Y-axis position
     * @param isToggleMode        Menu selection mode
     */
    public MenuItemCv(Context context, int bitmapResId, int bitmapResSelectedId, int itemNumber, int viewWidth, int viewHeight, int viewXpos, int viewYpos, boolean isToggleMode) {
        super(context);

        this.isToggleMode = isToggleMode;
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
        this.itemNumber = itemNumber;
        this.bitmapResId = bitmapResId;
        this.bitmapResSelectedId = bitmapResSelectedId;
        bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        itemBm = Lib.getBitmap(this.getContext(), bitmapResId, viewWidth, viewHeight);

        // The layout params take sizes passed once more through Lib.intRatio, while onMeasure
        // reports the raw viewWidth and viewHeight.
        itemParams = new FrameLayout.LayoutParams(Lib.intRatio(true, viewWidth), Lib.intRatio(false, viewHeight), Gravity.LEFT | Gravity.TOP);
        itemParams.leftMargin = viewXpos;
        itemParams.topMargin = viewYpos;
        this.setLayoutParams(itemParams);
    }

    protected void setOnItemSelectListener(OnItemSelectListener onItemSelectListener) {
        this.onItemSelectListener = onItemSelectListener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawBitmap(itemBm, 0, 0, bitmapPaint);
        super.onDraw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores the parent's measure specs and always reports the size given at construction.
        setMeasuredDimension(viewWidth, viewHeight);
    }

    protected void setItemRelease() {
        // Both forced state changes are ignored for non-toggle items, whose image depends only on
        // touches.
        if (isToggleMode) {
            isSelected = false;
            itemBm = Lib.getBitmap(this.getContext(), bitmapResId, viewWidth, viewHeight);
            this.invalidate();
        }
    }

    protected void setItemSelect() {
        if (isToggleMode) {
            isSelected = true;
            itemBm = Lib.getBitmap(this.getContext(), bitmapResSelectedId, viewWidth, viewHeight);
            this.invalidate();
        }
    }

    protected void setDisable() {
        isDisable = true;
        // Alpha 128 draws the bitmap at about half opacity. setEnable restores it to 255, fully
        // opaque.
        bitmapPaint.setAlpha(128);
        this.invalidate();
    }

    protected void setEnable() {
        isDisable = false;
        bitmapPaint.setAlpha(255);
        this.invalidate();
    }

    private boolean isDisable;

    public boolean isDisable() {
        return isDisable;
    }

    protected void setAvaliable(boolean avaliable) {
        // Changes only the flag that gates touch handling. It leaves the paint alpha, and so the
        // drawn look, as it was.
        isDisable = avaliable;
    }

    private boolean isPressed;

    private boolean enableLongPress;
    private boolean isLongPressed;
    private final int WHAT_LONG_PRESSED = 1000;
    /**
     * Uses the system long-press timeout, so a hold counts as a long press exactly when a standard
     * view would treat it as one.
     */
    private final int DELAY_LONG_PRESS = ViewConfiguration.getLongPressTimeout();

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean retValue = true;
        if (!isDisable) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Clears any long-press result left from the previous gesture before a new
                    // delayed message is posted.
                    isLongPressed = false;
                    if (enableLongPress) {
                        uiHandler.sendEmptyMessageDelayed(WHAT_LONG_PRESSED, DELAY_LONG_PRESS);
                    }
                    // Non-toggle items show the selected image only while pressed
                    if (!isToggleMode) {
                        itemBm = Lib.getBitmap(this.getContext(), bitmapResSelectedId, viewWidth, viewHeight);
                        this.invalidate();
                    }
                    isPressed = true;
                    break;
                case MotionEvent.ACTION_UP:
                    if (enableLongPress) {
                        uiHandler.removeMessages(WHAT_LONG_PRESSED);
                    }
                    // isPressed keeps an UP that had no DOWN on this item from flipping the state.
                    // If the pen color item is held past the timeout, isLongPressed is true here
                    // and its selection stays as it was.
                    if (isToggleMode && isPressed) {
                        if (!isLongPressed) {
                            if (isSelected) {
                                isSelected = false;
                                itemBm = Lib.getBitmap(this.getContext(), bitmapResId, viewWidth, viewHeight);
                                this.invalidate();
                            } else {
                                isSelected = true;
                                itemBm = Lib.getBitmap(this.getContext(), bitmapResSelectedId, viewWidth, viewHeight);
                                this.invalidate();
                            }
                        }
                    } else {
                        // Non-toggle release: the normal image comes back and selected is reported
                        // as true for every completed press.
                        if (isPressed) {
                            isSelected = true;
                            itemBm = Lib.getBitmap(this.getContext(), bitmapResId, viewWidth, viewHeight);
                            this.invalidate();
                        }
                    }
                    isPressed = false;
                    // After a long press the tap is not reported, so the owner receives either
                    // onItemLongPressed or onItemSelect for a gesture, never both.
                    if (onItemSelectListener != null && !isLongPressed) {
                        onItemSelectListener.onItemSelect(itemNumber, isSelected, event);
                    }
                    isLongPressed = false;
                    retValue = false;
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_OUTSIDE:
                    if (enableLongPress) {
                        uiHandler.removeMessages(WHAT_LONG_PRESSED);
                    }
                    retValue = false;
                    break;
                default:
                    // Other actions, such as moves, go to View's default handling.
                    retValue = super.onTouchEvent(event);
                    break;
            }
        } else {
            // A disabled item passes the whole gesture to View.onTouchEvent. For a view not set
            // clickable this returns false, so the touch is left to the parent bar.
            retValue = super.onTouchEvent(event);
        }
        return retValue;
    }

    public int getBitmapResId() {
        return bitmapResId;
    }

    public void setBitmapResId(int bitmapResId) {
        this.bitmapResId = bitmapResId;

        // Shows the new normal image at once, even if the item is currently selected.
        itemBm = Lib.getBitmap(this.getContext(), bitmapResId, viewWidth, viewHeight);
        this.invalidate();
    }

    public int getBitmapResSelectedId() {
        return bitmapResSelectedId;
    }

    public void setBitmapResSelectedId(int bitmapResSelectedId) {
        this.bitmapResSelectedId = bitmapResSelectedId;
    }

    public boolean isBtnSelected() {
        return isSelected;
    }

    public void setEnableLongPress(boolean enableLongPress) {
        this.enableLongPress = enableLongPress;
    }

    protected interface OnItemSelectListener {
        public void onItemSelect(int itemNum, boolean selected, MotionEvent event);

        public void onItemLongPressed(int itemNum);
    }

    // Fires the long press once the delayed message arrives while the item is still held
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case WHAT_LONG_PRESSED:
                    if (onItemSelectListener != null) {
                        isLongPressed = true;
                        onItemSelectListener.onItemLongPressed(itemNumber);
                    }
                    break;
            }
        }
    };
}

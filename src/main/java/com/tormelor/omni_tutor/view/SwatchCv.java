/*
 * A colour-picker grid: a swatch image divided into 48 touchable cells, 8 per row, with a selector
 * frame drawn over the chosen cell. The constructor builds one rectangle per cell in scaled units.
 * A touch finds the containing cell, samples the swatch bitmap at its centre, reports the index
 * and colour to the listener, and moves the selector. colorBlockPosition decides whether the
 * selector is shown.
 */
package com.tormelor.omni_tutor.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.tormelor.omni_tutor.R;
import com.tormelor.omnilecturewidget.util.Lib;

import java.util.ArrayList;

public class SwatchCv extends View {
    private FrameLayout.LayoutParams swatchCvParams;

    private final int SWATCH_WIDTH = Lib.intRatio(335);
    private final int SWATCH_HEIGHT = Lib.intRatio(251);

    /**
     * The cell size is in unscaled units; each rectangle and the selector bitmap pass it through
     * Lib.intRatio.
     */
    private final int SELECTOR_WIDTH = 42;
    private final int SELECTOR_HEIGHT = 42;
    private final int SWATCH_COLOR_SELECTOR_DEFAULT_POSITION = 1;

    /**
     * 48 cells at 8 per row give 6 rows.
     */
    private final int SWATCH_COLOR_QUANTITY = 48;
    private final int SWATCH_COLOR_ROW_COUNT = 8;

    private int viewXpos;
    private int viewYpos;

    private Bitmap swatchBm;
    private Bitmap selectorBm;

    private ArrayList<RectF> colorBlockRectFArr;

    private float selectorXpos;
    private float selectorYpos;

    private Paint bitmapPaint;

    /**
     * 顏色被選到時的監聽接口
     */
    private OnColorSelectedListener onColorSelectedListener;
    /**
     * 目前選擇的顏色位置
     */
    private int colorBlockPosition;

    public SwatchCv(Context context, int viewXpos, int viewYpos)
    {
        super(context);

        this.viewXpos = viewXpos;
        this.viewYpos = viewYpos;

        swatchCvParams = new FrameLayout.LayoutParams(SWATCH_WIDTH + 5, SWATCH_HEIGHT + 5);
        swatchCvParams.leftMargin = viewXpos;
        swatchCvParams.topMargin = viewYpos;

        setLayoutParams(swatchCvParams);

        colorBlockRectFArr = new ArrayList<RectF>();

        for (int index = 0; index < SWATCH_COLOR_QUANTITY; index++) {
            // Index 13 falls in row 1, column 5, so its cell spans scaled 210 to 252 across and 42
            // to 84 down, less one pixel on the right and bottom.
            int listLevelIndex = index / SWATCH_COLOR_ROW_COUNT;
            int itemIndex = index % SWATCH_COLOR_ROW_COUNT;

            // Pulling the right and bottom edges in by one keeps neighbouring cells from sharing a
            // border.
            colorBlockRectFArr.add(new RectF(Lib.intRatio(itemIndex * SELECTOR_WIDTH), Lib.intRatio(listLevelIndex * SELECTOR_HEIGHT),
                    Lib.intRatio((itemIndex + 1) * SELECTOR_WIDTH) - 1, Lib.intRatio((listLevelIndex + 1) * SELECTOR_HEIGHT) - 1));
        }

        swatchBm = Lib.getBitmap(context, R.drawable.swatch_color, SWATCH_WIDTH, SWATCH_HEIGHT);
        selectorBm = Lib.getBitmap(context, R.drawable.color_select, Lib.intRatio(SELECTOR_WIDTH), Lib.intRatio(SELECTOR_HEIGHT));

        // The selector starts over cell 1, while colorBlockPosition starts at 0; any non-negative
        // value makes the selector visible.
        selectorXpos = colorBlockRectFArr.get(SWATCH_COLOR_SELECTOR_DEFAULT_POSITION).left;
        selectorYpos = colorBlockRectFArr.get(SWATCH_COLOR_SELECTOR_DEFAULT_POSITION).top;

        bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    /**
     * 設置顏色選擇器監聽回復
     * @param onColorSelectedListener
     */
    public void setOnColorSelectedListener(OnColorSelectedListener onColorSelectedListener) {
        this.onColorSelectedListener = onColorSelectedListener;
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        canvas.drawBitmap(swatchBm, 0, 0, bitmapPaint);

        // A negative position hides the selector without clearing its coordinates.
        if (colorBlockPosition >= 0)
            canvas.drawBitmap(selectorBm, selectorXpos, selectorYpos, bitmapPaint);

        super.onDraw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // The 5 extra pixels match the layout params set in the constructor.
        setMeasuredDimension(SWATCH_WIDTH + 5, SWATCH_HEIGHT + 5);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
            {
                // Without a listener, the touch is consumed but selects nothing.
                if (onColorSelectedListener != null)
                {
                    int colorBlockPosition = -1;
                    int colorItemColor = 0;

                    for (int index = 0; index < colorBlockRectFArr.size(); index++)
                    {
                        if (colorBlockRectFArr.get(index).contains(event.getX(), event.getY()))
                        {
                            colorBlockPosition = index;
                            // The colour is read at the centre of the cell in the swatch bitmap,
                            // not at the touch point.
                            colorItemColor = swatchBm.getPixel((int) colorBlockRectFArr.get(index).centerX(), (int) colorBlockRectFArr.get(index).centerY());
                            break;
                        }
                    }

                    // Touches in no cell, or on a fully transparent pixel, are ignored. The
                    // listener is called before the selector moves.
                    if (colorBlockPosition != -1 && colorItemColor != 0)
                    {
                        onColorSelectedListener.onColorSelected(colorBlockPosition, colorItemColor);
                        setSelectorPosition(colorBlockPosition);
                    }
                }

                // Down events are always consumed, even when nothing was selected.
                return true;
            }

            default:
                return super.onTouchEvent(event);
        }
    }

    /**
     * 設置選擇顏色的位置
     * @param selectorPosition
     */
    public void setSelectorPosition(int selectorPosition)
    {
        this.colorBlockPosition = selectorPosition;
        if (selectorPosition >= 0) {
            // Positions must be below 48, because the list lookup fails past the last cell.
            selectorXpos = colorBlockRectFArr.get(selectorPosition).left;
            selectorYpos = colorBlockRectFArr.get(selectorPosition).top;
        }
        invalidate();
    }

    /**
     * 設置位置
     * @param viewXpos
     * @param viewYpos
     */
    public void setViewPosition(int viewXpos, int viewYpos)
    {
        swatchCvParams.leftMargin = viewXpos;
        swatchCvParams.topMargin = viewYpos;
        setLayoutParams(swatchCvParams);
    }

    /**
     * 取得位置x值
     * @return viewXpos
     */
    public int getViewXpos() {
        return viewXpos;
    }

    /**
     * 設定位置x值
     * @param viewXpos
     */
    public void setViewXpos(int viewXpos) {
        // This only stores the value; the view moves through setViewPosition.
        this.viewXpos = viewXpos;
    }

    /**
     * 取得位置y值
     * @return viewYpos
     */
    public int getViewYpos() {
        return viewYpos;
    }

    /**
     * 設定位置Y值
     * @param viewYpos
     */
    public void setViewYpos(int viewYpos) {
        this.viewYpos = viewYpos;
    }

    /**
     * 顏色被選到時的監聽接口
     */
    public interface OnColorSelectedListener{
        public abstract void onColorSelected(int colorBlockPosition, int selectorColor);
    }
}

/*
 * Previews a pen as a filled circle centred in a square box, optionally over a background bitmap.
 * Callers set the circle's radius, colour and opacity, and each setter stores the value and
 * invalidates. onDraw scales the radius through Lib.floatRatio at draw time. The two constructors
 * differ only in whether the background is shown; the three-argument one always shows it because
 * the field starts true.
 */
package com.tormelor.omni_tutor.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.widget.FrameLayout;

import com.tormelor.omni_tutor.R;
import com.tormelor.omnilecturewidget.util.Lib;

public class DotSightCv extends View {
    
    private Paint bitmapPaint;
    
    private Paint dotPaint;
    
    private Bitmap dotSightBm;
    
    private float circleRadius;
    
    private int circleColor;
    
    private final int BOX_SIZE = Lib.intRatio(66);
    
    private int viewXpos;
    
    private int viewYpos;
    
    private Context context;
    
    private FrameLayout.LayoutParams dotSightCvParams;
    
    /**
     * The bitmap is loaded only when this is true, and onDraw draws it under the same test.
     */
    private boolean showBgBox = true;
    
    public DotSightCv(Context context, int viewXpos, int viewYpos) {
        super(context);
        this.context = context;
        
        this.viewXpos = viewXpos;
        this.viewYpos = viewYpos;
        
        bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        
        dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        
        // Radius 1 in unscaled units and opaque black until a caller changes them.
        circleRadius = 1f;
        circleColor = 0xFF000000;
        
        if (showBgBox) {
            dotSightBm = Lib.getBitmap(context, R.drawable.pen_color_view, Lib.intRatio(66), Lib.intRatio(66));
        }
        
        dotPaint.setColor(circleColor);
        
        dotSightCvParams = new FrameLayout.LayoutParams(BOX_SIZE, BOX_SIZE);
        dotSightCvParams.leftMargin = viewXpos;
        dotSightCvParams.topMargin = viewYpos;
        
        setLayoutParams(dotSightCvParams);
    }
    
    public DotSightCv(Context context, int viewXpos, int viewYpos, boolean showBgBox) {
        super(context);
        this.context = context;
        this.showBgBox = showBgBox;
        
        this.viewXpos = viewXpos;
        this.viewYpos = viewYpos;
        
        bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        
        dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        
        circleRadius = 1f;
        circleColor = 0xFF000000;
        
        if (showBgBox) {
            dotSightBm = Lib.getBitmap(context, R.drawable.pen_color_view, Lib.intRatio(66), Lib.intRatio(66));
        }
        
        dotPaint.setColor(circleColor);
        
        dotSightCvParams = new FrameLayout.LayoutParams(BOX_SIZE, BOX_SIZE);
        dotSightCvParams.leftMargin = viewXpos;
        dotSightCvParams.topMargin = viewYpos;
        
        setLayoutParams(dotSightCvParams);
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        if (showBgBox) {
            canvas.drawBitmap(dotSightBm, 0, 0, bitmapPaint);
        }
        
        // BOX_SIZE / 2 is integer division, so an odd box size puts the centre half a pixel up and
        // left. The radius is scaled on each draw, so setCircleSize takes unscaled units.
        canvas.drawCircle(BOX_SIZE / 2, BOX_SIZE / 2, Lib.floatRatio(circleRadius), dotPaint);
        
        super.onDraw(canvas);
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Same size as BOX_SIZE, ignoring the parent's specs.
        setMeasuredDimension(Lib.intRatio(66), Lib.intRatio(66));
    }
    
    public void setCircleSize(float circleRadius) {
        this.circleRadius = circleRadius;
        
        invalidate();
    }
    
    public float getCircleSize() {
        return this.circleRadius;
    }
    
    /**
     * Paint.setColor also takes the alpha from the colour, replacing any earlier setCircleOpacity,
     * so call setCircleOpacity after this.
     */
    public void setCircleColor(int circleColor) {
        this.circleColor = circleColor;
        
        dotPaint.setColor(circleColor);
        invalidate();
    }
    
    /**
     * Paint.setAlpha takes 0 (transparent) to 255 (opaque) and keeps the RGB set by
     * setCircleColor.
     */
    public void setCircleOpacity(int circleOpacity) {
        dotPaint.setAlpha(circleOpacity);
        
        invalidate();
    }
    
    /**
     * Only the layout margins move; getViewXpos and getViewYpos keep reporting the values given at
     * construction or through their own setters.
     */
    public void setViewPosition(int viewXpos, int viewYpos) {
        dotSightCvParams.leftMargin = viewXpos;
        dotSightCvParams.topMargin = viewYpos;
        
        setLayoutParams(dotSightCvParams);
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

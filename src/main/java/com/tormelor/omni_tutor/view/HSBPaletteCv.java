/*
 * Builds a fixed-size palette panel holding one ColorBlockCv and three SeekBarCv bars, and relays
 * their events to a single OnHSBPaletteListener. The constructor places the panel by its left and
 * top margins. It then adds the color block and the bars drawn on hsb_h_bg, hsb_s_bg and hsb_b_bg,
 * stacked downward. Each child gets an inner listener that forwards its arguments unchanged.
 * Events that arrive before setOnHSBPaletteListener() is called, or while the listener is null,
 * are dropped.
 */
package com.tormelor.omni_tutor.view;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.tormelor.omni_tutor.R;
import com.tormelor.omnilecturewidget.util.Lib;

public class HSBPaletteCv extends FrameLayout {
  /**
   * These hold the constructor position; setViewPosition() moves the view without updating these
   * two fields.
   */
  private int viewXpos;
  private int viewYpos;
  
  /**
   * This object is kept so setViewPosition() can change the margins on the same params and reapply
   * them.
   */
  private FrameLayout.LayoutParams hsbPaletteParams;
  
  //各元件
  private ColorBlockCv colorBlockCv;
  private SeekBarCv h_seekBar;
  private SeekBarCv s_seekBar;
  private SeekBarCv b_seekBar;
  
  private OnHSBPaletteListener onHSBPaletteListener;
  
  public HSBPaletteCv(final Context context, final int viewXpos, final int viewYpos) {
    super(context);
    this.viewXpos = viewXpos;
    this.viewYpos = viewYpos;
    
    //設定view位置
    hsbPaletteParams = new FrameLayout.LayoutParams(Lib.intRatio(387), Lib.intRatio(319));
    hsbPaletteParams.setMargins(viewXpos, viewYpos, 0, 0);
    setLayoutParams(hsbPaletteParams);
    setBackgroundResource(R.drawable.hsb_select);
    
    //create color box
    colorBlockCv = new ColorBlockCv(context, Lib.intRatio(30), Lib.intRatio(69));
    addView(colorBlockCv);
    colorBlockCv.setOnColorBoxSelectedListener(new ColorBlockCv.OnColorBoxSelectedListener() {
      @Override
      public void onColorBoxSelected(final int itemSerialNumber, final boolean isSelected, final int currentColor) {
        // The null check drops events until a listener is set; the same check guards each bar.
        if(onHSBPaletteListener != null)
          onHSBPaletteListener.onColorBoxChange(itemSerialNumber, isSelected, currentColor);
      }
    });
    
    //create seek bar
    h_seekBar = new SeekBarCv(context, Lib.intRatio(14), Lib.intRatio(125), R.drawable.hsb_h_bg, R.drawable.indicator, 
        Lib.intRatio(362), Lib.intRatio(20), Lib.intRatio(14), Lib.intRatio(43), 2, true, 0f);
    // The three bars differ only in background drawable, top offset (125, 188, 251, a step of 63)
    // and the integer argument 2, 3 or 4. Forwarding passes SeekBarCv's seekBarSerialNumber
    // through untouched.
    h_seekBar.setOnSeekBarChangedListener(new SeekBarCv.OnSeekBarChangedListener() {
      @Override
      public void onChange(final int seekBarSerialNumber, final float position, final int color, final MotionEvent event) {
        if(onHSBPaletteListener != null)
          onHSBPaletteListener.onSeekBarChange(seekBarSerialNumber, position, color, event);
      }
    });
    addView(h_seekBar);
    
    s_seekBar = new SeekBarCv(context, Lib.intRatio(14), Lib.intRatio(188), R.drawable.hsb_s_bg, R.drawable.indicator, 
        Lib.intRatio(362), Lib.intRatio(20), Lib.intRatio(14), Lib.intRatio(43), 3, true, 0f);
    s_seekBar.setOnSeekBarChangedListener(new SeekBarCv.OnSeekBarChangedListener() {
      @Override
      public void onChange(final int seekBarSerialNumber, final float position, final int color, final MotionEvent event) {
        if(onHSBPaletteListener != null)
          onHSBPaletteListener.onSeekBarChange(seekBarSerialNumber, position, color, event);
      }
    });
    addView(s_seekBar);
    
    b_seekBar = new SeekBarCv(context, Lib.intRatio(14), Lib.intRatio(251), R.drawable.hsb_b_bg, R.drawable.indicator, 
        Lib.intRatio(362), Lib.intRatio(20), Lib.intRatio(14), Lib.intRatio(43), 4, true, 0f);
    b_seekBar.setOnSeekBarChangedListener(new SeekBarCv.OnSeekBarChangedListener() {
      @Override
      public void onChange(final int seekBarSerialNumber, final float position, final int color, final MotionEvent event) {
        if(onHSBPaletteListener != null)
          onHSBPaletteListener.onSeekBarChange(seekBarSerialNumber, position, color, event);
      }
    });
    addView(b_seekBar);
    
  }
  
  public void setOnHSBPaletteListener(final OnHSBPaletteListener onHSBPaletteListener) {
    this.onHSBPaletteListener = onHSBPaletteListener;
  }
  
  //設定view位置
  public void setViewPosition(final int viewXpos, final int viewYpos) {
    // Only the margins change, while viewXpos and viewYpos keep their old values, so getViewXpos()
    // can differ from the on-screen position. Calling setLayoutParams() again is what makes the
    // new margins take effect.
    hsbPaletteParams.leftMargin = viewXpos;
    hsbPaletteParams.topMargin = viewYpos;
    setLayoutParams(hsbPaletteParams);
  }
  
  public ColorBlockCv getColorBlockCv() {
    return colorBlockCv;
  }
  
  public void setColorBlockCv(final ColorBlockCv colorBlockCv) {
    // This replaces the field only. The old block stays added as a child with its forwarding
    // listener, and the new one is neither added nor wired.
    this.colorBlockCv = colorBlockCv;
  }
  
  public SeekBarCv getH_seekBar() {
    return h_seekBar;
  }
  
  public void setH_seekBar(final SeekBarCv h_seekBar) {
    // Like setColorBlockCv(), this only swaps the reference returned by getH_seekBar(); the same
    // holds for the S and B setters.
    this.h_seekBar = h_seekBar;
  }
  
  public SeekBarCv getS_seekBar() {
    return s_seekBar;
  }
  
  public void setS_seekBar(final SeekBarCv s_seekBar) {
    this.s_seekBar = s_seekBar;
  }
  
  public SeekBarCv getB_seekBar() {
    return b_seekBar;
  }
  
  public void setB_seekBar(final SeekBarCv b_seekBar) {
    this.b_seekBar = b_seekBar;
  }
  
  public int getViewXpos() {
    return viewXpos;
  }
  
  /**
   * This changes the stored value only; the view is not moved.
   */
  public void setViewXpos(final int viewXpos) {
    this.viewXpos = viewXpos;
  }
  
  public int getViewYpos() {
    return viewYpos;
  }
  
  public void setViewYpos(final int viewYpos) {
    this.viewYpos = viewYpos;
  }
  
  /**
   * One callback serves all children: onColorBoxChange for the block and onSeekBarChange for every
   * bar.
   */
  public interface OnHSBPaletteListener {
    public void onColorBoxChange(final int itemSerialNumber, final boolean isSelected, final int currentColor);
    public void onSeekBarChange(final int seekBarSerialNumber, final float position, final int color, final MotionEvent event);
  }
}

/*
 * A list row view that shows an optional icon at the left and a single-line label ellipsized at
 * the end, and carries a path string that callers read back with getAbsolutePath(). The row height
 * is the larger of the requested height and the icon height, and the icon is centered vertically
 * within it.
 */
package com.tormelor.omni_tutor.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tormelor.omnilecturewidget.util.Lib;

/** ListView 單一項目 */
public class LoadListCellCv extends FrameLayout {
  private String showText;
  private String absolutePath;
  
  private int viewHeight;        //實際 view 的高度 (考慮到圖示大小可能比較高) 
  //各元件
  private TextView showTv;
  
  public LoadListCellCv(final Context context, final int viewHeight, final int iconRes, final int iconWidth, final int iconHeight, 
                        final String showText, final String absolutePath, final float textSize, final int textColor) {
    super(context);
    
    // For a requested height of 40 and an icon of 33, the height is 40, and the icon's top margin
    // is (40 - 33) / 2 = 3 by integer division.
    this.viewHeight = Math.max(viewHeight, iconHeight);        //取實際上需要的 view 高度
    this.showText = showText;
    this.absolutePath = absolutePath;
    
    //icon
    if(iconRes > 0) {
      FrameLayout iconFrame = new FrameLayout(context);
      iconFrame.setBackgroundResource(iconRes);
      
      LayoutParams iconFrameLP = new LayoutParams(iconWidth, iconHeight);
      iconFrameLP.setMargins(Lib.intRatio(true, 10), (this.viewHeight - iconHeight) / 2, 0, 0);
      iconFrame.setLayoutParams(iconFrameLP);
      
      addView(iconFrame);
    }
    
    //text
    showTv = new TextView(context);
    LayoutParams showTvParams = new LayoutParams(LayoutParams.FILL_PARENT, this.viewHeight);
    showTv.setLayoutParams(showTvParams);
    showTv.setText(showText);
    showTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    showTv.setTextColor(textColor);
    showTv.setSingleLine();
    showTv.setEllipsize(TextUtils.TruncateAt.END);
    showTv.setGravity(Gravity.CENTER_VERTICAL);
    
    // A left padding of 20 plus iconWidth clears the icon, which sits at a left margin of 10 and
    // spans iconWidth.
    if(iconRes > 0)
      showTv.setPadding(Lib.intRatio(true, 20) + iconWidth, 0, 0, 0);
    else
      showTv.setPadding(Lib.intRatio(true, 10), 0, 0, 0);
    
    addView(showTv);
  }
  
  public String getShowText() {
    return showText;
  }
  
  /**
   * This updates the field only; the TextView keeps the text it was given at construction.
   */
  public void setShowText(final String showText) {
    this.showText = showText;
  }
  
  public String getAbsolutePath() {
    return absolutePath;
  }
  
  public void setAbsolutePath(final String absolutePath) {
    this.absolutePath = absolutePath;
  }
  
  public int getViewHeight() {
    return viewHeight;
  }
  
  /**
   * This stores the value only; the icon and text layouts keep the height computed in the
   * constructor.
   */
  public void setViewHeight(final int viewHeight) {
    this.viewHeight = viewHeight;
  }
}

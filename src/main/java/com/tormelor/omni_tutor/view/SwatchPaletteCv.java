/*
 * A palette panel: a FrameLayout with a background image that hosts one SwatchCv, offset inside
 * it, and relays the grid's colour selections to its own listener. Both the panel and its grid
 * position themselves through layout margins.
 */
package com.tormelor.omni_tutor.view;

import android.content.Context;
import android.widget.FrameLayout;

import com.tormelor.omni_tutor.R;
import com.tormelor.omnilecturewidget.util.Lib;

/**
 * 
 * 調色盤
 *
 */
public class SwatchPaletteCv extends FrameLayout {
	private FrameLayout.LayoutParams swatchPaletteCvParams;

	/**
	 * 調色盤色塊View
	 */
	private SwatchCv swatchCv;

	/**
	 * 此View的X軸位置
	 */
	private int viewXpos;

	/**
	 * 此View的Y軸位置
	 */
	private int viewYpos;

	/**
	 * 顏色被選到時的監聽接口
	 */
	private OnSwatchPaletteListener onSwatchPaletteListener;

	public SwatchPaletteCv(Context context, int viewXpos, int viewYpos) {
		super(context);

		this.viewXpos = viewXpos;
		this.viewYpos = viewYpos;

		swatchPaletteCvParams = new FrameLayout.LayoutParams(Lib.intRatio(387), Lib.intRatio(319));
		swatchPaletteCvParams.leftMargin = viewXpos;
		swatchPaletteCvParams.topMargin = viewYpos;
		setBackgroundResource(R.drawable.swatch_select);
		setLayoutParams(swatchPaletteCvParams);

		// The grid sits at scaled (30, 54) inside the panel, and its own margins do the
		// offsetting.
		swatchCv = new SwatchCv(context, Lib.intRatio(30), Lib.intRatio(54));

		swatchCv.setOnColorSelectedListener(new SwatchCv.OnColorSelectedListener() {

			@Override
			public void onColorSelected(int colorBlockPosition, int selectorColor) {
				// The field is read at callback time, so a listener set after construction still
				// receives selections.
				if (onSwatchPaletteListener != null) {
					onSwatchPaletteListener.onSwatchColorSelected(
							colorBlockPosition, selectorColor);
				}
			}
		});

		addView(swatchCv);
	}

	/**
	 * 設置顏色監聽器
	 * 
	 * @param onSwatchPaletteListener
	 */
	public void setOnSwatchPaletteListener(
			OnSwatchPaletteListener onSwatchPaletteListener) {
		this.onSwatchPaletteListener = onSwatchPaletteListener;
	}

	/**
	 * 設定View的位置
	 */
	public void setViewPosition(int viewXpos, int viewYpos) {
		// This updates both margins on the shared params object and reapplies it; viewXpos and
		// viewYpos are left as they were.
		swatchPaletteCvParams.leftMargin = viewXpos;
		swatchPaletteCvParams.topMargin = viewYpos;
		setLayoutParams(swatchPaletteCvParams);
	}

	public SwatchCv getSwatchCv() {
		return swatchCv;
	}

	public void setSwatchCv(SwatchCv swatchCv) {
		// This only replaces the reference. The grid added in the constructor stays a child, and
		// the new one gets neither this relay listener nor a place in the layout.
		this.swatchCv = swatchCv;
	}

	/**
	 * 取得此View的X軸位置
	 * 
	 * @return viewXpos
	 */
	public int getViewXpos() {
		return viewXpos;
	}

	/**
	 * 設置此View的X軸位置
	 * 
	 * @param viewXpos
	 */
	public void setViewXpos(int viewXpos) {
		this.viewXpos = viewXpos;
	}

	/**
	 * 取得此View的Y軸位置
	 * 
	 * @return viewYpos
	 */
	public int getViewYpos() {
		return viewYpos;
	}

	/**
	 * 設置此View的Y軸位置
	 * 
	 * @param viewYpos
	 */
	public void setViewYpos(int viewYpos) {
		this.viewYpos = viewYpos;
	}

	/**
	 * 顏色監聽器
	 */
	public interface OnSwatchPaletteListener {
		public abstract void onSwatchColorSelected(int colorBlockPosition, int selectorColor);
	}
}

/*
 * Draws a horizontal row of page-indicator cells, one per block of pages, with the cell for the
 * current block shown as selected. The constructor derives the cell count from the page totals and
 * loads one bitmap per cell, with the first one selected. It also centres the row through its
 * layout margins. onDraw lays the cells out left to right, and setIndicatorPosition reloads every
 * bitmap to move the selection and then redraws. Position changes go through the shared layout
 * params object.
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

public class ScrollIndicatorCv extends View {
	private FrameLayout.LayoutParams scrollIndicatorParams;

	private int indicatorGapWidth;

	private int indicatorWidth;
	private int indicatorHeight;

	/**
	 * 判斷總共有多少個cell
	 */
	private int totalBlock;

	/**
	 * cell 圖片
	 */
	private Bitmap[] indicatorCellBm;

	/**
	 * bitmap畫筆
	 */
	private Paint bitmapPaint;

	/**
	 * 總頁數
	 */
	private int totalPageCount;

	/**
	 * 此View的高度
	 */
	private int viewHeight;

	/**
	 * 此View垂直方向的位置
	 */
	private int viewYpos;

	/**
	 * 一個記錄單位的總頁數
	 */
	private int pageQuantityPerBlock;

	public ScrollIndicatorCv(Context context,int viewHeight,int totalPageCount,int pageQuantityPerBlock,int viewYpos) {
		super(context);
		this.totalPageCount = totalPageCount;
		this.viewHeight = viewHeight;
		this.pageQuantityPerBlock = pageQuantityPerBlock;
		this.viewYpos = viewYpos;
		// The cell count is pages per block, rounded up: 25 pages with 10 per block gives 2.5, so
		// 3 cells. pageQuantityPerBlock must be positive, because zero makes the float quotient
		// not finite.
		totalBlock = (int) Math
				.ceil((float) totalPageCount / pageQuantityPerBlock * 1f);
		indicatorCellBm = new Bitmap[totalBlock];

		bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

		indicatorWidth = Lib.intRatio(true, 10);
		indicatorHeight = Lib.intRatio(false, 10);
		indicatorGapWidth = Lib.intRatio(true, 11);

		// Only cell 0 starts selected, so a fresh indicator shows the first block.
		for (int i = 0; i < indicatorCellBm.length; i++)
			indicatorCellBm[i] = Lib
					.getBitmap(context, i == 0 ? R.drawable.page_indi_select
							: R.drawable.page_indi, indicatorWidth,
							indicatorHeight);

		scrollIndicatorParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, viewHeight, 0);
		// The left margin is half of what remains of the scaled 683 width after subtracting the
		// cells and the spaces between them. For example, 3 cells of width 10 with gaps of 11
		// subtract 3*10 + 2*11 = 52.
		scrollIndicatorParams.leftMargin = (Lib.intRatio(true, 683) 
				- (totalBlock * indicatorWidth
				+ (totalBlock - 1) * indicatorGapWidth)) / 2;
		scrollIndicatorParams.topMargin = viewYpos;
		setLayoutParams(scrollIndicatorParams);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		for (int i = 0; i < indicatorCellBm.length; i++) {
			// Each cell starts at i times (cell width + gap); with width 10 and gap 11, cell 2
			// starts at x = 42.
			canvas.drawBitmap(indicatorCellBm[i], i * indicatorCellBm[i].getWidth()
					+ i * indicatorGapWidth, 0, bitmapPaint);
		}
		super.onDraw(canvas);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The height is pinned to viewHeight whatever the parent's spec asks for.
		setMeasuredDimension(widthMeasureSpec, viewHeight);
		}

	/**
	 * 設置Indicator的位置
	 * @param indicatorPosition
	 */
	public void setIndicatorPosition(int indicatorPosition) {
		// A position equal to the cell count, or a negative one, passes this check but matches no
		// cell, so every cell is drawn unselected. A larger position leaves the bitmaps untouched.
		if (indicatorPosition <= indicatorCellBm.length) {
			for (int i = 0;i < indicatorCellBm.length; i++) {
				if (i != indicatorPosition) {
					indicatorCellBm[i] = Lib.getBitmap(getContext(), R.drawable.page_indi, indicatorWidth,
							indicatorHeight);
				} else {
					indicatorCellBm[i] = Lib.getBitmap(getContext(), R.drawable.page_indi_select, indicatorWidth,
							indicatorHeight);
				}
			}
			invalidate();
		}
	}
	/**
	 * 取得此View垂直方向的位置
	 * @return
	 */
	public int getViewYpos() {
		return viewYpos;
	}
	/**
	 * 設置此View垂直方向的位置
	 * @param viewYpos
	 */
	public void setViewYpos(int viewYpos) {
		// This only stores the value; the view does not move until setViewPosition changes the
		// margins.
		this.viewYpos = viewYpos;
	}

	/**
	 * 設置此View的X,Y位置
	 */
	public void setViewPosition(int viewXpos, int viewYpos) {
		scrollIndicatorParams.leftMargin = viewXpos;
		scrollIndicatorParams.topMargin = viewYpos;
		setLayoutParams(scrollIndicatorParams);
	}

	public int getTotalPageCount() {
		return totalPageCount;
	}

	public void setTotalPageCount(int totalPageCount) {
		// Neither this nor setPageQuantityPerBlock recomputes the cell count or the bitmaps, which
		// are fixed at construction.
		this.totalPageCount = totalPageCount;
	}
	/**
	 * 取得一個記錄單位的總頁數
	 */
	public int getPageQuantityPerBlock() {
		return pageQuantityPerBlock;
	}
	/**
	 * 設置一個記錄單位的總頁數
	 */
	public void setPageQuantityPerBlock(int pageQuantityPerBlock) {
		this.pageQuantityPerBlock = pageQuantityPerBlock;
	}
	
}

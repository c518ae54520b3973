package com.tormelor.omnilecturewidget.baseItems;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

/**
 * Drag layer laid over a grid: draws the picked item's bitmap at drawPosX/drawPosY and the drop
 * indicator bar. It never takes touches, so the grid under it still gets every event. Subclasses
 * set isPicked, itemBitmap and the draw position; the bitmap is never recycled here.
 */
public class MovingFrame extends View {
	protected Context context;
	protected boolean isPicked = false;
	protected Bitmap itemBitmap = null;
	protected int drawPosX = 0, drawPosY = 0;

	private Rect indicatorRect = null;
	private Rect indicatorClipRect = null;
	private Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint indicatorPaint = new Paint();

	public MovingFrame(Context context) {
		super(context);
		this.context = context;
		indicatorPaint.setColor(Color.rgb(0x33, 0x99, 0xff));
		indicatorPaint.setStyle(Paint.Style.FILL);
	}

	public boolean isPicked() {
		return isPicked;
	}

	public void releasedItem() {
		isPicked = false;
		indicatorRect = null;
		invalidate();
	}

	/**
	 * Centres the drag image on the touch point, as the subclasses' setPickedItem does.
	 */
	public void setMovePosition(int x, int y) {
		if (itemBitmap != null) {
			drawPosX = x - itemBitmap.getWidth() / 2;
			drawPosY = y - itemBitmap.getHeight() / 2;
		}
		invalidate();
	}

	public void setIndicatorArea(int left, int top, int width, int height) {
		indicatorRect = new Rect(left, top, left + width, top + height);
		invalidate();
	}

	public void clearIndicatorArea() {
		indicatorRect = null;
		invalidate();
	}

	public void setIndicatorClipArea(Rect clipRect) {
		indicatorClipRect = new Rect(clipRect);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (indicatorRect != null) {
			canvas.save();
			if (indicatorClipRect != null && !indicatorClipRect.isEmpty())
				canvas.clipRect(indicatorClipRect);
			canvas.drawRect(indicatorRect, indicatorPaint);
			canvas.restore();
		}
		if (isPicked && itemBitmap != null && !itemBitmap.isRecycled())
			canvas.drawBitmap(itemBitmap, drawPosX, drawPosY, bitmapPaint);
	}
}

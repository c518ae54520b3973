/*
 * Draws a horizontal seek bar for a value range and lets the user drag it. In onDraw it paints a
 * background bitmap, a "full" bitmap clipped to the elapsed width and an indicator bitmap. Both
 * come from shared pixel state (offsetProgressWidth and indicatorPosX), which two calculators keep
 * in step: one maps a value to pixels, and the other maps a touch x to pixels and back to a value.
 * A touch inside an enlarged hit rectangle starts a drag, which reports -9999 at its start and the
 * chosen value at its end. Two TextViews show the elapsed and total time as h:mm:ss.hh.
 */
package com.tormelor.omni_tutor.playerview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tormelor.omni_tutor.R;
import com.tormelor.omnilecturewidget.util.Lib;

public class LecPlayerProgressCtrl extends FrameLayout {

	private onProgressValueChangedListener progressValueChangedListener;

	private Context context;
	private Paint drawPaint;

	private Bitmap progressBarBG;
	private Bitmap progressBarFull;
	private Bitmap progressBarIndcator;

	private long progressCurrentValue; // 当前进度的值
	private long progressMinValue; // 最小进度对应的值
	private long progressMaxValue; // 最大进度对应的值

	/**
	 * The bar's drawing size and the indicator size, fixed in the constructor. indicatorWidth is
	 * used only to centre the indicator on the fill edge and to size the time labels.
	 */
	private int imageBGWidth = 0;
	private int imageBGHeight = 0;
	private int indicatorWidth = 0;
	private int indicatorHeight = 0;

	// 进度条背景及指示器左上角所在的坐标位置
	private int imageBGPosX = 0;
	private int imageBGPosY = 0;
	private int indicatorPosX = 0;
	private int indicatorPosY = 0;
	/**
	 * Pixel width of the filled part. The touch path clamps it to 0..imageBGWidth, while the value
	 * path computes it from the range without clamping.
	 */
	private int offsetProgressWidth = 0;

	private Rect progressTouchRect;

	/**
	 * Set only when ACTION_DOWN lands in the hit rectangle. MOVE, UP and CANCEL are ignored unless
	 * it is set, and UP and CANCEL clear it.
	 */
	private boolean isProgressTouched = false;

	private TextView elapsedTimeView;

	public LecPlayerProgressCtrl(Context context, int startPosX, int startPosY,
			int width, int height, long currentPosValue, long minValue,
			long maxValue) {
		super(context);

		this.context = context;

		imageBGWidth = Lib.intRatio(true, 586);
		imageBGHeight = Lib.intRatio(false, 13);
		indicatorWidth = Lib.intRatio(true, 32);
		indicatorHeight = Lib.intRatio(false, 32);

		LayoutParams lecPlayerProgressCtrlLP = new FrameLayout.LayoutParams(
				width, height);
		lecPlayerProgressCtrlLP.setMargins(startPosX, startPosY, 0, 0);
		setLayoutParams(lecPlayerProgressCtrlLP);
		// Giving this ViewGroup a background also clears its skip-draw flag, which is what lets
		// onDraw run.
		setBackgroundColor(Color.TRANSPARENT);

		progressCurrentValue = currentPosValue;
		progressMinValue = minValue;
		progressMaxValue = maxValue;

		// The bar is centred in the control; for example, a width of 800 and a bar width of 586
		// give x = 107.
		imageBGPosX = (width - imageBGWidth) / 2;
		imageBGPosY = (height - imageBGHeight) / 2;

		// Must come after the range fields and imageBGPosX are set, since the calculation reads
		// them.
		calculateProgressIndiPosXByValue(progressCurrentValue);

		// Centres the indicator vertically on the bar, then shifts it 2 px down.
		indicatorPosY = imageBGPosY + imageBGHeight / 2 - indicatorHeight / 2
				+ 2;

		// Hit area: the bar enlarged by 30 px on the left and right and by 25 px above and below,
		// so a drag can start slightly off the thin bar.
		progressTouchRect = new Rect(imageBGPosX - 30, imageBGPosY - 25,
				imageBGPosX + imageBGWidth + 30, imageBGPosY + imageBGHeight
						+ 25);

		progressBarBG = ((BitmapDrawable) getResources().getDrawable(
				R.drawable.player_time_bar)).getBitmap();

		progressBarFull = ((BitmapDrawable) getResources().getDrawable(
				R.drawable.player_time_bar_full)).getBitmap();

		progressBarIndcator = ((BitmapDrawable) getResources().getDrawable(
				R.drawable.player_time_bar_adjuster)).getBitmap();

		drawPaint = new Paint();
		drawPaint.setAntiAlias(true);
		drawPaint.setAlpha(255);

		// Each label gets the space beside the bar minus half the indicator on that side, for
		// example (800 - 586 - 32) / 2 = 91 px. The elapsed label sits at the left edge and the
		// total label starts at width - 91.
		int timeViewWidth = (width - imageBGWidth - indicatorWidth) / 2;

		elapsedTimeView = new TextView(context);
		elapsedTimeView.setTextColor(Color.WHITE);
		elapsedTimeView.setGravity(Gravity.CENTER);
		elapsedTimeView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				Lib.intRatio(true, 15));

		LayoutParams elapsedTimeViewLP = new FrameLayout.LayoutParams(
				timeViewWidth, height);
		elapsedTimeViewLP.setMargins(0, 0, 0, 0);
		elapsedTimeView.setLayoutParams(elapsedTimeViewLP);
		elapsedTimeView.setText(getTimeFormatString(currentPosValue));

		TextView TotalTimeView = new TextView(context);
		TotalTimeView.setTextColor(Color.WHITE);
		TotalTimeView.setGravity(Gravity.CENTER);
		TotalTimeView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				Lib.intRatio(true, 15));

		LayoutParams TotalTimeViewLP = new FrameLayout.LayoutParams(
				timeViewWidth, height);
		TotalTimeViewLP.setMargins(width - timeViewWidth, 0, 0, 0);
		TotalTimeView.setLayoutParams(TotalTimeViewLP);
		TotalTimeView.setText(getTimeFormatString(maxValue));

		this.addView(elapsedTimeView);
		this.addView(TotalTimeView);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// The background bitmap is scaled to exactly imageBGWidth by imageBGHeight, then moved to
		// the bar's origin.
		Matrix bgMatrix = new Matrix();

		bgMatrix.postScale((float) imageBGWidth
				/ (float) progressBarBG.getWidth(), (float) imageBGHeight
				/ (float) progressBarBG.getHeight());

		bgMatrix.postTranslate(imageBGPosX, imageBGPosY);

		canvas.drawBitmap(progressBarBG, bgMatrix, drawPaint);

		// The clip limits the full bitmap to offsetProgressWidth pixels from the left, so it shows
		// only the elapsed part. restore removes the clip before the indicator is drawn.
		canvas.save();

		canvas.clipRect(imageBGPosX, imageBGPosY, imageBGPosX
				+ offsetProgressWidth, imageBGPosY + imageBGHeight);
		canvas.drawBitmap(progressBarFull, null, new Rect(imageBGPosX,
				imageBGPosY, imageBGPosX
						+ Lib.intRatio(true, progressBarFull.getWidth()),
				imageBGPosY + Lib.intRatio(false, progressBarFull.getHeight())),
				drawPaint);

		canvas.restore();

		// The indicator is drawn last so it sits over the bar; indicatorPosX already subtracts
		// half the indicator width to centre it on the fill edge.
		canvas.drawBitmap(progressBarIndcator, null, new Rect(indicatorPosX,
				indicatorPosY,
				indicatorPosX
						+ Lib.intRatio(true, progressBarIndcator.getWidth()),
				indicatorPosY
						+ Lib.intRatio(false, progressBarIndcator.getHeight())),
				drawPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int eventPosX = (int) event.getX();
		int eventPosY = (int) event.getY();

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A DOWN outside the hit rectangle starts no drag, yet the method still returns true,
			// so the rest of the gesture stays with this view.
			if (progressTouchRect.contains(eventPosX, eventPosY)) {
				isProgressTouched = true;
				calculateProgressIndiPosXByTouch(eventPosX);

				// -9999 表示开始拖动进度条
				progressValueChangedListener
						.onProgressValueChanged(-9999);

				elapsedTimeView
						.setText(getTimeFormatString(progressCurrentValue));

				invalidate();
			}
			break;

		// The release point becomes the final value. The listener receives it after the label and
		// the redraw are updated.
		case MotionEvent.ACTION_UP:
			if (isProgressTouched) {
				calculateProgressIndiPosXByTouch(eventPosX);
				elapsedTimeView
						.setText(getTimeFormatString(progressCurrentValue));
				invalidate();
				progressValueChangedListener
						.onProgressValueChanged(progressCurrentValue);
				isProgressTouched = false;
			}
			break;

		case MotionEvent.ACTION_MOVE:
			if (isProgressTouched) {
				calculateProgressIndiPosXByTouch(eventPosX);
				elapsedTimeView
						.setText(getTimeFormatString(progressCurrentValue));
				invalidate();
			}
			break;

		// A cancel reports the last value computed during DOWN or MOVE rather than reading the
		// cancel position.
		case MotionEvent.ACTION_CANCEL:
			if (isProgressTouched) {
				progressValueChangedListener
						.onProgressValueChanged(progressCurrentValue);
				isProgressTouched = false;
			}
			break;
		}
		return true;
	}

	// 根据进度值计算进度条上指示器的位置
	private void calculateProgressIndiPosXByValue(long currentPosValue) {
		// Multiplying before dividing in long arithmetic keeps precision: a bar width of 600, a
		// range of 0..60000 and a value of 15000 give 600 * 15000 / 60000 = 150 px.
		offsetProgressWidth = (int) (imageBGWidth
				* (currentPosValue - progressMinValue) / (progressMaxValue - progressMinValue));

		indicatorPosX = imageBGPosX + offsetProgressWidth - indicatorWidth / 2;
	}

	// 获取触摸移动过程中,进度条上指示器的位置
	private void calculateProgressIndiPosXByTouch(int touchPosX) {
		// The touch x is relative to this control, so subtracting the bar's left edge gives the
		// fill width, which is then clamped to the bar.
		offsetProgressWidth = touchPosX - imageBGPosX;

		if (offsetProgressWidth < 0) {
			offsetProgressWidth = 0;
		} else if (offsetProgressWidth > imageBGWidth) {
			offsetProgressWidth = imageBGWidth;
		}

		indicatorPosX = imageBGPosX + offsetProgressWidth - indicatorWidth / 2;

		// Maps pixels back to a value, truncating. With the bar at x 100, a width of 600 and a
		// range of 0..60000, a touch at x 400 gives an offset of 300 and a value of 30000. Touches
		// left or right of the bar give the minimum or the maximum.
		progressCurrentValue = progressMinValue
				+ ((progressMaxValue - progressMinValue) * offsetProgressWidth / imageBGWidth);
	}

	public void setOnProgressValueChangedListener(
			onProgressValueChangedListener valueChangedListener) {
		progressValueChangedListener = valueChangedListener;
	}

	// 进度发生变化时,更新当前指示器所在的位置
	public void updatedProgressValue(long value) {
		calculateProgressIndiPosXByValue(value);
		elapsedTimeView.setText(getTimeFormatString(value));
		invalidate();
	}

	/**
	 * The value is taken as milliseconds and split into hours (mod 60), minutes, seconds and
	 * hundredths, so 3723450 gives 1:02:03.45.
	 */
	private String getTimeFormatString(long value) {
		return String.format("%d:%02d:%02d.%02d", (value / (60 * 60 * 1000L))
				% 60L, (value / (60 * 1000L)) % 60L, (value / 1000L) % 60L,
				(value / 10L) % 100L);
	}

	/**
	 * Receives -9999 when a drag starts and the chosen value when the drag ends or is cancelled.
	 */
	public interface onProgressValueChangedListener {
		public void onProgressValueChanged(long value);
	}
}

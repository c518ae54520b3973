/*
 * A custom slider that draws a track bitmap with a draggable thumb and reports progress on a 0 to
 * 255 scale to a listener. The thumb's x range runs from minimumXposition to maximumXposition,
 * both derived from the track and thumb sizes in the constructor. Every conversion between thumb x
 * and progress maps that span linearly onto 0..255. In colour mode, a gradient bitmap chosen by
 * the serial number is drawn under the track, and for serial 2 the touch handlers sample the
 * gradient under the thumb to report a colour. Touch events update thumbXposition,
 * currentSeekPosFF and the listener callback together.
 */
package com.tormelor.omni_tutor.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.tormelor.omnilecturewidget.util.Lib;

/**
 * 自定義SeekBar
 *
 */
public class SeekBarCv extends View {
	/**
	 * SeekBar背景圖
	 */
	private Bitmap barBm;
	/**
	 * SeekBar鈕圖
	 */
	private Bitmap barThumbBm;
	/**
	 * 手指放下時X軸位置
	 */
	private float dx;
	/**
	 * 手指放下時Y軸位置
	 */
	private float dy;
	/**
	 * bitmap畫筆
	 */
	private Paint bitmapPaint;
	/**
	 * SeekBar是否被按下
	 */
	private boolean isPicked;
	
	/**
	 * SeekBar鈕圖X軸位置
	 */
	private float thumbXposition;
	/**
	 * SeekBar鈕圖X軸最小位置
	 */
	private float minimumXposition;
	/**
	 * SeekBar鈕圖X軸最大位置
	 */
	private float maximumXposition;
	
	/**
	 * SeekBar背景圖ID
	 */
	private int barBitmapResId;
	/**
	 * SeekBar背景圖寬度
	 */
	private int barWidth;
	/**
	 * SeekBar背景圖高度
	 */
	private int barHeight;
	/**
	 * SeekBar鈕圖圖ID
	 */
	private int barThumbResId;
	/**
	 * SeekBar鈕圖寬度
	 */
	private int barThumbWidth;
	/**
	 * SeekBar鈕圖高度
	 */
	private int barThumbHeight;

	/**
	 * SeekBar流水號
	 */
	private int seekBarSerialNumber;
	/**
	 * SeekBar目前顏色
	 */
	private int currentSeekColor;

	/**
	 * SeekBar裡的LayoutParams
	 */
	private FrameLayout.LayoutParams seekBarCvParams;
	/**
	 * 是否為調色盤SeekBar,調色盤SeekBar必須有底圖
	 */
	private boolean isColorMode;
	/**
	 * 調色盤SeekBar底圖
	 */
	private Bitmap gradientBm;
	/**
	 * 調色盤SeekBar底圖的漸層色
	 */
	private GradientDrawable gradientDrawable;
	/**
	 * 目前SeekBar對應的顏色位置
	 */
	private int currentSeekPosFF = 0xFF;
	/**
	 * 監聽SeekBar的滾動狀態
	 */
	private OnSeekBarChangedListener onSeekBarChangedListener;
	/**
	 * 此View的X軸位置
	 */
	private int viewXpos;
	/**
	 * 此View的Y軸位置
	 */
	private int viewYpos;

	public SeekBarCv(Context context, int viewXpos, int viewYpos,
			int barBitmapResId, int barThumbResId, int barWidth,
			int barHeight, int barThumbWidth, int barThumbHeight,
			int seekBarSerialNumber, boolean isColorMode, float defaultPosition) {
		super(context);
		this.viewXpos = viewXpos;
		this.viewYpos = viewYpos;
		this.barBitmapResId = barBitmapResId;
		this.barThumbResId = barThumbResId;
		this.barWidth = barWidth;
		this.barHeight	= barHeight;
		this.barThumbWidth = barThumbWidth;
		this.barThumbHeight= barThumbHeight;
		// The thumb bounds are in view pixels, and the thumb offsets use integer division. A thumb
		// 30 wide subtracts 7 here, and 22 plus the scaled 5 from the maximum below.
		this.minimumXposition = Lib.floatRatio(28) - barThumbWidth / 4;
		this.maximumXposition = barWidth
				- (Lib.floatRatio(5) + barThumbWidth * 3 / 4);
		
		// defaultPosition is on the 0..255 scale. With minimum 20 and maximum 276, a default of
		// 128 puts the thumb at 20 + 128 / 255 * 256, about 148.5. The zero branch gives the same
		// result as the formula.
		this.thumbXposition = minimumXposition
				+ (((defaultPosition == 0) ? 0 : defaultPosition / 255f) 
				* Math.abs(maximumXposition - minimumXposition));
		
		this.seekBarSerialNumber = seekBarSerialNumber;

		// Case 3 below starts its gradient at this colour; setSeekBarBgColor redraws it.
		this.currentSeekColor = 0xFF000000;

		bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		barBm = Lib.getBitmap(context, barBitmapResId, barWidth, barHeight);
		barThumbBm = Lib.getBitmap(context, barThumbResId, barThumbWidth, barThumbHeight);

		seekBarCvParams = new FrameLayout.LayoutParams(barWidth,barHeight);

		this.isColorMode = isColorMode;
		seekBarCvParams.leftMargin = viewXpos;
		seekBarCvParams.topMargin = viewYpos;
		setLayoutParams(seekBarCvParams);

		// Only serials 2, 3 and 4 supply gradient colours: 2 is a multi-stop hue strip, 3 runs
		// from white to currentSeekColor, and 4 runs from black to white.
		if (isColorMode)
		{
			int[] colors = null;

			switch (seekBarSerialNumber)
			{
				case 2:
					colors = new int[] { 0xFFFF0000, 0xFFFFA800, 0xFFFFF000, 0xFFAA0002, 0xFF00FF00,
										0xFF00FF00, 0xFF00FFC6, 0xFF52C4FF, 0xFF0000FF, 0xFF6000FF,
										0xFFF600FF, 0xFFF600FF, 0xFFFF0291, 0xFFFF0000 };
					break;

				case 3:
					colors = new int[] { 0xFFFFFFFF, currentSeekColor };
					break;

				case 4:
					colors = new int[] { 0xFF000000, 0xFFFFFFFF };
					break;
			}

			// The gradient is rendered once into an offscreen bitmap so the touch handlers can
			// read pixels from it with getPixel.
			gradientBm = Bitmap.createBitmap(Lib.intRatio(329), Lib.intRatio(12), Bitmap.Config.ARGB_8888);
			Canvas cv = new Canvas(gradientBm);
			gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colors);
			gradientDrawable.setBounds(0, 0, Lib.intRatio(329), Lib.intRatio(12));
			gradientDrawable.draw(cv);
		}
	}

	/**
	 * 設定監聽器
	 * @param onSeekBarChangedListener
	 */
	public void setOnSeekBarChangedListener(OnSeekBarChangedListener onSeekBarChangedListener) {
		this.onSeekBarChangedListener = onSeekBarChangedListener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (isColorMode)
			canvas.drawBitmap(gradientBm, Lib.floatRatio(28), Lib.floatRatio(4) + (barThumbHeight - barHeight) / 2, bitmapPaint);

		// The track is centred vertically within the thumb's height, which onMeasure sets as the
		// view height.
		canvas.drawBitmap(barBm, 0, (barThumbHeight - barHeight) / 2, bitmapPaint);
		canvas.drawBitmap(barThumbBm, thumbXposition, 0, bitmapPaint);

		super.onDraw(canvas);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(barWidth, barThumbHeight);
	}

	/**
	 * 設置SeekBar的顏色
	 * @param color
	 */
	public void setSeekBarBgColor(int color)
	{
		currentSeekColor = color;
		if (isColorMode && seekBarSerialNumber == 3) {
			// Only the white-to-colour gradient of serial 3 follows the colour. The bitmap is
			// cleared to transparent before redrawing so no earlier pixels remain.
			gradientDrawable.setColors(new int[] { 0xFFFFFFFF, currentSeekColor });
			gradientBm.eraseColor(0);
			gradientDrawable.draw(new Canvas(gradientBm));
		}
		invalidate();
	}

	/**
	 * 設定此View的位置
	 * @param viewXpos
	 * @param viewYpos
	 */
	public void setViewPosition(int viewXpos,int viewYpos) {
		seekBarCvParams.leftMargin = viewXpos;
		seekBarCvParams.topMargin = viewYpos;
		setLayoutParams(seekBarCvParams);
	}

	/**
	 * 設定鈕點位置
	 * @param thumbPosition
	 */
	public void setThumbPosition(int thumbPosition) {
		// This uses the same mapping as the constructor's default position: 0 gives the minimum
		// and 255 gives the maximum. currentSeekPosFF is not updated here, so getPosition keeps
		// returning the last touched value.
		thumbXposition = minimumXposition
				+ (((thumbPosition == 0) ? 0 : thumbPosition * 1f / 255f) 
				* Math.abs(maximumXposition - minimumXposition));
		invalidate();
	}

	/**
	 * 取得現在鈕點位置
	 * @return
	 */
	public int getPosition()
	{
		// The value starts at 255 and changes only through touch handling.
		return currentSeekPosFF;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {

		/* 手指碰觸到螢幕 */
		case MotionEvent.ACTION_DOWN: {
			dx = event.getX();
			dy = event.getY();
			// The hit area spans from the minimum to the maximum plus one thumb width across, and
			// the thumb's full height down.
			if (dx >= minimumXposition
					&& dx <= (maximumXposition + barThumbWidth)
					&& dy >= 0
					&& dy <= barThumbHeight) {

				// The thumb is centred under the finger, then clamped to the allowed span.
				thumbXposition = dx - barThumbWidth / 2;

				if (thumbXposition < minimumXposition) {
					thumbXposition = minimumXposition;
				} else if (thumbXposition > maximumXposition) {
					thumbXposition = maximumXposition;
				}
				invalidate();
				isPicked = true;
				// Progress truncates to an int: with minimum 20, maximum 276 and the thumb at 148,
				// 255 * 128 / 256 = 127.5, which gives 127.
				currentSeekPosFF = (int) ((255f * (thumbXposition - minimumXposition)) / Math.abs(maximumXposition - minimumXposition));

				if (onSeekBarChangedListener != null) {
					int pixelColor = 0;
					// The colour is sampled from the middle row of the gradient at the thumb's
					// offset from the minimum. Only serial 2 passes it on; other serials report 0.
					if (gradientBm != null)
					pixelColor = gradientBm.getPixel((int) (thumbXposition - minimumXposition), gradientBm.getHeight()/2);
					onSeekBarChangedListener.onChange(seekBarSerialNumber, 
							(255f * (thumbXposition - minimumXposition)) / Math.abs(maximumXposition - minimumXposition),
							(seekBarSerialNumber == 2) ? pixelColor : 0, event);
				}
				// Returning true claims the gesture so that later move and up events reach this
				// view. A touch outside the hit area breaks out and returns false.
				return true;
			}
			break;
		}

		/* 手指離開螢幕 */
		case MotionEvent.ACTION_UP: {
			// This clears the drag flag and reports the resting position once more, passing the up
			// event to the listener.
			isPicked = false;
			currentSeekPosFF = (int) ((255f * (thumbXposition - minimumXposition)) / Math.abs(maximumXposition - minimumXposition));
			if (onSeekBarChangedListener != null) {
				int pixelColor = 0;
				if (gradientBm != null)
				pixelColor = gradientBm.getPixel((int) (thumbXposition - minimumXposition), gradientBm.getHeight()/2);
				onSeekBarChangedListener.onChange(seekBarSerialNumber, 
						(255f * (thumbXposition - minimumXposition)) / Math.abs(maximumXposition - minimumXposition), 
						(seekBarSerialNumber == 2) ? pixelColor : 0, event);
			}
			break;
		}

		/* 手指在螢幕上滑動 */
		case MotionEvent.ACTION_MOVE: {
			// Moves are followed only after a down event inside the hit area has set isPicked.
			if (isPicked) {
				thumbXposition = event.getX() - barThumbWidth / 2;
				if (thumbXposition < minimumXposition) {
					thumbXposition = minimumXposition;
				} else if (thumbXposition > maximumXposition) {
					thumbXposition = maximumXposition;
				}
				invalidate();
				currentSeekPosFF = (int) ((255f * (thumbXposition - minimumXposition)) / Math.abs(maximumXposition - minimumXposition));
				if (onSeekBarChangedListener != null) {
					int pixelColor = 0;
					if (gradientBm != null)
					pixelColor = gradientBm.getPixel((int) (thumbXposition - minimumXposition), gradientBm.getHeight()/2);
					onSeekBarChangedListener.onChange(seekBarSerialNumber,
							(255f * (thumbXposition - minimumXposition))
							/ Math.abs(maximumXposition - minimumXposition),
							(seekBarSerialNumber == 2) ? pixelColor : 0, event);
				}
				return true;
			}
			break;
		}
		default:
			return super.onTouchEvent(event);
		}
		return false;
	}

	/**
	 * SeekBar監聽器
	 */
	public interface OnSeekBarChangedListener {
		/**
		 * progress is a float from 0 to 255. seekBarColor is the sampled gradient colour for
		 * serial 2 and 0 for other serials.
		 */
		public abstract void onChange(int seekBarSerialNumber, float progress, int seekBarColor, MotionEvent event);
	}

	/**
	 * 取得此View的X軸位置
	 * @return viewXpos
	 */
	public int getViewXpos() {
		return viewXpos;
	}

	/**
	 * 設置此View的X軸位置
	 * @param viewXpos
	 */
	public void setViewXpos(int viewXpos) {
		// This only stores the value; setViewPosition is what moves the view, and it does not
		// update this field.
		this.viewXpos = viewXpos;
	}

	/**
	 * 取得此View的Y軸位置
	 * @return viewYpos
	 */
	public int getViewYpos() {
		return viewYpos;
	}

	/**
	 * 設置此View的Y軸位置
	 * @param viewYpos
	 */
	public void setViewYpos(int viewYpos) {
		this.viewYpos = viewYpos;
	}

	/**
	 * 取得SeekBar背景圖ID
	 * @return
	 */
	public int getBarBitmapResId() {
		return barBitmapResId;
	}

	/**
	 * 設定SeekBar背景圖ID
	 * @param barBitmapResId
	 */
	public void setBarBitmapResId(int barBitmapResId) {
		this.barBitmapResId = barBitmapResId;
	}

	/**
	 * 取得SeekBar鈕圖ID
	 * @return
	 */
	public int getBarThumbResId() {
		return barThumbResId;
	}

	/**
	 * 設定SeekBar鈕圖ID
	 * @param barThumbResId
	 */
	public void setBarThumbResId(int barThumbResId) {
		this.barThumbResId = barThumbResId;
	}
	
	/**
	 * 取得SeekBar流水號
	 * @return seekBarSerialNumber
	 */
	public int getSeekBarSerialNumber() {
		return seekBarSerialNumber;
	}

	/**
	 * 設置SeekBar流水號
	 * @param seekBarSerialNumber
	 */
	public void setSeekBarSerialNumber(int seekBarSerialNumber) {
		this.seekBarSerialNumber = seekBarSerialNumber;
	}
	
	/**
	 * 取得SeekBar鈕點X軸最小位置
	 * @return minimumXposition
	 */
	public float getMinimumXposition() {
		return minimumXposition;
	}

	/**
	 * 設置SeekBar鈕點X軸最小位置
	 * @param minimumXposition
	 */
	public void setMinimumXposition(float minimumXposition) {
		// Changing either bound does not move the thumb; the new span applies from the next touch
		// or setThumbPosition call.
		this.minimumXposition = minimumXposition;
	}
	
	/**
	 * 取得SeekBar鈕點X軸最大位置
	 * @return maximumXposition
	 */
	public float getMaximumXposition() {
		return maximumXposition;
	}

	/**
	 * 設置SeekBar鈕點X軸最大位置
	 * @param maximumXposition
	 */
	public void setMaximumXposition(float maximumXposition) {
		this.maximumXposition = maximumXposition;
	}
}

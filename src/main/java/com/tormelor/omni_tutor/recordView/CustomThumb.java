/*
 * Draws and drives a recording trim bar: a background track, a played-progress bar built from
 * left, centre and right slices, two draggable thumbs bounding an edit region, a playback
 * indicator, a cut button between the thumbs, and time labels. A touch is first matched to a
 * target by choiceIcon; plain drags move that target in pixels, and calculateThumbValue turns
 * positions into 0–100 percentages and time points for the SeekBarChangeListener. Holding still
 * past the tap and long-press timeouts enters a zoom mode, where finger movement changes time in
 * small steps and the position is derived back from that time. A Handler runs the delayed work:
 * dimming after 1.5 seconds idle, entering zoom, and asking RecordView to cut. Layout metrics come
 * from bitmap_Init once the view has a height, and timeInit supplies the total length that every
 * time value is scaled by.
 */
package com.tormelor.omni_tutor.recordView;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.tormelor.omni_tutor.R;
import com.tormelor.omnilecturewidget.util.Lib;

import java.util.Formatter;
import java.util.Locale;

public class CustomThumb  extends FrameLayout {

	/**
	 * Target of the current gesture; null means the touch hit none of them.
	 */
	private enum selectIcon {THUMB_1, THUMB_2, INDICATE, CUT_BUTTON}
	/**
	 * LONG_PRESS switches movement from direct dragging to zoomed adjustment, and onDraw hides the
	 * cut button and thumb labels while it is set.
	 */
	private enum pressState {NONE, LONG_PRESS}

	/**
	 * Message codes for actionHandler; they only need to differ from one another.
	 */
	private static final int LONG_PRESS = 1;
	private static final int UI_DIMMED = 1000;
	private static final int CUT_ACTION = 2000;
	/**
	 * Added together with TAP_TIMEOUT to the down time, giving the absolute uptime at which
	 * LONG_PRESS fires.
	 */
	private static final int LONGPRESS_TIMEOUT = ViewConfiguration.getLongPressTimeout();
	private static final int TAP_TIMEOUT = ViewConfiguration.getTapTimeout();
	
	private Context context;
	private RecordView recordView;

	/**
	 * Receives UI_DIMMED, LONG_PRESS and CUT_ACTION; it is built in the RecordView constructor, so
	 * it runs on that thread's Looper.
	 */
	private Handler actionHandler;
	
	/**
	 * Shared output buffer for mFormatter; every Lib time conversion here is given this same pair.
	 */
	private StringBuilder mFormatBuilder;
	private Formatter mFormatter;
	
	/**
	 * Alpha on this paint, timeTextType and the drawables is what dims and brightens the bar: 80
	 * when idle, 255 while touched.
	 */
	private Paint paint;
	private Paint timeTextType;
	
	private Bitmap backPan;
	private Bitmap backPan_X2;
	private Bitmap backPan_X2_Indicate;
	private Bitmap indicateImage;
	private Bitmap thumbImage;
	private Bitmap cutBtn;
	private Bitmap editArea;
	private Bitmap zoom_Indicate;
	private Bitmap zoomCircle;

	// 逐字稿進度條bitmap
	private Bitmap progressTickBm;
	private Bitmap progress_LeftBm;
	private Bitmap progress_CenterBm;
	private Bitmap progress_RightBm;
	
	/**
	 * Set on ACTION_DOWN and kept until the next down, so the long-press message and the up/cancel
	 * branches still know what was grabbed.
	 */
	private selectIcon pressIcon = null;
	private pressState state = pressState.NONE;

	// Scalable Image Fragment
	private RectF centerBounds = new RectF();
	/**
	 * Its width holds the distance between the thumbs; the various position methods size it at
	 * origin, and onDraw moves it into place.
	 */
	private RectF editAreaBounds = new RectF();
	/**
	 * Zero means the progress bar is not drawn at all; indicateMove sets it from the playback
	 * position.
	 */
	private double currentPercent = 0.00;
	
	private String minTimeString = "00:00";
	private String maxTimeString = "00:00";
	private String zoom_In_Time_String = "00:00";
	private String zoom_In_Indicate_Time_String = "00:00";
	private String indicateTimeString = "00:00";
	private String indicateMaxTimeString = "00:00";
	/**
	 * Reused for the circular clip of the magnifier; reset before each use.
	 */
	private Path mPath = new Path();
	
	/**
	 * Finger x at ACTION_DOWN, used to measure how far a drag has gone before the long press
	 * fires.
	 */
	private float touchStartX = 0;
	/**
	 * Left edge of each thumb bitmap; either thumb can sit left of the other, so code orders them
	 * by comparison rather than by name.
	 */
	private float thumb1X;
	private float thumb2X;
	private float indicateThumbX;
	/**
	 * Left edge of the cut button, kept at the midpoint between the two thumbs' centres minus half
	 * the button width.
	 */
	private float thumb_Space;
	/**
	 * Anchor x captured at ACTION_DOWN; in zoom mode movement is measured from it rather than from
	 * the thumb position.
	 */
	private float selectThumb;
	private float indicateHalfWidth;
	private float indicateWidth;
	private float indicateHeight;
	private float indivateHalfHeight ;
	private float thumbWidth;
	private float thumbHeight;
	private float thumbHalfWidth;
	private float thumbHalfHeight;
	
	/**
	 * Raw finger positions during zoom mode, only used to compute the offset from selectThumb.
	 */
	private float thumb1X_Zoom;
	private float thumb2X_Zoom;
	private float indicateThumbX_Zoom;
	
	/**
	 * Filled width of the progress bar at 100 percent.
	 */
	private float progress_Width;
	private float progress_Height;
	private float progress_LeftWidth;
	private float progress_RightWidth;
	
	private float cutBtn_Width;
	private float cutBtn_HalfWidth;
	private float cutBtn_HalfHeight;
	private float cutBtn_Height;
	private float zoom_Indicate_Width;
	private float zoom_Indicate_Height;
	private float zoomCircle_Width;
	private float zoomCircle_HalfWidth;
	private float zoomCircle_HalfHeight;
	private float zoomCircle_Height;
	
	/**
	 * Time values on the same scale as totalPoint; min and max are the lower and upper ends of the
	 * selection, not thumb 1 and thumb 2.
	 */
	private long indicateTimePoint;
	private long totalPoint;
	private long minTimePoint;
	private long maxTimePoint;
	private long zoom_In_Time_Point;
	private long zoom_In_Indicate_Time_Point;
	
	private int progressBar_Image_LeftPadding;
	private int progressBar_Image_TopMargin;
	private int indicate_Left_Padding;
	private int indicate_Right_Padding;
	/**
	 * Current filled width of the progress bar; indicateMove scales it from progress_Width.
	 */
	private int width_ProgressBar;
	private int editAreaImage_TopMargin;
	private int indicateImage_TopMargin;
	/**
	 * Indicator position as a 0–100 percentage of its track.
	 */
	private int indicateValue;
	private int linePadding;
	private int linePadding_X2;
	private int linePadding_X2_Indicate;
	private int progressbar_Gray_TopMargin_X2;
	private int progressbar_Gray_TopMargin;
	private int thumbImage_TopMargin;
	private int cutBtn_TopMargin;
	private int cutBtn_ImageBottom;
	private int cutBtn_Image_Width;
	private int zoomCircle_TopMargin;
	private int zoom_Path_Circle_LeftMargin;
	private int zoom_Path_Circle_TopMargin;
	private int time_Min_String_Padding;
	private int time_Max_String_Padding;
	private int time_MinMax_String_TopMargin;
	private int thumbImageTime_Padding;
	private int thumbZoomImageTime_Padding;
	private int thumbTime_TopMargin;
	/**
	 * Percentages of the lower and upper thumb (by x, not by thumb number), reported to the
	 * listener as lthumb and rthumb.
	 */
	private int thumb1Value;
	private int thumb2Value;
	/**
	 * True between a handled ACTION_DOWN and the matching up or cancel; activateDimmedUIHandler
	 * does not schedule dimming while it is set.
	 */
	private boolean isUITouched = false;
	/**
	 * Width at which positions were last reset; zero forces onMeasure to call init again.
	 */
	private int initWidth = 0;
	/**
	 * Cut button image with a pressed and a normal state; onDraw positions it at thumb_Space.
	 */
	private StateListDrawable cutBtnListDrawable;
	
	// 逐字稿Handler
	private class keyHandler extends Handler {
		/**
		 * Runs the delayed actions posted by onTouchEvent, the dialog and activateDimmedUIHandler.
		 */
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
				case UI_DIMMED: {
					// Dims every element to alpha 80 after the idle delay.
					alphaSetting(80);
					invalidate();
					break;
				}
				case LONG_PRESS: {
					// Enters zoom only for the indicator or a thumb; a zero offset makes the
					// zoomed time start at the anchor's own position.
					if(pressIcon == selectIcon.INDICATE) {
						state = pressState.LONG_PRESS;
						zoom_Indicate_CalCulateThumbValue(selectThumb, 0);
						invalidate();
					} else if (pressIcon == selectIcon.THUMB_1 || pressIcon == selectIcon.THUMB_2) {
						state = pressState.LONG_PRESS;
						zoomCalCulateThumbValue(selectThumb, 0);
						invalidate();
					}
					break;
				}
				case CUT_ACTION: {
					// Posted from the cut dialog's Yes button, so the cut runs after the dialog
					// callback returns.
					recordView.cut();
					break;
				}
				
			}
		}
	}
	
	/**
	 * Stores only the context; paints, the handler, the formatter and recordView are created only
	 * by the constructor that takes a RecordView.
	 */
	public CustomThumb(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}
	
	public CustomThumb(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}
	
	// SeekBar Change Listener
	public interface SeekBarChangeListener{
		/**
		 * lthumb and rthumb are the lower and upper thumb percentages, followed by their time
		 * points and the indicator's time point.
		 */
		public void SeekBarValueChanged(int lthumb, int rthumb, long currentLthumb,long currentRthumb, long indicatePoint);
	}
	
	// 逐字稿Listener
	private SeekBarChangeListener scl;
	/**
	 * Holds a single listener; a later call replaces it, and null stops notifications.
	 */
	public void setSeekBarChangeListener(SeekBarChangeListener scl) {
		this.scl = scl;
	}
	
	/**
	 * Builds the paints, the formatter, the handler and the cut button drawable; bitmaps and sizes
	 * wait for onMeasure.
	 */
	public CustomThumb(Context context, RecordView recordView) {
		super(context);
		this.context = context;
		this.recordView = recordView;
		actionHandler = new keyHandler();
		// 逐字稿時間格式設定
		mFormatBuilder = new StringBuilder();
		mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());

		cutBtnListDrawable = new StateListDrawable();
		// Starts dimmed at 80, matching the paints, so the bar first appears in its idle state.
		cutBtnListDrawable.setAlpha(80);
		// StateListDrawable uses the first state set that matches, so the pressed image is added
		// first and wins while pressed.
		cutBtnListDrawable.addState(new int[] {android.R.attr.state_pressed},
				this.getResources().getDrawable(R.drawable.btn_edit_cut01_select));
		// A negative attribute means "not pressed", covering every other state.
		cutBtnListDrawable.addState(new int[] {-android.R.attr.state_pressed},
				this.getResources().getDrawable(R.drawable.btn_edit_cut01));

		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setAlpha(80);
		
		timeTextType = new Paint(Paint.ANTI_ALIAS_FLAG);
		// Monospace keeps every digit the same width, so the time labels do not shift as their
		// values change.
		Typeface mType = Typeface.create(Typeface.MONOSPACE, Typeface.NORMAL);
		timeTextType.setAlpha(80);
		timeTextType.setTextSize(Lib.intRatio(true, 10));
		timeTextType.setTypeface(mType);

	}
	
	/**
	 * getHeight is the size from the last layout, so the very first measure pass is skipped. Every
	 * later pass reloads the bitmaps; the thumbs and the indicator are re-centred only when the
	 * width changes.
	 */
	@SuppressWarnings("deprecation")
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        /* 畫面初始完成取得長寬後才執行 */
		if(getHeight() > 0) {
			bitmap_Init();
			if(getWidth() != initWidth) {
				initWidth = getWidth();
				init();
			}
        }
	}
	
	// Each opening of the editor starts again from centred thumbs (RecordView.setVisibility re-measures).
	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
		if(visibility == VISIBLE)
			initWidth = 0;
	}
	
	/**
	 * Loads every bitmap and derives all layout sizes from it; onDraw, the touch handling and the
	 * value calculations depend on these, so this must run before init. Each cast fails with
	 * ClassCastException if a resource is not a bitmap drawable.
	 */
	private void bitmap_Init() {
		// Image Assets decode & scalable
		// ++++++++++++++++++++++++++++++++++++++++++++++++
		BitmapDrawable backPanDrawable = (BitmapDrawable) getResources().getDrawable(R.drawable.rec_edit_bar_bg);
		backPan = backPanDrawable.getBitmap();
		BitmapDrawable backPan_X2Drawable = (BitmapDrawable) getResources().getDrawable(R.drawable.rec_edit_bar_bg_x2);
		backPan_X2 = backPan_X2Drawable.getBitmap();
		BitmapDrawable backPan_X2_IndicateDrawable = (BitmapDrawable) getResources().getDrawable(R.drawable.rec_edit_bar_bgx2_indicator);
		backPan_X2_Indicate = backPan_X2_IndicateDrawable.getBitmap();
		BitmapDrawable thumbImageDrawable = (BitmapDrawable) getResources().getDrawable(R.drawable.edit_indicator_bar);
		thumbImage = thumbImageDrawable.getBitmap();
		BitmapDrawable indicateImageDrawable = (BitmapDrawable) getResources().getDrawable(R.drawable.edit_indicator);
		indicateImage = indicateImageDrawable.getBitmap();
		BitmapDrawable editAreaDrawable = (BitmapDrawable) getResources().getDrawable(R.drawable.edit_area);
		editArea = editAreaDrawable.getBitmap();
		BitmapDrawable cutBtnDrawable = (BitmapDrawable) getResources().getDrawable(R.drawable.btn_edit_cut01);
		cutBtn = cutBtnDrawable.getBitmap();
		BitmapDrawable zoom_IndicateDrawable = (BitmapDrawable) getResources().getDrawable(R.drawable.zoom_indicator);
		zoom_Indicate = zoom_IndicateDrawable.getBitmap();
		BitmapDrawable zoomCircleDrawable = (BitmapDrawable) getResources().getDrawable(R.drawable.zoom_edit_bar);
		zoomCircle = zoomCircleDrawable.getBitmap();
		
		// Thumb Resource Scalable Image
		// ++++++++++++++++++++++++++
		BitmapDrawable progressTickBmDrawable = (BitmapDrawable) getResources().getDrawable(R.drawable.rec_edit_bar);
		progressTickBm = progressTickBmDrawable.getBitmap();
		BitmapDrawable progress_LeftBmDrawable = (BitmapDrawable) getResources().getDrawable(R.drawable.rec_edit_bar_left);
		progress_LeftBm = progress_LeftBmDrawable.getBitmap();
		BitmapDrawable progress_CenterBmDrawable = (BitmapDrawable) getResources().getDrawable(R.drawable.rec_edit_bar_center);
		progress_CenterBm = progress_CenterBmDrawable.getBitmap();
		BitmapDrawable progress_RightBmDrawable = (BitmapDrawable) getResources().getDrawable(R.drawable.rec_edit_bar_right);
		progress_RightBm = progress_RightBmDrawable.getBitmap();
		
		// Thumb自定義尺吋
		linePadding_X2_Indicate = Lib.intRatio(true, 46);
		linePadding_X2 = Lib.intRatio(true, 37);
		linePadding = Lib.intRatio(true, 52);
		progressbar_Gray_TopMargin_X2 = Lib.intRatio(false, 43);
		progressbar_Gray_TopMargin = Lib.intRatio(false, 113);
		
		// The progress bar bitmap's width is also its width at 100 percent in indicateMove.
		progress_Width = Lib.floatRatio(true, progressTickBm.getWidth());
		progress_Height = Lib.floatRatio(false, progressTickBm.getHeight());
		progress_LeftWidth = Lib.floatRatio(true, progress_LeftBm.getWidth());
		progress_RightWidth = Lib.floatRatio(true, progress_RightBm.getWidth());
        
        progressBar_Image_LeftPadding = Lib.intRatio(true, 59);
        progressBar_Image_TopMargin = Lib.intRatio(false, 117);
        // Resets the filled width at each measure pass until indicateMove sets it again.
        width_ProgressBar = Lib.intRatio(true, 1);
        
        // 左右Thumb Resource自定義尺吋
        thumbWidth = Lib.floatRatio(true, thumbImage.getWidth());
        // Half sizes are used for hit testing in choiceIcon and for centring the edit area and the
        // magnifier.
        thumbHalfWidth = thumbWidth/2;
        thumbHeight = Lib.floatRatio(false, thumbImage.getHeight());
        thumbHalfHeight = thumbHeight/2;
        thumbImage_TopMargin = Lib.intRatio(false, 111);
        indicate_Left_Padding = Lib.intRatio(true, 8);
        indicate_Right_Padding = Lib.intRatio(true, 24);
        
        // Indicate Image自定義尺吋
        indicateImage_TopMargin = Lib.intRatio(false, 112);
        indicateWidth = Lib.floatRatio(true, indicateImage.getWidth());
        indicateHalfWidth = indicateWidth/2;
        indicateHeight = Lib.floatRatio(false, indicateImage.getHeight());
        indivateHalfHeight = indicateHeight/2;
        zoom_Indicate_Width = Lib.floatRatio(true, zoom_Indicate.getWidth());
        zoom_Indicate_Height = Lib.floatRatio(false, zoom_Indicate.getHeight());
        
        // 剪切Image自定義尺吋
        cutBtn_TopMargin = Lib.intRatio(false, 57);
        cutBtn_ImageBottom = Lib.intRatio(false, 97);
        cutBtn_Image_Width = Lib.intRatio(true, 72);
        cutBtn_Width = Lib.floatRatio(true, cutBtn.getWidth());
        cutBtn_HalfWidth = cutBtn_Width / 2;
        cutBtn_Height = Lib.floatRatio(false, cutBtn.getHeight());
        cutBtn_HalfHeight = cutBtn_Height / 2;
        
        // 放大Thumb Resource自定義尺吋
        zoomCircle_TopMargin = Lib.intRatio(false, 3);
        zoom_Path_Circle_LeftMargin = Lib.intRatio(true, 36);
        zoom_Path_Circle_TopMargin = Lib.intRatio(false, 28);
        zoomCircle_Width = Lib.floatRatio(true, zoomCircle.getWidth());
        zoomCircle_HalfWidth = zoomCircle_Width/2;
        zoomCircle_Height = Lib.floatRatio(false, zoomCircle.getHeight());
        zoomCircle_HalfHeight = zoomCircle_Height / 2;
        
        // EditArea Image自定義尺吋
        editAreaImage_TopMargin = Lib.intRatio(false, 113);
        
        // MinTime String自定義尺吋
        time_Min_String_Padding = Lib.intRatio(true, 14);
        
        // MaxMinTime String自定義尺吋
        time_Max_String_Padding = Lib.intRatio(true, 8);
        time_MinMax_String_TopMargin = Lib.intRatio(false, 126);
        
        // Thumb TimeString自定義尺吋
        thumbImageTime_Padding = Lib.intRatio(true, 9);
        thumbZoomImageTime_Padding = Lib.intRatio(true, 17);
        thumbTime_TopMargin = Lib.intRatio(false, 108);
	}
	
	/**
	 * Puts both thumbs at the centre, so the selection is empty and the cut button sits between
	 * them. It also moves the indicator to the start and recomputes all values, which notifies the
	 * listener.
	 */
	public void init() {
        
        // 設定高度補償
    	if(Lib.intRatio(false, thumbImage.getHeight()) > Lib.intRatio(false, getHeight()))
    		this.getLayoutParams().height = Lib.intRatio(false, thumbImage.getHeight());
        
        // Thumb Image位置初始設定
        thumb1X = getWidth() * 0.5f;
        thumb2X = getWidth() * 0.5f;
        // Same as calculateThumbValue's (thumb1X + thumb2X + thumbWidth) / 2 - cutBtn_HalfWidth
        // when both thumbs share an x.
        thumb_Space = getWidth() * 0.5f + thumbHalfWidth - cutBtn_HalfWidth;
        // Offsets the indicator by indicate_Left_Padding, matching the start position used by
        // indicateMove.
        indicateThumbX = linePadding - indicate_Left_Padding;
        
        // A zero distance is raised to 1, so editAreaBounds is reset to a one-pixel rect instead
        // of keeping its previous width.
        if(thumb1X > thumb2X) {
			int editWidth = (int)(thumb1X - thumb2X);
			if(editWidth == 0) {
				editWidth = 1;
			}
			if(editWidth > 0)
			editAreaBounds.set(0, 0, editWidth, Lib.intRatio(false, editArea.getHeight()));
		} else {
			int editWidth = (int)(thumb2X - thumb1X);
			if(editWidth == 0) {
				editWidth = 1;
			}
			if(editWidth > 0)
			editAreaBounds.set(0, 0, editWidth, Lib.intRatio(false, editArea.getHeight()));
		}
         
        calculateThumbValue();
        invalidate();
	}
	
	 // Reset
	public void twoThumbOverlap() {
		if(thumb1X > thumb2X) {
			thumb1X = thumb2X;
		} else {
			thumb2X = thumb1X;
		}
		
		if(thumb1X > thumb2X) {
			int editWidth = (int)(thumb1X - thumb2X);
			if(editWidth == 0) {
				editWidth = 1;
			}
			if(editWidth > 0)
			editAreaBounds.set(0, 0, editWidth, Lib.intRatio(false, editArea.getHeight()));
		} else {
			int editWidth = (int)(thumb2X - thumb1X);
			if(editWidth == 0) {
				editWidth = 1;
			}
			if(editWidth > 0)
			editAreaBounds.set(0, 0, editWidth, Lib.intRatio(false, editArea.getHeight()));
		}
		
		calculateThumbValue();
		invalidate();
	}
	
	// 逐字稿時間初始設定
	public void timeInit(long totalTime) {
		totalPoint = totalTime;
		minTimeString = Lib.timeToString(mFormatBuilder, mFormatter, totalPoint * thumb1Value / 100);
		maxTimeString = Lib.timeToString(mFormatBuilder, mFormatter, totalPoint * thumb2Value / 100);
		indicateMaxTimeString = Lib.timeToString(mFormatBuilder, mFormatter, totalPoint);
		
		invalidate();
	}
	
	// 時間初始設定
	public void timeIndiReset() {
		
		thumb1X = getWidth() * 0.5f;
		thumb2X = getWidth() * 0.5f;
		thumb_Space = getWidth() * 0.5f + thumbHalfWidth - cutBtn_HalfWidth;
		indicateThumbX = linePadding - indicate_Left_Padding;
		minTimeString = Lib.timeToString(mFormatBuilder, mFormatter, totalPoint * thumb1Value / 100);
		maxTimeString = Lib.timeToString(mFormatBuilder, mFormatter, totalPoint * thumb2Value / 100);
		indicateMaxTimeString = Lib.timeToString(mFormatBuilder, mFormatter, totalPoint);
		
		twoThumbOverlap();
	}
	
	/**
	 * Draws the enlarged background into the magnifier; it relies on the clip and translation set
	 * up by onDraw.
	 */
	private void thumb_DrawScene(Canvas canvas) {

		canvas.clipRect(0, 0, Lib.intRatio(true, backPan_X2.getWidth()), Lib.intRatio(false,backPan_X2.getHeight()));
		canvas.drawBitmap(backPan_X2, null, new Rect(0, 0, Lib.intRatio(true, backPan_X2.getWidth()),
				Lib.intRatio(false,backPan_X2.getHeight())), paint);
	}
	
	/**
	 * Indicator counterpart of thumb_DrawScene, using the enlarged background for the indicator.
	 */
	private void indicate_DrawScene(Canvas canvas) {
		
		canvas.clipRect(0, 0, Lib.intRatio(true, backPan_X2_Indicate.getWidth()), Lib.intRatio(false,backPan_X2_Indicate.getHeight()));
		canvas.drawBitmap(backPan_X2_Indicate, null, new Rect(0, 0, Lib.intRatio(true, backPan_X2_Indicate.getWidth()),
				Lib.intRatio(false,backPan_X2_Indicate.getHeight())), paint);
		
	}
	
	/**
	 * Paints back to front: track, progress, cut button and thumb labels, indicator labels, edit
	 * area, indicator, thumbs, then the magnifier and zoom labels, so later items cover earlier
	 * ones.
	 */
	protected void onDraw(Canvas canvas) {
		
		super.onDraw(canvas);
		
		// Backgroud Progress bar
		// +++++++++++++++++++++++++++++++++++
		canvas.drawBitmap(backPan, null, new Rect(linePadding, progressbar_Gray_TopMargin, linePadding+Lib.intRatio(true, backPan.getWidth()), 
				progressbar_Gray_TopMargin+Lib.intRatio(false, backPan.getHeight())), paint);

		// Progress bar
		// +++++++++++++++++++++++++++++++++++
		if(currentPercent != 0) {
			// Fragmentation 
			// ++++++++++++++++++++++++++++++++++
			// Left Phase
			if(width_ProgressBar/2 > progress_LeftWidth) {
				// When half the filled width exceeds the left slice, the whole slice is drawn;
				// otherwise it is cut to half the fill. For example, a fill of 40 against a slice
				// of 12 draws 12, while a fill of 10 draws 5.
				canvas.drawBitmap(progress_LeftBm, null, new Rect(progressBar_Image_LeftPadding, progressBar_Image_TopMargin, progressBar_Image_LeftPadding+(int)progress_LeftWidth, 
						progressBar_Image_TopMargin+(int)progress_Height), paint);
			} else {
				canvas.drawBitmap(progress_LeftBm, null, new Rect(progressBar_Image_LeftPadding, progressBar_Image_TopMargin, progressBar_Image_LeftPadding+width_ProgressBar/2, 
						progressBar_Image_TopMargin+(int)progress_Height), paint);
			}
			
			// Center Phase
			float left;
			// The centre slice begins where the left slice ended, using the same choice as above.
			if(width_ProgressBar/2 > progress_LeftWidth) {
				left = (int)progress_LeftWidth + progressBar_Image_LeftPadding;
			} else {
				left = width_ProgressBar/2 + progressBar_Image_LeftPadding;
			}
			float top  = progressBar_Image_TopMargin;
			// indicateMove sizes centerBounds; only its position is set here.
			centerBounds.offsetTo(left, top);
			if(!centerBounds.isEmpty()) {
				canvas.drawBitmap(progress_CenterBm, null, centerBounds, paint);
				// Right Phase
				if(width_ProgressBar/2 > progress_RightWidth) {
					// The right slice starts after the left slice and the centre, and its width
					// follows the same half-fill rule as the left one.
					canvas.drawBitmap(progress_RightBm, null, new Rect((int)(progress_LeftWidth + centerBounds.width()+progressBar_Image_LeftPadding), progressBar_Image_TopMargin, 
																		(int)(progress_LeftWidth + centerBounds.width()+progressBar_Image_LeftPadding+progress_RightWidth), 
																			progressBar_Image_TopMargin+(int)progress_Height), paint);
				} else {
					canvas.drawBitmap(progress_RightBm, null, new Rect((int)(width_ProgressBar/2 + centerBounds.width()+progressBar_Image_LeftPadding), progressBar_Image_TopMargin, 
																			(int)(width_ProgressBar/2+centerBounds.width()+progressBar_Image_LeftPadding+width_ProgressBar/2),
																				progressBar_Image_TopMargin+(int)progress_Height), paint);
				}
			}
		}
		
		// Cut button Image
		// +++++++++++++++++++++++++++++++++++
		if(state == pressState.NONE) {
			// The cut button and thumb time labels show only outside zoom mode.
			cutBtnListDrawable.setBounds((int)thumb_Space, cutBtn_TopMargin, (int)thumb_Space+cutBtn_Image_Width, cutBtn_ImageBottom);
			cutBtnListDrawable.draw(canvas);
			// Thumb時間字串
			if(thumb1X > thumb2X) {
				canvas.drawText(minTimeString, thumb2X-thumbImageTime_Padding, thumbTime_TopMargin, timeTextType);
				canvas.drawText(maxTimeString, thumb1X-thumbImageTime_Padding, thumbTime_TopMargin, timeTextType);					
			} else {
				canvas.drawText(minTimeString, thumb1X-thumbImageTime_Padding, thumbTime_TopMargin, timeTextType);
				canvas.drawText(maxTimeString, thumb2X-thumbImageTime_Padding, thumbTime_TopMargin, timeTextType);
		
			}
		}
		// Current indicator time at the far left, and the total length just past the right end of
		// the track.
		canvas.drawText(indicateTimeString, time_Min_String_Padding, time_MinMax_String_TopMargin, timeTextType);
		canvas.drawText(indicateMaxTimeString, linePadding+Lib.intRatio(true, backPan.getWidth())+time_Max_String_Padding, time_MinMax_String_TopMargin, timeTextType);
		
		// EditArea Image
		// +++++++++++++++++++++++++++++++++++
		if(thumb1X > thumb2X) {
			// The edit area starts at the centre of the thumb that is further left and spans the
			// distance between the thumbs.
			float left = thumb2X + thumbHalfWidth;
			float top = editAreaImage_TopMargin;
			editAreaBounds.offsetTo(left, top);
			if(!editAreaBounds.isEmpty())
			canvas.drawBitmap(editArea, null, editAreaBounds, paint);
		} else {
			float left = thumb1X + thumbHalfWidth;
			float top = editAreaImage_TopMargin;
			editAreaBounds.offsetTo(left, top);
			if(!editAreaBounds.isEmpty())
			canvas.drawBitmap(editArea, null, editAreaBounds, paint);
		}
	
		// 逐字稿Thumb Image
		// +++++++++++++++++++++++++++++++++++
		canvas.drawBitmap(indicateImage, null, new Rect((int)indicateThumbX, indicateImage_TopMargin, (int)(indicateThumbX+indicateWidth), 
				indicateImage_TopMargin+(int)indicateHeight), paint);
		
		// Thumbs are drawn after the edit area so they sit on top of it.
		canvas.drawBitmap(thumbImage, null, new Rect((int)thumb1X, thumbImage_TopMargin, (int)(thumb1X+thumbWidth),
				thumbImage_TopMargin+(int)thumbHeight), paint);

		canvas.drawBitmap(thumbImage, null, new Rect((int)thumb2X, thumbImage_TopMargin, (int)(thumb2X+thumbWidth),
				thumbImage_TopMargin+(int)thumbHeight), paint);
		
		// Thumb放大顯示
		// +++++++++++++++++++++++++++++++++++
		if(state == pressState.LONG_PRESS && pressIcon == selectIcon.THUMB_1) {
			// Magnifier for thumb 1. The canvas is shifted so the enlarged background lines up,
			// the clip is emptied with a reset path and then replaced by a circle around the
			// thumb, and the scene is drawn. restore then undoes the shift before the ring is
			// drawn.
			canvas.save();
			canvas.translate(linePadding_X2, progressbar_Gray_TopMargin_X2);
			mPath.reset();
			canvas.clipPath(mPath);
			mPath.addCircle(thumb1X+thumbHalfWidth-zoom_Path_Circle_LeftMargin, zoom_Path_Circle_TopMargin, Lib.floatRatio(true, 40.0f), Path.Direction.CCW);
			canvas.clipPath(mPath, Region.Op.REPLACE);
			thumb_DrawScene(canvas);
			canvas.restore();
			// The ring is drawn in unshifted coordinates, centred on the thumb's centre.
			canvas.drawBitmap(zoomCircle, null, new Rect((int)(thumb1X+thumbHalfWidth-zoomCircle_HalfWidth),
														 zoomCircle_TopMargin,
														 (int)(thumb1X+thumbHalfWidth-zoomCircle_HalfWidth+zoomCircle_Width),
														 zoomCircle_TopMargin+(int)zoomCircle_Height), paint);
		} else if (state == pressState.LONG_PRESS && pressIcon == selectIcon.THUMB_2) {
			// Same magnifier for thumb 2.
			canvas.save();
			canvas.translate(linePadding_X2, progressbar_Gray_TopMargin_X2);
			mPath.reset();
			canvas.clipPath(mPath);
			mPath.addCircle(thumb2X+thumbHalfWidth-zoom_Path_Circle_LeftMargin, zoom_Path_Circle_TopMargin, Lib.floatRatio(true, 40.0f), Path.Direction.CCW);
			canvas.clipPath(mPath, Region.Op.REPLACE);
			thumb_DrawScene(canvas);
			canvas.restore();
			canvas.drawBitmap(zoomCircle, null, new Rect((int)(thumb2X+thumbHalfWidth-zoomCircle_HalfWidth),
														 zoomCircle_TopMargin,
														 (int)(thumb2X+thumbHalfWidth-zoomCircle_HalfWidth+zoomCircle_Width),
														 zoomCircle_TopMargin+(int)zoomCircle_Height), paint);
		} else if (state == pressState.LONG_PRESS && pressIcon == selectIcon.INDICATE) {
			// The indicator uses its own horizontal shift and its own enlarged background.
			canvas.save();
			canvas.translate(linePadding_X2_Indicate, progressbar_Gray_TopMargin_X2);
			mPath.reset();
			canvas.clipPath(mPath);
			mPath.addCircle(indicateThumbX+thumbHalfWidth-zoom_Path_Circle_LeftMargin, zoom_Path_Circle_TopMargin, Lib.floatRatio(true, 40.0f), Path.Direction.CCW);
			canvas.clipPath(mPath, Region.Op.REPLACE);
			indicate_DrawScene(canvas);
			canvas.restore();
			// Centred on the indicator's centre but sized with zoomCircle's half width.
			canvas.drawBitmap(zoom_Indicate, null, new Rect((int)(indicateThumbX+indicateHalfWidth-zoomCircle_HalfWidth),
														zoomCircle_TopMargin,
														(int)(indicateThumbX+indicateHalfWidth-zoomCircle_HalfWidth+zoom_Indicate_Width),
														zoomCircle_TopMargin+(int)zoom_Indicate_Height), paint);
		}
		
		// Zoomed time labels sit near the top of the ring, at 0.45 of its half height.
		if(state == pressState.LONG_PRESS) {
			if(thumb1X > thumb2X) {
				if(pressIcon == selectIcon.THUMB_1) {
					canvas.drawText(zoom_In_Time_String, thumb1X-thumbZoomImageTime_Padding, zoomCircle_HalfHeight*0.45f, timeTextType);
				} else if(pressIcon == selectIcon.THUMB_2) {
					canvas.drawText(zoom_In_Time_String, thumb2X-thumbZoomImageTime_Padding, zoomCircle_HalfHeight*0.45f, timeTextType);
				}
			} else {
				if(pressIcon == selectIcon.THUMB_1) {
					canvas.drawText(zoom_In_Time_String, thumb1X-thumbZoomImageTime_Padding, zoomCircle_HalfHeight*0.45f, timeTextType);
				} else if(pressIcon == selectIcon.THUMB_2) {
					canvas.drawText(zoom_In_Time_String, thumb2X-thumbZoomImageTime_Padding, zoomCircle_HalfHeight*0.45f, timeTextType);
				}
			}
			
			// Indicator zoom label, shown whatever the thumb order.
			if(pressIcon == selectIcon.INDICATE) {
				canvas.drawText(zoom_In_Indicate_Time_String, indicateThumbX-thumbZoomImageTime_Padding, zoomCircle_HalfHeight*0.45f, timeTextType);
			}
		}
	}
		
	/**
	 * Returns true to claim the gesture, so move, up and cancel keep arriving. It returns
	 * FrameLayout's answer only when ACTION_DOWN hit nothing or playback is not stopped.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		boolean nonThumb = true;
		float getX = event.getX();
		float getY = event.getY();
		
		switch(event.getAction()) {
			case MotionEvent.ACTION_DOWN: {
				isUITouched = true;
				touchStartX = getX;
				pressIcon = choiceIcon(getX, getY);
				// The indicator is checked first, so it can be grabbed even during playback.
				// selectThumb is the indicator's left edge under the finger, and playback stops so
				// progress updates do not move it during the drag.
				if(pressIcon == selectIcon.INDICATE) {
									
					selectThumb = getX-indicateHalfWidth;
					actionHandler.sendEmptyMessageAtTime(LONG_PRESS, event.getDownTime() + TAP_TIMEOUT + LONGPRESS_TIMEOUT);
					recordView.stopPlayWithoutScreenUpdate();
					alphaSetting(255);
					invalidate();	
					
				} else if (pressIcon == null || recordView.playBtnState != RecordView.BtnState.PLAY_STOP) {
					
					isUITouched = false;
					nonThumb = super.onTouchEvent(event);
					// Leaving early also skips cancelling a pending dim.
					break;
					
				} else if (pressIcon == selectIcon.CUT_BUTTON) { 
					
					// Shows the pressed image until up or cancel restores the normal state.
					cutBtnListDrawable.setState(new int[] {android.R.attr.state_pressed});
					alphaSetting(255);
					invalidate();
					
				} else if (pressIcon == selectIcon.THUMB_1 || pressIcon == selectIcon.THUMB_2 ) {
					
					// Thumbs anchor at the raw finger x, while the indicator anchors at its left
					// edge.
					selectThumb = getX;
					actionHandler.sendEmptyMessageAtTime(LONG_PRESS, event.getDownTime() + TAP_TIMEOUT + LONGPRESS_TIMEOUT);
					alphaSetting(255);
					invalidate();
				}
				
				// Touching keeps the bar bright; ACTION_UP schedules the dimming again.
				if (actionHandler.hasMessages(UI_DIMMED)) {
					actionHandler.removeMessages(UI_DIMMED);
				}
				break;
			}	
			
			case MotionEvent.ACTION_MOVE: {
				// A drag beyond 20 pixels before zoom starts cancels the pending long press; once
				// zoom is active, larger movement no longer leaves it.
				float moveX = getX - touchStartX;
				if(Math.abs(moveX)>20 && state != pressState.LONG_PRESS) {
					actionHandler.removeMessages(LONG_PRESS);
					state = pressState.NONE;
				}
				
				if(state == pressState.NONE) {
					// Direct drag puts the thumb's left edge under the finger, clamped to the
					// track. For example, if width were 1080, linePadding 52 and thumbWidth 20,
					// the range would be 52 to 1008.
					if(pressIcon == selectIcon.THUMB_1) {
						thumb1X = getX;
						if(thumb1X < linePadding) {
							thumb1X = linePadding;
						} 
						
						if (thumb1X > getWidth() - linePadding - thumbWidth) {
							thumb1X = getWidth() - linePadding - thumbWidth;
						}
						calculateThumbValue();
						invalidate();	
						
					} else if (pressIcon == selectIcon.THUMB_2) {
						
						thumb2X = getX;
						if(thumb2X < linePadding) {
							thumb2X = linePadding;
						} 
						
						if (thumb2X > getWidth() - linePadding - thumbWidth) {
							thumb2X = getWidth() - linePadding - thumbWidth;
						}
						calculateThumbValue();
						invalidate();
					
					} else if (pressIcon == selectIcon.INDICATE) {
						
						// The indicator's left edge follows the finger minus half its width,
						// clamped within the padded track.
						indicateThumbX = getX - indicateHalfWidth;
						if(indicateThumbX < linePadding - indicateHalfWidth + indicate_Left_Padding) {
							indicateThumbX = linePadding - indicateHalfWidth + indicate_Left_Padding;
						} else if(indicateThumbX > getWidth() - linePadding - indicateHalfWidth - indicate_Left_Padding) {
							indicateThumbX = getWidth() - linePadding - indicateHalfWidth - indicate_Left_Padding;
						}
						calculateThumbValue();
						invalidate();
					}
				} else if (state == pressState.LONG_PRESS) {
					// In zoom mode the offset from the anchor is turned into time, and the thumb
					// position is then derived from that time.
					if(pressIcon == selectIcon.THUMB_1) {
										
						thumb1X_Zoom = getX;
						float moveThumb = thumb1X_Zoom-selectThumb;
						zoomCalCulateThumbValue(selectThumb, moveThumb);
						invalidate();
					} else if (pressIcon == selectIcon.THUMB_2) {
						
						thumb2X_Zoom = getX;
						float moveThumb = thumb2X_Zoom-selectThumb;
						zoomCalCulateThumbValue(selectThumb, moveThumb);
						invalidate();
					} else if (pressIcon == selectIcon.INDICATE) {
						
						// Subtracts half the indicator width so the offset matches the left-edge
						// anchor stored at ACTION_DOWN.
						indicateThumbX_Zoom = getX - indicateHalfWidth;
						float moveThumb = indicateThumbX_Zoom-selectThumb;
						zoom_Indicate_CalCulateThumbValue(selectThumb, moveThumb);
						invalidate();
					}
						
				}
				break;
			}
			
			
			case MotionEvent.ACTION_UP: {
				
				isUITouched = false;
				
				if (pressIcon == selectIcon.THUMB_1 || pressIcon == selectIcon.THUMB_2) {
				
					// Drops a long press that has not fired yet, so a short tap never enters zoom
					// after release.
					actionHandler.removeMessages(LONG_PRESS);
					state = pressState.NONE;
					invalidate();
				
				} else if (pressIcon == selectIcon.CUT_BUTTON) {
					
					// Restores the normal image and repaints only the button's bounds.
					cutBtnListDrawable.setState(new int[] {-android.R.attr.state_pressed});
					Rect r = cutBtnListDrawable.getBounds();
					invalidate(r);
					// Cuts only with a recorded file and a non-empty selection, and only if more
					// than 1000 would remain. For example, total 60000 with selection 10000–59500
					// leaves 10500 and asks for confirmation, while 0–59500 leaves 500 and shows
					// the disabled message.
					if(recordView.recordFileExist() && minTimePoint != maxTimePoint) {
						if(totalPoint - (maxTimePoint - minTimePoint) > 1000) {
							new AlertDialog.Builder(context)
							.setTitle(context.getString(R.string.str_rec_cut_warning_title))
							.setMessage(context.getString(R.string.str_rec_cut_warning_msg))
							.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									// The cut runs later from handleMessage rather than inside the
									// click callback.
									actionHandler.sendEmptyMessage(CUT_ACTION);
								}
							})
							.setNegativeButton("No", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									
								}
							})
							.show();
						} else {
							new AlertDialog.Builder(context)
							.setTitle(context.getString(R.string.str_rec_cut_disable_title))
							.setMessage(context.getString(R.string.str_rec_cut_disable_msg))
							.setPositiveButton("Ok", null)
							.show();
						}
						
					} else {
						// Leaving here also skips scheduling the dim, so the bar stays bright.
						break;
					}
				} else if (pressIcon == selectIcon.INDICATE) {
					
					actionHandler.removeMessages(LONG_PRESS);
					state = pressState.NONE;
					invalidate();
					// Sets the flag on recordView, restarts playback and refreshes its UI, undoing
					// the stop made on ACTION_DOWN.
					recordView.ojhPlayBtn = true;
					recordView.startPlay();
					recordView.updateUI();
				}
				
				// Dims again 1.5 seconds after release unless a new touch cancels it.
				actionHandler.sendEmptyMessageDelayed(UI_DIMMED, 1500);
				
				break;
			}
			
			case MotionEvent.ACTION_CANCEL: {
				
				isUITouched = false;
				// Same cleanup as a release but without the cut dialog; a cancelled indicator drag
				// still restarts playback.
				actionHandler.removeMessages(LONG_PRESS);
				state = pressState.NONE;
				if (pressIcon == selectIcon.CUT_BUTTON) {
					cutBtnListDrawable.setState(new int[] {-android.R.attr.state_pressed});
				} else if (pressIcon == selectIcon.INDICATE) {
					recordView.ojhPlayBtn = true;
					recordView.startPlay();
					recordView.updateUI();
				}
				invalidate();
				actionHandler.sendEmptyMessageDelayed(UI_DIMMED, 1500);
				break;
			}
		}
		return nonThumb;
	}
	
	/**
	 * Tests the targets in a fixed order, and the first match wins, so a thumb beats the indicator
	 * and the cut button where they overlap. Each hit box runs from one width left of the item to
	 * two widths right of its left edge, and vertically over the item's height. When the thumbs
	 * share an x, any point in the thumb row picks THUMB_2 regardless of x, so the upper end is
	 * the one that separates first.
	 */
	private selectIcon choiceIcon(float getX, float getY) {
		selectIcon choice = null;
		
		if(getY >= thumbImage_TopMargin+thumbHalfHeight-thumbHalfHeight && getY <= thumbImage_TopMargin+thumbHalfHeight+thumbHalfHeight &&
				thumb1X == thumb2X) {
			choice = selectIcon.THUMB_2;
		} else if (getX >= thumb1X-thumbWidth && getX <= thumb1X+thumbWidth*2 &&
				getY >= thumbImage_TopMargin+thumbHalfHeight-thumbHalfHeight && getY <= thumbImage_TopMargin+thumbHalfHeight+thumbHalfHeight) {
			choice = selectIcon.THUMB_1;
		} else if (getX >= thumb2X-thumbWidth && getX <= thumb2X+thumbWidth*2 &&
				getY >= thumbImage_TopMargin+thumbHalfHeight-thumbHalfHeight && getY <= thumbImage_TopMargin+thumbHalfHeight+thumbHalfHeight) {
			choice = selectIcon.THUMB_2;
		} else if (getX >= indicateThumbX-indicateWidth && getX <= indicateThumbX+indicateWidth*2 &&
				getY >= indicateImage_TopMargin+indivateHalfHeight-indivateHalfHeight && getY <= indicateImage_TopMargin+indivateHalfHeight+indivateHalfHeight) {
			choice = selectIcon.INDICATE;
		} else if (getX >= thumb_Space-cutBtn_Width && getX <= thumb_Space+cutBtn_Width*2 &&
				getY >= cutBtn_TopMargin+cutBtn_HalfHeight-cutBtn_HalfHeight && getY <= cutBtn_TopMargin+cutBtn_HalfHeight+cutBtn_HalfHeight) {
			choice = selectIcon.CUT_BUTTON;
		}
		
		return choice;
	}
	
	// 放大模式判定
	public void zoomCalCulateThumbValue(float selectThumb, float moveThumb) {
		
		int thumbValue = (int)(100*(selectThumb - linePadding) / (getWidth()-(linePadding*2+thumbWidth)));
		
		zoom_In_Time_String = Lib.miliSecToTime(mFormatBuilder, mFormatter, (long)(totalPoint * thumbValue + moveThumb*5000) / 100);
		zoom_In_Time_Point = (long)((totalPoint * thumbValue + moveThumb*5000) / 100.0f);
		
		if(pressIcon == selectIcon.THUMB_1) {
			if(thumb1X > thumb2X) {
				maxTimeString =  Lib.timeToString(mFormatBuilder, mFormatter, (long)((totalPoint * thumbValue + moveThumb*5000) / 100.0f));
				maxTimePoint = (long)((totalPoint * thumbValue + moveThumb*5000) / 100.0f);
			} else {
				minTimeString =  Lib.timeToString(mFormatBuilder, mFormatter, (long)((totalPoint * thumbValue + moveThumb*5000) / 100.0f));
				minTimePoint = (long)((totalPoint * thumbValue + moveThumb*5000) / 100.0f);
			}
		} else if (pressIcon == selectIcon.THUMB_2) {
			
			if(thumb1X > thumb2X) {
				minTimeString =  Lib.timeToString(mFormatBuilder, mFormatter, (long)((totalPoint * thumbValue + moveThumb*5000) / 100.0f));
				minTimePoint = (long)((totalPoint * thumbValue + moveThumb*5000) / 100.0f);
			} else {
				maxTimeString =  Lib.timeToString(mFormatBuilder, mFormatter, (long)((totalPoint * thumbValue + moveThumb*5000) / 100.0f));
				maxTimePoint = (long)((totalPoint * thumbValue + moveThumb*5000) / 100.0f);
			}
		}
		
		// Clamps to the range 0..totalPoint; below zero the min values are zeroed, and above total
		// the max values become totalPoint.
		if(zoom_In_Time_Point < 0) {
			zoom_In_Time_Point = 0;
			minTimePoint = 0;
			zoom_In_Time_String = Lib.miliSecToTime(mFormatBuilder, mFormatter, 0);
			minTimeString =  Lib.timeToString(mFormatBuilder, mFormatter, 0);
		} else if (zoom_In_Time_Point > totalPoint) {
			zoom_In_Time_Point = totalPoint;
			maxTimePoint = totalPoint;
			zoom_In_Time_String = Lib.miliSecToTime(mFormatBuilder, mFormatter, totalPoint);
			maxTimeString = Lib.timeToString(mFormatBuilder, mFormatter, totalPoint);
		} 
		// Moves the pressed thumb to match the clamped time.
		thumbPosition_Calculate(zoom_In_Time_Point);
		if(scl != null)
		scl.SeekBarValueChanged(thumb1Value, thumb2Value, minTimePoint, maxTimePoint, indicateTimePoint);
	}
	
	
	// 逐字稿放大模式判定
	public void zoom_Indicate_CalCulateThumbValue(float selectThumb, float moveThumb) {
	
		int indicateValue = (int)(100*(selectThumb-linePadding+indicate_Left_Padding) / (getWidth()-(linePadding*2+indicate_Left_Padding-indicate_Right_Padding+indicateWidth)));
		
		zoom_In_Indicate_Time_String = Lib.miliSecToTime(mFormatBuilder, mFormatter, (long)(totalPoint * indicateValue + moveThumb*5000) / 100);
		indicateTimeString =  Lib.timeToString(mFormatBuilder, mFormatter, (long)((totalPoint * indicateValue + moveThumb*5000) / 100.0f));
		zoom_In_Indicate_Time_Point = (long)((totalPoint * indicateValue + moveThumb*5000) / 100.0f);
		indicateTimePoint = zoom_In_Indicate_Time_Point;
		
		if(zoom_In_Indicate_Time_Point < 0) {
			zoom_In_Indicate_Time_Point = 0;
			indicateTimePoint = 0;
			zoom_In_Indicate_Time_String = Lib.miliSecToTime(mFormatBuilder, mFormatter, 0);
			indicateTimeString =  Lib.timeToString(mFormatBuilder, mFormatter, 0);
		} else if (zoom_In_Indicate_Time_Point > totalPoint) {
			zoom_In_Indicate_Time_Point = totalPoint;
			indicateTimePoint = totalPoint;
			zoom_In_Indicate_Time_String = Lib.miliSecToTime(mFormatBuilder, mFormatter, totalPoint);
			indicateTimeString = Lib.timeToString(mFormatBuilder, mFormatter, totalPoint);
		}
		
		// Places the indicator at the clamped time before the listener is told.
		zoom_ThumbPosition_Calculate(zoom_In_Indicate_Time_Point);
		if(scl != null)
		scl.SeekBarValueChanged(thumb1Value, thumb2Value, minTimePoint, maxTimePoint, indicateTimePoint);
	}
	
	// 左右ThumbPosition計算
	public void thumbPosition_Calculate(long timePoint) {
		if(timePoint != 0) {
			int thumbValue = (int)(timePoint*100 / totalPoint);
			float thumbXPosition = thumbValue * (getWidth()-(linePadding*2+thumbWidth)) / 100 + linePadding;
			if(pressIcon == selectIcon.THUMB_1) {
				thumb1X = thumbXPosition;
				
			} else if (pressIcon == selectIcon.THUMB_2) {
				thumb2X = thumbXPosition;
			}
			// Keeps the cut button centred between the thumbs.
			thumb_Space = (thumb1X+thumb2X+thumbWidth)*0.5f - cutBtn_HalfWidth;
			
			// A zero distance leaves editAreaBounds at its previous width, unlike init and
			// twoThumbOverlap.
			if(thumb1X > thumb2X) {
				int editWidth = (int)(thumb1X-thumb2X);
				if(editWidth > 0)
				editAreaBounds.set(0, 0, editWidth, Lib.intRatio(false, editArea.getHeight()));
			} else {
				int editWidth = (int)(thumb2X-thumb1X);
				if(editWidth > 0)
				editAreaBounds.set(0, 0, editWidth, Lib.intRatio(false, editArea.getHeight()));
			}
		}	
	}
	
	// 逐字稿放大ThumbPosition計算
	public void zoom_ThumbPosition_Calculate(long indicatePoint) {
		if(indicatePoint != 0) {
			int indicateValue = (int)(indicatePoint*100 / totalPoint);
			float thumbXPosition = indicateValue * (getWidth()-(linePadding*2+indicate_Left_Padding-indicate_Right_Padding+indicateWidth)) / 100 + linePadding - indicate_Left_Padding;
			indicateThumbX = thumbXPosition;
		}
	}
	
	
	// Thumb數值與時間計算
	public void calculateThumbValue() {
		float min;
		float max;
		
		if(thumb1X > thumb2X) {
			min = thumb2X;
			max = thumb1X;
		} else {
			min = thumb1X;
			max = thumb2X;
		}
		// The cut button follows the midpoint on every drag step.
		thumb_Space = (thumb1X+thumb2X+thumbWidth)*0.5f - cutBtn_HalfWidth;
		thumb1Value = (int)(100*(min - linePadding) / (getWidth()-(linePadding*2+thumbWidth)));
		thumb2Value = (int)(100*(max - linePadding) / (getWidth()-(linePadding*2+thumbWidth)));
		indicateValue = (int)(100*(indicateThumbX-linePadding+indicate_Left_Padding) / (getWidth()-(linePadding*2+indicate_Left_Padding-indicate_Right_Padding+indicateWidth)));
		minTimeString = Lib.timeToString(mFormatBuilder, mFormatter, totalPoint * thumb1Value / 100);
		maxTimeString = Lib.timeToString(mFormatBuilder, mFormatter, totalPoint * thumb2Value / 100);
		indicateTimeString = Lib.timeToString(mFormatBuilder, mFormatter, totalPoint * indicateValue / 100);
		
		// Integer math makes the times multiples of totalPoint / 100, rounded down.
		minTimePoint = totalPoint * thumb1Value / 100;
		maxTimePoint = totalPoint * thumb2Value / 100;
		indicateTimePoint = totalPoint * indicateValue / 100;
		
		if(thumb1X > thumb2X) {
			int editWidth = (int)(thumb1X-thumb2X);
			if(editWidth > 0)
			editAreaBounds.set(0, 0, editWidth, Lib.intRatio(false, editArea.getHeight()));
		} else {
			int editWidth = (int)(thumb2X-thumb1X);
			if(editWidth > 0)
			editAreaBounds.set(0, 0, editWidth, Lib.intRatio(false, editArea.getHeight()));
		}

		if(scl != null)
		scl.SeekBarValueChanged(thumb1Value, thumb2Value, minTimePoint, maxTimePoint, indicateTimePoint);
		
	}
	
	// 逐字稿位置移動(Position Abstraction)
	public void indicateMove(long progressCurrentPoint, long progressTotalPoint) {
		if(progressCurrentPoint != 0 && progressTotalPoint != 0) {
			if(progressCurrentPoint < progressTotalPoint) {
				currentPercent = progressCurrentPoint*100.0/(progressTotalPoint*1.0);
				width_ProgressBar = (int)(progress_Width * (currentPercent * 0.01));
			} else {
				width_ProgressBar = (int)progress_Width;
				currentPercent = 100.0;
			}
			
			indicateThumbX = width_ProgressBar + linePadding - indicate_Left_Padding;
			// The centre slice is the fill minus both end caps, but at least 1, so a short fill
			// still gives a non-empty rect.
			centerBounds.set(0, 0, width_ProgressBar <= progress_LeftWidth + progress_RightWidth + 1 ? 1 : width_ProgressBar - (progress_LeftWidth+progress_RightWidth),(int)progress_Height);
		} else {
			currentPercent = 0.0;
			indicateThumbX = linePadding - indicate_Left_Padding;
		}
		indicateValue = (int)(100*(indicateThumbX-linePadding+indicate_Left_Padding) / (getWidth()-(linePadding*2+indicate_Left_Padding-indicate_Right_Padding+indicateWidth)));
		// The label uses the raw position rather than the percentage, so it stays exact.
		indicateTimeString = Lib.timeToString(mFormatBuilder, mFormatter, progressCurrentPoint);
		invalidate();
	}
	
	// Alpha Control
	public void alphaSetting(int alpha) {
		paint.setAlpha(alpha);
		timeTextType.setAlpha(alpha);
		cutBtnListDrawable.setAlpha(alpha);
		recordView.backPanDrawable.setAlpha(alpha);
		recordView.playListDrawable.setAlpha(alpha);
		recordView.stopListDrawable.setAlpha(alpha);
		recordView.pauseListDrawable.setAlpha(alpha);
	}
	
	// 啟動Dimmed UI 計時器
	public void activateDimmedUIHandler(boolean needActivate) {
		actionHandler.removeMessages(UI_DIMMED);
		if (needActivate) {
			if (!isUITouched) {
				actionHandler.sendEmptyMessageDelayed(UI_DIMMED, 1500);
			}
		} else {
			alphaSetting(255);
			invalidate();
		}
	}
	
	/**
	 * Lets RecordView check whether a gesture is in progress on the bar.
	 */
	public boolean isUITouched() {
		return isUITouched;
	}
}

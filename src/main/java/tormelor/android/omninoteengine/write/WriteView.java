/*
 * A SurfaceView that lets the user draw strokes onto a page bitmap while a recording session is
 * active, and saves each stroke as timed vertices normalized to the view size in the page's event
 * list. PlayRunnable replays those events on a worker thread by turning each vertex back into a
 * MotionEvent for a Splines pen, so playback and live drawing share drawEvent and drawOnSurface.
 * mPlayBitmap is the working layer for recording and playback, mCacheBitmap holds the stroke in
 * progress, and the page's draw bitmap is the committed result. surfaceChanged must run before any
 * page or drawing call, because it allocates both bitmaps, and setNote must supply a page first.
 * Zoom and rotation matrices map between screen and page coordinates in both directions.
 */
package tormelor.android.omninoteengine.write;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.File;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Iterator;

import tormelor.android.omninoteengine.R;
import tormelor.android.omninoteengine.db.JsonParser;
import tormelor.android.omninoteengine.db.Note;
import tormelor.android.omninoteengine.db.Page;
import tormelor.android.omninoteengine.db.infostruct.ActionInfo;
import tormelor.android.omninoteengine.db.infostruct.LineAction;
import tormelor.android.omninoteengine.db.infostruct.LineColor;
import tormelor.android.omninoteengine.db.infostruct.LineVertex;
import tormelor.android.omninoteengine.db.infostruct.OLEvent;
import tormelor.android.omninoteengine.utils.ToolFunc;
import tormelor.android.omniutilengine.hw_pen.EquilPenCtrl;
import tormelor.android.omniutilengine.hw_pen.NeoLabPenCtrl;
import tormelor.android.omniutilengine.hw_pen.PenGenPenCtrl;
import tormelor.android.omniutilengine.penstruct.pen.AirBrush;
import tormelor.android.omniutilengine.penstruct.pen.BSplines;
import tormelor.android.omniutilengine.penstruct.pen.Brush;
import tormelor.android.omniutilengine.penstruct.pen.Eraser;
import tormelor.android.omniutilengine.penstruct.pen.Splines;
import tormelor.android.omniutilengine.utils.StaticObject;

public class WriteView extends SurfaceView implements SurfaceHolder.Callback {
	/**
	 * Ordinals 0 to 4 must match the ids that getPen assigns, because recordStart and onTouchEvent
	 * look a pen's type up again with PenType.values()[mSplines.getId()].
	 */
	public enum PenType {
		PEN(), BRUSH(), MARKER(), HIGHLIGHTER(), ERASER()
	};
	
	/**
	 * Gesture state for zoom mode: ACTION_DOWN sets DRAG, a second finger more than 10 px away
	 * sets ZOOM, and ACTION_POINTER_UP resets it to NONE.
	 */
	private static final int NONE = 0;
	private static final int DRAG = 1;
	private static final int ZOOM = 2;
	
	private int mode = NONE;
	private boolean zoomMode = false;
	/**
	 * zoomMatrix maps page space to screen space. reverseMatrix is its inverse and maps touches
	 * back into page space. rotationMatrix is applied both to the surface canvas and to finger
	 * touch events.
	 */
	private Matrix zoomMatrix;
	private Matrix reverseMatrix;
	private Matrix rotationMatrix;
	/**
	 * Finger distance and midpoint from the previous pinch step; each step scales by newDist /
	 * oldDist around mid.
	 */
	private float oldDist;
	private PointF start;
	private PointF mid;
	private PointF savedMid;
	
	/**
	 * Scales view pixels into the unit square. It is rebuilt in surfaceChanged.
	 */
	private Matrix vectorMatrix;

	// 纪录一笔的开始时间(绝对时间)
	private long recordStartTime;

	/**
	 * Stroke sizes are stored as baseWidth / maxPenWidth and multiplied back on replay. For
	 * example, if floatRatio makes maxPenWidth 46, a 23 px pen is saved as 0.5.
	 */
	public static final float MAX_PEN_WIDTH = 23f; // 最大笔头宽尺寸，是output的可变支撑。

	/**
	 * mCacheBitmap holds only the stroke being drawn and mCacheCanvas draws onto it. mDrawCanvas
	 * has no bitmap until drawEvent binds it to the destination bitmap at the end of a stroke.
	 */
	private Bitmap mCacheBitmap;
	private Canvas mCacheCanvas;
	private Canvas mDrawCanvas;

	/**
	 * Set by surfaceChanged. Recorded vertex coordinates are divided by these values and replayed
	 * ones are multiplied by them, so stored pages do not depend on screen size.
	 */
	private int viewWidth;
	private int viewHeight;

	private Page mPage;
	private Note mNote;

	// 笔记画面的播放Bitmap;
	private Bitmap mPlayBitmap;

	
	/**
	 * Builder for the stroke in progress. onTouchEvent creates it on ACTION_DOWN, adds vertices on
	 * every drawing event and builds it into an OLEvent on ACTION_UP.
	 */
	private LineAction.LineActionBuilder lineActionBuilder;
	
	private Context context;

	/** Current pen */
	private Splines mSplines;
	/**
	 * 当前画笔的ID. 0 = Pen 1 = Brush 2 = Marker 3 = Highlighter 4 = Eraser
	 */
	private PenType currentPenType;
	/**
	 * The type that was current before the last setPenType call; eraserActivate(false) switches
	 * back to it.
	 */
	private PenType backupPenType;

	private SurfaceHolder mHolder;

	/**
	 * True between a successful recordStart and recordEnd. Touches draw only while this is true
	 * and no playback is running.
	 */
	private boolean recordStart;

	/**
	 * MAX_PEN_WIDTH scaled by floatRatio in the constructor.
	 */
	private float maxPenWidth = MAX_PEN_WIDTH;

	// Paint that used for double buffering
	private Paint mFilterPaint = StaticObject.getFilterPaint();

	/**
	 * Set by drawEvent and cleared on ACTION_UP or stop. While it is true, drawOnSurface also
	 * composites the cache layer during a full redraw.
	 */
	private boolean isDrawing = false;
	
	/**
	 * One-shot flag read by nextPage(boolean, String): when it is false, that call skips its
	 * redraw and sets the flag back to true.
	 */
	private boolean needUpdateScreen = true;

	/**
	 * When true, finger touches do not draw unless zoomMode is on; only stylus events pass
	 * through.
	 */
	private boolean isStylusUsing = false;
	
	private ToolFunc toolFunc;

	// 保持有用的Splines对象,提高刷新效率
	private Hashtable<PenType, Splines> penList = new Hashtable<PenType, Splines>();

	// this value will only be used on drawOnSurface, so one per class will be enough.
	private static Rect viewRect = new Rect();

	/* 录制期间页面是否被编辑过 */
	private boolean isPageEdit = false;

	private OnSeekToCompleteListener onSeekToCompleteListener;
	private OnNeedUpdateUiListener onNeedUpdateUiListener;
	
	private PlayerCallback mPlayerCallback;
	
	public void setPlayerCallback(PlayerCallback playerCallback){
		this.mPlayerCallback = playerCallback;
	}

	/**
	 * mSplines stays null until setPenType has run, so that call must come before this setter and
	 * the two below it.
	 */
	public void setPenColor(int penColor) {
		this.mSplines.setColor(penColor);
	}

	public void setPenWidth(float penWidth) {
		// The width is scaled through floatRatio, the same scaling getPen uses for the default
		// widths.
		this.mSplines.setBaseWidth(StaticObject.floatRatio(context, false, penWidth));
	}

	public void resetEraseWidthAsDefault() {
		// Reads the cache directly, so the eraser must have been created by an earlier
		// getPen(ERASER) call.
		this.penList.get(PenType.ERASER).setBaseWidth(StaticObject.floatRatio(context, false, 20));
	}
	
	/**
	 * Replaces only the top (alpha) byte of the color. For example, alpha 0x80 applied to
	 * 0xFF112233 gives 0x80112233.
	 */
	public void setPenAlpha(int penAlpha){
		if(mSplines != null){
			int currentPenColor = mSplines.getColor();
			currentPenColor =  (penAlpha << 24) | (0x00FFFFFF & currentPenColor);
			mSplines.setColor(currentPenColor);
		}
		
	}

	/**
	 * 激活橡皮.此时将会转换到橡皮
	 * 
	 * @param isActivate
	 *            是否激活橡皮
	 */
	public void eraserActivate(boolean isActivate) {
		// Switching to the eraser also stores the previous type as backupPenType, which the false
		// branch restores.
		if (isActivate)
			setPenType(PenType.ERASER);
		else
			setPenType(backupPenType);
	}

	/**
	 * The order matters: the old type is saved before currentPenType is overwritten, and the pen
	 * object comes from the per-type cache.
	 */
	public void setPenType(PenType newPenType) {
		backupPenType = currentPenType;
		currentPenType = newPenType;
		this.mSplines = getPen(newPenType);
	}

	/**
	 * Creates a pen for the type the first time it is needed and caches it. Default widths are 1,
	 * 5, 20, 20 and 20 before floatRatio scaling, and each id equals the enum ordinal.
	 */
	private Splines getPen(PenType type) {
		Splines ret = penList.get(type);
		if (ret == null) {
			switch (type) {
			case PEN:
				ret = new BSplines();
				ret.setColor(Color.BLACK);
				ret.setBaseWidth(StaticObject.floatRatio(context, false, 1f));
				ret.setId(0);
				break;
			case BRUSH:
				ret = new Brush();
				ret.setColor(Color.BLACK);
				ret.setBaseWidth(StaticObject.floatRatio(context, false, 5f));
				ret.setId(1);
				break;
			case MARKER:
				ret = new BSplines();
				ret.setColor(Color.BLACK);
				ret.setBaseWidth(StaticObject.floatRatio(context, false, 20f));
				ret.setId(2);
				break;
			case HIGHLIGHTER:
				ret = new AirBrush();
				ret.setColor(Color.YELLOW);
				ret.setBaseWidth(StaticObject.floatRatio(context, false, 20f));
				ret.setId(3);
				break;
			case ERASER:
				ret = new Eraser();
				ret.setBaseWidth(StaticObject.floatRatio(context, false, 20f));
				ret.setId(4);
				break;
			}
			penList.put(type, ret);
		}
		return ret;
	}

	/**
	 * Same defaults as getPen but always a new uncached instance, so replaying a stroke never
	 * changes the pens the user draws with.
	 */
	private Splines getPenForPlay(PenType type) {
		Splines ret = null;
		switch (type) {
		case PEN:
			ret = new BSplines();
			ret.setColor(Color.BLACK);
			ret.setBaseWidth(StaticObject.floatRatio(context, false, 1f));
			ret.setId(0);
			break;
		case BRUSH:
			ret = new Brush();
			ret.setColor(Color.BLACK);
			ret.setBaseWidth(StaticObject.floatRatio(context, false, 5f));
			ret.setId(1);
			break;
		case MARKER:
			ret = new BSplines();
			ret.setColor(Color.BLACK);
			ret.setBaseWidth(StaticObject.floatRatio(context, false, 20f));
			ret.setId(2);
			break;
		case HIGHLIGHTER:
			ret = new AirBrush();
			ret.setColor(Color.YELLOW);
			ret.setBaseWidth(StaticObject.floatRatio(context, false, 20f));
			ret.setId(3);
			break;
		case ERASER:
			ret = new Eraser();
			ret.setBaseWidth(StaticObject.floatRatio(context, false, 20f));
			ret.setId(4);
			break;
		}
		return ret;
	}

	public void setToolFunc(ToolFunc toolFunc) {
		this.toolFunc = toolFunc;
	}

	public int getViewWidth() {
		return viewWidth;
	}

	public int getViewHeight() {
		return viewHeight;
	}

	/**
	 * Only registers the surface callback and creates the matrices. The bitmaps do not exist until
	 * surfaceChanged runs.
	 */
	public WriteView(Context context) {
		super(context);

		this.context = context;

		maxPenWidth = StaticObject.floatRatio(context, false, MAX_PEN_WIDTH);

		// SurfaceView的使用.
		mHolder = getHolder();
		mHolder.addCallback(this);
		mHolder.setFormat(PixelFormat.RGBA_8888);

		zoomMatrix = new Matrix();
		reverseMatrix = new Matrix();
		rotationMatrix = new Matrix();
		start = new PointF();
		mid = new PointF();
		savedMid = new PointF();
	}
	
	public void stylusUsing(boolean usingFlag){
		this.isStylusUsing = usingFlag;
	}

	/**
	 * @param insertPath
	 * @param handler
	 * @return -999:error
	 */
	public int insertPdfFile(String insertPath, Handler handler) {
		// Add pages
		JsonParser.FILE_WRITE_ERROR err = JsonParser.FILE_WRITE_ERROR.OK;
		if (mNote != null) {
			err = mNote.insertPdfPages(insertPath, handler);
		}

		// Returns -999 if inserting the pages fails. A save failure afterwards is reported as
		// ERROR_SAVE, and the page is still reloaded.
		if (err != JsonParser.FILE_WRITE_ERROR.OK) {
			return -999;
		} else {
			try {
				mNote.save();
			} catch (IOException e) {
				e.printStackTrace();
				uiHandler.sendEmptyMessage(ERROR_SAVE);
			}

			// After a successful insert, the page at the note's current index is reloaded, both
			// bitmap layers are cleared and the screen is redrawn.
			int pageIndex = mNote.getPageIndex();
			if (mPage != null) {
				mPage.releaseResource();
			}

			mPage = mNote.getPage(pageIndex);
			mPlayBitmap.eraseColor(0x00000000);
			mCacheBitmap.eraseColor(0x00000000);
			drawOnSurface();
			
			if(mPlayerCallback != null){
				mPlayerCallback.setPage(mPage);
			}

			return pageIndex;
		}

	}

	/**
	 * @description delete the given page
	 * @param pageIndex
	 *            (need to delete)
	 */
	public int deletePage(int pageIndex) {

		// Returns -999 if removePage fails. Otherwise it returns the note's current index after
		// the removal and shows that page. A save failure only raises the error dialog.
		boolean result = mNote.removePage(pageIndex);
		if (result) {
			try {
				mNote.save();
			} catch (IOException e) {
				e.printStackTrace();
				uiHandler.sendEmptyMessage(ERROR_SAVE);
			}

			int pgIndex = mNote.getPageIndex();
			if (mPage != null) {
				mPage.releaseResource();
			}

			mPage = mNote.getPage(pgIndex);
			mPlayBitmap.eraseColor(0x00000000);
			mCacheBitmap.eraseColor(0x00000000);
			drawOnSurface();
			
			if(mPlayerCallback != null){
				mPlayerCallback.setPage(mPage);
			}

			return pgIndex;
		} else {
			return -999;
		}
	}

	public int insertPage() {
		// Returns -999 if no page is created. Otherwise the new page becomes current even if the
		// save that follows fails.
		Page newPage = mNote.createNewPage("NoName");
		if (newPage != null) {
			if (mPage != null) {
				mPage.releaseResource();
			}

			mPage = newPage;

			try {
				mNote.save();
			} catch (IOException e) {
				e.printStackTrace();
				uiHandler.sendEmptyMessage(ERROR_SAVE);
			}

			mPlayBitmap.eraseColor(0x00000000);
			mCacheBitmap.eraseColor(0x00000000);
			drawOnSurface();
			
			if(mPlayerCallback != null){
				mPlayerCallback.setPage(mPage);
			}

			return mNote.getPageIndex();
		} else {
			return -999;
		}
	}

	public void changePageTemplate(int templateID) {
		// The page is redrawn whether or not the save succeeds; a failure is reported through
		// ERROR_SAVE.
		mPage.changeBackgroundByResourceID(templateID);

		try {
			mPage.save();
		} catch (IOException e) {
			uiHandler.sendEmptyMessage(ERROR_SAVE);
		}

		drawOnSurface();
	}

	public Note getCurrentNote() {
		return mNote;
	}

	/**
	 * @param pageIndex
	 *            : 需要前往的页数。
	 * @param updateUI
	 *            : true:刷新页面数据并载入UI。
	 */
	public void movePageByIndex(int pageIndex, boolean updateUI) {
		// The previous page's resources are released before moving. With updateUI false, the
		// bitmaps are still cleared but the surface keeps its old image until the next redraw.
		if (mPage != null) {
			mPage.releaseResource();
		}
		mPage = mNote.moveToPage(pageIndex);

		mPlayBitmap.eraseColor(0x00000000);
		mCacheBitmap.eraseColor(0x00000000);
		if (updateUI)
			drawOnSurface();
		if(mPlayerCallback != null){
			mPlayerCallback.setPage(mPage);
		}
	}

	public void setOnSeekToCompleteListener(
			OnSeekToCompleteListener onSeekToCompleteListener) {
		this.onSeekToCompleteListener = onSeekToCompleteListener;
	}

	public void setZoomMode(boolean zoomMode) {
		this.zoomMode = zoomMode;
	}

	// // ---------------------播放器部分--------------------start------------

	public long getDuration() {
		// While recording, recordStartTime was moved back by the page's earlier run time, so the
		// result includes it. For example, a run time of 5000 ms plus 2000 ms of new recording
		// returns 7000.
		if (recordStart) {
			long end = SystemClock.uptimeMillis();
			return end - recordStartTime;
		} else {
			return mPage.getRunTime();
		}
	}

	public long getCurrentPosition() {
		return mPlayRunnable.getCurrentPosition();
	}

	public void seekTo(long sec) {
		mPlayRunnable.seekTo(sec);
	}
	
	public void cut(long startTime, long endTime){
		mPlayRunnable.cut(startTime, endTime);
	}
	
	public void confirm(){
		mPlayRunnable.confirm();
	}
	
	public void clearCutInfo(){
		mPlayRunnable.clearCutInfo();
	}

	// -------------------画板部分------start
	private Splines getSplines(int currentPosition) {
		return mSplines;
	}

	/**
	 * Returns false and changes nothing if a recording is already active.
	 */
	public boolean recordStart(boolean isResetPage) {
		if (!recordStart) {
			recordStart = true;
			isPageEdit = false;

			if (isResetPage) {
				// Resets the page's record data and seeds the event list with a two-vertex line at
				// (0,0) with times 0 and 1, using color 0 and the current pen size.
				mPage.recordDataReset(); // 初始化纪录信息

				int penType = getActionPenType(PenType.values()[mSplines.getId()]);
				LineColor lineColor = new LineColor(0);
				lineActionBuilder =
						new LineAction.LineActionBuilder().setLineColor(lineColor).setPenSize(
								mSplines.getBaseWidth() / maxPenWidth).setPenType(penType);
				// 加入开始点
				LineVertex startVertex = new LineVertex(0, 0, 0);
				lineActionBuilder.addVertex(startVertex);
				LineVertex endVertex = new LineVertex(0, 0, 1);
				lineActionBuilder.addVertex(endVertex);
				LineAction lineAction = lineActionBuilder.build();
				long startTime = lineActionBuilder.getStartTime();
				long oldEndTime = lineActionBuilder.getEndTime();
				OLEvent lineEvent = new OLEvent(startTime, oldEndTime, lineAction);
				mPage.addEvent(lineEvent);
			}

			// Playback targets now resolve to mPlayBitmap, which is refilled from the page's
			// committed drawing so new strokes land on top of it.
			mPlayRunnable.drawOnPlayBitmap = true;
			mPlayBitmap.eraseColor(0x00000000);
			Canvas c = new Canvas(mPlayBitmap);
			int bw = mPlayBitmap.getWidth();
			int bh = mPlayBitmap.getHeight();
			Rect bounding = new Rect(0, 0, bw, bh);
			c.drawBitmap(mPage.getDrawBitmap(), null, bounding, mFilterPaint);
			drawOnSurface();

			// Moving the start back by the existing run time makes new vertex times continue from
			// where the page's timeline ended.
			recordStartTime = SystemClock.uptimeMillis() - mPage.getRunTime();
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 录音结束之后,将Data数据存入
	 * 
	 * @param recordTime
	 *            负数表示放弃本张Page
	 */
	public boolean recordEnd(long recordTime) {
		if (recordStart) {
			// A negative time discards the session: events are cleared and reloaded from the page,
			// and mPlayBitmap is not committed.
			if (recordTime < 0) {
				isDrawing = false;
				mPage.clearOLEvent();
				mPage.loadOLEvent();
				recordStart = false;
				mPlayRunnable.drawOnPlayBitmap = false;
				drawOnSurface();
				return true;
			}

			try {
				// Otherwise the run time is stored, the working layer is committed only if
				// something was drawn, and the page is saved. The method returns false on a save
				// error or when no recording is active.
				mPage.setRunTime(recordTime);
				recordStart = false;
				if (isPageEdit) {
					mPage.updateDrawBitmap(mPlayBitmap);
				}
				mPlayRunnable.drawOnPlayBitmap = false;

				drawOnSurface();

				mPage.save();

				return true;
			} catch (IOException e) {
				uiHandler.sendEmptyMessage(ERROR_SAVE);
				drawOnSurface();
			}
		}
		return false;
	}

	public void init() {
		mPlayRunnable.init();
	}

	/**
	 * Returns false while already playing. A paused player is resumed on its existing thread, and
	 * a stopped one gets a new thread running the same runnable.
	 */
	public boolean play() {
		if (mPlayRunnable.isPlaying()) {
			return false;
		} else if (mPlayRunnable.isPaused()) {
			mPlayRunnable.resume();
		} else {
			mPlayThread = new Thread(mPlayRunnable);
			mPlayThread.start();
		}
		return true;
	}

	public boolean isPaused() {
		return mPlayRunnable.isPaused();
	}

	public boolean isPlaying() {
		return mPlayRunnable.isPlaying();
	}

	public boolean isStarted() {
		return mPlayRunnable.isStarted();
	}

	/**
	 * join blocks until playAction and run have finished, so playback state is settled before the
	 * final redraw.
	 */
	public boolean stop() throws InterruptedException {
		if (mPlayRunnable.isStarted()) {
			mPlayRunnable.stop();
			mPlayThread.join();
			mPlayThread = null;
			
			isDrawing = false;
			drawOnSurface();
		} else {
			return false;
		}
		return true;
	}
	
	public boolean stopWidthoutScreenUpdate() throws InterruptedException {
		if (mPlayRunnable.isStarted()) {
			mPlayRunnable.stop();
			mPlayThread.join();
			mPlayThread = null;
		} else {
			return false;
		}
		return true;
	}

	/**
	 * Returns false if already paused. isPaused also requires animate, so pausing a stopped player
	 * sets the flag and returns true.
	 */
	public boolean pause() throws InterruptedException {
		if (!mPlayRunnable.isPaused()) {
			mPlayRunnable.pause();
		} else {
			return false;
		}
		return true;
	}

	/**
	 * Drives replay. Each playAction call advances the current event by at most one vertex,
	 * compares its time with the elapsed position, and either draws it or steps back and waits.
	 * Seek, cut and confirm reuse the same loop with a break time.
	 */
	public class PlayRunnable implements Runnable {
		/**
		 * Monitor that run waits on while paused; resume and stop notify it.
		 */
		private final Object lock = new Object();

		/**
		 * These flags and the position are written by the caller's thread and read by the play
		 * thread, hence volatile.
		 */
		private volatile boolean pause;
		private volatile boolean animate;
		private volatile long currentPosition;

		/**
		 * Uptime at which position 0 would have occurred; currentPosition is always now minus this
		 * value.
		 */
		private long playStartTime;

		private boolean drawOnPlayBitmap = false;
		/**
		 * Iterator over the page's events and the event being consumed now. breakTime stops replay
		 * at the first vertex whose time is at or after it. hasPrev marks drawn but not yet
		 * flushed vertices whose dirty areas accumulate in bounds.
		 */
		private Iterator<OLEvent> currentEventList = null;
		private Splines splines;
		private ActionInfo actionInfo = null;
		private long breakTime = 0;
		private boolean hasPrev = false;
		private Rect bounds = new Rect();

		public Bitmap getTargetBitmap() {
			return (drawOnPlayBitmap) ? mPlayBitmap : mPage.getDrawBitmap();
		}

		/**
		 * Rewinds to the first event and clears both layers. If the page has a pdrawImage.png
		 * file, that image is painted as the starting content of mPlayBitmap.
		 */
		public void init() {
			hasPrev = false;
			actionInfo = null;
			bounds.setEmpty();

			// 将指针指向数据头部。
			currentEventList = mPage.getEventIterator();

			currentPosition = 0;

			if (mPlayBitmap != null) {
				mPlayBitmap.eraseColor(0x00000000);
				Canvas c = new Canvas(mPlayBitmap);
				updatePreDrawImg(c);
			}
			if (mCacheBitmap != null) {
				mCacheBitmap.eraseColor(0x00000000);
			}
		}

		/**
		 * 放弃本次保存的Page的操作记录。
		 */
		public void cut(long startTime, long endTime) {
			// Passes the range to the page and then rewinds replay state.
			mPage.cut(startTime, endTime);
			init();
		}

		/**
		 * 确定放弃部分的记录Page的操作记录。
		 */
		public void confirm() {
			// Renders the whole duration onto mPlayBitmap, stores that as the page's committed
			// drawing, then rewinds to position 0 before saving.
			mPage.confirm();
			
			long duration = getDuration();
			
			drawOnPlayBitmap = true;
			drawLimitPositionWithoutThread(duration);
			mPage.updateDrawBitmap(mPlayBitmap);
			drawLimitPositionWithoutThread(0);
			drawOnPlayBitmap = false;
			
			try {
				mPage.save();
			} catch (IOException e) {
				uiHandler.sendEmptyMessage(ERROR_SAVE);
			}
			
			drawOnSurface();
		}
		
		/**
		 * 取消以上的Cut 取消CutInfo.
		 */
		public void clearCutInfo(){
			// cut(0, 0) passes an empty range to the page before rewinding and redrawing.
			mPage.cut(0, 0);
			init();
			drawOnSurface();
		}

		/**
		 * 画布快速前往
		 * 
		 * @param sec
		 */
		public void seekTo(long sec) {
			// Asynchronous: drawLimitPosition returns at once and the listener is called when the
			// seek thread finishes.
			drawOnPlayBitmap = true;
			drawLimitPosition(sec);
		}
		
		/**
		 * Synchronous form of drawLimitPosition. With playStartTime = now - sec the position
		 * starts near sec, and breakTime = sec stops drawing before any vertex at or after sec.
		 * breakTime is then reset to the full run time so a later play continues past it.
		 * onSeekToCompleteListener must be set.
		 */
		private long drawLimitPositionWithoutThread(long sec){
			long now = SystemClock.uptimeMillis();
			playStartTime = now - sec;
			breakTime = sec;

			init();

			boolean isContinue;
			do {
				isContinue = playAction();
			} while (isContinue);
			breakTime = mPage.getRunTime();
			drawOnSurface();

			onSeekToCompleteListener.onSeekToComplete();

			currentPosition = sec;
			
			return now;
		}

		/**
		 * 画布快速前往:seek的核心思想 为了处理画面回跳的恢复原画面的操作,由此做了break处理。 painLimitPosition sec: 快进的时间
		 */
		private long drawLimitPosition(long sec) {
			long now = SystemClock.uptimeMillis();
			playStartTime = now - sec;
			breakTime = sec;

			init();

			// The replay loop runs on its own thread, and the listener is called from that thread.
			Thread threadSeek = new Thread(new Runnable() {
				@Override
				public void run() {
					boolean isContinue;
					do {
						isContinue = playAction();
					} while (isContinue);
					breakTime = mPage.getRunTime();
					drawOnSurface();

					onSeekToCompleteListener.onSeekToComplete();

					currentPosition = sec;
				}
			});

			threadSeek.start();
			return now;
		}

		/**
		 * 播放过程中需要设定的播放画面无更新。
		 * 
		 * @return 是否继续
		 */
		private boolean playAction() {
			// Returns false when the events run out or a break time is reached, and true
			// otherwise, including when it only stepped back to wait.
			long now = SystemClock.uptimeMillis();

			currentPosition = now - playStartTime;

			if (actionInfo == null) {
				if (!currentEventList.hasNext()) {
					if (hasPrev) {
						// 说明刚刚有一笔需要绘图。
						drawOnSurface(bounds);
						hasPrev = false;
						bounds.setEmpty();
					}
					return false;
				}
				OLEvent currentEvent = currentEventList.next();
				actionInfo = currentEvent.getActionInfo();
			}

			String actionName = actionInfo.getActionName();
			if (actionName.equals("line")) {
				LineAction lineAction = (LineAction) actionInfo;

				// The first vertex of a line becomes ACTION_DOWN and the last one ACTION_UP;
				// hasNext is checked after getNext to detect the last vertex.
				int action = MotionEvent.ACTION_MOVE;
				if (lineAction.isStart()) {
					action = MotionEvent.ACTION_DOWN;
				}
				if (lineAction.hasNext()) {
					LineVertex vertex = lineAction.getNext();
					long eventTime = vertex.getTime();

					// For example, with breakTime 3000 a vertex at 3000 is not drawn: the cursor
					// steps back so the same vertex is read again later.
					boolean breakFlag = (breakTime <= eventTime);

					if (breakFlag) {
						lineAction.getPrev();
						return false;
					}

					if (!lineAction.hasNext()) {
						action = MotionEvent.ACTION_UP;
					}

					Bitmap target = getTargetBitmap();

					float xx = vertex.getX();
					float yy = vertex.getY();
					// Converts normalized coordinates back to pixels; for example, 0.5 on a 1080
					// px wide view becomes 540.
					xx *= viewWidth;
					yy *= viewHeight;
					MotionEvent event =
							MotionEvent.obtain(eventTime, eventTime, action, xx, yy, 0);
					// A vertex still in the future: if earlier vertices are pending, this one is
					// drawn now as well and everything is flushed to the surface. Otherwise the
					// cursor steps back and the thread sleeps 5 ms before retrying.
					if (currentPosition < eventTime) {
						if (hasPrev) {
							if (action == MotionEvent.ACTION_DOWN) {
								int oldPen = lineAction.getPenType();

								PenType type = getPenTypeByAction(oldPen);

								// 根据PenTpye的ID,重新设置splines.
								splines = getPenForPlay(type);

								splines.rewind();
								splines.setBaseWidth(lineAction.getPenSize() * maxPenWidth);
								splines.setColor(lineAction.getColor());
							}
							Rect tmp = drawEvent(splines, event, target, null);
							if (bounds.isEmpty())
								bounds.set(tmp);
							else
								bounds.union(tmp);

							drawOnSurface(bounds);
							hasPrev = false;
							bounds.setEmpty();
						} else {
							// 需要对playback的位置进行pull back操作。
							// 将前一个Action取出。
							try {
								lineAction.getPrev();
								Thread.sleep(5);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}

						}

					} else {

						// Replay is behind time: the vertex is drawn into the target bitmap and
						// its area is added to bounds, but the surface update waits until a future
						// vertex or the end of the events.
						if (action == MotionEvent.ACTION_DOWN) {
							int oldPen = lineAction.getPenType();

							PenType type = getPenTypeByAction(oldPen);

							// 根据PenTpye的ID,重新设置splines.
							splines = getPenForPlay(type);

							splines.rewind();
							splines.setBaseWidth(lineAction.getPenSize() * maxPenWidth);
							splines.setColor(lineAction.getColor());
						}

						Rect tmp = drawEvent(splines, event, target, null);
						if (bounds.isEmpty())
							bounds.set(tmp);
						else
							bounds.union(tmp);

						hasPrev = true;
					}

				} else {
					// Rewinds the finished action so it can be replayed again and moves on to the
					// next event.
					lineAction.reset();
					actionInfo = null;
				}

			} else if (actionName.equals("AllClear")) {
				LineAction lineAction = (LineAction) actionInfo;

				if (hasPrev) {
					// 说明刚刚有一笔需要绘图。
					drawOnSurface(bounds);
					hasPrev = false;
					bounds.setEmpty();

				}

				if (lineAction.hasNext()) {
					LineVertex vertex = lineAction.getNext();
					long eventTime = vertex.getTime();

					if (currentPosition < eventTime) {
						// 需要对playback的位置进行pull back操作。
						// 将前一个Action取出。
						try {
							lineAction.getPrev();
							Thread.sleep(5);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}

					} else {
						mDrawCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
						drawOnSurface();
					}

				} else {
					lineAction.reset();
					actionInfo = null;
				}
			}

			return true;
		}

		@Override
		public void run() {
			// Marks the player as running and drawing on mPlayBitmap. It rewinds only if no
			// iterator is left, so a position set by an earlier seek is kept.
			animate = true;
			pause = false;
			drawOnPlayBitmap = true;

			if (currentEventList == null) {
				init();
			}

			drawOnSurface();
			long start = SystemClock.uptimeMillis();
			// Continues from currentPosition, so a seek followed by play starts where the seek
			// stopped.
			playStartTime = start - currentPosition;

			if (mPlayerCallback != null) {
				mPlayerCallback.onPlay();
			}

			breakTime = mPage.getRunTime();

			// The inner loop replays until the events end or a pause or stop arrives. The outer
			// loop waits on the lock while paused and then continues.
			while (animate) {
				boolean isContinue = false;
				while (!pause && animate) {
					isContinue = playAction();
					if(!isContinue) break;
				}
				if (!isContinue || !animate) {
					break;
				}
				synchronized (lock) {
					try {
						paused();
						while (pause && animate) {
							lock.wait();
						}
						// resumed recalculates playStartTime so the paused time is not counted.
						// For example, paused at position 4000 and resumed at uptime 10000 gives
						// 6000.
						resumed();
					} catch (InterruptedException ex) {
						Thread.currentThread().interrupt();
						return;
					}
				}
			}

			// After the last event, the thread keeps waiting in 5 ms steps until the clock passes
			// the page's run time.
			while (animate) {
				currentPosition = SystemClock.uptimeMillis() - playStartTime;

				if (currentPosition > mPage.getRunTime()) {
					break;
				}
				try {
					Thread.sleep(5);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			currentPosition = mPage.getRunTime();
			// 便于GC回收。
			currentEventList = null;
			if (actionInfo != null) {
				actionInfo.reset();
				actionInfo = null;
			}

			// isPlaying is still true only if nobody stopped the player from outside, so
			// onComplete follows onStop only when the end is reached naturally.
			if (isPlaying()) {
				stop();
				if (mPlayerCallback != null) {
					mPlayerCallback.onComplete();
				}
			}

			// 如果是在play的时候，播放完成之后，将drawOnPlayBitmap最后还原成正常的颜色。。
			drawOnPlayBitmap = false;
		}

		private synchronized long getCurrentPosition() {
			return currentPosition;
		}

		/**
		 * Called with the lock held, just before the pause wait.
		 */
		private synchronized void paused() {
			if (mPlayerCallback != null) {
				mPlayerCallback.onPause();
			}
		}

		private synchronized void resumed() {
			long now = SystemClock.uptimeMillis();
			playStartTime = now - currentPosition;
			if (mPlayerCallback != null) {
				mPlayerCallback.onResume();
			}
		}

		public void pause() {
			pause = true;
		}

		/**
		 * Clearing pause and notifying the lock wakes a paused run loop so it can see animate is
		 * false and exit.
		 */
		public void stop() {
			pause = false;
			animate = false;
			synchronized (lock) {
				lock.notifyAll();
			}

			if (mPlayerCallback != null) {
				mPlayerCallback.onStop();
			}

		}

		public void resume() {
			pause = false;
			synchronized (lock) {
				lock.notifyAll();
			}
		}

		public boolean isPaused() {
			return (pause && animate);
		}

		public boolean isPlaying() {
			return (animate && !pause);
		}

		public boolean isStarted() {
			return animate;
		}
	}

	/**
	 * One runnable is reused across plays, so its position and iterator carry over between play
	 * calls. mPlayThread is replaced on each fresh start.
	 */
	private PlayRunnable mPlayRunnable = new PlayRunnable();
	private Thread mPlayThread;

	// // ---------------------播放器部分--------------------end------------

	/* ------------------------- View绘图部分 ------------------- */
	@Override
	public void surfaceCreated(SurfaceHolder arg0) {

	}

	@Override
	public void surfaceChanged(SurfaceHolder arg0, int arg1, int width, int height) {
		// Every size change allocates new empty bitmaps at the new size, and their previous
		// contents are not carried over. The static viewRect and vectorMatrix follow the new size.
		this.viewWidth = width;
		this.viewHeight = height;

		viewRect.set(0, 0, width, height);

		vectorMatrix = new Matrix();
		vectorMatrix.setScale(1f / width, 1f / height, 0, 0);

		if (mPlayBitmap != null && !mPlayBitmap.isRecycled()) {
			mPlayBitmap.recycle();
			mPlayBitmap = null;
		}

		if (mCacheBitmap != null && !mCacheBitmap.isRecycled()) {
			mCacheBitmap.recycle();
			mCacheBitmap = null;
		}

		/** Backup bitmap */
		mPlayBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		mCacheBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		mDrawCanvas = new Canvas();
		mCacheCanvas = new Canvas(mCacheBitmap);
		
		drawOnSurface();

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder arg0) {
		// Frees both bitmaps and the page's resources. Page calls made before the next
		// surfaceChanged would find the bitmaps null.
		if (mPlayBitmap != null && !mPlayBitmap.isRecycled()) {
			mPlayBitmap.recycle();
			mPlayBitmap = null;
		}
		if (mCacheBitmap != null && !mCacheBitmap.isRecycled()) {
			mCacheBitmap.recycle();
			mCacheBitmap = null;
		}
		if (mPage != null)
			mPage.releaseResource();

	}

	/**
	 * Throws IllegalArgumentException for a null or empty note and keeps the previous one.
	 * Otherwise it returns the previous note and shows the page that getNextPage returns after
	 * initIterator.
	 */
	public Note setNote(Note note) {
		Note oldNote = mNote;

		mNote = note;
		if (mNote != null && mNote.size() > 0) {
			// Synchronize
			mNote.initIterator();

			if (mPage != null) {
				mPage.releaseResource();
			}

			mPage = mNote.getNextPage();

			if(mPlayerCallback != null){
				mPlayerCallback.setPage(mPage);
			}
		} else {
			mNote = oldNote;
			throw new IllegalArgumentException();
		}

		return oldNote;
	}
	
	/**
	 * @param updateUI:是否刷新UI.
	 */
	public void nextPage(boolean updateUI) {
		this.needUpdateScreen = updateUI;
		nextPage(false, null);
	}

	/**
	 * At the last page, it returns the current index unless isNew is true. In that case it appends
	 * a page and saves, returning -999 if either step fails.
	 */
	public int nextPage(boolean isNew, String pageName) {
		Page temp = mNote.getNextPage();
		if (temp == null) {
			if (!isNew) {
				needUpdateScreen = true;
				return mNote.getPageIndex();
			} else {
				temp = mNote.createLastPage(pageName);
				if (temp != null) {
					try {
						mNote.save();
					} catch (IOException e) {
						return -999;
					}
				} else {
					return -999;
				}
			}
		}

		if (mPage != null) {
			mPage.releaseResource();
		}

		mPage = temp;

		mPlayBitmap.eraseColor(0x00000000);
		mCacheBitmap.eraseColor(0x00000000);
		if (needUpdateScreen){
			drawOnSurface();			
		}else{
			needUpdateScreen = true;
		}
		if(mPlayerCallback != null){
			mPlayerCallback.setPage(mPage);
		}

		return mNote.getPageIndex();
	}

	/**
	 * Returns 0, not an index, when there is no previous page, and leaves the current page
	 * unchanged.
	 */
	public int prevPage() {
		Page temp = mNote.getPrevPage();
		if (temp == null) {
			return 0;
		}

		if (mPage != null) {
			mPage.releaseResource();
		}

		mPage = temp;

		mPlayBitmap.eraseColor(0x00000000);
		mCacheBitmap.eraseColor(0x00000000);
		drawOnSurface();

		if(mPlayerCallback != null){
			mPlayerCallback.setPage(mPage);
		}

		return mNote.getPageIndex();
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if(toolFunc != null && toolFunc.isToolRunning()
				&& event.getSource() != InputDevice.SOURCE_STYLUS/*笔输入的标识*/){
			if(toolFunc.getCurrentToolID() == ToolFunc.Tool.PASTE)
				event.transform(rotationMatrix);
			toolFunc.onMotionEvent(event);
		}else if(zoomMode || !isStylusUsing || event.getSource() == InputDevice.SOURCE_STYLUS/*笔输入的标识*/){
			if(event.getSource() == InputDevice.SOURCE_TOUCHSCREEN/*手触屏幕之后的标识*/){
				// Only finger touches are rotated into canvas space; stylus events keep their
				// coordinates.
				event.transform(rotationMatrix);
			}

			int action = event.getAction();

			if (zoomMode && event.getSource() == InputDevice.SOURCE_TOUCHSCREEN/*手触屏幕之后的标识*/) {
				switch (action & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_DOWN:
					mode = DRAG;
					start.set(event.getX(), event.getY());
					break;
				case MotionEvent.ACTION_MOVE:
					if (mode == DRAG) {
						zoomMatrix.postTranslate(event.getX() - start.x, event.getY() - start.y);
						start.set(event.getX(), event.getY());
					} else if (mode == ZOOM) {
						// Pinch: for example, spacing growing from 100 to 150 px scales by 1.5
						// around the old midpoint, after panning by how far the midpoint moved.
						float newDist = spacing(event);
						if (newDist > 10f) {
							float scale = (newDist / oldDist);
							midPoint(savedMid, event);
							zoomMatrix.postTranslate(savedMid.x - mid.x, savedMid.y - mid.y);
							zoomMatrix.postScale(scale, scale, mid.x, mid.y);
							oldDist = newDist;
							mid.set(savedMid);
						}
					}
					break;
				case MotionEvent.ACTION_POINTER_DOWN:
					oldDist = spacing(event);
					if (oldDist > 10f) {
						midPoint(mid, event);
						mode = ZOOM;
					}
					break;
				case MotionEvent.ACTION_POINTER_UP:
					if (mode == DRAG) {
						zoomMatrix.postTranslate(event.getX() - start.x, event.getY() - start.y);
					} else if (mode == ZOOM) {
						float newDist = spacing(event);
						if (newDist > 10f) {
							float scale = (newDist / oldDist);
							midPoint(savedMid, event);
							zoomMatrix.postTranslate(savedMid.x - mid.x, savedMid.y - mid.y);
							zoomMatrix.postScale(scale, scale, mid.x, mid.y);
						}
					}
					mode = NONE;
					break;
				case MotionEvent.ACTION_CANCEL:
					break;
				}

				// Keeps the page covering the view. reverseMatrix is recalculated only when none
				// of the three hardware pen controllers reports a connection.
				limitRect();
				
				if(!EquilPenCtrl.isEquilConnected && !NeoLabPenCtrl.isConnected && !PenGenPenCtrl.isConnected)
					zoomMatrix.invert(reverseMatrix);
				
				drawOnSurface();

			} else if (mPlayRunnable.isStarted() || !recordStart) {

			} else {
				isPageEdit = true;
				// The touch is drawn onto mPlayBitmap through reverseMatrix, so what appears on
				// screen and the stored vertices use the same page coordinates.
				Rect tmp = drawEvent(mSplines, event, mPlayBitmap, reverseMatrix);
				drawOnSurface(tmp);

				if (action == MotionEvent.ACTION_DOWN) {
					int penType = getActionPenType(PenType.values()[mSplines.getId()]);
					LineColor lineColor = new LineColor(mSplines.getColor());
					lineActionBuilder =
							new LineAction.LineActionBuilder().setLineColor(lineColor).setPenSize(
									mSplines.getBaseWidth() / maxPenWidth).setPenType(penType);
				}

				// 处理历史记录,用于提高精度
				int N = event.getHistorySize();
				for (int i = 0; i < N; i++) {
					float[] pt = {event.getHistoricalX(i), event.getHistoricalY(i)};
					reverseMatrix.mapPoints(pt);
					float x = pt[0] / viewWidth;
					float y = pt[1] / viewHeight;
					long eventTime = event.getHistoricalEventTime(i) - recordStartTime;
					LineVertex vertex = new LineVertex(x, y, eventTime);
					lineActionBuilder.addVertex(vertex);
				}

				{
					// 普通事件，记录当前坐标以及当前时间。
					float[] pt = {event.getX(), event.getY()};
					reverseMatrix.mapPoints(pt);
					float x = pt[0] / viewWidth;
					float y = pt[1] / viewHeight;
					long eventTime = event.getEventTime() - recordStartTime; // 再把计算时刻与第一时刻的时间差算出来
					LineVertex vertex = new LineVertex(x, y, eventTime);
					lineActionBuilder.addVertex(vertex);
				}

				// Only a full DOWN to UP sequence becomes an event; a stroke with no ACTION_UP is
				// never added to the page.
				if (action == MotionEvent.ACTION_UP) {
					// --事件加入到数据列表中.
					LineAction lineAction = lineActionBuilder.build();
					long startTime = lineActionBuilder.getStartTime();
					long oldEndTime = lineActionBuilder.getEndTime();
					OLEvent lineEvent = new OLEvent(startTime, oldEndTime, lineAction);
					mPage.addEvent(lineEvent);

				}

				return true;
			}
		}
		return true;
	}

	public void restoreZoomToActualSize(){
		// Resets to the identity; reverseMatrix follows unless a hardware pen is connected.
		zoomMatrix.reset();
		if(!EquilPenCtrl.isEquilConnected && !NeoLabPenCtrl.isConnected && !PenGenPenCtrl.isConnected)
			zoomMatrix.invert(reverseMatrix);
		
		drawOnSurface();
	}
	
	/**
	 * If zooming has shrunk the page below the view, it scales up uniformly by the larger needed
	 * factor, then shifts so no edge gaps remain. For example, a width of 540 in a 1080 px view
	 * gives a factor of 2.
	 */
	private void limitRect() {
		RectF viewRectF = new RectF(0, 0, viewWidth, viewHeight);
		RectF oldRectF = new RectF(viewRectF);
		zoomMatrix.mapRect(viewRectF, oldRectF);
		float xSale, ySale;
		float width = viewRectF.width();
		float height = viewRectF.height();
		if (width >= viewWidth)
			xSale = 1;
		else
			xSale = viewWidth / width;

		if (height >= viewHeight)
			ySale = 1;
		else
			ySale = viewHeight / height;

		if (xSale < ySale)
			xSale = ySale;
		else
			ySale = xSale;

		zoomMatrix.postScale(xSale, ySale);
		zoomMatrix.mapRect(viewRectF, oldRectF);
		if (viewRectF.left > 0)
			zoomMatrix.postTranslate(-viewRectF.left, 0);
		if (viewRectF.top > 0)
			zoomMatrix.postTranslate(0, -viewRectF.top);

		if (viewRectF.right < viewWidth)
			zoomMatrix.postTranslate(viewWidth - viewRectF.right, 0);
		if (viewRectF.bottom < viewHeight)
			zoomMatrix.postTranslate(0, viewHeight - viewRectF.bottom);
	}

	/**
	 * 绘图层
	 * 
	 * @param splines
	 * 
	 * @param event
	 *            Motion Event
	 * @param bm
	 *            在Bitmap上的临时绘图
	 * @return 更新绘图区域
	 */
	private Rect drawEvent(Splines splines, MotionEvent event, Bitmap bm, Matrix rMatrix) {
		int action = event.getAction();
		isDrawing = true;
		Rect dirty = new Rect();
		if (action == MotionEvent.ACTION_MOVE) {
			splines.move(event, rMatrix);
			dirty = splines.drawBitmap(mCacheBitmap, bm);
		} else if (action == MotionEvent.ACTION_DOWN) {
			splines.start(event, rMatrix);
			// Pens that need direct drawing get the destination's current pixels copied into the
			// cache at stroke start. At stroke end their cache is erased before compositing.
			if (splines.isNeedDirectBitmap()) {
				mCacheCanvas.drawBitmap(bm, 0, 0, mFilterPaint);
			}
		} else if (action == MotionEvent.ACTION_UP) {
			splines.end(event, rMatrix);
			dirty = splines.drawBitmap(mCacheBitmap, bm);

			// 笔画结束以后，将刷新位图
			mDrawCanvas.setBitmap(bm);
			if (splines.isNeedDirectBitmap()) {
				mCacheBitmap.eraseColor(0);
			}
			mDrawCanvas.drawBitmap(mCacheBitmap, 0, 0, mFilterPaint);
			mCacheCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
			isDrawing = false;
		}

		// 对于软件的绘制区域进行修改,注意,此处必须使用RectF
		RectF rf = new RectF(dirty);
		zoomMatrix.mapRect(rf);
		int border = 1;
		int x0 = (int) (rf.left - border);
		int y0 = (int) (rf.top - border);
		int x1 = (int) (rf.right + border);
		int y1 = (int) (rf.bottom + border);

		dirty.set(x0, y0, x1, y1);
		return dirty;
	}

	/**
	 * 刷新相关面板Surface.
	 */
	public void drawOnSurface() {
		// A null dirty rect locks and repaints the whole surface.
		drawOnSurface(null);
	}

	/**
	 * @param dirty
	 *            Rectangle to update screen
	 */
	public void drawOnSurfaceF(RectF dirty) {
		// Rounds toward zero and adds 1 px on each side so partly covered pixels are repainted.
		int x0 = (int) dirty.left - 1;
		int y0 = (int) dirty.top - 1;
		int x1 = (int) dirty.right + 1;
		int y1 = (int) dirty.bottom + 1;

		drawOnSurface(x0, y0, x1, y1);
	}

	/**
	 * Clip cavas to update
	 * 
	 * @param x0
	 * @param y0
	 * @param x1
	 * @param y1
	 */
	public void drawOnSurface(int x0, int y0, int x1, int y1) {
		drawOnSurface(new Rect(x0, y0, x1, y1));
	}

	/**
	 * @param dirty
	 *            The dirty region that we're interested in updating.
	 */
	public void drawOnSurface(Rect dirty) {
		Canvas canvas = null;
		int count = 0;

		// The caller's rect is changed in place: it is mapped through the rotation and rounded
		// outward to whole pixels.
		if (dirty != null) {
			//对于rectify的修改。
			RectF rf = new RectF(dirty);
			rotationMatrix.mapRect(rf);
			dirty.left = (int) Math.floor(rf.left);
			dirty.top = (int) Math.floor(rf.top);
			dirty.right = (int) Math.ceil(rf.right);
			dirty.bottom = (int) Math.ceil(rf.bottom);
		}
		
		// Tries lockCanvas up to three times; if all fail, the frame is skipped without error.
		while (canvas == null) {
			canvas = mHolder.lockCanvas(dirty);
			count++;
			if (count == 3)
				break;
		}

		if (canvas != null) {
			canvas.save();
			
			// Layer order: white, then the rotation and zoom transforms, then the page background,
			// then either the tool's target and overlay, the working layer plus the live stroke,
			// or the committed target bitmap.
			canvas.setMatrix(rotationMatrix);
			canvas.drawColor(Color.WHITE);
			canvas.concat(zoomMatrix);

			Bitmap bg = mPage.getBackgroundBitmap();

			canvas.drawBitmap(bg, null, viewRect, mFilterPaint);
			
			if(toolFunc != null && toolFunc.isToolRunning()){
				Bitmap target = mPlayRunnable.getTargetBitmap();
				canvas.drawBitmap(target, null, viewRect, mFilterPaint);
				toolFunc.drawTool(canvas);
			}else if (dirty != null || isDrawing) {
				canvas.drawBitmap(mPlayBitmap, null, viewRect, mFilterPaint);

				Splines splines = null;

				// While playback runs, the replaying pen's cache and last point are shown instead
				// of the user's pen.
				if (mPlayRunnable.animate) {
					splines = mPlayRunnable.splines;
				} else {
					splines = mSplines;
				}

				if (splines != null) {
					if (!splines.isNeedDirectBitmap()) {
						canvas.drawBitmap(mCacheBitmap, null, viewRect, mFilterPaint);
					}
					splines.drawLastPoint(canvas);
				}

			} else {
				Bitmap target = mPlayRunnable.getTargetBitmap();
				canvas.drawBitmap(target, null, viewRect, mFilterPaint);
			}

			canvas.restore();
			
			mHolder.unlockCanvasAndPost(canvas);
		}

	}
	
	public void setCanvasRotation(float rotate){
		// Rotates about the view center; for example, a 1080 x 1920 view turns about (540, 960).
		// The surface is not redrawn here.
		rotationMatrix.setRotate(rotate, viewWidth >> 1, viewHeight >> 1);
		
		if(!EquilPenCtrl.isEquilConnected && !NeoLabPenCtrl.isConnected && !PenGenPenCtrl.isConnected)
			zoomMatrix.invert(reverseMatrix);
	}

	/**
	 * 将插入的Bitmap合并到当前Page的绘图Bitmap中。
	 * 
	 * @param insertBitmap
	 *            传递进来的Bitmap。
	 * @param matrix
	 *            Bitmap在画板里面进行调整的Matrix。
	 */
	public void mergeInsertBitmap(Bitmap insertBitmap, Matrix matrix) {
		// 将该新映像进行拷贝。
		mPlayBitmap.eraseColor(0x00000000);
		Canvas c = new Canvas(mPlayBitmap);
		int bw = mPlayBitmap.getWidth();
		int bh = mPlayBitmap.getHeight();
		Rect bounding = new Rect(0, 0, bw, bh);
		c.drawBitmap(mPage.getDrawBitmap(), null, bounding, mFilterPaint);
		c.drawBitmap(insertBitmap, matrix, null);
		mPage.updateDrawBitmap(mPlayBitmap);
	}

	public void mergeInsertBitmapToBg(Bitmap insertBitmap, Matrix matrix) {
		
		// The background is composed on the calling thread. Setting it, committing and saving run
		// on a worker thread, which also redraws and dismisses the progress dialog.
		final ProgressDialog progressDialog = ProgressDialog.show(context, null, context.getString(R.string.str_please_wait_for_paste));
		
		Bitmap background = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
		background.eraseColor(0x00000000);
		Canvas c = new Canvas(background);
		int bw = background.getWidth();
		int bh = background.getHeight();
		Rect bounding = new Rect(0, 0, bw, bh);
		c.drawBitmap(mPage.getBackgroundBitmap(), null, bounding, mFilterPaint);
		c.drawBitmap(insertBitmap, matrix, null);
		
		Thread mergeBmpThread = new Thread(new Runnable(){
			@Override
			public void run(){
				if(mPage.setBackgroundBitmap(background)){
					try {
						mPage.updateDrawBitmap(mPlayRunnable.getTargetBitmap());
						mPage.save();
					} catch (IOException e) {
						uiHandler.sendEmptyMessage(ERROR_SAVE);
					}
				}else{
					uiHandler.sendEmptyMessage(ERROR_SAVE);
				}
				drawOnSurface();
				progressDialog.dismiss();
			}});
		mergeBmpThread.start();
	}

	/**
	 * Maps each enum value to its stored code; getPenTypeByAction reverses it, so all five values
	 * round-trip.
	 */
	private int getActionPenType(PenType penType) {
		int ret = -1;
		switch (penType) {
		case PEN:
			ret = 100;
			break;
		case BRUSH:
			ret = 101;
			break;
		case MARKER:
			ret = 102;
			break;
		case HIGHLIGHTER:
			ret = 103;
			break;
		case ERASER:
			ret = 99;
			break;
		}
		return ret;
	}

	private PenType getPenTypeByAction(int type) {
		// An unknown stored code falls back to PEN.
		PenType ret = PenType.PEN;
		switch (type) {
		case 100:
			ret = PenType.PEN;
			break;
		case 101:
			ret = PenType.BRUSH;
			break;
		case 102:
			ret = PenType.MARKER;
			break;
		case 103:
			ret = PenType.HIGHLIGHTER;
			break;
		case 99:
			ret = PenType.ERASER;
			break;
		}
		return ret;
	}

	/** Determine the space between the first two fingers */
	private float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	/** Calculate the mid point of the first two fingers */
	private void midPoint(PointF point, MotionEvent event) {
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}

	public boolean isCurrentPageHorizontal() {
		return mPage.isHorizontal();
	}
	
	/**
	 * Draws the page's pdrawImage.png, if it exists, stretched to the play bitmap's size, then
	 * frees the decoded bitmap.
	 */
	private void updatePreDrawImg(Canvas c){
		File pdrawImage = new File(JsonParser.getImageFolder(mPage.getUUID()), "pdrawImage.png");
		if(pdrawImage.exists()){
			Bitmap bmp = BitmapFactory.decodeFile(pdrawImage.getAbsolutePath());
			
			int bw = mPlayBitmap.getWidth();
			int bh = mPlayBitmap.getHeight();
			Rect bounding = new Rect(0, 0, bw, bh);
			c.drawBitmap(bmp, null, bounding, mFilterPaint);
			
			bmp.recycle();
		}
	}
	
	// -----------UIhandler------------
	private Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ERROR_SAVE:
				new AlertDialog.Builder(context).setTitle(R.string.str_error_msg_title)
						.setIcon(android.R.drawable.ic_dialog_alert)
						.setMessage(R.string.str_error_msg_no_space_saving_page).setPositiveButton(
								"OK", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int whichButton) {
										// 页面状态回滚
										drawOnSurface();
										onNeedUpdateUiListener.OnSaveError();
									}
								}).show();
				break;
			default:
				break;
			}
		}
	};

	// -----------UIhandler------------

	public void setOnNeedUpdateUiListener(OnNeedUpdateUiListener oNeedUpdateUiListener) {
		this.onNeedUpdateUiListener = oNeedUpdateUiListener;
	}

	// ----------------------Define Const Param-------------
	private static final int ERROR_SAVE = 1000;

	// ----------------------Interface-------------

	public interface OnNeedUpdateUiListener {
		public void OnSaveError();
	}

	public interface OnSeekToCompleteListener {
		public abstract void onSeekToComplete();
	}
	
	/**
	 * setPage is called whenever the current page changes. onPlay, onPause, onResume, onStop and
	 * onComplete are called by PlayRunnable, the last three from the play thread or the caller's
	 * thread.
	 */
	public interface PlayerCallback{
		
		public abstract void onPrepare();
		
		public abstract void onPlay();
		
		public abstract void onStop();
	
		public abstract void onResume();
	
		public abstract void onPause();
	
		public abstract void onComplete();	
		
		public abstract void setPage(Page page);
		
	}
}

/*
 * Runs one editing tool at a time on top of a WriteView, either inserting an image or calibrating
 * pen coordinates against the screen, and routes the host activity's touch, pen, draw and
 * activity-result calls to whichever tool is current. startTool exits the previous tool, builds
 * the new one, calls its onEntry and reports STARTED to the listener, while stopTool exits it and
 * reports STOPPED. Images flow from a PhotoTool dialog to a camera or gallery app, back through
 * onActivityResult into the shared capturedBitmap, then into a PasteTool that lets the user move,
 * scale, rotate and flip the image before merging it into the page background. The calibration
 * tools lay a full-screen view over the editor, collect pen positions for known screen points,
 * store them and hand them to PointManager or a pen controller before calling the activity's
 * originEndCallback.
 */
package tormelor.android.omninoteengine.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.PointF;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import tormelor.android.omninoteengine.R;
import tormelor.android.omninoteengine.db.BitmapCache;
import tormelor.android.omninoteengine.write.WriteView;
import tormelor.android.omniutilengine.hw_pen.EquilPenCtrl;
import tormelor.android.omniutilengine.hw_pen.NeoLabPenCtrl;
import tormelor.android.omniutilengine.hw_pen.PenGenPenCtrl;
import tormelor.android.omniutilengine.usb.PenEvent;
import tormelor.android.omniutilengine.usb.PointManager;
import tormelor.android.omniutilengine.usb.UsbPenActivity;

public class ToolFunc {
	/**
	 * Request codes PhotoTool passes to startActivityForResult and onActivityResult switches on;
	 * the host activity has to forward its results here for the image to arrive.
	 */
	private static final int REQUEST_ALBUM_SELECT = 0x4D70;
	private static final int REQUEST_CAMERA_SELECT = 0x4D71;
	private static final int REQUEST_SEND = 0x4743;
	/**
	 * Receives STARTED when startTool enters a tool and STOPPED on every stopTool call; may stay
	 * null.
	 */
	private OnToolStateChangedListener onToolStateChangedListener;
	private UsbPenActivity mainActivity;
	/**
	 * Image handed from onActivityResult to PasteTool, which draws it through its matrix and,
	 * after a confirmed paste, merges and recycles it and sets this back to null.
	 */
	private Bitmap capturedBitmap;
	private WriteView writeView;
	/**
	 * The active tool, or null when idle; motion, pen and rotation calls are dropped while it is
	 * null, but drawTool dereferences it without a check, so callers must test isToolRunning
	 * first.
	 */
	private ToolClass currentTool;
	/**
	 * Kind last passed to startTool, cleared by stopTool; setOriginViewRotate relies on it to
	 * forward rotation only to calibration tools.
	 */
	private Tool currentToolID;
	
	/**
	 * Values accepted by startTool; only ORIGIN, PHOTO and PASTE have a case in its switch.
	 */
	public enum Tool
	{
		PHOTO,
		ORIGIN,
		PDF_INSERT,
		SEND,
		CHANGE_TEMPLATE,
		DELETE_PAGE,
		ADD_PAGE,
		PASTE
	}
	/**
	 * Reported to the listener when a tool is entered and when tools are stopped.
	 */
	public enum ToolState
	{
		STARTED,
		STOPPED	
	}
	public interface OnToolStateChangedListener
	{
		void onToolStateChanged(ToolState state);
	}
	/**
	 * Makes the write view's background fully transparent and registers this object with the view
	 * through setToolFunc; the tools dereference writeView, so it must be non-null before any tool
	 * is started.
	 */
	public ToolFunc(UsbPenActivity activity, WriteView writeView) {
		mainActivity = activity;
		if (writeView != null) {
			this.writeView = writeView;
			writeView.setBackgroundColor(0x00000000);
			writeView.setToolFunc(this);			
		}
	}
	public void setOnToolStateChangedListener(OnToolStateChangedListener onToolStateChangedListener)
	{
		this.onToolStateChangedListener = onToolStateChangedListener;
	}
	/**
	 * Forwards raw touch events; only PasteTool overrides event, so other tools ignore them.
	 */
	public void onMotionEvent(MotionEvent motionEvent)
	{
		if(currentTool != null)
			currentTool.event(motionEvent);
	}
	/**
	 * Forwards pen events; only the calibration tools act on them.
	 */
	public void onPenEvent(PenEvent penEvent)
	{
		if(currentTool != null)
			currentTool.onPenEvent(penEvent);
	}
	public boolean isToolRunning()
	{
		return (currentTool != null);
	}
	/**
	 * The old tool's onExit runs before the new tool is constructed, so a calibration overlay is
	 * hidden before another one is built.
	 */
	public void startTool(Tool selectedTool)
	{
		if(currentTool != null)
			currentTool.onExit();
		
		switch (selectedTool) {
			case ORIGIN:
				// Connected-pen flags are tested in a fixed order, so when several read true the
				// first match wins; when none does, the four-point tool driven by PointManager is
				// used.
				if(EquilPenCtrl.isEquilConnected)
					currentTool = new OriginToolForEquil();
				else if(NeoLabPenCtrl.isConnected)
					currentTool = new OriginToolForNeoLab();
				else if(PenGenPenCtrl.isConnected)
					currentTool = new OriginToolForPenGeneration();
				else
					currentTool = new OriginTool();
				break;
			case PHOTO:
				currentTool = new PhotoTool();
				break;
			case PASTE:
				currentTool = new PasteTool();
				break;
			default:
				break;
		}
		currentToolID = selectedTool;
		
		// onEntry comes after construction because the calibration tools create their overlay view
		// there, and setViewRotate needs that view to exist.
		if(currentTool != null)
		{
			currentTool.onEntry();
			if(onToolStateChangedListener != null)
				onToolStateChangedListener.onToolStateChanged(ToolState.STARTED);
		}
	}
	public Tool getCurrentToolID()
	{
		return currentToolID;
	}
	/**
	 * Notifies STOPPED even when no tool was running, so listeners may see repeated stops.
	 */
	public void stopTool()
	{
		if(currentTool != null)
			currentTool.onExit();
		
		currentTool = null;
		currentToolID = null;
		
		if(onToolStateChangedListener != null)
			onToolStateChangedListener.onToolStateChanged(ToolState.STOPPED);
	}
	/**
	 * No null check here; currentTool must be set, which isToolRunning reports.
	 */
	public void drawTool(Canvas canvas)
	{
		currentTool.draw(canvas);
	}
	/**
	 * Rotation goes only to calibration tools; the four-point OriginTool inherits the no-op from
	 * ToolClass, so only the three two-point variants react.
	 */
	public void setOriginViewRotate(float rotate)
	{
		if(currentTool != null && currentToolID == Tool.ORIGIN)
		{
			currentTool.setViewRotate(rotate);
		}
	}
	/**
	 * Base tool with empty hooks; subclasses override only what they need, and the lifecycle is
	 * construction, onEntry, any number of events and draws, then onExit.
	 */
	public class ToolClass
	{
		public void onEntry() {	}
		public void onExit() { }
		public void event(MotionEvent motionEvent) { }
		public void draw(Canvas canvas) { }
		public void onPenEvent(PenEvent penEvent) { }
		public void setViewRotate(float rotate) { }		
	}
	/**
	 * The camera writes to this same file and onActivityResult reads it back, so both sides must
	 * resolve the same path; a fixed name means each capture replaces the last, and mkdir creates
	 * only the final folder level.
	 */
	private File getTempFile() 
	{	
		File path = new File(Environment.getExternalStorageDirectory(), mainActivity.getPackageName());
		if(!path.exists()) path.mkdir();	
		return new File(path, "image.jpg");
	}
	/**
	 * Buttons whose label is null are left off the dialog; the shown dialog is returned so callers
	 * can attach a cancel listener.
	 */
	private AlertDialog btnDialog(Context context, String title, View v,
			String positiveMsg, OnClickListener positiveListener,
			String neutralMsg, OnClickListener neutralListener,
			String negativeMsg, OnClickListener negativeListener) {

		AlertDialog.Builder builder = new AlertDialog.Builder(context);

		if (title != null)
			builder.setTitle(title);

		if (positiveMsg != null)
			builder.setPositiveButton(positiveMsg, positiveListener);
		if (neutralMsg != null)
			builder.setNeutralButton(neutralMsg, neutralListener);
		if (negativeMsg != null)
			builder.setNegativeButton(negativeMsg, negativeListener);

		return builder.show();
	}
	/**
	 * A cancelled result stops the tool whatever the request code, which ends PhotoTool when the
	 * user backs out of the camera or gallery.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_CANCELED) {
			stopTool();		
			return;
		}
		
		// Codes other than the two image requests fall through the switch and leave the current
		// tool running.
		switch (requestCode) {
			case REQUEST_CAMERA_SELECT: 
				// The camera app wrote its picture to the file named in EXTRA_OUTPUT, so the
				// result intent's data is not used here.
				File file = getTempFile();		
				capturedBitmap = null;
							
				try {
					// inSampleSize starts at 0 and is raised after each OutOfMemoryError; values
					// below 2 decode at full size, so the first two attempts are full size and
					// then 2, 3 and so on shrink the image, with the decoder rounding non-powers
					// of two down.
					BitmapFactory.Options op = new BitmapFactory.Options();					
					
					// retry with a larger sample size until the image fits in memory
					while(true) {
						try {
							// The stream is reopened on every pass because a failed decode has
							// already consumed part of the previous one.
							InputStream input = mainActivity.getContentResolver().openInputStream(Uri.fromFile(file));					
							try {
								capturedBitmap = BitmapFactory.decodeStream(input, null, op);
							} finally {
								input.close();
							}
							break;
						} catch (OutOfMemoryError e) { 
							e.printStackTrace();
							op.inSampleSize++;
						}
					}
					// Reached only after a decode returned, so a missing or unreadable file leaves
					// the temp file in place.
					file.delete(); // delete temp file
				} catch (FileNotFoundException e) { 
					e.printStackTrace();
				} 		
				catch (IOException e) { 
					e.printStackTrace();
				} 
				
				// startTool(PASTE) first exits the current PhotoTool, then PasteTool picks up
				// capturedBitmap.
				if(capturedBitmap != null)
				{
					startTool(Tool.PASTE);
				}
				else
				{
					// A null bitmap means the decoder could not read the image or an IO error
					// occurred; the user is told and the tool stops.
					Toast.makeText(mainActivity, mainActivity.getString(R.string.str_no_image), 1000).show(); 
					stopTool();
				}
				
				break;
			// The gallery returns a content Uri in the intent, so no temp file is involved and
			// nothing is deleted afterwards.
			case REQUEST_ALBUM_SELECT: 
				try {
					capturedBitmap = null;
					BitmapFactory.Options op = new BitmapFactory.Options();
					
					while(true) {
						try {
							InputStream input = mainActivity.getContentResolver().openInputStream(data.getData());
							try {
								capturedBitmap = BitmapFactory.decodeStream(input, null, op);
							} finally {
								// Guards against openInputStream returning null, in which case
								// decodeStream also yields null and the no-image branch runs.
								if(input != null)
									input.close();
							}
							break;
						} catch (OutOfMemoryError e) { 
							e.printStackTrace();
							op.inSampleSize++;
						}
					}
				} catch (FileNotFoundException e) { 
					e.printStackTrace(); 
				} catch (IOException e) { 
					e.printStackTrace(); 
				} 
				
				if(capturedBitmap != null)
					startTool(Tool.PASTE);
				else
				{
					Toast.makeText(mainActivity, mainActivity.getString(R.string.str_no_image), 1000).show(); 
					stopTool();
				}					
				break;
		}
	}
	/**
	 * Asks the user for an image source as soon as it is constructed, that is inside
	 * startTool(PHOTO); it stays the current tool while the external app runs, and
	 * onActivityResult continues the flow. Any button other than the two sources, or cancelling
	 * the dialog, stops the tool.
	 */
	private class PhotoTool extends ToolClass {
		public PhotoTool() {
			String titleStr = mainActivity.getString(R.string.str_insert_img_title);
			String cameraStr = mainActivity.getString(R.string.str_btn_camera);
			String photoStr = mainActivity.getString(R.string.str_btn_photo);
			String cancelStr = mainActivity.getString(R.string.str_btn_cancel);
			
			AlertDialog dialog = btnDialog(mainActivity, titleStr, null,
					cameraStr, new OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							showCameraApp();
						}
					}, photoStr, new OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							showGalleryApp();
						}
					}, cancelStr, new OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							stopTool();
						}
					});		
			dialog.setOnCancelListener(new OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					stopTool();
				}
			});
		}
		/**
		 * EXTRA_OUTPUT makes the camera write its full image to the temp file instead of returning
		 * a thumbnail in the result.
		 */
		private void showCameraApp() {			
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(getTempFile()));
			mainActivity.startActivityForResult(intent, REQUEST_CAMERA_SELECT);
		}
		/**
		 * Asks for any image from the media store; the chosen item arrives as the result intent's
		 * data Uri.
		 */
		private void showGalleryApp() {
			Intent intent = new Intent(Intent.ACTION_PICK);
			intent.setType(android.provider.MediaStore.Images.Media.CONTENT_TYPE);
			mainActivity.startActivityForResult(intent, REQUEST_ALBUM_SELECT);
		}		
	}	
	/**
	 * Previews capturedBitmap through pasteMatrix above the write view with a help box and four
	 * toolbar boxes (paste, fit rotation, horizontal flip, vertical flip); one finger drags the
	 * image, two fingers scale and rotate it, and paste confirms the merge through a dialog.
	 */
	public class PasteTool extends ToolClass {		
		/**
		 * Maps bitmap pixels to screen pixels; onEntry resets it to identity, so the image starts
		 * at the top-left corner at its own pixel size.
		 */
		private Matrix pasteMatrix = new Matrix();	
		/**
		 * NONE, DRAG and ZOOM are gesture states; the MENU_ values are both what checkMenuItemArea
		 * returns and what mode holds while a press that began on a toolbar box is down.
		 */
		private static final int NONE = 0;
		private static final int DRAG = 1;
		private static final int ZOOM = 2;
		private static final int MENU_PASTE = 3;
		private static final int MENU_FIT = 4;
		private static final int MENU_H_FLIP = 5;
		private static final int MENU_V_FLIP = 6;
		
		private int mode = NONE;
		private final int INFO_BOX_SIZE = 70;
		/**
		 * Finger spacing when the second finger landed; the zoom factor is the current spacing
		 * divided by this.
		 */
		private float oldDist = 1f;
		/**
		 * Angle of the two-finger line when the second finger landed; later angles are taken
		 * relative to it.
		 */
		private float degree;
		private float scale;
		/**
		 * Matrix snapshot at gesture start; each MOVE rebuilds pasteMatrix from it, so per-event
		 * changes do not compound.
		 */
		private Matrix savedMatrix = new Matrix();
		/**
		 * Screen point that drag distances are measured from.
		 */
		private PointF start = new PointF();
		/**
		 * Midpoint of the two fingers when the pinch began, used as the scale centre.
		 */
		private PointF mid = new PointF();
		/**
		 * Midpoint on the latest pinch MOVE; the offset from mid gives the pan that travels with
		 * the fingers.
		 */
		private PointF savedMid = new PointF();
		private boolean showMergePopup = false;
		private Dialog dialog;
		private Paint textPaint = new Paint(), infoBoxPaint = new Paint();
		/**
		 * Layout is designed for an 800-pixel-wide screen and scaled by width divided by 800.
		 */
		private float sizeRate = 1;
		/**
		 * Lets the toolbar's paste press show the confirm dialog from a queued message rather than
		 * inside the touch handler.
		 */
		private Handler mergePopupHandler;
		private int mCanvasWidth;
		private int mCanvasHeight;
		private Paint selectBlackPaint, selectWhitePaint, bitmapFilterPaint;
		private Bitmap infoBoxBg;
		private RectF infoBoxArea, menuPasteBoxArea,
			 		  menuFitBoxArea, menuHFlipBoxArea, menuVFlipBoxArea;
		public PasteTool() {
			// Handler(Callback) binds to the looper of the thread building the tool, so the dialog
			// is created after the current touch event has been handled.
			mergePopupHandler = new Handler(new Handler.Callback() {
				@Override
				public boolean handleMessage(Message message) {
					String titleStr = mainActivity.getString(R.string.str_paste_title);
					String positiveStr = mainActivity.getString(R.string.str_btn_ok);
					String neutralStr = mainActivity.getString(R.string.str_btn_no);
					String nagativeStr = mainActivity.getString(R.string.str_btn_cancel);
					btnDialog(mainActivity, 
								titleStr, 
								null,
								positiveStr, 
								new OnClickListener() {
									// Stopping first clears currentTool and notifies STOPPED; the
									// merge then uses the same pasteMatrix as the preview, so the
									// image lands where it was shown.
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
										stopTool();
										// Guards against a second confirm or a bitmap that has
										// already been recycled.
										if(capturedBitmap==null || capturedBitmap.isRecycled()) return;
										RectF rectF = new RectF(0,0,capturedBitmap.getWidth(), capturedBitmap.getHeight());
										pasteMatrix.mapRect(rectF);						
										writeView.mergeInsertBitmapToBg(capturedBitmap, pasteMatrix);
										// After the merge the background holds the pixels, so the
										// bitmap is freed and the shared field cleared.
										capturedBitmap.recycle();
										capturedBitmap=null;
									}
								}, 
								neutralStr, 
								new OnClickListener() {								
									// Dismisses only; the tool stays active so the user can keep
									// adjusting before pasting again.
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
										writeView.drawOnSurface();
									}
								},
								nagativeStr,
								new OnClickListener() {
									// Ends the tool without merging and redraws so the preview
									// disappears; capturedBitmap is left as it was.
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
										stopTool();
										writeView.drawOnSurface();
									}
								}
							);
					return true;
				}
			});
			
			writeView.restoreZoomToActualSize();
			
			DisplayMetrics displayMetrics = new DisplayMetrics();
			WindowManager windowManager = (WindowManager) mainActivity.getSystemService(Context.WINDOW_SERVICE); 
			windowManager.getDefaultDisplay().getMetrics(displayMetrics);
			// Full display size; for example, a width of 1280 gives sizeRate 1.6, so every layout
			// unit below becomes 1.6 pixels.
			mCanvasWidth = displayMetrics.widthPixels;
			mCanvasHeight = displayMetrics.heightPixels;
			sizeRate = mCanvasWidth/800f;
			
			selectBlackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			// The white paint uses a dash phase of 3 against the black one's 0, so white dashes
			// fill the black gaps and the outline shows on light and dark backgrounds alike.
			selectBlackPaint.setPathEffect(new DashPathEffect(new float[] { 3, 3 }, 0));
			selectBlackPaint.setStyle(Paint.Style.STROKE);			
			selectBlackPaint.setColor(Color.BLACK);			
			
			selectWhitePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			selectWhitePaint.setPathEffect(new DashPathEffect(new float[] { 3, 3 }, 3));
			selectWhitePaint.setStyle(Paint.Style.STROKE);			
			selectWhitePaint.setColor(Color.WHITE);	
			
			// Filtering and dithering smooth the preview when the matrix scales or rotates the
			// bitmap.
			bitmapFilterPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
		
			textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			textPaint.setColor(Color.WHITE);
			textPaint.setTextSize(20*sizeRate);
			textPaint.setTextAlign(Align.LEFT);
			
			infoBoxPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			infoBoxPaint.setColor(Color.argb(200, 100, 100, 100));
			infoBoxPaint.setStyle(Paint.Style.FILL);	 
			  
			// The background image is looked up in BitmapCache by resource name and rescaled only
			// when the screen is not 800 wide.
			infoBoxBg = BitmapCache.getInstance().get(mainActivity.getResources().getResourceName(R.drawable.paste_infobox_bg));
			if(sizeRate != 1)	
				infoBoxBg = Bitmap.createScaledBitmap(infoBoxBg, (int)(infoBoxBg.getWidth()*sizeRate), (int)(infoBoxBg.getHeight()*sizeRate), true);
			// In 800-wide units the help box spans x 20 to 500 and the four 70-unit toolbar boxes
			// sit side by side from 500 to 780, all between y 10 and 80; at sizeRate 1.6 the paste
			// box covers x 800 to 912 and y 16 to 128.
			infoBoxArea = new RectF(20*sizeRate,10*sizeRate,500*sizeRate,80*sizeRate);
			menuPasteBoxArea = new RectF(500*sizeRate,10*sizeRate,570*sizeRate,80*sizeRate);
			menuFitBoxArea = new RectF(570*sizeRate, 10*sizeRate,640*sizeRate,80*sizeRate);
			menuHFlipBoxArea = new RectF(640*sizeRate,10*sizeRate,710*sizeRate,80*sizeRate);
			menuVFlipBoxArea = new RectF(710*sizeRate,10*sizeRate,780*sizeRate,80*sizeRate);
		}		
		
		@Override
		public void onEntry() {
			// Identity matrix on every entry, so a new paste never inherits a previous placement.
			pasteMatrix.reset();
			writeView.drawOnSurface();
		}
		
		@Override
		public void draw(Canvas canvas) {
			// The outline is the axis-aligned bounds of the mapped bitmap, so it grows around a
			// rotated image; the help box is drawn last so it stays on top. capturedBitmap must be
			// non-null here.
			RectF r = new RectF(0, 0, capturedBitmap.getWidth(), capturedBitmap.getHeight());
			pasteMatrix.mapRect(r);
			canvas.drawRect(r, selectBlackPaint);  
			canvas.drawRect(r, selectWhitePaint); 						
			canvas.drawBitmap(capturedBitmap, pasteMatrix, bitmapFilterPaint);
			canvas.drawBitmap(infoBoxBg, infoBoxArea.left, infoBoxArea.top, bitmapFilterPaint);
			
			// Places the two help lines in the upper and lower halves of the box; at sizeRate 1
			// the box is 70 high and text 20, giving round(17.5 + 6) = 24, so the lines sit at y
			// 34 and 69.
			int textCenterY = Math.round(infoBoxArea.height()/4+textPaint.getTextSize()*0.3f);
			canvas.drawText("Move : 1 finger", infoBoxArea.left+40*sizeRate, infoBoxArea.top+textCenterY, textPaint);
			canvas.drawText("Zoom and Rotate : 2 fingers", infoBoxArea.left+40*sizeRate, infoBoxArea.top+infoBoxArea.height()*0.5f+textCenterY, textPaint);
		}
		
		/**
		 * Every event ends by redrawing only the union of the image's bounds before and after the
		 * change, so a drag does not repaint the whole page.
		 */
		public void event(MotionEvent motionEvent) {
		    float getX = motionEvent.getX();
	        float getY = motionEvent.getY();
	        RectF r = new RectF(); 
	        
			int width = capturedBitmap.getWidth();
			int height = capturedBitmap.getHeight();
			// Bounds before handling, grown by 2 pixels on each side so the dashed outline is
			// covered; a 100 by 50 image at identity gives (-2, -2, 102, 52).
			RectF rectF = new RectF(0,0, width, height);				
			pasteMatrix.mapRect(rectF);
    	
			rectF.inset(-2,-2);
			r.set(rectF);
	        
	        int act = motionEvent.getAction();
			// Masking strips the pointer index bits, so a second finger's POINTER_DOWN and
			// POINTER_UP match their cases.
			switch (act & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_DOWN:
					savedMatrix.set(pasteMatrix);
					// A press on a toolbar box stores that MENU_ value in mode, and MOVE handles
					// only NONE, DRAG and ZOOM, so the image stays put while a button is held.
					mode = checkMenuItemArea(getX, getY);
					if(mode == NONE)
					{
						start.set(getX, getY);
						mode = NONE;
					}					
					break;
				case MotionEvent.ACTION_UP:	
					// The action applied is the one pressed at DOWN, held in mode, and it fires
					// only if the finger is still over some toolbar box when lifted.
					int touchedMenuItem = checkMenuItemArea(getX, getY);
					if(touchedMenuItem != NONE)
					{		
			    		switch(mode)
			    		{
			    			case MENU_FIT:
			    			{
			    				// savedMatrix was copied at DOWN and the image has not moved
			    				// since, so this restores the same transform before rotating.
			    				pasteMatrix.set(savedMatrix);
			    				float []v = new float[9];					
								pasteMatrix.getValues(v);
								float scalex = v[0];
								float scaley = v[4];
								// Android's matrix stores minus the sine of the rotation in slot 1
								// and the cosine in slot 0, so this angle is the negative of the
								// visible rotation; the scale factor cancels inside atan2.
								float rAngle = (float) (Math.atan2(v[1], v[0]) * (180/Math.PI));
								// Nearest multiple of 90 to that angle; for a visible rotation of
								// 30 degrees the angle is -30, rounding gives 0, the correction is
								// -30 - 0 = -30, and rotating by it leaves the image upright.
								float newRAngle = Math.round(rAngle/90.0f) * 90.0f;
								// A single flip makes the two diagonal scales differ in sign and
								// reverses the sense of rotation, so the correction is negated to
								// snap toward the nearest right angle.
								if(scalex * scaley >= 0)//non flip
									newRAngle = rAngle - newRAngle;
								else					//flip
									newRAngle = newRAngle - rAngle;
								
								// Rotates about the centre of the bounds computed at the top of
								// the method, so the image turns in place.
								pasteMatrix.postRotate(newRAngle, rectF.centerX(), rectF.centerY());
			    				break;
			    			}
			    			case MENU_H_FLIP:
			    			{	    							    				
				    			pasteMatrix.set(savedMatrix);
				    			// Mirrors about the vertical line through the image's centre; a
				    			// bounds centre at x 150 sends x 100 to 200.
				    			pasteMatrix.postScale(-1, 1, rectF.centerX(), rectF.centerY());
			    				break;
			    			}
			    			case MENU_V_FLIP:
			    			{		    				
				    			pasteMatrix.set(savedMatrix);
				    			pasteMatrix.postScale(1, -1, rectF.centerX(), rectF.centerY());
				    			break;
			    			}
			    			case MENU_PASTE:
			    			{	
			    				// The callback ignores the message code and only shows the paste
			    				// dialog.
			    				mergePopupHandler.sendEmptyMessage(0x05A5);
			    				break;
			    			}
			    			default:
			    				break;
			    		}
					}
					// Any lift ends the current gesture or button press.
					mode = NONE;							
					break;
				case MotionEvent.ACTION_POINTER_DOWN:					
					// Captures the distance, angle, midpoint and matrix at the moment the second
					// finger lands, which the ZOOM branch of MOVE measures against.
					oldDist = spacing(motionEvent);
					degree = getDegree(motionEvent);
					scale = 1f;
					savedMatrix.set(pasteMatrix);			
					midPoint(mid, motionEvent);
					mode = ZOOM;		        
					break;
				case MotionEvent.ACTION_POINTER_UP:		            
					// Snapshotting here lets the finger still down continue as a fresh drag from
					// the transformed image; the next MOVE in NONE sets a new start point.
					savedMatrix.set(pasteMatrix);
					mode = NONE;
					break;
				case MotionEvent.ACTION_MOVE:
					// Never set to true in this class, so moves are not skipped in practice.
					if(showMergePopup)
						break;
					
					if(mode == NONE)
					{
						// The first MOVE after a press only records where dragging begins, so
						// movement between DOWN and that event is not applied.
						start.set(getX, getY);
						mode = DRAG;		        		
					}
					else if(mode == DRAG)
					{
						pasteMatrix.set(savedMatrix);
						// Offset from the start point is applied to the snapshot, so the image
						// follows the finger without drifting.
						pasteMatrix.postTranslate(getX - start.x, getY - start.y);
					}
					else if(mode == ZOOM) 
		            {
						float newDist = spacing(motionEvent);
						pasteMatrix.set(savedMatrix);
						// Fingers spread from 100 to 150 pixels give a scale of 1.5 about the
						// original midpoint.
						scale = newDist / oldDist;                        
						pasteMatrix.postScale(scale, scale, mid.x, mid.y);				
						midPoint(savedMid, motionEvent);
						// Pans by how far the midpoint has travelled, then rotates by the change
						// in finger angle about the new midpoint, so a pinch can move, zoom and
						// turn in one stroke.
						pasteMatrix.postTranslate(savedMid.x - mid.x, savedMid.y - mid.y);
						float currentDegree = getDegree(motionEvent) - degree;
						pasteMatrix.postRotate(currentDegree, savedMid.x, savedMid.y);
		            }					
					break;
				default:
					break;
			}
				
			// New bounds, grown the same way and joined with the old ones; after a 10-pixel drag
			// right the first example becomes (-2, -2, 112, 52).
			rectF.set(0,0, width, height);		
			pasteMatrix.mapRect(rectF);
			rectF.inset(-2,-2);
			r.union(rectF);					
			writeView.drawOnSurfaceF(r);
		}
		/**
		 * Boxes are tested in toolbar order; RectF.contains excludes the right edge, so a touch
		 * exactly on a shared border at x 570 (sizeRate 1) counts as the fit box.
		 */
		private int checkMenuItemArea(float posX, float posY)
		{
			if (menuPasteBoxArea.contains(posX, posY)) {
		        return MENU_PASTE;
		    } else if (menuFitBoxArea.contains(posX, posY)) {
		       return MENU_FIT;
		    } else if (menuHFlipBoxArea.contains(posX, posY)) {
		        return MENU_H_FLIP;
		    } else if (menuVFlipBoxArea.contains(posX, posY)) {
		    	return MENU_V_FLIP;
		    }
			return NONE;
		}		
	}
	
	/**
	 * Distance between pointers 0 and 1, so callers must only use it while two fingers are down;
	 * fingers 3 apart in x and 4 in y give 5.
	 */
	private static float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	/**
	 * Writes into the given point instead of returning a new one, so the PointF fields of
	 * PasteTool are reused across events.
	 */
	private static void midPoint(PointF point, MotionEvent event) {
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}
	/**
	 * Angle of the vector from pointer 1 to pointer 0, in degrees between -180 and 180; a jump
	 * across that boundary shifts the difference by 360, which is the same rotation.
	 */
	private static float getDegree(MotionEvent event) {
		// radians
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		double radians = Math.atan2(y, x);
		// convert into degrees
		double degree = Math.toDegrees(radians);
		return (float) degree;
	}
	private class PDFTool extends ToolClass {
		public PDFTool() {
		}	
	}
	/**
	 * Four-point calibration used when no pen controller flag is set: the user taps each corner of
	 * an inset rectangle with the pen, and the four screen corners and four pen positions are
	 * passed to PointManager.
	 */
	public class OriginTool extends ToolClass {
		private boolean isEnd = false;
		private boolean isStart = false;
		/**
		 * Index (0 to 3) of the corner currently waiting for a pen tap.
		 */
		private int originCount = 0;
		/**
		 * Screen corners stored as x, y pairs: top-left, top-right, bottom-right, bottom-left.
		 */
		private float []originPoints = new float[8];
		/**
		 * Pen readings for the same corners in the same x, y layout, filled slot by slot as taps
		 * arrive.
		 */
		private float []penPoints = new float[8];
		private float visiblePointX, visiblePointY;
		private boolean isVisiblePointSelected;	
		private Paint visiblePointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		private Paint textPaint;
		private OriginView originView;
		private int mCanvasWidth;
		private int mCanvasHeight;
		/**
		 * Opaque white full-screen view that hides the editor and shows only the target crosshair.
		 */
		protected class OriginView extends View {
			public OriginView(Context context) {
				super(context);
				FrameLayout.LayoutParams originViewParams = new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
				setLayoutParams(originViewParams);
				setVisibility(View.VISIBLE);
				setBackgroundColor(0xFFFFFFFF);
			}
			@Override
			protected void onDraw(Canvas canvas) {
				super.onDraw(canvas);
				// Red marks the target while a pen touch is in progress, blue while it waits.
				if(isVisiblePointSelected)
					visiblePointPaint.setColor(Color.RED);
				else
					visiblePointPaint.setColor(Color.BLUE);
				
				canvas.drawCircle(visiblePointX, visiblePointY, 10, visiblePointPaint);
				canvas.drawCircle(visiblePointX, visiblePointY, 20, visiblePointPaint);
				canvas.drawCircle(visiblePointX, visiblePointY, 30, visiblePointPaint);
				canvas.drawLine(visiblePointX - 40, visiblePointY, visiblePointX + 40, visiblePointY, visiblePointPaint);
				canvas.drawLine(visiblePointX, visiblePointY - 40, visiblePointX, visiblePointY + 40, visiblePointPaint);
		    }
		}			
		/**
		 * Corners sit 15% in from each edge; on an 800 by 1280 screen they are (120, 192), (680,
		 * 192), (680, 1088) and (120, 1088).
		 */
		public OriginTool() {
			visiblePointPaint.setStrokeWidth(1);
			visiblePointPaint.setStyle(Paint.Style.STROKE);
			
			textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			textPaint.setTextSize(20);
			textPaint.setColor(Color.BLACK);
			
			DisplayMetrics displayMetrics = new DisplayMetrics();
			WindowManager windowManager = (WindowManager) mainActivity.getSystemService(Context.WINDOW_SERVICE); 
			windowManager.getDefaultDisplay().getMetrics(displayMetrics);
			mCanvasWidth = displayMetrics.widthPixels;
			mCanvasHeight = displayMetrics.heightPixels;
			
			float originRate = 0.15f;
			float x1 = mCanvasWidth * originRate;
			float y1 = mCanvasHeight * originRate;
			float x2 = mCanvasWidth * (1.0f - originRate);
			float y2 = mCanvasHeight * (1.0f - originRate);
			originPoints = new float[]{x1, y1, x2, y1, x2, y2, x1, y2};
		}
		/**
		 * Moves and recolours the crosshair; originView must already exist, which onEntry ensures
		 * before any pen event arrives.
		 */
		private void visiblePoint(float x, float y, boolean isSelected) {
			visiblePointX = x;
			visiblePointY = y;
			isVisiblePointSelected = isSelected;
			originView.invalidate();
		}		
		@Override
		public void onEntry() {
			isEnd = false;
			originView = new OriginView(mainActivity);
			mainActivity.addContentView(originView, originView.getLayoutParams());
			visiblePoint(originPoints[0], originPoints[1], false);
		}
		@Override
		public void onExit() {
			originView.setVisibility(View.GONE);
		}		
		@Override
		public void draw(Canvas canvas) {
			if(isVisiblePointSelected)
				visiblePointPaint.setColor(Color.RED);
			else
				visiblePointPaint.setColor(Color.BLUE);
			
			canvas.drawCircle(visiblePointX, visiblePointY, 10, visiblePointPaint);
			canvas.drawCircle(visiblePointX, visiblePointY, 20, visiblePointPaint);
			canvas.drawCircle(visiblePointX, visiblePointY, 30, visiblePointPaint);
			canvas.drawLine(visiblePointX - 40, visiblePointY, visiblePointX + 40, visiblePointY, visiblePointPaint);
			canvas.drawLine(visiblePointX, visiblePointY - 40, visiblePointX, visiblePointY + 40, visiblePointPaint);
		}
		@Override
		public void onPenEvent(PenEvent penEvent) {
			switch (penEvent.getAction()) {
			// Action 0 highlights the current corner; isStart keeps repeated 0 events from
			// re-highlighting and makes a later 1 count once.
			case 0:				
				if(!isStart) {
					isStart = true;
					if(originCount == 0)
						visiblePoint(originPoints[0], originPoints[1], true);
					else if(originCount == 1)
						visiblePoint(originPoints[2], originPoints[3], true);
					else if(originCount == 2)
						visiblePoint(originPoints[4], originPoints[5], true);
					else if(originCount == 3)
						visiblePoint(originPoints[6], originPoints[7], true);
				}
				break;				
			// Action 1 stores the pen position in the slot for the current corner and shows the
			// next corner in blue; a 1 without a preceding 0 is ignored.
			case 1:				
				if(isStart) {
					isStart = false;					
					penPoints[originCount*2] = penEvent.getPenX();
					penPoints[originCount*2+1] = penEvent.getPenY();
					if(originCount == 0)
						visiblePoint(originPoints[2], originPoints[3], false);
					else if(originCount == 1)
						visiblePoint(originPoints[4], originPoints[5], false);
					else if(originCount == 2)
						visiblePoint(originPoints[6], originPoints[7], false);
					else if(originCount == 3) {
						// A NaN reading returns before originCount is reset or increased, so it
						// stays 3 and the next tap retries the last corner.
						for(float point : penPoints) {
							if(Float.isNaN(point))
								return;
						}
						// Screen corners and pen corners are passed in the same clockwise order,
						// so PointManager pairs them by position.
						PointManager.getPointManager().setNewOrigin(
								new PointF(originPoints[0], originPoints[1]),
								new PointF(originPoints[2], originPoints[3]),
								new PointF(originPoints[4], originPoints[5]),
								new PointF(originPoints[6], originPoints[7]));
						PointManager.getPointManager().setOrigin(
								new PointF(penPoints[0], penPoints[1]),
								new PointF(penPoints[2], penPoints[3]),
								new PointF(penPoints[4], penPoints[5]),
								new PointF(penPoints[6], penPoints[7]));
						// Counter goes back to the first corner, so further taps would start a new
						// calibration round.
						originCount = 0;
						isEnd = true;
						mainActivity.originEndCallback();
						return;
					}					
					originCount++;
				}
				break;
			}
		}
	}
	
	/**
	 * Two-point calibration for one pen type, in two stages: first the user drags two screen
	 * markers that define a rectangle and taps the info box to confirm, then taps each marker with
	 * the pen; the results are saved to shared preferences and given to NeoLabPenCtrl.
	 */
	public class OriginToolForNeoLab extends ToolClass {
		private boolean isOriginEnd = false;
		private boolean isStart = false;
		/**
		 * One paint per marker; green before confirmation, blue for the marker waiting for the
		 * pen, red while the pen is down, black once recorded.
		 */
		private Paint []pointPaint = new Paint[2];
		private Paint originRectPaint;
		private int originCount = 0;
		/**
		 * Marker size in pixels, used for drawing, hit testing and the minimum gap between
		 * markers.
		 */
		private int originPointSize;
		/**
		 * Only indices 0 to 3 are used; 0 and 2 are the draggable top-left and bottom-right
		 * corners, 1 and 3 are rebuilt from them when calibration finishes.
		 */
		private PointF []originPoints = new PointF[9];
		private PointF []penPoints = new PointF[9];
		private OriginView originView;
		private float sizeRate = 1;
		
		/**
		 * False while the markers can be dragged; true after the info box is tapped, which also
		 * enables pen capture.
		 */
		private boolean isPositioningDone = false;
		private int mCanvasWidth;
		private int mCanvasHeight;	
		/**
		 * Vertical offset applied while the overlay is rotated; stored y values sit this much
		 * below where the markers are drawn.
		 */
		private int rotateOffsetY = 0;
		
		public OriginToolForNeoLab() {
			DisplayMetrics displayMetrics = new DisplayMetrics();
			WindowManager windowManager = (WindowManager) mainActivity.getSystemService(Context.WINDOW_SERVICE); 
			windowManager.getDefaultDisplay().getMetrics(displayMetrics);
			// Resets the write view's zoom before the overlay is built.
			writeView.restoreZoomToActualSize();
			mCanvasWidth = displayMetrics.widthPixels;
			mCanvasHeight = displayMetrics.heightPixels;
			sizeRate = mCanvasWidth/800f;
			// With a 1280-pixel-wide screen, sizeRate is 1.6 and the marker size 128.
			originPointSize = (int)(80*sizeRate);			
			
			for(int i=0; i<pointPaint.length; i++) {
				pointPaint[i] = new Paint(Paint.ANTI_ALIAS_FLAG);
				pointPaint[i].setStrokeWidth(1);
				pointPaint[i].setStyle(Paint.Style.STROKE);	
				pointPaint[i].setColor(Color.GREEN);
			}
			
			originRectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			originRectPaint.setStrokeWidth(1);
			originRectPaint.setStyle(Paint.Style.STROKE);	
			originRectPaint.setColor(Color.RED);
			
			float originRate = 0.15f;
			// The same preferences file is read by all three two-point tools, so corners saved by
			// one become the starting corners of the others; the 15% inset is used only when no
			// value is stored.
			SharedPreferences originSetting = mainActivity.getSharedPreferences("ORIGIN_SETTING", Context.MODE_PRIVATE);
			float x1 = originSetting.getFloat("FIRST_POINT_X", mCanvasWidth * originRate);
			float y1 = originSetting.getFloat("FIRST_POINT_Y", mCanvasHeight * originRate);
			float x2 = originSetting.getFloat("SECOND_POINT_X", mCanvasWidth * (1.0f - originRate));
			float y2 = originSetting.getFloat("SECOND_POINT_Y", mCanvasHeight * (1.0f - originRate));
			
			// Fills every slot so penPoints entries can be written field by field later.
			for(int i = 0; i < 9; i++) {
				originPoints[i] = new PointF();
				penPoints[i] = new PointF();
			} 
			
			// Only the two diagonal corners are editable; 1 and 3 are kept here as the other
			// corners of the same rectangle.
			originPoints[0] = new PointF(x1, y1);
			originPoints[1] = new PointF(x2, y1);
			originPoints[2] = new PointF(x2, y2);
			originPoints[3] = new PointF(x1, y2);
		}
		/**
		 * Transparent full-screen overlay that takes all touches for dragging the markers and
		 * confirming through the info box.
		 */
		protected class OriginView extends View {
			private Paint textPaint = new Paint(), infoBoxPaint = new Paint();
			/**
			 * Last finger position accepted for a move; deltas are measured from it.
			 */
			private float pointX, pointY;
			private boolean isPointSelected = false, isInfoBoxSelected = false;
			/**
			 * Marker being dragged: 0 for originPoints[0], 1 for originPoints[2], -1 for none.
			 */
			private int selectedPointIndex = -1;
			/**
			 * Full-width box from 10 to 100 layout units high; it shows instructions and tapping
			 * it ends positioning.
			 */
			private RectF infoBoxArea = new RectF(20*sizeRate,10*sizeRate,mCanvasWidth-20*sizeRate,100*sizeRate);
			
			public OriginView(Context context){
				super(context);
				FrameLayout.LayoutParams originViewParams = new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
				setLayoutParams(originViewParams);
				setVisibility(View.VISIBLE);
				setBackgroundColor(0x00000000);
				
				textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
				textPaint.setColor(Color.WHITE);
				textPaint.setTextSize(25*sizeRate);
				textPaint.setTextAlign(Align.CENTER);
				
				infoBoxPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
				infoBoxPaint.setColor(Color.argb(200, 100, 100, 100));
				infoBoxPaint.setStyle(Paint.Style.FILL);	
				 
				setOnTouchListener(new OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						float currentX = event.getX();
						float currentY = event.getY();
						int pointIndex = isPointSelected(currentX, currentY);
						// getAction is compared unmasked, so only single-pointer action codes
						// match the cases below.
						int action = event.getAction(); 
						
						// A press on a marker takes precedence over the info box when both contain
						// the point.
						if(action == MotionEvent.ACTION_DOWN && pointIndex >= 0) {
							isPointSelected = true;
							selectedPointIndex = pointIndex;
						} else if(action == MotionEvent.ACTION_DOWN && !isPositioningDone && infoBoxArea.contains(currentX, currentY)) {
							isInfoBoxSelected = true;
						}
						
						if(isPointSelected && !isPositioningDone) {
							switch(action) {
							case MotionEvent.ACTION_DOWN: // 选择点
								pointX = currentX;
								pointY = currentY;
								// For the second marker, the move is skipped when its new top
								// would come within two marker sizes of the first marker's y.
								if(selectedPointIndex== 1 && originPoints[0].y+originPointSize*2 > currentY-originPointSize) break;								
								// Puts the marker one marker size above the finger instead of
								// under it, adjusted by rotateOffsetY.
								originPoints[selectedPointIndex*2].y = currentY-originPointSize+rotateOffsetY;
								originView.invalidate();
								break;
							case MotionEvent.ACTION_MOVE: // 移动点
								// Candidate position is the marker plus the finger's travel since
								// the last accepted position.
								float newPosX = originPoints[selectedPointIndex*2].x+(currentX-pointX);
								float newPosY = originPoints[selectedPointIndex*2].y+(currentY-pointY);								
								
								// Keeps the first marker at least two marker sizes left of the
								// second: with size 80 and the second at x 680, a newPosX of 540
								// gives 700 and is refused. A refused axis leaves pointX
								// unchanged, so finger travel keeps adding up until the position
								// is allowed.
								if((selectedPointIndex== 0 && originPointSize*2+newPosX <= originPoints[2].x) || 
										(selectedPointIndex== 1 && originPoints[0].x+originPointSize*2 <= newPosX) ){
									originPoints[selectedPointIndex*2].x = newPosX;
									pointX = currentX;
								}
								// Same rule on the vertical axis, checked on its own so the marker
								// can still slide along the other axis.
								if((selectedPointIndex== 0 && originPointSize*2+newPosY <= originPoints[2].y) || 
										(selectedPointIndex== 1 && originPoints[0].y+originPointSize*2 <= newPosY) ){
									originPoints[selectedPointIndex*2].y = newPosY;
									pointY = currentY;
								}
								originView.invalidate();
								break;
							case MotionEvent.ACTION_UP:
								isPointSelected = false;
								selectedPointIndex = -1;
								originView.invalidate();
								break;
							}
						} else if(isInfoBoxSelected){
							// Confirmation needs both press and release inside the box; sliding
							// out cancels it.
							if(infoBoxArea.contains(currentX, currentY)) {
								if(action == MotionEvent.ACTION_UP) {
									isPositioningDone = true;
									isInfoBoxSelected = false;
									// Positioning done: the first marker turns blue as the pen's
									// first target and the second turns black.
									pointPaint[0].setColor(Color.BLUE);
									pointPaint[1].setColor(Color.BLACK);
									originView.invalidate();
								}  
							} else {
								isInfoBoxSelected = false;							
							} 
						}
						// Returning true consumes every touch, so nothing under the overlay
						// receives them.
						return true;
					}
				});	
			}
			/**
			 * Returns the first marker whose centre lies within one marker size on both axes of
			 * the point, or -1; the index times two gives the corner slot.
			 */
			private int isPointSelected(float posX, float posY) {
				int pointIndex = -1;
				for(int i = 0; i < 2; i ++) {
					if(Math.abs(posX - originPoints[i*2].x) <= originPointSize && Math.abs(posY - originPoints[i*2].y) <= originPointSize){
						pointIndex = i;
						break;
					}
				}
				return pointIndex;
			}			
			@Override
			protected void onDraw(Canvas canvas) {
		    	super.onDraw(canvas);
		    	
	    		// The outline joining the two corners is shown only while they can still be moved.
	    		if(!isPositioningDone)
	    			canvas.drawRect(originPoints[0].x, originPoints[0].y-rotateOffsetY, originPoints[2].x, originPoints[2].y-rotateOffsetY, originRectPaint);
	    		
	    		for(int i=0; i<pointPaint.length; i++)
	    			drawPoint(canvas, i, pointPaint[i]);	    		
				
				canvas.drawRoundRect(infoBoxArea, 20, 20, infoBoxPaint);
				if(!isPositioningDone) {
					canvas.drawText(mainActivity.getString(R.string.str_origin_point_set_msg1), mCanvasWidth/2, (infoBoxArea.top+infoBoxArea.bottom)/2-(int)(10*sizeRate), textPaint);
					canvas.drawText(mainActivity.getString(R.string.str_origin_point_set_msg2), mCanvasWidth/2, (infoBoxArea.top+infoBoxArea.bottom)/2+(int)(25*sizeRate), textPaint);
				} else {
					canvas.drawText(mainActivity.getString(R.string.str_origin_guide_msg1_neolab), mCanvasWidth/2, (infoBoxArea.top+infoBoxArea.bottom)/2-(int)(10*sizeRate), textPaint);
					canvas.drawText(mainActivity.getString(R.string.str_origin_guide_msg2_neolab), mCanvasWidth/2, (infoBoxArea.top+infoBoxArea.bottom)/2+(int)(25*sizeRate), textPaint);
				}
		    }
			private void drawPoint(Canvas canvas, int index, Paint pointPaint) {
				// A grey square marks each marker that can be dragged, except the one currently
				// held.
				if(!isPositioningDone && selectedPointIndex != index)
						canvas.drawRoundRect(new RectF(originPoints[index*2].x-originPointSize/2, originPoints[index*2].y-originPointSize/2-rotateOffsetY,
						originPoints[index*2].x+originPointSize/2, originPoints[index*2].y+originPointSize/2-rotateOffsetY), 10, 10, infoBoxPaint);
				// Three rings at one, two and three eighths of the marker size (10, 20 and 30
				// pixels for size 80) plus a cross as wide as the marker.
				canvas.drawCircle(originPoints[index*2].x, originPoints[index*2].y-rotateOffsetY, originPointSize/8, pointPaint);
				canvas.drawCircle(originPoints[index*2].x, originPoints[index*2].y-rotateOffsetY, originPointSize*2/8, pointPaint);
				canvas.drawCircle(originPoints[index*2].x, originPoints[index*2].y-rotateOffsetY, originPointSize*3/8, pointPaint);
				canvas.drawLine(originPoints[index*2].x-originPointSize/2, originPoints[index*2].y-rotateOffsetY, originPoints[index*2].x+originPointSize/2, originPoints[index*2].y-rotateOffsetY, pointPaint);
				canvas.drawLine(originPoints[index*2].x, originPoints[index*2].y-originPointSize/2-rotateOffsetY, originPoints[index*2].x, originPoints[index*2].y+originPointSize/2-rotateOffsetY, pointPaint);
			}	
		}
		@Override
		public void onEntry() {
			isOriginEnd = false;
			originView = new OriginView(mainActivity);
			mainActivity.addContentView(originView, originView.getLayoutParams());
			originView.invalidate();
		}
		@Override
		public void onExit() {
			originView.setVisibility(View.GONE);
		}
		@Override
		public void setViewRotate(float rotate) {		
			originView.setRotation(rotate);
			if (rotate == 0)
				rotateOffsetY = 0;
			else
				rotateOffsetY = writeView.getTop();
		}
		@Override
		public void onPenEvent(PenEvent penEvent) {	
			// Pen input is ignored until positioning is confirmed and after both points are
			// captured.
			if(isOriginEnd || !isPositioningDone)
				return;
			
			switch (penEvent.getAction()) {
			case 0:
				// Action 0 turns the current target red; isStart pairs it with the next 1.
				if(!isStart){
					isStart = true;
					if(originCount == 0)
						pointPaint[0].setColor(Color.RED);
					else
						pointPaint[1].setColor(Color.RED); 	
					originView.invalidate();
				}
				break;
			case 1: 				
				if(isStart){
					isStart = false;					
					// First pen point: stored, and the second marker becomes the target.
					if(originCount == 0) {
						penPoints[originCount].x = penEvent.getPenX();
						penPoints[originCount].y = penEvent.getPenY();
						pointPaint[0].setColor(Color.BLACK);
						pointPaint[1].setColor(Color.BLUE);
						originCount++;
						originView.invalidate();
					} else {
						// Second pen point: penPoints[1] and [3] are derived as the other corners
						// of an axis-aligned rectangle, so a first tap at (10, 20) and a second at
						// (300, 400) give (300, 20) and (10, 400).
						penPoints[2].x = penEvent.getPenX();
						penPoints[2].y = penEvent.getPenY();
						
						penPoints[1].x = penEvent.getPenX();
						penPoints[1].y = penPoints[0].y;
						
						penPoints[3].x = penPoints[0].x;
						penPoints[3].y = penEvent.getPenY();
						
						pointPaint[1].setColor(Color.BLACK);
						// The screen rectangle's other corners are rebuilt from the diagonal so
						// they match the final marker positions.
						originPoints[1] = new PointF(originPoints[2].x, originPoints[0].y);
						originPoints[3] = new PointF(originPoints[0].x, originPoints[2].y);
						originView.invalidate();
						originCount = 0;
						// Blocks further pen events for this tool instance.
						isOriginEnd = true;

						// Save origin configuration to SharedPreferences
						SharedPreferences originSetting = mainActivity.getSharedPreferences("ORIGIN_SETTING", Context.MODE_PRIVATE);
						// Stores both screen corners and both pen readings; commit writes
						// synchronously, so the next tool built sees the new corners.
						SharedPreferences.Editor prefEditor = originSetting.edit();
						prefEditor.putFloat("FIRST_POINT_X", originPoints[0].x);
						prefEditor.putFloat("FIRST_POINT_Y", originPoints[0].y);
						prefEditor.putFloat("SECOND_POINT_X", originPoints[2].x);
						prefEditor.putFloat("SECOND_POINT_Y", originPoints[2].y);
						prefEditor.putFloat("FIRST_PEN_X", penPoints[0].x);
						prefEditor.putFloat("FIRST_PEN_Y", penPoints[0].y);
						prefEditor.putFloat("SECOND_PEN_X", penPoints[2].x);
						prefEditor.putFloat("SECOND_PEN_Y", penPoints[2].y);
						prefEditor.commit();
						
						// Passes only the diagonal corners; the controller receives the two screen
						// points and the two pen points in matching order.
						NeoLabPenCtrl.setOriginBaseData(originPoints[0].x, originPoints[0].y, originPoints[2].x, originPoints[2].y);
						NeoLabPenCtrl.setOriginPenData(penPoints[0].x, penPoints[0].y, penPoints[2].x, penPoints[2].y);
				
						// Tells the activity calibration has finished; the tool stays current
						// until something stops it.
						mainActivity.originEndCallback();
					}
				}
				break;
			}
		}
	}
	
	/**
	 * Same two-stage calibration as the NeoLab variant, chosen first in startTool when
	 * EquilPenCtrl reports a connection; it shows its own guide text and sends the result to
	 * EquilPenCtrl.
	 */
	public class OriginToolForEquil extends ToolClass {
		private boolean isOriginEnd = false;
		private boolean isStart = false;
		private Paint []pointPaint = new Paint[2];
		private Paint originRectPaint;
		/**
		 * 0 while waiting for the first pen point, 1 for the second.
		 */
		private int originCount = 0;
		private int originPointSize;
		private PointF []originPoints = new PointF[9];
		private PointF []penPoints = new PointF[9];
		private OriginView originView;
		private float sizeRate = 1;
		
		/**
		 * Separates the dragging stage from the pen stage, as in the other two-point tools.
		 */
		private boolean isPositioningDone = false;
		private int mCanvasWidth;
		private int mCanvasHeight;	
		private int rotateOffsetY = 0;
		
		/**
		 * Display metrics set the marker size and default corners; the zoom reset runs before the
		 * overlay is laid out.
		 */
		public OriginToolForEquil() {
			DisplayMetrics displayMetrics = new DisplayMetrics();
			WindowManager windowManager = (WindowManager) mainActivity.getSystemService(Context.WINDOW_SERVICE); 
			windowManager.getDefaultDisplay().getMetrics(displayMetrics);
			writeView.restoreZoomToActualSize();
			mCanvasWidth = displayMetrics.widthPixels;
			mCanvasHeight = displayMetrics.heightPixels;
			sizeRate = mCanvasWidth/800f;
			originPointSize = (int)(80*sizeRate);			
			
			for(int i=0; i<pointPaint.length; i++) {
				pointPaint[i] = new Paint(Paint.ANTI_ALIAS_FLAG);
				pointPaint[i].setStrokeWidth(1);
				pointPaint[i].setStyle(Paint.Style.STROKE);	
				pointPaint[i].setColor(Color.GREEN);
			}
			
			originRectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			originRectPaint.setStrokeWidth(1);
			originRectPaint.setStyle(Paint.Style.STROKE);	
			originRectPaint.setColor(Color.RED);
			
			float originRate = 0.15f;
			// Reads the shared calibration preferences, so corners confirmed with another pen type
			// appear as the starting rectangle.
			SharedPreferences originSetting = mainActivity.getSharedPreferences("ORIGIN_SETTING", Context.MODE_PRIVATE);
			float x1 = originSetting.getFloat("FIRST_POINT_X", mCanvasWidth * originRate);
			float y1 = originSetting.getFloat("FIRST_POINT_Y", mCanvasHeight * originRate);
			float x2 = originSetting.getFloat("SECOND_POINT_X", mCanvasWidth * (1.0f - originRate));
			float y2 = originSetting.getFloat("SECOND_POINT_Y", mCanvasHeight * (1.0f - originRate));
			
			for(int i = 0; i < 9; i++) {
				originPoints[i] = new PointF();
				penPoints[i] = new PointF();
			} 
			
			// Markers 0 and 2 are the editable diagonal; 1 and 3 stay derived.
			originPoints[0] = new PointF(x1, y1);
			originPoints[1] = new PointF(x2, y1);
			originPoints[2] = new PointF(x2, y2);
			originPoints[3] = new PointF(x1, y2);
		}
		protected class OriginView extends View {
			private Paint textPaint = new Paint(), infoBoxPaint = new Paint();
			private float pointX, pointY;
			private boolean isPointSelected = false, isInfoBoxSelected = false;
			private int selectedPointIndex = -1;
			/**
			 * Confirmation box spanning the screen width minus 20-unit margins.
			 */
			private RectF infoBoxArea = new RectF(20*sizeRate,10*sizeRate,mCanvasWidth-20*sizeRate,100*sizeRate);
			
			public OriginView(Context context){
				super(context);
				FrameLayout.LayoutParams originViewParams = new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
				setLayoutParams(originViewParams);
				setVisibility(View.VISIBLE);
				setBackgroundColor(0x00000000);
				
				textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
				textPaint.setColor(Color.WHITE);
				textPaint.setTextSize(25*sizeRate);
				textPaint.setTextAlign(Align.CENTER);
				
				infoBoxPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
				infoBoxPaint.setColor(Color.argb(200, 100, 100, 100));
				infoBoxPaint.setStyle(Paint.Style.FILL);	
				 
				setOnTouchListener(new OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						float currentX = event.getX();
						float currentY = event.getY();
						// Hit test runs on every event, but only a DOWN uses it to select a
						// marker.
						int pointIndex = isPointSelected(currentX, currentY);
						int action = event.getAction(); 
						
						if(action == MotionEvent.ACTION_DOWN && pointIndex >= 0) {
							isPointSelected = true;
							selectedPointIndex = pointIndex;
						} else if(action == MotionEvent.ACTION_DOWN && !isPositioningDone && infoBoxArea.contains(currentX, currentY)) {
							isInfoBoxSelected = true;
						}
						
						if(isPointSelected && !isPositioningDone) {
							switch(action) {
							case MotionEvent.ACTION_DOWN: // 선택 점
								pointX = currentX;
								pointY = currentY;
								// Skips the jump when the second marker would sit too close below
								// the first.
								if(selectedPointIndex== 1 && originPoints[0].y+originPointSize*2 > currentY-originPointSize) break; 								
								originPoints[selectedPointIndex*2].y = currentY-originPointSize+rotateOffsetY;
								originView.invalidate();
								break;
							case MotionEvent.ACTION_MOVE: // 이동 점
								float newPosX = originPoints[selectedPointIndex*2].x+(currentX-pointX);
								float newPosY = originPoints[selectedPointIndex*2].y+(currentY-pointY);								
								
								// Each axis is accepted separately, only when the two markers stay
								// at least two marker sizes apart on it.
								if((selectedPointIndex== 0 && originPointSize*2+newPosX <= originPoints[2].x) || 
										(selectedPointIndex== 1 && originPoints[0].x+originPointSize*2 <= newPosX) ){
									originPoints[selectedPointIndex*2].x = newPosX;
									pointX = currentX;
								}
								if((selectedPointIndex== 0 && originPointSize*2+newPosY <= originPoints[2].y) || 
										(selectedPointIndex== 1 && originPoints[0].y+originPointSize*2 <= newPosY) ){
									originPoints[selectedPointIndex*2].y = newPosY;
									pointY = currentY;
								}
								originView.invalidate();
								break;
							// Releasing ends the drag so the grey square reappears under this
							// marker.
							case MotionEvent.ACTION_UP:
								isPointSelected = false;
								selectedPointIndex = -1;
								originView.invalidate();
								break;
							}
						} else if(isInfoBoxSelected){
							// Releasing inside the box that was also pressed confirms the
							// rectangle and switches to pen capture.
							if(infoBoxArea.contains(currentX, currentY)) {
								if(action == MotionEvent.ACTION_UP) {
									isPositioningDone = true;
									isInfoBoxSelected = false;
									pointPaint[0].setColor(Color.BLUE);
									pointPaint[1].setColor(Color.BLACK);
									originView.invalidate();
								}  
							} else {
								isInfoBoxSelected = false;							
							} 
						}
						return true;
					}
				});	
			}
			/**
			 * Marker 0 is tested first, so overlapping hit areas select it.
			 */
			private int isPointSelected(float posX, float posY) {
				int pointIndex = -1;
				for(int i = 0; i < 2; i ++) {
					if(Math.abs(posX - originPoints[i*2].x) <= originPointSize && Math.abs(posY - originPoints[i*2].y) <= originPointSize){
						pointIndex = i;
						break;
					}
				}
				return pointIndex;
			}			
			@Override
			protected void onDraw(Canvas canvas) {
		    	super.onDraw(canvas);
		    	
	    		// The rectangle outline disappears once the corners are confirmed.
	    		if(!isPositioningDone)
	    			canvas.drawRect(originPoints[0].x, originPoints[0].y-rotateOffsetY, originPoints[2].x, originPoints[2].y-rotateOffsetY, originRectPaint);
	    		
	    		for(int i=0; i<pointPaint.length; i++)
	    			drawPoint(canvas, i, pointPaint[i]);	    		
				
				canvas.drawRoundRect(infoBoxArea, 20, 20, infoBoxPaint);
				if(!isPositioningDone) {
					canvas.drawText(mainActivity.getString(R.string.str_origin_point_set_msg1), mCanvasWidth/2, (infoBoxArea.top+infoBoxArea.bottom)/2-(int)(10*sizeRate), textPaint);
					canvas.drawText(mainActivity.getString(R.string.str_origin_point_set_msg2), mCanvasWidth/2, (infoBoxArea.top+infoBoxArea.bottom)/2+(int)(25*sizeRate), textPaint);
				} else {
					// Guide text specific to this pen type replaces the positioning instructions
					// after confirmation.
					canvas.drawText(mainActivity.getString(R.string.str_origin_guide_msg1_equil), mCanvasWidth/2, (infoBoxArea.top+infoBoxArea.bottom)/2-(int)(10*sizeRate), textPaint);
					canvas.drawText(mainActivity.getString(R.string.str_origin_guide_msg2_equil), mCanvasWidth/2, (infoBoxArea.top+infoBoxArea.bottom)/2+(int)(25*sizeRate), textPaint);
				}
		    }
			private void drawPoint(Canvas canvas, int index, Paint pointPaint) {
				// Grey backing only while dragging is possible, skipped for the held marker.
				if(!isPositioningDone && selectedPointIndex != index)
						canvas.drawRoundRect(new RectF(originPoints[index*2].x-originPointSize/2, originPoints[index*2].y-originPointSize/2-rotateOffsetY,
						originPoints[index*2].x+originPointSize/2, originPoints[index*2].y+originPointSize/2-rotateOffsetY), 10, 10, infoBoxPaint);
				canvas.drawCircle(originPoints[index*2].x, originPoints[index*2].y-rotateOffsetY, originPointSize/8, pointPaint);
				canvas.drawCircle(originPoints[index*2].x, originPoints[index*2].y-rotateOffsetY, originPointSize*2/8, pointPaint);
				canvas.drawCircle(originPoints[index*2].x, originPoints[index*2].y-rotateOffsetY, originPointSize*3/8, pointPaint);
				canvas.drawLine(originPoints[index*2].x-originPointSize/2, originPoints[index*2].y-rotateOffsetY, originPoints[index*2].x+originPointSize/2, originPoints[index*2].y-rotateOffsetY, pointPaint);
				canvas.drawLine(originPoints[index*2].x, originPoints[index*2].y-originPointSize/2-rotateOffsetY, originPoints[index*2].x, originPoints[index*2].y+originPointSize/2-rotateOffsetY, pointPaint);
			}	
		}
		@Override
		public void onEntry() {
			isOriginEnd = false;
			originView = new OriginView(mainActivity);
			mainActivity.addContentView(originView, originView.getLayoutParams());
			originView.invalidate();
		}
		@Override
		public void onExit() {
			originView.setVisibility(View.GONE);		
		}
		@Override
		public void setViewRotate(float rotate) {		
			originView.setRotation(rotate);
			if (rotate == 0)
				rotateOffsetY = 0;
			else
				rotateOffsetY = writeView.getTop();
		}
		@Override
		public void onPenEvent(PenEvent penEvent) {	
			// Both stages must be respected: no pen capture before confirmation or after
			// completion.
			if(isOriginEnd || !isPositioningDone)
				return;
			
			switch (penEvent.getAction()) {
			case 0:
				if(!isStart){
					isStart = true;
					if(originCount == 0)
						pointPaint[0].setColor(Color.RED);
					else
						pointPaint[1].setColor(Color.RED); 	
					originView.invalidate();
				}
				break;
			case 1: 				
				if(isStart){
					isStart = false;					
					// First reading goes into slot 0 and the highlight moves to the second marker.
					if(originCount == 0) {
						penPoints[originCount].x = penEvent.getPenX();
						penPoints[originCount].y = penEvent.getPenY();
						pointPaint[0].setColor(Color.BLACK);
						pointPaint[1].setColor(Color.BLUE);
						originCount++;
						originView.invalidate();
					} else {
						// Second reading fills slot 2 and the rectangle's other two pen corners.
						penPoints[2].x = penEvent.getPenX();
						penPoints[2].y = penEvent.getPenY();
						
						penPoints[1].x = penEvent.getPenX();
						penPoints[1].y = penPoints[0].y;
						
						penPoints[3].x = penPoints[0].x;
						penPoints[3].y = penEvent.getPenY();
						
						pointPaint[1].setColor(Color.BLACK);
						originPoints[1] = new PointF(originPoints[2].x, originPoints[0].y);
						originPoints[3] = new PointF(originPoints[0].x, originPoints[2].y);
						originView.invalidate();
						originCount = 0;
						isOriginEnd = true;

						// Save origin configuration to SharedPreferences
						SharedPreferences originSetting = mainActivity.getSharedPreferences("ORIGIN_SETTING", Context.MODE_PRIVATE);
						// Same keys as the other two-point tools, so whichever calibrates last
						// supplies the defaults for all.
						SharedPreferences.Editor prefEditor = originSetting.edit();
						prefEditor.putFloat("FIRST_POINT_X", originPoints[0].x);
						prefEditor.putFloat("FIRST_POINT_Y", originPoints[0].y);
						prefEditor.putFloat("SECOND_POINT_X", originPoints[2].x);
						prefEditor.putFloat("SECOND_POINT_Y", originPoints[2].y);
						prefEditor.putFloat("FIRST_PEN_X", penPoints[0].x);
						prefEditor.putFloat("FIRST_PEN_Y", penPoints[0].y);
						prefEditor.putFloat("SECOND_PEN_X", penPoints[2].x);
						prefEditor.putFloat("SECOND_PEN_Y", penPoints[2].y);
						prefEditor.commit();
						
						// Hands the diagonal screen corners and pen readings to EquilPenCtrl.
						EquilPenCtrl.setOriginBaseData(originPoints[0].x, originPoints[0].y, originPoints[2].x, originPoints[2].y);
						EquilPenCtrl.setOriginPenData(penPoints[0].x, penPoints[0].y, penPoints[2].x, penPoints[2].y);
					
						mainActivity.originEndCallback();
					}
				}
				break;
			}
		}
	}
	
	/**
	 *	pengeneration -------------------------------------------------------------------------
	 */
	
	public class OriginToolForPenGeneration extends ToolClass {
		/**
		 * Two-point calibration chosen when PenGenPenCtrl reports a connection and no earlier pen
		 * flag matched; its flow matches the NeoLab tool, with its own guide text and
		 * PenGenPenCtrl receiving the result. Set once both pen points are captured.
		 */
		private boolean isOriginEnd = false;
		private boolean isStart = false;
		private Paint []pointPaint = new Paint[2];
		private Paint originRectPaint;
		private int originCount = 0;
		/**
		 * Marker size, 80 layout units scaled by sizeRate.
		 */
		private int originPointSize;
		private PointF []originPoints = new PointF[9];
		private PointF []penPoints = new PointF[9];
		private OriginView originView;
		private float sizeRate = 1;
		
		/**
		 * Gate between marker dragging and pen capture.
		 */
		private boolean isPositioningDone = false;
		private int mCanvasWidth;
		private int mCanvasHeight;	
		/**
		 * Applied to stored y values while the overlay is rotated.
		 */
		private int rotateOffsetY = 0;
		
		/**
		 * Builds the paints, marker size and default corners; the overlay itself waits for
		 * onEntry.
		 */
		public OriginToolForPenGeneration() {
			DisplayMetrics displayMetrics = new DisplayMetrics();
			WindowManager windowManager = (WindowManager) mainActivity.getSystemService(Context.WINDOW_SERVICE); 
			windowManager.getDefaultDisplay().getMetrics(displayMetrics);
			writeView.restoreZoomToActualSize();
			mCanvasWidth = displayMetrics.widthPixels;
			mCanvasHeight = displayMetrics.heightPixels;
			sizeRate = mCanvasWidth/800f;
			originPointSize = (int)(80*sizeRate);			
			
			for(int i=0; i<pointPaint.length; i++) {
				pointPaint[i] = new Paint(Paint.ANTI_ALIAS_FLAG);
				pointPaint[i].setStrokeWidth(1);
				pointPaint[i].setStyle(Paint.Style.STROKE);	
				pointPaint[i].setColor(Color.GREEN);
			}
			
			originRectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			originRectPaint.setStrokeWidth(1);
			originRectPaint.setStyle(Paint.Style.STROKE);	
			originRectPaint.setColor(Color.RED);
			
			float originRate = 0.15f;
			// Defaults come from the shared preferences file, else 15% in from the screen edges.
			SharedPreferences originSetting = mainActivity.getSharedPreferences("ORIGIN_SETTING", Context.MODE_PRIVATE);
			float x1 = originSetting.getFloat("FIRST_POINT_X", mCanvasWidth * originRate);
			float y1 = originSetting.getFloat("FIRST_POINT_Y", mCanvasHeight * originRate);
			float x2 = originSetting.getFloat("SECOND_POINT_X", mCanvasWidth * (1.0f - originRate));
			float y2 = originSetting.getFloat("SECOND_POINT_Y", mCanvasHeight * (1.0f - originRate));
			
			for(int i = 0; i < 9; i++) {
				originPoints[i] = new PointF();
				penPoints[i] = new PointF();
			} 
			
			// Top-left and bottom-right are the draggable pair; the other two are kept consistent
			// with them.
			originPoints[0] = new PointF(x1, y1);
			originPoints[1] = new PointF(x2, y1);
			originPoints[2] = new PointF(x2, y2);
			originPoints[3] = new PointF(x1, y2);
		}
		protected class OriginView extends View {
			private Paint textPaint = new Paint(), infoBoxPaint = new Paint();
			private float pointX, pointY;
			private boolean isPointSelected = false, isInfoBoxSelected = false;
			private int selectedPointIndex = -1;
			/**
			 * Tapping inside this box ends the dragging stage.
			 */
			private RectF infoBoxArea = new RectF(20*sizeRate,10*sizeRate,mCanvasWidth-20*sizeRate,100*sizeRate);
			
			public OriginView(Context context){
				super(context);
				FrameLayout.LayoutParams originViewParams = new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
				setLayoutParams(originViewParams);
				setVisibility(View.VISIBLE);
				setBackgroundColor(0x00000000);
				
				textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
				textPaint.setColor(Color.WHITE);
				textPaint.setTextSize(25*sizeRate);
				textPaint.setTextAlign(Align.CENTER);
				
				infoBoxPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
				infoBoxPaint.setColor(Color.argb(200, 100, 100, 100));
				infoBoxPaint.setStyle(Paint.Style.FILL);	
				 
				setOnTouchListener(new OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						float currentX = event.getX();
						float currentY = event.getY();
						// Hit result decides selection on DOWN only; later events use
						// selectedPointIndex.
						int pointIndex = isPointSelected(currentX, currentY);
						int action = event.getAction(); 
						
						if(action == MotionEvent.ACTION_DOWN && pointIndex >= 0) {
							isPointSelected = true;
							selectedPointIndex = pointIndex;
						} else if(action == MotionEvent.ACTION_DOWN && !isPositioningDone && infoBoxArea.contains(currentX, currentY)) {
							isInfoBoxSelected = true;
						}
						
						if(isPointSelected && !isPositioningDone) {
							switch(action) {
							case MotionEvent.ACTION_DOWN: // 선택 점
								pointX = currentX;
								pointY = currentY;
								// The second marker does not jump when that would put it within
								// two marker sizes below the first.
								if(selectedPointIndex== 1 && originPoints[0].y+originPointSize*2 > currentY-originPointSize) break;								
								// The marker jumps so it sits one marker size above the finger,
								// plus the rotation offset.
								originPoints[selectedPointIndex*2].y = currentY-originPointSize+rotateOffsetY;
								originView.invalidate();
								break;
							case MotionEvent.ACTION_MOVE: // 이동 점
								float newPosX = originPoints[selectedPointIndex*2].x+(currentX-pointX);
								float newPosY = originPoints[selectedPointIndex*2].y+(currentY-pointY);								
								
								// Horizontal move accepted only while the first marker stays two
								// marker sizes left of the second.
								if((selectedPointIndex== 0 && originPointSize*2+newPosX <= originPoints[2].x) || 
										(selectedPointIndex== 1 && originPoints[0].x+originPointSize*2 <= newPosX) ){
									originPoints[selectedPointIndex*2].x = newPosX;
									pointX = currentX;
								}
								// Vertical move accepted only while the first marker stays two
								// marker sizes above the second.
								if((selectedPointIndex== 0 && originPointSize*2+newPosY <= originPoints[2].y) || 
										(selectedPointIndex== 1 && originPoints[0].y+originPointSize*2 <= newPosY) ){
									originPoints[selectedPointIndex*2].y = newPosY;
									pointY = currentY;
								}
								originView.invalidate();
								break;
							case MotionEvent.ACTION_UP:
								isPointSelected = false;
								selectedPointIndex = -1;
								originView.invalidate();
								break;
							}
						} else if(isInfoBoxSelected){
							// Confirmation requires the release to stay inside the info box.
							if(infoBoxArea.contains(currentX, currentY)) {
								if(action == MotionEvent.ACTION_UP) {
									isPositioningDone = true;
									isInfoBoxSelected = false;
									pointPaint[0].setColor(Color.BLUE);
									pointPaint[1].setColor(Color.BLACK);
									originView.invalidate();
								}
							} else {
								isInfoBoxSelected = false;							
							}
						}
						return true;
					}
				});	
			}
			/**
			 * Returns 0, 1 or -1; callers double it to reach the corner slot.
			 */
			private int isPointSelected(float posX, float posY) {
				int pointIndex = -1;
				for(int i = 0; i < 2; i ++) {
					if(Math.abs(posX - originPoints[i*2].x) <= originPointSize && Math.abs(posY - originPoints[i*2].y) <= originPointSize){
						pointIndex = i;
						break;
					}
				}
				return pointIndex;
			}			
			@Override
			protected void onDraw(Canvas canvas) {
		    	super.onDraw(canvas);
		    	
	    		// Outline drawn only during positioning, shifted up by rotateOffsetY.
	    		if(!isPositioningDone)
	    			canvas.drawRect(originPoints[0].x, originPoints[0].y-rotateOffsetY, originPoints[2].x, originPoints[2].y-rotateOffsetY, originRectPaint);
	    		
	    		for(int i=0; i<pointPaint.length; i++)
	    			drawPoint(canvas, i, pointPaint[i]);	    		
				
				canvas.drawRoundRect(infoBoxArea, 20, 20, infoBoxPaint);
				if(!isPositioningDone) {
					canvas.drawText(mainActivity.getString(R.string.str_origin_point_set_msg1), mCanvasWidth/2, (infoBoxArea.top+infoBoxArea.bottom)/2-(int)(10*sizeRate), textPaint);
					canvas.drawText(mainActivity.getString(R.string.str_origin_point_set_msg2), mCanvasWidth/2, (infoBoxArea.top+infoBoxArea.bottom)/2+(int)(25*sizeRate), textPaint);
				} else {
					// Guide text for this pen type shown once the markers are confirmed.
					canvas.drawText(mainActivity.getString(R.string.str_origin_guide_msg1_pengen), mCanvasWidth/2, (infoBoxArea.top+infoBoxArea.bottom)/2-(int)(10*sizeRate), textPaint);
					canvas.drawText(mainActivity.getString(R.string.str_origin_guide_msg2_pengen), mCanvasWidth/2, (infoBoxArea.top+infoBoxArea.bottom)/2+(int)(25*sizeRate), textPaint);
				}
		    }
			/**
			 * Draws one marker at the corner slot twice its index, shifted by rotateOffsetY.
			 */
			private void drawPoint(Canvas canvas, int index, Paint pointPaint) {
				if(!isPositioningDone && selectedPointIndex != index)
						canvas.drawRoundRect(new RectF(originPoints[index*2].x-originPointSize/2, originPoints[index*2].y-originPointSize/2-rotateOffsetY,
						originPoints[index*2].x+originPointSize/2, originPoints[index*2].y+originPointSize/2-rotateOffsetY), 10, 10, infoBoxPaint);
				canvas.drawCircle(originPoints[index*2].x, originPoints[index*2].y-rotateOffsetY, originPointSize/8, pointPaint);
				canvas.drawCircle(originPoints[index*2].x, originPoints[index*2].y-rotateOffsetY, originPointSize*2/8, pointPaint);
				canvas.drawCircle(originPoints[index*2].x, originPoints[index*2].y-rotateOffsetY, originPointSize*3/8, pointPaint);
				canvas.drawLine(originPoints[index*2].x-originPointSize/2, originPoints[index*2].y-rotateOffsetY, originPoints[index*2].x+originPointSize/2, originPoints[index*2].y-rotateOffsetY, pointPaint);
				canvas.drawLine(originPoints[index*2].x, originPoints[index*2].y-originPointSize/2-rotateOffsetY, originPoints[index*2].x, originPoints[index*2].y+originPointSize/2-rotateOffsetY, pointPaint);
			}	
		}
		@Override
		public void onEntry() {
			// Adds a new overlay on each entry and draws it.
			isOriginEnd = false;
			originView = new OriginView(mainActivity);
			mainActivity.addContentView(originView, originView.getLayoutParams());
			originView.invalidate();
		}
		@Override
		public void onExit() {
			// Hides the overlay at exit.
			originView.setVisibility(View.GONE);		
		}
		@Override
		public void setViewRotate(float rotate) {		
			// A non-zero angle applies the write view's top offset; 0 clears it.
			originView.setRotation(rotate);
			if (rotate == 0)
				rotateOffsetY = 0;
			else
				rotateOffsetY = writeView.getTop();
		}
		@Override
		public void onPenEvent(PenEvent penEvent) {	
			// Ignores pen input outside the capture stage.
			if(isOriginEnd || !isPositioningDone)
				return;
			
			switch (penEvent.getAction()) {
			case 0:
				if(!isStart){
					isStart = true;
					if(originCount == 0)
						pointPaint[0].setColor(Color.RED);
					else
						pointPaint[1].setColor(Color.RED); 	
					originView.invalidate();
				}
				break;
			case 1: 				
				if(isStart){
					isStart = false;					
					// First pen reading recorded; the second marker becomes the blue target.
					if(originCount == 0) {
						penPoints[originCount].x = penEvent.getPenX();
						penPoints[originCount].y = penEvent.getPenY();
						pointPaint[0].setColor(Color.BLACK);
						pointPaint[1].setColor(Color.BLUE);
						originCount++;
						originView.invalidate();
					} else {
						// Second reading completes an axis-aligned pen rectangle from the two
						// diagonal readings.
						penPoints[2].x = penEvent.getPenX();
						penPoints[2].y = penEvent.getPenY();
						
						penPoints[1].x = penEvent.getPenX();
						penPoints[1].y = penPoints[0].y;
						
						penPoints[3].x = penPoints[0].x;
						penPoints[3].y = penEvent.getPenY();
						
						pointPaint[1].setColor(Color.BLACK);
						originPoints[1] = new PointF(originPoints[2].x, originPoints[0].y);
						originPoints[3] = new PointF(originPoints[0].x, originPoints[2].y);
						originView.invalidate();
						originCount = 0;
						isOriginEnd = true;

						// Save origin configuration to SharedPreferences
						SharedPreferences originSetting = mainActivity.getSharedPreferences("ORIGIN_SETTING", Context.MODE_PRIVATE);
						// Persists the corners and pen readings under the keys shared by the
						// two-point tools.
						SharedPreferences.Editor prefEditor = originSetting.edit();
						prefEditor.putFloat("FIRST_POINT_X", originPoints[0].x);
						prefEditor.putFloat("FIRST_POINT_Y", originPoints[0].y);
						prefEditor.putFloat("SECOND_POINT_X", originPoints[2].x);
						prefEditor.putFloat("SECOND_POINT_Y", originPoints[2].y);
						prefEditor.putFloat("FIRST_PEN_X", penPoints[0].x);
						prefEditor.putFloat("FIRST_PEN_Y", penPoints[0].y);
						prefEditor.putFloat("SECOND_PEN_X", penPoints[2].x);
						prefEditor.putFloat("SECOND_PEN_Y", penPoints[2].y);
						prefEditor.commit();
						
						// Hands the calibration to PenGenPenCtrl before notifying the activity.
						PenGenPenCtrl.setOriginBaseData(originPoints[0].x, originPoints[0].y, originPoints[2].x, originPoints[2].y);
						PenGenPenCtrl.setOriginPenData(penPoints[0].x, penPoints[0].y, penPoints[2].x, penPoints[2].y);
				
						mainActivity.originEndCallback();
					}
				}
				break;
			}
		}
	}
}

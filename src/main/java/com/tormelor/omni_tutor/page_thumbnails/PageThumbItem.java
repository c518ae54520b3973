/*
 * Draws one page thumbnail at a fixed size. Outside edit mode it shows a check box; in edit mode
 * it shows delete and move icons; a dark veil covers pages that cannot be checked. The constructor
 * copies the page data, starts a background thread that decodes the preview and then posts a
 * redraw, and loads and scales the icons. updateData compares new values with the stored copy,
 * redraws only on a change, and reloads the image after the first load has finished.
 * checkSelectedElement maps a touch point to the part of the item it hits.
 */
package com.tormelor.omni_tutor.page_thumbnails;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;
import android.view.View;

import com.tormelor.omni_tutor.R;
import com.tormelor.omnilecturewidget.boardview.BoardGridItemView;
import com.tormelor.omnilecturewidget.util.Lib;

import tormelor.android.omninoteengine.db.BitmapCache;

public class PageThumbItem extends View {
	/**
	 * The size comes from Lib.intRatio on 117 and 153, and onMeasure reports it regardless of the
	 * parent's constraints.
	 */
	private final int VIEW_WIDTH = Lib.intRatio(true, 117);
	private final int VIEW_HEIGHT = Lib.intRatio(false, 153);
	
	private Bitmap previewBmp;
	private Bitmap deleteIcon = null;
	private Rect deleteIconRect;
	private Bitmap checkboxBmp;
	private Bitmap uncheckboxBmp;
	private Rect checkIconRect;
	private Bitmap moveIcon = null;
	private Rect moveIconRect;
	
	private PageThumbData itemData;
	private Paint bitmapPaint;
	private Paint disablePaint;
	
	private Context context;
	private int itemIndex;
	private boolean isChecked = false;
	private boolean isEditMode = false;
	
	public PageThumbItem(Context context, int itemIndex, PageThumbData itemData) {
		super(context);
		
		this.context = context;
		this.itemIndex = itemIndex;
		// A copy is stored so that updateData compares against the values this view was built
		// from, even if the caller later changes its own object.
		this.itemData = new PageThumbData(itemData);
		bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		disablePaint = new Paint();
		disablePaint.setColor(Color.argb(150, 0, 0, 0));
		
		// Until the background load finishes, previewBmp is null and onDraw shows a translucent
		// white fill instead.
		loadThumbnailThread.start();
		initIcons();
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(VIEW_WIDTH, VIEW_HEIGHT);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		if(previewBmp != null) {
			canvas.drawBitmap(previewBmp, 0, 0, bitmapPaint);
		}
		else {
			// The shared paint is switched to white for the placeholder and then restored to
			// translucent black, which the disabled veil below depends on.
			disablePaint.setColor(Color.argb(150, 255, 255, 255));
			canvas.drawRect(0, 0, VIEW_WIDTH, VIEW_HEIGHT, disablePaint);
			disablePaint.setColor(Color.argb(150, 0, 0, 0));
		}
		
		// The check box is centred in checkIconRect and drawn only outside edit mode; in edit mode
		// the delete and move icons take its place.
		if(!isEditMode) {
			if(isChecked) {
				canvas.drawBitmap(checkboxBmp, 
													checkIconRect.left + (checkIconRect.width() - checkboxBmp.getWidth())/2, 
													checkIconRect.top + (checkIconRect.height() - checkboxBmp.getHeight())/2, 
													bitmapPaint);
			}
			else {
				canvas.drawBitmap(uncheckboxBmp, 
						checkIconRect.left + (checkIconRect.width() - checkboxBmp.getWidth())/2, 
						checkIconRect.top + (checkIconRect.height() - checkboxBmp.getHeight())/2, 
						bitmapPaint);
			}
		}
		
		// Pages with enableCheck false get the translucent black veil over both the preview and
		// the check box.
		if(!itemData.enableCheck) {
			canvas.drawRect(0, 0, VIEW_WIDTH, VIEW_HEIGHT, disablePaint);
		}
		
		if(isEditMode) {
			// The delete icon is drawn shifted right and up from its hit rectangle by
			// Lib.intRatio(10).
			canvas.drawBitmap(deleteIcon, deleteIconRect.left + Lib.intRatio(10), deleteIconRect.top - Lib.intRatio(10), bitmapPaint);
			canvas.drawBitmap(moveIcon, moveIconRect.left, moveIconRect.top, bitmapPaint);
		}
		super.onDraw(canvas);
	}

	public boolean isChecked() {
		return isChecked;
	}
	
	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}
	
	public void setItemIndex(int itemIndex) {
		this.itemIndex = itemIndex;
	}
	
	public int getItemIndex() {
		return itemIndex;
	}
	
	public void setEditMode(boolean isEditMode) {
		if(this.isEditMode != isEditMode) {
			this.isEditMode = isEditMode;
		}
	}
	
	/**
	 * Tests run in order: the delete icon in edit mode, then the check box outside edit mode.
	 * Points past the right or bottom edge give NONE, and anything else, including negative
	 * coordinates, counts as the image.
	 */
	public BoardGridItemView.GRID_ITEM_ELEMENT checkSelectedElement(int pointX, int pointY) {
		if(isEditMode && deleteIconRect.contains(pointX, pointY))
			return BoardGridItemView.GRID_ITEM_ELEMENT.DELETE;
		else if(!isEditMode && checkIconRect.contains(pointX, pointY))
			return BoardGridItemView.GRID_ITEM_ELEMENT.CHECK_BOX;
		else if(pointX > VIEW_WIDTH || pointY > VIEW_HEIGHT)
			return BoardGridItemView.GRID_ITEM_ELEMENT.NONE;
		else
			return BoardGridItemView.GRID_ITEM_ELEMENT.ITEM_BMP;
	}
	
	public void updateData(PageThumbData itemData, boolean isEditMode, boolean isChecked) {
		boolean needUpdate = false;
		boolean needReloadImg = false;
		
		// A change of page ID or image path forces an image reload, while an enableCheck change
		// only needs a redraw; the chain stops at the first difference found.
		if(!this.itemData.pageID.equals(itemData.pageID)) {
			needUpdate = true;
			needReloadImg = true;
		}else if(!this.itemData.thumbImageFile.equals(itemData.thumbImageFile)) {
			needUpdate = true;
			needReloadImg = true;
		}else if(this.itemData.enableCheck != itemData.enableCheck) {
			needUpdate = true;
		}
		
		if(this.isChecked != isChecked) {
			this.isChecked = isChecked;
			needUpdate = true;
		}
		
		if(this.isEditMode != isEditMode) {
			this.isEditMode = isEditMode;
			needUpdate = true;
		}
		
		if(needUpdate) {
			// The new values are kept as a copy, as in the constructor, so later comparisons use
			// this snapshot.
			this.itemData = new PageThumbData(itemData);
			
			if(needReloadImg) {
				// Here the reload runs on the calling thread, after the initial background load ends.
				try {
					// Joining keeps the background thread and this reload from recycling or
					// replacing previewBmp at the same time; if interrupted, the interrupt flag is
					// restored and the reload still runs.
					loadThumbnailThread.join();
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
				loadThumbnailImg();
			}
			invalidate();
		}
	}
	
	public Bitmap getThumbImg() {
		return previewBmp;
	}
	
	/**
	 * This thread is started only once, from the constructor; a Thread cannot be restarted, so
	 * later reloads call loadThumbnailImg directly.
	 */
	private Thread loadThumbnailThread = new Thread(new Runnable() {
		@Override
		public void run() {
			loadThumbnailImg();
			// The redraw is posted because the bitmap was set off the UI thread, and invalidate
			// must run on the view's thread.
			post(new Runnable() {
				
				@Override
				public void run() {
					invalidate();
				}
			});
		}
	});
	
	private void initIcons() {
		//삭제 아이콘 초기화
		deleteIcon = BitmapCache.getInstance().get(
				context.getResources().getResourceName(R.drawable.delete)); 
		int bmpWidth = deleteIcon.getWidth();
		int bmpHeight = deleteIcon.getHeight();
		int boundWidth = Lib.intRatio(bmpWidth);
		int boundHeight = Lib.intRatio(bmpHeight);
		
		// Scaling is skipped when Lib.intRatio leaves the size unchanged, so the cached bitmap
		// itself is used.
		if(boundWidth != bmpWidth || boundHeight != bmpHeight) {
			deleteIcon = Bitmap.createScaledBitmap(deleteIcon, boundWidth, boundHeight, true);
		}
		
		deleteIconRect = new Rect(0, 0, boundWidth, boundHeight);
		// The delete hit area sits in the view's top-right corner.
		deleteIconRect.offsetTo(VIEW_WIDTH - boundWidth, 0);
		
		//선택 박스 초기화
		checkboxBmp = BitmapCache.getInstance().get(
				context.getResources().getResourceName(R.drawable.checked));
		uncheckboxBmp = BitmapCache.getInstance().get(
				context.getResources().getResourceName(R.drawable.not_checked));
		bmpWidth = checkboxBmp.getWidth();
		bmpHeight = checkboxBmp.getHeight();
		boundWidth = Lib.intRatio(bmpWidth);
		boundHeight = Lib.intRatio(bmpHeight);
		
		if(boundWidth != bmpWidth || boundHeight != bmpHeight) {
			checkboxBmp = Bitmap.createScaledBitmap(checkboxBmp, boundWidth, boundHeight, true);
			uncheckboxBmp = Bitmap.createScaledBitmap(uncheckboxBmp, boundWidth, boundHeight, true);
		}

		// The check hit area is a fixed Lib.intRatio(45) square in the bottom-right corner,
		// independent of the bitmap size, and onDraw centres the box bitmap inside it.
		boundWidth = Lib.intRatio(45);
		boundHeight = Lib.intRatio(45);
				
		checkIconRect = new Rect(0, 0, boundWidth, boundHeight);
		checkIconRect.offsetTo(VIEW_WIDTH - boundWidth, VIEW_HEIGHT - boundHeight);
		
		//이동 아이콘 초기화
		moveIcon = BitmapCache.getInstance().get(
				context.getResources().getResourceName(R.drawable.move)); 
		bmpWidth = moveIcon.getWidth();
		bmpHeight = moveIcon.getHeight();
		boundWidth = Lib.intRatio(bmpWidth);
		boundHeight = Lib.intRatio(bmpHeight);
		
		if(boundWidth != bmpWidth || boundHeight != bmpHeight) {
			moveIcon = Bitmap.createScaledBitmap(moveIcon, boundWidth, boundHeight, true);
		}

		moveIconRect = new Rect(0, 0, boundWidth, boundHeight);
		// Centres the move icon; in a 117 by 153 view, a 40 by 40 icon lands at (38, 56) after
		// integer division.
		moveIconRect.offsetTo((VIEW_WIDTH - boundWidth)/2, (VIEW_HEIGHT - boundHeight)/2);
	}
	
	private void loadThumbnailImg() {
		// The earlier preview is recycled before it is replaced, so its pixel memory is freed at
		// once.
		if(previewBmp != null && !previewBmp.isRecycled()) {
			previewBmp.recycle();
			previewBmp = null;
		}
		
		// Without a file, thumbImageFile is a BitmapCache key whose bitmap is scaled to the view
		// size. With a file, it is a path decoded at a quarter of each dimension in RGB_565, so a
		// 2000 by 1600 image decodes as 500 by 400, and then it is scaled.
		if(!itemData.hasFile) {
			previewBmp = Bitmap.createScaledBitmap(BitmapCache.getInstance().get(itemData.thumbImageFile), VIEW_WIDTH, VIEW_HEIGHT, false);
		}else {
			//샘플링해서 디코딩
			BitmapFactory.Options op = new BitmapFactory.Options();
			op.inSampleSize = 4;
			op.inPreferredConfig = Bitmap.Config.RGB_565;
			
			Bitmap tempBmp = BitmapFactory.decodeFile(itemData.thumbImageFile, op);
			// If decoding fails, previewBmp stays null and onDraw shows the placeholder fill.
			if(tempBmp != null) {
				previewBmp = Bitmap.createScaledBitmap(tempBmp, VIEW_WIDTH, VIEW_HEIGHT, false);
				tempBmp.recycle();
			}else {
				Log.i("Robin", "filePath : " + itemData.thumbImageFile);
			}
		}
	}
}

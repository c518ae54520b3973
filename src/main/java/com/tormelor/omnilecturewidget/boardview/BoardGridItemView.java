/*
 * Draws one grid cell as a folder or page bitmap with a two-line label below it and, in edit mode,
 * rename, delete and move icons over it, and maps a touch point to the element it hits. The
 * constructor picks and scales the bitmap, scales the icons and computes positions; setSpacing and
 * updateData recompute positions when spacing, type or folder count change. onDraw and
 * checkSelectedElement read the same position fields, so what is drawn and what is hit stay in
 * step.
 */
package com.tormelor.omnilecturewidget.boardview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tormelor.omnilecturewidget.R;
import com.tormelor.omnilecturewidget.util.Lib;

import tormelor.android.omninoteengine.db.BitmapCache;

public class BoardGridItemView extends View {
	
	private BoardItemData boardGridItemData;
	
	/**
	 * Fixed cell and label area sizes in pixels, given by the caller; onMeasure reports the cell
	 * size whatever the parent asks.
	 */
	private int viewWidth = 0, viewHeight = 0, labelTextAreaWidth = 0, labelTextAreaHeight = 0;
	/**
	 * Padding inside the cell; topSpaceOnLabel is the gap between bitmap and label and may be
	 * negative to overlap them.
	 */
	private int leftSpace = 0, topSpace = 0, rightSpace = 0, bottomSpace = 0, topSpaceOnLabel = 0;
	private int itemBitmapWidth = 0, itemBitmapHeight = 0;
	private int itemBitmapPosX = 0, itemBitmapPosY = 0;
	private int labelTextPosX = 0, labelTextPosY = 0;
	
	private Bitmap itemBitmap = null;
	private Bitmap deleteIcon = null, editIcon = null, moveIcon = null;
	private Rect deleteIconRect, editIconRect, moveIconRect;
	
	private Context context;
	private int itemIndex = -1;
	private boolean isEditMode = false;
	
	private TextView labelTV;
	
	private Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	
	@SuppressWarnings("deprecation")
	public BoardGridItemView(Context context, int itemIndex, BoardItemData boardGridItemData, int viewWidth, int viewHeight, 
				int labelTextWidth, int labelTextHeight, int labelTextColor) {
		super(context);
		
		this.context = context;
		this.viewWidth = viewWidth;
		this.viewHeight = viewHeight;
		this.itemIndex = itemIndex;
		
		// Keeps its own BoardItemData built from the argument, so updateData can compare the old
		// values with the new ones.
		this.boardGridItemData = new BoardItemData(boardGridItemData);
		
		this.labelTextAreaWidth = labelTextWidth;
		this.labelTextAreaHeight = labelTextHeight;
		
		labelTV = new TextView(context);
		
		FrameLayout.LayoutParams labelTV_LP = new FrameLayout.LayoutParams(labelTextWidth, labelTextHeight);
		labelTV.setLayoutParams(labelTV_LP);
		// Unit 0 is pixels, so the text is 40% of the label height, e.g. 16 px for a 40 px area.
		labelTV.setTextSize(0, ((float)labelTextHeight) * 0.4f);
		labelTV.setPadding(0, 0, 0, 0);
		labelTV.setText(boardGridItemData.itemLabelText);
		labelTV.setTextColor(labelTextColor);
		labelTV.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
		labelTV.setLines(2);
		labelTV.setEllipsize(TextUtils.TruncateAt.END);
		
		// Folders with at least one inner item show the full folder image, empty folders the plain
		// one, and every other type the page image.
		if(boardGridItemData.itemType == BoardItemData.ITEM_TYPE.FOLDER){
			if(boardGridItemData.innerItemCount > 0)
				itemBitmap = BitmapCache.getInstance().get(context.getResources().getResourceName(R.drawable.folder_full));
			else
				itemBitmap = BitmapCache.getInstance().get(context.getResources().getResourceName(R.drawable.folder));
		} else {
			itemBitmap = BitmapCache.getInstance().get(context.getResources().getResourceName(R.drawable.page));
		}
		
		itemBitmapWidth = Lib.intRatio(true, itemBitmap.getWidth());
		itemBitmapHeight = Lib.intRatio(false, itemBitmap.getHeight());
		
		// initIcons must run first, because checkItemBitmap may call calculateDrawPositions, which
		// moves the icon rectangles.
		initIcons();
		checkItemBitmap();
	}
	
	public void setSpacing(int leftSpace, int topSpace, int rightSpace, int bottomSpace, int topSpaceOnLabel){
		this.leftSpace = leftSpace;
		this.topSpace = topSpace;
		this.rightSpace = rightSpace;
		this.bottomSpace = bottomSpace;
		
		this.topSpaceOnLabel = topSpaceOnLabel;
		
		// Positions computed in the constructor used zero spacing; this recomputes them with the
		// new values.
		calculateDrawPositions();
	}
	
	public int getItemIndex(){
		return itemIndex;
	}
	
	public void setEditMode(boolean isEditMode){
		if(this.isEditMode != isEditMode){
			this.isEditMode = isEditMode;
		}
	}
	
	public void updateData(BoardItemData boardGridItemData, boolean isEditMode){
		boolean needUpdate = false;
		
		// Only label text, edit mode, type and folder count are compared; if none differs, the
		// stored copy keeps its older values for any other field.
		if(!this.boardGridItemData.itemLabelText.equals(boardGridItemData.itemLabelText)){
			labelTV.setText(boardGridItemData.itemLabelText);
			needUpdate = true;
		}
		
		if(this.isEditMode != isEditMode){
			this.isEditMode = isEditMode;
			needUpdate = true;
		}
		
		// The bitmap is reselected when the type changes, or for a folder when its count changes,
		// e.g. going from 0 to 3 switches to the full folder image.
		if(this.boardGridItemData.itemType != boardGridItemData.itemType || 
				(boardGridItemData.itemType == BoardItemData.ITEM_TYPE.FOLDER && this.boardGridItemData.innerItemCount != boardGridItemData.innerItemCount)){
			
			if(boardGridItemData.itemType == BoardItemData.ITEM_TYPE.FOLDER){
				if(boardGridItemData.innerItemCount > 0)
					itemBitmap = BitmapCache.getInstance().get(context.getResources().getResourceName(R.drawable.folder_full));
				else
					itemBitmap = BitmapCache.getInstance().get(context.getResources().getResourceName(R.drawable.folder));
			} else {
				itemBitmap = BitmapCache.getInstance().get(context.getResources().getResourceName(R.drawable.page));
			}
			
			itemBitmapWidth = Lib.intRatio(true, itemBitmap.getWidth());
			itemBitmapHeight = Lib.intRatio(false, itemBitmap.getHeight());
			
			checkItemBitmap();
			calculateDrawPositions();
			needUpdate = true;
		}
		
		if(needUpdate){
			this.boardGridItemData = new BoardItemData(boardGridItemData);
			invalidate();
		}
	}
	
	/**
	 * Loads each icon from the cache and replaces it with a scaled copy only when Lib.intRatio
	 * changes its size; each rectangle starts at the origin and calculateDrawPositions moves it.
	 */
	private void initIcons(){
		deleteIcon = BitmapCache.getInstance().get(context.getResources().getResourceName(R.drawable.delete));
		
		int w = deleteIcon.getWidth(), h = deleteIcon.getHeight();
		
		int newWidth = Lib.intRatio(true, w), newHeight = Lib.intRatio(false, h);
		
		if(newWidth != w || newHeight != h) deleteIcon = Bitmap.createScaledBitmap(deleteIcon, newWidth, newHeight, true);
		
		deleteIconRect = new Rect(0, 0, newWidth, newHeight);
		
		editIcon = BitmapCache.getInstance().get(context.getResources().getResourceName(R.drawable.edit_name));
		
		w = editIcon.getWidth(); h = editIcon.getHeight();
		
		newWidth = Lib.intRatio(true, w); newHeight = Lib.intRatio(false, h);
		
		if(newWidth != w || newHeight != h) editIcon = Bitmap.createScaledBitmap(editIcon, newWidth, newHeight, true);
		
		editIconRect = new Rect(0, 0, newWidth, newHeight);
		
		moveIcon = BitmapCache.getInstance().get(context.getResources().getResourceName(R.drawable.move));
		
		w = moveIcon.getWidth(); h = moveIcon.getHeight();
		
		newWidth = Lib.intRatio(true, w); newHeight = Lib.intRatio(false, h);
		
		if(newWidth != w || newHeight != h) moveIcon = Bitmap.createScaledBitmap(moveIcon, newWidth, newHeight, true);
		
		moveIconRect = new Rect(0, 0, newWidth, newHeight);
	}
	
	private void checkItemBitmap(){
		int w = itemBitmap.getWidth(), h = itemBitmap.getHeight();
		
		// Scales only when the cached bitmap differs from the target size, then refreshes the draw
		// positions.
		if(itemBitmapWidth != w || itemBitmapHeight != h){
			itemBitmap = Bitmap.createScaledBitmap(itemBitmap, itemBitmapWidth, itemBitmapHeight, true);
			
			calculateDrawPositions();
		}
	}
	
	private void calculateDrawPositions(){
		// Centres the bitmap between the side spaces, e.g. a 146-wide cell with no spacing and a
		// 100-wide bitmap gives x = 23.
		itemBitmapPosX = leftSpace + (viewWidth - (leftSpace + rightSpace) - itemBitmapWidth) / 2;
		
		if(labelTextAreaHeight > 0){
			labelTextPosX = leftSpace + (viewWidth - (leftSpace + rightSpace) - labelTextAreaWidth) / 2;
			
			// When bitmap, gap and label fit, the whole block is centred vertically; otherwise the
			// bitmap sticks to the top space and the label to the bottom space, which may make
			// them overlap.
			if(viewHeight >= (topSpace + itemBitmapHeight + topSpaceOnLabel + labelTextAreaHeight + bottomSpace)){
				itemBitmapPosY = topSpace + (viewHeight - (topSpace + bottomSpace) - (itemBitmapHeight + labelTextAreaHeight + topSpaceOnLabel)) / 2;
				labelTextPosY = itemBitmapPosY + (itemBitmapHeight + topSpaceOnLabel);
			} else {
				itemBitmapPosY = topSpace;
				labelTextPosY = viewHeight - (bottomSpace + labelTextAreaHeight + topSpaceOnLabel); 
			}
		} else {
			itemBitmapPosY = topSpace + (viewHeight - (topSpace + bottomSpace) - itemBitmapHeight) / 2;
		}
		
		// The rename icon sits at the top-left corner, delete at the top-right, and move is
		// centred on the item bitmap.
		editIconRect.offsetTo(0, 0);
		deleteIconRect.offsetTo(viewWidth - deleteIcon.getWidth(), 0);
		
		moveIconRect.offsetTo(itemBitmapPosX + ((itemBitmapWidth - moveIcon.getWidth()) / 2), itemBitmapPosY + ((itemBitmapHeight - moveIcon.getHeight()) / 2));
	}
	
	public enum GRID_ITEM_ELEMENT {
		NONE, RENAME, DELETE, MOVE, ITEM_BMP, ITEM_LABEL, CHECK_BOX  
	}
	
	/**
	 * Checks in priority order: rename then delete (edit mode only), then label, then bitmap, with
	 * edges inclusive; a point where label and bitmap overlap counts as the label. MOVE and
	 * CHECK_BOX are never returned here.
	 */
	public GRID_ITEM_ELEMENT checkSelectedElement(int clickX, int clickY){
		if(isEditMode && editIconRect.contains(clickX, clickY)) return GRID_ITEM_ELEMENT.RENAME;
		else if(isEditMode && deleteIconRect.contains(clickX, clickY)) return GRID_ITEM_ELEMENT.DELETE;
		else if(clickX >= labelTextPosX && clickX <= (labelTextPosX + labelTextAreaWidth) && clickY >= labelTextPosY && clickY <= (labelTextPosY + labelTextAreaHeight)) return GRID_ITEM_ELEMENT.ITEM_LABEL;
		else if(clickX >= itemBitmapPosX && clickX <= (itemBitmapPosX + itemBitmapWidth) && clickY >= itemBitmapPosY && clickY <= (itemBitmapPosY + itemBitmapHeight)) return GRID_ITEM_ELEMENT.ITEM_BMP;
		else return GRID_ITEM_ELEMENT.NONE;
	}
	
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Ignores the measure specs and always takes the fixed cell size.
		setMeasuredDimension(viewWidth, viewHeight);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawBitmap(itemBitmap, itemBitmapPosX, itemBitmapPosY, bitmapPaint);
		// Icons are drawn only in edit mode, matching where checkSelectedElement reports them.
		if(isEditMode){
			canvas.drawBitmap(editIcon, editIconRect.left, editIconRect.top, bitmapPaint);
			canvas.drawBitmap(deleteIcon, deleteIconRect.left, deleteIconRect.top, bitmapPaint);
			canvas.drawBitmap(moveIcon, moveIconRect.left, moveIconRect.top, bitmapPaint);
		}
		if(boardGridItemData.itemLabelText != null && !boardGridItemData.itemLabelText.isEmpty()){
			// Render the label TextView into its drawing cache and blit it onto this view
			labelTV.setDrawingCacheEnabled(true);
			// The TextView has no parent, so it is measured and laid out by hand to the exact
			// label area before its drawing cache can hold the text.
			labelTV.measure(MeasureSpec.makeMeasureSpec(labelTextAreaWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(labelTextAreaHeight, MeasureSpec.EXACTLY));
			labelTV.layout(0, 0, labelTV.getMeasuredWidth(), labelTV.getMeasuredHeight());
			canvas.drawBitmap(labelTV.getDrawingCache(), labelTextPosX, labelTextPosY, bitmapPaint);
			labelTV.setDrawingCacheEnabled(false);
		}
		super.onDraw(canvas);
	}

}

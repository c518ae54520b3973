/*
 * Draws one board row by hand in onDraw rather than with child views: an optional check icon, the
 * type icon, an ellipsized label and a bottom divider, at a fixed size given by the creator. Every
 * change of data, edit mode or check state goes through loadIcons, which picks and scales the
 * bitmaps, and then through invalidate. Bitmaps come from the shared BitmapCache by resource name
 * and are resized through Lib.intRatio. updateData compares new data with the kept copy, so an
 * adapter can call it on every rebind at little cost.
 */
package com.tormelor.omnilecturewidget.boardview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;

import com.tormelor.omnilecturewidget.R;
import com.tormelor.omnilecturewidget.util.Lib;

import tormelor.android.omninoteengine.db.BitmapCache;

/**
 * List row of the board: in edit mode a check box, then the type icon (empty or full folder,
 * note) and the one-line label. Keeps a copy of its data, like BoardGridItemView, and redraws
 * only when something shown changes.
 */
public class BoardListItemView extends View {

	private Context context;
	private int itemIndex = -1;
	private int viewWidth = 0, viewHeight = 0;
	private BoardItemData boardItemData;
	private boolean isEditMode = false;
	private boolean isChecked = false;

	private Bitmap typeIcon, checkIcon;
	private TextPaint labelPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
	private Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint linePaint = new Paint();

	public BoardListItemView(Context context, int itemIndex, BoardItemData boardItemData, int viewWidth, int viewHeight) {
		super(context);
		this.context = context;
		this.itemIndex = itemIndex;
		this.viewWidth = viewWidth;
		this.viewHeight = viewHeight;
		// Kept as its own object so that updateData compares against what is drawn, not against
		// the caller's object.
		this.boardItemData = new BoardItemData(boardItemData);

		labelPaint.setColor(Color.WHITE);
		// Text height follows the row height: a 100 px row gets 40 px text.
		labelPaint.setTextSize(viewHeight * 0.4f);
		linePaint.setColor(0x55FFFFFF);

		loadIcons();
	}

	public int getItemIndex() {
		return itemIndex;
	}

	public void setEditMode(boolean isEditMode) {
		if (this.isEditMode != isEditMode) {
			this.isEditMode = isEditMode;
			loadIcons();
			invalidate();
		}
	}

	public void setItemChecked(boolean isChecked) {
		if (this.isChecked != isChecked) {
			this.isChecked = isChecked;
			loadIcons();
			invalidate();
		}
	}

	public void updateData(BoardItemData boardItemData, boolean isEditMode, boolean isChecked) {
		BoardItemData old = this.boardItemData;
		// Only the fields that affect drawing are compared; TextUtils.equals treats two null
		// labels as equal.
		boolean needUpdate = !TextUtils.equals(old.itemLabelText, boardItemData.itemLabelText)
				|| old.itemType != boardItemData.itemType
				|| old.innerItemCount != boardItemData.innerItemCount
				|| this.isEditMode != isEditMode || this.isChecked != isChecked;
		if (needUpdate) {
			this.boardItemData = new BoardItemData(boardItemData);
			this.isEditMode = isEditMode;
			this.isChecked = isChecked;
			loadIcons();
			invalidate();
		}
	}

	private void loadIcons() {
		int typeResId;
		// A folder with at least one inner item shows the full icon; a count of zero or less shows
		// the empty one. Every other type draws as a note.
		if (boardItemData.itemType == BoardItemData.ITEM_TYPE.FOLDER)
			typeResId = boardItemData.innerItemCount > 0 ? R.drawable.boardlist_icon_folder_full : R.drawable.boardlist_icon_folder_empty;
		else
			typeResId = R.drawable.boardlist_icon_note;
		typeIcon = scaled(typeResId);
		// No check icon outside edit mode; onDraw then places the type icon at the first gap.
		checkIcon = isEditMode ? scaled(isChecked ? R.drawable.boardlist_icon_checked : R.drawable.boardlist_icon_unchecked) : null;
	}

	private Bitmap scaled(int resId) {
		// The cache is looked up by the full resource name, not by the id.
		Bitmap bmp = BitmapCache.getInstance().get(context.getResources().getResourceName(resId));
		int w = Lib.intRatio(true, bmp.getWidth()), h = Lib.intRatio(false, bmp.getHeight());
		// A new bitmap is created only when the size differs, so the cached bitmap itself is never
		// resized.
		if (w != bmp.getWidth() || h != bmp.getHeight())
			bmp = Bitmap.createScaledBitmap(bmp, w, h, true);
		return bmp;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Ignores the parent's measure specs; the row is always the size given to the constructor.
		setMeasuredDimension(viewWidth, viewHeight);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// With gap g = intRatio(true, 20), check width c and type width t, the label starts at
		// g+c+g+t+g in edit mode and at g+t+g otherwise.
		int x = Lib.intRatio(true, 20);
		if (checkIcon != null) {
			// Icons are centred vertically; integer division drops an odd pixel.
			canvas.drawBitmap(checkIcon, x, (viewHeight - checkIcon.getHeight()) / 2, bitmapPaint);
			x += checkIcon.getWidth() + Lib.intRatio(true, 20);
		}
		canvas.drawBitmap(typeIcon, x, (viewHeight - typeIcon.getHeight()) / 2, bitmapPaint);
		x += typeIcon.getWidth() + Lib.intRatio(true, 20);

		if (boardItemData.itemLabelText != null) {
			// The label's room keeps one more gap at the right edge; longer text is cut with an
			// ellipsis at the end.
			CharSequence label = TextUtils.ellipsize(boardItemData.itemLabelText, labelPaint,
					viewWidth - x - Lib.intRatio(true, 20), TextUtils.TruncateAt.END);
			// Ascent is negative, so this centres the text box: with height 100, ascent -37 and
			// descent 10, the baseline is (100+37-10)/2 = 63.5.
			float baseline = (viewHeight - labelPaint.ascent() - labelPaint.descent()) / 2;
			canvas.drawText(label, 0, label.length(), x, baseline, labelPaint);
		}
		// Drawn on the last pixel row so that it stays inside the view.
		canvas.drawLine(0, viewHeight - 1, viewWidth, viewHeight - 1, linePaint);
	}
}

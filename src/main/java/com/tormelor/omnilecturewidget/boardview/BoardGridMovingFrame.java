/*
 * Prepares the drag image for a picked board grid item: a filled-folder, empty-folder or page
 * bitmap is fetched from the shared BitmapCache by resource name, resized through Lib.intRatio,
 * centred on the start point and redrawn.
 */
package com.tormelor.omnilecturewidget.boardview;

import android.content.Context;
import android.graphics.Bitmap;

import com.tormelor.omnilecturewidget.R;
import com.tormelor.omnilecturewidget.baseItems.MovingFrame;
import com.tormelor.omnilecturewidget.util.Lib;

import tormelor.android.omninoteengine.db.BitmapCache;

public class BoardGridMovingFrame extends MovingFrame {

	public BoardGridMovingFrame(Context context) {
		super(context);
	}

	public void setPickedItem(BoardItemData boardGridItemData, int startPosX, int startPosY) {
		isPicked = true;
		
		// Only FOLDER entries get a folder image, chosen by whether innerItemCount is above zero;
		// NOTE and PAGE entries both use the page image.
		if (boardGridItemData.itemType == BoardItemData.ITEM_TYPE.FOLDER) {
			if (boardGridItemData.innerItemCount > 0) {
				itemBitmap = BitmapCache.getInstance().get(context.getResources().getResourceName(R.drawable.folder_full));
			} else {
				itemBitmap = BitmapCache.getInstance().get(context.getResources().getResourceName(R.drawable.folder));
			}
		} else {
			itemBitmap = BitmapCache.getInstance().get(context.getResources().getResourceName(R.drawable.page));
		}
				
		int w = itemBitmap.getWidth();
		int h = itemBitmap.getHeight();
		int itemBitmapWidth = Lib.intRatio(true, w);
		int itemBitmapHeight = Lib.intRatio(false, h);
		if (itemBitmapWidth != w || itemBitmapHeight != h) {
			itemBitmap = Bitmap.createScaledBitmap(itemBitmap, itemBitmapWidth, itemBitmapHeight, true);
		}
		
		// Centring example: a 100x60 bitmap picked at (300, 200) is drawn from (250, 170).
		drawPosX = startPosX - itemBitmapWidth / 2;
		drawPosY = startPosY - itemBitmapHeight / 2;
		
		invalidate();
	}
	
}

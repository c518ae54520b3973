/*
 * Shows a dragged thumbnail centred under the touch point by filling the MovingFrame drawing state
 * with a private copy of the item's bitmap.
 */
package com.tormelor.omni_tutor.page_thumbnails;

import android.content.Context;
import android.graphics.Bitmap;

import com.tormelor.omnilecturewidget.baseItems.MovingFrame;

public class PageThumbMovingFrame extends MovingFrame {
	public PageThumbMovingFrame(Context context) {
		super(context);
	}
	
	public void setPickedItem(Bitmap originalItemBmp, int touchedX, int touchedY) {
		isPicked = true;
		if(itemBitmap != null) {
			itemBitmap.recycle();
			itemBitmap = null;
		}
		Bitmap.Config config = originalItemBmp.getConfig();
		// A copy is drawn so that recycling it on the next pick never touches the item's own
		// preview; a null config falls back to ARGB_8888.
		itemBitmap = originalItemBmp.copy(config != null ? config : Bitmap.Config.ARGB_8888, false);
		
		drawPosX = touchedX - itemBitmap.getWidth()/2;
		drawPosY = touchedY - itemBitmap.getHeight()/2;
		invalidate();
	}
}

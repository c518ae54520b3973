package tormelor.android.omniutilengine.penstruct.pen;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

/**
 * Highlighter: a half-transparent stroke. Within one stroke the colour replaces what the stroke
 * drew before, so crossings do not darken; the stroke is laid over the page when it ends.
 */
public class AirBrush extends Splines {
	public AirBrush() {
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
	}

	@Override
	protected void draw(Canvas canvas, Bitmap bitmap) {
		paint.setAlpha(Math.min(paint.getAlpha(), 0x80));
		super.draw(canvas, bitmap);
	}

	@Override
	public boolean isNeedDirectBitmap() {
		return false;
	}
}

package tormelor.android.omniutilengine.draw;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

public class DrawUtils {
	private static final Paint sCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	/**
	 * Draws a filled circle of the given ARGB colour into the bitmap, with the given paint or,
	 * when it is null, a plain anti-aliased one.
	 */
	public static void drawCircle(Bitmap bitmap, float cx, float cy, Paint paint, float radius, int color) {
		if (paint == null) {
			paint = sCirclePaint;
		}
		synchronized (paint) {
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(color);
			new Canvas(bitmap).drawCircle(cx, cy, radius, paint);
		}
	}
}

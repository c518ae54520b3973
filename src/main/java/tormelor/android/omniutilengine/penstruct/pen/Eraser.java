package tormelor.android.omniutilengine.penstruct.pen;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

/**
 * Eraser: clears the drawing under the stroke, straight on the target bitmap, and shows its
 * outline on the screen.
 */
public class Eraser extends Splines {
	private final Paint outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public Eraser() {
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		outlinePaint.setStyle(Paint.Style.STROKE);
		outlinePaint.setColor(Color.GRAY);
	}

	@Override
	public void drawLastPoint(Canvas canvas) {
		canvas.drawCircle(lastX, lastY, getBaseWidth() / 2, outlinePaint);
	}

	@Override
	public boolean isNeedDirectBitmap() {
		return true;
	}
}

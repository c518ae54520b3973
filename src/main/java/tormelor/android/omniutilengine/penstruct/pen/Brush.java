/*
 * Stamps round dabs along the pending stroke path instead of stroking it, sizing each dab by the
 * latest pen pressure and drawing it straight into the bitmap that Splines passes in.
 */
package tormelor.android.omniutilengine.penstruct.pen;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PathMeasure;

import tormelor.android.omniutilengine.penstruct.DrawPoint;

/**
 * Brush: round dabs along the stroke whose size and opacity follow the pen pressure.
 */
public class Brush extends Splines {
	private final float[] position = new float[2];

	@Override
	protected void draw(Canvas canvas, Bitmap bitmap) {
		// Pressure is clamped to 0.2–1. For example, a base width of 10 at pressure 0.5 gives
		// radius 2.5 and a dab every 1.25 px, and the step is never below 1 px.
		float pressure = Math.max(0.2f, Math.min(1f, this.pressure));
		float radius = getBaseWidth() / 2 * pressure;
		float step = Math.max(1f, radius / 2);
		PathMeasure measure = new PathMeasure(path, false);
		// Walks every contour, since the pending path can hold more than one.
		do {
			float length = measure.getLength();
			for (float d = 0; d <= length; d += step) {
				measure.getPosTan(d, position, null);
				new DrawPoint(position[0], position[1], radius, pressure, 0, DrawPoint.AlphaRateState.PRESSURE)
						.drawPoint(bitmap, getColor());
			}
		} while (measure.nextContour());
	}

	@Override
	public boolean isNeedDirectBitmap() {
		return false;
	}
}

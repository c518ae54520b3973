package tormelor.android.omniutilengine.usb;

import android.graphics.Matrix;
import android.graphics.PointF;

/**
 * Calibration of the USB pen: four screen targets and the four pen points measured on them give
 * the projective map from pen coordinates to the screen.
 */
public class PointManager {
	private static PointManager pointManager;
	private final float[] screenPoints = new float[8];
	private final Matrix penToScreen = new Matrix();

	public static synchronized PointManager getPointManager() {
		if (pointManager == null) {
			pointManager = new PointManager();
		}
		return pointManager;
	}

	/** The four screen targets, clockwise from the top left. */
	public synchronized void setNewOrigin(PointF p1, PointF p2, PointF p3, PointF p4) {
		put(screenPoints, p1, p2, p3, p4);
	}

	/** The pen points measured on the targets of setNewOrigin, in the same order. */
	public synchronized void setOrigin(PointF p1, PointF p2, PointF p3, PointF p4) {
		float[] penPoints = new float[8];
		put(penPoints, p1, p2, p3, p4);
		penToScreen.setPolyToPoly(penPoints, 0, screenPoints, 0, 4);
	}

	public synchronized PointF getMappedPosition(float penX, float penY) {
		float[] point = { penX, penY };
		penToScreen.mapPoints(point);
		return new PointF(point[0], point[1]);
	}

	private static void put(float[] points, PointF... p) {
		for (int i = 0; i < 4; i++) {
			points[i * 2] = p[i].x;
			points[i * 2 + 1] = p[i].y;
		}
	}
}

package tormelor.android.omniutilengine.penstruct.pen;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;

/**
 * A pen: it follows a stroke's touch points (mapped by the given matrix, or as they are when it is
 * null) with a smoothed curve through the midpoints, and draws the part added since the last
 * drawBitmap. A pen that needs the target bitmap draws straight onto it; the others draw the
 * stroke into the cache bitmap, which the view lays over the target and merges when the stroke
 * ends.
 */
public abstract class Splines {
	private int color = 0xFF000000;
	private float baseWidth = 1f;
	private int id;

	protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/** The part of the stroke not yet drawn. */
	protected final Path path = new Path();
	protected float lastX, lastY;
	protected float pressure = 1f;
	private float midX, midY;
	private final float[] point = new float[2];
	private final RectF bounds = new RectF();

	public Splines() {
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeJoin(Paint.Join.ROUND);
	}

	public void setColor(int color) {
		this.color = color;
	}

	public int getColor() {
		return color;
	}

	public void setBaseWidth(float baseWidth) {
		this.baseWidth = baseWidth;
	}

	public float getBaseWidth() {
		return baseWidth;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}

	public void rewind() {
		path.reset();
	}

	public void start(MotionEvent event, Matrix matrix) {
		map(event.getX(), event.getY(), event.getPressure(), matrix);
		path.reset();
		path.moveTo(point[0], point[1]);
		lastX = midX = point[0];
		lastY = midY = point[1];
	}

	public void move(MotionEvent event, Matrix matrix) {
		for (int i = 0, n = event.getHistorySize(); i < n; i++) {
			map(event.getHistoricalX(i), event.getHistoricalY(i), event.getHistoricalPressure(i), matrix);
			addPoint();
		}
		map(event.getX(), event.getY(), event.getPressure(), matrix);
		addPoint();
	}

	public void end(MotionEvent event, Matrix matrix) {
		move(event, matrix);
		path.lineTo(lastX, lastY);
	}

	private void map(float x, float y, float pressure, Matrix matrix) {
		point[0] = x;
		point[1] = y;
		if (matrix != null) {
			matrix.mapPoints(point);
		}
		this.pressure = pressure;
	}

	private void addPoint() {
		float newMidX = (lastX + point[0]) / 2;
		float newMidY = (lastY + point[1]) / 2;
		path.quadTo(lastX, lastY, newMidX, newMidY);
		lastX = point[0];
		lastY = point[1];
		midX = newMidX;
		midY = newMidY;
	}

	/**
	 * Draws the part of the stroke added since the last call and returns the area it touched, in
	 * bitmap coordinates.
	 */
	public Rect drawBitmap(Bitmap cache, Bitmap target) {
		Bitmap bitmap = isNeedDirectBitmap() ? target : cache;
		paint.setColor(color);
		paint.setStrokeWidth(baseWidth);
		draw(new Canvas(bitmap), bitmap);
		path.computeBounds(bounds, true);
		// A lone point has empty bounds, so they are grown by the pen width.
		float margin = baseWidth / 2 + 2;
		bounds.inset(-margin, -margin);
		Rect dirty = new Rect();
		bounds.roundOut(dirty);
		path.reset();
		path.moveTo(midX, midY);
		return dirty;
	}

	protected void draw(Canvas canvas, Bitmap bitmap) {
		canvas.drawPath(path, paint);
	}

	/** Marks the pen's place on the screen canvas; plain pens show nothing there. */
	public void drawLastPoint(Canvas canvas) {
	}

	public abstract boolean isNeedDirectBitmap();
}

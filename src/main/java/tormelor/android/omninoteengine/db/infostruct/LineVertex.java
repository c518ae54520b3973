package tormelor.android.omninoteengine.db.infostruct;

/**
 * One point of a stroke: x and y as fractions of the view size, time in ms on the page timeline.
 */
public class LineVertex {
	private final float x;
	private final float y;
	private final long time;

	public LineVertex(float x, float y, long time) {
		this.x = x;
		this.y = y;
		this.time = time;
	}

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}

	public long getTime() {
		return time;
	}
}

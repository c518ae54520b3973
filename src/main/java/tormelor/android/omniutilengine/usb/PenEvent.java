package tormelor.android.omniutilengine.usb;

import android.graphics.PointF;
import android.view.InputDevice;
import android.view.MotionEvent;

/**
 * One pen sample: the action (MotionEvent codes: 0 down, 1 up, 2 move), the raw pen coordinates
 * the calibration tools use, and the point on the screen they map to.
 */
public class PenEvent {
	private final int action;
	private final float penX;
	private final float penY;
	private final PointF screenPoint;
	private final long downTime;
	private final long eventTime;

	public PenEvent(int action, float penX, float penY, PointF screenPoint, long downTime, long eventTime) {
		this.action = action;
		this.penX = penX;
		this.penY = penY;
		this.screenPoint = screenPoint;
		this.downTime = downTime;
		this.eventTime = eventTime;
	}

	public int getAction() {
		return action;
	}

	public float getPenX() {
		return penX;
	}

	public float getPenY() {
		return penY;
	}

	/**
	 * A stylus MotionEvent at the mapped screen point (not clamped to the screen), with times on
	 * the uptime clock as touch events have.
	 */
	public MotionEvent convertMotionEvent() {
		MotionEvent event = MotionEvent.obtain(downTime, eventTime, action, screenPoint.x, screenPoint.y, 0);
		event.setSource(InputDevice.SOURCE_STYLUS);
		return event;
	}
}

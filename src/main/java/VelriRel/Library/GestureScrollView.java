/*
 * A ScrollView that, after the finger lifts, waits until scrolling has settled and then tells a
 * listener whether the user pulled past the top, past the bottom, or neither. Touch-up arms a flag
 * and posts a delayed message; every scroll change while the flag is set posts another one, and
 * the handler acts only when no further message is queued. onScrollStateChanged then compares the
 * scroll position with a 200-pixel margin at each end and passes the listener a target position, a
 * direction and the drag distance.
 */
package VelriRel.Library;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.animation.OvershootInterpolator;
import android.widget.ScrollView;
import android.widget.Scroller;

public class GestureScrollView extends ScrollView {

	/**
	 * Direction codes passed to the listener.
	 */
	public static int PREV = -1;
	public static int NEXT = 1;
	public static int NONE = 0;

	private final static int WHAT = 1;

	public GestureScrollView(Context context) {
		super(context);
		init(context);
	}

	public GestureScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public GestureScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	protected void init(Context c) {
		this.scroller = new Scroller(c, new OvershootInterpolator());

		mGestures = new GestureDetector(c,
				new GestureDetector.OnGestureListener() {

					@Override
					public boolean onDown(MotionEvent e) {
						return false;
					}
					@Override
					public boolean onFling(MotionEvent e1, MotionEvent e2,
							float velocityX, float velocityY) {
						return false;
					}
					@Override
					public void onLongPress(MotionEvent e) {

					}
					@Override
					public boolean onScroll(MotionEvent e1, MotionEvent e2,
							float distanceX, float distanceY) {
						return false;
					}
					@Override
					public void onShowPress(MotionEvent e) {

					}
					@Override
					public boolean onSingleTapUp(MotionEvent e) {
						return false;
					}
				});
	}

	/**
	 * Besides storing the listener, this resets the scroller to a fresh OvershootInterpolator
	 * instance.
	 */
	public void setScrollViewListener(ScrollViewListener scrollViewListener) {
		this.scroller = new Scroller(getContext(), new OvershootInterpolator());
		this.scrollViewListener = scrollViewListener;
	}
	public void setScrollContentHeight(int h) {
		this.contentHeight = h;
	}
	@Override
	protected void onScrollChanged(int x, int y, int oldx, int oldy) {

		this.scrollY = y;

		// Each scroll change after a touch-up posts another message 100 ms ahead, so the report
		// waits until scroll events stop.
		if (bChanged && scrollViewListener != null) {

			Message msg = Message.obtain();
			msg.what = WHAT;
			msg.arg2 = y;
			msg.arg1 = this.startY;
			this.mHandler.sendEmptyMessageDelayed(WHAT, 100);

		}
	}
	/**
	 * y is the current scroll offset and m the finger's drag distance in pixels. Example with view
	 * height 800 and content bottom 2000: y 150 is above the margin, so PREV targets 200; y 1100
	 * leaves 2000-(800+1100)=100 below, under 200, so NEXT targets 2000-(800+200)=1000; y exactly
	 * 200 reports nothing.
	 */
	public void onScrollStateChanged(int y, int m) {

		// Clearing the flag here makes only the first settled burst after each lift produce a
		// report.
		bChanged = false;

		scroller.computeScrollOffset();

		if (scroller.isFinished()) {

			if (y != this.paddingTop) {

				if (y - this.paddingTop < 0) {

					contentHeight = getChildAt(0).getBottom();

					scrollViewListener.onScrollChanged(0, this.paddingTop,
							PREV, m);

				} else if (getChildAt(0).getBottom() - (getHeight() + y) < this.paddingTop) {

					contentHeight = getChildAt(0).getBottom();

					scrollViewListener.onScrollChanged(0, contentHeight
							- (getHeight() + this.paddingTop), NEXT, m);

				} else {

					scrollViewListener.onScrollChanged(0, y, NONE, m);

				}
			}

		}
	}
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// endY follows every event, so at ACTION_UP it holds the lift point and endY - startY is
		// the drag distance.
		this.endY = (int) ev.getY();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_UP:

			bChanged = true;
			if (scrollViewListener != null) {
				this.mHandler.sendEmptyMessageDelayed(WHAT, 100);
			}
			break;
		case MotionEvent.ACTION_DOWN:

			bChanged = false;
			this.startY = (int) ev.getY();

			break;

		}
		return super.onTouchEvent(ev);
	}
	private ScrollViewListener scrollViewListener = null;
	private int contentHeight = 1000;
	private Scroller scroller;
	private int endY = -1;
	private int startY = -1;
	private int scrollY = -1;
	private int paddingTop = 200;
	private boolean bChanged = false;
	private GestureDetector mGestures = null;
	private Handler mHandler = new MyHandler();

	class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// only react once the last delayed message of a burst has arrived
			if (!this.hasMessages(WHAT)) {

				onScrollStateChanged(scrollY, endY - startY);

			}
		}
	}
}

/*
 * Pen samples from several sources end in one path: the NeoLab and PenGen listeners build
 * PenEvents through handPenEvent, which keeps penDownTime and lastPenEvent across all pens and
 * posts onPenEvent to the main looper. Connection messages first update the controllers' static
 * flags, which isPenConnected reads, and then call the matching hook. onResume registers the USB
 * receiver and installs this activity's listeners on whichever controllers exist. onPause removes
 * only the receiver.
 */
package tormelor.android.omniutilengine.usb;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PointF;
import android.hardware.usb.UsbManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.rallavio.sdk.pen.OnPenStreamListener;

import kr.neolab.sdk.pen.penmsg.IPenMsgListener;
import kr.neolab.sdk.pen.penmsg.PenMsg;

import tormelor.android.omniutilengine.hw_pen.EquilPenCtrl;
import tormelor.android.omniutilengine.hw_pen.NeoLabPenCtrl;
import tormelor.android.omniutilengine.hw_pen.PenGenPenCtrl;

/**
 * Base of the activities that write with a pen. While it is in front it takes the pen listeners
 * over from the home screen, turns the NeoLab and PenGen pens' samples into PenEvents mapped onto
 * the screen, and hands them and the pens' state changes to the hooks below. onPenEvent, onBTPenConnected and the
 * USB hooks run on the UI thread; onBTPenDisconnected comes on the pen's own thread for the
 * PENGEN pen.
 */
public abstract class UsbPenActivity extends Activity {
	/**
	 * Tells the connect and disconnect hooks which Bluetooth pen changed state.
	 */
	protected enum BT_PEN_TYPE {
		EQUIL, NEOLAB, PENGEN
	}

	/** NeoLab dot types. */
	private static final int DOT_DOWN = 0, DOT_MOVE = 1, DOT_UP = 2;
	/** NeoLab message types: disconnected, authorized (ready to write). */
	private static final int NEOLAB_DISCONNECTED = 4, NEOLAB_AUTHORIZED = 5;
	/** Equil pen messages: connected, disconnected, lost. */
	private static final int EQUIL_CONNECTED = 15, EQUIL_DISCONNECTED = 12, EQUIL_LOST = 32;

	/**
	 * Set and cleared only by the USB receiver, so it follows only the broadcasts seen between
	 * onResume and onPause.
	 */
	private boolean isUsbPenAttached = false;
	/**
	 * Time of the latest ACTION_DOWN. Every later event of the stroke reuses it as its down time.
	 */
	private long penDownTime;
	/**
	 * The last event built, whichever pen sent it. The PenGen pen-up reads its coordinates because
	 * onPenup brings none of its own.
	 */
	private PenEvent lastPenEvent;
	private final Handler uiHandler = new Handler(Looper.getMainLooper());

	protected void onUsbPenAttached() {
	}

	protected void onUsbPenDetached() {
	}

	protected void onBTPenConnected(BT_PEN_TYPE btPenType) {
	}

	protected void onBTPenDisconnected(BT_PEN_TYPE btPenType) {
	}

	protected void onPenEvent(PenEvent event) {
	}

	protected void onPenSleep() {
	}

	protected void onClosePenSleepAction() {
	}

	protected void onPenType(int type, int color, float width) {
	}

	protected void onPageNaviAction(int direction) {
	}

	protected void jumpOrigin() {
	}

	public void originEndCallback() {
	}

	/** None of the pens this base listens to reports sleep, so there is nothing to stop waiting for. */
	protected void canceledPenSleepDialog() {
	}

	/**
	 * True if any source is up: the USB flag here, or a controller's static flag that the
	 * listeners below keep current.
	 */
	protected boolean isPenConnected() {
		return isUsbPenAttached || EquilPenCtrl.isEquilConnected || NeoLabPenCtrl.isConnected
				|| PenGenPenCtrl.isConnected;
	}

	private final BroadcastReceiver usbReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(intent.getAction())) {
				isUsbPenAttached = true;
				onUsbPenAttached();
			} else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(intent.getAction())) {
				isUsbPenAttached = false;
				onUsbPenDetached();
			}
		}
	};

	/**
	 * The listeners are installed again on every resume, so the activity in front takes each
	 * controller's callbacks. A controller that is still null is skipped.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		IntentFilter filter = new IntentFilter(UsbManager.ACTION_USB_DEVICE_ATTACHED);
		filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
		registerReceiver(usbReceiver, filter);

		if (EquilPenCtrl.penController != null) {
			EquilPenCtrl.penController.SetRetObjForMsg(equilMsgHandler);
		}
		if (NeoLabPenCtrl.iPenCtrl != null) {
			NeoLabPenCtrl.iPenCtrl.setListener(neoLabListener);
		}
		if (PenGenPenCtrl.mPenManager != null) {
			PenGenPenCtrl.mPenManager.setPenStreamListener(penGenListener, getClass().getSimpleName());
		}
	}

	/**
	 * Only the USB receiver is dropped here; the pen listeners set in onResume are left in place.
	 */
	@Override
	protected void onPause() {
		unregisterReceiver(usbReceiver);
		super.onPause();
	}

	/** Builds the event for a sample at a screen point and hands it on on the UI thread. */
	private void handPenEvent(int action, float penX, float penY, PointF screenPoint) {
		// Uses the uptime clock that MotionEvent times use. penDownTime is set before the event is
		// built, so a down event has equal down and event times.
		long now = SystemClock.uptimeMillis();
		if (action == MotionEvent.ACTION_DOWN) {
			penDownTime = now;
		}
		final PenEvent event = new PenEvent(action, penX, penY, screenPoint, penDownTime, now);
		// Stored before posting, so onPenup can read it even when onPenEvent has not run yet. The
		// Runnable captures the final event itself.
		lastPenEvent = event;
		uiHandler.post(new Runnable() {
			@Override
			public void run() {
				onPenEvent(event);
			}
		});
	}

	/**
	 * Bound to the main looper, so these hooks already run on the UI thread. Other message codes
	 * are ignored.
	 */
	private final Handler equilMsgHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case EQUIL_CONNECTED:
				EquilPenCtrl.isEquilConnected = true;
				onBTPenConnected(BT_PEN_TYPE.EQUIL);
				break;
			// A plain disconnect and a lost link are handled alike.
			case EQUIL_DISCONNECTED:
			case EQUIL_LOST:
				EquilPenCtrl.isEquilConnected = false;
				onBTPenDisconnected(BT_PEN_TYPE.EQUIL);
				break;
			default:
				break;
			}
		}
	};

	private final IPenMsgListener neoLabListener = new IPenMsgListener() {
		@Override
		public void onReceiveMessage(PenMsg penMsg) {
			// The flag is set at once and the hook is posted to the UI thread. Other message types
			// are ignored.
			if (penMsg.penMsgType == NEOLAB_AUTHORIZED) {
				NeoLabPenCtrl.isConnected = true;
				uiHandler.post(new Runnable() {
					@Override
					public void run() {
						onBTPenConnected(BT_PEN_TYPE.NEOLAB);
					}
				});
			} else if (penMsg.penMsgType == NEOLAB_DISCONNECTED) {
				NeoLabPenCtrl.isConnected = false;
				uiHandler.post(new Runnable() {
					@Override
					public void run() {
						onBTPenDisconnected(BT_PEN_TYPE.NEOLAB);
					}
				});
			}
		}

		@Override
		public void onReceiveDot(int sectionId, int ownerId, int noteId, int pageId, int x, int y, int fx, int fy,
				int pressure, long timestamp, int type, int color) {
			// Integer part plus hundredths: x 12 and fx 34 give 12.34.
			float penX = x + fx * 0.01f;
			float penY = y + fy * 0.01f;
			// Any type that is neither down nor up, unknown ones included, is treated as a move.
			int action = type == DOT_DOWN ? MotionEvent.ACTION_DOWN
					: type == DOT_UP ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			handPenEvent(action, penX, penY, NeoLabPenCtrl.getMappedPostion(penX, penY));
		}
	};

	private final OnPenStreamListener penGenListener = new OnPenStreamListener() {
		// Whether a stroke is under way. onCoord sets it; onPendown and onPenup clear it.
		private boolean isDown = false;

		@Override
		public int onCoord(long nTimeStamp, long ullPageAddress, short nX, short nY, byte nForce, byte nSeq,
				boolean bOverlay) {
			// The first coordinate after a pen-down or pen-up starts the stroke as ACTION_DOWN;
			// later ones are moves.
			int action = isDown ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_DOWN;
			isDown = true;
			handPenEvent(action, nX, nY, PenGenPenCtrl.getMappedPostion(nX, nY));
			return 0;
		}

		@Override
		public int onNewSession(long nTimeStamp, short nVid, short nPid, String penSerial, String fwVer, int mode) {
			return 0;
		}

		@Override
		public int onNewSession(long nTimeStamp, short nVid, short nPid, String penSerial, String fwVer) {
			return 0;
		}

		@Override
		public int onPenup(byte nSeq) {
			// Copied to a local because handPenEvent replaces the field. The up event repeats the
			// last point, mapped again, and is sent only while a stroke is open.
			PenEvent last = lastPenEvent;
			if (isDown && last != null) {
				handPenEvent(MotionEvent.ACTION_UP, last.getPenX(), last.getPenY(),
						PenGenPenCtrl.getMappedPostion(last.getPenX(), last.getPenY()));
			}
			isDown = false;
			return 0;
		}

		@Override
		public int onPendown(byte nSeq) {
			// Clearing here makes the next onCoord start a fresh stroke.
			isDown = false;
			return 0;
		}

		@Override
		public int onNoCoord(short event, byte nSeq) {
			return 0;
		}

		@Override
		public int onDisconnected() {
			PenGenPenCtrl.isConnected = false;
			onBTPenDisconnected(BT_PEN_TYPE.PENGEN);
			return 0;
		}
	};
}

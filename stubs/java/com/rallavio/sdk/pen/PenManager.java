package com.rallavio.sdk.pen;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

/**
 * Plain stand-in for the BLE pen SDK's manager (device SDK, not on Maven Central; this machine
 * has no such pen). It keeps the state and listeners its callers set, but it finds no pen: a
 * connect request reaches no device and nothing is reported, so no coordinates ever arrive.
 */
public class PenManager {
	private static PenManager instance;

	/** Connection requests go to the radio, which this stand-in does not have. */
	static final PairManager pairManager = new PairManager();
	static final int SCAN_TIME = 10000;

	PGPen currentPen;
	boolean aclConnected = false;
	boolean connectRequestPending = false;
	boolean pendingConnectOption;
	int pendingConnectExtra;
	BluetoothDevice bondingDevice;
	boolean waitingForDiscovery = false;
	final Object discoveryLock = new Object();
	volatile boolean penInfoReceived = false;

	private PenCommand.PEN_CONNECT_STATE penState = PenCommand.PEN_CONNECT_STATE.STATE_NONE;
	private OnPenStreamListener streamListener;

	static final class PairManager {
		void penConnectReq(String address, int scanTime, boolean option, int extra) {
		}

		void penPenInfoReq() {
		}
	}

	private PenManager() {
	}

	public static synchronized PenManager GetInstance(Context context) {
		if (instance == null) {
			instance = new PenManager();
		}
		return instance;
	}

	public PenCommand.PEN_CONNECT_STATE penGetPenState() {
		return penState;
	}

	public PenCommand.PEN_CONNECT_STATE getPenState() {
		return penState;
	}

	public void penSetPenState(PenCommand.PEN_CONNECT_STATE state) {
		penState = state;
	}

	/** No pen answers: the state stays as it is and the caller's own timeout ends the attempt. */
	public void penConnect(PGPen pen, PenCommand.OnConnectStateListener listener, boolean option, int extra) {
		currentPen = pen;
		pendingConnectOption = option;
		pendingConnectExtra = extra;
		pairManager.penConnectReq(getPenBtAddress(), SCAN_TIME, option, extra);
	}

	public void penCancelConnect() {
		clearConnection();
	}

	public void penDisconnect() {
		clearConnection();
	}

	public void setPenStreamListener(OnPenStreamListener listener, String tag) {
		streamListener = listener;
	}

	public void resetPenStreamListener() {
		streamListener = null;
	}

	public void destroy() {
		clearConnection();
		streamListener = null;
	}

	/** No pen takes the mode, so no response comes back. */
	public void penSetOpMode(byte mode, PenCommand.OnPenModeChangedListener listener) {
	}

	void penSetPenPairingState(boolean pairing) {
		connectRequestPending = pairing;
	}

	void clearConnection() {
		aclConnected = false;
		connectRequestPending = false;
		penState = PenCommand.PEN_CONNECT_STATE.STATE_DISCONNECTED;
	}

	String getPenBtAddress() {
		return currentPen != null ? currentPen.mBtAddress : null;
	}
}

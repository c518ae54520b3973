package com.rallavio.sdk.pen;

/**
 * Stand-in for the command types of the BLE pen SDK (device SDK, not on Maven Central).
 */
public class PenCommand {
	public enum PEN_CONNECT_STATE {
		STATE_NONE, STATE_SCANNING, STATE_CONNECTING, STATE_CONNECTED, STATE_CONNECT_FAILED,
		STATE_DISCONNECTING, STATE_DISCONNECTED
	}

	public enum PEN_CONNECT_FAILURE_CODE {
		NO_DEVICE
	}

	public interface OnConnectStateListener {
		void onTimeout();

		void onConnectState(PEN_CONNECT_STATE state, PEN_CONNECT_FAILURE_CODE reason);
	}

	public interface OnPenModeChangedListener {
		void onResponse(short error);
	}
}

package kr.neolab.sdk.pen;

import kr.neolab.sdk.pen.penmsg.IPenMsgListener;

/**
 * Stand-in for the pen controller interface of the classic Bluetooth pen SDK (device SDK, not on
 * Maven Central).
 */
public interface IPenCtrl {
	void startup();

	void setListener(IPenMsgListener listener);

	void connect(String macAddress);

	void disconnect();

	void reqAddUsingNoteAll();

	void inputPassword(String password);
}

package kr.neolab.sdk.pen;

import kr.neolab.sdk.pen.penmsg.IPenMsgListener;

/**
 * Plain stand-in for the classic Bluetooth pen SDK's controller (device SDK, not on Maven
 * Central; this machine has no such pen). It keeps the listener but finds no pen: connect reaches
 * no device and no message or dot is ever sent.
 */
public class PenCtrl implements IPenCtrl {
	private static PenCtrl instance;
	private IPenMsgListener listener;

	private PenCtrl() {
	}

	public static synchronized IPenCtrl getInstance() {
		if (instance == null) {
			instance = new PenCtrl();
		}
		return instance;
	}

	@Override
	public void startup() {
	}

	@Override
	public void setListener(IPenMsgListener listener) {
		this.listener = listener;
	}

	@Override
	public void connect(String macAddress) {
	}

	@Override
	public void disconnect() {
	}

	@Override
	public void reqAddUsingNoteAll() {
	}

	@Override
	public void inputPassword(String password) {
	}
}

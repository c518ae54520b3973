package com.rallavio.sdk.pen;

/**
 * Stand-in for the pen record of the BLE pen SDK (device SDK, not on Maven Central).
 */
public class PGPen {
	public enum PEN_TYPE {
		ADP_611
	}

	public String mBtAddress = "";
	public String mName = "";
	public String mSerial = "";
	public PEN_TYPE mPenType;

	public PGPen() {
	}
}

package com.rallavio.sdk.pen;

/**
 * Stand-in for the coordinate stream listener of the BLE pen SDK (device SDK, not on Maven
 * Central).
 */
public interface OnPenStreamListener {
	int onCoord(long nTimeStamp, long ullPageAddress, short nX, short nY, byte nForce, byte nSeq, boolean bOverlay);

	int onNewSession(long nTimeStamp, short nVid, short nPid, String penSerial, String fwVer, int mode);

	int onNewSession(long nTimeStamp, short nVid, short nPid, String penSerial, String fwVer);

	int onPenup(byte nSeq);

	int onPendown(byte nSeq);

	int onNoCoord(short event, byte nSeq);

	int onDisconnected();
}

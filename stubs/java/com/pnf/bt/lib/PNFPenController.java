package com.pnf.bt.lib;

import android.content.Context;
import android.os.Handler;

/**
 * Plain stand-in for the Bluetooth pen SDK's controller (device SDK, not on Maven Central; this
 * machine has no such pen). It keeps the settings and handlers its callers give it, but it finds
 * no pen: starting reaches no device and no message is ever sent to the handlers.
 */
public class PNFPenController {
	private int modelCode;
	private Handler retObj;
	private Handler retObjForEnv;
	private Handler retObjForMsg;

	public PNFPenController(Context context) {
	}

	public void setDefaultModelCode(int modelCode) {
		this.modelCode = modelCode;
	}

	public int getModelCode() {
		return modelCode;
	}

	public void setConnectDelay(boolean delay) {
	}

	public void setProjectiveLevel(int level) {
	}

	public void fixStationPosition(int position) {
	}

	public void setCalibration(Context context) {
	}

	public void startPen() {
	}

	public void restartPen() {
	}

	public void stopPen() {
	}

	public void DisconnectPen() {
	}

	public void SetRetObj(Handler handler) {
		retObj = handler;
	}

	public void SetRetObjForEnv(Handler handler) {
		retObjForEnv = handler;
	}

	public void SetRetObjForMsg(Handler handler) {
		retObjForMsg = handler;
	}
}

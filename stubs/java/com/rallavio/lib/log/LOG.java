package com.rallavio.lib.log;

import android.util.Log;

/**
 * Stand-in for the log helper of the BLE pen SDK (device SDK, not on Maven Central): writes to
 * android.util.Log.
 */
public class LOG {
	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}
}

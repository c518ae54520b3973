package com.radaee.pdf;

import android.app.Activity;

/**
 * Plain stand-in for the licence call of the commercial PDF SDK (not on Maven Central; it needs
 * its native library). The licence check stays in force: no key is accepted, so Init always
 * answers false. PDF pages are rendered by tormelor.android.omnipdfengine.PdfDocumentManager.
 */
public class Global {
	public static boolean Init(Activity activity, String company, String mail, String serial) {
		return false;
	}
}

/*
 * An icon that is set from an int drawable id and read back as a Bitmap.
 */
package tormelor.android.omninoteengine.db;

import android.graphics.Bitmap;

public interface Iconable {
	void setIcon(int drawable);

	Bitmap getIcon();
}

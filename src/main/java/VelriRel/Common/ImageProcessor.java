/*
 * A single-method hook that takes a bitmap and returns a processed bitmap.
 */
package VelriRel.Common;

import android.graphics.Bitmap;

public interface ImageProcessor {
	Bitmap processImage(Bitmap mapImage);
}

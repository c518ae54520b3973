package tormelor.android.omninoteengine.utils;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Utils {
	/** Below this many free bytes no note is opened for editing. */
	public static final long MIN_FREE_SPACE = 10L * 1024 * 1024;

	/** Free bytes on the external storage that holds the app's data. */
	public static long getFreeSpace() {
		return Environment.getExternalStorageDirectory().getUsableSpace();
	}

	/** Size in bytes of a file, or of everything under a folder. */
	public static long getFileSize(File file) {
		if (!file.isDirectory())
			return file.length();
		long size = 0;
		for (File child : file.listFiles())
			size += getFileSize(child);
		return size;
	}

	/** A new bitmap turned by degrees around its centre; a quarter turn swaps width and height. */
	public static Bitmap imgRotate(Bitmap src, int degrees) {
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
	}

	/** Copies a file, or a folder with everything under it; the target's parent must exist. */
	public static void copyFile(File src, File dst) throws FileNotFoundException, IOException {
		if (src.isDirectory()) {
			if (!dst.exists() && !dst.mkdir())
				throw new IOException("cannot make " + dst);
			for (File child : src.listFiles())
				copyFile(child, new File(dst, child.getName()));
			return;
		}
		InputStream in = new FileInputStream(src);
		try {
			OutputStream out = new FileOutputStream(dst);
			try {
				byte[] buffer = new byte[8192];
				int read;
				while ((read = in.read(buffer)) > 0)
					out.write(buffer, 0, read);
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
	}
}

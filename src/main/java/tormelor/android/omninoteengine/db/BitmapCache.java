package tormelor.android.omninoteengine.db;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.util.HashMap;

/**
 * Bitmaps by key, shared by the pages and views. A key is either a resource name
 * ("<package>:drawable/style_01") or the absolute path of an image file. A miss loads the bitmap
 * and keeps it, so repeated calls give the same instance until it is replaced, removed or
 * recycled. A missing or undecodable file gives null and is not kept.
 */
public class BitmapCache {
	private static BitmapCache instance;
	private static Context context;
	private final HashMap<String, Bitmap> cache = new HashMap<String, Bitmap>();

	public static void init(Context context) {
		BitmapCache.context = context.getApplicationContext();
	}

	public static synchronized BitmapCache getInstance() {
		if (instance == null) {
			instance = new BitmapCache();
		}
		return instance;
	}

	public synchronized Bitmap get(String key) {
		if (key == null) {
			return null;
		}
		Bitmap bitmap = cache.get(key);
		if (bitmap == null || bitmap.isRecycled()) {
			bitmap = load(key);
			if (bitmap != null) {
				cache.put(key, bitmap);
			} else {
				cache.remove(key);
			}
		}
		return bitmap;
	}

	private Bitmap load(String key) {
		if (key.startsWith("/")) {
			File file = new File(key);
			return file.isFile() ? BitmapFactory.decodeFile(key) : null;
		}
		Resources resources = context.getResources();
		int id = resources.getIdentifier(key, null, null);
		if (id == 0) {
			return null;
		}
		// Unscaled: callers scale icons and backgrounds to their own sizes.
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inScaled = false;
		return BitmapFactory.decodeResource(resources, id, options);
	}

	public synchronized void put(String key, Bitmap bitmap) {
		cache.put(key, bitmap);
	}

	public synchronized void remove(String key) {
		cache.remove(key);
	}

	public String getResourceName(int resId) {
		return context.getResources().getResourceName(resId);
	}
}

/*
 * Loads an image for one ImageView from a local file. When the file is missing, it downloads the
 * image on a worker thread, saves it to that file and then shows it. The last requested name is
 * kept in shared fields (filename, pathname, imagename), and repeating the same name returns null
 * without reloading. A download runs from fetchDrawableOnThread through fetchBitmap and fetch,
 * then comes back through a Handler to saveFile(Bitmap).
 */
package VelriRel.Common;

import VelteNia.StringUtils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ImageView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class ImageSyncLoader {
	public String GetImagename() {
		return imagename;
	}

	public String GetPathname() {
		return pathname;
	}

	public String GetFilename() {
		return filename;
	}

	public Bitmap LoadImage(Context context, int drawableId) {
		Bitmap bitmapImage = null;
		bitmapImage = BitmapFactory.decodeResource(context.getResources(),
				drawableId);
		return bitmapImage;
	}

	/**
	 * Returns null when the name equals the previous request and also when no file exists. A name
	 * with no slash, or whose only slash is at index 0, is kept whole as the image name with no
	 * path.
	 */
	public Bitmap LoadImage(String szFileName) {
		Bitmap bitmapImage = null;

		String szPathname = null;
		String szImagename = null;

		int lastIndex = szFileName.lastIndexOf('/');

		if (lastIndex <= 0) {
			szImagename = szFileName;
		} else {
			szImagename = szFileName.substring(lastIndex + 1);
			szPathname = szFileName.substring(0, lastIndex);
		}

		// The request is recorded before the disk check, so a missing file is still remembered and
		// a retry with the same name returns null.
		if (filename == null || szFileName.compareTo(filename) != 0) {
			filename = szFileName;
			pathname = szPathname;
			imagename = szImagename;

			File file = new File(filename);
			if (file.exists()) {
				bitmapImage = GetOpenFileBitmap(filename);
			}
		}
		return bitmapImage;
	}

	/**
	 * Returns a bitmap only when the file is already on disk. Otherwise it returns null and the
	 * image reaches the view later, and only if a view was given and the URL is non-empty.
	 */
	public Bitmap LoadImageUrl(String szUrl, String szFileName) {
		Bitmap bitmapImage = null;

		String szPathname = null;
		String szImagename = null;

		int lastIndex = szFileName.lastIndexOf('/');

		if (lastIndex <= 0) {
			szImagename = szFileName;
		} else {
			szImagename = szFileName.substring(lastIndex + 1);
			szPathname = szFileName.substring(0, lastIndex);
		}

		if (filename != null && szFileName.compareTo(filename) == 0)
			return bitmapImage;

		filename = szFileName;
		pathname = szPathname;
		imagename = szImagename;

		File file = new File(filename);
		if (file.exists()) {
			Log.d("#############", String.format("LoadImage %s", filename));
			bitmapImage = GetOpenFileBitmap(filename);
		} else {

			if (imageView != null) {
				if (!StringUtils.isNullOrEmpty(szUrl)) {
					Log.d("#############", String.format("LoadImageUrl %s", szUrl));
					fetchDrawableOnThread(szUrl, imageView);
				}
			}

		}
		return bitmapImage;
	}

	public ImageSyncLoader(ImageView _imageView) {
		imageView = _imageView;
	}

	/**
	 * Returns null when the file cannot be opened or decoded, and errors other than a missing file
	 * are ignored.
	 */
	public Bitmap GetOpenFileBitmap(String szFilename) {
		Bitmap bitmapImage = null;
		try {
			FileInputStream fin = new FileInputStream(szFilename);
			BufferedInputStream bin = new BufferedInputStream(fin);
			bitmapImage = BitmapFactory.decodeStream(bin);
			fin.close();
			bin.close();
		} catch (FileNotFoundException e) {
			Log.d("FileNotFoundException", "File not found");
		} catch (Exception e) {
		}
		return bitmapImage;
	}

	/**
	 * Results are cached by URL. A failure is logged and returns null without caching, so a later
	 * call tries again.
	 */
	public Drawable fetchDrawable(String urlString) {
		Drawable drawable = null;
		if (drawableMap.containsKey(urlString)) {
			drawable = drawableMap.get(urlString);
		} else {
			try {
				drawable = Drawable.createFromStream(fetch(urlString), "src");

				if (drawable != null)
					drawableMap.put(urlString, drawable);
				else
					Log.w(this.getClass().getSimpleName(),
							"could not get thumbnail");
			} catch (MalformedURLException e) {
				Log.e(this.getClass().getSimpleName(),
						"fetchDrawable failed", e);
			} catch (IOException e) {
				Log.e(this.getClass().getSimpleName(),
						"fetchDrawable failed", e);
			}
		}
		return drawable;
	}

	public Bitmap fetchBitmap(String urlString) {
		try {
			InputStream is;
			int imageScale;
			// Holding the lock across fetch and the read of contentLength keeps the length tied to
			// this request when threads share the loader.
			synchronized (this) {
				is = fetch(urlString);
				imageScale = (int) (contentLength / this.defaultContentSize);
			}
			BitmapFactory.Options _options = new BitmapFactory.Options();
			_options.inPreferredConfig = Bitmap.Config.RGB_565;
			// Each full 256 KiB of download adds one to the sample size. For example, 614400 bytes
			// gives 614400/262144 = 2, so inSampleSize is 3. An unknown length of -1 divides to 0
			// and keeps full size.
			_options.inSampleSize = imageScale + 1;
			Bitmap bitmap = BitmapFactory.decodeStream(is, null, _options);
			is.close();
			return bitmap;
		} catch (MalformedURLException e) {
			Log.e(this.getClass().getSimpleName(),
					"fetchDrawable failed", e);
		} catch (IOException e) {
			Log.e(this.getClass().getSimpleName(),
					"fetchDrawable failed", e);
		}

		return null;
	}

	/**
	 * A cached drawable is shown at once, yet the download below still starts. The Handler binds
	 * to the calling thread's Looper, so this must be called from a thread that has one, normally
	 * the UI thread.
	 */
	public void fetchDrawableOnThread(final String urlString,
			final ImageView _imageView) {
		if (drawableMap.containsKey(urlString)) {
			_imageView.setImageDrawable(drawableMap.get(urlString));
		}

		// The name at request time is captured so that a result arriving after the loader has
		// moved to another file is dropped rather than saved there.
		final String target = filename;
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message message) {
				if (target == null ? filename == null : target.equals(filename))
					saveFile((Bitmap) message.obj);
				message.obj = null;
			}
		};

		Thread thread = new Thread() {
			@Override
			public void run() {
				Bitmap bitmap = fetchBitmap(urlString);
				Message message = handler.obtainMessage(1, bitmap);
				handler.sendMessage(message);
			}
		};
		thread.start();
	}

	/**
	 * Saves the view's drawing cache as a JPEG whose quality falls with height. For example, 450
	 * px gives a scale of 4 and a quality of 100/4 = 25.
	 */
	protected void saveFile(ImageView view) {
		if (filename != null && filename.length() > 4) {
			view.setDrawingCacheEnabled(true);
			Bitmap bitmap = view.getDrawingCache();

			File file = new File(filename);
			if (file.exists())
				file.delete();

			try {
				file.createNewFile();
				FileOutputStream ostream = new FileOutputStream(file);
				int scale = bitmap.getHeight() / 100;
				int ratio = scale > 0 ? Math.max(100 / scale, 1) : 1;

				bitmap.compress(Bitmap.CompressFormat.JPEG, ratio, ostream);
				ostream.flush();
				ostream.close();
			} catch (FileNotFoundException e) {
				Log.d("#############", String.format(
						"FileNotFoundException %s", filename));
				e.printStackTrace();
			} catch (IOException e) {
				Log.d("#############",
						String.format("IOException %s", filename));
				e.printStackTrace();
			}
		}
	}

	/**
	 * Rescales by ratio/50 before saving. For example, a 300 px high bitmap gives scale 3 and
	 * ratio 33, so both sides become 33/50 of their size, while under 100 px the ratio is 50 and
	 * the size is kept. Returns true only once the file is written and the view updated.
	 */
	protected boolean saveFile(Drawable draw) {
		boolean bRet = false;
		if (draw != null && filename != null && filename.length() > 4) {
			Bitmap bitmap = ((BitmapDrawable) draw).getBitmap();
			int scale = bitmap.getHeight() / 100;
			int ratio = scale > 0 ? Math.max(100 / scale, 1) : 50;

			int size = bitmap.getRowBytes() * bitmap.getHeight();

			bitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth()
					* ratio / 50, bitmap.getHeight() * ratio / 50, true);
			int size2 = bitmap.getRowBytes() * bitmap.getHeight();

			File file = new File(filename);
			if (file.exists())
				file.delete();

			try {
				file.createNewFile();
				FileOutputStream ostream = new FileOutputStream(file);
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, ostream);
				ostream.flush();
				ostream.close();
			} catch (FileNotFoundException e) {
				Log.d("#############", String.format(
						"FileNotFoundException %s", filename));
				e.printStackTrace();
				return bRet;
			} catch (IOException e) {
				Log.d("#############",
						String.format("IOException %s", filename));
				e.printStackTrace();
				return bRet;
			}

			imageView.setImageBitmap(bitmap);
			bRet = true;
		}
		return bRet;
	}

	/**
	 * Runs on the Handler's thread after a download. It overwrites any existing file and then
	 * shows the bitmap, returning false if the write fails.
	 */
	protected boolean saveFile(Bitmap bitmap) {
		// a failed download delivers no bitmap
		if (bitmap == null)
			return false;

		if (imageView != null)
			bitmap = ScaledBitmap(bitmap);

		boolean bRet = true;

		File file = new File(filename);
		if (file.exists())
			file.delete();

		try {
			file.createNewFile();
			FileOutputStream ostream = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, ostream);
			ostream.flush();
			ostream.close();
		} catch (FileNotFoundException e) {
			Log.d("#############", String.format("FileNotFoundException %s",
					filename));
			e.printStackTrace();
			bRet = false;
			return bRet;
		} catch (IOException e) {
			Log.d("#############", String.format("IOException %s", filename));
			e.printStackTrace();
			bRet = false;
			return bRet;
		}

		if (imageView != null)
			imageView.setImageBitmap(bitmap);

		return bRet;
	}

	/**
	 * Shrinks the bitmap so its height fits the view and never enlarges it. For example, an
	 * 800x600 bitmap and a 150 px view give ratio 4 and a 200x150 result. A view not yet laid out,
	 * with height 0, is treated as 100 px high.
	 */
	protected Bitmap ScaledBitmap(Bitmap bitmap) {
		int size = bitmap.getRowBytes() * bitmap.getHeight();

		int _height = bitmap.getHeight();
		int _width = bitmap.getWidth();

		int viewHeight = imageView.getHeight();
		if (viewHeight == 0)
			viewHeight = 100;

		float ratio = (float) _height / (float) viewHeight;
		if (ratio < 1)
			ratio = 1f;

		_height = (int) ((float) bitmap.getHeight() / ratio);
		_width = (int) ((float) bitmap.getWidth() / ratio);

		bitmap = Bitmap.createScaledBitmap(bitmap, _width, _height, true);
		size = bitmap.getRowBytes() * bitmap.getHeight();

		return bitmap;
	}

	/**
	 * Synchronized so the stored contentLength belongs to the latest request; getContentLength
	 * gives -1 when no length is sent.
	 */
	protected synchronized InputStream fetch(String urlString)
			throws MalformedURLException, IOException {
		DefaultHttpClient httpClient = new DefaultHttpClient();
		HttpGet request = new HttpGet(urlString);
		HttpResponse response = httpClient.execute(request);
		contentLength = response.getEntity().getContentLength();
		return response.getEntity().getContent();
	}

	/**
	 * A URL-to-drawable cache that only fetchDrawable fills.
	 */
	protected final Map<String, Drawable> drawableMap = new HashMap<String, Drawable>();
	protected ImageView imageView;
	protected String filename;
	protected String pathname;
	protected String imagename;
	protected long contentLength = 0;
	protected int defaultContentSize = 1024 * 256;
}

/*
 * Loads an image into an ImageView, either from a local file or, when that file is missing, by
 * downloading it on a background thread. The filename field names the last local file requested; a
 * repeat request for the same path is skipped, and a download is saved only if the path is still
 * the current one when the bitmap arrives. Downloaded bitmaps are shrunk by a sample size derived
 * from the response length, scaled to the view's height, written back to the local path as JPEG,
 * and shown. fetch records the response length in a shared field, so it and fetchBitmap
 * synchronize on the loader.
 */
package VelriRel.Library;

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
	
	/**
	 * Cache keyed by URL; entries are added only by fetchDrawable.
	 */
	protected final Map<String, Drawable> drawableMap;

	protected long contentLength = 0;
	protected int defaultContentSize = 256 * 1024;
	protected String filename;
	protected String pathname;
	protected String imagename;

	protected ImageView imageView;

	public ImageSyncLoader(ImageView iv) {
		drawableMap = new HashMap<String, Drawable>();

		imageView = iv;
	}
	public String GetImagename() {
		return imagename;
	}
	public String GetPathname() {
		return pathname;
	}
	public String GetFilename() {
		return filename;
	}
	public Bitmap LoadImage(Context ctx, int imageId) {
		Bitmap draw;

		draw = BitmapFactory.decodeResource(ctx.getResources(), imageId);
		
		return draw;
	}
	public Bitmap LoadImage(String szFilename) {
		Bitmap		bitmap = null;
		
		String imgName	= szFilename;
		String pathName	= null;
		int nPosition	= szFilename.lastIndexOf('/');
		if (nPosition > 0) {
			imgName  = szFilename.substring(nPosition+1);
			pathName = szFilename.substring(0, nPosition);
		}
		
		// Returns null without reading anything when the path equals the one loaded last time, so
		// a caller keeps its current bitmap.
		if (this.filename == null || szFilename.compareTo(this.filename) != 0) {
			File file;

			this.filename = szFilename;
			this.pathname = pathName;
			this.imagename= imgName;

			file = new File(this.filename);
			if (file.exists()) {
				bitmap = GetOpenFileBitmap(this.filename);
			}
		}
		return bitmap;
	}
	public Bitmap LoadImageUrl(String szUrl, String szFilename) {
		Bitmap		bitmap = null;
		
		String imgName	= szFilename;
		String pathName	= null;
		int nPosition	= szFilename.lastIndexOf('/');
		if (nPosition > 0) {
			imgName  = szFilename.substring(nPosition+1);
			pathName = szFilename.substring(0, nPosition);
		}
		
		if (this.filename == null || szFilename.compareTo(this.filename) != 0) {
			File file;

			this.filename = szFilename;
			this.pathname = pathName;
			this.imagename= imgName;

			file = new File(this.filename);
			if (file.exists()) {
				Log.d("#############", String.format("LoadImage %s", this.filename));
				bitmap = GetOpenFileBitmap(this.filename);
			} else {
				// The download runs only when a view is attached and a URL is given; the bitmap
				// comes back later through saveFile, so this call returns null.
				if (this.imageView != null && !StringUtils.isNullOrEmpty(szUrl)) {
					Log.d("#############", String.format("LoadImageUrl %s", szUrl));
					fetchDrawableOnThread(szUrl, imageView);
				}
			}
		}
		return bitmap;
	}
	/**
	 * Returns null when the file is missing, cannot be decoded, or reading throws.
	 */
	public Bitmap GetOpenFileBitmap(String szFilename) {
		Bitmap bitmap = null;
		BufferedInputStream buf;
		FileInputStream fs;

		try {
			fs= new FileInputStream(szFilename);
			buf = new BufferedInputStream(fs);
			bitmap = BitmapFactory.decodeStream(buf);
			fs.close();
			buf.close();
		} catch (FileNotFoundException e) {
			Log.d("FileNotFoundException", "File not found");
		} catch (Exception e) {
		}
		return bitmap;
	}
	public Drawable fetchDrawable(String urlString) {
		Drawable drawable = null;

		if (drawableMap.containsKey(urlString)) {
			drawable = drawableMap.get(urlString);
		} else {
			try {
				drawable = Drawable.createFromStream(fetch(urlString), "src");
				if (drawable != null) {
					drawableMap.put(urlString, drawable);
				} else {
					Log.w(this.getClass().getSimpleName(),
							"could not get thumbnail");
				}
			} catch (MalformedURLException e) {
				Log.e(this.getClass().getSimpleName(), "fetchDrawable failed",
						e);
			} catch (IOException e) {
				Log.e(this.getClass().getSimpleName(), "fetchDrawable failed",
						e);
			}
		}
		return drawable;
	}
	public Bitmap fetchBitmap(String urlString) {
		InputStream is = null;
		Bitmap bmp = null;
		try {
			BitmapFactory.Options options;
			int scale;
			synchronized (this) {
				is = this.fetch(urlString);
				// Read inside the same lock as fetch, so the length belongs to this response. A
				// 614400-byte reply gives 614400/262144 = 2 and a sample size of 3; an unknown
				// length (-1) gives 0, so the image is decoded at full size.
				scale= (int)(contentLength / defaultContentSize);
			}

			options = new BitmapFactory.Options();
			options.inPreferredConfig = Bitmap.Config.RGB_565;
			options.inSampleSize = scale + 1;

			bmp = BitmapFactory.decodeStream(is, null, options);
			
			is.close();
			is = null;
		} catch (MalformedURLException e) {
			Log.e(this.getClass().getSimpleName(), "fetchDrawable failed", e);
		} catch (IOException e) {
			Log.e(this.getClass().getSimpleName(), "fetchDrawable failed", e);
		}

		return bmp;
	}
	public void fetchDrawableOnThread(final String urlString,
			final ImageView imageView) {
		if (drawableMap.containsKey(urlString)) {
			imageView.setImageDrawable(drawableMap.get(urlString));
		}

		// The handler is bound to the calling thread's looper, so it runs saveFile on that thread.
		final String target = filename;
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message message) {
				// A result is dropped when another file was requested while the download was
				// running.
				if (target == null ? filename == null : target.equals(filename))
					saveFile((Bitmap) message.obj);
				message.obj = null;
			}
		};

		Thread thread = new Thread() {
			@Override
			public void run() {
				Bitmap bitmap= fetchBitmap(urlString);
				Message message = handler.obtainMessage(1, bitmap);
				handler.sendMessage(message);
			}
		};
		thread.start();
	}
	protected void saveFile(ImageView imageView) {
		// The JPEG quality depends on height: 400 px gives 100/4 = 25, and heights under 100 px or
		// of 10000 px and above fall to 1.
		if ((filename != null) && (filename.length() > 4)) {
			imageView.setDrawingCacheEnabled(true);
			
			Bitmap	bmp = imageView.getDrawingCache();
			File 	file = new File(filename);
			if (file.exists())
				file.delete();

			try {
				file.createNewFile();
				FileOutputStream fos = new FileOutputStream(file);

				int zoomScale = 1;
				int tmpScale = bmp.getHeight() / 100;
				if (tmpScale > 0)
					zoomScale = 100 / tmpScale;
				if (zoomScale < 1)
					zoomScale = 1;
				
				bmp.compress(Bitmap.CompressFormat.JPEG, zoomScale, fos);
				
				fos.flush();
				fos.close();
			} catch (FileNotFoundException e) {
				Log.d("#############", String.format("FileNotFoundException %s", filename));
				e.printStackTrace();
			} catch (IOException e) {
				Log.d("#############", String.format("IOException %s", filename));
				e.printStackTrace();
			}
		}
	}
	/**
	 * Scale factor is zoomScale/50: a 600x400 bitmap gets 100/4 = 25 and becomes 300x200, a 150 px
	 * high one gets 100 and doubles, and under 100 px it keeps 50 and its size. The drawable must
	 * be a BitmapDrawable, or the cast throws.
	 */
	protected boolean saveFile(final Drawable draw) {
		boolean		bUpdated = false;
		
		if ((draw != null) && (filename != null) && (filename.length() > 4)) {
			Bitmap	bmp = ((BitmapDrawable)draw).getBitmap();
			int zoomScale = 50;	// under 100 px: kept at its size
			int tmpScale = bmp.getHeight() / 100;
			if (tmpScale > 0)
				zoomScale = 100 / tmpScale;
			if (zoomScale < 1)
				zoomScale = 1;
			
			int w= bmp.getRowBytes() * bmp.getHeight();
			
			bmp = Bitmap.createScaledBitmap(bmp, Math.max(1, bmp.getWidth()*zoomScale/50), Math.max(1, bmp.getHeight()*zoomScale/50), true);
			int w2 = bmp.getRowBytes() * bmp.getHeight();
			
			File 	file = new File(filename);
			if (file.exists())
				file.delete();

			try {
				file.createNewFile();
				FileOutputStream fos = new FileOutputStream(file);
				bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				
				fos.flush();
				fos.close();
			} catch (FileNotFoundException e) {
				Log.d("#############", String.format("FileNotFoundException %s", filename));
				e.printStackTrace();
				return bUpdated;
			} catch (IOException e) {
				Log.d("#############", String.format("IOException %s", filename));
				e.printStackTrace();
				return bUpdated;
			}
			this.imageView.setImageBitmap(bmp);
			bUpdated = true;
		}
		return bUpdated;
	}
	/**
	 * Returns false when the bitmap is null or the file cannot be written; any existing file at
	 * the path is deleted first.
	 */
	protected boolean saveFile(Bitmap bitmap) {
		boolean		bUpdated = true;
		
		if (bitmap == null)
			return false;
		
		if (imageView != null) {
			bitmap = ScaledBitmap(bitmap);
		}
		
		File 	file = new File(filename);
		if (file.exists())
			file.delete();

		try {
			file.createNewFile();
			FileOutputStream fos = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			
			fos.flush();
			fos.close();
		} catch (FileNotFoundException e) {
			Log.d("#############", String.format("FileNotFoundException %s", filename));
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			Log.d("#############", String.format("IOException %s", filename));
			e.printStackTrace();
			return false;
		}
		
		if (this.imageView != null) {
			this.imageView.setImageBitmap(bitmap);
		}
		return bUpdated;
	}
	/**
	 * Only shrinks, keeping the aspect ratio: a 1200x900 bitmap in a 300 px high view gets rate 3
	 * and becomes 400x300. A view not yet laid out (height 0) is treated as 100 px high.
	 */
	protected Bitmap ScaledBitmap(Bitmap bitmap) {
		int w= bitmap.getRowBytes() * bitmap.getHeight();
		
		int VH = bitmap.getHeight();
		int VW = bitmap.getWidth();
		
		int DH = imageView.getHeight();
		if (DH == 0)
			DH = 100;
		
		float rate = (float) VH / (float) DH;
		if (rate < 1)
			rate = 1;
		
		VW = (int) ((float) VW/rate);
		VH = (int) ((float) VH/rate);
		
		bitmap = Bitmap.createScaledBitmap(bitmap, VW, VH, true);
		w = bitmap.getRowBytes() * bitmap.getHeight();
		
		return bitmap;
	}
	/**
	 * The caller owns the returned stream and must close it; contentLength is overwritten on each
	 * call.
	 */
	protected synchronized InputStream fetch(String urlString) throws MalformedURLException,
			IOException {
		DefaultHttpClient httpClient = new DefaultHttpClient();

		HttpGet request = new HttpGet(urlString);
		HttpResponse response = httpClient.execute(request);

		this.contentLength = response.getEntity().getContentLength();


		return response.getEntity().getContent();
	}
}

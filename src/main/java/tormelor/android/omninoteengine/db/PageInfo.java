/*
 * Keeps one page's metadata (name, size, background type and path) and its bitmaps, saving the
 * metadata as JSON and the images as PNG files in the page's image folder. Bitmaps are shared
 * through BitmapCache, keyed by absolute file path or by background path. Getters take the cached
 * bitmap and recycle any different one held in a field; setters keep the new bitmap and put it in
 * the cache. save writes the JSON, then writes the draw and thumbnail PNGs only after setDrawImage
 * has marked the drawing changed. releaseResource recycles the held bitmaps and drops their cache
 * entries.
 */
package tormelor.android.omninoteengine.db;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.JsonWriter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import tormelor.android.omniutilengine.utils.StaticObject;

import org.json.JSONException;
import org.json.JSONObject;

public class PageInfo implements Jsonable {
	/**
	 * File names inside the page's image folder; the background name is used only by
	 * setBackgroundBitmap.
	 */
	private static final String sDefaultBackgroundName = "backImage.png";
	private static final String sDefaultDrawName = "drawImage.png";
	private static final String sDefaultThumbName = "thumbnail.png";
	private final Page page;
	private File drawImageFile;
	private File thumbImageFile;
	private String name;
	private int width;
	private int height;
	private String backGroundPath;
	/**
	 * One of "Style" (a drawable reference), "Image" or "PDF" (a file in the image folder); it
	 * decides how backGroundPath is built, saved and cached.
	 */
	private String backGroundType = "Style";
	/**
	 * Set by setDrawImage and cleared once the PNG on disk matches, so save skips rewriting
	 * unchanged images.
	 */
	private boolean isDrawImageChanged = false;
	private Bitmap drawImgBmp;
	private Bitmap bgImgBmp;
	private Bitmap thumbImgBmp;

	/**
	 * Writes a blank draw-image PNG at the page size so the file exists before any drawing; a
	 * write failure is thrown as IOException.
	 */
	public PageInfo(Page page, String name, int width, int height,
			String backGroundPath) throws IOException {
		this.page = page;
		this.name = name;
		this.width = width;
		this.height = height;
		this.backGroundPath = backGroundPath;
		this.backGroundType = "Style";
		// 產生Image路徑
		File imageFolder = JsonParser.getImageFolder(page.getUUID());
		drawImageFile = new File(imageFolder, sDefaultDrawName);
		thumbImageFile = new File(imageFolder, sDefaultThumbName);
		drawImageFile.createNewFile();
		FileOutputStream drawImageOutStream = new FileOutputStream(
				drawImageFile);
		/*
		 * 將圖片檔的背景設成透光
		 */
		if (drawImgBmp != null && !drawImgBmp.isRecycled()) {
			drawImgBmp.recycle();
			drawImgBmp = null;
		}
		// A new ARGB_8888 bitmap starts with every pixel transparent, so the saved PNG is an empty
		// transparent layer.
		drawImgBmp = Bitmap.createBitmap(width, height, Config.ARGB_8888);
		drawImgBmp.compress(CompressFormat.PNG, 100, drawImageOutStream);
		drawImageOutStream.close();
		// Recycled right after writing, so the field holds a recycled bitmap until getDrawImage or
		// setDrawImage replaces it; the isRecycled checks elsewhere avoid recycling it twice.
		drawImgBmp.recycle();
		isDrawImageChanged = false;

	}

	public PageInfo(Page page, JSONObject jsonObject) throws JSONException {
		this.page = page;
		this.name = jsonObject.getString(Name.PAGE_NAME);
		this.width = jsonObject.getInt(Name.WIDTH);
		this.height = jsonObject.getInt(Name.HEIGHT);

		JSONObject bgImageJsonObject = jsonObject
				.getJSONObject(Name.BACK_GROUND_IMAGE);
		this.backGroundType = bgImageJsonObject.getString(Name.BG_TYPE);

		// For a stored path "paper1" this gives "<package>:drawable/paper1"; save and getObject
		// strip it back to "paper1". A type other than these three leaves backGroundPath null.
		if (backGroundType.equals("Style")) {
			this.backGroundPath = JsonParser.getPackageName()
					+ ":drawable/"
					+ bgImageJsonObject
							.getString(PageInfo.Name.BG_PATH);
		} else if (this.backGroundType.equals("Image")
				|| backGroundType.equals("PDF")) {
			// File backgrounds are stored by bare name and resolved here to an absolute path in
			// the page's image folder.
			this.backGroundPath = new File(JsonParser.getImageFolder(page
					.getUUID()), bgImageJsonObject
					.getString(PageInfo.Name.BG_PATH)).getAbsolutePath();
		}
		File imageFolder = JsonParser.getImageFolder(page.getUUID());
		this.drawImageFile = new File(imageFolder, sDefaultDrawName);
		this.thumbImageFile = new File(imageFolder, sDefaultThumbName);
		if (drawImageFile.exists()) {
			if (drawImgBmp != null && !drawImgBmp.isRecycled()) {
				drawImgBmp.recycle();
				drawImgBmp = null;
			}
			drawImgBmp = BitmapFactory.decodeFile(drawImageFile
					.getAbsolutePath());
			// setDrawImage puts the decoded bitmap in the cache but also marks it changed, so the
			// flag is cleared below because it matches the file.
			setDrawImage(drawImgBmp);
		}
		isDrawImageChanged = false;

	}

	public void updateImage(Bitmap bm) {

	}

	/**
	 * Builds the same structure as save as a JSONObject, without writing any image files.
	 */
	public JSONObject getObject() throws JSONException {
		String backGroundPath;
		if (backGroundType.equals("Image")
				|| backGroundType.equals("PDF")) {
			backGroundPath = this.backGroundPath;
			JsonParser.getRelaytivePath(backGroundPath);
			// Keeps only the text after the last "/"; with no slash lastIndexOf gives -1, so the
			// whole string is kept.
			backGroundPath = backGroundPath.substring(backGroundPath
					.lastIndexOf("/") + 1);
		} else {// Style
			backGroundPath = this.backGroundPath;
			backGroundPath = backGroundPath.substring(backGroundPath
					.lastIndexOf("/") + 1);
		}
		JSONObject bgImageJsonObject = new JSONObject()
				.put(Name.BG_TYPE, backGroundType).put(Name.BG_PATH,
						backGroundPath);
		JSONObject object = new JSONObject().put(Name.PAGE_NAME, this.name)
				.put(Name.WIDTH, this.width).put(Name.HEIGHT, this.height)
				.put(Name.BACK_GROUND_IMAGE, bgImageJsonObject);
		return object;
	}

	@SuppressLint("NewApi")
	@Override
	public void save(JsonWriter jsonWriter) throws IOException {
		String backGroundPath;
		if (backGroundType.equals("Image")
				|| backGroundType.equals("PDF")) {
			backGroundPath = this.backGroundPath;
			backGroundPath = backGroundPath.substring(backGroundPath
					.lastIndexOf("/") + 1);
		} else {// Style
			backGroundPath = this.backGroundPath;
			backGroundPath = backGroundPath.substring(backGroundPath
					.lastIndexOf("/") + 1);
		}
		jsonWriter.beginObject()
				.name(Name.PAGE_NAME).value(this.name)
				.name(Name.WIDTH).value(this.width)
				.name(Name.HEIGHT).value(this.height)
				.name(Name.BACK_GROUND_IMAGE).beginObject()
				.name(Name.BG_TYPE).value(backGroundType)
				.name(Name.BG_PATH).value(backGroundPath)
				.endObject()
				.endObject();
		// Both bitmaps are taken again from the cache; if the cache has no draw image nothing is
		// written.
		drawImgBmp = getDrawImage();
		thumbImgBmp = getThumb();
		if (drawImgBmp != null && isDrawImageChanged) {
			FileOutputStream drawImageOutStream = new FileOutputStream(
					drawImageFile);
			FileOutputStream thumbImageOutStream = new FileOutputStream(
					thumbImageFile);
			drawImgBmp.compress(CompressFormat.PNG, 100, drawImageOutStream);
			// The thumbnail comes from getThumb, which may have just rendered it from the
			// background.
			thumbImgBmp.compress(CompressFormat.PNG, 100, thumbImageOutStream);
			drawImageOutStream.close();
			thumbImageOutStream.close();
			isDrawImageChanged = false;
		}
	}

	/**
	 * JSON keys shared by save, getObject and the JSON constructor, so a rename changes the stored
	 * format.
	 */
	public class Name {
		public static final String PAGE_NAME = "pageName";
		public static final String WIDTH = "width";
		public static final String HEIGHT = "height";
		public static final String BACK_GROUND_IMAGE = "backgroundImage";
		public static final String BG_TYPE = "type";
		public static final String BG_PATH = "path";
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	/**
	 * With a thumbnail file and a cached bitmap, that bitmap is used; otherwise a page-sized
	 * bitmap is drawn from the background. A differing bitmap held before is recycled in every
	 * case.
	 */
	public Bitmap getThumb() {// 如果沒有縮圖檔案的情況會產出縮圖
		if (thumbImageFile.exists()) {
			Bitmap tempThumBmp = BitmapCache.getInstance().get(
					thumbImageFile.getAbsolutePath());
			if (tempThumBmp != null) {
				if (thumbImgBmp != tempThumBmp) {// 若是已經有暫存的圖直接拿來用
					if (thumbImgBmp != null && !thumbImgBmp.isRecycled()) {
						thumbImgBmp.recycle();
						thumbImgBmp = null;
					}
					thumbImgBmp = tempThumBmp;
				}
			} else {// 沒拿到用背景畫出來
				if (thumbImgBmp != null && !thumbImgBmp.isRecycled()) {
					thumbImgBmp.recycle();
					thumbImgBmp = null;
				}
				thumbImgBmp = Bitmap.createBitmap(width, height,
						Config.ARGB_8888);
				Rect thumbBounds = new Rect(0, 0, width, height);
				Canvas thumbCanvas = new Canvas(thumbImgBmp);
				thumbCanvas.drawBitmap(getBackground(), null, thumbBounds,
						StaticObject.getFilterPaint());
			}
		} else {// 沒拿到用背景畫出來
			if (thumbImgBmp != null && !thumbImgBmp.isRecycled()) {
				thumbImgBmp.recycle();
				thumbImgBmp = null;
			}
			thumbImgBmp = Bitmap.createBitmap(width, height, Config.ARGB_8888);
			Rect thumbBounds = new Rect(0, 0, width, height);
			Canvas thumbCanvas = new Canvas(thumbImgBmp);
			thumbCanvas.drawBitmap(getBackground(), null, thumbBounds,
					StaticObject.getFilterPaint());
		}
		return thumbImgBmp;
	}
	
	/**
	 * Decodes the file each call with inSampleSize, so 4 gives a quarter of the width and height.
	 * The result is neither cached nor stored in thumbImgBmp; the fallback is the object
	 * getBackground returns, not a copy.
	 */
	public Bitmap getThumb(int inSampleSize) {// 如果沒有縮圖檔案的情況會回傳背景，不產出
		Bitmap bitmap;
		if (thumbImageFile.exists()){
			BitmapFactory.Options op = new BitmapFactory.Options();
			op.inSampleSize = inSampleSize;
			bitmap = BitmapFactory.decodeFile(
					thumbImageFile.getAbsolutePath(), op);
		}else{
			bitmap = getBackground();
		}
		return bitmap;
	}
	
	public File getThumbNailFile(){
		return thumbImageFile;
	}

	public String getBackgroundPath() {
		return backGroundPath;
	}

	public boolean isBackgroundStyle() {
		return backGroundType.equals("Style");
	}

	public void setThumb(Bitmap bm) {
		// Creating the empty file makes later getThumb calls use the cached bitmap instead of
		// redrawing from the background.
		if (!thumbImageFile.exists()) {
			try {
				thumbImageFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// A previously held different bitmap is recycled, so callers must stop using it.
		if (thumbImgBmp != bm) {
			if (thumbImgBmp != null && !thumbImgBmp.isRecycled()) {
				thumbImgBmp.recycle();
				thumbImgBmp = null;
			}
			thumbImgBmp = bm;
		}
		BitmapCache.getInstance().put(thumbImageFile.getAbsolutePath(),
				thumbImgBmp);

	}

	/**
	 * The cache entry wins over the field; with no entry the old bitmap is recycled and null is
	 * returned.
	 */
	public Bitmap getDrawImage() {
		Bitmap tempDrawBmp = BitmapCache.getInstance().get(
				drawImageFile.getAbsolutePath());
		if (drawImgBmp != tempDrawBmp) {// 若是已經有暫存的圖直接拿來用
			if (drawImgBmp != null && !drawImgBmp.isRecycled()) {
				drawImgBmp.recycle();
				drawImgBmp = null;
			}
			drawImgBmp = tempDrawBmp;
		}
		return drawImgBmp;
	}

	public void setDrawImage(Bitmap bm) {
		// Marked changed even when the same bitmap is passed, because its pixels may have been
		// drawn on.
		isDrawImageChanged = true;
		if (drawImgBmp != bm) {
			if (drawImgBmp != null && !drawImgBmp.isRecycled()) {
				drawImgBmp.recycle();
				drawImgBmp = null;
			}
			drawImgBmp = bm;
		}
		BitmapCache.getInstance().put(drawImageFile.getAbsolutePath(),
				drawImgBmp);
	}

	public Bitmap getBackground() {
		Bitmap bitmap;
		// Style backgrounds are read from the cache by their resource path and not kept in
		// bgImgBmp, so releaseResource does not recycle them.
		if (backGroundType.equals("Style")) {
			bitmap = BitmapCache.getInstance().get(backGroundPath);
		} else {
			Bitmap tempBgBmp = BitmapCache.getInstance().get(backGroundPath);
			if (bgImgBmp != tempBgBmp) {// 若是已經有暫存的圖直接拿來用
				if (bgImgBmp != null && !bgImgBmp.isRecycled()) {
					bgImgBmp.recycle();
					bgImgBmp = null;
				}
				bgImgBmp = tempBgBmp;
			}
			bitmap = bgImgBmp;
		}
		return bitmap;
	}

	public void setBackgroundResource(String name) {
		// A resource background is a style, whatever the page had before.
		backGroundPath = name;
		backGroundType = "Style";
	}

	/**
	 * The bitmap is written to a temp file and decoded back before it replaces backImage.png, so a
	 * failed write or unreadable PNG leaves the old background and returns false.
	 */
	public boolean setBackgroundBitmap(Bitmap bm) {
		boolean flag = false;
		File imageFolder = JsonParser.getImageFolder(page.getUUID());
		File backgroundFile = new File(imageFolder, sDefaultBackgroundName);
		File tempBackgroundFile = new File(imageFolder, "temp_"
				+ sDefaultBackgroundName);

		try {
			FileOutputStream fos = new FileOutputStream(tempBackgroundFile);
			bm.compress(CompressFormat.PNG, 100, fos);
			fos.close();
		} catch (FileNotFoundException e) {
			JsonParser.deleteFile(tempBackgroundFile);
			return flag;
		} catch (IOException e) {
			JsonParser.deleteFile(tempBackgroundFile);
			return flag;
		}
		Bitmap tempBgBmp = BitmapFactory.decodeFile(tempBackgroundFile
				.getAbsolutePath());
		if (tempBgBmp == null) {
			JsonParser.deleteFile(tempBackgroundFile);
		} else {// 圖片正常
			// The decoded copy only proves the file is readable, so it is recycled at once.
			tempBgBmp.recycle();
			tempBackgroundFile.renameTo(backgroundFile);
			backGroundType = "Image";
			backGroundPath = backgroundFile.getAbsolutePath();
			if (bgImgBmp != bm) {
				if (bgImgBmp != null && !bgImgBmp.isRecycled()) {
					bgImgBmp.recycle();
					bgImgBmp = null;
				}
				// The caller's bitmap itself becomes the cached background, so it must not be
				// recycled by the caller.
				bgImgBmp = bm;
			}
			BitmapCache.getInstance().put(backGroundPath, bm);
			flag = true;
		}
		return flag;
	}

	/**
	 * Clears to a blank transparent drawing marked changed, so the next save overwrites the draw
	 * PNG.
	 */
	public void resetImage() {
		releaseResource();
		if (drawImgBmp != null && !drawImgBmp.isRecycled()) {
			drawImgBmp.recycle();
			drawImgBmp = null;
		}
		if (thumbImgBmp != null && !thumbImgBmp.isRecycled()) {
			thumbImgBmp.recycle();
			thumbImgBmp = null;
		}
		drawImgBmp = Bitmap.createBitmap(width, height, Config.ARGB_8888);
		setDrawImage(drawImgBmp);
		// The thumbnail is redrawn from the background only when a thumbnail file already exists.
		if (thumbImageFile.exists()) {
			thumbImgBmp = Bitmap.createBitmap(width, height, Config.ARGB_8888);
			Rect thumbBounds = new Rect(0, 0, width, height);
			Canvas thumbCanvas = new Canvas(thumbImgBmp);
			thumbCanvas.drawBitmap(getBackground(), null, thumbBounds,
					StaticObject.getFilterPaint());
			setThumb(thumbImgBmp);
		}
	}

	public void releaseResource() {
		if (drawImgBmp != null && !drawImgBmp.isRecycled()) {
			drawImgBmp.recycle();
			drawImgBmp = null;
		}
		if (thumbImgBmp != null && !thumbImgBmp.isRecycled()) {
			thumbImgBmp.recycle();
			thumbImgBmp = null;
		}
		if (bgImgBmp != null && !bgImgBmp.isRecycled()) {
			bgImgBmp.recycle();
			bgImgBmp = null;
		}
		BitmapCache.getInstance().remove(drawImageFile.getAbsolutePath());
		BitmapCache.getInstance().remove(thumbImageFile.getAbsolutePath());
		// Style backgrounds stay in the cache; only file backgrounds are removed.
		if (!backGroundType.equals("Style")) {
			BitmapCache.getInstance().remove(backGroundPath);
		}
	}

	/**
	 * Deletes both files, then writes a blank draw PNG; with the thumbnail file gone, getThumb
	 * redraws it from the background.
	 */
	public void resetData() throws IOException {
		drawImageFile.delete();
		thumbImageFile.delete();
		drawImageFile.createNewFile();
		FileOutputStream drawImageOutStream = new FileOutputStream(
				drawImageFile);
		if (drawImgBmp != null && !drawImgBmp.isRecycled()) {
			drawImgBmp.recycle();
			drawImgBmp = null;
		}
		drawImgBmp = Bitmap.createBitmap(width, height, Config.ARGB_8888);
		drawImgBmp.compress(CompressFormat.PNG, 100, drawImageOutStream);
		drawImageOutStream.close();
		setDrawImage(drawImgBmp);
		// Cleared after setDrawImage because the blank image was already written to disk.
		isDrawImageChanged = false;
	}
}

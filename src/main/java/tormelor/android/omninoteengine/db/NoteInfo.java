/*
 * Round-trips a note's settings between memory and JSON. The JSON constructor and the
 * four-argument constructor fill the same fields, only the name and the background can change
 * afterwards, and save and getObject write identical keys and values.
 */
package tormelor.android.omninoteengine.db;

import android.annotation.SuppressLint;
import android.util.JsonWriter;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Name of a note, the size of its pages and the background of new pages. The background is held
 * as a full resource name ("<package>:drawable/style_01") and stored by its entry name only, as
 * PageInfo stores style backgrounds.
 */
public class NoteInfo implements Jsonable {
	private String noteName;
	private int pageWidth;
	private int pageHeight;
	private String pageResource;

	public NoteInfo(String noteName, int pageWidth, int pageHeight, String pageResource) {
		this.noteName = noteName;
		this.pageWidth = pageWidth;
		this.pageHeight = pageHeight;
		this.pageResource = pageResource;
	}

	public NoteInfo(JSONObject jsonObject) throws JSONException {
		this.noteName = jsonObject.getString(Name.NOTE_NAME);
		this.pageWidth = jsonObject.getInt(Name.PAGE_WIDTH);
		this.pageHeight = jsonObject.getInt(Name.PAGE_HEIGHT);
		// Rebuilds the full name with the current package, so entry style_01 becomes
		// "<package>:drawable/style_01"; a missing key throws JSONException.
		this.pageResource = JsonParser.getPackageName() + ":drawable/" + jsonObject.getString(Name.PAGE_RESOURCE);
	}

	public int getPageWidth() {
		return pageWidth;
	}

	public int getPageHeight() {
		return pageHeight;
	}

	public String getPageResource() {
		return pageResource;
	}

	public void setPageResource(String pageResource) {
		this.pageResource = pageResource;
	}

	public String getNoteName() {
		return noteName;
	}

	public void setNoteName(String noteName) {
		this.noteName = noteName;
	}

	private String getPageResourceEntry() {
		// Takes everything after the last slash. A name without a slash comes back whole, because
		// lastIndexOf gives -1 and substring then starts at 0.
		return pageResource.substring(pageResource.lastIndexOf("/") + 1);
	}

	@SuppressLint("NewApi")
	@Override
	public void save(JsonWriter jsonWriter) throws IOException {
		// Width and height are written as plain ints, the same values getObject puts, so either
		// output reads back through the JSON constructor.
		jsonWriter.beginObject()
				.name(Name.NOTE_NAME).value(noteName)
				.name(Name.PAGE_WIDTH).value(pageWidth)
				.name(Name.PAGE_HEIGHT).value(pageHeight)
				.name(Name.PAGE_RESOURCE).value(getPageResourceEntry())
				.endObject();
	}

	@Override
	public JSONObject getObject() throws JSONException {
		return new JSONObject().put(Name.NOTE_NAME, noteName).put(Name.PAGE_WIDTH, pageWidth)
				.put(Name.PAGE_HEIGHT, pageHeight).put(Name.PAGE_RESOURCE, getPageResourceEntry());
	}

	public class Name {
		public static final String NOTE_NAME = "noteName";
		public static final String PAGE_WIDTH = "pageWidth";
		public static final String PAGE_HEIGHT = "pageHeight";
		public static final String PAGE_RESOURCE = "pageResource";
	}
}

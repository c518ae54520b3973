package tormelor.android.omninoteengine.db;

import android.annotation.SuppressLint;
import android.util.JsonWriter;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The recording of a page: its run time in ms, the timeline of the page's strokes, and its audio
 * file. The audio file lies in the page folder, so copying, renaming or deleting the page folder
 * carries it along.
 */
public class RecordInfo implements Jsonable {
	private static final String sAudioFileName = "record.wav";
	private final Page page;
	private long runTime;

	public RecordInfo(Page page, long runTime) {
		this.page = page;
		this.runTime = runTime;
	}

	public RecordInfo(Page page, JSONObject jsonObject) throws JSONException {
		this.page = page;
		this.runTime = jsonObject.getLong(Name.RUN_TIME);
	}

	public long getRunTime() {
		return runTime;
	}

	public void setRunTime(long runTime) {
		this.runTime = runTime;
	}

	public File getAudioFile() {
		return new File(JsonParser.getPageFolder(page.getUUID()), sAudioFileName);
	}

	public void resetData() {
		runTime = 0;
		getAudioFile().delete();
	}

	@SuppressLint("NewApi")
	@Override
	public void save(JsonWriter jsonWriter) throws IOException {
		jsonWriter.beginObject().name(Name.RUN_TIME).value(runTime).endObject();
	}

	@Override
	public JSONObject getObject() throws JSONException {
		return new JSONObject().put(Name.RUN_TIME, runTime);
	}

	public class Name {
		public static final String RUN_TIME = "runTime";
	}
}

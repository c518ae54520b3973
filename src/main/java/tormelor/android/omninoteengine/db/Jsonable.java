package tormelor.android.omninoteengine.db;

import android.util.JsonWriter;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Something stored as JSON. save writes exactly one JSON value to the writer.
 */
public interface Jsonable {
	void save(JsonWriter jsonWriter) throws IOException;

	JSONObject getObject() throws JSONException;
}

/*
 * Carries an item's type and UUID, built from values or from a JSON object, and writes them back
 * through either JsonWriter or JSONObject under the same two keys.
 */
package tormelor.android.omninoteengine.db;

import android.annotation.SuppressLint;
import android.util.JsonWriter;

import java.io.IOException;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One entry of a pack or of the board: the type of the item and its id.
 */
public class InsertableItem implements Jsonable {
	public enum ItemType {
		NOTE, PAGE, PACK
	}

	private final ItemType type;
	private final UUID id;

	public InsertableItem(ItemType type, UUID id) {
		this.type = type;
		this.id = id;
	}

	public InsertableItem(JSONObject jsonObject) throws JSONException {
		try {
			this.type = ItemType.valueOf(jsonObject.getString(Name.TYPE));
			this.id = UUID.fromString(jsonObject.getString(Name.ID));
		} catch (IllegalArgumentException e) {
			throw new JSONException(e.getMessage());
		}
	}

	public ItemType getType() {
		return type;
	}

	public String getId() {
		return id.toString();
	}

	@SuppressLint("NewApi")
	@Override
	public void save(JsonWriter jsonWriter) throws IOException {
		jsonWriter.beginObject().name(Name.TYPE).value(type.name()).name(Name.ID).value(getId()).endObject();
	}

	@Override
	public JSONObject getObject() throws JSONException {
		return new JSONObject().put(Name.TYPE, type.name()).put(Name.ID, getId());
	}

	public class Name {
		public static final String TYPE = "type";
		public static final String ID = "id";
	}
}

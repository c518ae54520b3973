/*
 * Streams a page's event file into OLEvent objects. parse walks the top-level array, parseEvent
 * reads each event's times and action, and parseAction reads the stroke fields and vertex triples.
 * All three consume tokens from one shared parser, so each helper must stop on the token that
 * closes what it read.
 */
package tormelor.android.omninoteengine.db;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonToken;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;

import tormelor.android.omninoteengine.db.infostruct.LineAction;
import tormelor.android.omninoteengine.db.infostruct.LineVertex;
import tormelor.android.omninoteengine.db.infostruct.OLEvent;

/**
 * Reads OLEvents.json, the array Page.saveEvent writes, with a streaming parser. A missing or
 * empty file gives an empty list.
 */
public class OLEventParser {
	private static final JsonFactory jsonFactory = new JsonFactory();

	public static LinkedList<OLEvent> parse(File file) throws JsonParseException, IOException {
		LinkedList<OLEvent> events = new LinkedList<OLEvent>();
		if (!file.exists()) {
			return events;
		}
		com.fasterxml.jackson.core.JsonParser parser = jsonFactory.createParser(file);
		try {
			// A file whose first token is not an array yields the empty list, and an empty file
			// counts, since nextToken gives null; the finally still closes the parser.
			if (parser.nextToken() != JsonToken.START_ARRAY) {
				return events;
			}
			// Ends at END_ARRAY, or at the first element that is not an object, and nothing after
			// that element is read.
			while (parser.nextToken() == JsonToken.START_OBJECT) {
				events.add(parseEvent(parser));
			}
		} finally {
			parser.close();
		}
		return events;
	}

	private static OLEvent parseEvent(com.fasterxml.jackson.core.JsonParser parser) throws IOException {
		long startTime = 0, endTime = 0;
		LineAction action = null;
		while (parser.nextToken() == JsonToken.FIELD_NAME) {
			String name = parser.currentName();
			// Steps onto the value so the branches can read it; skipChildren passes over an
			// unknown object or array and leaves a scalar where it is.
			parser.nextToken();
			if (OLEvent.Name.START_TIME.equals(name)) {
				startTime = parser.getLongValue();
			} else if (OLEvent.Name.END_TIME.equals(name)) {
				endTime = parser.getLongValue();
			} else if (OLEvent.Name.ACTION.equals(name)) {
				action = parseAction(parser);
			} else {
				parser.skipChildren();
			}
		}
		// Missing times stay 0, but an event without an action fails the whole parse.
		if (action == null) {
			throw new JsonParseException(parser, "event without action");
		}
		return new OLEvent(startTime, endTime, action);
	}

	private static LineAction parseAction(com.fasterxml.jackson.core.JsonParser parser) throws IOException {
		String actionName = LineAction.LINE;
		int penType = 0, color = 0;
		float penSize = 0;
		ArrayList<LineVertex> vertices = new ArrayList<LineVertex>();
		while (parser.nextToken() == JsonToken.FIELD_NAME) {
			String name = parser.currentName();
			parser.nextToken();
			if (LineAction.Name.NAME.equals(name)) {
				actionName = parser.getText();
			} else if (LineAction.Name.PEN_TYPE.equals(name)) {
				penType = parser.getIntValue();
			} else if (LineAction.Name.PEN_SIZE.equals(name)) {
				penSize = parser.getFloatValue();
			} else if (LineAction.Name.COLOR.equals(name)) {
				color = parser.getIntValue();
			} else if (LineAction.Name.VERTICES.equals(name)) {
				// Each vertex is an [x, y, time] array, and the last nextToken steps onto its
				// END_ARRAY, so the loop's own nextToken reaches the next vertex or the list's
				// END_ARRAY.
				while (parser.nextToken() == JsonToken.START_ARRAY) {
					parser.nextToken();
					float x = parser.getFloatValue();
					parser.nextToken();
					float y = parser.getFloatValue();
					parser.nextToken();
					long time = parser.getLongValue();
					parser.nextToken();
					vertices.add(new LineVertex(x, y, time));
				}
			} else {
				parser.skipChildren();
			}
		}
		return new LineAction(actionName, penType, penSize, color, vertices);
	}
}

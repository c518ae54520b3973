package tormelor.android.omninoteengine.db.infostruct;

import android.annotation.SuppressLint;
import android.util.JsonWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * A stroke: pen type (99 eraser, 100 pen, 101 brush, 102 marker, 103 highlighter), pen size as a
 * fraction of the maximum pen width, colour, and its vertices in time order. An "AllClear" action
 * is a LineAction of that name whose vertex gives the time of the clear.
 */
public class LineAction implements ActionInfo {
	public static final String LINE = "line";

	private final String actionName;
	private final int penType;
	private final float penSize;
	private final int color;
	private final ArrayList<LineVertex> vertices;
	private int cursor = 0;

	public LineAction(String actionName, int penType, float penSize, int color, List<LineVertex> vertices) {
		this.actionName = actionName;
		this.penType = penType;
		this.penSize = penSize;
		this.color = color;
		this.vertices = new ArrayList<LineVertex>(vertices);
	}

	@Override
	public String getActionName() {
		return actionName;
	}

	@Override
	public void reset() {
		cursor = 0;
	}

	public boolean isStart() {
		return cursor == 0;
	}

	public boolean hasNext() {
		return cursor < vertices.size();
	}

	/** Returns the vertex at the cursor and moves the cursor on. */
	public LineVertex getNext() {
		return vertices.get(cursor++);
	}

	/** Moves the cursor back one vertex and returns the vertex there. */
	public LineVertex getPrev() {
		return vertices.get(--cursor);
	}

	public int getPenType() {
		return penType;
	}

	public float getPenSize() {
		return penSize;
	}

	public int getColor() {
		return color;
	}

	long getStartTime() {
		return vertices.get(0).getTime();
	}

	long getEndTime() {
		return vertices.get(vertices.size() - 1).getTime();
	}

	/**
	 * The vertices with fromTime <= time < toTime, moved earlier by gap, as a new action.
	 */
	LineAction part(long fromTime, long toTime, long gap) {
		ArrayList<LineVertex> part = new ArrayList<LineVertex>();
		for (LineVertex v : vertices) {
			if (v.getTime() >= fromTime && v.getTime() < toTime)
				part.add(new LineVertex(v.getX(), v.getY(), v.getTime() - gap));
		}
		return new LineAction(actionName, penType, penSize, color, part);
	}

	@SuppressLint("NewApi")
	void save(JsonWriter jsonWriter) throws IOException {
		jsonWriter.beginObject().name(Name.NAME).value(actionName).name(Name.PEN_TYPE).value(penType)
				.name(Name.PEN_SIZE).value(penSize).name(Name.COLOR).value(color)
				.name(Name.VERTICES).beginArray();
		for (LineVertex v : vertices) {
			jsonWriter.beginArray().value(v.getX()).value(v.getY()).value(v.getTime()).endArray();
		}
		jsonWriter.endArray().endObject();
	}

	public class Name {
		public static final String NAME = "name";
		public static final String PEN_TYPE = "penType";
		public static final String PEN_SIZE = "penSize";
		public static final String COLOR = "color";
		public static final String VERTICES = "vertices";
	}

	public static class LineActionBuilder {
		private LineColor lineColor = new LineColor(0);
		private float penSize;
		private int penType;
		private final ArrayList<LineVertex> vertices = new ArrayList<LineVertex>();

		public LineActionBuilder setLineColor(LineColor lineColor) {
			this.lineColor = lineColor;
			return this;
		}

		public LineActionBuilder setPenSize(float penSize) {
			this.penSize = penSize;
			return this;
		}

		public LineActionBuilder setPenType(int penType) {
			this.penType = penType;
			return this;
		}

		public void addVertex(LineVertex vertex) {
			vertices.add(vertex);
		}

		public LineAction build() {
			return new LineAction(LINE, penType, penSize, lineColor.getColor(), vertices);
		}

		public long getStartTime() {
			return vertices.get(0).getTime();
		}

		public long getEndTime() {
			return vertices.get(vertices.size() - 1).getTime();
		}
	}
}

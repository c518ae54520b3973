package tormelor.android.omninoteengine.db.infostruct;

import android.annotation.SuppressLint;
import android.util.JsonWriter;

import java.io.IOException;

/**
 * One recorded event of a page: its start and end time on the page timeline and its action.
 */
public class OLEvent {
	private final long startTime;
	private final long endTime;
	private final ActionInfo actionInfo;

	public OLEvent(long startTime, long endTime, ActionInfo actionInfo) {
		this.startTime = startTime;
		this.endTime = endTime;
		this.actionInfo = actionInfo;
	}

	public long getStartTime() {
		return startTime;
	}

	public long getEndTime() {
		return endTime;
	}

	public ActionInfo getActionInfo() {
		return actionInfo;
	}

	/** A copy with every time moved earlier by gap. */
	public OLEvent pullTime(long gap) {
		LineAction action = ((LineAction) actionInfo).part(Long.MIN_VALUE, Long.MAX_VALUE, gap);
		return new OLEvent(startTime - gap, endTime - gap, action);
	}

	/** The part from cutEnd on, moved earlier by gap. */
	public OLEvent cutEndTime(long cutEnd, long gap) {
		LineAction action = ((LineAction) actionInfo).part(cutEnd, Long.MAX_VALUE, gap);
		return new OLEvent(action.getStartTime(), endTime - gap, action);
	}

	/** [0] the part before cutStart, [1] the part from cutStart on. */
	public OLEvent[] cutStartTime(long cutStart) {
		LineAction before = ((LineAction) actionInfo).part(Long.MIN_VALUE, cutStart, 0);
		LineAction after = ((LineAction) actionInfo).part(cutStart, Long.MAX_VALUE, 0);
		return new OLEvent[] { new OLEvent(startTime, before.getEndTime(), before),
				new OLEvent(after.getStartTime(), endTime, after) };
	}

	@SuppressLint("NewApi")
	public void save(JsonWriter jsonWriter) throws IOException {
		jsonWriter.beginObject().name(Name.START_TIME).value(startTime).name(Name.END_TIME).value(endTime)
				.name(Name.ACTION);
		((LineAction) actionInfo).save(jsonWriter);
		jsonWriter.endObject();
	}

	public class Name {
		public static final String START_TIME = "startTime";
		public static final String END_TIME = "endTime";
		public static final String ACTION = "action";
	}
}

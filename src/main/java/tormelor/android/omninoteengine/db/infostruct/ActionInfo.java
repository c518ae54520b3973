package tormelor.android.omninoteengine.db.infostruct;

/**
 * What an event does when it is played. Playback keeps its cursor in the action itself.
 */
public interface ActionInfo {
	/** "line" for a stroke, "AllClear" for a clear of the drawing. */
	String getActionName();

	/** Puts the playback cursor back to the start. */
	void reset();
}

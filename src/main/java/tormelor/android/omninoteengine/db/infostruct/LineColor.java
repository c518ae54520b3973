/*
 * Holds one immutable int colour, passed in as ARGB.
 */
package tormelor.android.omninoteengine.db.infostruct;

public class LineColor {
	private final int color;

	public LineColor(int argb) {
		this.color = argb;
	}

	public int getColor() {
		return color;
	}
}

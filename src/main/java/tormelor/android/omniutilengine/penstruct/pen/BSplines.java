package tormelor.android.omniutilengine.penstruct.pen;

/**
 * Pen and marker: a smooth stroke of even width in the pen's colour.
 */
public class BSplines extends Splines {
	@Override
	public boolean isNeedDirectBitmap() {
		return false;
	}
}

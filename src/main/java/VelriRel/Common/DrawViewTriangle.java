/*
 * A custom view that paints one small filled triangle, with its colour and placement chosen by a
 * position code given at construction. Code 0 puts it near the bottom-right corner, code 1 at a
 * fixed spot on the left edge, and any other value at the vertical middle of the left edge.
 */
package VelriRel.Common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

public class DrawViewTriangle extends View {
	Paint paint = new Paint();
	private int m_position = 0;

	public DrawViewTriangle(Context context) {
		super(context);
	}

	/**
	 * The position code picks the paint colour here, and onDraw repeats the same choice, so a new
	 * code must be added in both places.
	 */
	public DrawViewTriangle(Context context, int position) {
		super(context);
		m_position = position;
		if (m_position == 0)
			paint.setColor(Color.argb(255, 0, 128, 198));
		else if (m_position == 1)
			paint.setColor(Color.argb(255, 0, 146, 224));
		else
			paint.setColor(Color.argb(255, 245, 245, 245));

		paint.setStyle(Paint.Style.FILL);
	}

	@Override
	public void onDraw(Canvas canvas) {
		// This is the triangle's leg size in pixels. The points array holds three x,y pairs, so
		// the vertex count of 6 counts floats, not vertices.
		int _h = 15;
		int x = 0, y = 0;

		if (m_position == 0) {
			int color = Color.argb(255, 0, 128, 198);
			int[] colors = { color, color, color, Color.BLACK, Color.BLACK,
					Color.BLACK };
			// For example, on a 100x80 view y is 65 and x is 100, giving the corners (100,65),
			// (85,65) and (85,35), a right angle at the bottom that points upward.
			y = getHeight() - _h;
			x = getWidth();
			float[] points = { x, y, x - _h, y, x - _h, y - 30 };
			canvas.drawVertices(Canvas.VertexMode.TRIANGLES, 6, points, 0, null, 0,
					colors, 0, null, 0, 0, paint);
		} else if (m_position == 1) {
			int color = Color.argb(255, 0, 146, 224);
			int[] colors = { color, color, color, Color.BLACK, Color.BLACK,
					Color.BLACK };

			float[] points = { 0, 47, _h, 47, _h, 62 };
			canvas.drawVertices(Canvas.VertexMode.TRIANGLES, 6, points, 0, null, 0,
					colors, 0, null, 0, 0, paint);
		} else {
			int color = Color.argb(255, 245, 245, 245);
			int[] colors = { color, color, color, Color.BLACK, Color.BLACK,
					Color.BLACK };
			y = getHeight() / 2 - _h;
			x = getWidth();
			float[] points = { _h, y, 0, y + _h, _h, y + 30 };
			canvas.drawVertices(Canvas.VertexMode.TRIANGLES, 6, points, 0, null, 0,
					colors, 0, null, 0, 0, paint);
		}
	}
}

/*
 * Describes one stroke sample as a circle with a centre, a radius, a pressure, a velocity and an
 * alpha mode. It can report its bounds as an integer Rect padded by 2 pixels or as an exact RectF.
 * It draws itself either on a Canvas with a caller's Paint, or straight into a Bitmap through
 * DrawUtils with an alpha chosen by the mode.
 */
package tormelor.android.omniutilengine.penstruct;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import tormelor.android.omniutilengine.draw.DrawUtils;

public class DrawPoint {

    private float pressure;
    private float velocity;
    private float radius;

    private float x;
    private float y;

    private AlphaRateState currentAlphaRateState;

    public enum AlphaRateState {
        // 압력의 영향에 따른 Alpha 값 적용
        PRESSURE,
        // 고정 Alpha 값 적용
        VELOCITY,
    }

    public DrawPoint(float x, float y, float radius, float pressure, float velocity, AlphaRateState state) {
        this.x = x;
        this.y = y;
        this.radius = radius;
        this.pressure = pressure;
        this.velocity = velocity;
        this.currentAlphaRateState = state;
    }


    public Rect getBounds() {
        // The circle's box is grown by 2 pixels on each side and cast to int, which truncates
        // toward zero. For example, x = 10.7 and radius 3 give left (int) 5.7 = 5 and right (int)
        // 15.7 = 15.
        int left = (int) (x - radius - 2);
        int top = (int) (y - radius - 2);
        int right = (int) (x + radius + 2);
        int bottom = (int) (y + radius + 2);

        return new Rect(left, top, right, bottom);
    }

    /**
     * Exact float bounds with no padding.
     */
    public RectF getBoundsF() {
        float left = x - radius;
        float top = y - radius;
        float right = x + radius;
        float bottom = y + radius;

        return new RectF(left, top, right, bottom);
    }

    /**
     * Gives the same padded bounds for a circle that has not been wrapped in a DrawPoint.
     */
    public static Rect getBounds(float x, float y, float radius) {
        int left = (int) (x - radius - 2);
        int top = (int) (y - radius - 2);
        int right = (int) (x + radius + 2);
        int bottom = (int) (y + radius + 2);

        return new Rect(left, top, right, bottom);
    }

    public float getRadius() {
        return radius;
    }

    /**
     * The Paint is used as it is given; pressure and the alpha mode play no part here.
     */
    public void drawPoint(Canvas canvas, Paint paint) {
        canvas.drawCircle(x, y, radius, paint);
    }

    public void drawPoint(Bitmap bitmap, int color) {
        // Color Setting
        int alpha = Color.alpha(color);
        switch (this.currentAlphaRateState) {
            // 압력의 영향에 따른 Alpha 값 적용
            case PRESSURE:
                // The colour's alpha is scaled by pressure; for example, alpha 200 with pressure
                // 0.5 gives 100.
                alpha = (int) ((float) alpha * this.pressure);
                break;

            // 고정 Alpha 값 적용
            case VELOCITY:
                // The colour's own alpha is ignored and a fixed 130 is used instead.
                alpha = 130;
                break;

            default:
                break;
        }

        // ARGB
        color = ((alpha << 24) & 0xFF000000) | (color & 0x00FFFFFF);

        DrawUtils.drawCircle(bitmap, x, y, null, radius, color);
    }
}

/*
 * Holds the pen manager and current pen for a pen SDK, and maps pen coordinates onto view
 * coordinates by linear interpolation between two pairs of reference points. initPenManager must
 * run first to obtain the manager for a context. setOriginBaseData stores the view pair and
 * setOriginPenData stores the pen pair, each logging the stored points under the PenTrace tag.
 * getMappedPostion reads all four points, so both setters must have been called before it.
 * isConnected is not changed in this class.
 */
package tormelor.android.omniutilengine.hw_pen;

import android.content.Context;
import android.graphics.PointF;
import android.util.Log;

import com.rallavio.sdk.pen.PGPen;
import com.rallavio.sdk.pen.PenManager;

public class PenGenPenCtrl {

    public static PenManager mPenManager;
    public static PGPen mCurrentPen;
    public static boolean isConnected = false;

    public static void initPenManager(Context context) {
        mPenManager = PenManager.GetInstance(context);
        // Each call replaces the current pen with a new, empty PGPen.
        mCurrentPen = new PGPen();
    }

    /**
     * 펜 터치 좌표 계산을 위한 변수
     */
    private static PointF originFirstPoint;
    private static PointF originSecondPoint;

    private static PointF penFirstPoint;
    private static PointF penSecondPoint;

    public static void setOriginBaseData(float pointX1, float pointY1, float pointX2, float pointY2) {
        originFirstPoint = new PointF(pointX1, pointY1);
        originSecondPoint = new PointF(pointX2, pointY2);

        Log.i("PenTrace", "setOriginBaseData - originFirstPoint : " + originFirstPoint + ", originSecondPoint : " + originSecondPoint);
    }

    public static void setOriginPenData(float pointX1, float pointY1, float pointX2, float pointY2) {
        penFirstPoint = new PointF(pointX1, pointY1);
        penSecondPoint = new PointF(pointX2, pointY2);

        Log.i("PenTrace", "setOriginPenData - penFirstPoint : " + penFirstPoint + ", penSecondPoint : " + penSecondPoint);
    }

    public static PointF getMappedPostion(float x, float y) {
        float mappedX = 0f;
        float mappedY = 0f;
        // A non-negative product of the pen deltas means the pen axes line up with the view axes.
        // For example, pen (100,100)-(500,300) with view (0,0)-(800,400) maps (300,200) to (300 -
        // 100) * 800 / 400 = 400 and (200 - 100) * 400 / 200 = 200.
        if ((penSecondPoint.x - penFirstPoint.x) * (penSecondPoint.y - penFirstPoint.y) >= 0) {
            mappedX = ((x - penFirstPoint.x) * (originSecondPoint.x - originFirstPoint.x) / (penSecondPoint.x - penFirstPoint.x)) + originFirstPoint.x;
            mappedY = ((y - penFirstPoint.y) * (originSecondPoint.y - originFirstPoint.y) / (penSecondPoint.y - penFirstPoint.y)) + originFirstPoint.y;
        } else {
            // Opposite signs mean the pen is turned, so pen y is scaled into view x and pen x into
            // view y.
            mappedX = ((y - penFirstPoint.y) * (originSecondPoint.x - originFirstPoint.x) / (penSecondPoint.y - penFirstPoint.y)) + originFirstPoint.x;
            mappedY = ((x - penFirstPoint.x) * (originSecondPoint.y - originFirstPoint.y) / (penSecondPoint.x - penFirstPoint.x)) + originFirstPoint.y;
        }

        return new PointF(mappedX, mappedY);
    }


}

/*
 * Connects a pen through the neolab SDK and turns pen coordinates into view coordinates by linear
 * interpolation between two pairs of reference points. startUp gets the SDK controller, starts it
 * and registers the listener before asking to connect to the given address. setOriginBaseData
 * stores the view points and setOriginPenData stores the pen points; both must be called before
 * getMappedPostion, which reads all four. isConnected is not changed anywhere in this class.
 */
package tormelor.android.omniutilengine.hw_pen;

import android.graphics.PointF;

import kr.neolab.sdk.pen.IPenCtrl;
import kr.neolab.sdk.pen.PenCtrl;
import kr.neolab.sdk.pen.penmsg.IPenMsgListener;

public class NeoLabPenCtrl {
    public static IPenCtrl iPenCtrl;
    public static boolean isConnected = false;

    public static void startUp(String macAddress, IPenMsgListener penMsgListener) {
        iPenCtrl = PenCtrl.getInstance();
        iPenCtrl.startup();
        // The listener is registered before connect is requested, so it is already in place for
        // whatever the connection reports.
        iPenCtrl.setListener(penMsgListener);
        iPenCtrl.connect(macAddress);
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
    }

    public static void setOriginPenData(float pointX1, float pointY1, float pointX2, float pointY2) {
        penFirstPoint = new PointF(pointX1, pointY1);
        penSecondPoint = new PointF(pointX2, pointY2);
    }

    public static PointF getMappedPostion(float x, float y) {
        float mappedX = 0f;
        float mappedY = 0f;
        // Pen deltas with the same sign keep the axes as they are; opposite signs mean pen y feeds
        // view x and pen x feeds view y. Each pen span is a divisor, so the two pen points must
        // differ on both axes.
        if ((penSecondPoint.x - penFirstPoint.x) * (penSecondPoint.y - penFirstPoint.y) >= 0) {
            mappedX = ((x - penFirstPoint.x) * (originSecondPoint.x - originFirstPoint.x) / (penSecondPoint.x - penFirstPoint.x)) + originFirstPoint.x;
            mappedY = ((y - penFirstPoint.y) * (originSecondPoint.y - originFirstPoint.y) / (penSecondPoint.y - penFirstPoint.y)) + originFirstPoint.y;
        } else {
            mappedX = ((y - penFirstPoint.y) * (originSecondPoint.x - originFirstPoint.x) / (penSecondPoint.y - penFirstPoint.y)) + originFirstPoint.x;
            mappedY = ((x - penFirstPoint.x) * (originSecondPoint.y - originFirstPoint.y) / (penSecondPoint.x - penFirstPoint.x)) + originFirstPoint.y;
        }
        return new PointF(mappedX, mappedY);
    }
}

/*
 * Keeps static, shared state for a pen driven through PNFPenController and maps pen coordinates
 * onto view coordinates. Callers first store two view reference points with setOriginBaseData and
 * then the matching two pen points with setOriginPenData, which also derives markerPenWidth from
 * how the view span compares with the pen span. getMappedPostion then places each pen sample by
 * linear interpolation between those pairs. The order matters: setOriginPenData reads the view
 * points, and getMappedPostion also reads penController, so any of them still null makes the call
 * throw.
 */
package tormelor.android.omniutilengine.hw_pen;

import android.graphics.PointF;

import com.pnf.bt.lib.PNFPenController;

import java.util.Date;

public class EquilPenCtrl {

    public static PNFPenController penController = null;

    // Pen Tip 입력 처리 관련 변수
    public static int writeAreaWidth = 0;
    public static int writeAreaHeight = 0;
    public static float markerPenWidth = 10.0f;
    private static float markerPenBaseWidthFromDevice = 15f;

    public static boolean isEquilConnected = false;

    public static long GetCurrentSec() {
        Date date = new Date();
        // Milliseconds since the epoch are divided by 1000, which truncates to whole seconds.
        return date.getTime() / 1000L;
    }


    /**
     * 펜 터치 좌표 계산을 위한 변수
     */
    private static PointF originFirstPoint;
    private static PointF originSecondPoint;

    private static PointF penFirstPoint;
    private static PointF penSecondPoint;

    public static long penDownTime = 0L;

    /**
     * 펜 좌표와 view 상의 좌표와의 관계를 계산하기 위한 view 기준점을 저장한다.
     */
    public static void setOriginBaseData(float pointX1, float pointY1, float pointX2, float pointY2) {
        originFirstPoint = new PointF(pointX1, pointY1);
        originSecondPoint = new PointF(pointX2, pointY2);
    }

    /**
     * 펜 기준점을 저장하고 펜 좌표와 view 상의 좌표 비율로 마커 펜 두께를 계산한다.
     */
    public static void setOriginPenData(float pointX1, float pointY1, float pointX2, float pointY2) {
        penFirstPoint = new PointF(pointX1, pointY1);
        penSecondPoint = new PointF(pointX2, pointY2);

        // The base width is scaled by the view span over the pen span on each axis, and the two
        // results are averaged; for example, a view span of 300 over a pen span of 600 gives 300 *
        // 15 / 600 = 7.5. The two pen points must differ on both axes, because each pen span is a
        // divisor.
        float penWidthX = Math.abs(originSecondPoint.x - originFirstPoint.x) * markerPenBaseWidthFromDevice / Math.abs(penSecondPoint.x - penFirstPoint.x);
        float penWidthY = Math.abs(originSecondPoint.y - originFirstPoint.y) * markerPenBaseWidthFromDevice / Math.abs(penSecondPoint.y - penFirstPoint.y);
        markerPenWidth = (penWidthX + penWidthY) / 2;
    }

    /**
     * 펜 좌표를 선형 보간하여 view 상의 좌표로 변환한다.
     */
    public static PointF getMappedPostion(float x, float y) {
        // 펜의 장착 위치 에 따라 펜의 좌표는 90도 회전될 수 있다.
        float mappedX = 0f;
        float mappedY = 0f;

        // Model code 4 decides whether the axes are swapped by which pen span is wider; every
        // other model decides by the sign of the product of the pen deltas.
        if (penController.getModelCode() != 4) {
            // Deltas with the same sign keep the axes as they are. For example, pen
            // (0,0)-(600,800) with view (0,0)-(300,400) maps x = 300 to (300 - 0) * 300 / 600 + 0
            // = 150.
            if ((penSecondPoint.x - penFirstPoint.x) * (penSecondPoint.y - penFirstPoint.y) >= 0) {
                mappedX = ((x - penFirstPoint.x) * (originSecondPoint.x - originFirstPoint.x) / (penSecondPoint.x - penFirstPoint.x)) + originFirstPoint.x;
                mappedY = ((y - penFirstPoint.y) * (originSecondPoint.y - originFirstPoint.y) / (penSecondPoint.y - penFirstPoint.y)) + originFirstPoint.y;
            } else {
                mappedX = ((y - penFirstPoint.y) * (originSecondPoint.x - originFirstPoint.x) / (penSecondPoint.y - penFirstPoint.y)) + originFirstPoint.x;
                mappedY = ((x - penFirstPoint.x) * (originSecondPoint.y - originFirstPoint.y) / (penSecondPoint.x - penFirstPoint.x)) + originFirstPoint.y;
            }
        } else {
            // For this model, a pen span wider on x than on y means pen y drives view x and pen x
            // drives view y.
            if (Math.abs(penSecondPoint.x - penFirstPoint.x) > Math.abs(penSecondPoint.y - penFirstPoint.y)) {
                mappedX = ((y - penFirstPoint.y) * (originSecondPoint.x - originFirstPoint.x) / (penSecondPoint.y - penFirstPoint.y)) + originFirstPoint.x;
                mappedY = ((x - penFirstPoint.x) * (originSecondPoint.y - originFirstPoint.y) / (penSecondPoint.x - penFirstPoint.x)) + originFirstPoint.y;
            } else {
                mappedX = ((x - penFirstPoint.x) * (originSecondPoint.x - originFirstPoint.x) / (penSecondPoint.x - penFirstPoint.x)) + originFirstPoint
                        .x;
                mappedY = ((y - penFirstPoint.y) * (originSecondPoint.y - originFirstPoint.y) / (penSecondPoint.y - penFirstPoint.y)) + originFirstPoint
                        .y;
            }
        }
        return new PointF(mappedX, mappedY);
    }
}

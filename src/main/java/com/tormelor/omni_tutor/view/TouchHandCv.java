/*
 * Provides a draggable on-screen pointer with two modes held in currentActionMode. In hand mode a
 * finger icon follows the drag, and a short, still tap is replayed as a synthetic DOWN and UP into
 * pageRootFrame at the fingertip. Dragging the fingertip past the screen top switches to magnify
 * mode. There the view is pinned to the top, shows an enlarged snapshot of menuBarFrame, and maps
 * touches on that square back to menu bar coordinates, until a drag far enough down restores hand
 * mode. touchHandFrameLP holds the position for every method, and menuBarDownSent marks a
 * forwarded DOWN still awaiting its UP or CANCEL.
 */
package com.tormelor.omni_tutor.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.tormelor.omni_tutor.R;
import com.tormelor.omnilecturewidget.util.Lib;

public class TouchHandCv extends FrameLayout {

    /**
     * In hand mode a DOWN whose local y is above this height is declined, so this view does not
     * handle that gesture.
     */
    private final int TOUCH_HAND_CLICK_V_AREA = Lib.intRatio(45);
    /**
     * Offset of the fingertip inside the icon. Added to the margins it gives the point where taps
     * are replayed, and its negative Y is the top margin at which the hand switches to magnify
     * mode.
     */
    private final int TOUCH_HAND_CLICK_POS_X = Lib.intRatio(47);
    private final int TOUCH_HAND_CLICK_POS_Y = Lib.intRatio(21);
    private final int TOUCH_HAND_ICON_W = Lib.intRatio(105);
    private final int TOUCH_HAND_ICON_H = Lib.intRatio(160);

    private final int MAGNIFY_AREA_W = Lib.intRatio(105);
    private final int MAGNIFY_AREA_H = Lib.intRatio(105);

    private FrameLayout.LayoutParams touchHandFrameLP;
    private FrameLayout magnifyFrame;
    private FrameLayout magnifyCoverFrame;

    private FrameLayout pageRootFrame;

    private FrameLayout menuBarFrame;

    private Context context;

    private int touchPosX, touchPosY;

    private enum ACTION_MODE {HAND_MODE, MAGNIFY_MODE}

    private ACTION_MODE currentActionMode;

    /**
     * True from a synthetic DOWN sent to the menu bar until a matching UP or CANCEL has been sent,
     * so each forwarded gesture is closed exactly once.
     */
    private boolean menuBarDownSent;

    public TouchHandCv(Context context, FrameLayout pageRootFrame, FrameLayout menuBarFrame) {
        super(context);

        this.currentActionMode = ACTION_MODE.HAND_MODE;

        this.touchPosX = 0;
        this.touchPosY = 0;

        this.context = context;
        this.pageRootFrame = pageRootFrame;
        this.menuBarFrame = menuBarFrame;

        initLayout();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int touchAction = event.getAction();
        int eventX = (int) event.getX();
        int eventY = (int) event.getY();
        switch (touchAction) {
            case MotionEvent.ACTION_DOWN:
                // The DOWN point, local to this moving view, is the grab point that every MOVE
                // measures against.
                touchPosX = eventX;
                touchPosY = eventY;

                if (currentActionMode == ACTION_MODE.HAND_MODE && touchPosY < TOUCH_HAND_CLICK_V_AREA) {
                    return false;
                }

                // Only touches inside the magnified square, the top MAGNIFY_AREA_H pixels of the
                // view, are forwarded; a DOWN lower down only starts a drag.
                if (currentActionMode == ACTION_MODE.MAGNIFY_MODE && eventY <= MAGNIFY_AREA_H) {
                    PointF touchPoint = calculateMenuBarPosFromMagnifyTouch(eventX, eventY);
                    MotionEvent clickEvent = MotionEvent.obtain(event.getDownTime(),
                            event.getEventTime(),
                            MotionEvent.ACTION_DOWN,
                            touchPoint.x,
                            touchPoint.y,
                            1f, 1f, 0, 0, 0,
                            0, 0);
                    menuBarFrame.dispatchTouchEvent(clickEvent);
                    clickEvent.recycle();
                    menuBarDownSent = true;
                }
                break;
            case MotionEvent.ACTION_UP:
                // A tap must end within the system tap timeout and stay within Lib.intRatio(10) of
                // the DOWN point on both axes; anything else counts as a drag and sends no click.
                if (event.getEventTime() - event.getDownTime() < ViewConfiguration.getTapTimeout() &&
                        Math.abs(touchPosX - eventX) < Lib.intRatio(10) &&
                        Math.abs(touchPosY - eventY) < Lib.intRatio(10)) {
                    if (currentActionMode == ACTION_MODE.HAND_MODE) {
                        // The clicked icon stays until the delayed runnable below restores the
                        // normal one after one tap timeout.
                        this.setBackgroundResource(R.drawable.finger_touch_icon_click);
                        // The replayed point is the hand's margins plus the fingertip offset,
                        // which pageRootFrame reads as its own local coordinates; this DOWN uses
                        // the down time as its event time.
                        MotionEvent clickEvent = MotionEvent.obtain(event.getDownTime(),
                                event.getDownTime(),
                                MotionEvent.ACTION_DOWN,
                                touchHandFrameLP.leftMargin + TOUCH_HAND_CLICK_POS_X,
                                touchHandFrameLP.topMargin + TOUCH_HAND_CLICK_POS_Y,
                                1f, 1f, 0, 0, 0,
                                0, 0);
                        pageRootFrame.dispatchTouchEvent(clickEvent);

                        clickEvent.recycle();

                        this.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                TouchHandCv.this.setBackgroundResource(R.drawable.finger_touch_icon);
                            }
                        }, ViewConfiguration.getTapTimeout());

                        clickEvent = MotionEvent.obtain(event.getDownTime(),
                                event.getEventTime(),
                                MotionEvent.ACTION_UP,
                                touchHandFrameLP.leftMargin + TOUCH_HAND_CLICK_POS_X,
                                touchHandFrameLP.topMargin + TOUCH_HAND_CLICK_POS_Y,
                                1f, 1f, 0, 0, 0,
                                0, 0);
                        pageRootFrame.dispatchTouchEvent(clickEvent);
                        clickEvent.recycle();
                    } else {
                        // A magnify tap sends only the UP here, pairing it with the DOWN forwarded
                        // at ACTION_DOWN, and clears the flag so cancelMenuBarTouch below does
                        // nothing.
                        if (eventY <= MAGNIFY_AREA_H) {
                            PointF touchPoint = calculateMenuBarPosFromMagnifyTouch(eventX, eventY);
                            MotionEvent clickEvent = MotionEvent.obtain(event.getDownTime(),
                                    event.getEventTime(),
                                    MotionEvent.ACTION_UP,
                                    touchPoint.x,
                                    touchPoint.y,
                                    1f, 1f, 0, 0, 0,
                                    0, 0);
                            menuBarFrame.dispatchTouchEvent(clickEvent);
                            clickEvent.recycle();
                            menuBarDownSent = false;
                        }
                    }
                }
                // Runs after every UP. If a forwarded DOWN was not closed by the tap branch, for
                // example because the finger moved or took too long, the menu bar gets a CANCEL
                // instead.
                cancelMenuBarTouch(event);
                break;
            case MotionEvent.ACTION_CANCEL:
                cancelMenuBarTouch(event);
                break;
            case MotionEvent.ACTION_MOVE:
                // Because the view follows the finger, the local position drifts from the grab
                // point only by the movement since the last layout. Grabbed at local x 30 and now
                // at 42, the margin grows by 12 and the finger is back at local 30.
                touchHandFrameLP.leftMargin += (eventX - touchPosX);
                if (currentActionMode == ACTION_MODE.HAND_MODE) {
                    touchHandFrameLP.topMargin += (eventY - touchPosY);
                    // In hand mode only the bottom is clamped, keeping the whole icon on screen;
                    // the left margin is not limited here.
                    if (touchHandFrameLP.topMargin > Lib.displayHeight - TOUCH_HAND_ICON_H) {
                        touchHandFrameLP.topMargin = Lib.displayHeight - TOUCH_HAND_ICON_H;
                    } else if (touchHandFrameLP.topMargin < TOUCH_HAND_CLICK_POS_Y * -1) {
                        currentActionMode = ACTION_MODE.MAGNIFY_MODE;
                        if (touchHandFrameLP.leftMargin < 0) {
                            touchHandFrameLP.leftMargin = 0;
                        } else if (touchHandFrameLP.leftMargin > Lib.displayWidth - TOUCH_HAND_ICON_W) {
                            touchHandFrameLP.leftMargin = Lib.displayWidth - TOUCH_HAND_ICON_W;
                        }

                        touchHandFrameLP.topMargin = 0;
                        updateActionMode();
                    }
                } else {
                    // The top margin is 0 here, so the new margin eventY - TOUCH_HAND_ICON_H puts
                    // the icon's bottom edge at the finger. Setting the grab point to four fifths
                    // of the icon height makes the next MOVE pull the hand down until the finger
                    // sits there.
                    if (eventY > TOUCH_HAND_ICON_H + TOUCH_HAND_CLICK_POS_Y) {
                        currentActionMode = ACTION_MODE.HAND_MODE;
                        touchPosY = TOUCH_HAND_ICON_H * 4 / 5;

                        touchHandFrameLP.topMargin = eventY - TOUCH_HAND_ICON_H;
                        updateActionMode();
                    } else {
                        // In magnify mode the view stays pinned at the top and only slides
                        // sideways within the display width, and the snapshot is refreshed for the
                        // new position.
                        if (touchHandFrameLP.leftMargin < 0) {
                            touchHandFrameLP.leftMargin = 0;
                        } else if (touchHandFrameLP.leftMargin > Lib.displayWidth - TOUCH_HAND_ICON_W) {
                            touchHandFrameLP.leftMargin = Lib.displayWidth - TOUCH_HAND_ICON_W;
                        }
                        updateMagnifyFrame();
                    }
                }
                this.setLayoutParams(touchHandFrameLP);
                break;
        }
        return true;
    }

    /**
     * Draws the whole menu bar into an offscreen bitmap and cuts out a window as tall as the bar,
     * keeping the square's aspect ratio. That window is scaled up to MAGNIFY_AREA_W by
     * MAGNIFY_AREA_H as the magnifier background. The menu bar must be laid out, since a zero
     * width or height makes Bitmap.createBitmap throw.
     */
    public void updateMagnifyFrame() {
        if (currentActionMode == ACTION_MODE.MAGNIFY_MODE) {
            int framePosX = touchHandFrameLP.leftMargin;
            int framePosY = 0;
            int menuBarAreaWidth = menuBarFrame.getWidth();
            int menuBarAreaHeight = menuBarFrame.getHeight();

            Bitmap b = Bitmap.createBitmap(menuBarAreaWidth, menuBarAreaHeight, Bitmap.Config.RGB_565);
            Canvas c = new Canvas(b);
            menuBarFrame.draw(c);

            int captureW = MAGNIFY_AREA_W * menuBarAreaHeight / MAGNIFY_AREA_H;
            int captureH = menuBarAreaHeight;
            // The window's left edge follows the hand linearly: margin 0 gives 0, and margin
            // barWidth - MAGNIFY_AREA_W gives barWidth - captureW. Example: a 1000 by 50 bar gives
            // captureW 105 * 50 / 105 = 50, and margin 400 gives round(400 * 950 / 895) = 425, so
            // bar pixels 425 to 474 fill the square at 2.1 times size.
            int captureX = Math.round((float) (framePosX * (menuBarAreaWidth - captureW)) / (menuBarAreaWidth - MAGNIFY_AREA_W));
            int captureY = framePosY;

            // createBitmap needs the window to lie inside the snapshot, which the mapping above
            // gives for margins from 0 to barWidth - MAGNIFY_AREA_W.
            Bitmap capture = Bitmap.createBitmap(b, captureX, captureY, captureW, captureH);

            Bitmap resizeBmp = Bitmap.createScaledBitmap(capture, MAGNIFY_AREA_W, MAGNIFY_AREA_H, false);

            magnifyFrame.setBackgroundDrawable(new BitmapDrawable(resizeBmp));
        }
    }

    private void initLayout() {

        // The hand starts at the left edge with its bottom on the bottom of the display.
        touchHandFrameLP = new FrameLayout.LayoutParams(TOUCH_HAND_ICON_W, TOUCH_HAND_ICON_H);
        touchHandFrameLP.setMargins(0, Lib.displayHeight - TOUCH_HAND_ICON_H, 0, 0);
        this.setLayoutParams(touchHandFrameLP);

        magnifyFrame = new FrameLayout(context);

        FrameLayout.LayoutParams magnifyFrameLP = new FrameLayout.LayoutParams(MAGNIFY_AREA_W, MAGNIFY_AREA_W);
        magnifyFrameLP.setMargins(0, 0, 0, 0);
        magnifyFrame.setLayoutParams(magnifyFrameLP);
        addView(magnifyFrame);

        magnifyCoverFrame = new FrameLayout(context);

        FrameLayout.LayoutParams magnifyCoverFrameLP = new FrameLayout.LayoutParams(TOUCH_HAND_ICON_W, TOUCH_HAND_ICON_H);
        magnifyCoverFrameLP.setMargins(0, 0, 0, 0);
        magnifyCoverFrame.setLayoutParams(magnifyCoverFrameLP);
        magnifyCoverFrame.setBackgroundResource(R.drawable.magnify_icon);
        // Added after the snapshot frame, so the magnify icon is drawn over the snapshot.
        addView(magnifyCoverFrame);

        updateActionMode();
    }

    private void updateActionMode() {
        if (currentActionMode == ACTION_MODE.HAND_MODE) {
            this.setBackgroundResource(R.drawable.finger_touch_icon);
            magnifyFrame.setVisibility(View.INVISIBLE);
            magnifyCoverFrame.setVisibility(View.INVISIBLE);
        } else {
            this.setBackgroundColor(Color.RED);
            magnifyFrame.setVisibility(View.VISIBLE);
            magnifyCoverFrame.setVisibility(View.VISIBLE);

            // Refreshed at once so the square shows the bar at the hand's current position as soon
            // as the mode switches.
            updateMagnifyFrame();
        }
    }

    // Maps a touch inside the magnified area back to menu bar coordinates
    private PointF calculateMenuBarPosFromMagnifyTouch(int touchX, int touchY) {
        int menuBarAreaWidth = menuBarFrame.getWidth();
        int menuBarAreaHeight = menuBarFrame.getHeight();

        int framePosX = touchHandFrameLP.leftMargin;
        int framePosY = 0;

        // Repeats the window arithmetic of updateMagnifyFrame so a touch maps to the same bar
        // pixels the square shows; a change to one must be made in both.
        int captureW = MAGNIFY_AREA_W * menuBarAreaHeight / MAGNIFY_AREA_H;
        int captureH = menuBarAreaHeight;
        int captureX = Math.round((float) (framePosX * (menuBarAreaWidth - captureW)) / (menuBarAreaWidth - MAGNIFY_AREA_W));
        int captureY = framePosY;

        // Scales the local touch by captureW / MAGNIFY_AREA_W: with the example window at x 425
        // and width 50, a touch at (52, 30) maps to 425 + 52 * 50 / 105 ≈ 449.8 and 30 * 50 / 105
        // ≈ 14.3.
        float menubarPosX = captureX + (float) touchX * captureW / MAGNIFY_AREA_W;
        float menubarPosY = captureY + (float) touchY * captureH / MAGNIFY_AREA_H;

        return new PointF(menubarPosX, menubarPosY);
    }

    // Ends a gesture that was started on the menu bar but not completed with an UP
    private void cancelMenuBarTouch(MotionEvent event) {
        if (!menuBarDownSent) {
            return;
        }
        menuBarDownSent = false;
        // The CANCEL goes to the stored DOWN point, mapped through the hand's current margin;
        // clearing the flag first keeps a second call from cancelling twice.
        PointF touchPoint = calculateMenuBarPosFromMagnifyTouch(touchPosX, touchPosY);
        MotionEvent cancelEvent = MotionEvent.obtain(event.getDownTime(), event.getEventTime(),
                MotionEvent.ACTION_CANCEL, touchPoint.x, touchPoint.y, 0);
        menuBarFrame.dispatchTouchEvent(cancelEvent);
        cancelEvent.recycle();
    }

}

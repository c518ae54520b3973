/*
 * Shows a panel that the user slides in and out of the screen edge by dragging a handle, in one of
 * three layouts: rising from the bottom, sliding from the left, or sliding from the right. Each
 * set…PalmPad method clears the children, recomputes sizes and margins, and builds a fresh pad
 * frame and handle with its own touch listener. All three listeners share the drag anchor and
 * double-tap fields. A double tap on the handle switches layouts in the cycle bottom → left →
 * right → bottom. Releasing the handle after a drag snaps it to the nearer end of its track
 * through a chain of messages on aniHandler.
 */
package com.tormelor.omni_tutor.view;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.tormelor.omni_tutor.R;
import com.tormelor.omnilecturewidget.util.Lib;

public class PalmPad extends FrameLayout {
    private Context context = null;

    /**
     * Handle and pad sizes are reassigned by every layout method, so they always describe the
     * current layout; width and height of the handle swap between the bottom and side layouts.
     */
    private int btnWidth = 0;
    private int btnHeight = 0;
    /**
     * How much of the handle sits outside the pad: the pad frame is offset by this amount, so the
     * rest of the handle overlaps the pad.
     */
    private int btnVisibleWidth = 0;
    private int btnVisibleHeight = 0;
    private int palmPadWidth = 0;
    private int palmPadHeight = 0;

    /**
     * Window bounds copied from Lib once at construction; every margin range below is computed
     * against them.
     */
    private int displayWidth = 0;
    private int displayHeight = 0;
    private FrameLayout moveBtn = null;
    private FrameLayout.LayoutParams moveBtnLP = null;
    /**
     * Set only on ACTION_DOWN, in the handle's own coordinates, and used as the anchor for every
     * later MOVE and UP delta of the same gesture.
     */
    private int prevTouchPosX = 0;
    private int prevTouchPosY = 0;
    /**
     * This view's own layout params; the open/closed position of the whole panel is stored in its
     * top margin (bottom layout) or left margin (side layouts).
     */
    private FrameLayout.LayoutParams bgLayoutParam = null;

    /**
     * Shared by all three handle listeners; firstClickTime is -1 when no tap sequence is in
     * progress.
     */
    private int clickCount = 0;
    private long firstClickTime = -1;
    /**
     * Compared against MotionEvent.getEventTime() differences, which are in milliseconds.
     */
    private static final int DOUBLE_CLICK_DURATION = 1000;

    /**
     * Used as the panel height in both side layouts; the bottom layout ignores it.
     */
    private int maxHeight = 0;

    public PalmPad(Context context, int maxHeight) {
        super(context);

        this.context = context;

        // The display size must be read before setVerticalPalmPad runs, because that method
        // derives every margin from it.
        displayWidth = Lib.maxWindowWidth;
        displayHeight = Lib.maxWindowHeight;

        this.maxHeight = maxHeight;

        setVerticalPalmPad();
    }

    /**
     * Bottom layout: the view is as wide as the window, and its top margin slides between
     * displayHeight - palmPadHeight (open) and displayHeight - btnHeight (closed, only the handle
     * showing). The handle moves horizontally along the top edge.
     */
    private void setVerticalPalmPad() {
        // Resets the tap state so the taps that led here cannot count toward the next layout
        // switch.
        clickCount = 0;
        firstClickTime = -1;

        // Drops the previous layout's pad and handle together with their listeners before new ones
        // are added.
        removeAllViews();

        btnWidth = Lib.intRatio(true, 57);
        btnHeight = Lib.intRatio(false, 50);
        btnVisibleHeight = Lib.intRatio(false, 30);
        palmPadHeight = Lib.intRatio(false, 1137);

        bgLayoutParam= new FrameLayout.LayoutParams(displayWidth, palmPadHeight + btnVisibleHeight);
        // Starts closed: the view's top is btnHeight above the bottom edge, so only the handle row
        // is on screen.
        bgLayoutParam.setMargins(0, displayHeight - btnHeight, 0, 0);
        setLayoutParams(bgLayoutParam);

        FrameLayout padFrame = new FrameLayout(context);
        padFrame.setBackgroundResource(R.drawable.zipper_bg);

        FrameLayout.LayoutParams padFrameLP
                = new FrameLayout.LayoutParams(displayWidth,palmPadHeight);
        // The pad starts btnVisibleHeight below the view's top, leaving that strip of the handle
        // above the pad.
        padFrameLP.setMargins(0, btnVisibleHeight, 0, 0);
        padFrame.setLayoutParams(padFrameLP);
        addView(padFrame);

        moveBtn = new FrameLayout(context);
        moveBtn.setBackgroundResource(R.drawable.zipper_v);

        moveBtnLP = new FrameLayout.LayoutParams(btnWidth, btnHeight);
        // The handle starts at the right end of its horizontal track.
        moveBtnLP.setMargins(displayWidth - btnWidth, 0, 0, 0);
        moveBtn.setLayoutParams(moveBtnLP);
        moveBtn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int newTouchPosX = 0;
                int newTouchPosY = 0;
                int moveDistanceX = 0;
                int moveDistanceY = 0;

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        prevTouchPosX = (int) event.getX();
                        prevTouchPosY = (int) event.getY();

                        // The first DOWN of a sequence records the start time. A later DOWN that
                        // comes more than DOUBLE_CLICK_DURATION after that start begins a new
                        // sequence instead.
                        if (clickCount == 0) {
                            firstClickTime = event.getEventTime();
                        } else {
                            long duration = event.getEventTime() - firstClickTime;
                            if (duration > DOUBLE_CLICK_DURATION) {
                                clickCount = 0;
                                firstClickTime = event.getEventTime();
                            }
                        }
                        break;

                    case MotionEvent.ACTION_MOVE:
                        newTouchPosX = (int) event.getX();
                        newTouchPosY = (int) event.getY();

                        // getX/getY are relative to the handle, and the handle moves with each
                        // step, so the delta is the finger's offset from its grab point rather
                        // than a running total.
                        moveDistanceX = newTouchPosX - prevTouchPosX;
                        moveDistanceY = newTouchPosY - prevTouchPosY;

                        // A vertical step that would push the top margin outside [displayHeight -
                        // palmPadHeight, displayHeight - btnHeight] is skipped entirely, not
                        // clamped. For example, with displayHeight 1920, palmPadHeight 1137 and
                        // btnHeight 50, that range is 783..1870.
                        if (bgLayoutParam.topMargin + moveDistanceY >= displayHeight - palmPadHeight
                                && bgLayoutParam.topMargin + moveDistanceY <= displayHeight - btnHeight) {
                            // setMargins also zeroes the left margin, so the panel stays pinned to
                            // the left edge.
                            bgLayoutParam.setMargins(0, bgLayoutParam.topMargin + moveDistanceY, 0, 0);
                            setLayoutParams(bgLayoutParam);
                        }

                        // Unlike the vertical move, the handle's horizontal position is clamped
                        // into [0, displayWidth - btnWidth].
                        int newMarginX = moveBtnLP.leftMargin + moveDistanceX;
                        if (moveBtnLP.leftMargin + moveDistanceX < 0) {
                            newMarginX = 0;
                        } else if (moveBtnLP.leftMargin + moveDistanceX > displayWidth - btnWidth) {
                            newMarginX = displayWidth - btnWidth;
                        }

                        moveBtnLP.setMargins(newMarginX, 0, 0, 0);
                        moveBtn.setLayoutParams(moveBtnLP);
                        break;

                    case MotionEvent.ACTION_UP:
                        newTouchPosX = (int) event.getX();
                        newTouchPosY = (int) event.getY();

                        // Every DOWN/UP pair counts as a tap, short drags included. For example,
                        // DOWN at 100 and UP at 150 give count 1; DOWN at 600 and UP at 650 fall
                        // within 1000 ms of 100, so the count becomes 2 and the layout switches.
                        // An UP more than 1000 ms after the first DOWN resets the state.
                        if (firstClickTime > 0
                                && event.getEventTime() - firstClickTime <= DOUBLE_CLICK_DURATION) {
                            clickCount++;

                            if (clickCount >= 2) {
                                // Rebuilding replaces this handle. The break skips the final move
                                // and snap, which would otherwise act on the new layout's params.
                                setHorizontalLeftPalmPad();
                                break;
                            }
                        } else {
                            clickCount = 0;
                            firstClickTime = -1;
                        }

                        moveDistanceX = newTouchPosX - prevTouchPosX;
                        moveDistanceY = newTouchPosY - prevTouchPosY;

                        if (bgLayoutParam.topMargin + moveDistanceY >= displayHeight - palmPadHeight
                                && bgLayoutParam.topMargin + moveDistanceY <= displayHeight - btnHeight) {
                            bgLayoutParam.setMargins(0, bgLayoutParam.topMargin + moveDistanceY, 0, 0);
                            setLayoutParams(bgLayoutParam);
                        }

                        newMarginX = moveBtnLP.leftMargin + moveDistanceX;
                        if (moveBtnLP.leftMargin + moveDistanceX < 0) {
                            newMarginX = 0;
                        } else if (moveBtnLP.leftMargin + moveDistanceX > displayWidth - btnWidth) {
                            newMarginX = displayWidth - btnWidth;
                        }

                        moveBtnLP.setMargins(newMarginX, 0, 0, 0);
                        moveBtn.setLayoutParams(moveBtnLP);

                        // Snaps to the nearer end, split at the integer midpoint of the track. For
                        // example, with a track end of 1023, the midpoint is 511, so a margin of
                        // 400 animates to 0.
                        if (newMarginX < (displayWidth - btnWidth) / 2) {
                            moveBtnAni(0, true);
                        } else {
                            moveBtnAni(displayWidth - btnWidth, true);
                        }
                        break;
                }

                return true;
            }
        });
        addView(moveBtn);

        // Consumes every touch on the pad body, so touches there never reach views behind the
        // panel.
        padFrame.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }

    /**
     * Left layout: the view is palmPadWidth + btnVisibleWidth wide and maxHeight tall,
     * bottom-aligned. Its left margin slides between a negative value (closed) and 0 (open), and
     * the handle moves vertically along the right edge.
     */
    private void setHorizontalLeftPalmPad() {
        clickCount = 0;
        firstClickTime = -1;

        removeAllViews();

        btnWidth = Lib.intRatio(true, 50);
        btnHeight = Lib.intRatio(false, 57);
        btnVisibleWidth = Lib.intRatio(false, 30);
        palmPadWidth = Lib.intRatio(true, 686);
        palmPadHeight = maxHeight;

        bgLayoutParam= new FrameLayout.LayoutParams(palmPadWidth + btnVisibleWidth, palmPadHeight);
        // Closed position: only the rightmost btnWidth of the view is on screen. For example, with
        // palmPadWidth 686, btnVisibleWidth 30 and btnWidth 50, the left margin is 50 - 716 =
        // -666.
        bgLayoutParam.setMargins(btnWidth - (palmPadWidth + btnVisibleWidth),
                displayHeight - palmPadHeight, 0, 0);
        setLayoutParams(bgLayoutParam);

        FrameLayout padFrame = new FrameLayout(context);
        padFrame.setBackgroundResource(R.drawable.zipper_bg_horizontal_left);

        FrameLayout.LayoutParams padFrameLP
                = new FrameLayout.LayoutParams(palmPadWidth, palmPadHeight);
        padFrameLP.setMargins(0, 0, 0, 0);
        padFrame.setLayoutParams(padFrameLP);
        addView(padFrame);

        moveBtn = new FrameLayout(context);
        moveBtn.setBackgroundResource(R.drawable.zipper_h_l);

        moveBtnLP = new FrameLayout.LayoutParams(btnWidth, btnHeight);
        // The handle sits at the view's right edge, flush with the bottom of the pad.
        moveBtnLP.setMargins(palmPadWidth + btnVisibleWidth - btnWidth, palmPadHeight - btnHeight, 0, 0);
        moveBtn.setLayoutParams(moveBtnLP);
        moveBtn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int newTouchPosX = 0;
                int newTouchPosY = 0;
                int moveDistanceX = 0;
                int moveDistanceY = 0;

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        prevTouchPosX = (int) event.getX();
                        prevTouchPosY = (int) event.getY();

                        if (clickCount == 0) {
                            firstClickTime = event.getEventTime();
                        } else {
                            long duration = event.getEventTime() - firstClickTime;
                            if (duration > DOUBLE_CLICK_DURATION) {
                                clickCount = 0;
                                firstClickTime = event.getEventTime();
                            }
                        }
                        break;

                    case MotionEvent.ACTION_MOVE:
                        newTouchPosX = (int) event.getX();
                        newTouchPosY = (int) event.getY();

                        moveDistanceX = newTouchPosX - prevTouchPosX;
                        moveDistanceY = newTouchPosY - prevTouchPosY;

                        // Accepts a horizontal step only while the left margin stays within the
                        // closed..open range set up above; out-of-range steps are skipped.
                        if (bgLayoutParam.leftMargin + moveDistanceX
                                >= btnWidth - (palmPadWidth + btnVisibleWidth)
                                && bgLayoutParam.leftMargin + moveDistanceX <= 0) {
                            // Only the left margin is assigned, so the bottom-aligned top margin
                            // set at layout time is kept.
                            bgLayoutParam.leftMargin = bgLayoutParam.leftMargin + moveDistanceX;
                            setLayoutParams(bgLayoutParam);
                        }

                        // The handle's vertical position is clamped into [0, palmPadHeight -
                        // btnHeight] within the panel.
                        int newMarginY = moveBtnLP.topMargin + moveDistanceY;
                        if (moveBtnLP.topMargin + moveDistanceY < 0) {
                            newMarginY = 0;
                        } else if (moveBtnLP.topMargin + moveDistanceY > palmPadHeight - btnHeight) {
                            newMarginY = palmPadHeight - btnHeight;
                        }
                        moveBtnLP.topMargin = newMarginY;
                        moveBtn.setLayoutParams(moveBtnLP);
                        break;

                    case MotionEvent.ACTION_UP:
                        newTouchPosX = (int) event.getX();
                        newTouchPosY = (int) event.getY();

                        if (firstClickTime > 0
                                && event.getEventTime() - firstClickTime <= DOUBLE_CLICK_DURATION) {
                            clickCount++;

                            if (clickCount >= 2) {
                                // A double tap in the left layout moves to the right layout.
                                setHorizontalRightPalmPad();
                                break;
                            }
                        } else {
                            clickCount = 0;
                            firstClickTime = -1;
                        }

                        moveDistanceX = newTouchPosX - prevTouchPosX;
                        moveDistanceY = newTouchPosY - prevTouchPosY;

                        if (bgLayoutParam.leftMargin + moveDistanceX
                                >= btnWidth - (palmPadWidth + btnVisibleWidth)
                                && bgLayoutParam.leftMargin + moveDistanceX <= 0) {
                            bgLayoutParam.leftMargin = bgLayoutParam.leftMargin + moveDistanceX;
                            setLayoutParams(bgLayoutParam);
                        }

                        newMarginY = moveBtnLP.topMargin + moveDistanceY;
                        if (moveBtnLP.topMargin + moveDistanceY < 0) {
                            newMarginY = 0;
                        } else if (moveBtnLP.topMargin + moveDistanceY > palmPadHeight - btnHeight) {
                            newMarginY = palmPadHeight - btnHeight;
                        }
                        moveBtnLP.topMargin = newMarginY;
                        moveBtn.setLayoutParams(moveBtnLP);

                        // Snaps to the top or bottom of the vertical track, whichever is nearer;
                        // false tells the animation to move topMargin.
                        if (newMarginY < (palmPadHeight - btnHeight) / 2) {
                            moveBtnAni(0, false);
                        } else {
                            moveBtnAni(palmPadHeight - btnHeight, false);
                        }
                        break;
                }

                return true;
            }
        });
        addView(moveBtn);

        padFrame.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }

    /**
     * Right layout: a mirror of the left one. The view starts at displayWidth - btnWidth, so only
     * its handle column shows; the pad sits to the right of the handle and slides left to open.
     */
    private void setHorizontalRightPalmPad() {
        clickCount = 0;
        firstClickTime = -1;

        removeAllViews();

        btnWidth = Lib.intRatio(true, 50);
        btnHeight = Lib.intRatio(false, 57);
        btnVisibleWidth = Lib.intRatio(false, 30);
        palmPadWidth = Lib.intRatio(true, 686);
        palmPadHeight = maxHeight;

        bgLayoutParam= new FrameLayout.LayoutParams(palmPadWidth + btnVisibleWidth, palmPadHeight);
        // Closed: the view's left edge is btnWidth from the window's right edge.
        bgLayoutParam.setMargins(displayWidth - btnWidth,
                displayHeight - palmPadHeight, 0, 0);
        setLayoutParams(bgLayoutParam);

        FrameLayout padFrame = new FrameLayout(context);
        padFrame.setBackgroundResource(R.drawable.zipper_bg_horizontal_right);

        FrameLayout.LayoutParams padFrameLP
                = new FrameLayout.LayoutParams(palmPadWidth, palmPadHeight);
        // The pad is offset by btnVisibleWidth, so the handle, at x 0, overlaps the pad's left
        // strip.
        padFrameLP.setMargins(btnVisibleWidth, 0, 0, 0);
        padFrame.setLayoutParams(padFrameLP);
        addView(padFrame);

        moveBtn = new FrameLayout(context);
        moveBtn.setBackgroundResource(R.drawable.zipper_h_r);

        moveBtnLP = new FrameLayout.LayoutParams(btnWidth, btnHeight);
        // The handle starts at the bottom of its vertical track on the view's left edge.
        moveBtnLP.setMargins(0, palmPadHeight - btnHeight, 0, 0);
        moveBtn.setLayoutParams(moveBtnLP);
        moveBtn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int newTouchPosX = 0;
                int newTouchPosY = 0;
                int moveDistanceX = 0;
                int moveDistanceY = 0;

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        prevTouchPosX = (int) event.getX();
                        prevTouchPosY = (int) event.getY();

                        if (clickCount == 0) {
                            firstClickTime = event.getEventTime();
                        } else {
                            long duration = event.getEventTime() - firstClickTime;
                            if (duration > DOUBLE_CLICK_DURATION) {
                                clickCount = 0;
                                firstClickTime = event.getEventTime();
                            }
                        }
                        break;

                    case MotionEvent.ACTION_MOVE:
                        newTouchPosX = (int) event.getX();
                        newTouchPosY = (int) event.getY();

                        moveDistanceX = newTouchPosX - prevTouchPosX;
                        moveDistanceY = newTouchPosY - prevTouchPosY;

                        // The open limit is displayWidth - palmPadWidth and the closed limit is
                        // displayWidth - btnWidth; a step that lands outside either limit is
                        // skipped.
                        if (bgLayoutParam.leftMargin + moveDistanceX
                                >= displayWidth - palmPadWidth
                                && bgLayoutParam.leftMargin + moveDistanceX <= displayWidth - btnWidth) {
                            bgLayoutParam.leftMargin = bgLayoutParam.leftMargin + moveDistanceX;
                            setLayoutParams(bgLayoutParam);
                        }

                        int newMarginY = moveBtnLP.topMargin + moveDistanceY;
                        if (moveBtnLP.topMargin + moveDistanceY < 0) {
                            newMarginY = 0;
                        } else if (moveBtnLP.topMargin + moveDistanceY > palmPadHeight - btnHeight) {
                            newMarginY = palmPadHeight - btnHeight;
                        }
                        moveBtnLP.topMargin = newMarginY;
                        moveBtn.setLayoutParams(moveBtnLP);
                        break;

                    case MotionEvent.ACTION_UP:
                        newTouchPosX = (int) event.getX();
                        newTouchPosY = (int) event.getY();

                        if (firstClickTime > 0
                                && event.getEventTime() - firstClickTime <= DOUBLE_CLICK_DURATION) {
                            clickCount++;

                            if (clickCount >= 2) {
                                // A double tap here completes the cycle back to the bottom layout.
                                setVerticalPalmPad();
                                break;
                            }
                        } else {
                            clickCount = 0;
                            firstClickTime = -1;
                        }

                        moveDistanceX = newTouchPosX - prevTouchPosX;
                        moveDistanceY = newTouchPosY - prevTouchPosY;

                        if (bgLayoutParam.leftMargin + moveDistanceX
                                >= displayWidth - palmPadWidth
                                && bgLayoutParam.leftMargin + moveDistanceX <= displayWidth - btnWidth) {
                            bgLayoutParam.leftMargin = bgLayoutParam.leftMargin + moveDistanceX;
                            setLayoutParams(bgLayoutParam);
                        }

                        newMarginY = moveBtnLP.topMargin + moveDistanceY;
                        if (moveBtnLP.topMargin + moveDistanceY < 0) {
                            newMarginY = 0;
                        } else if (moveBtnLP.topMargin + moveDistanceY > palmPadHeight - btnHeight) {
                            newMarginY = palmPadHeight - btnHeight;
                        }
                        moveBtnLP.topMargin = newMarginY;
                        moveBtn.setLayoutParams(moveBtnLP);

                        if (newMarginY < (palmPadHeight - btnHeight) / 2) {
                            moveBtnAni(0, false);
                        } else {
                            moveBtnAni(palmPadHeight - btnHeight, false);
                        }
                        break;
                }

                return true;
            }
        });
        addView(moveBtn);

        padFrame.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

    }

    /**
     * Posts one animation step request; the target and axis travel in the message Bundle, so each
     * step is handled later on aniHandler's looper rather than inside the touch callback.
     */
    private void moveBtnAni(int moveTo, boolean isX) {
        Message msg = aniHandler.obtainMessage();

        Bundle b = new Bundle();
        b.putInt("MOVE_TO", moveTo);
        b.putBoolean("IS_X", isX);
        msg.setData(b);
        aniHandler.sendMessage(msg);
    }

    /**
     * Created with the no-argument Handler constructor during field initialisation, so it is bound
     * to the looper of the thread that constructs this view. Each message moves the handle at most
     * 30 px toward MOVE_TO and posts the next step until the target is reached.
     */
    private Handler aniHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            int moveTo = msg.getData().getInt("MOVE_TO");
            boolean isX = msg.getData().getBoolean("IS_X");

            // -1 marks the case where the handle is already at the target; nothing is applied and
            // the message chain ends.
            int newMargin = -1;

            if (isX) {
                if (moveBtnLP.leftMargin > moveTo) {
                    // Steps are clamped at the track ends. Callers only pass 0 or the track's far
                    // end as the target, so the last step lands exactly on it. For example,
                    // margins of 100 → 70 → 40 → 10 → 0 then stop.
                    newMargin = moveBtnLP.leftMargin - 30;
                    if (newMargin < 0) {
                        newMargin = 0;
                    }
                } else if(moveBtnLP.leftMargin < moveTo){
                    newMargin = moveBtnLP.leftMargin + 30;
                    if (newMargin > displayWidth - btnWidth) {
                        newMargin = displayWidth - btnWidth;
                    }
                }

                if (newMargin >= 0) {
                    moveBtnLP.setMargins(newMargin, 0, 0, 0);
                    moveBtn.setLayoutParams(moveBtnLP);
                    // Posts the next step immediately with no delay; the pace comes from the
                    // message queue, not from a timer.
                    if (newMargin != moveTo) {
                        moveBtnAni(moveTo, isX);
                    }
                }

            } else {
                if (moveBtnLP.topMargin > moveTo) {
                    newMargin = moveBtnLP.topMargin - 30;
                    if (newMargin < 0) {
                        newMargin = 0;
                    }
                } else if(moveBtnLP.topMargin < moveTo){
                    newMargin = moveBtnLP.topMargin + 30;
                    if (newMargin > palmPadHeight - btnHeight) {
                        newMargin = palmPadHeight - btnHeight;
                    }
                }

                // Same stepping on the vertical axis, clamped to [0, palmPadHeight - btnHeight].
                // Only topMargin changes, so the handle's left margin for the current side layout
                // is kept.
                if (newMargin >= 0) {
                    moveBtnLP.topMargin = newMargin;
                    moveBtn.setLayoutParams(moveBtnLP);
                    if (newMargin != moveTo) {
                        moveBtnAni(moveTo, isX);
                    }
                }

            }
        }
    };
}

/*
 * Shows style preview thumbnails as a horizontal strip, paged in blocks of showThumbPerPage, that
 * the user can drag, fling or tap. Drags shift moveDx directly through a GestureDetector. A fling,
 * or a release the detector did not consume, starts a ScrollAnimeThread that moves moveDx to a
 * page start and posts redraws through a Handler, while animeLock makes onTouchEvent ignore input.
 * currentBlockIndex, moveDx and the selection are shared by the touch callbacks, the thread and
 * onDraw, and page changes and thumbnail taps reach an OnPageChangeListener.
 */
package com.tormelor.omni_tutor.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.tormelor.omni_tutor.R;
import com.tormelor.omnilecturewidget.util.Lib;

import java.util.ArrayList;

public class NoteScrollCv extends View {

    private ScrollAnimeThread scrollAnimeThread;
    /**
     * Extra width and height added around a thumbnail to size the selector bitmap; onDraw shifts
     * the selector back by half of each so it frames the thumbnail evenly.
     */
    private final int SELECTOR_MARGIN_W = Lib.intRatio(true, 4);
    private final int SELECTOR_MARGIN_H = Lib.intRatio(false, 4);
    /**
     * Set true by ScrollAnimeThread while it runs and read by onTouchEvent on the UI thread, hence
     * volatile; while true, touches go to the base View and drags, taps and snaps are ignored.
     */
    private volatile boolean animeLock;
    private int showThumbPerPage;
    private int viewWidth;
    private int viewHeight;
    private int bitmapWidth;
    private int bitmapHeight;
    private int bitmapDy = 0;
    /**
     * Index of the page currently shown; page N rests at moveDx = -onePageWidth * N.
     */
    private int currentBlockIndex;
    /**
     * Slot within the visible page (0 to showThumbPerPage - 1), not an index into bitmapArr; -1
     * when nothing is selected.
     */
    private int selectedPosition;
    private int oneItemWidth = 0;
    private int onePageWidth = 0;
    private int bitmapTotalCount = 0;
    private boolean isSelected;
    private GestureDetector gestureDetector;
    private float firstDown;
    /**
     * Horizontal offset of the strip: 0 at the first page and negative further right. It is
     * written by the gesture callbacks on the UI thread and by ScrollAnimeThread, and read by
     * onDraw.
     */
    private volatile float moveDx;
    private OnPageChangeListener onPageChangeListener;
    private ArrayList<Bitmap> bitmapArr;
    private Bitmap selectorBm;
    private Rect[] pageRectArr;
    private int[] bitmapPrevResIdArr;
    private int[] bitmapStyleResIdArr;

    public NoteScrollCv(Context context, int customWidth, int customHeight, int bitmapCount, int bitmapNumsPerPage, int bitmapResWidth, int bitmapResHeight, int bitmapGap) {
        super(context);
        this.viewWidth = customWidth;
        this.viewHeight = customHeight;
        this.bitmapWidth = bitmapResWidth;
        this.bitmapHeight = bitmapResHeight;
        this.bitmapTotalCount = bitmapCount;
        this.showThumbPerPage = bitmapNumsPerPage;

        selectorBm = Lib.getBitmap(context, R.drawable.popup_page_view_select, bitmapResWidth + SELECTOR_MARGIN_W, bitmapResHeight + SELECTOR_MARGIN_H);
        // Hit rectangles for the slots of one page in view coordinates, e.g. width 100 and gap 20
        // give slot 1 as x 120..220; they do not move with moveDx.
        pageRectArr = new Rect[bitmapNumsPerPage];
        for (int i = 0; i < pageRectArr.length; i++) {
            pageRectArr[i] = new Rect(bitmapResWidth * i + (bitmapGap * i), 0, bitmapResWidth * i + (bitmapGap * i) + bitmapResWidth, bitmapHeight);
        }

        bitmapArr = new ArrayList<Bitmap>();
        bitmapPrevResIdArr = new int[bitmapCount];
        bitmapStyleResIdArr = new int[bitmapCount];
        for (int i = 0; i < bitmapCount; i++) {
            // Relies on style_preview_01.. and style_01.. having consecutive resource ids, one per
            // thumbnail.
            bitmapArr.add(Lib.getBitmap(context, R.drawable.style_preview_01 + i, bitmapResWidth, bitmapResHeight));
            bitmapPrevResIdArr[i] = R.drawable.style_preview_01 + i;
            bitmapStyleResIdArr[i] = R.drawable.style_01 + i;
        }

        gestureDetector = new GestureDetector(context, gestureListener);
        gestureDetector.setIsLongpressEnabled(false);
        // E.g. width 100, gap 20 and 4 per page give item 120 and page 480, so one page of
        // scrolling moves moveDx by 480.
        oneItemWidth = bitmapResWidth + bitmapGap;
        onePageWidth = oneItemWidth * bitmapNumsPerPage;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Ends the animation loop so the thread stops posting redraws for a detached view.
        if (scrollAnimeThread != null)
            scrollAnimeThread.animeStop(true);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {

        if (isSelected) {
            // The selector ignores moveDx, since selectedPosition is a slot on the current page
            // and every new press clears it before any drag.
            float selectorLeftPosition = oneItemWidth * selectedPosition;
            canvas.drawBitmap(selectorBm, (selectorLeftPosition - (SELECTOR_MARGIN_W / 2)), (bitmapDy - (SELECTOR_MARGIN_H / 2)), null);
        }

        for (int i = 0; i < bitmapArr.size(); i++) {
            float leftPosition = oneItemWidth * i + moveDx;
            float rightPosition = leftPosition + bitmapWidth;

            // Draws only thumbnails overlapping 0..onePageWidth; e.g. item 120, moveDx -480: item
            // 3 spans -120..-20 and is skipped, item 4 starts at 0 and is drawn.
            if (rightPosition - 1 >= 0 && leftPosition <= onePageWidth) {
                canvas.drawBitmap(bitmapArr.get(i), leftPosition, bitmapDy, null);
            }
        }
        super.onDraw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height is 20% over viewHeight, e.g. 100 gives 120 px.
        setMeasuredDimension(viewWidth, (int) (viewHeight * 1.2f));
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        // Records the press even during an animation, so a release after the animation ends is
        // still measured from this press.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            firstDown = event.getX();
        }
        if (!animeLock) {
            int action = event.getAction();
            if (action == MotionEvent.ACTION_DOWN) {
                firstDown = event.getX();
                selectedPosition = -1;
                isSelected = false;
            }

            boolean eventConsumed = gestureDetector.onTouchEvent(event);
            // Runs only when the detector did not consume the release, meaning neither a tap nor a
            // fling started anything; a drag past one item width pages, a shorter one snaps back.
            if (!eventConsumed && action == MotionEvent.ACTION_UP) {
                int distance = (int) (event.getX() - firstDown);

                // E.g. item 120: releasing 150 px left of the press pages right, 150 px right
                // pages left, and 90 px either way snaps back.
                if (Math.abs(distance) > oneItemWidth * 1) {
                    if (distance < 0) {
                        startAutoScrollToRight();
                    } else {
                        startAutoScrollToLeft();
                    }
                } else {
                    startAutoScrollToCurrent(distance);
                }
            }

            return true;
        } else {
            return super.onTouchEvent(event);
        }
    }

    /**
     * E.g. page 480, block 1: moveDx -420 after a rightward drag gives 420 - 480 = -60, animated
     * 60 px in direction -1 back to -480; moveDx -540 after a leftward drag gives 480 - 540 = -60,
     * animated 60 px in direction +1 back to -480.
     */
    private void startAutoScrollToCurrent(int scolled) {

        int distance;
        if (scolled > 0) {
            distance = (int) (Math.abs(moveDx) - onePageWidth * currentBlockIndex);
            scrollAnimeThread = new ScrollAnimeThread(-1, Math.abs(distance));
        } else {
            distance = (int) ((onePageWidth * currentBlockIndex) - Math.abs(moveDx));
            scrollAnimeThread = new ScrollAnimeThread(1, Math.abs(distance));
        }

        scrollAnimeThread.setDaemon(true);
        scrollAnimeThread.start();
    }

    private void startAutoScrollToRight() {
        int distance;
        // The last block index is (bitmapTotalCount - 1) / showThumbPerPage, e.g. 10 thumbnails at
        // 4 per page give blocks 0..2.
        if (currentBlockIndex < (bitmapTotalCount - 1) / showThumbPerPage) {
            currentBlockIndex++;
            // Remaining travel to the new page start, e.g. page 480, new block 1, moveDx -200: 480
            // - 200 = 280 px leftward, ending at -480.
            distance = (int) ((onePageWidth * currentBlockIndex) + moveDx);
            scrollAnimeThread = new ScrollAnimeThread(-1, distance);
            scrollAnimeThread.setDaemon(true);
            scrollAnimeThread.start();

            // The listener hears of the new block as the animation starts, not when it ends.
            if (onPageChangeListener != null) {
                onPageChangeListener.onPageChange(currentBlockIndex);
            }
        } else {
            // On the last block it snaps back instead, e.g. block 2, moveDx -1000: -960 + 1000 =
            // 40 px rightward, ending at -960.
            distance = (int) (onePageWidth * currentBlockIndex * -1 - moveDx);
            scrollAnimeThread = new ScrollAnimeThread(1, distance);
            scrollAnimeThread.setDaemon(true);
            scrollAnimeThread.start();
        }
    }

    private void startAutoScrollToLeft() {
        int distance;
        if (currentBlockIndex > 0) {
            currentBlockIndex--;
            // E.g. page 480, new block 0, moveDx -300: 0 + 300 = 300 px rightward, ending at 0.
            distance = (int) (onePageWidth * currentBlockIndex * -1 - moveDx);
            scrollAnimeThread = new ScrollAnimeThread(1, distance);
            scrollAnimeThread.setDaemon(true);
            scrollAnimeThread.start();

            if (onPageChangeListener != null) {
                onPageChangeListener.onPageChange(currentBlockIndex);
            }
        } else {
            // On the first block moveDx returns to 0: an overscroll of +40 travels 40 px left, and
            // a negative value is undone in one step because distance is then below movePx.
            distance = (int) moveDx;
            scrollAnimeThread = new ScrollAnimeThread(-1, distance);
            scrollAnimeThread.setDaemon(true);
            scrollAnimeThread.start();
        }
    }

    private GestureDetector.OnGestureListener gestureListener = new GestureDetector.OnGestureListener() {

        @Override
        public boolean onSingleTapUp(MotionEvent e) {

            // Taps in the gaps between slots select nothing. A hit slot counts only if its
            // absolute index exists, e.g. 10 thumbnails at 4 per page on block 2: slots 0 and 1
            // select, while slots 2 and 3 clear the selection.
            if (!isSelected) {
                for (int i = 0; i < pageRectArr.length; i++) {
                    if (pageRectArr[i].contains((int) e.getX(), (int) e.getY())) {
                        selectedPosition = i;
                        isSelected = true;
                        break;
                    }
                }

                if (isSelected && (showThumbPerPage * currentBlockIndex + selectedPosition) < bitmapTotalCount) {
                    if (onPageChangeListener != null) onPageChangeListener.onPageSelected(currentBlockIndex, selectedPosition);
                } else {
                    selectedPosition = -1;
                    isSelected = false;
                }

                invalidate();
            }

            return true;
        }

        @Override
        public void onShowPress(MotionEvent e) {
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            int moveMax = oneItemWidth / 2;
            // Allows half an item of overscroll past either end, e.g. item 120, page 480, last
            // block 2: from +60 down to -1020. The check uses moveDx after the delta is added.
            int moveMin = (onePageWidth * ((bitmapTotalCount - 1) / showThumbPerPage) + oneItemWidth / 2) * -1;

            boolean onScroll = false;
            float nextDx = moveDx - distanceX;
            // A delta that would cross a bound is dropped whole rather than clamped, and false is
            // returned for it.
            if (nextDx < moveMax && nextDx > moveMin) {
                moveDx = nextDx;
                onScroll = true;
                invalidate();
            }

            return onScroll;
        }

        @Override
        public void onLongPress(MotionEvent e) {
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

            // Only a fling faster than 500 px/s whose overall motion agrees with its velocity
            // pages; otherwise the release falls through to the distance check in onTouchEvent.
            if (Math.abs(velocityX) > 500) {
                if (velocityX < 0 && (e2.getX() - e1.getX()) < 0) {
                    startAutoScrollToRight();
                    invalidate();

                    return true;
                } else if (velocityX > 0 && (e2.getX() - e1.getX()) > 0) {
                    startAutoScrollToLeft();
                    invalidate();

                    return true;
                }
            }

            return false;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }
    };

    public void setOnPageChangeListener(OnPageChangeListener onPageChangeListener) {
        this.onPageChangeListener = onPageChangeListener;
    }

    public int[] getBitmapPrevResIdArr() {
        return bitmapPrevResIdArr;
    }

    public void setBitmapPrevResIdArr(int[] bitmapPrevResIdArr) {
        this.bitmapPrevResIdArr = bitmapPrevResIdArr;
    }

    public int[] getBitmapStyleResIdArr() {
        return bitmapStyleResIdArr;
    }

    public void setBitmapStyleResIdArr(int[] bitmapStyleResIdArr) {
        this.bitmapStyleResIdArr = bitmapStyleResIdArr;
    }

    public int getCurrentBlockIndex() {
        return currentBlockIndex;
    }

    public void setCurrentBlockIndex(int currentBlockIndex) {
        this.currentBlockIndex = currentBlockIndex;
    }

    @Override
    public boolean isSelected() {
        return isSelected;
    }

    @Override
    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    public int getBitmapWidth() {
        return bitmapWidth;
    }

    public void setBitmapWidth(int bitmapWidth) {
        this.bitmapWidth = bitmapWidth;
    }

    public int getBitmapHeight() {
        return bitmapHeight;
    }

    public void setBitmapHeight(int bitmapHeight) {
        this.bitmapHeight = bitmapHeight;
    }

    /**
     * onPageChange gets the new block when its animation starts; onPageSelected gets the block and
     * the slot within it, so the thumbnail index is blockIndex * showThumbPerPage + position.
     */
    public interface OnPageChangeListener {
        void onPageChange(int blockIndex);

        void onPageSelected(int blockIndex, int position);
    }

    /**
     * Moves moveDx by movePx every 10 ms, left for direction -1 and right for +1, until distance
     * is used up, with the last step adding the remainder, e.g. 40 px at 15 per step goes 15, 15,
     * 10.
     */
    class ScrollAnimeThread extends Thread {
        private int direction;
        private int distance;
        private int movePx = Lib.intRatio(15);
        private volatile boolean isStop;

        public ScrollAnimeThread(int direction, int distance) {
            this.direction = direction;
            this.distance = distance;
        }

        @Override
        public void run() {
            // Blocks touch handling until the loop ends; animeStop(true) ends it at the next
            // check.
            animeLock = true;
            while (!isStop) {
                if (distance > movePx) {
                    distance -= movePx;
                    moveDx += movePx * direction;
                } else {
                    moveDx += distance * direction;
                    distance = 0;
                    isStop = true;
                }

                // invalidate must run on the UI thread, so each step posts a message instead of
                // calling it from this thread.
                animeHandler.sendEmptyMessage(0);
                setDelay(10);
            }

            animeLock = false;
            super.run();
        }

        /**
         * An interrupt only ends the sleep early; the loop carries on.
         */
        public void setDelay(long milliSec) {
            try {
                Thread.sleep(milliSec);
            } catch (Exception e) {
            }
        }

        public void animeStop(boolean isStop) {
            this.isStop = isStop;
        }

        /**
         * Built when the thread object is constructed, which happens in the touch callbacks on the
         * UI thread, so messages are handled on that thread's looper.
         */
        private final Handler animeHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                invalidate();
                super.handleMessage(msg);
            }
        };
    }
}

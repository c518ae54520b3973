/*
 * Builds a fixed-size toolbar, placed by its left and top margins, that holds seven ToolItemCv
 * buttons in one row. Each item reports its clicks to the toolbox. The toolbox first releases
 * every item with a different serial number, then passes the serial number and selected flag on to
 * the listener set through setOnToolBoxEventListener. Touches on the box that no item takes are
 * swallowed, and setBtnEnable switches single items on or off by their array index.
 */
package com.tormelor.omni_tutor.view;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.tormelor.omni_tutor.R;
import com.tormelor.omnilecturewidget.util.Lib;

public class ToolBoxCv extends FrameLayout {

    private final int TOOLBOX_WIDTH = Lib.intRatio(true, 690),
            TOOLBOX_HEIGHT = Lib.intRatio(false, 114);

    private FrameLayout.LayoutParams toolBoxCvParams;

    /**
     * Items sit in a single row: item i's left margin is i * (TOOLBOX_ITEM_WIDTH +
     * TOOLBOX_ITEM_MARGIN) + TOOLBOX_ITEM_STARTXPOS, so item 2 starts two item widths and two gaps
     * past the start offset, and every item shares TOOLBOX_ITEM_YPOS.
     */
    private final int TOOLBOX_ITEM_QUANTITY = 7,
            TOOLBOX_ITEM_WIDTH = Lib.intRatio(true, 50),
            TOOLBOX_ITEM_MARGIN = Lib.intRatio(true, 39),
            TOOLBOX_ITEM_STARTXPOS = Lib.intRatio(true, 53),
            TOOLBOX_ITEM_YPOS = Lib.intRatio(false, 32);

    /**
     * The item at index i is built with serial number i, so setBtnEnable takes the same number
     * that onToolItemClick reports.
     */
    private ToolItemCv[] toolItemCv;
    private OnToolBoxEventListener onToolBoxEventListener;

    /**
     * Written only through the setters below; neither the constructor nor setViewPosition touches
     * them, so they can differ from the real margins.
     */
    private int viewXpos, viewYpos;

    public interface OnToolBoxEventListener {
        public void onToolItemClick(int itemSerialNumber, boolean isItemSelected);
    }

    public ToolBoxCv(Context context, int x, int y) {
        super(context);

        toolBoxCvParams = new FrameLayout.LayoutParams(TOOLBOX_WIDTH, TOOLBOX_HEIGHT);

        this.toolBoxCvParams.leftMargin = x;
        this.toolBoxCvParams.topMargin = y;
        setLayoutParams(toolBoxCvParams);

        setBackgroundResource(R.drawable.toolbox_bg);

        // Consume touches so they don't reach the views underneath
        setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        // The array length fixes the item count, and the loop below wires and adds every slot, so
        // all seven must be filled before it runs.
        toolItemCv = new ToolItemCv[TOOLBOX_ITEM_QUANTITY];

        toolItemCv[0] = new ToolItemCv(context,
                0 * (TOOLBOX_ITEM_WIDTH + TOOLBOX_ITEM_MARGIN) + TOOLBOX_ITEM_STARTXPOS,
                TOOLBOX_ITEM_YPOS,
                R.drawable.picture, 0);

        toolItemCv[1] = new ToolItemCv(context,
                1 * (TOOLBOX_ITEM_WIDTH + TOOLBOX_ITEM_MARGIN) + TOOLBOX_ITEM_STARTXPOS,
                TOOLBOX_ITEM_YPOS,
                R.drawable.origin, 1);

        toolItemCv[2] = new ToolItemCv(context,
                2 * (TOOLBOX_ITEM_WIDTH + TOOLBOX_ITEM_MARGIN) + TOOLBOX_ITEM_STARTXPOS,
                TOOLBOX_ITEM_YPOS,
                R.drawable.pdf, 2);

        toolItemCv[3] = new ToolItemCv(context,
                3 * (TOOLBOX_ITEM_WIDTH + TOOLBOX_ITEM_MARGIN) + TOOLBOX_ITEM_STARTXPOS,
                TOOLBOX_ITEM_YPOS,
                R.drawable.paper_change, 3);

        toolItemCv[4] = new ToolItemCv(context,
                4 * (TOOLBOX_ITEM_WIDTH + TOOLBOX_ITEM_MARGIN) + TOOLBOX_ITEM_STARTXPOS,
                TOOLBOX_ITEM_YPOS,
                R.drawable.delete2, 4);

        toolItemCv[5] = new ToolItemCv(context,
                5 * (TOOLBOX_ITEM_WIDTH + TOOLBOX_ITEM_MARGIN) + TOOLBOX_ITEM_STARTXPOS,
                TOOLBOX_ITEM_YPOS,
                R.drawable.page_add, 5);

        toolItemCv[6] = new ToolItemCv(context,
                6 * (TOOLBOX_ITEM_WIDTH + TOOLBOX_ITEM_MARGIN) + TOOLBOX_ITEM_STARTXPOS,
                TOOLBOX_ITEM_YPOS,
                R.drawable.edit, 6);

        for (int i = 0; i < toolItemCv.length; i++) {
            toolItemCv[i].setOnToolItemEventListener(new ToolItemCv.OnToolItemEventListener() {

                @Override
                public void onToolItemClick(int _itemSerialNumber, boolean _isItemSelected) {
                    // This inner i shadows the outer loop counter. The release pass runs before
                    // the outer listener is told, so when it reacts only the clicked item can
                    // still show as selected.
                    for (int i = 0; i < toolItemCv.length; i++) {
                        if (toolItemCv[i].getItemSerialNumber() != _itemSerialNumber) {
                            toolItemCv[i].setItemRelease();
                        }
                    }
                    if (onToolBoxEventListener != null)
                        onToolBoxEventListener.onToolItemClick(_itemSerialNumber, _isItemSelected);
                }
            });
            addView(toolItemCv[i]);
        }
    }

    public void setOnToolBoxEventListener(OnToolBoxEventListener _listener) {
        this.onToolBoxEventListener = _listener;
    }

    /**
     * Reapplying the same params object makes the parent lay the box out again at the new margins.
     */
    public void setViewPosition(int x, int y) {
        this.toolBoxCvParams.leftMargin = x;
        this.toolBoxCvParams.topMargin = y;
        setLayoutParams(toolBoxCvParams);
    }

    public int getViewXpos() {
        return viewXpos;
    }

    public void setViewXpos(int viewXpos) {
        this.viewXpos = viewXpos;
    }

    public int getViewYpos() {
        return viewYpos;
    }

    public void setViewYpos(int viewYpos) {
        this.viewYpos = viewYpos;
    }

    /**
     * _item is an array index from 0 to 6; any other value throws ArrayIndexOutOfBoundsException.
     */
    public void setBtnEnable(int _item, boolean _status) {
        toolItemCv[_item].setBtnEnable(_status);
    }

}

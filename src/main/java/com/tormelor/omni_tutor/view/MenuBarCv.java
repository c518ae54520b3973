/*
 * Builds a horizontal menu bar of eleven image buttons at a fixed pixel position and relays their
 * touch events to one outside listener. The constructor creates each MenuItemCv with its normal
 * and selected images, size, offset and toggle flag, and stores it under its item number. It wraps
 * every item's callbacks so they reach OnMenuBarChangeListener with the same number. The
 * setForce*, setItemRelease and enable/disable methods look items up by that number to change
 * their state from code. These changes go through MenuItemCv's own methods, so they skip the
 * listener.
 */
package com.tormelor.omni_tutor.view;

import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.tormelor.omni_tutor.R;
import com.tormelor.omnilecturewidget.util.Lib;

import java.util.Hashtable;
import java.util.Iterator;

public class MenuBarCv extends FrameLayout {

    /**
     * Bar width and height in the design units passed to Lib.intRatio (800 by 45). The boolean
     * picks the axis, as it does for every item size and offset below.
     */
    private final int VIEWWIDTH = Lib.intRatio(true, 800);
    private final int VIEWHEIGHT = Lib.intRatio(false, 45);

    /**
     * One params object serves as the bar's layout params and is kept so that setViewPosition can
     * move the bar later.
     */
    private LayoutParams rootParams = new LayoutParams(VIEWWIDTH, VIEWHEIGHT, Gravity.LEFT | Gravity.TOP);

    /**
     * Keys are the item numbers 0 to 10. Each key equals the itemNumber given to its MenuItemCv,
     * so numbers in callbacks can be used straight back as keys here.
     */
    private Hashtable<Integer, MenuItemCv> menuTable;
    private OnMenuBarChangeListener onMenuBarChangeListener;

    public interface OnMenuBarChangeListener {
        public void onMenuChange(int itemNum, boolean selected, MotionEvent event);

        public void onMenuLongPressed(int itemNum);
    }

    /**
     * @param context        Context
     * @param positionX      Menu View X-axis position
     * @param positionY      Menu View Y-axis position
     */
    public MenuBarCv(Context context, int positionX, int positionY) {
        super(context);

        // The position is applied as left and top margins, which work with the LEFT|TOP gravity to
        // place the bar's corner at (positionX, positionY).
        rootParams.setMargins(positionX, positionY, 0, 0);
        this.setLayoutParams(rootParams);
        this.setBackgroundResource(R.drawable.menu_bg);

        menuTable = new Hashtable<Integer, MenuItemCv>();
        // The last argument chooses toggle mode. Items 0, 1, 2, 4 and 10 stay selected until
        // pressed again. Items 3 and 5 to 9 only show their selected image while held.
        menuTable.put(0, new MenuItemCv(getContext(), R.drawable.icon_eraser, R.drawable.icon_eraser_select, 0, Lib.intRatio(true, 34), Lib.intRatio(false, 34), Lib.intRatio(true, 13), Lib.intRatio(false, 7), true));
        menuTable.put(1, new MenuItemCv(getContext(), R.drawable.icon_pen_color, R.drawable.icon_pen_color_select, 1, Lib.intRatio(true, 34), Lib.intRatio(false, 34), Lib.intRatio(true, 66), Lib.intRatio(false, 7), true));
        menuTable.put(2, new MenuItemCv(getContext(), R.drawable.icon_tool_box, R.drawable.icon_tool_box_select, 2, Lib.intRatio(true, 34), Lib.intRatio(false, 34), Lib.intRatio(true, 124), Lib.intRatio(false, 7), true));

        menuTable.put(3, new MenuItemCv(getContext(), R.drawable.play_btn, R.drawable.play_btn_select, 3, Lib.intRatio(true, 88), Lib.intRatio(false, 27), Lib.intRatio(true, 281), Lib.intRatio(false, 9), false));
        menuTable.put(4, new MenuItemCv(getContext(), R.drawable.rec_btn, R.drawable.recoding_btn, 4, Lib.intRatio(true, 36), Lib.intRatio(false, 36), Lib.intRatio(true, 383), Lib.intRatio(false, 5), true));
        menuTable.put(5, new MenuItemCv(getContext(), R.drawable.stop_btn, R.drawable.stop_btn_select, 5, Lib.intRatio(true, 88), Lib.intRatio(false, 27), Lib.intRatio(true, 434), Lib.intRatio(false, 9), false));

        menuTable.put(6, new MenuItemCv(getContext(), R.drawable.icon_thumbnail, R.drawable.icon_thumbnail_select, 6, Lib.intRatio(true, 34), Lib.intRatio(false, 34), Lib.intRatio(true, 623), Lib.intRatio(false, 7), false));
        menuTable.put(7, new MenuItemCv(getContext(), R.drawable.icon_back, R.drawable.icon_back_select, 7, Lib.intRatio(true, 34), Lib.intRatio(false, 34), Lib.intRatio(true, 666), Lib.intRatio(false, 7), false));
        menuTable.put(8, new MenuItemCv(getContext(), R.drawable.icon_next, R.drawable.icon_next_select, 8, Lib.intRatio(true, 34), Lib.intRatio(false, 34), Lib.intRatio(true, 708), Lib.intRatio(false, 7), false));

        menuTable.put(9, new MenuItemCv(getContext(), R.drawable.icon_home, R.drawable.icon_homea_select, 9, Lib.intRatio(true, 34), Lib.intRatio(false, 34), Lib.intRatio(true, 751), Lib.intRatio(false, 7), false));

        // The zoom item is stored as key 10 but placed at x 180, between the tool box (124) and
        // play (281).
        menuTable.put(10, new MenuItemCv(getContext(), R.drawable.icon_zoom, R.drawable.icon_zoom_select, 10, Lib.intRatio(true, 34), Lib.intRatio(false, 34), Lib.intRatio(true, 180), Lib.intRatio(false, 7), true));

        // Only the pen color item reacts to long presses
        menuTable.get(1).setEnableLongPress(true);
        // Iterates the Hashtable's values, so items are added as children in table order rather
        // than key order.
        Iterator<MenuItemCv> menuItemIterator = menuTable.values().iterator();
        MenuItemCv tempItemCv;
        while (menuItemIterator.hasNext()) {
            tempItemCv = menuItemIterator.next();
            tempItemCv.setOnItemSelectListener(new MenuItemCv.OnItemSelectListener() {
                @Override
                public void onItemSelect(int itemNum, boolean selected, MotionEvent event) {
                    // Events that arrive before a listener is set are dropped, not queued.
                    if (onMenuBarChangeListener != null) {
                        onMenuBarChangeListener.onMenuChange(itemNum, selected, event);
                    }
                }

                @Override
                public void onItemLongPressed(int itemNum) {
                    if (onMenuBarChangeListener != null) {
                        onMenuBarChangeListener.onMenuLongPressed(itemNum);
                    }
                }
            });
            this.addView(tempItemCv);
        }

        // A click on the bar itself is reported as menu -1
        this.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onMenuBarChangeListener != null)
                    onMenuBarChangeListener.onMenuChange(-1, false, null);
            }
        });
    }

    /**
     * Releases the menu if it is selected.
     *
     * @param itemNum Menu number
     */
    public void setForceReleaseMenu(int itemNum) {
        // The table holds 11 entries, so this check admits numbers up to 10.
        if (itemNum < menuTable.size()) {
            // Releasing only a selected item avoids reloading its bitmap for nothing.
            // setItemRelease also does nothing for non-toggle items.
            if (menuTable.get(itemNum).isBtnSelected()) {
                menuTable.get(itemNum).setItemRelease();
            }
        }
    }

    public void setForceActivateMenu(int itemNum) {
        if (itemNum < menuTable.size()) {
            if (!menuTable.get(itemNum).isBtnSelected()) {
                menuTable.get(itemNum).setItemSelect();
            }
        }
    }

    // Releases all menus except the eraser (0), the given one and the zoom menu (10).
    public void setForceReleaseMenuAll(int itemNum) {
        // Starts at 1, which keeps item 0 as it is. With 11 entries, i runs from 1 to 10 and skips
        // itemNum and 10. For example, setForceReleaseMenuAll(2) releases items 1 and 3 to 9.
        for (int i = 1; i < menuTable.size(); i++) {
            if (i != itemNum && i != 10) {
                menuTable.get(i).setItemRelease();
            }
        }
    }

    public void setForceActivateMenuAll() {
        // setItemSelect only acts on toggle items, so in effect this selects items 0, 1, 2, 4 and
        // 10.
        for (int i = 0; i < menuTable.size(); i++) {
            menuTable.get(i).setItemSelect();
        }
    }

    public void setOnMenuBarChangeListener(OnMenuBarChangeListener onMenuBarChangeListener) {
        this.onMenuBarChangeListener = onMenuBarChangeListener;
    }

    /**
     * Unlike setForceReleaseMenu, this has no range check and releases even an item that is not
     * selected.
     */
    public void setItemRelease(int itemNum) {
        menuTable.get(itemNum).setItemRelease();
    }

    public void setForceMenuItemEnable(int itemNum) {
        menuTable.get(itemNum).setEnable();
    }

    public void setForceMenuItemDisable(int itemNum) {
        menuTable.get(itemNum).setDisable();
    }

    /**
     * The normal image is reloaded and shown at once. The selected image is only stored and
     * appears at the item's next selection.
     */
    public void setChangeBmRes(int itemNum, int bmResId, int bmResSelectedId) {
        menuTable.get(itemNum).setBitmapResId(bmResId);
        menuTable.get(itemNum).setBitmapResSelectedId(bmResSelectedId);
    }

    public void setAvaliable(int itemNum, boolean avaliblity) {
        menuTable.get(itemNum).setAvaliable(avaliblity);
    }

    public void setViewPosition(int positionX, int positionY) {
        // Changes the margins in place on the params the bar already holds, so the new position
        // applies when the parent next lays the bar out.
        rootParams.setMargins(positionX, positionY, 0, 0);
    }

    public Hashtable<Integer, MenuItemCv> getMenuTable() {
        return menuTable;
    }

    public void setMenuTable(Hashtable<Integer, MenuItemCv> menuTable) {
        // Replacing the table does not add or remove child views. Later lookups by number use the
        // new table.
        this.menuTable = menuTable;
    }

    public LayoutParams getRootParams() {
        return rootParams;
    }

    public void setRootParams(LayoutParams rootParams) {
        this.rootParams = rootParams;
    }

    public int getVIEWWIDTH() {
        return VIEWWIDTH;
    }

    public int getVIEWHEIGHT() {
        return VIEWHEIGHT;
    }

    public boolean isMenuActivated(int itemNum) {
        // Reads the toggle state. For a non-toggle item this becomes true after its first release
        // and stays true, because nothing on that path clears it.
        return menuTable.get(itemNum).isBtnSelected();
    }
}

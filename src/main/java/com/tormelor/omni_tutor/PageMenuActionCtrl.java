/*
 * Builds the page screen's menu bar, pen toolbar, pen color selector and tool box on one shared
 * FrameLayout. It turns their touch events into MenuAction and pen-setting callbacks on a single
 * OnMenuActionListener. Pen settings are read from and written to the PenStruct singleton, keyed
 * by the current pen block, and color, width and opacity changes are copied into the other panels
 * so the toolbar and selector agree. The constructor creates the views, setOnMenuActionListener
 * must come next, and initData last, because initData pushes the stored pen state out through the
 * listener. Menu items are plain int indices shared with MenuBarCv (0 eraser, 1 pen, 2 tool box,
 * and so on), and the optional touch helper's magnify frame is refreshed after menu state changes.
 */
package com.tormelor.omni_tutor;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;

import com.tormelor.omni_tutor.page_thumbnails.PageThumbDialog;
import com.tormelor.omni_tutor.struct.ColorData;
import com.tormelor.omni_tutor.struct.PenStruct;
import com.tormelor.omni_tutor.view.MenuBarCv;
import com.tormelor.omni_tutor.view.NoteScrollCv;
import com.tormelor.omni_tutor.view.PenColorSelectorCv;
import com.tormelor.omni_tutor.view.PenToolbar;
import com.tormelor.omni_tutor.view.ScrollIndicatorCv;
import com.tormelor.omni_tutor.view.ToolBoxCv;
import com.tormelor.omni_tutor.view.TouchHandCv;
import com.tormelor.omnilecturewidget.util.Lib;

import java.util.ArrayList;

import tormelor.android.omninoteengine.db.Note;
import tormelor.android.omninoteengine.write.WriteView;

public class PageMenuActionCtrl {

    /**
     * Actions reported through OnMenuActionListener.onMenuAction; the int that goes with each one
     * depends on the action, as described on that method.
     */
    public enum MenuAction {
        ERASER, INSERT_PIC, SET_ORIGIN, IMPORT_PDF, CHANGE_TEMPLATE, DELETE_PAGE,
        ADD_PAGE, EDIT_RECORDING, ZOOM_MODE, PLAY_PAUSE, REC, STOP, EXPORT, MOVE_TO_PAGE, PREV_PAGE,
        NEXT_PAGE, HOME
    }

    public interface OnMenuActionListener {
        /**
         * refPoints carries an action-specific value: 1 or 0 for ERASER and ZOOM_MODE (on or off),
         * the menu index 3 for PLAY_PAUSE, a thumbnail position for MOVE_TO_PAGE, a position or -1
         * for DELETE_PAGE, a template drawable resource id for CHANGE_TEMPLATE, and 0 for the
         * rest.
         */
        public void onMenuAction(MenuAction _eMenuAction, int refPoints);

        /**
         * Receives an opaque color built as "#ff" plus the RGB hex digits in most paths;
         * onColorBoxChange instead puts the pen opacity in the alpha byte.
         */
        public void onPenColorChanged(int redAlphaColor);

        /**
         * Alpha 0..255, taken from the current pen block's stored opacity.
         */
        public void onPenAlphaChanged(int alpha);

        /**
         * Receives a radius, not the raw stroke: 23 × stroke / 255, clamped to at least 1, so
         * stroke 255 gives 23 and stroke 5 gives 1.
         */
        public void onPenWidthChanged(float radius);

        /**
         * The pen type is looked up as WriteView.PenType.values()[index], so a pen index must be a
         * valid ordinal of that enum.
         */
        public void onPenTypeChanged(WriteView.PenType penType);
    }

    private MenuBarCv menuBarCv;
    private FrameLayout pageRootFrame;
    private PenToolbar penToolbar;
    private PenColorSelectorCv penColorSelectorCv;
    /**
     * Only assigned when menu item 6 is handled; a new dialog replaces the previous reference on
     * each press.
     */
    private PageThumbDialog pageThumbDialog;
    private Context context;
    private ToolBoxCv toolBoxCv;
    private OnMenuActionListener onMenuActionListener;
    /**
     * Handed to each new PageThumbDialog; set by initData.
     */
    private Note currentNote;
    //Touch Helper View
    private TouchHandCv touchHandCv = null;
    /**
     * Read once in the constructor; when false, touchHandCv stays null and every use of it below
     * is guarded by this flag.
     */
    private boolean isTouchHelperOn = true;
    /**
     * Replaced by the list that the thumbnail dialog passes to onNeedExport, just before EXPORT is
     * reported.
     */
    private ArrayList<Integer> checkIdx = new ArrayList<Integer>();

    /**
     * The init order matters: the pen toolbar is placed below the menu bar using its height, and
     * the touch helper needs the menu bar, so initMenuBar must run first.
     */
    public PageMenuActionCtrl(Context context, FrameLayout pageRootFrame) {
        this.context = context;
        this.pageRootFrame = pageRootFrame;
        initMenuBar();
        initPenToolbar();
        initPenSettingDialog();
        initToolBoxDialog();

        //Enable or Disable TouchHelper
        SharedPreferences preferences = context.getSharedPreferences("HOME_SETTING", Activity.MODE_PRIVATE);
        // Defaults to true when the "TOUCH_HELPER" key has never been stored.
        isTouchHelperOn = preferences.getBoolean("TOUCH_HELPER", true);
        if (isTouchHelperOn) {
            initTouchHand();
        }
    }

    /**
     * Calls the listener through setPenBlockChangeRefresh, so setOnMenuActionListener must have
     * been called first. The panels are added here, after the menu bar that initMenuBar added, so
     * they are drawn on top of it; a second call would try to add the same views again, which
     * FrameLayout rejects because they already have a parent.
     */
    public void initData(Note note) {
        currentNote = note;
        // Both the selector's pen block and the toolbar are set to the stored pen before the
        // refresh copies that pen's color, width and opacity into them.
        int currPenBlock = PenStruct.getInstance().getCurrentPenBlock();
        penColorSelectorCv.getPenBlockCv().setSelectedPen(currPenBlock);
        penToolbar.setSelectedPen(currPenBlock);
        setPenBlockChangeRefresh(currPenBlock);

        pageRootFrame.addView(penColorSelectorCv);
        pageRootFrame.addView(toolBoxCv);
        pageRootFrame.addView(penToolbar);

        if (isTouchHelperOn) {
            // Added last so the touch helper sits above every other panel.
            pageRootFrame.addView(touchHandCv);
        }

    }

    public int getMenuBarHeight() {
        return menuBarCv.getVIEWHEIGHT();
    }

    public void setOnMenuActionListener(OnMenuActionListener onMenuActionListener) {
        this.onMenuActionListener = onMenuActionListener;
    }

    /**
     * After each change that alters a menu item's look or state, the touch helper's magnify frame
     * is refreshed so it shows the new bar.
     */
    public void setChangeBmRes(int _iMenuItemNo, int _iNormalResId, int _iSelectModeResId) {
        menuBarCv.setChangeBmRes(_iMenuItemNo, _iNormalResId, _iSelectModeResId);
        //Update TouchHelper Frame
        if (isTouchHelperOn) {
            touchHandCv.updateMagnifyFrame();
        }
    }

    public void setAvaliable(int _iMenuItemNo, boolean _bIsAvaliable) {
        menuBarCv.setAvaliable(_iMenuItemNo, _bIsAvaliable);
        //Update TouchHelper Frame
        if (isTouchHelperOn) {
            touchHandCv.updateMagnifyFrame();
        }
    }

    /**
     * Unlike the enable and disable methods, the release and activate wrappers do not refresh the
     * touch helper frame.
     */
    public void setForceReleaseMenu(int menuIdx) {
        menuBarCv.setForceReleaseMenu(menuIdx);
    }

    public void setForceReleaseMenuAll(int menuIdx) {
        menuBarCv.setForceReleaseMenuAll(menuIdx);
    }

    public void setForceMenuItemDisable(int itemNum) {
        menuBarCv.setForceMenuItemDisable(itemNum);
        //Update TouchHelper Frame
        if (isTouchHelperOn) {
            touchHandCv.updateMagnifyFrame();
        }
    }

    /**
     * Disables each listed item, then refreshes the touch helper frame once for the whole batch.
     */
    public void setForceMenuItemDisable(ArrayList<Integer> setForceMenuIdxAry) {
        for (Integer itemMenuIdx : setForceMenuIdxAry) {
            menuBarCv.setForceMenuItemDisable(itemMenuIdx);
        }

        //Update TouchHelper Frame
        if (isTouchHelperOn) {
            touchHandCv.updateMagnifyFrame();
        }
    }

    public void setForceMenuItemEnable(int itemNum) {
        menuBarCv.setForceMenuItemEnable(itemNum);
        //Update TouchHelper Frame
        if (isTouchHelperOn) {
            touchHandCv.updateMagnifyFrame();
        }
    }

    /**
     * Enables each listed item, then refreshes the touch helper frame once for the whole batch.
     */
    public void setForceMenuItemEnable(ArrayList<Integer> setForceMenuIdxAry) {
        for (Integer itemMenuIdx : setForceMenuIdxAry) {
            menuBarCv.setForceMenuItemEnable(itemMenuIdx);
        }
        //Update TouchHelper Frame
        if (isTouchHelperOn) {
            touchHandCv.updateMagnifyFrame();
        }
    }

    public void setForceActivateMenu(int menuIdx) {
        menuBarCv.setForceActivateMenu(menuIdx);
    }

    public boolean isMenuActivated(int menuIdx) {
        return menuBarCv.isMenuActivated(menuIdx);
    }

    /**
     * The color selector and pen toolbar share the screen area below the menu bar; when the
     * selector closes while the pen item (1) is active, the toolbar is shown again in its place.
     */
    public void hidePenSettingDialog() {
        if (penColorSelectorCv.getVisibility() == View.VISIBLE) {
            penColorSelectorCv.setVisibility(View.INVISIBLE);

            if (menuBarCv.isMenuActivated(1)) {
                penToolbar.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Releases menu item 1 as well, so the bar no longer shows the pen as active once its toolbar
     * is hidden.
     */
    public void hidePenToolbar() {
        if (penToolbar.getVisibility() == View.VISIBLE) {
            penToolbar.setVisibility(View.INVISIBLE);
            menuBarCv.setForceReleaseMenu(1);
        }
    }

    /**
     * Opening the pen toolbar marks menu item 1 active and hides the color selector, since the two
     * panels take the same place.
     */
    public void showPenToolBar() {
        if (penToolbar.getVisibility() != View.VISIBLE) {
            penToolbar.setVisibility(View.VISIBLE);
            menuBarCv.setForceActivateMenu(1);
        }


        if (penColorSelectorCv.isShown()) {
            penColorSelectorCv.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Releases menu item 2 so the tool box button returns to its normal state.
     */
    public void hideToolBoxDialog() {
        if (toolBoxCv.getVisibility() == View.VISIBLE) {
            toolBoxCv.setVisibility(View.INVISIBLE);
            menuBarCv.setForceReleaseMenu(2);
        }
    }

    public void setToolBtnEnable(int iToolBtnResId, boolean isEnable) {
        toolBoxCv.setBtnEnable(iToolBtnResId, isEnable);

    }

    /**
     * Returns the stored list itself, as last supplied by the thumbnail dialog's export callback;
     * it is empty until an export has been requested.
     */
    public ArrayList<Integer> getThumbnailCheckIdxs(){
        return checkIdx;
    }

    /**
     * pageThumbDialog is null until menu item 6 has been pressed at least once, so this must only
     * be called after that.
     */
    public void closeThumbnailDialog()
    {
        pageThumbDialog.dismiss();

    }

    /**
     * Safe to call at any time: it forwards only when a thumbnail dialog exists and is showing.
     */
    public void doActionAfterDeletePage()
    {
        if(pageThumbDialog!=null && pageThumbDialog.isShowing())
        {
            pageThumbDialog.doActionAfterDeletePage();
        }
    }

    /**
     * Releases the eraser item (0) on the bar as well as on the toolbar.
     */
    public void deactivateEraserMode() {
        menuBarCv.setForceReleaseMenu(0);
        penToolbar.deactivateEraserMode();
    }

    private void initMenuBar() {

        // Created at position (0, 0); the other panels are placed relative to its height.
        menuBarCv = new MenuBarCv(context, 0, 0);
        menuBarCv.setOnMenuBarChangeListener(new MenuBarCv.OnMenuBarChangeListener() {

            @Override
            public void onMenuChange(int _iResId, boolean _bIsSelected, MotionEvent event) {
                //Update TouchHelper Frame
                if (isTouchHelperOn) {
                    touchHandCv.updateMagnifyFrame();
                }

                switch (_iResId) {
                    // Eraser item. While selected, the pen item (1) is disabled and the toolbar
                    // switches to eraser mode, using the stroke stored in pen slot 4, which is the
                    // slot the eraser width slider writes to.
                    case 0:
                        hidePenSettingDialog();
                        hideToolBoxDialog();
                        if (_bIsSelected) {
                            menuBarCv.setForceMenuItemDisable(1);
                            onMenuActionListener.onMenuAction(MenuAction.ERASER, 1);
                            penToolbar.activateEraserMode((int) PenStruct.getInstance().getPenData(4).getPenStroke());
                        } else {
                            menuBarCv.setForceMenuItemEnable(1);
                            onMenuActionListener.onMenuAction(MenuAction.ERASER, 0);
                            penToolbar.deactivateEraserMode();
                        }
                        break;
                    // Selecting the pen item shows its toolbar and hides the color selector, since
                    // the two use the same place.
                    case 1:// Pen
                        hideToolBoxDialog();
                        if (_bIsSelected) {
                            penToolbar.setVisibility(View.VISIBLE);
                            if (penColorSelectorCv.isShown()) {
                                penColorSelectorCv.setVisibility(View.INVISIBLE);
                            }
                        } else {
                            penToolbar.setVisibility(View.INVISIBLE);
                        }
                        break;
                    // -1 only closes the open panels.
                    case -1:
                        hidePenSettingDialog();
                        hideToolBoxDialog();
                        break;
                    // Tool box item: its panel follows the item's selected state.
                    case 2:
                        hidePenSettingDialog();
                        if (_bIsSelected) {
                            toolBoxCv.setVisibility(View.VISIBLE);
                        } else {
                            toolBoxCv.setVisibility(View.INVISIBLE);
                        }
                        break;

                    // PLAY_PAUSE is sent with the menu index (3) as its value, and only when the
                    // item becomes selected.
                    case 3:
                        hidePenSettingDialog();
                        hideToolBoxDialog();
                        if (_bIsSelected) {
                            onMenuActionListener.onMenuAction(MenuAction.PLAY_PAUSE, _iResId);
                        }

                        break;
                    // The pen toolbar is shown whether the item became selected or deselected; REC
                    // itself is reported only on selection.
                    case 4:// REC
                        hidePenSettingDialog();
                        hideToolBoxDialog();
                        showPenToolBar();
                        if (_bIsSelected) {
                            onMenuActionListener.onMenuAction(MenuAction.REC, 0);
                        }
                        break;
                    // Hides the pen toolbar and releases menu item 1 before reporting STOP.
                    case 5:// STOP
                        hidePenSettingDialog();
                        hideToolBoxDialog();
                        hidePenToolbar();
                        if (_bIsSelected) {
                            onMenuActionListener.onMenuAction(MenuAction.STOP, 0);
                        }
                        break;

                    // A new thumbnail dialog is built for the current note on each press.
                    case 6:
                        hidePenSettingDialog();
                        hideToolBoxDialog();
                        pageThumbDialog = new PageThumbDialog(context, currentNote);
                        pageThumbDialog.setOnThumbDialogActionListener(new PageThumbDialog.OnThumbDialogActionListener() {
                            @Override
                            public void onItemSelected(int itemPos) {
                                // Item 7 sends PREV_PAGE, so it is enabled only when the chosen
                                // page is not the first (position 0).
                                if (itemPos > 0) {
                                    menuBarCv.setForceMenuItemEnable(7);
                                } else {
                                    menuBarCv.setForceMenuItemDisable(7);
                                }

                                // Choosing a thumbnail moves to that page and closes the dialog.
                                onMenuActionListener.onMenuAction(MenuAction.MOVE_TO_PAGE, itemPos);

                                pageThumbDialog.dismiss();
                            }

                            @Override
                            public void onNeedToDeletePage(int itemPos) {
                                // Reports the thumbnail's position; the toolbox delete instead
                                // sends -1.
                                onMenuActionListener.onMenuAction(MenuAction.DELETE_PAGE, itemPos);

                            }

                            @Override
                            public void onNeedUpdateCurrentPage(int itemPos) {
                                if (itemPos > 0) {
                                    menuBarCv.setForceMenuItemEnable(7);
                                } else {
                                    menuBarCv.setForceMenuItemDisable(7);
                                }

                                onMenuActionListener.onMenuAction(MenuAction.MOVE_TO_PAGE, itemPos);
                            }

                            @Override
                            public void onNeedExport(ArrayList<Integer> checkedItemPosAry) {
                                // The checked positions are stored first so the listener can read
                                // them through getThumbnailCheckIdxs while handling EXPORT.
                                checkIdx = checkedItemPosAry;
                                onMenuActionListener.onMenuAction(MenuAction.EXPORT, 0);
                            }

                        });
                        pageThumbDialog.show();

                        break;
                    case 7:
                        hidePenSettingDialog();
                        hideToolBoxDialog();
                        onMenuActionListener.onMenuAction(MenuAction.PREV_PAGE, 0);
                        break;

                    case 8:
                        hidePenSettingDialog();
                        hideToolBoxDialog();
                        onMenuActionListener.onMenuAction(MenuAction.NEXT_PAGE, 0);
                        break;
                    case 9:
                        hidePenSettingDialog();
                        hideToolBoxDialog();
                        onMenuActionListener.onMenuAction(MenuAction.HOME, 0);
                        break;
                    // Zoom item: reports 1 when selected and 0 when released.
                    case 10:
                        hidePenSettingDialog();
                        hideToolBoxDialog();
                        if (_bIsSelected) {
                            onMenuActionListener.onMenuAction(MenuAction.ZOOM_MODE, 1);
                        } else {
                            onMenuActionListener.onMenuAction(MenuAction.ZOOM_MODE, 0);
                        }
                        break;
                    default:
                        break;
                }

            }

            @Override
            public void onMenuLongPressed(int _iResId) {
                if (penColorSelectorCv.getVisibility() == View.INVISIBLE) {
                    penColorSelectorCv.setVisibility(View.VISIBLE);
                    penToolbar.setVisibility(View.INVISIBLE);
                }

            }
        });

        // The menu bar is the first child of the frame, so panels added later are drawn above it.
        pageRootFrame.addView(menuBarCv);
    }

    private void initPenToolbar() {
        // Placed just below the menu bar, at the menu bar's height, and hidden until the pen item
        // is selected.
        penToolbar = new PenToolbar(context, 0, menuBarCv.getVIEWHEIGHT());
        penToolbar.setVisibility(View.INVISIBLE);

        penToolbar.setOnPenToolbarActionListener(new PenToolbar.OnPenToolbarActionListener() {

            @Override
            public void onPenSelected(int penIdx) {
                PenStruct.getInstance().setCurrentPenBlock(penIdx);
                onMenuActionListener.onPenTypeChanged(WriteView.PenType.values()[penIdx]);

                penColorSelectorCv.getPenBlockCv().setSelectedPen(penIdx);
                setPenBlockChangeRefresh(penIdx);
                setColorDataToHsbSeekerBar();
            }

            @Override
            public void onPenColorChanged(int hexColor) {
                int v = PenStruct.getInstance().getCurrentPenBlock();

                // Turns any ARGB int into "#ff" plus its six RGB hex digits. For 0xff336699,
                // toHexString gives "ff336699" (8 chars), substring(2) leaves "336699", giving
                // "#ff336699". A 7-char string (alpha below 0x10) drops one char instead.
                String handledColorStr = new String(Integer.toHexString(hexColor));
                handledColorStr = handledColorStr.substring((Integer.toHexString(hexColor).length() < 8) ? 1 : 2);
                String str = "#ff" + handledColorStr;
                // A color picked on the toolbar counts as a swatch-tab color with no swatch cell
                // chosen (-1) and full opacity (255).
                PenStruct.getInstance().getPenData(v).setCurrentTab(0);
                PenStruct.getInstance().getPenData(v).setCurrentColor(Color.parseColor(str));
                PenStruct.getInstance().getPenData(v).setColorSwatchPosition(-1);
                PenStruct.getInstance().getPenData(v).setPenOpacity(255);

                onMenuActionListener.onPenColorChanged(Color.parseColor(str));
                onMenuActionListener.onPenAlphaChanged(255);

                penColorSelectorCv.setSelectedTab(0);

                penColorSelectorCv.getDotSightCv().setCircleColor(Color.parseColor(str));
                penColorSelectorCv.getDotSightCv().setCircleOpacity(255);
                penColorSelectorCv.getPaletteCv().getSwatchPaletteCv().getSwatchCv().setSelectorPosition(-1);
                // The opacity slider is inverted (opacity = 255 - position), so full opacity puts
                // its thumb at 0.
                penColorSelectorCv.getPenOpacitySeekBar().setThumbPosition(0);
            }

            @Override
            public void onPenWidthSeekerPositionChanged(float value) {
                // Outside eraser mode the value becomes the current pen's stroke and is copied to
                // the selector's slider and preview dot; in eraser mode it is stored only in pen
                // slot 4 and the selector is left alone.
                if (!penToolbar.isEraserMode()) {
                    int v = PenStruct.getInstance().getCurrentPenBlock();

                    PenStruct.getInstance().getPenData(v).setPenStroke(value);

                    final float CIRCLE_MAXIMUM_RADIUS = 23f;
                    // Example: value 128 gives 23 × 128 / 255 ≈ 11.5; any value under about 11.1
                    // would give less than 1 and is clamped to 1.
                    float radius = CIRCLE_MAXIMUM_RADIUS * value / 255.0f;

                    if (radius < 1.0f) {
                        radius = 1.0f;
                    }

                    penColorSelectorCv.getDotSightCv().setCircleSize(radius);
                    penColorSelectorCv.getPenSizeSeekBar().setThumbPosition((int) value);
                    onMenuActionListener.onPenWidthChanged(radius);

                } else {
                    final float CIRCLE_MAXIMUM_RADIUS = 23f;
                    float radius = CIRCLE_MAXIMUM_RADIUS * value / 255.0f;

                    if (radius < 1.0f) {
                        radius = 1.0f;
                    }
                    PenStruct.getInstance().getPenData(4).setPenStroke(value);
                    onMenuActionListener.onPenWidthChanged(radius);
                }
            }
        });

    }

    private void initPenSettingDialog() {

        // Starts hidden; it is shown by a long press on the menu bar.
        penColorSelectorCv = new PenColorSelectorCv(context, Lib.intRatio(true, 50), Lib.intRatio(false, 100));
        penColorSelectorCv.setVisibility(View.INVISIBLE);
        penColorSelectorCv.setOnPenMenuEventListener(new PenColorSelectorCv.OnPenMenuEventListener() {

            @Override
            public void onTabChanged(int _iResId) {
                int v = PenStruct.getInstance().getCurrentPenBlock();
                PenStruct.getInstance().getPenData(v).setCurrentTab(_iResId);
                int _iAlpha = (int) PenStruct.getInstance().getPenData(v).getPenOpacity();
                switch (_iResId) {
                    case 0: {
                        int _iColor = PenStruct.getInstance().getPenData(v).getCurrentColor();
                        int _iPosition = PenStruct.getInstance().getPenData(v).getColorSwatchPosition();
                        // Same "#ff" + RGB rebuild as in the toolbar's color handler, so the color
                        // sent out is opaque and alpha travels separately through
                        // onPenAlphaChanged.
                        String handledColorStr = new String(Integer.toHexString(_iColor));
                        handledColorStr = handledColorStr.substring((Integer.toHexString(_iColor).length() < 8) ? 1 : 2);
                        String str = "#ff" + handledColorStr;
                        penColorSelectorCv.getDotSightCv().setCircleColor(Color.parseColor(str));
                        penColorSelectorCv.getDotSightCv().setCircleOpacity(_iAlpha);
                        penColorSelectorCv.getPaletteCv().getSwatchPaletteCv().getSwatchCv().setSelectorPosition(_iPosition);
                        onMenuActionListener.onPenColorChanged(Color.parseColor(str));
                        onMenuActionListener.onPenAlphaChanged(_iAlpha);

                        penToolbar.setPenColor(Color.parseColor(str), _iAlpha);
                    }
                    break;
                    case 1: {
                        int position = penColorSelectorCv.getPaletteCv().getHsbPaletteCv().getColorBlockCv().getCurrentSelectedColorItemIndex();
                        int _iColor = penColorSelectorCv.getPaletteCv().getHsbPaletteCv().getColorBlockCv().getBlockColor(position);

                        String handledColorStr = new String(Integer.toHexString(_iColor));
                        handledColorStr = handledColorStr.substring((Integer.toHexString(_iColor).length() < 8) ? 1 : 2);

                        String str = "#ff" + handledColorStr;

                        penColorSelectorCv.getDotSightCv().setCircleColor(Color.parseColor(str));
                        penColorSelectorCv.getDotSightCv().setCircleOpacity(_iAlpha);
                        onMenuActionListener.onPenColorChanged(Color.parseColor(str));
                        onMenuActionListener.onPenAlphaChanged(_iAlpha);
                        penToolbar.setPenColor(Color.parseColor(str), _iAlpha);
                    }
                    break;
                }
            }

            @Override
            public void onSwatchColorSelected(int _iPosition, int _iColor) {

                int v = PenStruct.getInstance().getCurrentPenBlock();
                int _iAlpha = (int) PenStruct.getInstance().getPenData(v).getPenOpacity();

                String handledColorStr = new String(Integer.toHexString(_iColor));
                handledColorStr = handledColorStr.substring((Integer.toHexString(_iColor).length() < 8) ? 1 : 2);
                String str = "#ff" + handledColorStr;
                PenStruct.getInstance().getPenData(v).setColorSwatchPosition(_iPosition);
                PenStruct.getInstance().getPenData(v).setCurrentColor(Color.parseColor(str));
                onMenuActionListener.onPenColorChanged(Color.parseColor(str));
                onMenuActionListener.onPenAlphaChanged(_iAlpha);

                penColorSelectorCv.getDotSightCv().setCircleColor(Color.parseColor(str));
                penColorSelectorCv.getDotSightCv().setCircleOpacity(_iAlpha);
                penToolbar.setPenColor(Color.parseColor(str), _iAlpha);
            }

            @Override
            public void onHSBSeekBarChange(int _iResId, float featurePosition, int baseColor, MotionEvent event) {
                int v = PenStruct.getInstance().getCurrentPenBlock();
                int colorIdx = PenStruct.getInstance().getPenData(v).getColorHsbBoxPosition();

                int _iAlpha = (int) PenStruct.getInstance().getPenData(v).getPenOpacity();

                switch (_iResId) {
                    case 2:// HSB seekbar_h
                    {
                        // Maps the slider position to a hue; for example position 128 gives
                        // (int)(128 × 1.4117647) = 180.
                        int hueValue = (int) (featurePosition * 1f * 1.4117647f);
                        PenStruct.getInstance().getPenData(v).getColorData(colorIdx).setHue(hueValue);
                        penColorSelectorCv.getPaletteCv().getHsbPaletteCv().getColorBlockCv().setBlockColor(getCombinedColor(v, colorIdx), colorIdx);
                        penColorSelectorCv.getDotSightCv().setCircleColor(getCombinedColor(v, colorIdx));
                        penColorSelectorCv.getDotSightCv().setCircleOpacity(_iAlpha);

                        penToolbar.setPenColor(getCombinedColor(v, colorIdx), _iAlpha);
                        // Only a non-zero baseColor is stored in the cell's ColorData.
                        if (baseColor != 0) {
                            penColorSelectorCv.getPaletteCv().getHsbPaletteCv().getS_seekBar().setSeekBarBgColor(baseColor);
                            PenStruct.getInstance().getPenData(v).getColorData(colorIdx).setColor(baseColor);
                        }
                        onMenuActionListener.onPenColorChanged(getCombinedColor(v, colorIdx));
                        onMenuActionListener.onPenAlphaChanged(_iAlpha);
                        // The saturation slider background is tinted with the new color, including
                        // the pen's opacity.
                        penColorSelectorCv.getPaletteCv().getHsbPaletteCv().getS_seekBar().setSeekBarBgColor(getCombinedColorWithAlpha(v, colorIdx));
                    }
                    break;
                    case 3:// HSB seekbar_s
                    {
                        // Position / 255, so position 255 gives 1.0 and position 128 about 0.502.
                        float SaturationValue = featurePosition * 1f * (1f / 255);
                        PenStruct.getInstance().getPenData(v).getColorData(colorIdx).setSaturation(SaturationValue);

                        penColorSelectorCv.getPaletteCv().getHsbPaletteCv().getColorBlockCv().setBlockColor(getCombinedColor(v, colorIdx), colorIdx);
                        penColorSelectorCv.getDotSightCv().setCircleColor(getCombinedColor(v, colorIdx));
                        penColorSelectorCv.getDotSightCv().setCircleOpacity(_iAlpha);
                        penToolbar.setPenColor(getCombinedColor(v, colorIdx), _iAlpha);
                        onMenuActionListener.onPenColorChanged(getCombinedColor(v, colorIdx));
                        onMenuActionListener.onPenAlphaChanged(_iAlpha);

                    }
                    break;

                    case 4:// HSB seekbar_b
                    {
                        float BrightnessValue = featurePosition * 1f * (1f / 255);
                        PenStruct.getInstance().getPenData(v).getColorData(colorIdx).setBrightness(BrightnessValue);

                        penColorSelectorCv.getPaletteCv().getHsbPaletteCv().getColorBlockCv().setBlockColor(getCombinedColor(v, colorIdx), colorIdx);
                        penColorSelectorCv.getDotSightCv().setCircleColor(getCombinedColor(v, colorIdx));
                        penColorSelectorCv.getDotSightCv().setCircleOpacity(_iAlpha);

                        penToolbar.setPenColor(getCombinedColor(v, colorIdx), _iAlpha);
                        onMenuActionListener.onPenColorChanged(getCombinedColor(v, colorIdx));
                        onMenuActionListener.onPenAlphaChanged(_iAlpha);

                        penColorSelectorCv.getPaletteCv().getHsbPaletteCv().getS_seekBar().setSeekBarBgColor(getCombinedColorWithAlpha(v, colorIdx));

                    }
                    break;
                }

            }

            @Override
            public void onColorBoxChange(int _iPosition, boolean _isSelected, int selectedColor) {

                int v = PenStruct.getInstance().getCurrentPenBlock();
                PenStruct.getInstance().getPenData(v).setColorHsbBoxPosition(_iPosition);
                int _iColor = selectedColor;

                setColorDataToHsbSeekerBar();
                int _iAlpha = (int) PenStruct.getInstance().getPenData(v).getPenOpacity();
                // Pads the alpha to two hex digits: opacity 10 gives "a", which becomes "0a". With
                // opacity 128 and color 0xff336699 the result is "#80336699".
                String hexAlpha = Integer.toHexString(_iAlpha);
                if (hexAlpha.length() < 2) {
                    hexAlpha = "0" + hexAlpha;
                }
                String handledColorStr = new String(Integer.toHexString(_iColor));
                handledColorStr = handledColorStr.substring((Integer.toHexString(_iColor).length() < 8) ? 1 : 2);

                String str = "#" + hexAlpha + handledColorStr;
                penColorSelectorCv.getDotSightCv().setCircleColor(Color.parseColor(str));
                onMenuActionListener.onPenColorChanged(Color.parseColor(str));
                penToolbar.setPenColor(Color.parseColor(str));

            }

            @Override
            public void onSizeOrOpacitySeekBarChange(int _iResId, float position, MotionEvent event) {
                int v = PenStruct.getInstance().getCurrentPenBlock();

                switch (_iResId) {
                    case 0:// SIZE
                    {
                        PenStruct.getInstance().getPenData(v).setPenStroke(position);
                        final float CIRCLE_MAXIMUM_RADIUS = 23f;
                        float radius = CIRCLE_MAXIMUM_RADIUS * position / 255.0f;

                        if (radius < 1.0f) {
                            radius = 1.0f;
                        }
                        penColorSelectorCv.getDotSightCv().setCircleSize(radius);

                        onMenuActionListener.onPenWidthChanged(radius);
                        penToolbar.setPenSizePosition((int) position);
                    }
                    break;
                    case 1:// OPACITY
                    {
                        // Slider position 0 means opacity 255; position 55 means opacity 200.
                        PenStruct.getInstance().getPenData(v).setPenOpacity(255 - position);
                        penColorSelectorCv.getDotSightCv().setCircleOpacity((int) (255 - position));
                        onMenuActionListener.onPenAlphaChanged((int) (255 - position));
                        penToolbar.setPenOpacity((int) (255 - position));
                        // Re-tints the saturation slider, whose background includes the pen's
                        // opacity.
                        setColorDataToHsbSeekerBar();
                    }
                    break;
                }
            }

            @Override
            public void onPenBlockSelected(int penBlockNo) {
                PenStruct.getInstance().setCurrentPenBlock(penBlockNo);
                onMenuActionListener.onPenTypeChanged(WriteView.PenType.values()[penBlockNo]);
                setPenBlockChangeRefresh(penBlockNo);
                setColorDataToHsbSeekerBar();
                penToolbar.setSelectedPen(penBlockNo);

            }

            @Override
            public void onRulerSelected(int _iResId) {

            }

        });

    }

    private void initToolBoxDialog() {
        toolBoxCv = new ToolBoxCv(context, Lib.intRatio(true, 50), Lib.intRatio(false, 100));
        toolBoxCv.setVisibility(View.INVISIBLE);
        toolBoxCv.setOnToolBoxEventListener(new ToolBoxCv.OnToolBoxEventListener() {

            @Override
            public void onToolItemClick(int _iResId, boolean _iIsSelected) {
                toolBoxCv.setVisibility(View.INVISIBLE);
                switch (_iResId) {
                    case 0:// PICTURE
                        onMenuActionListener.onMenuAction(MenuAction.INSERT_PIC, 0);
                        break;
                    case 1:// ORIGIN
                        onMenuActionListener.onMenuAction(MenuAction.SET_ORIGIN, 0);
                        break;
                    case 2:// PDF
                        onMenuActionListener.onMenuAction(MenuAction.IMPORT_PDF, 0);
                        break;
                    case 3:// DESIGN
                        showChangePageStyleCustomDialog();
                        break;
                    case 4:// DELETE
                        // -1 is sent in place of a thumbnail position, unlike the thumbnail
                        // dialog's delete.
                        onMenuActionListener.onMenuAction(MenuAction.DELETE_PAGE, -1);
                        break;
                    case 5:// ADDPAGE
                        onMenuActionListener.onMenuAction(MenuAction.ADD_PAGE, 0);
                        break;
                    case 6:// EDIT RECORD
                        onMenuActionListener.onMenuAction(MenuAction.EDIT_RECORDING, 0);
                        break;
                }
                menuBarCv.setForceReleaseMenuAll(4); // Release every menu except item 4
            }
        });

    }

    /**
     * Shows a dialog for choosing the page template; the chosen template is
     * reported as {@link MenuAction#CHANGE_TEMPLATE}.
     */
    private void showChangePageStyleCustomDialog() {
        // The whole dialog content is this one frame with fixed-ratio children.
        FrameLayout mainFrame = new FrameLayout(context);

        mainFrame.setBackgroundResource(R.drawable.popup_change_page);

        FrameLayout.LayoutParams mainFrameParams = new FrameLayout.LayoutParams(
                Lib.intRatio(true, 686),
                Lib.intRatio(false, 492));

        mainFrame.setLayoutParams(mainFrameParams);

        final Dialog dialog;
        dialog = new Dialog(context);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(true);

        // The dialog is shown before its children are added; they still appear because they are
        // added to the frame that is already its content view.
        dialog.setContentView(mainFrame, mainFrameParams);
        dialog.show();

        ScrollIndicatorCv scrollIndicatorCv = new ScrollIndicatorCv(context,
                Lib.intRatio(false, 10), 13, 3, Lib.intRatio(false, 378));

        mainFrame.addView(scrollIndicatorCv);

        // The template list scrolls in blocks; its page changes move the indicator created above,
        // which is built with the same 13 and 3 arguments.
        final NoteScrollCv noteScrollCv = new NoteScrollCv(context,
                Lib.intRatio(true, 462),
                Lib.intRatio(false, 178), 13, 3, Lib.intRatio(true, 122),
                Lib.intRatio(false, 188), Lib.intRatio(true, 48));

        FrameLayout.LayoutParams noteScrollCvParams = new FrameLayout.LayoutParams(Lib.intRatio(true, 462),
                Lib.intRatio(false, 178), Gravity.CENTER_HORIZONTAL);
        noteScrollCvParams.topMargin = Lib.intRatio(false, 150);
        noteScrollCv.setLayoutParams(noteScrollCvParams);
        mainFrame.addView(noteScrollCv);

        noteScrollCv.setOnPageChangeListener(new NoteScrollCv.OnPageChangeListener() {

            @Override
            public void onPageSelected(int selectedPage, int position) {

            }

            @Override
            public void onPageChange(int pageNum) {
                scrollIndicatorCv.setIndicatorPosition(pageNum);
            }

        });

        Button popupBtn = new Button(context);

        StateListDrawable btn1ListDrawable = new StateListDrawable();

        btn1ListDrawable.addState(new int[]{-android.R.attr.state_pressed},
                context.getResources().getDrawable(R.drawable.btn_popup_ok));
        btn1ListDrawable.addState(new int[]{android.R.attr.state_pressed},
                context.getResources().getDrawable(R.drawable.btn_popup_ok_select));

        popupBtn.setBackgroundDrawable(btn1ListDrawable);

        FrameLayout.LayoutParams popupBtnParams = new FrameLayout.LayoutParams(Lib.intRatio(true, 106),
                Lib.intRatio(false, 41), Gravity.TOP | Gravity.LEFT);

        popupBtnParams.leftMargin = Lib.intRatio(true, 138 + 69);
        popupBtnParams.topMargin = Lib.intRatio(false, 407);
        popupBtn.setLayoutParams(popupBtnParams);

        popupBtn.setPadding(0, 0, 0, 0);
        mainFrame.addView(popupBtn);

        // OK: reports the resource id of the selected template
        popupBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int[] refArr = noteScrollCv.getBitmapStyleResIdArr();
                // The flat template index is block index × 3 + position in the block; block 2,
                // position 1 gives index 7 into refArr.
                int selPageNumber = noteScrollCv.getCurrentBlockIndex() * 3 + noteScrollCv.getSelectedPosition();

                onMenuActionListener.onMenuAction(MenuAction.CHANGE_TEMPLATE, refArr[selPageNumber]);
                dialog.dismiss();
            }
        });

        Button popupBtn1 = new Button(context);

        StateListDrawable btn2ListDrawable = new StateListDrawable();

        btn2ListDrawable.addState(new int[]{-android.R.attr.state_pressed},
                context.getResources().getDrawable(R.drawable.btn_popup_cancel));
        btn2ListDrawable.addState(new int[]{android.R.attr.state_pressed},
                context.getResources().getDrawable(R.drawable.btn_popup_cancel_select));

        popupBtn1.setBackgroundDrawable(btn2ListDrawable);

        FrameLayout.LayoutParams popupBtn1Params = new FrameLayout.LayoutParams(Lib.intRatio(true, 106),
                Lib.intRatio(false, 41), Gravity.TOP | Gravity.LEFT);

        popupBtn1Params.leftMargin = Lib.intRatio(true, 373);
        popupBtn1Params.topMargin = Lib.intRatio(false, 407);
        popupBtn1.setLayoutParams(popupBtn1Params);

        popupBtn1.setPadding(0, 0, 0, 0);
        mainFrame.addView(popupBtn1);

        // Cancel: closes the dialog without changing the template
        popupBtn1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        /* Dim the background behind the dialog */

        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.dimAmount = 0.60f;
        dialog.getWindow().setAttributes(params);
    }

    private void initTouchHand() {
        // The helper is given the page frame and the menu bar; initData adds it to the frame.
        touchHandCv = new TouchHandCv(context, pageRootFrame, menuBarCv);
    }

    /**
     * Moves the H, S and B thumbs to the stored HSV of the current pen's selected cell. Hue 180
     * gives (int)(180 × 0.7083333) = 127, and saturation 0.5 gives (int)(0.5 × 255) = 127.
     */
    private void setColorDataToHsbSeekerBar() {
        int v = PenStruct.getInstance().getCurrentPenBlock();

        int position = PenStruct.getInstance().getPenData(v).getColorHsbBoxPosition();

        float[] hsv = PenStruct.getInstance().getPenData(v).getColorData(position).getHsv();

        int thumbPos1 = (int) (hsv[0] * 0.7083333f);

        penColorSelectorCv.getPaletteCv().getHsbPaletteCv().getH_seekBar().setThumbPosition(thumbPos1);// hue
        penColorSelectorCv.getPaletteCv().getHsbPaletteCv().getS_seekBar().setThumbPosition((int) (hsv[1] * 255f));// saturation
        penColorSelectorCv.getPaletteCv().getHsbPaletteCv().getS_seekBar().setSeekBarBgColor(getCombinedColorWithAlpha(v, position));
        penColorSelectorCv.getPaletteCv().getHsbPaletteCv().getB_seekBar().setThumbPosition((int) (hsv[2] * 255f));// brightness
    }

    /**
     * Always fully opaque (alpha 255), whatever the pen's opacity.
     */
    private int getCombinedColor(int penBlockNo, int colorBlockPos) {
        float[] hsv = PenStruct.getInstance().getPenData(penBlockNo).getColorData(colorBlockPos).getHsv();

        int color = Color.HSVToColor(255, hsv);
        return color;
    }

    /**
     * Same HSV as getCombinedColor, but with the pen's stored opacity as alpha; used only to tint
     * the saturation slider.
     */
    private int getCombinedColorWithAlpha(int penBlockNo, int colorBlockPos) {
        int alpha = (int) PenStruct.getInstance().getPenData(penBlockNo).getPenOpacity();
        float[] hsv = PenStruct.getInstance().getPenData(penBlockNo).getColorData(colorBlockPos).getHsv();

        int color = Color.HSVToColor(alpha, hsv);
        return color;
    }

    /**
     * Copies one pen block's full stored state into the selector, the toolbar and the listener:
     * tab, color, stroke radius, opacity, swatch cell, HSB cell, thumbs and block colors.
     */
    private void setPenBlockChangeRefresh(int penBlockNo) {
        int penStroke = (int) PenStruct.getInstance().getPenData(penBlockNo).getPenStroke();
        int opacity = (int) PenStruct.getInstance().getPenData(penBlockNo).getPenOpacity();
        int currentTab = PenStruct.getInstance().getPenData(penBlockNo).getCurrentTab();

        int colorSwatchPos = PenStruct.getInstance().getPenData(penBlockNo).getColorSwatchPosition();
        int currentSwatchColor = PenStruct.getInstance().getPenData(penBlockNo).getCurrentColor();

        int colorHsbBoxPos = PenStruct.getInstance().getPenData(penBlockNo).getColorHsbBoxPosition();
        int currentHsbColor = getCombinedColor(penBlockNo, colorHsbBoxPos);

        float[] hsv = PenStruct.getInstance().getPenData(penBlockNo).getColorData(colorHsbBoxPos).getHsv();
        int hueThumbPos = (int) (hsv[0] * 1f * 0.7083333f);
        float saturationThumbPos = hsv[1] * 1f * 255f;
        float brightnessThumbPos = hsv[2] * 1f * 255f;

        // One opaque color per stored ColorData entry, used to repaint every HSB block cell at the
        // end.
        ColorData[] tempArr = PenStruct.getInstance().getPenData(penBlockNo).getColorData();
        int[] compositeColors = new int[tempArr.length];
        for (int i = 0; i < tempArr.length; i++)
            compositeColors[i] = getCombinedColor(penBlockNo, i);

        penColorSelectorCv.setSelectedTab(currentTab);

        // Tab 0 uses the stored swatch color and tab 1 the HSB cell color; any other tab value
        // leaves the color unchanged.
        switch (currentTab) {
            case 0:
                penColorSelectorCv.getDotSightCv().setCircleColor(currentSwatchColor);
                penToolbar.setPenColor(currentSwatchColor, opacity);
                onMenuActionListener.onPenColorChanged(currentSwatchColor);
                break;
            case 1:
                penColorSelectorCv.getDotSightCv().setCircleColor(currentHsbColor);
                penToolbar.setPenColor(currentHsbColor, opacity);
                onMenuActionListener.onPenColorChanged(currentHsbColor);
                break;
        }

        final float CIRCLE_MAXIMUM_RADIUS = 23f;
        float radius = CIRCLE_MAXIMUM_RADIUS * (float) penStroke / 255.0f;
        if (radius < 1.0f) {
            radius = 1.0f;
        }
        penColorSelectorCv.getDotSightCv().setCircleSize(radius);
        onMenuActionListener.onPenWidthChanged((radius < 1.0f) ? 1.0f : radius);

        penColorSelectorCv.getPenSizeSeekBar().setThumbPosition(penStroke);
        penToolbar.setPenSizePosition(penStroke);

        // The opacity slider is inverted, so opacity 200 puts the thumb at 55.
        penColorSelectorCv.getPenOpacitySeekBar().setThumbPosition(255 - opacity);
        penColorSelectorCv.getDotSightCv().setCircleOpacity(opacity);
        onMenuActionListener.onPenAlphaChanged(opacity);

        penColorSelectorCv.getPaletteCv().getSwatchPaletteCv().getSwatchCv().setSelectorPosition(colorSwatchPos);
        penColorSelectorCv.getPaletteCv().getHsbPaletteCv().getColorBlockCv().setColorItemSelect(colorHsbBoxPos);
        penColorSelectorCv.getPaletteCv().getHsbPaletteCv().getH_seekBar().setThumbPosition(hueThumbPos);
        penColorSelectorCv.getPaletteCv().getHsbPaletteCv().getS_seekBar().setThumbPosition((int) saturationThumbPos);
        penColorSelectorCv.getPaletteCv().getHsbPaletteCv().getB_seekBar().setThumbPosition((int) brightnessThumbPos);

        penColorSelectorCv.getPaletteCv().getHsbPaletteCv().getColorBlockCv().setBlockColor(compositeColors);
    }

}

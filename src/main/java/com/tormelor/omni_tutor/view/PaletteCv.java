/*
 * Hosts a swatch palette and an HSB palette stacked in one fixed-size FrameLayout placed by
 * margins, and shows one at a time. Two transparent tab buttons sit above them, and each is
 * visible only while its own palette is hidden, so tapping the one visible button switches
 * palettes. Callbacks from both palettes, and tab switches, are forwarded to a single
 * OnPaletteActionListener if one is set. Index 0 means the swatch palette and 1 the HSB palette.
 */
package com.tormelor.omni_tutor.view;

import android.content.Context;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.tormelor.omnilecturewidget.util.Lib;

public class PaletteCv extends FrameLayout {

    /**
     * Fixed size scaled through Lib.intRatio; both palettes are added at 0,0 inside it.
     */
    private final int PALETTE_WIDTH = Lib.intRatio(387);
    private final int PALETTE_HEIGHT = Lib.intRatio(319);
    private SwatchPaletteCv swatchPaletteCv;
    private HSBPaletteCv hsbPaletteCv;
    private Button hsbTabBtn, swatchTabBtn;
    /**
     * 0 while the swatch palette shows, 1 while the HSB palette shows.
     */
    private int currentPaletteIndex;

    private OnPaletteActionListener onPaletteActionListener;

    private int viewXpos;
    private int viewYpos;
    /**
     * Kept so setViewPosition can change the margins on this same params object and apply it
     * again.
     */
    private FrameLayout.LayoutParams paletteCvParams;

    public PaletteCv(Context context, int viewXpos, int viewYpos) {
        super(context);

        this.viewXpos = viewXpos;
        this.viewYpos = viewYpos;

        paletteCvParams = new FrameLayout.LayoutParams(PALETTE_WIDTH, PALETTE_HEIGHT);
        paletteCvParams.leftMargin = viewXpos;
        paletteCvParams.topMargin = viewYpos;
        this.setLayoutParams(paletteCvParams);

        hsbPaletteCv = new HSBPaletteCv(context, 0, 0);
        // Starts hidden, since the swatch palette is shown first.
        hsbPaletteCv.setVisibility(View.INVISIBLE);
        // Child events are passed through unchanged; events that arrive before a listener is set
        // are dropped.
        hsbPaletteCv.setOnHSBPaletteListener(new HSBPaletteCv.OnHSBPaletteListener() {
            @Override
            public void onSeekBarChange(int seekBarSerialNumber, float positionRatio, int color, MotionEvent event) {
                if (onPaletteActionListener != null) {
                    onPaletteActionListener.onSeekBarChange(seekBarSerialNumber, positionRatio, color, event);
                }
            }

            @Override
            public void onColorBoxChange(int itemSerialNumber, boolean isSelected, int currentColor) {
                if (onPaletteActionListener != null) {
                    onPaletteActionListener.onColorBoxChange(itemSerialNumber, isSelected, currentColor);
                }
            }
        });

        this.addView(hsbPaletteCv);

        swatchPaletteCv = new SwatchPaletteCv(context, 0, 0);
        swatchPaletteCv.setVisibility(View.VISIBLE);
        swatchPaletteCv.setOnSwatchPaletteListener(new SwatchPaletteCv.OnSwatchPaletteListener() {
            @Override
            public void onSwatchColorSelected(int selectedPosition, int selectedColor) {
                if (onPaletteActionListener != null) {
                    onPaletteActionListener.onSwatchColorSelected(selectedPosition, selectedColor);
                }
            }
        });

        this.addView(swatchPaletteCv);

        // The buttons are added after the palettes, so they draw above them and get touches in
        // their area first.
        swatchTabBtn = new Button(context);
        FrameLayout.LayoutParams swatchTabBtnLP = new FrameLayout.LayoutParams(Lib.intRatio(112), Lib.intRatio(35));
        swatchTabBtnLP.setMargins(Lib.intRatio(40), 0, 0, 0);
        swatchTabBtn.setLayoutParams(swatchTabBtnLP);
        swatchTabBtn.setBackgroundColor(Color.TRANSPARENT);
        // Hidden at start because the swatch palette already shows; clicking it shows the swatch
        // palette and hides the button itself.
        swatchTabBtn.setVisibility(View.INVISIBLE);
        this.addView(swatchTabBtn);
        swatchTabBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is told before visibility is swapped, so during the callback the
                // HSB palette is still the visible one.
                currentPaletteIndex = 0;
                if (onPaletteActionListener != null) {
                    onPaletteActionListener.onTabChanged(currentPaletteIndex);
                }
                hsbTabBtn.setVisibility(View.VISIBLE);
                swatchTabBtn.setVisibility(View.INVISIBLE);
                swatchPaletteCv.setVisibility(VISIBLE);
                hsbPaletteCv.setVisibility(INVISIBLE);
            }
        });

        hsbTabBtn = new Button(context);
        FrameLayout.LayoutParams hsbTabBtnLP = new FrameLayout.LayoutParams(Lib.intRatio(112), Lib.intRatio(35));
        // Placed at a scaled x of 236, right of the swatch button at 40; both are 112 by 35 on the
        // top edge.
        hsbTabBtnLP.setMargins(Lib.intRatio(236), 0, 0, 0);
        hsbTabBtn.setLayoutParams(hsbTabBtnLP);
        hsbTabBtn.setBackgroundColor(Color.TRANSPARENT);
        this.addView(hsbTabBtn);
        hsbTabBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                currentPaletteIndex = 1;
                if (onPaletteActionListener != null) {
                    onPaletteActionListener.onTabChanged(currentPaletteIndex);
                }
                swatchTabBtn.setVisibility(View.VISIBLE);
                hsbTabBtn.setVisibility(View.INVISIBLE);
                swatchPaletteCv.setVisibility(INVISIBLE);
                hsbPaletteCv.setVisibility(VISIBLE);
            }
        });
    }

    public void setOnPaletteActionListener(OnPaletteActionListener onPaletteActionListener) {
        this.onPaletteActionListener = onPaletteActionListener;
    }

    /**
     * Moves the view by changing the margins on the stored params; viewXpos and viewYpos are left
     * as they were.
     */
    public void setViewPosition(int viewXpos, int viewYpos) {
        paletteCvParams.leftMargin = viewXpos;
        paletteCvParams.topMargin = viewYpos;
        this.setLayoutParams(paletteCvParams);
    }

    public SwatchPaletteCv getSwatchPaletteCv() {
        return swatchPaletteCv;
    }

    /**
     * Replaces only the field: the child view added in the constructor stays in the layout, and
     * later tab switches toggle the new object's visibility.
     */
    public void setSwatchPaletteCv(SwatchPaletteCv swatchPaletteCv) {
        this.swatchPaletteCv = swatchPaletteCv;
    }

    public HSBPaletteCv getHsbPaletteCv() {
        return hsbPaletteCv;
    }

    public void setHsbPaletteCv(HSBPaletteCv hsbPaletteCv) {
        this.hsbPaletteCv = hsbPaletteCv;
    }

    public int getViewXpos() {
        return viewXpos;
    }

    /**
     * Stores the value only; the view moves through setViewPosition.
     */
    public void setViewXpos(int viewXpos) {
        this.viewXpos = viewXpos;
    }

    public int getViewYpos() {
        return viewYpos;
    }

    public void setViewYpos(int viewYpos) {
        this.viewYpos = viewYpos;
    }

    public int getCurrentPaletteIndex() {
        return currentPaletteIndex;
    }

    /**
     * Changes the index only; setSelectedTab also swaps the visible palette.
     */
    public void setCurrentPaletteIndex(int currentPaletteIndex) {
        this.currentPaletteIndex = currentPaletteIndex;
    }

    /**
     * Mirrors the tab button clicks without calling onTabChanged; any value other than 1 selects
     * the swatch palette.
     */
    public void setSelectedTab(int selectedTabIdx) {
        if (selectedTabIdx == 1) {
            currentPaletteIndex = 1;
            swatchTabBtn.setVisibility(View.VISIBLE);
            hsbTabBtn.setVisibility(View.INVISIBLE);
            swatchPaletteCv.setVisibility(INVISIBLE);
            hsbPaletteCv.setVisibility(VISIBLE);
        } else {
            currentPaletteIndex = 0;
            hsbTabBtn.setVisibility(View.VISIBLE);
            swatchTabBtn.setVisibility(View.INVISIBLE);
            swatchPaletteCv.setVisibility(VISIBLE);
            hsbPaletteCv.setVisibility(INVISIBLE);
        }
    }

    /**
     * Gathers both palettes' callbacks plus onTabChanged, which gets 0 for the swatch palette and
     * 1 for the HSB palette.
     */
    public interface OnPaletteActionListener {
        void onSwatchColorSelected(int selectedPosition, int selectedColor);

        void onSeekBarChange(int seekBarSerialNumber, float positionRatio, int color, MotionEvent event);

        void onColorBoxChange(int itemSerialNumber, boolean isSelected, int currentColor);

        void onTabChanged(int tabIndex);
    }
}

/*
 * Builds the pen settings panel as one fixed-size FrameLayout. It holds a pen-style row, a
 * current-color preview, a size bar, an opacity bar and a color palette. Each child reports to a
 * listener wired up in the constructor, and every such listener forwards to the single
 * OnPenMenuEventListener after a null check. Until setOnPenMenuEventListener is called, child
 * events are dropped. The panel swallows any touch its children leave unhandled.
 */
package com.tormelor.omni_tutor.view;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.tormelor.omni_tutor.R;
import com.tormelor.omnilecturewidget.util.Lib;

public class PenColorSelectorCv extends FrameLayout {
	private FrameLayout.LayoutParams penColorSelectorCvParams;
	private PenBlockCv penBlockCv;
	private DotSightCv dotSightCv;
	private SeekBarCv penSizeSeekBar;
	private SeekBarCv penOpacitySeekBar;
	private PaletteCv paletteCv;
	private int viewXpos;
	private int viewYpos;
	/**
	 * Single receiver for all forwarded child events. It may be null, and each forwarding callback
	 * checks for that.
	 */
	private OnPenMenuEventListener onPenMenuEventListener;

	public interface OnPenMenuEventListener {
		// pen style menu events
		void onPenBlockSelected(int blockIndex);
		/**
		 * Both the size bar and the opacity bar report through this one method, so the receiver
		 * tells them apart by seekBarSerialNumber. The color value the seek bars supply is not
		 * passed on.
		 */
		void onSizeOrOpacitySeekBarChange(int seekBarSerialNumber,
				float toPercentage, MotionEvent event);

		// palette color menu events
		void onColorBoxChange(int itemSerialNumber, boolean isSelected,
				int currentColor);
		void onSwatchColorSelected(int selectedPosition, int selectedColor);
		void onHSBSeekBarChange(int seekBarSerialNumber, float toPercentage,
				int currentColor, MotionEvent event);
		void onTabChanged(int tabSerialNumber);

		// ruler selected event
		void onRulerSelected(int rulerSerialNumber);
	}

	public void setOnPenMenuEventListener(OnPenMenuEventListener listener) {
		onPenMenuEventListener = listener;
	}

	public PenColorSelectorCv(Context context, int left, int top) {
		super(context);

		viewXpos = left;
		viewYpos = top;

		penColorSelectorCvParams = new FrameLayout.LayoutParams(
				Lib.intRatio((463)), Lib.intRatio(618));

		penColorSelectorCvParams.leftMargin = left;
		penColorSelectorCvParams.topMargin = top;

		this.setLayoutParams(penColorSelectorCvParams);

		// set background
		this.setBackgroundResource(R.drawable.pen_menu_bg);
		
		// consume touches so they don't reach views underneath the menu
		this.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				// A ViewGroup offers a touch to its children first. This listener therefore only
				// sees touches that no child consumed, and returning true keeps them from passing
				// through the panel.
				return true;
			}
		});

		// pen style
		penBlockCv = new PenBlockCv(context, Lib.intRatio(50), Lib.intRatio(57));
		penBlockCv
				.setOnPenBlockItemSelectedListener(new PenBlockCv.OnPenBlockItemSelectedListener() {
					@Override
					public void onPenBlockSelected(int blockIndex) {
						// Relays the pen index only when PenBlockCv reports a change to a
						// different item.
						if (onPenMenuEventListener != null) {
							onPenMenuEventListener
									.onPenBlockSelected(blockIndex);
						}
					}
				});
		this.addView(penBlockCv);

		// current color data
		dotSightCv = new DotSightCv(context, Lib.intRatio(347),
				Lib.intRatio(40));
		this.addView(dotSightCv);

		// pen size
		penSizeSeekBar = new SeekBarCv(context, Lib.intRatio(49), Lib.intRatio(131),
				R.drawable.size_bar, R.drawable.size_indicator,
				Lib.intRatio(362), Lib.intRatio(21), Lib.intRatio(34),
				Lib.intRatio(34), 0, false, 0.0f);
		penSizeSeekBar
				.setOnSeekBarChangedListener(new SeekBarCv.OnSeekBarChangedListener() {
					@Override
					public void onChange(int seekBarSerialNumber,
							float toPercentage, int currentColor, MotionEvent event) {
						if(onPenMenuEventListener != null) {
							onPenMenuEventListener.onSizeOrOpacitySeekBarChange(seekBarSerialNumber, toPercentage, event);
						}
					}					
				});
		this.addView(penSizeSeekBar);

		// pen opacity
		penOpacitySeekBar = new SeekBarCv(context, Lib.intRatio(49), Lib.intRatio(184),
				R.drawable.opacity_bar, R.drawable.opacity_indicator,
				Lib.intRatio(362), Lib.intRatio(21), Lib.intRatio(34),
				Lib.intRatio(34), 1, false, 0.0f);
		penOpacitySeekBar
				.setOnSeekBarChangedListener(new SeekBarCv.OnSeekBarChangedListener() {
					@Override
					public void onChange(int seekBarSerialNumber,
							float toPercentage, int currentColor, MotionEvent event) {
						if(onPenMenuEventListener != null) {
							onPenMenuEventListener.onSizeOrOpacitySeekBarChange(seekBarSerialNumber, toPercentage, event);
						}
					}					
				});
		this.addView(penOpacitySeekBar);

		// palette color
		paletteCv = new PaletteCv(context, Lib.intRatio(35), Lib.intRatio(258));
		// Palette events are passed through one to one, but two are renamed on the way. The
		// palette's onSeekBarChange becomes onHSBSeekBarChange, and isEnabled is handed over as
		// isSelected.
		paletteCv.setOnPaletteActionListener(new PaletteCv.OnPaletteActionListener() {

			@Override
			public void onTabChanged(int tabSerialNumber) {				
				if(onPenMenuEventListener != null) {
					onPenMenuEventListener.onTabChanged(tabSerialNumber);
				}
			}

			@Override
			public void onSwatchColorSelected(int selectedPosition,
					int selectedColor) {
				if(onPenMenuEventListener != null) {
					onPenMenuEventListener.onSwatchColorSelected(selectedPosition, selectedColor);
				}
			}

			@Override
			public void onSeekBarChange(int seekBarSerialNumber,
					float toPercentage, int currentColor, MotionEvent event) {
				if(onPenMenuEventListener != null) {
					// Unlike the size and opacity path, this forwards currentColor along with the
					// position.
					onPenMenuEventListener.onHSBSeekBarChange(seekBarSerialNumber, toPercentage, currentColor, event);
				}
			}

			@Override
			public void onColorBoxChange(int itemSerialNumber,
					boolean isEnabled, int currentColor) {				
				if(onPenMenuEventListener != null) {
					onPenMenuEventListener.onColorBoxChange(itemSerialNumber, isEnabled, currentColor);
				}
			}				
		});
		this.addView(paletteCv);
	}

	/**
	 * Mutates the params object this view already holds without calling setLayoutParams, so the
	 * new margins apply on the next layout pass. viewXpos and viewYpos are not updated.
	 */
	public void setViewPosition(int left, int top) {
		penColorSelectorCvParams.leftMargin = left;
		penColorSelectorCvParams.topMargin = top;
	}

	public PenBlockCv getPenBlockCv() {
		return penBlockCv;
	}

	/**
	 * Replaces only the stored reference. The child added in the constructor stays in the view
	 * tree with its listener still attached. The same holds for the other child setters below.
	 */
	public void setPenBlockCv(PenBlockCv penBlockCv) {
		this.penBlockCv = penBlockCv;
	}

	public DotSightCv getDotSightCv() {
		return dotSightCv;
	}

	public void setDotSightCv(DotSightCv dotSightCv) {
		this.dotSightCv = dotSightCv;
	}

	public SeekBarCv getPenSizeSeekBar() {
		return penSizeSeekBar;
	}

	public void setPenSizeSeekBar(SeekBarCv penSizeSeekBar) {
		this.penSizeSeekBar = penSizeSeekBar;
	}

	public SeekBarCv getPenOpacitySeekBar() {
		return penOpacitySeekBar;
	}

	public void setPenOpacitySeekBar(SeekBarCv penOpacitySeekBar) {
		this.penOpacitySeekBar = penOpacitySeekBar;
	}

	public PaletteCv getPaletteCv() {
		return paletteCv;
	}

	public void setPaletteCv(PaletteCv paletteCv) {
		this.paletteCv = paletteCv;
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
	 * Delegates directly to the palette. No listener callback is made from here.
	 */
	public void setSelectedTab(int selectedTabIdx) {
		paletteCv.setSelectedTab(selectedTabIdx);
	}
}

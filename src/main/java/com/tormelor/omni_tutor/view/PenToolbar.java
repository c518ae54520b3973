/*
 * A floating toolbar view where the user picks one of three pen tools, a stroke width and a color
 * from a two-row swatch grid, with a dot view previewing the current color, opacity and size. The
 * public setters push the host's state into the toolbar without calling the listener, while
 * touches on the pen items, the seek bar and the color grid report back through
 * OnPenToolbarActionListener. The pen type numbers used outside skip type 2, so pen item slots 0,
 * 1 and 2 stand for types 0, 1 and 3. Eraser mode hides the pen items and the grid and shows a
 * black dot, leaving selectedColor, penAlpha and penSizePosition untouched so deactivateEraserMode
 * can restore them. The listener must be set before the user touches the toolbar, since every
 * callback calls it directly.
 */
package com.tormelor.omni_tutor.view;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.tormelor.omni_tutor.R;
import com.tormelor.omnilecturewidget.util.Lib;

public class PenToolbar extends FrameLayout {
	
	private Context context;
	private OnPenToolbarActionListener onPenToolbarActionListener;
	
	/**
	 * Ten colors in two rows of five; a swatch's index is row * 5 + column, matching the hit test
	 * in the color grid's touch listener.
	 */
	private final int[] COLOR_TABLE = {
	    	Color.rgb(0, 0, 0), Color.rgb(128, 128, 128), Color.rgb(255, 255, 255), Color.rgb(255, 0, 0), Color.rgb(255, 128, 0),
	    	Color.rgb(255, 255, 0), Color.rgb(0, 255, 0), Color.rgb(0, 0, 255), Color.rgb(0, 0, 150), Color.rgb(255, 0, 255),
	    };
    /**
     * Side of one swatch cell, so the grid frame spans five columns by two rows of it.
     */
    private final int COLOR_CELL_SIZE = Lib.intRatio(30);
    
    /**
     * Dot radius for size position 255; positions 0..255 scale linearly onto 0..23.
     */
    private final float CIRCLE_MAXIMUM_RADIUS = 23f;
	
	private DotSightCv penDotCv;
	private PenItemCv[] penItemCv;
	private FrameLayout colorTableFrame;
	private SeekBarCv penSizeSeekBar;
    
    /**
     * -1 means no pen item is highlighted, which is also the state for pen type 2.
     */
    private int selectedPenIdx = -1;
    private int selectedColor = COLOR_TABLE[0];
    /**
     * Stays 0 until setPenColor(int, int) or setPenOpacity sets it, and that value is what
     * deactivateEraserMode restores.
     */
    private int penAlpha;
    private int penSizePosition = 0;
    private boolean isEraserMode = false;
    
    public PenToolbar(Context context, int posX, int posY) {
    	super(context);
    	this.context = context;
    	
    	initLayout(posX, posY);
    }
    
    /**
     * Only moves the highlight and the index; unlike a touch on a pen item, it does not notify the
     * listener. Example: type 3 highlights slot 2, and type 2 clears the highlight.
     */
    public void setSelectedPen(int penTypeIdx) {
    	
    	if(selectedPenIdx >= 0) penItemCv[selectedPenIdx].setDisableSelect();
    	
    	// Type 2 has no pen item; types above it map one slot lower
    	if(penTypeIdx != 2) {
    		if(penTypeIdx < 2) {
    			selectedPenIdx = penTypeIdx;
    		} else {
    			selectedPenIdx = penTypeIdx - 1;
    		}
    		penItemCv[selectedPenIdx].setEnableSelect();
    	} else {
    		selectedPenIdx = -1;
    	}
    }
    
    /**
     * Stores both values so that leaving eraser mode can restore them on the dot.
     */
    public void setPenColor(int penColor, int alpha) {
    	Log.i("Jin", "setPenColor - penColor : " + penColor + ", alpha : " + alpha);
    	
    	this.selectedColor = penColor;
    	this.penAlpha = alpha;
    	this.penDotCv.setCircleColor(penColor);
    	this.penDotCv.setCircleOpacity(alpha);
    }
    
    public void setPenColor(int penColor) {
    	Log.i("Jin", "setPenColor - penColor : " + penColor);
    	
    	this.selectedColor = penColor;
    	this.penDotCv.setCircleColor(penColor);
    }
    
    public void setPenOpacity(int alpha) {
    	Log.i("Jin", "setPenOpacity - alpha : " + alpha);
    	
    	this.penAlpha = alpha;
    	this.penDotCv.setCircleOpacity(alpha);
    }
    
    public void setPenSizePosition(int penSizePosition) {
    	Log.i("Jin", "setPenSizePosition - penSizePosition : " + penSizePosition);
    	this.penSizePosition = penSizePosition;
    	
    	// Example: position 128 gives 128 * 23 / 255 ≈ 11.5. Positions 0 through 11 give less than
    	// 1 and are clamped to 1, so the dot never vanishes.
    	float circleRadius = (float)penSizePosition * CIRCLE_MAXIMUM_RADIUS / 255f;
    	penDotCv.setCircleSize(circleRadius < 1f ? 1f : circleRadius);
    	penSizeSeekBar.setThumbPosition(penSizePosition);
    }
    
    /**
     * The eraser size only drives the dot and the thumb; penSizePosition keeps the pen's size for
     * deactivateEraserMode.
     */
    public void activateEraserMode(int eraserSizePosition) {
    	
    	isEraserMode = true;
    	
    	// Only the three pen items and the color grid are hidden; the seek bar and the dot stay
    	// visible for sizing the eraser.
    	for(int i = 0; i < 3; i++) {
    		penItemCv[i].setVisibility(View.INVISIBLE);
    	}
    	colorTableFrame.setVisibility(View.INVISIBLE);
    	
    	this.penDotCv.setCircleColor(Color.BLACK);
    	this.penDotCv.setCircleOpacity(255);
    	
    	float circleRadius = (float)eraserSizePosition * CIRCLE_MAXIMUM_RADIUS / 255f;
    	penDotCv.setCircleSize(circleRadius < 1f ? 1f : circleRadius);
    	penSizeSeekBar.setThumbPosition(eraserSizePosition);
    }
    
    public void deactivateEraserMode() {
    	
    	isEraserMode = false;

    	for(int i = 0; i < 3; i++) {
    		penItemCv[i].setVisibility(View.VISIBLE);
    	}
    	colorTableFrame.setVisibility(View.VISIBLE);
    	
    	Log.i("Jin", "deactivateEraserMode - penColor : " + selectedColor + ", penAlpha : " + penAlpha + ", penSizePosition : " + penSizePosition);
    	this.penDotCv.setCircleColor(selectedColor);
    	this.penDotCv.setCircleOpacity(penAlpha);
    	
    	float circleRadius = (float)penSizePosition * CIRCLE_MAXIMUM_RADIUS / 255f;
    	penDotCv.setCircleSize(circleRadius < 1f ? 1f : circleRadius);
    	penSizeSeekBar.setThumbPosition(penSizePosition);
    }
    
    public boolean isEraserMode() {
    	return isEraserMode;
    }

	private void initLayout(int posX, int posY) {
		
		setBackgroundResource(R.drawable.pen_toolbar_bg);
		FrameLayout.LayoutParams baseLP = new FrameLayout.LayoutParams(Lib.intRatio(800), Lib.intRatio(73));
		baseLP.setMargins(posX, posY, 0, 0);
		setLayoutParams(baseLP);
		
		// Pen item generation
		int penItemPosY = Lib.intRatio(13);
		penItemCv = new PenItemCv[3];
		penItemCv[0] = new PenItemCv(context, 0, R.drawable.pen, Lib.intRatio(20), penItemPosY);
		penItemCv[1] = new PenItemCv(context, 1, R.drawable.brush, Lib.intRatio(75), penItemPosY);
		penItemCv[2] = new PenItemCv(context, 2, R.drawable.highlight, Lib.intRatio(130), penItemPosY);
		for(int i=0; i<3; i++) {
			penItemCv[i].setOnItemTouchedListener(new PenItemCv.OnItemTouchedListener() {
				@Override
				public void onTouched(int itemSerialNumber, boolean isSelected, MotionEvent event) {
					// Touching the pen that is already selected sends nothing.
					if(itemSerialNumber != selectedPenIdx) {
						if(selectedPenIdx >= 0) {
							penItemCv[selectedPenIdx].setDisableSelect();
						}

						selectedPenIdx = itemSerialNumber;

						// Inverse of the mapping in setSelectedPen: slot 2 is reported as pen type
						// 3.
						if(selectedPenIdx < 2) {
							onPenToolbarActionListener.onPenSelected(selectedPenIdx);
						} else {
							onPenToolbarActionListener.onPenSelected(selectedPenIdx + 1);
						}
					}
				}
			});
			addView(penItemCv[i]);
		}
		
		penSizeSeekBar = new SeekBarCv(context, Lib.intRatio(190), Lib.intRatio(17), R.drawable.size_bar, R.drawable.size_indicator, Lib.intRatio(362), Lib.intRatio(21), Lib.intRatio(34), Lib.intRatio(34), 0, false, 0f);
		penSizeSeekBar.setOnSeekBarChangedListener(new SeekBarCv.OnSeekBarChangedListener() {
			@Override
			public void onChange(int seekBarSerialNumber, float position, int color, MotionEvent event) {
				// Uses the raw float position for the dot, with the same clamp to a radius of at
				// least 1 as the setters.
				float circleRadius = position * CIRCLE_MAXIMUM_RADIUS / 255f;
		    	penDotCv.setCircleSize(circleRadius < 1f ? 1f : circleRadius);
		    	
		    	// In eraser mode the pen size is left alone, so the eraser's width never
		    	// overwrites it.
		    	if(!isEraserMode) penSizePosition = (int)position;
		    	
				onPenToolbarActionListener.onPenWidthSeekerPositionChanged(position);
			}
		});
		
		penDotCv = new DotSightCv(context, Lib.intRatio(553), 0, false);

		colorTableFrame = new FrameLayout(context);
		FrameLayout.LayoutParams colorTableFrameLP = new FrameLayout.LayoutParams(Lib.intRatio(150), Lib.intRatio(60));
		colorTableFrameLP.setMargins(Lib.intRatio(630), Lib.intRatio(2), 0, 0);
		colorTableFrame.setLayoutParams(colorTableFrameLP);
		colorTableFrame.setBackgroundResource(R.drawable.pen_toolbar_colortable);
		colorTableFrame.setOnTouchListener(new OnTouchListener() {
			// Dot size saved before a swatch preview enlarged it; 0 means no preview is active.
			float backupPenDotZise = 0f;
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				int evtX = (int)event.getX();
				int evtY = (int)event.getY();
				
				// The bounds check and the row/column limits keep the computed index within 0..9.
				if(evtX >= 0 && evtX < Lib.intRatio(150) && evtY >= 0 && evtY < Lib.intRatio(60)) {
					switch(action) {
					case MotionEvent.ACTION_DOWN:
						// Example with a cell size of 30: a touch at x 95, y 40 gives row min(1,
						// 1) = 1 and column min(3, 4) = 3, so index 8.
						selectedColor = COLOR_TABLE[Math.min(evtY / COLOR_CELL_SIZE, 1) * 5 + Math.min(evtX / COLOR_CELL_SIZE, 4)];
						penDotCv.setCircleColor(selectedColor);
						penDotCv.setCircleOpacity(255);
						
						// Saves the size only if nothing is saved yet, so a second down before the
						// restore runs doesn't store the enlarged size.
						if(backupPenDotZise <= 0f) backupPenDotZise = penDotCv.getCircleSize();
						penDotCv.setCircleSize(CIRCLE_MAXIMUM_RADIUS);
						break;
					case MotionEvent.ACTION_MOVE:
						selectedColor = COLOR_TABLE[Math.min(evtY / COLOR_CELL_SIZE, 1) * 5 + Math.min(evtX / COLOR_CELL_SIZE, 4)];
						penDotCv.setCircleColor(selectedColor);
						penDotCv.setCircleOpacity(255);
						// A move that reaches the grid without a down here still starts the
						// enlarged preview.
						if(backupPenDotZise <= 0f) {
							backupPenDotZise = penDotCv.getCircleSize();
							penDotCv.setCircleSize(CIRCLE_MAXIMUM_RADIUS);
						}
						break;
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_OUTSIDE:
						// The color is reported only on up or outside, or when the touch leaves
						// the grid, never on down or move.
						onPenToolbarActionListener.onPenColorChanged(selectedColor);
						
						if(backupPenDotZise > 0f) {
							// The restore runs 100 ms later so the enlarged swatch stays visible
							// briefly. The backup is cleared inside the runnable, which is what
							// allows the next preview to save a size again.
							penDotCv.postDelayed(new Runnable() {
								@Override
								public void run() {
									penDotCv.setCircleSize(backupPenDotZise);
									backupPenDotZise = 0f;
								}
							}, 100);
						}
						break;
					}
				} else {
					// Leaving the color table commits the color and restores the dot size
					onPenToolbarActionListener.onPenColorChanged(selectedColor);
					
					if(backupPenDotZise > 0f) {
						penDotCv.postDelayed(new Runnable() {
							@Override
							public void run() {
								penDotCv.setCircleSize(backupPenDotZise);
								backupPenDotZise = 0f;
							}
						}, 100);
					}
				}
				
				// Consuming every event keeps the following move and up events coming to this
				// listener.
				return true;
			}
		});

		// Children are added in this order, so the color frame is drawn above the dot and the dot
		// above the seek bar.
		addView(penSizeSeekBar);
		addView(penDotCv);
		addView(colorTableFrame);
	}
	
	public void setOnPenToolbarActionListener(OnPenToolbarActionListener onPenToolbarActionListener) {
		this.onPenToolbarActionListener = onPenToolbarActionListener;
	}
	
	public interface OnPenToolbarActionListener{
		public void onPenSelected(int penTypeIdx);
		public void onPenWidthSeekerPositionChanged(float positionRate);
		public void onPenColorChanged(int colorValue);
	}

}

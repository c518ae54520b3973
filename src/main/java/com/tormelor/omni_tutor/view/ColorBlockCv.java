/*
 * Lays out a row of eight ColorItemCv swatches inside a FrameLayout and keeps one of them marked
 * selected. Each swatch reports a tap through its listener. The block forwards the index,
 * selection flag and colour to OnColorBoxSelectedListener, records the index and releases every
 * other swatch. setColorItemSelect does the same from code without notifying. The setBlockColor
 * overloads recolour the recorded swatch, a given index, or a leading run of swatches.
 */
package com.tormelor.omni_tutor.view;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.tormelor.omnilecturewidget.util.Lib;

public class ColorBlockCv extends FrameLayout  {
	
	private final int COLORBLOCK_WIDTH = Lib.intRatio(38);
	
	private final int COLORBLOCK_HEIGHT = Lib.intRatio(39);
	
	private final int COLORBLOCK_GAP = Lib.intRatio(4);
	
	private final int COLORBLOCK_QUANTITY = 8;
	
	/**
	 * Eight widths plus seven gaps; for example with values 38 and 4 that is 8*38 + 7*4 = 332.
	 */
	private int blockWidth = COLORBLOCK_WIDTH*COLORBLOCK_QUANTITY + COLORBLOCK_GAP*(COLORBLOCK_QUANTITY-1);
	
	private int blockHeight = COLORBLOCK_HEIGHT;
	
	private int viewXpos;
	
	private int viewYpos;
	
	/**
	 * Starts at 0, matching the swatch selected at the end of the constructor; setBlockColor(int)
	 * recolours this index.
	 */
	private int currentSelectedColorItemIndex;
	
	private FrameLayout.LayoutParams colorBlockCvParams;
	
	private OnColorBoxSelectedListener onColorBoxSelectedListener;
	
	public interface OnColorBoxSelectedListener{
		
		public void onColorBoxSelected(int itemSerialNumber, boolean isSelected, int currentColor);
	
	}
	
	private ColorItemCv []colorItemCv;
	
	public ColorBlockCv(Context context, int viewXpos, int viewYpos) {
		super(context);
		
		this.viewXpos = viewXpos;
		this.viewYpos = viewYpos;
		
		
		colorItemCv = new ColorItemCv[COLORBLOCK_QUANTITY];
		for(int i=0; i<colorItemCv.length; i++){
			
			// Swatch i sits at x = i*(width+gap), so the last one ends exactly at blockWidth; the
			// -1 colour passed here is overwritten below.
			colorItemCv[i] = new ColorItemCv(context, 
					COLORBLOCK_WIDTH*i + COLORBLOCK_GAP*i, 0, -1, i);
			
			colorItemCv[i].setOnColorItemTouchedListener(new ColorItemCv.OnColorItemTouchedListener() {
				
				public void onItemTouched(int itemSerialNumber, boolean isSelected, MotionEvent event, int currentColor) {
					
					// The outer listener hears of the tap before the other swatches are released.
					if( onColorBoxSelectedListener != null )
						onColorBoxSelectedListener.onColorBoxSelected(itemSerialNumber, isSelected, currentColor);
					
					currentSelectedColorItemIndex = itemSerialNumber;
					
					// Compares serial numbers, which the constructor sets equal to the array
					// index.
					for(int j=0; j<colorItemCv.length; j++){
						
						if( currentSelectedColorItemIndex != colorItemCv[j].getItemSerialNumber() ){
							colorItemCv[j].setItemRelease();
						}
					}
				}
			});
			
			addView(colorItemCv[i]);
		}
		
		colorItemCv[0].setBlockColor(0xFF000000);
		colorItemCv[1].setBlockColor(0xFFFFFFFF);
		colorItemCv[2].setBlockColor(0xFFFF0000);
		colorItemCv[3].setBlockColor(0xFFFF6600);
		colorItemCv[4].setBlockColor(0xFFFFFF00);
		colorItemCv[5].setBlockColor(0xFF00FF00);
		colorItemCv[6].setBlockColor(0xFF0000FF);
		colorItemCv[7].setBlockColor(0xFF8400FF);
		// Marks swatch 0 directly rather than through the touch path, so no listener is called.
		colorItemCv[0].setItemSelect();
		
		colorBlockCvParams = new FrameLayout.LayoutParams(blockWidth, blockHeight);
		colorBlockCvParams.leftMargin = viewXpos;
		colorBlockCvParams.topMargin = viewYpos;
		
		setLayoutParams(colorBlockCvParams);
		
	}	
	
	public void setOnColorBoxSelectedListener(OnColorBoxSelectedListener onColorBoxSelectedListener){
		
		this.onColorBoxSelectedListener = onColorBoxSelectedListener;
	}
	
	public void setColorItemSelect(int itemSerialNumber){
		
		// Accepts only 0–7; other values throw with the message below.
		if( itemSerialNumber >= 0 && itemSerialNumber < COLORBLOCK_QUANTITY){
			
			for(int i=0; i<colorItemCv.length; i++){
				if( colorItemCv[i].getItemSerialNumber() == itemSerialNumber){
					colorItemCv[i].setItemSelect();
					currentSelectedColorItemIndex = itemSerialNumber;
				}else{
					colorItemCv[i].setItemRelease();
				}
			}
		}else{
			throw new StackOverflowError("itemSerialNumber out of range, itemSerialNumber must be less than " + COLORBLOCK_QUANTITY);
		}
	}
	
	public void setBlockColor(int color){
		
		colorItemCv[currentSelectedColorItemIndex].setBlockColor(color);
	}
	
	/**
	 * Also moves the recorded index without changing which swatch is drawn as selected.
	 */
	public void setBlockColor(int color, int currentSelectedColorItemIndex){
		
		this.currentSelectedColorItemIndex = currentSelectedColorItemIndex;
		this.setBlockColor(color);
	}
	
	/**
	 * Sets swatch i from colorData[i]; the array may hold at most eight entries, and a shorter one
	 * leaves the remaining swatches unchanged.
	 */
	public void setBlockColor(int colorData[]){
		for(int i=0; i<colorData.length; i++){
			colorItemCv[i].setBlockColor(colorData[i]);
		}
	}
	
	public int getBlockColor(int targetColorItemIndex){
		
		return colorItemCv[targetColorItemIndex].getBlockColor();
	}

	/**
	 * Moves the block through its layout margins; viewXpos and viewYpos keep their earlier values.
	 */
	public void setViewPosition(int viewXpos, int viewYpos){

		colorBlockCvParams.leftMargin = viewXpos;
		colorBlockCvParams.topMargin = viewYpos;
		
		setLayoutParams(colorBlockCvParams);
	}
	
	public int getCurrentSelectedColorItemIndex() {
		return currentSelectedColorItemIndex;
	}
	
	public void setCurrentSelectedColorItemIndex(int currentSelectedColorItemIndex) {
		this.currentSelectedColorItemIndex = currentSelectedColorItemIndex;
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
}

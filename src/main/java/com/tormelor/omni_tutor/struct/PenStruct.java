/*
 * Lazily created single store of five PenData objects plus the index of the active one. The
 * constructor seeds each pen with its width from INITIAL_PEN_WIDTH and a swatch position. Pen 3
 * alone gets swatch 33 and colour argb(255, 255, 222, 0) in place of the black default.
 */
package com.tormelor.omni_tutor.struct;

import android.graphics.Color;

public class PenStruct {
    
    private static PenStruct penStruct;
    
    private int currentPenBlock = 0;
    
    private PenData[] penData = new PenData[5];
    
    /**
     * Read by index in the constructor loop, so it needs at least as many entries as penData.
     */
    private static final float INITIAL_PEN_WIDTH[] = {
            11.087f, 55.4348f, 221.7391f, 221.7391f, 221.7391f
    };
    
    private PenStruct() {
        
        for (int i = 0; i < this.penData.length; i++) {
            
            this.penData[i] = new PenData();
            this.penData[i].setPenStroke(INITIAL_PEN_WIDTH[i]);
            
            if (i != 3) {
                this.penData[i].setColorSwatchPosition(1);
            } else {
                this.penData[i].setColorSwatchPosition(33);
                this.penData[i].setCurrentColor(Color.argb(255, 255, 222, 0));
            }
            
        }
        
    }
    
    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static PenStruct getInstance() {
        if (penStruct == null) {
            penStruct = new PenStruct();
        }
        return penStruct;
    }
    
    /**
     * Returns the live object, so changes made through it persist in the shared store.
     */
    public PenData getPenData(int penNumber) {
        return penData[penNumber];
    }
    
    public int getCurrentPenBlock() {
        return currentPenBlock;
    }
    
    public void setCurrentPenBlock(int currentPenBlock) {
        this.currentPenBlock = currentPenBlock;
    }
    
    public PenData[] getPenData() {
        return penData;
    }
    
    public void setPenData(PenData[] penData) {
        this.penData = penData;
    }
    
}

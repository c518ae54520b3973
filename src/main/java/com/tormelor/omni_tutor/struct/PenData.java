/*
 * Holds the drawing settings of one pen: stroke width, opacity, current colour, two position
 * indexes, a tab index and an eight-entry palette. Each palette entry pairs a colour with its hue,
 * saturation and value. Getters return the live fields, and getColorData() returns the array
 * itself, so callers that edit it change this pen's palette.
 */
package com.tormelor.omni_tutor.struct;

public class PenData {
    
    float penStroke = 1f;
    
    float penOpacity = 255f;
    
    /**
     * Opaque black, the same colour as palette entry 0.
     */
    int currentColor = 0xFF000000;
    
    int colorSwatchPosition = 1;
    
    int colorHsbBoxPosition = 0;
    
    /**
     * Each triple is the hue in degrees, saturation and value of its colour, e.g. 0xFFFF6600 gives
     * hue 60*102/255 = 24; the order matches the default palette in ColorBlockCv.
     */
    ColorData[] colorData = new ColorData[8];
    
    public PenData() {
        
        colorData[0] = new ColorData(0xFF000000, new float[] {0, 0, 0});
        
        colorData[1] = new ColorData(0xFFFFFFFF, new float[] {0, 0, 1});
        
        colorData[2] = new ColorData(0xFFFF0000, new float[] {0, 1, 1});
        
        colorData[3] = new ColorData(0xFFFF6600, new float[] {24, 1, 1});
        
        colorData[4] = new ColorData(0xFFFFFF00, new float[] {60, 1, 1});
        
        colorData[5] = new ColorData(0xFF00FF00, new float[] {120, 1, 1});
        
        colorData[6] = new ColorData(0xFF0000FF, new float[] {240, 1, 1});
        
        colorData[7] = new ColorData(0xFF8400FF, new float[] {271, 1, 1});
        
    }
    
    /**
     * index must be 0–7 for the default array; anything else throws
     * ArrayIndexOutOfBoundsException.
     */
    public ColorData getColorData(int index) {
        return this.colorData[index];
    }
    
    private int currentTab = 0;
    
    public float getPenStroke() {
        return penStroke;
    }
    
    public void setPenStroke(float penStroke) {
        this.penStroke = penStroke;
    }
    
    public int getCurrentColor() {
        return currentColor;
    }
    
    public void setCurrentColor(int currentColor) {
        this.currentColor = currentColor;
    }
    
    public int getColorSwatchPosition() {
        return colorSwatchPosition;
    }
    
    public void setColorSwatchPosition(int colorSwatchPosition) {
        this.colorSwatchPosition = colorSwatchPosition;
    }
    
    public ColorData[] getColorData() {
        return colorData;
    }
    
    /**
     * Replaces the array reference, so getColorData(int) then reads from the new array and is
     * bounded by its length.
     */
    public void setColorData(ColorData[] colorData) {
        this.colorData = colorData;
    }
    
    public float getPenOpacity() {
        return penOpacity;
    }
    
    public void setPenOpacity(float penOpacity) {
        this.penOpacity = penOpacity;
    }
    
    public int getColorHsbBoxPosition() {
        return colorHsbBoxPosition;
    }
    
    public void setColorHsbBoxPosition(int colorHsbBoxPosition) {
        this.colorHsbBoxPosition = colorHsbBoxPosition;
    }
    
    public int getCurrentTab() {
        return currentTab;
    }
    
    public void setCurrentTab(int currentTab) {
        this.currentTab = currentTab;
    }
    
}

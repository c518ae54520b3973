package com.tormelor.omni_tutor.struct;

/**
 * One colour slot of a pen: the colour last stored and its HSV triple (hue 0..360, saturation and
 * brightness 0..1). The HSV triple is what the slot shows (Color.HSVToColor); the colour is only
 * stored, so setting it leaves the user's saturation and brightness as they were.
 */
public class ColorData {

    private int color;

    private float[] hsv = new float[3];

    public ColorData(int color, float[] hsv) {
        this.color = color;
        this.hsv[0] = hsv[0];
        this.hsv[1] = hsv[1];
        this.hsv[2] = hsv[2];
    }

    public float[] getHsv() {
        return hsv;
    }

    public void setHue(float hue) {
        hsv[0] = hue;
    }

    public void setSaturation(float saturation) {
        hsv[1] = saturation;
    }

    public void setBrightness(float brightness) {
        hsv[2] = brightness;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }
}

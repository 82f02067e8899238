package com.calnoto.photoeditor;

// Translation, right-bottom corner and scale on the screen, as ImageUtils.getScreenPosition computes them.
public class ScreenPosition {

    public final float transX;
    public final float transY;
    public final float right;
    public final float bottom;
    public final float scaleX;
    public final float scaleY;

    public ScreenPosition(float transX, float transY, float right, float bottom, float scaleX, float scaleY) {
        this.transX = transX;
        this.transY = transY;
        this.right = right;
        this.bottom = bottom;
        this.scaleX = scaleX;
        this.scaleY = scaleY;
    }
}

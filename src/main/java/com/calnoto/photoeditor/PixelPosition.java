package com.calnoto.photoeditor;

// Position and size in pixels, as ImageUtils.getPixelPosition computes them.
public class PixelPosition {

    public final int x;
    public final int y;
    public final int width;
    public final int height;

    public PixelPosition(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }
}

package com.calnoto.photoeditor;

import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;

// Colour filters for the photo.
public class ColorFilterGenerator {

    // Adds value to each of red, green and blue (-255 to 255).
    public static ColorFilter adjustBrightness(int value) {
        ColorMatrix cm = new ColorMatrix(new float[]{
                1, 0, 0, 0, value,
                0, 1, 0, 0, value,
                0, 0, 1, 0, value,
                0, 0, 0, 1, 0});
        return new ColorMatrixColorFilter(cm);
    }

    // 0 is grey, 1 leaves the colours as they are, more than 1 makes them stronger.
    public static ColorFilter adjustSaturation(float value) {
        ColorMatrix cm = new ColorMatrix();
        cm.setSaturation(value);
        return new ColorMatrixColorFilter(cm);
    }
}

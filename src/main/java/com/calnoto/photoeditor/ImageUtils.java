package com.calnoto.photoeditor;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;
import android.widget.ImageView;

public class ImageUtils {
    // Calculates pixel position and size from percentages of the canvas size.
    public static PixelPosition getPixelPosition(float xPositionPercent, float yPositionPercent, float widthPercent, float heightPercent, int canvasWidth, int canvasHeight) {
        // The percent arguments are fractions of the canvas, so 0.25 on an 800-wide canvas gives
        // 200, and rounding is to the nearest pixel.
        int xPosition = Math.round(canvasWidth * xPositionPercent);
        int yPosition = Math.round(canvasHeight * yPositionPercent);
        int width = Math.round(canvasWidth * widthPercent);
        int height = Math.round(canvasHeight * heightPercent);
        return new PixelPosition(xPosition, yPosition, width, height);
    }

    /**
     * The scales are matrix scale times view size, so 0.5 on a 400-wide view gives 200, while
     * translation is read from the matrix unchanged.
     */
    public static ScreenPosition getScreenPosition(Matrix matrix, View view) {
        float[] matrixValues = new float[9];
        matrix.getValues(matrixValues);
        float scaleX = matrixValues[Matrix.MSCALE_X] * view.getWidth();
        float scaleY = matrixValues[Matrix.MSCALE_Y] * view.getHeight();
        float transX = matrixValues[Matrix.MTRANS_X];
        float transY = matrixValues[Matrix.MTRANS_Y];
        float right = view.getRight();
        float bottom = view.getBottom();
        return new ScreenPosition(transX, transY, right, bottom, scaleX, scaleY);
    }

    // Method to get rectangle of sticker inside stickers view.
    public static Rect getRectOfStickerInsideView(ImageView imageView, View view) {

        // The image view must have a drawable, or this throws.
        Rect rectangle = imageView.getDrawable().getBounds();
        RectF rectF = new RectF(rectangle);

        // Map rect to get new position after scale,move,rotate.
        view.getMatrix().mapRect(rectF);

        // Set float to rect.
        rectF.round(rectangle);

        return rectangle;
    }

    // Method to adjust angle of sticker when it rotate to exceed 180 degree.
    public static float adjustAngle(float degrees) {
        // Only one wrap is applied, so 270 becomes -90 but 600 becomes 240, which is still outside
        // -180 to 180.
        if (degrees > 180.0f) {
            degrees -= 360.0f;
        } else {
            if (degrees < -180.0f) {
                degrees += 360.f;
            }
        }
        return degrees;
    }
}

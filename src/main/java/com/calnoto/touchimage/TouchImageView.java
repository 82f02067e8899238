package com.calnoto.touchimage;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.widget.ImageView;

// SKELETON, to be written.
@SuppressLint("AppCompatCustomView")
public class TouchImageView extends ImageView {
    public TouchImageView(Context context) { super(context); }
    public void setOnTouchImageViewListener(OnTouchImageViewListener l) { }
    public void resetZoom() { }
    public Bitmap getBitmap() { return null; }
    public Bitmap getZoomedImageFromSource() { return null; }
    public PointF transformCoordTouchToBitmap(float x, float y, boolean clipToBitmap) { return new PointF(x, y); }
    public PointF transformScaleViewToScaleBitmap(float sx, float sy, boolean clip) { return new PointF(sx, sy); }
    public void rotateBitmap(float degrees) { }
    public void flipHorizontal() { }
    public void flipVertical() { }
    public void saveMatrixBeforeTransform() { }
    public void saveTrasformation(boolean save) { }
    public void setBoolListener(boolean frame) { }
}

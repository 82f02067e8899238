package com.calnoto.touchimage;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView that shows one picture through its image matrix: fitted and centred in the view
 * (or, under a frame, covering the whole view), zoomed by a pinch and moved by one finger. It maps
 * points and scales of the view to the picture's pixels, so that what is placed on the view (the
 * stickers) can be merged into the picture where it was seen.
 */
@SuppressLint("AppCompatCustomView")
public class TouchImageView extends ImageView {

    // The largest zoom, as a multiple of the fitted scale.
    private static final float MAX_ZOOM = 5f;

    // Maps the picture's pixels to the view. It only scales and moves, never rotates: turns and
    // flips make a new picture instead, so the sticker merge can map with a scale and an offset.
    private final Matrix matrix = new Matrix();
    private final float[] values = new float[9];
    private final ScaleGestureDetector scaleDetector;
    // Where the single finger was at the last event, for the pan.
    private final PointF last = new PointF();
    private OnTouchImageViewListener listener;
    private Bitmap bitmap;
    // True while a frame is shown: the picture then covers the whole view.
    private boolean frame;
    // The picture and matrix from before the transform tool opened; null when none is kept.
    private Bitmap keptBitmap;
    private Matrix keptMatrix;

    public TouchImageView(Context context) {
        super(context);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoom(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
    }

    public void setOnTouchImageViewListener(OnTouchImageViewListener l) {
        this.listener = l;
    }

    /**
     * A picture of the same size as the current one is taken as an edited copy of it (the sticker
     * merge of PhotoEditor.saveStickersToBitmap) and keeps the zoom, so that the crop that follows
     * takes the area that was seen. Any other picture is fitted and centred.
     */
    @Override
    public void setImageBitmap(Bitmap bm) {
        boolean sameSize = bitmap != null && bm != null
                && bm.getWidth() == bitmap.getWidth() && bm.getHeight() == bitmap.getHeight();
        if (sameSize) {
            bitmap = bm;
            super.setImageBitmap(bm);
            applyMatrix();
        } else {
            showFitted(bm);
        }
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    // Back to the fitted picture.
    public void resetZoom() {
        fit();
    }

    // The frame switch: while on, the picture covers the view (centre crop), so no empty band
    // shows under the frame; while off it fits inside (fit centre).
    public void setBoolListener(boolean frame) {
        this.frame = frame;
        fit();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fit();
    }

    /**
     * The part of the picture that is visible now, in the picture's own pixels; the whole picture
     * when it is not zoomed in (or the view is not laid out yet).
     */
    public Bitmap getZoomedImageFromSource() {
        if (bitmap == null) {
            return null;
        }
        PointF leftTop = transformCoordTouchToBitmap(0, 0, true);
        PointF rightBottom = transformCoordTouchToBitmap(getWidth(), getHeight(), true);
        int left = Math.round(leftTop.x);
        int top = Math.round(leftTop.y);
        int width = Math.round(rightBottom.x) - left;
        int height = Math.round(rightBottom.y) - top;
        if (width <= 0 || height <= 0 || (width == bitmap.getWidth() && height == bitmap.getHeight())) {
            return bitmap;
        }
        return Bitmap.createBitmap(bitmap, left, top, width, height);
    }

    // Maps a point of the view to the picture's pixels, held inside the picture when asked.
    public PointF transformCoordTouchToBitmap(float x, float y, boolean clipToBitmap) {
        Matrix inverse = new Matrix();
        matrix.invert(inverse);
        float[] point = {x, y};
        inverse.mapPoints(point);
        if (clipToBitmap && bitmap != null) {
            point[0] = Math.max(0, Math.min(point[0], bitmap.getWidth()));
            point[1] = Math.max(0, Math.min(point[1], bitmap.getHeight()));
        }
        return new PointF(point[0], point[1]);
    }

    /**
     * Turns a scale seen in the view into the same scale in the picture's pixels. A scale has no
     * bounds to be held in, so clip changes nothing; it is kept for the callers.
     */
    public PointF transformScaleViewToScaleBitmap(float sx, float sy, boolean clip) {
        float scale = getScale();
        return new PointF(sx / scale, sy / scale);
    }

    // Degrees clockwise; the turned picture replaces the photo and is fitted.
    public void rotateBitmap(float degrees) {
        Matrix m = new Matrix();
        m.postRotate(degrees);
        transform(m);
    }

    public void flipHorizontal() {
        Matrix m = new Matrix();
        m.postScale(-1f, 1f);
        transform(m);
    }

    public void flipVertical() {
        Matrix m = new Matrix();
        m.postScale(1f, -1f);
        transform(m);
    }

    // Keeps the state from before the transform tool opened, for a Cancel.
    public void saveMatrixBeforeTransform() {
        keptBitmap = bitmap;
        keptMatrix = new Matrix(matrix);
    }

    /**
     * true (OK) commits: the kept state is forgotten, so the saveTrasformation(false) that
     * MainActivity's onBackPressed makes right after it changes nothing. false (Cancel, back)
     * returns to the kept picture and matrix. With nothing kept, both do nothing.
     */
    public void saveTrasformation(boolean save) {
        if (!save && keptBitmap != null) {
            bitmap = keptBitmap;
            super.setImageBitmap(keptBitmap);
            matrix.set(keptMatrix);
            applyMatrix();
        }
        keptBitmap = null;
        keptMatrix = null;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap != null) {
            scaleDetector.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                last.set(event.getX(), event.getY());
                if (listener != null) {
                    listener.onTouchTIV();
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Goes on from a finger that stays down, so the picture does not jump.
                int stay = event.getActionIndex() == 0 ? 1 : 0;
                last.set(event.getX(stay), event.getY(stay));
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() == 1) {
                    // Not during a double-tap-and-drag zoom, which also moves one finger.
                    if (bitmap != null && !scaleDetector.isInProgress()) {
                        matrix.postTranslate(event.getX() - last.x, event.getY() - last.y);
                        fixTranslation();
                        if (listener != null) {
                            listener.onMoveTIV();
                        }
                    }
                    last.set(event.getX(), event.getY());
                }
                break;
        }
        return true;
    }

    private void transform(Matrix m) {
        if (bitmap != null) {
            showFitted(Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true));
        }
    }

    // The drawable stays a BitmapDrawable of the current picture, as PhotoEditor reads it.
    private void showFitted(Bitmap bm) {
        bitmap = bm;
        super.setImageBitmap(bm);
        fit();
    }

    // The scale of the fitted picture (covering the view under a frame), the lowest a pinch reaches.
    private float fitScale() {
        float sx = (float) getWidth() / bitmap.getWidth();
        float sy = (float) getHeight() / bitmap.getHeight();
        return frame ? Math.max(sx, sy) : Math.min(sx, sy);
    }

    private void fit() {
        // Before layout there is no size to fit in; onSizeChanged fits then.
        if (bitmap == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        float scale = fitScale();
        matrix.setScale(scale, scale);
        matrix.postTranslate((getWidth() - scale * bitmap.getWidth()) / 2f,
                (getHeight() - scale * bitmap.getHeight()) / 2f);
        applyMatrix();
    }

    private void zoom(float factor, float focusX, float focusY) {
        float scale = getScale();
        float min = fitScale();
        float target = Math.max(min, Math.min(scale * factor, min * MAX_ZOOM));
        matrix.postScale(target / scale, target / scale, focusX, focusY);
        fixTranslation();
    }

    // Keeps the picture on the view: centred along a side where it is smaller than the view,
    // otherwise with no empty band at either edge.
    private void fixTranslation() {
        float scale = getScale();
        values[Matrix.MTRANS_X] = fixTrans(values[Matrix.MTRANS_X], getWidth(), scale * bitmap.getWidth());
        values[Matrix.MTRANS_Y] = fixTrans(values[Matrix.MTRANS_Y], getHeight(), scale * bitmap.getHeight());
        matrix.setValues(values);
        applyMatrix();
    }

    private static float fixTrans(float trans, float viewSize, float contentSize) {
        if (contentSize <= viewSize) {
            return (viewSize - contentSize) / 2f;
        }
        return Math.max(viewSize - contentSize, Math.min(trans, 0f));
    }

    // Also leaves the matrix's values in values.
    private float getScale() {
        matrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    // The drawable is sized for the screen density, which may differ from the picture's, so the
    // image matrix first takes the drawable's units back to the picture's pixels.
    private void applyMatrix() {
        Matrix m = new Matrix(matrix);
        Drawable d = getDrawable();
        if (bitmap != null && d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
            m.preScale((float) bitmap.getWidth() / d.getIntrinsicWidth(),
                    (float) bitmap.getHeight() / d.getIntrinsicHeight());
        }
        setImageMatrix(m);
    }
}

/*
 * Coordinates editing of the image shown by PhotoEditorView. The builder takes the view's touch
 * image, sticker layer and frame layer, and every editor method acts on those shared children.
 * Stickers go to the sticker layer, and frames go to the frame layer with the parent resized to
 * the frame's aspect ratio. Transforms and color filters go to the touch image. Saving flattens
 * the layers into a new bitmap and puts it back into the touch image, optionally cropping to the
 * current zoom and resetting it.
 */
package com.calnoto.photoeditor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.widget.RelativeLayout;

import com.calnoto.frameimage.FrameImageView;
import com.calnoto.stickerlib.DrawableSticker;
import com.calnoto.stickerlib.OnTextClickListener;
import com.calnoto.stickerlib.Sticker;
import com.calnoto.stickerlib.StickersView;
import com.calnoto.stickerlib.TextSticker;
import com.calnoto.touchimage.OnTouchImageViewListener;
import com.calnoto.touchimage.TouchImageView;

/**
 * This class represent PhotoEditor.
 * You can use Builder class to init PhotoEditor and call public methods of PhotoEditor class to edit image.
 */
public class PhotoEditor implements OnTouchImageViewListener {

    private StickersView stickersView;
    private TouchImageView touchImageView;
    private PhotoEditorView parentView;
    private Context context;
    private FrameImageView frameImageView;
    /**
     * When true, both sticker save paths replace the image with its zoomed-in region and reset the
     * zoom; the frame save path ignores it.
     */
    private boolean cropp = true;

    // Class constructor.
    private PhotoEditor(Builder builder) {
        this.context = builder.context;
        this.parentView = builder.parentView;
        this.touchImageView = builder.touchImageView;
        this.stickersView = builder.stickersView;
        this.frameImageView = builder.frameImageView;
    }

    // This class is used for easy init PhotoEditor class.
    public static class Builder {
        private StickersView stickersView;
        private TouchImageView touchImageView;
        private PhotoEditorView parentView;
        private Context context;
        private FrameImageView frameImageView;

        // This is required constructors for Builder class.
        public Builder(Context context, PhotoEditorView parentView) {
            this.context = context;
            this.parentView = parentView;
            // The editor works on the view's own children, so changes made through it show
            // directly in that view.
            this.touchImageView = parentView.getTouchImageView();
            this.stickersView = parentView.getStickersView();
            this.frameImageView = parentView.getFrameImageView();
        }

        // This method init PhotoEditor class.
        public PhotoEditor build() {
            return new PhotoEditor(this);
        }
    }

    public Bitmap getBitmap() {
        return this.parentView.getBitmap();
    }

    public void setCropp(boolean cropp) {
        this.cropp = cropp;
    }

    // Method to add image sticker on PhotoEditorView.
    public void addImageSticker(Drawable drawable) {

        // Init sticker.
        DrawableSticker dSticker = new DrawableSticker(drawable);

        // Add sticker in stickers view.
        this.stickersView.addSticker(dSticker);
    }

    // Method to add text sticker on PhotoEditorView.
    public void addTextSticker(TextStickerData textStickerData) {

        // Init sticker.
        TextSticker tSticker = new TextSticker(context);
        // All styling is applied before the center alignment and the resizeText call below, so the
        // sticker is sized with its final text and typeface.
        tSticker.setText(textStickerData.getInputText());
        tSticker.setTextColor(textStickerData.getColorCode());
        tSticker.setTypeface(textStickerData.getTypeFace());
        tSticker.setFontName(textStickerData.getFontName());
        // Set text center.
        tSticker.setTextAlign(Layout.Alignment.ALIGN_CENTER);
        // Resize sticker.
        tSticker.resizeText();

        // Add sticker in stickers view.
        this.stickersView.addSticker(tSticker);
    }

    /**
     * Shows the frame bitmap and resizes the whole editor view, not just the frame layer, to the
     * frame's aspect ratio, centered in its parent.
     */
    public void addFrame(Bitmap bitmap) {

        int tWidth = this.parentView.getWidth();
        int tHeight = this.parentView.getHeight();
        this.frameImageView.setImageBitmap(bitmap);
        // Set true while a frame is shown; cleanFrameView sets it back to false.
        this.touchImageView.setBoolListener(true);
        RelativeLayout.LayoutParams layoutParams;
        // A view wider than the frame keeps full height and gets a narrower width. For example, a
        // 1920x1080 view and a 1000x1000 frame give 1.78 > 1.0, so the width is 1080*1000/1000 =
        // 1080. A 1080x1920 view instead keeps full width, and its height becomes 1080*1000/1000 =
        // 1080.
        if ((float) tWidth / tHeight > (float) bitmap.getWidth() / bitmap.getHeight()) {
            // The integer division truncates.
            layoutParams = new RelativeLayout.LayoutParams((tHeight * bitmap.getWidth()) / bitmap.getHeight(), RelativeLayout.LayoutParams.MATCH_PARENT);
        } else {
            layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (tWidth * bitmap.getHeight()) / bitmap.getWidth());
        }
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        this.parentView.setLayoutParams(layoutParams);
    }

    /**
     * Snapshots the whole editor view as drawn, with image, stickers and frame, so the result has
     * the view's pixel size rather than the image's.
     */
    private Bitmap mergeFrameWithImage() {
        return this.parentView.createBitmap();
    }

    /**
     * Undoes addFrame by clearing the frame drawable and restoring the full-size centered layout.
     * With the drawable cleared, isEmpty is true again, so saves take the sticker path.
     */
    public void cleanFrameView() {
        this.frameImageView.setImageDrawable(null);
        this.touchImageView.setBoolListener(false);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        this.parentView.setLayoutParams(layoutParams);
    }

    // Merge current background image and sticker.
    private Bitmap mergeStickerWithImageSV() {
        // The touch image must hold a BitmapDrawable, or this cast throws. The result keeps the
        // background's resolution, so each sticker below is mapped from view space into bitmap
        // space.
        Bitmap bgBitmap = ((BitmapDrawable) this.touchImageView.getDrawable()).getBitmap();

        // Bitmap of the same size as the background image.
        Bitmap bTemp = Bitmap.createBitmap(bgBitmap.getWidth(), bgBitmap.getHeight(), bgBitmap.getConfig());

        // Create canvas.
        Canvas canvas = new Canvas(bTemp);

        // Draw the background image on canvas.
        canvas.drawBitmap(bgBitmap, new Matrix(), null);

        // Check whether canvas has sticker or not.
        if (this.stickersView.getStickerCount() != 0) {

            // Merging current bitmap-sticker with background image.
            for (Sticker sticker : this.stickersView.getStickers()) {

                // Stickers are drawn in list order, so later ones cover earlier ones on the merged
                // bitmap.
                Matrix matrix = new Matrix();
                float[] matrixValues = new float[9];
                sticker.getMatrix().getValues(matrixValues);
                // Both calls pass the sticker's single current scale for x and y and read one
                // component each; the conversion to bitmap scale can still differ per axis.
                float scaleX = this.touchImageView.transformScaleViewToScaleBitmap(sticker.getCurrentScale(), sticker.getCurrentScale(), false).x;
                float scaleY = this.touchImageView.transformScaleViewToScaleBitmap(sticker.getCurrentScale(), sticker.getCurrentScale(), false).y;
                // The translation entries of the sticker's matrix, in view coordinates, become the
                // sticker's origin in bitmap coordinates.
                float x = this.touchImageView.transformCoordTouchToBitmap(matrixValues[Matrix.MTRANS_X], matrixValues[Matrix.MTRANS_Y], false).x;
                float y = this.touchImageView.transformCoordTouchToBitmap(matrixValues[Matrix.MTRANS_X], matrixValues[Matrix.MTRANS_Y], false).y;
                float currentAngle = sticker.getCurrentAngle();
                // Folds the angle back toward -180..180; for example, 270 becomes -90 and -200
                // becomes 160.
                currentAngle = ImageUtils.adjustAngle(currentAngle);

                // Set the translation coordinates before applying rotation.
                matrix.postTranslate(x, y);

                // Set the angle of rotation.
                matrix.postRotate(currentAngle, x, y);

                // If current sticker instanceof TextSticker.
                Bitmap stickerBitmap;
                // Text stickers are not scaled through the matrix; they are rendered at their
                // on-screen bounds converted to bitmap pixels. Other stickers are scaled about (x,
                // y) after rotation, so their origin stays fixed.
                if (sticker instanceof TextSticker) {
                    TextSticker textSticker = ((TextSticker) sticker);

                    // Get new position after scale, move, rotate.
                    RectF prevBound = sticker.getMappedBound();

                    // Map the prevBound to actual location on bitmap.
                    PointF prevBoundLeftTopMapped = this.touchImageView.transformCoordTouchToBitmap(prevBound.left, prevBound.top, false);
                    PointF prevBoundRightBottomMapped = this.touchImageView.transformCoordTouchToBitmap(prevBound.right, prevBound.bottom, false);

                    // Calc width and height of new prevBound.
                    int width = (int) (prevBoundRightBottomMapped.x - prevBoundLeftTopMapped.x);
                    // Both sizes are truncated to int; for example, mapped corners at x 10.2 and
                    // 60.9 give a width of 50.
                    int height = (int) (prevBoundRightBottomMapped.y - prevBoundLeftTopMapped.y);

                    // Create sticker bitmap.
                    stickerBitmap = textSticker.createBitmap(width, height, scaleX, scaleY);
                } else {
                    // If sticker not instanceof TextSticker.
                    matrix.postScale(scaleX, scaleY, x, y);
                    stickerBitmap = StickersView.drawableToBitmap(sticker.getDrawable());
                }

                // Draw sticker on canvas.
                canvas.drawBitmap(stickerBitmap, matrix, null);
            }
        }

        return bTemp;
    }

    // Merge background image which contain sticker bitmap.
    private Bitmap mergeTextStickerWithImageSV() {

        // Unlike mergeStickerWithImageSV, this flattens the sticker layer as one on-screen
        // snapshot. Stickers therefore keep view resolution and are stretched to fit the bitmap.
        Bitmap bgBitmap = ((BitmapDrawable) this.touchImageView.getDrawable()).getBitmap();

        // Bitmap of the same size as the background image.
        Bitmap bTemp = Bitmap.createBitmap(bgBitmap.getWidth(), bgBitmap.getHeight(), bgBitmap.getConfig());

        // Create canvas.
        Canvas canvas = new Canvas(bTemp);

        // Draw background image on canvas.
        canvas.drawBitmap(bgBitmap, new Matrix(), null);

        // Draw text. Transform touch coordinate to bitmap coordinate.
        Bitmap textImage = this.stickersView.createBitmap();
        // The touch image's corners mapped to bitmap space mark where the visible area lies on the
        // bitmap. The sticker snapshot, laid out at the same size, is stretched into that
        // rectangle, and anything outside the bitmap is clipped by the canvas.
        PointF touchTIVLeftTop = this.touchImageView.transformCoordTouchToBitmap(0, 0, false);
        PointF touchTIVRightBottom = this.touchImageView.transformCoordTouchToBitmap(this.touchImageView.getWidth(), this.touchImageView.getHeight(), false);

        canvas.drawBitmap(textImage, null, new Rect((int) touchTIVLeftTop.x, (int) touchTIVLeftTop.y, (int) touchTIVRightBottom.x, (int) touchTIVRightBottom.y), null);

        return bTemp;
    }

    // Merge image with stickers (or frame) and set it as the current image.
    public void saveStickersToBitmap() {
        // With an empty frame layer, stickers are merged at image resolution, followed by the
        // optional crop. With a frame, the on-screen snapshot replaces the image, and no crop or
        // zoom reset happens.
        if (this.frameImageView.isEmpty()) {
            this.parentView.setImageBitmap(mergeStickerWithImageSV());
            if (cropp) {
                // Crops to the zoomed region first, then resets the zoom so the cropped image is
                // shown whole.
                this.parentView.setCropBitmap();
                this.parentView.setDefaultScale();
            }
        } else {
            this.parentView.setImageBitmap(mergeFrameWithImage());
        }
    }

    /**
     * Always uses the snapshot merge of the sticker layer and takes no account of a frame.
     */
    public void saveTextStickersToBitmap() {
        this.parentView.setImageBitmap(mergeTextStickerWithImageSV());
        if (cropp) {
            this.parentView.setCropBitmap();
            this.parentView.setDefaultScale();
        }
    }

    /**
     * Only these four values act, each delegated to the touch image; rotations are in steps of 90
     * degrees.
     */
    public void transformImage(TransformEnum transform) {
        switch (transform) {
            case ROTATE_LEFT:
                this.touchImageView.rotateBitmap(-90.0f);
                break;
            case ROTATE_RIGHT:
                this.touchImageView.rotateBitmap(90.0f);
                break;
            case FLIP_VERTICAL:
                this.touchImageView.flipVertical();
                break;
            case FLIP_HORIZONTAL:
                this.touchImageView.flipHorizontal();
                break;
        }
    }

    public void setOnTextStickerListener(OnTextClickListener listener) {
        this.stickersView.setmOnTextClickListener(listener);
    }

    public void replaceSticker(Sticker sticker) {
        this.stickersView.replace(sticker);
    }

    public void removeAllStickers() {
        this.stickersView.removeAllStickers();
    }

    /**
     * Clearing the current sticker alone would not update the screen; invalidate triggers the
     * redraw.
     */
    private void unselectedAllStickers() {
        this.stickersView.setCurrentSticker(null);
        this.stickersView.invalidate();
    }

    /**
     * Passing false sets the touch image's listener to null, which also drops any other listener
     * registered there.
     */
    public void setUnselectedAllStickersOnBackTouch(boolean enabled) {
        if (enabled) {
            this.touchImageView.setOnTouchImageViewListener(this);
        } else {
            this.touchImageView.setOnTouchImageViewListener(null);
        }
    }

    /**
     * Only the argument matching colorFilterEnum is used; each call sets a filter built for that
     * single adjustment.
     */
    public void setColorFilter(float saturation, int brightness, ColorFilterEnum colorFilterEnum) {
        switch (colorFilterEnum) {
            case BRIGHTNESS:
                this.touchImageView.setColorFilter(ColorFilterGenerator.adjustBrightness(brightness));
                break;
            case SATURATION:
                this.touchImageView.setColorFilter(ColorFilterGenerator.adjustSaturation(saturation));
                break;
        }
    }

    @Override
    public void onMoveTIV() {
    }

    /**
     * Moving the image does nothing; only a touch clears the sticker selection, and only after
     * setUnselectedAllStickersOnBackTouch(true).
     */
    @Override
    public void onTouchTIV() {
        unselectedAllStickers();
    }
}

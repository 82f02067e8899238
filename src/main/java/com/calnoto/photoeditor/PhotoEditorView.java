package com.calnoto.photoeditor;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.calnoto.frameimage.FrameImageView;
import com.calnoto.stickerlib.StickersView;
import com.calnoto.touchimage.TouchImageView;

/**
 * This class represent PhotoEditor View.
 * It stacks TouchImageView, StickersView and FrameImageView.
 */
public class PhotoEditorView extends FrameLayout {

    private TouchImageView touchImageView;
    private StickersView stickersView;
    private FrameImageView frameImageView;

    public PhotoEditorView(@NonNull Context context) {
        super(context);
        init(null);
    }

    public PhotoEditorView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public PhotoEditorView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public PhotoEditorView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(attrs);
    }

    @SuppressLint("Recycle")
    private void init(@Nullable AttributeSet attrs) {

        // Create TouchImageView, StickersView and FrameImageView.
        this.touchImageView = new TouchImageView(getContext());
        this.stickersView = new StickersView(getContext());
        this.frameImageView = new FrameImageView(getContext());

        // Show default border and icons for sticker.
        this.stickersView.showBorder(true);
        this.stickersView.showIcons(true);

        // Layout params.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // Set layout params to center vertical and horizontal.
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

        // Add TouchImageView, StickersView and FrameImageView on PhotoEditorView.
        addView(this.touchImageView, layoutParams);
        // Children added later draw on top, so the stickers draw over the image and the frame
        // draws over both.
        addView(this.stickersView, layoutParams);
        addView(this.frameImageView, layoutParams);
    }

    // Method to get bitmap from this view.
    @NonNull
    public Bitmap createBitmap() throws OutOfMemoryError {

        // Define a bitmap with the same size as the view.
        // CreateBitmap : Returns a mutable bitmap with the specified width and height.
        Bitmap returnedBitmap = Bitmap.createBitmap(this.getWidth(), this.getHeight(), Bitmap.Config.ARGB_8888);

        // Bind a canvas to it
        Canvas canvas = new Canvas(returnedBitmap);

        // Draw this view with its children
        this.draw(canvas);

        // Return bitmap.
        return returnedBitmap;
    }

    public TouchImageView getTouchImageView() {
        return touchImageView;
    }

    public StickersView getStickersView() {
        return stickersView;
    }

    public FrameImageView getFrameImageView() {
        return this.frameImageView;
    }

    /**
     * Replaces the image with what getZoomedImageFromSource returns; getCropBitmap returns the
     * same bitmap without replacing the image.
     */
    public void setCropBitmap() {
        this.touchImageView.setImageBitmap(this.touchImageView.getZoomedImageFromSource());
    }

    public Bitmap getCropBitmap() {
        return this.touchImageView.getZoomedImageFromSource();
    }

    public Bitmap getBitmap() {
        return this.touchImageView.getBitmap();
    }

    public void setImageBitmap(Bitmap originalBitmap) {
        this.touchImageView.setImageBitmap(originalBitmap);
    }

    public void setDefaultScale() {
        this.touchImageView.resetZoom();
    }
}

/*
 * Wraps a Drawable as a sticker whose width and height are the drawable's intrinsic size. The
 * constructor sets the drawable's bounds to that size once, and drawing paints it in the sticker's
 * own coordinates, which the base class's matrix places on the view.
 */
package com.calnoto.stickerlib;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

// A sticker that draws a drawable at the drawable's own size.
public class DrawableSticker extends Sticker {

    private final Drawable drawable;

    public DrawableSticker(Drawable drawable) {
        this.drawable = drawable;
        drawable.setBounds(0, 0, getWidth(), getHeight());
    }

    @Override
    public int getWidth() {
        return drawable.getIntrinsicWidth();
    }

    @Override
    public int getHeight() {
        return drawable.getIntrinsicHeight();
    }

    @Override
    public Drawable getDrawable() {
        return drawable;
    }

    @Override
    protected void drawContent(Canvas canvas) {
        drawable.draw(canvas);
    }
}

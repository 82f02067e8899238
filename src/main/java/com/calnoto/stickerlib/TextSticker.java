/*
 * Draws a text as a sticker. A TextPaint holds the colour, size and typeface, and resizeText
 * builds a StaticLayout as wide as the text's widest line; that size plus padding on each side
 * becomes the sticker's width and height. The setters only change fields, so a new text or font
 * takes its new size only after resizeText. Drawing shifts by the padding and draws the layout.
 * The transparent ColorDrawable that getDrawable returns draws nothing and has its bounds kept at
 * the sticker's size.
 */
package com.calnoto.stickerlib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.TypedValue;

/**
 * A sticker that shows a text in a colour and a font. resizeText() lays the text out again and fits
 * the sticker to it; call it after changing the text or the font.
 */
public class TextSticker extends Sticker {

    private static final float TEXT_SIZE_SP = 32f;

    private final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final Drawable drawable = new ColorDrawable(Color.TRANSPARENT);
    private final int padding;
    private String text = "";
    private String fontName;
    private Layout.Alignment alignment = Layout.Alignment.ALIGN_NORMAL;
    private StaticLayout staticLayout;

    public TextSticker(Context context) {
        // 32 sp in pixels for the screen, e.g. 64 px at a scaled density of 2; the padding is a
        // quarter of that, 16 px.
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_SP,
                context.getResources().getDisplayMetrics());
        textPaint.setTextSize(textSize);
        textPaint.setColor(Color.BLACK);
        padding = Math.round(textSize / 4);
        // Builds the layout for the empty text at once, because getWidth and getHeight read it.
        resizeText();
    }

    public TextSticker setText(String text) {
        // A null text becomes the empty text, so the layout is never built on null.
        this.text = text == null ? "" : text;
        return this;
    }

    public String getText() {
        return text;
    }

    public TextSticker setTextColor(int color) {
        textPaint.setColor(color);
        return this;
    }

    public int getColor() {
        return textPaint.getColor();
    }

    public TextSticker setTypeface(Typeface typeface) {
        textPaint.setTypeface(typeface);
        return this;
    }

    public TextSticker setFontName(String fontName) {
        this.fontName = fontName;
        return this;
    }

    public String getFontName() {
        return fontName;
    }

    public void setTextAlign(Layout.Alignment alignment) {
        this.alignment = alignment;
    }

    public void resizeText() {
        // The widest line's width rounded up, at least 1 px: an empty text measures 0 and becomes
        // 1, so the layout is never zero wide and no line needs wrapping.
        int textWidth = Math.max(1, (int) Math.ceil(Layout.getDesiredWidth(text, textPaint)));
        // Line spacing multiplier 1, no extra spacing and no font padding, so the height is the
        // lines' own height.
        staticLayout = new StaticLayout(text, textPaint, textWidth, alignment, 1f, 0f, false);
        // The bounds follow the new size, which getWidth and getHeight compute from the new
        // layout.
        drawable.setBounds(0, 0, getWidth(), getHeight());
    }

    @Override
    public int getWidth() {
        return staticLayout.getWidth() + 2 * padding;
    }

    @Override
    public int getHeight() {
        return staticLayout.getHeight() + 2 * padding;
    }

    @Override
    public Drawable getDrawable() {
        return drawable;
    }

    @Override
    protected void drawContent(Canvas canvas) {
        canvas.save();
        // The layout starts inside the padding, e.g. at (16, 16), leaving the same margin on every
        // side.
        canvas.translate(padding, padding);
        staticLayout.draw(canvas);
        canvas.restore();
    }

    // Draws the text, scaled by scaleX and scaleY, into a new bitmap of the given size.
    public Bitmap createBitmap(int width, int height, float scaleX, float scaleY) {
        // Sizes below 1 become 1. Only the given scale is applied, not the sticker's matrix, so
        // the text is drawn from the bitmap's top-left corner with its padding, as drawContent
        // draws it.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, width), Math.max(1, height), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.scale(scaleX, scaleY);
        drawContent(canvas);
        return bitmap;
    }
}

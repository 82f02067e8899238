package com.calnoto.stickerlib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

// SKELETON, to be written.
public class StickersView extends View {
    private final List<Sticker> stickers = new ArrayList<>();
    public StickersView(Context context) { super(context); }
    public void showBorder(boolean show) { }
    public void showIcons(boolean show) { }
    public void addSticker(Sticker sticker) { stickers.add(sticker); }
    public List<Sticker> getStickers() { return stickers; }
    public int getStickerCount() { return stickers.size(); }
    public void setCurrentSticker(Sticker sticker) { }
    public void replace(Sticker sticker) { }
    public void removeAllStickers() { stickers.clear(); }
    public void setmOnTextClickListener(OnTextClickListener l) { }
    public Bitmap createBitmap() { return null; }
    public static Bitmap drawableToBitmap(Drawable d) { return null; }
}

/*
 * Host-activity callbacks that receive the decoded bitmap of a tapped sticker or frame.
 */
package com.calviro.phototattoo.sticker;

import android.graphics.Bitmap;

public interface StickerClickListener {
    void onStickerClickTest(Bitmap bitmap);
    void onFrameClickTest(Bitmap bitmap);
}

/*
 * Extends ImageView to show a frame overlay bitmap and report, through isEmpty, whether no
 * drawable is set.
 */
package com.calnoto.frameimage;

import android.annotation.SuppressLint;
import android.content.Context;
import android.widget.ImageView;

@SuppressLint("AppCompatCustomView")
public class FrameImageView extends ImageView {

    public FrameImageView(Context context) {
        super(context);
    }

    public boolean isEmpty() {
        return getDrawable() == null;
    }
}

package com.calnoto.touchimage;

// Told of touches on the photo: a touch, and a move of the photo by a drag.
public interface OnTouchImageViewListener {
    void onMoveTIV();

    void onTouchTIV();
}

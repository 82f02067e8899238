package com.calnoto.stickerlib;

// Told when the current text sticker is tapped, so that its text can be edited.
public interface OnTextClickListener {
    void onEditTextChangeListener(TextSticker textSticker);
}

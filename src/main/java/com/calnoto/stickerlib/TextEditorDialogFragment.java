package com.calnoto.stickerlib;

import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;

import com.calnoto.photoeditor.TextStickerData;

// SKELETON, to be written.
public class TextEditorDialogFragment extends DialogFragment {
    public interface TextEditor {
        void onDone(TextStickerData data);
        void onClose();
    }
    public static TextEditorDialogFragment show(AppCompatActivity activity, int color, int colorCount, int fontCount, String fontFolder) { return new TextEditorDialogFragment(); }
    public static TextEditorDialogFragment show(AppCompatActivity activity, String text, int color, String fontName, int colorCount, int fontCount, String fontFolder) { return new TextEditorDialogFragment(); }
    public void setOnTextEditorListener(TextEditor l) { }
}

/*
 * Carries one finished text from the dialog to its caller: the typed text, its colour as an int,
 * the Typeface to draw it with and the font's name, all set once in the constructor and read only
 * through getters.
 */
package com.calnoto.photoeditor;

import android.graphics.Typeface;

/**
 * What the text dialog returns: the text with its colour and font.
 */
public class TextStickerData {

    private String inputText;
    private int colorCode;
    private Typeface typeFace;
    /**
     * The font's asset path, such as "Tattoo/3.ttf"; the dialog tags its font samples with this
     * same string, so passing it back to show selects the same font again.
     */
    private String fontName;

    public TextStickerData(String inputText, int colorCode, Typeface typeFace, String fontName) {
        this.inputText = inputText;
        this.colorCode = colorCode;
        this.typeFace = typeFace;
        this.fontName = fontName;
    }

    public String getInputText() {
        return inputText;
    }

    public int getColorCode() {
        return colorCode;
    }

    public Typeface getTypeFace() {
        return typeFace;
    }

    public String getFontName() {
        return fontName;
    }
}

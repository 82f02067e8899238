/*
 * Holds one sticker tab's display name, icon resource id and StickerCategoriesType, with no
 * setters. StickerPGAdapter reads the name and icon for tab views and titles.
 */
package com.calviro.phototattoo.sticker;

public class CategoriesModel {

    private String mToolName;
    private int mToolIcon;
    private StickerCategoriesType mToolType;

    public CategoriesModel(String mToolName, int mToolIcon, StickerCategoriesType mToolType) {
        this.mToolName = mToolName;
        this.mToolIcon = mToolIcon;
        this.mToolType = mToolType;
    }

    public String getmToolName() {
        return mToolName;
    }

    public int getmToolIcon() {
        return mToolIcon;
    }

    public StickerCategoriesType getmToolType() {
        return mToolType;
    }
}

/*
 * Ten constants, ONE to TEN, tagging each CategoriesModel.
 */
package com.calviro.phototattoo.sticker;

public enum StickerCategoriesType {

    ONE, TWO, THREE, FOUR, FIVE, SIX, SEVEN, EIGHT, NINE, TEN,

}

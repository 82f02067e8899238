/*
 * Lists the colour adjustments to choose between: brightness and saturation.
 */
package com.calnoto.photoeditor;

public enum ColorFilterEnum {
    BRIGHTNESS, SATURATION
}

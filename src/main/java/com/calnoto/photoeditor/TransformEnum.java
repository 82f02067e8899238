/*
 * Lists the four picture transforms: turning left or right, and flipping vertically or
 * horizontally.
 */
package com.calnoto.photoeditor;

public enum TransformEnum {
    ROTATE_LEFT, ROTATE_RIGHT, FLIP_VERTICAL, FLIP_HORIZONTAL
}

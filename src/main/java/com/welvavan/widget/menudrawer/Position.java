/*
 * Names the side a MenuDrawer's menu enters from.
 */
package com.welvavan.widget.menudrawer;

/** The side of the screen a {@link MenuDrawer}'s menu comes from. */
public enum Position {
    RIGHT
}

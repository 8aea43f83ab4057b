/*
 * Holds the normal and pressed images of one tab.
 */
package com.welvavan.data.theme;

/** The images of one bottom-bar tab in a dressed-up theme. */
public class TabTheme {
    public String image_normal;
    public String image_pressed;
}

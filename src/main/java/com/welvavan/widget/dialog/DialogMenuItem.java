/*
 * Holds a menu row's title and icon resource, both set once in the constructor.
 */
package com.welvavan.widget.dialog;

/**
 * One row of a list menu: its title and an optional icon (0 for none).
 */
public class DialogMenuItem {
    private final String title;
    private final int iconRes;

    public DialogMenuItem(String title, int iconRes) {
        this.title = title;
        this.iconRes = iconRes;
    }

    public String getTitle() {
        return title;
    }

    public int getIconRes() {
        return iconRes;
    }
}

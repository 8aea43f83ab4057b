/*
 * An immutable pair of a title and a tap listener; both fields are package-private and final, so
 * only classes in this package read them.
 */
package com.welvavan.framework.base.widget.dialog;

/** One entry of {@link LoadingDialog#showMenu}: its title and what a tap does. */
public class MenuItem {
    public interface OnItemClickListener {
        void onClick();
    }

    final String title;
    final OnItemClickListener listener;

    public MenuItem(String title, OnItemClickListener listener) {
        this.title = title;
        this.listener = listener;
    }
}

/*
 * Plain data for one header button: tabid picks what the button opens, and appid matters only for
 * the games button.
 */
package com.welvavan.module.home;

/** A header button: its kind (1 games, 2 resources, 3 digest, 6 movies) and its label. */
public class TabBtnItem {
    public int tabid;
    public String name;
    /** The game whose area the games button opens. */
    public long appid;
}

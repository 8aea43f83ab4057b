/*
 * Holds a single theme id for the account.
 */
package com.welvavan.data.theme;

/** The account's dress-up theme: glorify_id is the theme's id, 0 for none. */
public class ThemeInfo {
    public int glorify_id;
}

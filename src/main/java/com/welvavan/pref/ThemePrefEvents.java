package com.welvavan.pref;

/** Events of the dressed-up theme: 1 (HlxTheme) the theme changed. */
public class ThemePrefEvents {
}

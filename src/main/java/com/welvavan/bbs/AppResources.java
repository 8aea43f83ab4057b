package com.welvavan.bbs;

/** The app's resource ids under the names the code reads them by. */
public class AppResources {
    public static class LayoutRes {
    }

    public static class IdRes {
    }

    public static class StringRes {
    }

    public static class ColorRes {
    }

    public static class DrawableRes {
    }

    public static class DrawableRes2 {
    }

    public static class AttrRes {
    }

    public static class DimenRes {
    }

    public static class StyleRes {
    }
}

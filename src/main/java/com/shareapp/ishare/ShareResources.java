/*
 * Copies the share module's layout and view ids from the app's generated R class into nested
 * holder classes, so the module's code refers to them by these names alone; nothing here is
 * computed.
 */
package com.shareapp.ishare;

import com.welvavan.bbs.R;

/** The share module's resource ids under the names the code reads them by. */
public class ShareResources {
    public static class LayoutRes {
        public static final int item_apk_expandlist = R.layout.item_apk_expandlist;
    }

    /**
     * Each id keeps the exact name R uses, select_chechbox spelling included.
     */
    public static class IdRes {
        public static final int layout = R.id.layout;
        public static final int layout_1 = R.id.layout_1;
        public static final int layout_2 = R.id.layout_2;
        public static final int layout_3 = R.id.layout_3;
        public static final int layout_4 = R.id.layout_4;
        public static final int apkname = R.id.apkname;
        public static final int image = R.id.image;
        public static final int select_chechbox = R.id.select_chechbox;
    }
}

package com.welvavan.bbs;

/** The app's resource ids under the names the code reads them by. */
public class AppResources {
    public static class raw {
        public static final int msg = R.raw.msg;
    }

    public static class LayoutRes {
        public static final int video_seek_display_view = R.layout.video_seek_display_view;
        public static final int listitem_dialog = R.layout.listitem_dialog;
    }

    public static class IdRes {
        public static final int tv_jump_time = R.id.tv_jump_time;
        public static final int imageview = R.id.imageview;
        public static final int textview = R.id.textview;
    }

    public static class StringRes {
        public static final int download_interrupt = R.string.download_interrupt;
        public static final int download_err_invalid_file = R.string.download_err_invalid_file;
        public static final int download_err_minsdk_not_satisfy = R.string.download_err_minsdk_not_satisfy;
        public static final int download_err_delete_and_restart = R.string.download_err_delete_and_restart;
        public static final int hpk_unzip_error_delete_exist_file = R.string.hpk_unzip_error_delete_exist_file;
        public static final int hpk_unzip_error_create_dir = R.string.hpk_unzip_error_create_dir;
        public static final int hpk_unzip_error_disk_space_no_available = R.string.hpk_unzip_error_disk_space_no_available;
        public static final int hpk_unzip_error_file_no_found = R.string.hpk_unzip_error_file_no_found;
        public static final int hpk_unzip_error_known = R.string.hpk_unzip_error_known;
    }

    public static class ColorRes {
        public static final int white = R.color.white;
    }

    public static class DrawableRes {
    }

    public static class DrawableRes2 {
        public static final int exo_controls_fastforward = R.drawable.exo_controls_fastforward;
        public static final int exo_controls_rewind = R.drawable.exo_controls_rewind;
    }

    public static class AttrRes {
    }

    public static class DimenRes {
        public static final int title_bar_padding_top = R.dimen.title_bar_padding_top;
    }

    public static class StyleRes {
    }
}

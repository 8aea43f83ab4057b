package com.welvavan.bbs;

/** The app's resource ids under the names the code reads them by. */
public class AppResources {
    public static class raw {
        public static final int msg = R.raw.msg;
    }

    public static class LayoutRes {
        public static final int video_seek_display_view = R.layout.video_seek_display_view;
        public static final int listitem_dialog = R.layout.listitem_dialog;
        public static final int fragment_gift_package = R.layout.fragment_gift_package;
        public static final int item_game_recommend_head = R.layout.item_game_recommend_head;
        public static final int item_game_recommend = R.layout.item_game_recommend;
        public static final int include_dialog_two = R.layout.include_dialog_two;
        public static final int item_game_detail_spec = R.layout.item_game_detail_spec;
        public static final int dialog_parallel_game = R.layout.dialog_parallel_game;
        public static final int item_news_big_img = R.layout.item_news_big_img;
        public static final int item_news_small_img = R.layout.item_news_small_img;
        public static final int item_news_triple_imgs = R.layout.item_news_triple_imgs;
        public static final int item_news_no_img = R.layout.item_news_no_img;
        public static final int listitem_upgrade_task = R.layout.listitem_upgrade_task;
        public static final int layout_common_menu_dialog = R.layout.layout_common_menu_dialog;
    }

    public static class IdRes {
        public static final int tv_jump_time = R.id.tv_jump_time;
        public static final int imageview = R.id.imageview;
        public static final int textview = R.id.textview;
        public static final int listview_gift_package = R.id.listview_gift_package;
        public static final int tv_load = R.id.tv_load;
        public static final int image1 = R.id.image1;
        public static final int image2 = R.id.image2;
        public static final int image3 = R.id.image3;
        public static final int divider = R.id.divider;
        public static final int name = R.id.name;
        public static final int time = R.id.time;
        public static final int title = R.id.title;
        public static final int image = R.id.image;
        public static final int container = R.id.container;
        public static final int play = R.id.play;
        public static final int tv_msg = R.id.tv_msg;
        public static final int tv_cancel = R.id.tv_cancel;
        public static final int tv_confirm = R.id.tv_confirm;
        public static final int desc = R.id.desc;
        public static final int apkname = R.id.apkname;
        public static final int ll_create_shortcut = R.id.ll_create_shortcut;
        public static final int ll_common_install = R.id.ll_common_install;
        public static final int ll_clear_data = R.id.ll_clear_data;
        public static final int ll_uninstall = R.id.ll_uninstall;
        public static final int video_img = R.id.video_img;
        public static final int iv_video_tag = R.id.iv_video_tag;
        public static final int root_container = R.id.root_container;
        public static final int split_item = R.id.split_item;
        public static final int img_counts = R.id.img_counts;
        public static final int timing = R.id.timing;
        public static final int comment_counts = R.id.comment_counts;
        public static final int img1 = R.id.img1;
        public static final int img2 = R.id.img2;
        public static final int img3 = R.id.img3;
        public static final int avatar = R.id.avatar;
        public static final int nick = R.id.nick;
        public static final int tv_version = R.id.tv_version;
        public static final int size = R.id.size;
        public static final int DownlistItemProgSize = R.id.DownlistItemProgSize;
        public static final int DownlistItemState = R.id.DownlistItemState;
        public static final int DownlistItemProgress = R.id.DownlistItemProgress;
        public static final int btn_download = R.id.btn_download;
        public static final int ll_game_desc = R.id.ll_game_desc;
        public static final int rly_progress = R.id.rly_progress;
        public static final int tv_upgrade_info = R.id.tv_upgrade_info;
        public static final int iv_arrow = R.id.iv_arrow;
        public static final int tv_crackdesc = R.id.tv_crackdesc;
        public static final int ll_upgrade_options = R.id.ll_upgrade_options;
        public static final int rly_upgrade_detail = R.id.rly_upgrade_detail;
        public static final int rly_upgrade_open = R.id.rly_upgrade_open;
        public static final int rly_upgrade_ignore = R.id.rly_upgrade_ignore;
        public static final int lvComPopDlgItemList = R.id.lvComPopDlgItemList;
        public static final int tvComPopDlgResName = R.id.tvComPopDlgResName;
        public static final int tvComPopDlgResNameLine = R.id.tvComPopDlgResNameLine;
        public static final int tvComPopDlgBtnCancel = R.id.tvComPopDlgBtnCancel;
        public static final int tvComPopDlgBtnCancelLine = R.id.tvComPopDlgBtnCancelLine;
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
        public static final int author = R.string.author;
        public static final int install_game_plugin_tip = R.string.install_game_plugin_tip;
        public static final int whether_uninstall = R.string.whether_uninstall;
        public static final int uninstall_desc = R.string.uninstall_desc;
        public static final int whether_clear_data = R.string.whether_clear_data;
        public static final int clear_data_desc = R.string.clear_data_desc;
        public static final int clear_data_success = R.string.clear_data_success;
        public static final int create_shortcut_success = R.string.create_shortcut_success;
        public static final int upgrade_desc_none = R.string.upgrade_desc_none;
    }

    public static class ColorRes {
        public static final int white = R.color.white;
        public static final int art_readed_title = R.color.art_readed_title;
        public static final int black = R.color.black;
        public static final int transparent = R.color.transparent;
        public static final int common_menu_dialog_unfocus_text_color_night = R.color.common_menu_dialog_unfocus_text_color_night;
        public static final int common_menu_dialog_focus_text_color_night = R.color.common_menu_dialog_focus_text_color_night;
        public static final int common_menu_dialog_divide_line_color_night02 = R.color.common_menu_dialog_divide_line_color_night02;
        public static final int common_menu_dialog_unfocus_text_color_day = R.color.common_menu_dialog_unfocus_text_color_day;
        public static final int common_menu_dialog_name_color = R.color.common_menu_dialog_name_color;
        public static final int common_menu_dialog_divide_line_color = R.color.common_menu_dialog_divide_line_color;
        /** A theme attribute: the colour is resolved in the current day/night theme. */
        public static final int textColorGreen = R.attr.textColorGreen;
    }

    public static class DrawableRes {
    }

    public static class DrawableRes2 {
        public static final int exo_controls_fastforward = R.drawable.exo_controls_fastforward;
        public static final int exo_controls_rewind = R.drawable.exo_controls_rewind;
        public static final int place_holder_normal = R.drawable.place_holder_normal;
        public static final int place_holder_night_normal = R.drawable.place_holder_night_normal;
        public static final int err_holder_normal = R.drawable.err_holder_normal;
        public static final int err_holder_night_normal = R.drawable.err_holder_night_normal;
        public static final int bg_btn_common_menu_night = R.drawable.bg_btn_common_menu_night;
        public static final int bg_btn_common_menu_day = R.drawable.bg_btn_common_menu_day;
    }

    public static class AttrRes {
    }

    public static class DimenRes {
        public static final int title_bar_padding_top = R.dimen.title_bar_padding_top;
        public static final int item_game_head_padding = R.dimen.item_game_head_padding;
    }

    public static class StyleRes {
        public static final int AppDialog = R.style.AppDialog;
    }
}

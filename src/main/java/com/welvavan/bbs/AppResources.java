package com.welvavan.bbs;

/** The app's resource ids under the names the code reads them by. */
public class AppResources {
    public static class raw {
        public static final int msg = R.raw.msg;
    }

    public static class LayoutRes {
        public static final int activity_new_recorder = R.layout.activity_new_recorder;
        public static final int layout_title_left_icon_and_text = R.layout.layout_title_left_icon_and_text;
        public static final int layout_video_record_title_right = R.layout.layout_video_record_title_right;
        public static final int activity_preview_video = R.layout.activity_preview_video;
        public static final int layout_title_right_icon_and_text = R.layout.layout_title_right_icon_and_text;
        public static final int layout_simple_title_center = R.layout.layout_simple_title_center;
        public static final int fragment_picture_chooser = R.layout.fragment_picture_chooser;
        public static final int include_popup_list = R.layout.include_popup_list;
        public static final int item_pic_bucket = R.layout.item_pic_bucket;
        public static final int item_photo_viewer_adapter = R.layout.item_photo_viewer_adapter;
        public static final int item_grid_camera = R.layout.item_grid_camera;
        public static final int item_pic_grid = R.layout.item_pic_grid;
        public static final int video_seek_display_view = R.layout.video_seek_display_view;
        public static final int listitem_dialog = R.layout.listitem_dialog;
    }

    public static class IdRes {
        public static final int video_touch_btn = R.id.video_touch_btn;
        public static final int video_progress = R.id.video_progress;
        public static final int action_tips = R.id.action_tips;
        public static final int local_video = R.id.local_video;
        public static final int past_time = R.id.past_time;
        public static final int limited_progress = R.id.limited_progress;
        public static final int camera_preview = R.id.camera_preview;
        public static final int title_bar = R.id.title_bar;
        public static final int header_title = R.id.header_title;
        public static final int sys_header_back = R.id.sys_header_back;
        public static final int param_btn = R.id.param_btn;
        public static final int switch_btn = R.id.switch_btn;
        public static final int flash_btn = R.id.flash_btn;
        public static final int video_container = R.id.video_container;
        public static final int video_view = R.id.video_view;
        public static final int play_btn = R.id.play_btn;
        public static final int thumbnail = R.id.thumbnail;
        public static final int progress_left = R.id.progress_left;
        public static final int progress_right = R.id.progress_right;
        public static final int progress = R.id.progress;
        public static final int progress_container = R.id.progress_container;
        public static final int right_title = R.id.right_title;
        public static final int simple_title_center_text = R.id.simple_title_center_text;
        public static final int grid = R.id.grid;
        public static final int text_spinner = R.id.text_spinner;
        public static final int animator = R.id.animator;
        public static final int btn_back = R.id.btn_back;
        public static final int icon = R.id.icon;
        public static final int text = R.id.text;
        public static final int iv_check = R.id.iv_check;
        public static final int phv_photo_view = R.id.phv_photo_view;
        public static final int tv_load_progress = R.id.tv_load_progress;
        public static final int image = R.id.image;
        public static final int check_image = R.id.check_image;
        public static final int tv_jump_time = R.id.tv_jump_time;
        public static final int imageview = R.id.imageview;
        public static final int textview = R.id.textview;
    }

    public static class StringRes {
        public static final int move_out_cancel_recording = R.string.move_out_cancel_recording;
        public static final int move_up_complete_recording = R.string.move_up_complete_recording;
        public static final int move_up_cancel_recording = R.string.move_up_cancel_recording;
        public static final int all = R.string.all;
        public static final int bucket_name_all = R.string.bucket_name_all;
        public static final int bucket_name = R.string.bucket_name;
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
        public static final int green2 = R.color.green2;
        public static final int red2 = R.color.red2;
        public static final int black = R.color.black;
        public static final int translucent_black_2 = R.color.translucent_black_2;
        public static final int bg_recorder_tips_cancel = R.color.bg_recorder_tips_cancel;
        public static final int white = R.color.white;
    }

    public static class DrawableRes {
    }

    public static class DrawableRes2 {
        public static final int bg_video_recroder_progressbar = R.drawable.bg_video_recroder_progressbar;
        public static final int bg_video_recroder_progressbar_red = R.drawable.bg_video_recroder_progressbar_red;
        public static final int icon_back_x = R.drawable.icon_back_x;
        public static final int flash_on = R.drawable.flash_on;
        public static final int flash_off = R.drawable.flash_off;
        public static final int file_loading_video = R.drawable.file_loading_video;
        public static final int icon_load_error = R.drawable.icon_load_error;
        public static final int err_holder_normal = R.drawable.err_holder_normal;
        public static final int place_holder_normal = R.drawable.place_holder_normal;
        public static final int place_holder_night_normal = R.drawable.place_holder_night_normal;
        public static final int icon_picture_choose_selected = R.drawable.icon_picture_choose_selected;
        public static final int icon_picture_choose_unselect = R.drawable.icon_picture_choose_unselect;
        public static final int exo_controls_fastforward = R.drawable.exo_controls_fastforward;
        public static final int exo_controls_rewind = R.drawable.exo_controls_rewind;
    }

    public static class AttrRes {
        public static final int backgroundTitleBar = R.attr.backgroundTitleBar;
        public static final int drawableTitleBack = R.attr.drawableTitleBack;
        public static final int backgroundTitleBarButton = R.attr.backgroundTitleBarButton;
    }

    public static class DimenRes {
        public static final int indicator_internal_padding = R.dimen.indicator_internal_padding;
        public static final int title_bar_padding_top = R.dimen.title_bar_padding_top;
    }

    public static class StyleRes {
    }

    public static class layout {
        public static final int activity_picture_crop = R.layout.activity_picture_crop;
        public static final int activity_picture_preview = R.layout.activity_picture_preview;
        public static final int fragment_picture_crop = R.layout.fragment_picture_crop;
    }

    public static class id {
        public static final int photowall = R.id.photowall;
        public static final int CropImageView0 = R.id.CropImageView0;
        public static final int CropImageView1 = R.id.CropImageView1;
        public static final int CropImageView2 = R.id.CropImageView2;
        public static final int CropImageView3 = R.id.CropImageView3;
        public static final int CropImageView4 = R.id.CropImageView4;
        public static final int CropImageView5 = R.id.CropImageView5;
        public static final int CropImageView6 = R.id.CropImageView6;
        public static final int CropImageView7 = R.id.CropImageView7;
        public static final int CropImageView8 = R.id.CropImageView8;
        public static final int iv_picview_back = R.id.iv_picview_back;
        public static final int ll_check = R.id.ll_check;
        public static final int tv_picview_select = R.id.tv_picview_select;
        public static final int tv_pagination = R.id.tv_pagination;
        public static final int tv_complete = R.id.tv_complete;
        public static final int vp_preview_pager = R.id.vp_preview_pager;
        public static final int switcher = R.id.switcher;
        public static final int image = R.id.image;
    }

    public static class string {
        public static final int photo_index = R.string.photo_index;
    }

    public static class drawable {
        public static final int place_holder_normal = R.drawable.place_holder_normal;
    }

    public static class anim {
        public static final int swipeback_delay_left_out = R.anim.swipeback_delay_left_out;
    }
}

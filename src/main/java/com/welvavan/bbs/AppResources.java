package com.welvavan.bbs;

/** The app's resource ids under the names the code reads them by. */
public class AppResources {
    public static class raw {
        public static final int msg = R.raw.msg;
    }

    public static class LayoutRes {
        public static final int activity_user_appeal = R.layout.activity_user_appeal;
        public static final int dialog_appeal_time_choose = R.layout.dialog_appeal_time_choose;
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
        public static final int activity_publish_topic = R.layout.activity_publish_topic;
        public static final int include_split_thin = R.layout.include_split_thin;
        public static final int item_hybrid_edit_image = R.layout.item_hybrid_edit_image;
        public static final int item_hybrid_edittext = R.layout.item_hybrid_edittext;
        public static final int item_pic_preview = R.layout.item_pic_preview;
        public static final int toast_view = R.layout.toast_view;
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
        public static final int activity_sign_in_rule = R.layout.activity_sign_in_rule;
        public static final int activity_topic_on_audit = R.layout.activity_topic_on_audit;
        public static final int dialog_topic_sign_in = R.layout.dialog_topic_sign_in;
        public static final int fragment_topic_list = R.layout.fragment_topic_list;
        public static final int include_default_loading_pull_list = R.layout.include_default_loading_pull_list;
        public static final int include_sign_in_rule = R.layout.include_sign_in_rule;
        public static final int include_sign_in_rule_item = R.layout.include_sign_in_rule_item;
        public static final int include_topiclist_titlebar_left = R.layout.include_topiclist_titlebar_left;
        public static final int include_topiclist_titlebar_right = R.layout.include_topiclist_titlebar_right;
        public static final int layout_place_holder = R.layout.layout_place_holder;
    }

    public static class IdRes {
        public static final int edt_nick = R.id.edt_nick;
        public static final int edt_job = R.id.edt_job;
        public static final int edt_city = R.id.edt_city;
        public static final int edt_reason = R.id.edt_reason;
        public static final int tv_user_register_time = R.id.tv_user_register_time;
        public static final int tv_left_input_count = R.id.tv_left_input_count;
        public static final int rly_user_register_time = R.id.rly_user_register_time;
        public static final int wheel_picker_year = R.id.wheel_picker_year;
        public static final int wheel_picker_month = R.id.wheel_picker_month;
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
        public static final int btn_app_language = R.id.btn_app_language;
        public static final int btn_app_select = R.id.btn_app_select;
        public static final int btn_select = R.id.btn_select;
        public static final int content_text = R.id.content_text;
        public static final int edit_imageView = R.id.edit_imageView;
        public static final int edt_app_introduce = R.id.edt_app_introduce;
        public static final int edt_app_link = R.id.edt_app_link;
        public static final int edt_app_size = R.id.edt_app_size;
        public static final int edt_app_system = R.id.edt_app_system;
        public static final int edt_app_title = R.id.edt_app_title;
        public static final int edt_app_version = R.id.edt_app_version;
        public static final int facepanel = R.id.facepanel;
        public static final int grid_tag = R.id.grid_tag;
        public static final int hint_text = R.id.hint_text;
        public static final int hlv_screenshot = R.id.hlv_screenshot;
        public static final int hybrid_edit = R.id.hybrid_edit;
        public static final int image_close = R.id.image_close;
        public static final int img_app_logo = R.id.img_app_logo;
        public static final int img_emotion = R.id.img_emotion;
        public static final int img_photo = R.id.img_photo;
        public static final int img_remind = R.id.img_remind;
        public static final int img_video = R.id.img_video;
        public static final int iv_patch = R.id.iv_patch;
        public static final int list_reminds = R.id.list_reminds;
        public static final int ll_app_language_choice = R.id.ll_app_language_choice;
        public static final int ll_normal_selector = R.id.ll_normal_selector;
        public static final int ly_photo_ctx = R.id.ly_photo_ctx;
        public static final int ly_remind = R.id.ly_remind;
        public static final int ly_title = R.id.ly_title;
        public static final int ly_video_ctx = R.id.ly_video_ctx;
        public static final int normal_edit = R.id.normal_edit;
        public static final int photowall2 = R.id.photowall2;
        public static final int rb_language_chines = R.id.rb_language_chines;
        public static final int rb_language_english = R.id.rb_language_english;
        public static final int rb_language_other = R.id.rb_language_other;
        public static final int rl_tag_ctx = R.id.rl_tag_ctx;
        public static final int rly_app_selector = R.id.rly_app_selector;
        public static final int rly_content = R.id.rly_content;
        public static final int rly_normal_topic_view = R.id.rly_normal_topic_view;
        public static final int rly_patcha = R.id.rly_patcha;
        public static final int rly_selector = R.id.rly_selector;
        public static final int root_view = R.id.root_view;
        public static final int scroll_app_topic_view = R.id.scroll_app_topic_view;
        public static final int split_content = R.id.split_content;
        public static final int split_title = R.id.split_title;
        public static final int title_Text = R.id.title_Text;
        public static final int toast_msg = R.id.toast_msg;
        public static final int tv_app_introduce_left_word_count = R.id.tv_app_introduce_left_word_count;
        public static final int tv_app_link = R.id.tv_app_link;
        public static final int tv_app_logo = R.id.tv_app_logo;
        public static final int tv_app_screenshot = R.id.tv_app_screenshot;
        public static final int tv_app_size = R.id.tv_app_size;
        public static final int tv_app_system = R.id.tv_app_system;
        public static final int tv_app_title = R.id.tv_app_title;
        public static final int tv_app_version = R.id.tv_app_version;
        public static final int tv_long_pic = R.id.tv_long_pic;
        public static final int tv_patch = R.id.tv_patch;
        public static final int tv_picture_size_legality = R.id.tv_picture_size_legality;
        public static final int videowall = R.id.videowall;
        public static final int listview_gift_package = R.id.listview_gift_package;
        public static final int tv_load = R.id.tv_load;
        public static final int image1 = R.id.image1;
        public static final int image2 = R.id.image2;
        public static final int image3 = R.id.image3;
        public static final int divider = R.id.divider;
        public static final int name = R.id.name;
        public static final int time = R.id.time;
        public static final int title = R.id.title;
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
        public static final int base_loading_layout = R.id.base_loading_layout;
        public static final int btn_daren = R.id.btn_daren;
        public static final int btn_search = R.id.btn_search;
        public static final int btn_sidebar = R.id.btn_sidebar;
        public static final int btn_signin = R.id.btn_signin;
        public static final int btn_top = R.id.btn_top;
        public static final int content = R.id.content;
        public static final int filter_tv = R.id.filter_tv;
        public static final int holder_container = R.id.holder_container;
        public static final int ic_add_class = R.id.ic_add_class;
        public static final int img_msg = R.id.img_msg;
        public static final int iv_tu = R.id.iv_tu;
        public static final int list = R.id.list;
        public static final int ll_sign_in_rule_item = R.id.ll_sign_in_rule_item;
        public static final int ll_sign_in_rule_view = R.id.ll_sign_in_rule_view;
        public static final int ll_topic_left = R.id.ll_topic_left;
        public static final int pb_publishing_topic = R.id.pb_publishing_topic;
        public static final int photoWall = R.id.photoWall;
        public static final int publish_time = R.id.publish_time;
        public static final int rl_header_back = R.id.rl_header_back;
        public static final int rly_class = R.id.rly_class;
        public static final int rly_header = R.id.rly_header;
        public static final int rly_popo = R.id.rly_popo;
        public static final int rly_show_no_attention = R.id.rly_show_no_attention;
        public static final int sys_header_flright_img = R.id.sys_header_flright_img;
        public static final int topic_back = R.id.topic_back;
        public static final int tv_class = R.id.tv_class;
        public static final int tv_left_choice = R.id.tv_left_choice;
        public static final int tv_publish_topic_fail = R.id.tv_publish_topic_fail;
        public static final int tv_sign_in_rule_item_content = R.id.tv_sign_in_rule_item_content;
        public static final int tv_sign_in_rule_item_name = R.id.tv_sign_in_rule_item_name;
        public static final int tv_sign_in_rule_title = R.id.tv_sign_in_rule_title;
        public static final int tv_sign_rule = R.id.tv_sign_rule;
        public static final int tv_signin = R.id.tv_signin;
        public static final int tv_supplement_sign_in = R.id.tv_supplement_sign_in;
        public static final int tv_title = R.id.tv_title;
        public static final int tv_user_sign_in_message_down = R.id.tv_user_sign_in_message_down;
        public static final int tv_user_sign_in_message_up = R.id.tv_user_sign_in_message_up;
        public static final int view_split_line = R.id.view_split_line;
    }

    public static class StringRes {
        public static final int back = R.string.back;
        public static final int submit = R.string.submit;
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
        public static final int author = R.string.author;
        public static final int install_game_plugin_tip = R.string.install_game_plugin_tip;
        public static final int whether_uninstall = R.string.whether_uninstall;
        public static final int uninstall_desc = R.string.uninstall_desc;
        public static final int whether_clear_data = R.string.whether_clear_data;
        public static final int clear_data_desc = R.string.clear_data_desc;
        public static final int clear_data_success = R.string.clear_data_success;
        public static final int create_shortcut_success = R.string.create_shortcut_success;
        public static final int upgrade_desc_none = R.string.upgrade_desc_none;
        public static final int bbs_regulation = R.string.bbs_regulation;
        public static final int cancel = R.string.cancel;
        public static final int confirm = R.string.confirm;
        public static final int filter_activetime = R.string.filter_activetime;
        public static final int filter_createtime = R.string.filter_createtime;
        public static final int filter_essence = R.string.filter_essence;
        public static final int sign_in_success = R.string.sign_in_success;
        public static final int signed = R.string.signed;
        public static final int signin = R.string.signin;
        public static final int supplement_sign_in = R.string.supplement_sign_in;
        public static final int user_confirm = R.string.user_confirm;
    }

    public static class ColorRes {
        public static final int green2 = R.color.green2;
        public static final int red2 = R.color.red2;
        public static final int black = R.color.black;
        public static final int translucent_black_2 = R.color.translucent_black_2;
        public static final int bg_recorder_tips_cancel = R.color.bg_recorder_tips_cancel;
        public static final int white = R.color.white;
        /** The publisher reads these as theme attributes. */
        public static final int backgroundButtonGrayTag = R.attr.backgroundButtonGrayTag;
        public static final int backgroundButtonTag = R.attr.backgroundButtonTag;
        public static final int backgroundDefault = R.attr.backgroundDefault;
        public static final int backgroundDim4 = R.attr.backgroundDim4;
        public static final int backgroundDim5 = R.attr.backgroundDim5;
        public static final int bgColorMask = R.attr.bgColorMask;
        public static final int drawableTopicCamera = R.attr.drawableTopicCamera;
        public static final int drawableTopicEmotion = R.attr.drawableTopicEmotion;
        public static final int drawableTopicVideo = R.attr.drawableTopicVideo;
        public static final int normalTextColorQuartus = R.attr.normalTextColorQuartus;
        public static final int normalTextColorSecondary = R.attr.normalTextColorSecondary;
        public static final int publish_topic_add_picture = R.attr.publish_topic_add_picture;
        public static final int publish_topic_language_selected = R.attr.publish_topic_language_selected;
        public static final int splitColor = R.attr.splitColor;
        public static final int textColorGray = R.attr.textColorGray;
        public static final int topic_app_empty_text_tip = R.attr.topic_app_empty_text_tip;
        public static final int valBrightness = R.attr.valBrightness;
        public static final int art_readed_title = R.color.art_readed_title;
        public static final int transparent = R.color.transparent;
        public static final int common_menu_dialog_unfocus_text_color_night = R.color.common_menu_dialog_unfocus_text_color_night;
        public static final int common_menu_dialog_focus_text_color_night = R.color.common_menu_dialog_focus_text_color_night;
        public static final int common_menu_dialog_divide_line_color_night02 = R.color.common_menu_dialog_divide_line_color_night02;
        public static final int common_menu_dialog_unfocus_text_color_day = R.color.common_menu_dialog_unfocus_text_color_day;
        public static final int common_menu_dialog_name_color = R.color.common_menu_dialog_name_color;
        public static final int common_menu_dialog_divide_line_color = R.color.common_menu_dialog_divide_line_color;
        /** A theme attribute: the colour is resolved in the current day/night theme. */
        public static final int textColorGreen = R.attr.textColorGreen;
        public static final int color_primary_green = R.color.color_primary_green;
        public static final int supplement_sign_in_pay_hulu = R.color.supplement_sign_in_pay_hulu;
    }

    public static class DrawableRes {
        public static final int ic_launcher = R.drawable.app_icon;
        public static final int ic_nav_back = R.drawable.ic_nav_back;
        public static final int ic_post = R.drawable.ic_post;
        public static final int ic_title_msg = R.drawable.ic_title_msg;
        public static final int img_guide_forum = R.drawable.img_guide_forum;
        public static final int sl_title_bar_button = R.drawable.sl_title_bar_button;
        public static final int sl_topic_order_spinner = R.drawable.sl_topic_order_spinner;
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
        public static final int err_holder_night_normal = R.drawable.err_holder_night_normal;
        public static final int bg_btn_common_menu_night = R.drawable.bg_btn_common_menu_night;
        public static final int bg_btn_common_menu_day = R.drawable.bg_btn_common_menu_day;
    }

    public static class AttrRes {
        public static final int backgroundTitleBar = R.attr.backgroundTitleBar;
        public static final int drawableTitleBack = R.attr.drawableTitleBack;
        public static final int backgroundTitleBarButton = R.attr.backgroundTitleBarButton;
        public static final int backgroundDefault = R.attr.backgroundDefault;
        public static final int dialog_topic_sign_continue_day = R.attr.dialog_topic_sign_continue_day;
        public static final int drawableReturnTop = R.attr.drawableReturnTop;
        public static final int drawableRightSidebar = R.attr.drawableRightSidebar;
        public static final int drawableTitleMsg = R.attr.drawableTitleMsg;
        public static final int drawableTitlePost = R.attr.drawableTitlePost;
        public static final int drawableTopicSpinner = R.attr.drawableTopicSpinner;
        public static final int icon_topic_delete = R.attr.icon_topic_delete;
        public static final int listSelector = R.attr.listSelector;
        public static final int textColorGreen = R.attr.textColorGreen;
    }

    public static class DimenRes {
        public static final int indicator_internal_padding = R.dimen.indicator_internal_padding;
        public static final int title_bar_padding_top = R.dimen.title_bar_padding_top;
        public static final int item_game_head_padding = R.dimen.item_game_head_padding;
    }

    public static class StyleRes {
        public static final int AppDialog = R.style.AppDialog;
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

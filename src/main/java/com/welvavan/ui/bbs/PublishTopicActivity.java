/*
 * Screen for composing a forum topic in one of three modes: plain text with photo or video
 * attachments, a mixed text-and-image editor, or an app listing with name, version, size, system,
 * link, logo, screenshots, introduction and language. onCreate reads the category and permission
 * flags from the intent or saved state, wires the views, restores any draft stored under the
 * "PublishTopic" preference key, and waits on the event center for the category detail before
 * leaving the loading state. The title-bar filter switches editMode, and refreshEditorContent plus
 * switchEditLayout carry text and photos across modes and show the matching views. Submitting
 * validates by mode, builds a TopicDraft, hands it to PublishTopicHandler and finishes; leaving
 * any other way saves the current inputs as a draft in onDestroy.
 */
package com.welvavan.ui.bbs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.welvavan.Analytics;
import com.welvavan.AppHelper;
import com.welvavan.bbs.AppResources.ColorRes;
import com.welvavan.bbs.AppResources.DrawableRes;
import com.welvavan.bbs.AppResources.IdRes;
import com.welvavan.bbs.AppResources.LayoutRes;
import com.welvavan.data.LoginUserInfo;
import com.welvavan.data.TagInfo;
import com.welvavan.data.UserBaseInfo;
import com.welvavan.data.UserManager;
import com.welvavan.data.category.TopicCategory;
import com.welvavan.data.topic.TopicDraft;
import com.welvavan.data.topic.VideoLimitInfo;
import com.welvavan.framework.AppFramework;
import com.welvavan.framework.base.image.Config;
import com.welvavan.framework.base.image.PaintView;
import com.welvavan.framework.base.image.PipelineView;
import com.welvavan.framework.base.json.JsonHelper;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.framework.base.utils.CollectionUtils;
import com.welvavan.framework.base.utils.FileUtils;
import com.welvavan.framework.base.utils.ImageUtils;
import com.welvavan.framework.base.utils.NetworkUtils;
import com.welvavan.framework.base.utils.ScreenUtils;
import com.welvavan.framework.base.widget.dialog.LoadingDialog;
import com.welvavan.framework.base.widget.hlistview.AdapterView;
import com.welvavan.framework.base.widget.hlistview.HListView;
import com.welvavan.http.base.HttpCallback;
import com.welvavan.http.base.HttpResponse;
import com.welvavan.http.bbs.topic.TagListRequest;
import com.welvavan.logger.Logger;
import com.welvavan.module.ModuleEvents;
import com.welvavan.module.picture.PictureUnit;
import com.welvavan.module.picture.VideoUnit;
import com.welvavan.module.topic.CreatePowerInfo;
import com.welvavan.module.topic.PublishTopicHandler;
import com.welvavan.module.topic.TopicRequestManager;
import com.welvavan.service.LocationHelper;
import com.welvavan.ui.base.HTBaseLoadingActivity;
import com.welvavan.ui.itemadapter.TagAdapter;
import com.welvavan.ui.itemadapter.topic.AppScreenshotAdapter;
import com.welvavan.utils.ActivityUtils;
import com.welvavan.utils.AppSettings;
import com.welvavan.utils.PreferenceHelper;
import com.welvavan.utils.UtilsMenu;
import com.welvavan.utils.UtilsMenu.MENU_PUBLISH_TOPIC_LIST;
import com.welvavan.video.camera.VideoLibLoader;
import com.welvavan.video.recorder.VideoRecorder;
import com.welvavan.widget.LanguageSelector;
import com.welvavan.widget.emoInput.EmojiManager;
import com.welvavan.widget.emoInput.FaceItem;
import com.welvavan.widget.emoInput.FacePanelView;
import com.welvavan.widget.emoInput.ThemedFacePanelView;
import com.welvavan.widget.listview.GridViewNotScroll;
import com.welvavan.widget.photowall.PhotoWall2;
import com.welvavan.widget.photowall.VideoWall;
import com.welvavan.widget.richtext.RichTextEditor;
import com.welvavan.widget.textview.EmojiEditText;
import com.welvavan.widget.textview.FilterCheckedTextView;
import com.welvavan.widget.textview.PreOrPostfixTextView;
import com.simple.colorful.a.a_2;
import com.simple.colorful.d;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.regex.Pattern;

/**
 * Serves all three modes and is itself the click, touch, tag-select and face-click listener for
 * many child views, so onClick and onTouch dispatch on view id and must be extended when a new
 * view is routed here.
 */
public class PublishTopicActivity extends HTBaseLoadingActivity implements View.OnClickListener, View.OnTouchListener,
        TagAdapter.TagSelectListener, FacePanelView.OnFaceClickListener {

    //region 静态常量
    /**
     * key: 版块id
     */
    public final static String EXTRA_CAT_ID = "cat_id";

    /**
     * key: 视频圈资格
     */
    public final static String EXTRA_VIDEO_POWER = "video_power";

    /**
     * key: 图文混编资格
     */
    public final static String EXTRA_RICH_POWER = "rich_power";

    /**
     * key: 应用话题资格
     */
    public final static String EXTRA_APP_POWER = "app_power";

    /**
     * key: taglist
     */
    public final static String EXTRA_TAG_LIST = "taglist";

    /**
     * @func:记录@提醒列表
     */
    private static final String EXTRA_CURRENT_SELECTED = "EXTRA_CURRENT_SELECTED";
    /**
     * Saved-state key for the index of the focused block in the mixed editor; it is written only
     * in that mode and read back into lastFocusIndex in onCreate.
     */
    private static final String EDIT_MODE_LAST_FOCUS_INDEX = "EDIT_MODE_LAST_FOCUS_INDEX";
    /**
     * Saved-state key for the cursor offset inside that block; applyDraft restores it only when
     * the block's text is at least this long.
     */
    private static final String EDIT_MODE_LAST_FOCUS_POSITION = "EDIT_MODE_LAST_FOCUS_POSITION";
    //endregion

    //region 成员变量
    protected final int MAX_CONTENT_LENGTH = 2000; // 模式最多发言内容
    protected final int MAX_INTRO_LENGTH = 1800; // 软件发表时中英文介绍信息的最大字数
    /**
     * Character-count hints stay hidden until the measured length goes above this value; at 10
     * characters nothing is shown, at 11 the remaining count appears.
     */
    protected final int WORD_WARN_THRESHOLD = 10;

    /**
     * Current mode, compared against MENU_PUBLISH_TOPIC_LIST values everywhere; it is changed by
     * the title filter and by applyDraft, and it decides which views submit, fillDraft and
     * publishTopic read.
     */
    protected int editMode = MENU_PUBLISH_TOPIC_LIST.NORMAL_EDIT.Value();
    /**
     * Set only by publishTopic just before finish, so onDestroy skips writing a draft for a topic
     * that was handed off for publishing.
     */
    protected boolean draftSaved = false;
    /**
     * Category being posted to; it is cast to int when requesting the category detail, and the 622
     * reply is accepted only when its id equals this value.
     */
    protected long categoryId;
    /**
     * Equals 1 when video attachments are allowed; any other value, including the default 0 for a
     * missing extra, keeps the video button hidden and stops a draft's video from being restored.
     */
    protected int videoPower = 0;
    /**
     * Equals 1 when the mixed text-and-image mode is offered; applyDraft falls back to normal mode
     * when a mixed-mode draft is loaded without it.
     */
    protected int richPower = 0;
    /**
     * Equals 1 when the app listing mode is offered; together with richPower it decides whether
     * the title-bar mode filter appears at all.
     */
    protected int appPower = 0;
    /**
     * Selected tag id; -1 means none, and every check treats any value of 0 or below as not
     * chosen, so a tag is required whenever tagList is non-empty.
     */
    protected long tagId = -1;

    private final String TAG = "PublishTopicActivity";
    private Activity activity;
    /**
     * Set when a photo-picker result made the photo panel visible, so the following onResume does
     * not hide it again; onResume clears it every time.
     */
    private boolean returningFromPicker = false;
    protected RichTextEditor richEditor;
    protected ScrollView normalScroll;
    protected LinearLayout titleLayout;
    protected EditText titleEdit;
    protected TextView wordCountHint;
    protected EmojiEditText contentEdit;
    protected RelativeLayout contentContainer;
    protected LinearLayout photoContainer;
    protected PhotoWall2 photoWall;
    protected LinearLayout videoContainer;
    protected LinearLayout remindContainer;
    protected VideoWall videoWall;
    protected ImageView emotionButton;
    protected ImageView photoButton;
    protected ImageView videoButton;
    protected ImageView remindButton;
    protected PaintView patchImage;
    protected EditText patchEdit;
    protected RelativeLayout patchContainer;
    protected ThemedFacePanelView facePanel;
    protected RelativeLayout tagContainer;
    protected GridViewNotScroll tagGrid;
    protected TagAdapter tagAdapter;
    protected Button tagSelectButton;
    protected HListView remindList;

    protected View normalTopicView;
    protected View appTopicView;
    protected LinearLayout normalSelector;
    protected RelativeLayout appSelector;
    protected TextView appTitleLabel;
    protected TextView appVersionLabel;
    protected TextView appSizeLabel;
    protected TextView appSystemLabel;
    protected TextView appLinkLabel;
    protected TextView appLogoLabel;
    protected TextView appScreenshotLabel;

    protected EditText appTitleEdit;
    protected EditText appVersionEdit;
    protected EditText appSizeEdit;
    protected EditText appSystemEdit;
    protected EditText appLinkEdit;
    protected EditText appIntroduceEdit;
    protected PipelineView appLogoView;
    protected HListView  screenshotList;
    protected AppScreenshotAdapter screenshotAdapter;

    protected TextView pictureSizeWarning;

    protected PreOrPostfixTextView appIntroduceWordCount;
    protected Button languageButton;
    protected Button appSelectButton;
    protected LinearLayout appLanguageLayout;
    protected RadioButton chineseRadio;
    protected RadioButton englishRadio;
    protected RadioButton otherLanguageRadio;
    protected LanguageSelector languageSelector;
    protected PictureUnit appLogoUnit;
    /**
     * Request whose successful response data is the image URL shown in patchImage; it is reused on
     * every reload, with its callback replaced each time loadCaptcha runs.
     */
    protected TagListRequest captchaRequest = new TagListRequest();
    /**
     * Tags offered for selection; it starts from the intent or saved state, is never left null
     * after onCreate, and is refilled by applyCategory when the category reply carries tags.
     */
    protected ArrayList<TagInfo> tagList = null;
    /**
     * Users to be reminded; the adapter reads this field directly, so both replacing the list and
     * changing its contents show up after notifyDataSetChanged.
     */
    protected ArrayList<UserBaseInfo> remindUsers = new ArrayList<UserBaseInfo>();
    protected PublishTopicActivity.RemindUserAdapter remindAdapter;

    /**
     * Mixed-editor focus restored from saved state; -1 means none, which also lets applyDraft
     * request the keyboard when switching layout.
     */
    private int lastFocusIndex = -1;
    private int lastFocusPosition = -1;
    //endregion

    private CallbackHandler callbackHandler = new CallbackHandler() {
        @EventNotifyCenter.MessageHandler(message = 1808)
        public void onRecvVideoLimitInfo(boolean succ, VideoLimitInfo info) {
            // Only a successful reply with a valid info object overwrites the recorder's static
            // duration and size limits; otherwise the previous limits stay in place.
            if (succ && info != null && info.isSucc()) {
                VideoRecorder.maxDuration = info.length;
                VideoRecorder.maxFileSize = info.size;
            }
        }

        @EventNotifyCenter.MessageHandler(message = 622)
        public void onRecvCategoryDetail(int categoryId, TopicCategory category) {
            // This reply ends the loading state started in onCreate: a matching id with a category
            // shows the content, anything else shows the load-failed view, from which onReload
            // retries.
            if ((categoryId == PublishTopicActivity.this.categoryId) && (category != null)) {
                applyCategory(category);
                showContent();
            } else {
                showLoadFailed();
            }
        }
    };

    /**
     * Order matters: the event handler is registered before requestInitialData so the video-limit
     * and category replies cannot be missed, views are found before listeners are bound, and
     * initAppSection restores the draft only after the adapters exist. Saved state wins over the
     * intent so a recreated screen keeps its reminded users and mixed-editor focus.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        EventNotifyCenter.add(ModuleEvents.class, callbackHandler);
        setContentView(LayoutRes.activity_publish_topic);

        // First launch reads the flags from the intent; a missing extra gives 0, which disables
        // the corresponding feature.
        if (savedInstanceState == null) {
            categoryId = getIntent().getLongExtra(EXTRA_CAT_ID, 0);
            videoPower = getIntent().getIntExtra(EXTRA_VIDEO_POWER, 0);
            richPower = getIntent().getIntExtra(EXTRA_RICH_POWER, 0);
            appPower = getIntent().getIntExtra(EXTRA_APP_POWER, 0);

            if (getIntent().getExtras() != null) {
                // Extras can be absent when the screen is started without any, so the tag list is
                // read only when a bundle exists.
                tagList = getIntent().getExtras().getParcelableArrayList(EXTRA_TAG_LIST);
            }
        } else {
            categoryId = savedInstanceState.getLong(EXTRA_CAT_ID, 0);
            videoPower = savedInstanceState.getInt(EXTRA_VIDEO_POWER, 0);
            richPower = savedInstanceState.getInt(EXTRA_RICH_POWER, 0);
            appPower = savedInstanceState.getInt(EXTRA_APP_POWER, 0);
            tagList = savedInstanceState.getParcelableArrayList(EXTRA_TAG_LIST);
            // This can be null when the key is absent; initAppSection replaces a null list with an
            // empty one before the remind list is attached.
            remindUsers = savedInstanceState.getParcelableArrayList(EXTRA_CURRENT_SELECTED);
            lastFocusIndex = savedInstanceState.getInt(EDIT_MODE_LAST_FOCUS_INDEX, -1);
            lastFocusPosition = savedInstanceState.getInt(EDIT_MODE_LAST_FOCUS_POSITION, -1);
        }

        // Guarantees a non-null list for applyCategory, applyDraft and the tag checks, some of
        // which clear or iterate it without a null test.
        if (tagList == null) {
            tagList = new ArrayList<TagInfo>();
        }

        initTitleBar();

        findViews();
        bindListeners();
        initAppSection();
        requestInitialData();
        // The loading state stays until the category reply (message 622) or a failed
        // verification-code request switches it.
        showLoading();

        // Resets this preference flag every time the screen is opened.
        PreferenceHelper.getInstance().putBoolean("show_publish_topic_fail_tip", false);
    }

    /**
     * The submit button always routes through submit(); the mode filter is shown only when the
     * user has the mixed-editor or app power, and its items are built from both flags.
     */
    private void initTitleBar() {
        setTitleText("发布新话题");
        titleBackView.setVisibility(View.GONE);
        titleRightIcon.setVisibility(View.GONE);
        titleRightButton.setVisibility(View.VISIBLE);
        titleRightButton.setText("提交");
        titleRightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });

        if (richPower != 1 && appPower != 1) {
            showTitleFilter(false);
        } else {
            showTitleFilter(true);
            titleFilterView.setText("发布新话题");
            titleFilterView.setCheckedFilter(MENU_PUBLISH_TOPIC_LIST.NORMAL_EDIT.Value());
            titleFilterView.setFilterItems(UtilsMenu.getPublishTopicMenus(richPower, appPower));
            titleFilterView.setOnFilterSelectedListener(new FilterCheckedTextView.OnFilterSelectedListener() {
                @Override
                public void onFilterSelected(int filterIndex) {
                    // Re-selecting the active mode is ignored, so refreshEditorContent does not
                    // shuffle text and photos between editors for nothing.
                    if (editMode == filterIndex) {
                        return;
                    }

                    editMode = filterIndex;
                    refreshEditorContent();
                }
            });
        }
    }

    /**
     * Looks up every view once; all later code assumes these ids exist in the layout. It also
     * creates the language selector, whose callback restyles the language button once any language
     * is picked, and the remind and tag adapters that bindListeners and initAppSection attach.
     */
    private void findViews() {
        richEditor = (RichTextEditor) findViewById(IdRes.hybrid_edit);
        normalScroll = (ScrollView) findViewById(IdRes.normal_edit);
        titleLayout = (LinearLayout) findViewById(IdRes.ly_title);
        contentContainer = (RelativeLayout) findViewById(IdRes.rly_content);
        titleEdit = (EditText) findViewById(IdRes.title_Text);
        wordCountHint = (TextView) findViewById(IdRes.hint_text);
        contentEdit = (EmojiEditText) findViewById(IdRes.content_text);
        patchContainer = (RelativeLayout) findViewById(IdRes.rly_patcha);
        patchImage = (PaintView) findViewById(IdRes.iv_patch);
        patchEdit = (EditText) findViewById(IdRes.tv_patch);

        remindList = (HListView) findViewById(IdRes.list_reminds);
        photoContainer = (LinearLayout) findViewById(IdRes.ly_photo_ctx);
        videoContainer = (LinearLayout) findViewById(IdRes.ly_video_ctx);
        remindContainer = (LinearLayout) findViewById(IdRes.ly_remind);
        facePanel = (ThemedFacePanelView) findViewById(IdRes.facepanel);

        photoButton = (ImageView) findViewById(IdRes.img_photo);
        emotionButton = (ImageView) findViewById(IdRes.img_emotion);
        videoButton = (ImageView) findViewById(IdRes.img_video);
        remindButton = (ImageView) findViewById(IdRes.img_remind);

        photoWall = (PhotoWall2) findViewById(IdRes.photowall2);
        videoWall = (VideoWall) findViewById(IdRes.videowall);
        tagContainer = (RelativeLayout) findViewById(IdRes.rl_tag_ctx);
        tagGrid = (GridViewNotScroll) findViewById(IdRes.grid_tag);
        tagSelectButton = (Button) findViewById(IdRes.btn_select);

        // app topic part
        normalTopicView = findViewById(IdRes.rly_normal_topic_view);
        appTopicView = findViewById(IdRes.scroll_app_topic_view);
        normalSelector = (LinearLayout) findViewById(IdRes.ll_normal_selector);
        appSelector = (RelativeLayout) findViewById(IdRes.rly_app_selector);

        appTitleLabel = (TextView) findViewById(IdRes.tv_app_title);
        appTitleEdit = (EditText) findViewById(IdRes.edt_app_title);

        appVersionLabel = (TextView) findViewById(IdRes.tv_app_version);
        appVersionEdit = (EditText) findViewById(IdRes.edt_app_version);

        appSizeLabel = (TextView) findViewById(IdRes.tv_app_size);
        appSizeEdit = (EditText) findViewById(IdRes.edt_app_size);

        appSystemLabel = (TextView) findViewById(IdRes.tv_app_system);
        appSystemEdit = (EditText) findViewById(IdRes.edt_app_system);

        appLinkLabel = (TextView) findViewById(IdRes.tv_app_link);
        appLinkEdit = (EditText) findViewById(IdRes.edt_app_link);

        appLogoLabel = (TextView) findViewById(IdRes.tv_app_logo);
        appLogoView = (PipelineView) findViewById(IdRes.img_app_logo);

        appScreenshotLabel = (TextView) findViewById(IdRes.tv_app_screenshot);
        screenshotList = (HListView) findViewById(IdRes.hlv_screenshot);
        pictureSizeWarning = (TextView) findViewById(IdRes.tv_picture_size_legality);

        appIntroduceEdit = (EditText) findViewById(IdRes.edt_app_introduce);
        appIntroduceWordCount = (PreOrPostfixTextView) findViewById(IdRes.tv_app_introduce_left_word_count);

        languageButton = (Button) findViewById(IdRes.btn_app_language);
        appSelectButton = (Button) findViewById(IdRes.btn_app_select);
        appLanguageLayout = (LinearLayout) findViewById(IdRes.ll_app_language_choice);
        chineseRadio = (RadioButton) findViewById(IdRes.rb_language_chines);
        englishRadio = (RadioButton) findViewById(IdRes.rb_language_english);
        otherLanguageRadio = (RadioButton) findViewById(IdRes.rb_language_other);

        languageSelector = new LanguageSelector(new LanguageSelector.LanguageSelectorCallback() {
            @Override
            public void onLanguageSelected(View view) {
                languageButton.setBackgroundDrawable(d.w(activity, ColorRes.backgroundButtonTag));
                languageButton.setTextColor(d.getColor(activity, ColorRes.publish_topic_language_selected));
            }
        });

        remindAdapter = new PublishTopicActivity.RemindUserAdapter(this);
        tagAdapter = new TagAdapter<TagInfo>(this);
    }

    /**
     * Many views share this activity as listener and are told apart by id in onClick and onTouch.
     * Photo and video add or preview actions run only while the submit button is enabled, which
     * loadCaptcha turns off until the verification image arrives.
     */
    private void bindListeners() {
        bindRichEditor();

        patchEdit.setOnClickListener(this);
        patchContainer.setOnClickListener(this);

        patchEdit.setOnTouchListener(this);
        photoButton.setOnClickListener(this);
        emotionButton.setOnClickListener(this);
        remindButton.setOnClickListener(this);
        videoButton.setOnClickListener(this);
        tagSelectButton.setOnClickListener(this);
        facePanel.setOnFaceClickListener(this);

        // reload patcha
        patchImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadCaptcha();
            }
        });

        // remind
        remindList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                          int position, long id) {
                // Tapping a reminded avatar removes that user; the whole row is hidden once the
                // list becomes empty.
                remindUsers.remove(position);
                remindAdapter.notifyDataSetChanged();
                if (CollectionUtils.isEmpty(remindUsers)) {
                    remindContainer.setVisibility(View.GONE);
                } else {
                    remindContainer.setVisibility(View.VISIBLE);
                }
            }
        });

        // add image
        photoWall.setOnItemClickListener(new PhotoWall2.OnItemClickListener() {
            @Override
            public void onItemClick(PictureUnit photo, int index) {
                if (titleRightButton.isEnabled()) {
                    photoWall.previewPhoto(photo, index);
                }
            }

            @Override
            public void onAddClick() {
                if (titleRightButton.isEnabled()) {
                    photoWall.openGallery(1);
                    trackImageSelect();
                }
            }
        });

        photoWall.setOnCountChangedListener(new PhotoWall2.OnCountChangedListener() {
            @Override
            public void onCountChanged(int count) {
                // show videoButton again once no photo is left
                if (videoPower == 1 && count <= 0 && videoButton != null) {
                    // The video button returns only in normal mode, because the mixed mode never
                    // shows it.
                    if (editMode == MENU_PUBLISH_TOPIC_LIST.NORMAL_EDIT.Value())
                        videoButton.setVisibility(View.VISIBLE);
                }
            }
        });

        // add video
        videoWall.setOnItemClickListener(new VideoWall.OnItemClickListener() {
            @Override
            public void onItemClick(VideoUnit video, final int index) {
                if (titleRightButton.isEnabled()) {
                    // Playback waits until ensureVideoPlugin reports the plugin ready; the false
                    // argument suppresses its analytics events.
                    Runnable restore = new Runnable() {
                        @Override
                        public void run() {
                            AppHelper.playVideo(activity, video.localPath);
                        }
                    };

                    ensureVideoPlugin(restore, false);
                }
            }

            @Override
            public void onAddClick() {
                if (titleRightButton.isEnabled()) {
                    Runnable restore = new Runnable() {
                        @Override
                        public void run() {
                            AppHelper.openVideoRecorder(activity);
                        }
                    };

                    // true makes ensureVideoPlugin send plugin-load analytics for the recording
                    // path.
                    ensureVideoPlugin(restore, true);
                }
            }
        });
        videoWall.setOnCountChangedListener(new VideoWall.OnCountChangedListener() {
            @Override
            public void onCountChanged(int count) {
                // show photoButton again once no video is left
                if (count <= 0 && photoButton != null)
                    photoButton.setVisibility(View.VISIBLE);
            }
        });

        // add tag
        tagAdapter.setTagSelectListener(this);

        appTitleEdit.setOnTouchListener(this);
        appVersionEdit.setOnTouchListener(this);
        appSizeEdit.setOnTouchListener(this);
        appSystemEdit.setOnTouchListener(this);
        appLinkEdit.setOnTouchListener(this);
        appIntroduceEdit.setOnTouchListener(this);

        appVersionEdit.setOnClickListener(this);
        appTitleEdit.setOnClickListener(this);
        appSizeEdit.setOnClickListener(this);
        appSystemEdit.setOnClickListener(this);
        appLinkEdit.setOnClickListener(this);
        appIntroduceEdit.setOnClickListener(this);

        // Each watcher restores its label's normal color once the field has text, undoing the
        // error color set by publishApp.
        appTitleEdit.addTextChangedListener(new TextColorWatcher(appTitleLabel));
        appVersionEdit.addTextChangedListener(new TextColorWatcher(appVersionLabel));
        appSizeEdit.addTextChangedListener(new TextColorWatcher(appSizeLabel));
        appSystemEdit.addTextChangedListener(new TextColorWatcher(appSystemLabel));
        appLinkEdit.addTextChangedListener(new TextColorWatcher(appLinkLabel));

        appIntroduceEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The hint color is reset on non-empty input because publishApp may have colored
                // it as an error.
                if (s.length() > 0) {
                    appIntroduceEdit.setHintTextColor(d.getColor(activity, ColorRes.normalTextColorQuartus));
                }

                // The remaining count uses countWords, where a Latin letter counts as half; 30
                // letters measure 15, which passes the threshold of 10 and shows 1785.
                int leftCount = MAX_INTRO_LENGTH - countWords(s.toString());
                if (countWords(s.toString()) > WORD_WARN_THRESHOLD) {
                    appIntroduceWordCount.setVisibility(View.VISIBLE);
                    appIntroduceWordCount.setContentText(String.valueOf(leftCount));
                } else {
                    appIntroduceWordCount.setVisibility(View.GONE);
                }
            }
        });

        appSelectButton.setOnClickListener(this);
        languageButton.setOnClickListener(this);
        appLogoView.setOnClickListener(this);
    }

    /**
     * Prepares shared state and the app-mode widgets, then restores the stored draft last, because
     * applyDraft writes into the editors, walls, screenshot adapter and language selector set up
     * here.
     */
    private void initAppSection() {
        if (remindUsers == null) {
            remindUsers = new ArrayList<UserBaseInfo>();
        }

        loadCaptcha();
        setupRemindList();
        setupTagViews();
        languageSelector.bindRadios(chineseRadio, englishRadio, otherLanguageRadio);

        screenshotAdapter = new AppScreenshotAdapter(activity);
        // The adapter caps screenshots at 8; the label returns to its normal color only when size
        // problems clear and the count lies in the 4 to 8 range that publishApp demands.
        screenshotAdapter.setMaxCount(8);
        screenshotAdapter.setOnIllegalityListener(new AppScreenshotAdapter.OnIllegalityListener() {
            @Override
            public void onIllegalityChanged(boolean Illegality) {
                if (Illegality) {
                    pictureSizeWarning.setVisibility(View.VISIBLE);
                } else {
                    pictureSizeWarning.setVisibility(View.GONE);
                    if (screenshotAdapter.getItems().size() >= 4 &&
                            screenshotAdapter.getItems().size() <= 8) {
                        appScreenshotLabel.setTextColor(d.getColor(activity, ColorRes.normalTextColorSecondary));
                    }
                }
            }
        });
        screenshotList.setAdapter(screenshotAdapter);

        // Runs after the adapters and tag list exist; applyDraft ends with switchEditLayout, which
        // fixes the visible mode for the restored draft.
        loadDraftFromPrefs();
        ActivityUtils.initSystemBar(this);
    }

    /**
     * Starts location, then asks for the video limits (reply 1808) and the category detail (reply
     * 622), both of which arrive through callbackHandler.
     */
    private void requestInitialData() {
        LocationHelper.getInstance().startLocation();
        TopicRequestManager.getInstance().requestVideoLimit();
        TopicRequestManager.getInstance().loadCategory((int) categoryId);
    }

    /**
     * Restores the JSON draft under the PublishTopic key; any exception while parsing or applying
     * it deletes the stored draft so a broken entry is not retried on every open.
     */
    private void loadDraftFromPrefs() {
        try {
            if (PreferenceHelper.getInstance().contains("PublishTopic")) {
                String draftStr = PreferenceHelper.getInstance().getString("PublishTopic", "");
                TopicDraft draft = JsonHelper.fromJson(draftStr, TopicDraft.class);
                if (draft != null) {
                    applyDraft(draft);
                }
            }
        } catch (Exception e) {
            clearDraft();
        }
    }

    /**
     * Serializes the current inputs of the active mode; onDestroy calls it unless the topic was
     * published.
     */
    private void saveDraft() {
        TopicDraft draft = new TopicDraft();
        fillDraft(draft);
        PreferenceHelper.getInstance().putString("PublishTopic", JsonHelper.toJson(draft));
    }

    /**
     * onActivityResult calls this after attachments or reminded users change; onDestroy writes a
     * fresh draft afterwards unless publishing happened.
     */
    private void clearDraft() {
        if (PreferenceHelper.getInstance().contains("PublishTopic")) {
            PreferenceHelper.getInstance().remove("PublishTopic");
        }
    }

    /**
     * The strip is always made visible here; the surrounding remindContainer decides whether
     * anything actually shows.
     */
    private void setupRemindList() {
        remindList.setVisibility(View.VISIBLE);
        remindList.setAdapter(remindAdapter);
    }

    /**
     * Initial toolbar state: the video button only with video power, and the tag and app category
     * buttons only when tags are known from the intent or saved state; applyCategory and
     * switchEditLayout later refine this by mode.
     */
    private void setupTagViews() {
        videoButton.setVisibility(View.GONE);
        if (videoPower == 1) {
            videoButton.setVisibility(View.VISIBLE);
        }
        photoWall.setShowText(true);

        if (tagList != null && tagList.size() > 0) {
            tagSelectButton.setVisibility(View.VISIBLE);
            appSelectButton.setVisibility(View.VISIBLE);
        } else {
            tagSelectButton.setVisibility(View.GONE);
            appSelectButton.setVisibility(View.GONE);
        }

        // setup the tag grid view
        tagGrid.setAdapter(tagAdapter);
    }

    /**
     * Wires the mixed editor and the normal title and content fields. The mixed editor reports its
     * own length, while the normal content field is truncated here to MAX_CONTENT_LENGTH.
     */
    private void bindRichEditor() {
        richEditor.setTextLengthListener(new RichTextEditor.TextLengthListener() {
            @Override
            public void onTextLengthChanged(int counts) {
                // With 1995 counted characters the hint reads 5 remaining; at 10 or fewer it is
                // hidden.
                if (counts > WORD_WARN_THRESHOLD) {
                    wordCountHint.setVisibility(View.VISIBLE);
                    wordCountHint.setText("还可以输入" + String.valueOf(MAX_CONTENT_LENGTH - counts) + "个字符");
                } else {
                    wordCountHint.setVisibility(View.GONE);
                }
            }
        });

        // Touching the mixed editor closes the emoji and tag panels that would otherwise cover it.
        richEditor.setEditorTouchListener(new RichTextEditor.EditorTouchListener() {
            @Override
            public void onEditorTouched() {
                facePanel.setVisibility(View.GONE);
                tagContainer.setVisibility(View.GONE);
            }
        });

        richEditor.setTitleFocusListener(new RichTextEditor.TitleFocusListener() {
            @Override
            public void onTitleFocusChanged(boolean hasFocus) {
                onEditorFocusChanged(hasFocus);
            }
        });

        titleLayout.setOnClickListener(this);
        contentContainer.setOnClickListener(this);
        titleEdit.setOnClickListener(this);
        titleEdit.setOnTouchListener(this);
        contentEdit.setOnClickListener(this);
        contentEdit.setOnTouchListener(this);

        // Focus on either title field goes to onEditorFocusChanged, which disables the emoji
        // button while a title is focused and re-enables it when focus leaves.
        titleEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                onEditorFocusChanged(hasFocus);
            }
        });

        contentEdit.addTextChangedListener(new TextWatcher() {
            private CharSequence content;
            private int selectionStart;
            private int selectionEnd;
            private int remaining;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            // Counts UTF-16 chars rather than countWords, so the limit here is 2000 code units.
            @Override
            public void afterTextChanged(Editable s) {
                content = s;
                selectionStart = contentEdit.getSelectionStart();
                selectionEnd = contentEdit.getSelectionEnd();
                // remaining is clamped at 0 so an over-long paste shows 0 instead of a negative
                // count before it is cut.
                if (content.length() > MAX_CONTENT_LENGTH) {
                    remaining = 0;
                } else {
                    remaining = MAX_CONTENT_LENGTH - content.length();
                }

                if (content.length() > WORD_WARN_THRESHOLD) {
                    wordCountHint.setText("还可以输入" + String.valueOf(remaining) + "个字符");
                    wordCountHint.setVisibility(View.VISIBLE);
                } else {
                    if (tagList != null && tagList.size() > 0) {
                        wordCountHint.setVisibility(View.INVISIBLE);
                    } else {
                        wordCountHint.setVisibility(View.INVISIBLE);
                    }
                }

                // Over-long input is cut back to exactly 2000 by deleting the excess just before
                // the cursor, which is usually what was just typed or pasted. With length 2003 and
                // the cursor at 100, excess is 3, chars 97 to 100 are deleted and the cursor lands
                // at 97; if the cursor sits before the excess, the tail from 2000 is removed
                // instead.
                if (content.length() > MAX_CONTENT_LENGTH) {
                    int excess = content.length() - MAX_CONTENT_LENGTH;
                    int start = selectionStart >= excess ? selectionStart - excess : MAX_CONTENT_LENGTH;
                    s.delete(start, start + excess);
                    int tempSelection = Math.min(selectionStart, start);
                    contentEdit.setTextKeepState(s);
                    // Setting the text fires this watcher again, but the new length is at most
                    // 2000, so the second pass only refreshes the hint.
                    contentEdit.setText(s);
                    contentEdit.setSelection(tempSelection);
                }
            }
        });
    }

    /**
     * Disables submit until a status-1 reply supplies the image URL, then re-enables it; any other
     * status or a failed request switches to the load-failed state. It runs at start, on reload
     * and whenever the image is tapped.
     */
    protected void loadCaptcha() {
        titleRightButton.setEnabled(false);
        captchaRequest.setCallback(new HttpCallback() {
            @Override
            public void onRequestDone(HttpResponse response) {
                if (response.getStatus() == 1) {
                    showPatchImage((String) response.getData());
                    titleRightButton.setEnabled(true);
                } else {
                    showLoadFailed();
                }
            }

            @Override
            public void onRequestFail(HttpResponse response) {
                showLoadFailed();
            }

            @Override
            public void onRequestStart(HttpResponse response) {
            }
        });

        captchaRequest.execute();
    }

    /**
     * Retrying from the failed state repeats both requests whose failure leads there.
     */
    @Override
    protected void onReload() {
        super.onReload();
        loadCaptcha();
        TopicRequestManager.getInstance().loadCategory((int) categoryId);
    }

    /**
     * Refills tagList only when the category carries tags, dropping any tag with id 0; tags with
     * ids 0, 5 and 7 leave 5 and 7. Button visibility then follows the mode: the app category
     * button in app mode, the tag button otherwise, and both hidden when no usable tag is left.
     */
    private void applyCategory(TopicCategory category) {
        if (category.getTags() != null && category.getTags().size() > 0) {
            tagList.clear();
            ArrayList<String> titles = new ArrayList<String>();
            ArrayList<Long> ids = new ArrayList<Long>();
            for (int i = 0; i < category.getTags().size(); i++) {
                TagInfo tag = category.getTags().get(i);
                titles.add(tag.getName());
                ids.add(tag.getID());
                if (0 == tag.getID()) {
                    continue;
                }

                tagList.add(tag);
            }

            if (tagList.size() > 0) {
                if (editMode == MENU_PUBLISH_TOPIC_LIST.APP_EDIT.Value()) {
                    tagSelectButton.setVisibility(View.GONE);
                    appSelectButton.setVisibility(View.VISIBLE);
                } else {
                    tagSelectButton.setVisibility(View.VISIBLE);
                    appSelectButton.setVisibility(View.GONE);
                }
            } else {
                tagSelectButton.setVisibility(View.GONE);
                appSelectButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * An empty URL leaves the verification row as it was; otherwise the row is shown and the image
     * loaded with a placeholder chosen for day or night mode.
     */
    private void showPatchImage(String url) {
        if (url.length() > 0) {
            patchContainer.setVisibility(View.VISIBLE);
            patchImage
                    .setUri(ImageUtils.parseUri(url))
                    .placeHolder(d.isDayMode() ? DrawableRes.place_holder_normal : DrawableRes.place_holder_night_normal)
                    .load();
        }
    }

    /**
     * Moves content between the two text modes when the filter changes. Going to mixed mode copies
     * title and text and clears the photo and video walls; going back to normal copies the title
     * and plain text and moves the editor's photos into the photo wall. Whitespace-only text
     * becomes empty, and emoji spans are rebuilt at 22dp. App mode touches no content, only the
     * layout.
     */
    private void refreshEditorContent() {
        int faceWidth = ScreenUtils.dipToPx(this, 22);
        if (MENU_PUBLISH_TOPIC_LIST.HYBRID_EDIT.Value() == editMode) {
            richEditor.setTitle(titleEdit.getText().toString());
            String detail = contentEdit.getText().toString();
            if(!CollectionUtils.isEmpty(detail.trim())){
                richEditor.getContentEdit().setText(
                        CollectionUtils.isEmpty(detail) ? detail :
                                EmojiManager.getInstance().buildSpannable(
                                        this, detail, faceWidth, 0));
            }else{
                richEditor.getContentEdit().setText("");
            }
            photoWall.clear();
            videoWall.clear();
        } else if (MENU_PUBLISH_TOPIC_LIST.NORMAL_EDIT.Value() == editMode) {
            titleEdit.setText(richEditor.getTitle());
            String detail = richEditor.getPlainText();
            if(!CollectionUtils.isEmpty(detail.trim())){
                contentEdit.setText(
                        CollectionUtils.isEmpty(detail) ? detail :
                                EmojiManager.getInstance().buildSpannable(
                                        this, detail, faceWidth, 0));
            }else{
                contentEdit.setText("");
            }

            // Photos leave the mixed editor here so they live in only one place after the switch.
            photoWall.setPhotos(richEditor.getPhotos(), true);
            richEditor.clearPhotosAndImages();
        }

        switchEditLayout(true);
    }

    /**
     * Shows the views for the current mode and always closes the emoji, photo, video, tag and
     * language panels. isShowInputMethod only matters in mixed mode; the normal and app branches
     * always focus their first field and request the keyboard.
     */
    protected void switchEditLayout(boolean isShowInputMethod) {
        if (MENU_PUBLISH_TOPIC_LIST.APP_EDIT.Value() == editMode) {
            normalSelector.setVisibility(View.INVISIBLE);
            tagSelectButton.setVisibility(View.GONE);
            normalTopicView.setVisibility(View.GONE);

            appSelector.setVisibility(View.VISIBLE);
            appTopicView.setVisibility(View.VISIBLE);
            if (tagList != null && tagList.size() > 0) {
                appSelectButton.setVisibility(View.VISIBLE);
            } else {
                appSelectButton.setVisibility(View.GONE);
            }

            focusEditText(appTitleEdit);
        } else {
            normalSelector.setVisibility(View.VISIBLE);
            normalTopicView.setVisibility(View.VISIBLE);
            appSelector.setVisibility(View.GONE);
            appTopicView.setVisibility(View.GONE);
            if (CollectionUtils.isEmpty(remindUsers)) {
                remindContainer.setVisibility(View.GONE);
            } else {
                remindContainer.setVisibility(View.VISIBLE);
            }

            if (tagList != null && tagList.size() > 0) {
                tagSelectButton.setVisibility(View.VISIBLE);
            } else {
                tagSelectButton.setVisibility(View.GONE);
            }

            if (MENU_PUBLISH_TOPIC_LIST.HYBRID_EDIT.Value() == editMode) {
                photoButton.setVisibility(View.VISIBLE);
                videoButton.setVisibility(View.GONE);
                richEditor.setVisibility(View.VISIBLE);
                normalScroll.setVisibility(View.GONE);
                if (isShowInputMethod) {
                    focusEditText(richEditor.getTitleEdit());
                }
            } else {
                richEditor.setVisibility(View.GONE);
                normalScroll.setVisibility(View.VISIBLE);
                // With video power, photos and videos exclude each other: an existing video hides
                // the photo button, existing photos hide the video button, and with neither both
                // are offered.
                if (videoPower == 1) {
                    photoButton.setVisibility(View.VISIBLE);
                    videoButton.setVisibility(View.VISIBLE);
                    if (videoWall.getVideos() != null && videoWall.getVideos().size() > 0) {
                        photoButton.setVisibility(View.GONE);
                    }

                    if (photoWall.getPhotos() != null && photoWall.getPhotos().size() > 0) {
                        videoButton.setVisibility(View.GONE);
                    }
                } else {
                    photoButton.setVisibility(View.VISIBLE);
                    videoButton.setVisibility(View.GONE);
                }

                focusEditText(titleEdit);
            }
        }


        facePanel.setVisibility(View.GONE);
        photoContainer.setVisibility(View.GONE);
        videoContainer.setVisibility(View.GONE);
        tagContainer.setVisibility(View.GONE);
        appLanguageLayout.setVisibility(View.GONE);
    }

    /**
     * Dispatches by mode; any value other than mixed or app is handled as normal mode.
     */
    private void submit() {
        if (MENU_PUBLISH_TOPIC_LIST.HYBRID_EDIT.Value() == editMode) {
            publishHybrid();
        } else if (MENU_PUBLISH_TOPIC_LIST.APP_EDIT.Value() == editMode) {
            publishApp();
        } else {
            publishNormal();
        }
    }

    /**
     * Checks in order: the title (only while its field is visible) must be 5 to 32 trimmed
     * characters, content at least 5, then a verification code if its row is shown, then a tag if
     * tags exist. Submit is disabled before publishing so a second tap cannot send twice; no upper
     * content check is needed because the watcher already caps the field at 2000.
     */
    protected void publishNormal() {
        String title = titleEdit.getText().toString();
        String detail = contentEdit.getText().toString();

        if (titleEdit.getVisibility() == View.VISIBLE) {
            if (title.trim().length() < 5) {
                AppHelper.showToast(this, "标题不能少于5个字符");
                trackTitleTooShort();
                return;
            } else if (title.trim().length() > 32) {
                AppHelper.showToast(this, "标题不能多于32个字符");
                return;
            }
        }

        if (detail.trim().length() < 5) {
            AppHelper.showToast(this, "内容不能少于5个字符");
            trackContentTooShort();
        } else if (!checkPatchCode()) {
            if (checkTagSelected()) {
                Analytics.getInstance().logEvent("click_publish_topic_not_select_tag");
            } else {
                titleRightButton.setEnabled(false);
                ScreenUtils.hideKeyboard(contentEdit);
                publishTopic();
            }
        }
    }

    /**
     * Same rules as the normal path, applied to the mixed editor's title and plain text, plus a
     * ban on literal text and image tags and an upper limit of 2000 trimmed characters; 2010
     * characters reports an excess of 10.
     */
    private void publishHybrid()
    {
        String title = richEditor.getTitle();
        String detail = richEditor.getPlainText();

        if (title.trim().length() < 5) {
            AppHelper.showToast(this, "标题不能少于5个字符");
            trackTitleTooShort();
            return;
        } else if (title.trim().length() > 32) {
            AppHelper.showToast(this, "标题不能多于32个字符");
            return;
        }

        if (containsForbiddenTags(detail)) {
            return;
        }

        if (detail.trim().length() < 5) {
            AppHelper.showToast(this, "内容不能少于5个字符");
            trackContentTooShort();
        }else if (detail.trim().length() > 2000) {
            AppHelper.showToast(this, String.format("内容已经超出%d个字符", detail.trim().length() - 2000));
        }
        else if (!checkPatchCode()) {
            if (checkTagSelected()) {
                Analytics.getInstance().logEvent("click_publish_topic_not_select_tag");
            } else {
                titleRightButton.setEnabled(false);
                ScreenUtils.hideKeyboard(richEditor.getCurrentEdit());
                publishTopic();
            }
        }
    }

    /**
     * Checks every field instead of stopping at the first problem, coloring each failing label,
     * then shows only the first collected message; an empty name and a bad link mark both labels
     * but toast only the name error. Publishing happens only if all checks pass.
     */
    private void publishApp() {
        // A link passes when some part of it starts with one of the listed prefixes; find() allows
        // that part to appear anywhere in the field.
        Pattern linksPattern = Pattern.compile(
                "(http://|ftp://|https://|www|bbs)[^一-龥\\s]*?[^一-龥\\s\\[🀀-🿿\uD83D\uDC00-\uD83D\uDFFF☀-➿]*");
        // The version may contain only digits and dots, so 1.2.10 passes and v1.2 fails; an empty
        // version fails both this and the empty check, whose message is collected first.
        Pattern versionPattern = Pattern.compile("^[0-9.]+$");

        boolean isPass = true;
        List<String> errorTip = new ArrayList<>();

        String appName = appTitleEdit.getText().toString();
        String appVersion = appVersionEdit.getText().toString();
        String appSize = appSizeEdit.getText().toString();
        String appSystem = appSystemEdit.getText().toString();
        String appLink = appLinkEdit.getText().toString();
        String appIntroduce = appIntroduceEdit.getText().toString();

        if (CollectionUtils.isEmpty(appName)) {
            isPass = false;
            appTitleLabel.setTextColor(d.getColor(activity, ColorRes.topic_app_empty_text_tip));
            errorTip.add("请输入应用名称");
        }

        // countWords counts Latin letters as half, so the limit of 16 allows 32 Latin letters or
        // 16 other characters.
        if (countWords(appName) > 16) {
            isPass = false;
            appTitleLabel.setTextColor(d.getColor(activity, ColorRes.topic_app_empty_text_tip));
            errorTip.add("应用名最多支持16个字");
        }

        if (CollectionUtils.isEmpty(appVersion)) {
            isPass = false;
            appVersionLabel.setTextColor(d.getColor(activity, ColorRes.topic_app_empty_text_tip));
            errorTip.add("请输入版本号");
        }

        if (countWords(appVersion) > 20) {
            isPass = false;
            appVersionLabel.setTextColor(d.getColor(activity, ColorRes.topic_app_empty_text_tip));
            errorTip.add("版本号最多支持20个字");
        }

        if (!versionPattern.matcher(appVersion).find()) {
            isPass = false;
            appVersionLabel.setTextColor(d.getColor(activity, ColorRes.topic_app_empty_text_tip));
            errorTip.add("请输入正确版本格式");
        }

        if (CollectionUtils.isEmpty(appSize)) {
            isPass = false;
            appSizeLabel.setTextColor(d.getColor(activity, ColorRes.topic_app_empty_text_tip));
            errorTip.add("请输入软件大小");
        }

        if (countWords(appSize) > 20) {
            isPass = false;
            appSizeLabel.setTextColor(d.getColor(activity, ColorRes.topic_app_empty_text_tip));
            errorTip.add("软件大小最多支持20个字");
        }

        if (CollectionUtils.isEmpty(appSystem)) {
            isPass = false;
            appSystemLabel.setTextColor(d.getColor(activity, ColorRes.topic_app_empty_text_tip));
            errorTip.add("请输入支持的最低系统");
        }

        if (countWords(appSystem) > 20) {
            isPass = false;
            appSystemLabel.setTextColor(d.getColor(activity, ColorRes.topic_app_empty_text_tip));
            errorTip.add("系统最多支持20个字");
        }

        if (CollectionUtils.isEmpty(appLink)) {
            isPass = false;
            appLinkLabel.setTextColor(d.getColor(activity, ColorRes.topic_app_empty_text_tip));
            errorTip.add("请输入链接");
        }

        if (!linksPattern.matcher(appLink).find()) {
            isPass = false;
            appLinkLabel.setTextColor(d.getColor(activity, ColorRes.topic_app_empty_text_tip));
            errorTip.add("请输入正确的链接");
        }

        // The logo file must still exist locally; a draft can point to a file that has since been
        // removed.
        if (appLogoUnit == null || !FileUtils.exists(appLogoUnit.localPath)) {
            isPass = false;
            appLogoLabel.setTextColor(d.getColor(activity, ColorRes.topic_app_empty_text_tip));
            errorTip.add("请添加logo");
        }

        // Dimensions come from readImageSize; a width or height under 124 fails, and an
        // undecodable file, stored as -1, fails too.
        if (appLogoUnit != null && (appLogoUnit.width < 124 || appLogoUnit.height < 124)) {
            isPass = false;
            appLogoLabel.setTextColor(d.getColor(activity, ColorRes.topic_app_empty_text_tip));
            errorTip.add("logo尺寸不符合规则");
        }

        if (CollectionUtils.isEmpty(screenshotAdapter.getItems())) {
            isPass = false;
            appScreenshotLabel.setTextColor(d.getColor(activity, ColorRes.topic_app_empty_text_tip));
            errorTip.add("请添加截图");
        }

        // The count must lie between 4 and 8; an empty list already added a message above and adds
        // this one as well for the same label.
        if (screenshotAdapter.getItems().size() < 4 ||
                screenshotAdapter.getItems().size() > 8) {
            isPass = false;
            appScreenshotLabel.setTextColor(d.getColor(activity, ColorRes.topic_app_empty_text_tip));
            errorTip.add("截图支持4-8张");
        }

        if (screenshotAdapter.hasIllegalSize()){
            isPass = false;
            appScreenshotLabel.setTextColor(d.getColor(activity, ColorRes.topic_app_empty_text_tip));
            errorTip.add("应用截图尺寸不符合规则");
        }

        if (CollectionUtils.isEmpty(appIntroduce)) {
            isPass = false;
            appIntroduceEdit.setHintTextColor(d.getColor(activity, ColorRes.topic_app_empty_text_tip));
            errorTip.add("请输入应用介绍");
        }

        if (countWords(appIntroduce) > MAX_INTRO_LENGTH) {
            isPass = false;
            appIntroduceEdit.setHintTextColor(d.getColor(activity, ColorRes.topic_app_empty_text_tip));
            errorTip.add("介绍不能超过1800个字");
        }

        // No selected radio means no language; publishTopic relies on this check because it casts
        // the selected radio without a null test.
        if(languageSelector.getSelectedRadio() == null){
            isPass = false;
            languageButton.setTextColor(d.getColor(activity, ColorRes.topic_app_empty_text_tip));
            errorTip.add("请选择语言");
        }

        // Same tag requirement as checkTagSelected, but reported in this error list instead of
        // opening the tag panel.
        if (tagList != null && tagList.size() > 0 && tagId <= 0) {
            isPass = false;
            appSelectButton.setTextColor(d.getColor(activity, ColorRes.topic_app_empty_text_tip));
            errorTip.add("请选择分类");
        }

        if (!isPass) {
            if (!CollectionUtils.isEmpty(errorTip)) {
                AppHelper.showErrorToast(activity, errorTip.get(0));
            }
        } else {
            publishTopic();
        }
    }

    /**
     * Each of these analytics helpers sends one fixed event name.
     */
    private void trackTitleTooShort() {
        Analytics.getInstance().logEvent("click_publish_topic_title_word_not_enough");
    }

    private void trackContentTooShort() {
        Analytics.getInstance().logEvent("click_publish_topic_content_word_not_enough");
    }

    private void trackImageSelect() {
        Analytics.getInstance().logEvent("click_publish_topic_enter_image_select_page");
    }

    private void trackEmotionOpen() {
        Analytics.getInstance().logEvent("click_publish_topic_emotion");
    }

    private void trackEmojiSelect() {
        Analytics.getInstance().logEvent("click_publish_topic_select_emoji");
    }

    /**
     * Measures length in half-width units: each ASCII letter adds 1, every other char (digits,
     * punctuation, CJK, each half of a surrogate pair) adds 2, and the sum is halved rounding up.
     * ab中 gives 1+1+2=4, plus 1 is 5, halved is 2; abc gives 3+1=4, halved is 2. Empty input
     * returns 0.
     */
    private int countWords(String text) {
        Pattern pattern = Pattern.compile("[a-zA-Z]");
        int length = 0;
        if (!CollectionUtils.isEmpty(text)) {
            char[] chars = text.toCharArray();
            for (char item : chars) {
                if (pattern.matcher(String.valueOf(item)).find()) {
                    length += 1;
                } else {
                    length += 2;
                }
            }

            length += 1;
            length /= 2;
        }

        return length;
    }

    /**
     * Returns true, after a toast, when tags exist but none is chosen, and clicks the tag button
     * programmatically so its panel opens for the user.
     */
    private boolean checkTagSelected() {
        if (tagList != null && tagList.size() > 0 && tagId <= 0) {
            AppHelper.showToast(this, "请在底部选择帖子标签");
            if (tagSelectButton != null) {
                tagSelectButton.performClick();
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns true when the verification row is visible and its field holds one character or
     * fewer; a hidden row never blocks.
     */
    private boolean checkPatchCode() {
        if (patchContainer.getVisibility() == View.VISIBLE && patchEdit.getText().toString().length() <= 1) {
            AppHelper.showToast(this, "验证码不能为空");
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns true and shows an error toast when the plain text contains any of the four literal
     * tags.
     */
    private boolean containsForbiddenTags(String detail) {
        if (detail.contains("<text>") || detail.contains("</text>") ||
                detail.contains("<image>") || detail.contains("</image>"))  {
            AppHelper.showErrorToast(this, "大哥, 输入内容不能包含<text>和<image>标签");
            return true;
        }

        return false;
    }

    /**
     * onActivityResult runs before onResume, so returningFromPicker keeps the photo panel open
     * after a picker returned photos; in every other case all bottom panels are closed on resume.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (!returningFromPicker) {
            photoContainer.setVisibility(View.GONE);
        }
        returningFromPicker = false;
        facePanel.setVisibility(View.GONE);
        tagContainer.setVisibility(View.GONE);
        videoContainer.setVisibility(View.GONE);
        appLanguageLayout.setVisibility(View.GONE);
    }

    /**
     * The keyboard is hidden while the fields still have window tokens. The draft is saved after
     * the event handler is removed, and skipped when publishTopic already ran.
     */
    @Override
    protected void onDestroy() {
        hideKeyboard();
        super.onDestroy();

        EventNotifyCenter.remove(callbackHandler);
        if (!draftSaved) {
            saveDraft();
        }
    }

    /**
     * Stores the flags, tags and reminded users for onCreate to restore; the mixed-editor focus is
     * saved only in that mode, otherwise the defaults of -1 come back.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putLong(EXTRA_CAT_ID, categoryId);
        outState.putInt(EXTRA_VIDEO_POWER, videoPower);
        outState.putInt(EXTRA_RICH_POWER, richPower);
        outState.putInt(EXTRA_APP_POWER, appPower);
        outState.putParcelableArrayList(EXTRA_TAG_LIST, tagList);
        outState.putParcelableArrayList(EXTRA_CURRENT_SELECTED, remindUsers);

        if (editMode == MENU_PUBLISH_TOPIC_LIST.HYBRID_EDIT.Value()) {
            outState.putInt(EDIT_MODE_LAST_FOCUS_INDEX, richEditor.getCurrentEditIndex());
            outState.putInt(EDIT_MODE_LAST_FOCUS_POSITION, richEditor.getCursorPosition());
        }

        super.onSaveInstanceState(outState);
    }

    /**
     * Builds the TopicDraft sent for publishing from the active mode's views, along with the
     * verification code text. App mode sends app fields, logo and screenshots without reminded
     * users; mixed mode sends editor items; normal mode sends both walls and, for a video, the
     * first video's file size. draftSaved is set before finish so onDestroy does not store the
     * same content again.
     */
    public void publishTopic() {
        String patcha = patchEdit.getText().toString();
        TopicDraft draft = new TopicDraft();
        if (MENU_PUBLISH_TOPIC_LIST.APP_EDIT.Value() == editMode) {
            draft.setTitle(appTitleEdit.getText().toString());
            draft.setContent(appIntroduceEdit.getText().toString());
            draft.setAppName(appTitleEdit.getText().toString());
            draft.setAppVersion(appVersionEdit.getText().toString());
            draft.setAppSize(appSizeEdit.getText().toString());
            draft.setAppSystem(appSystemEdit.getText().toString());
            draft.setAppLink(appLinkEdit.getText().toString());
            draft.setLogo(appLogoUnit);
            draft.setAppIntroduce(appIntroduceEdit.getText().toString());
            draft.setPhotos(screenshotAdapter.getItems());
            draft.setAppOrientation(screenshotAdapter.getOrientation());
            draft.setAppLanguage(((RadioButton) languageSelector.getSelectedRadio()).getText().toString());
        } else {
            if (MENU_PUBLISH_TOPIC_LIST.HYBRID_EDIT.Value() == editMode) {
                draft.setTitle(richEditor.getTitle());
                draft.setContent(richEditor.getPlainText());
                List<RichTextEditor.EditItemInfo> richInfos = richEditor.getEditItemList();
                List<RichTextEditor.EditItemInfo> richInfosFilter = new ArrayList<>();

                List<PictureUnit> photos = new ArrayList<PictureUnit>(); // 获取当前文本中的所有图片
                for(RichTextEditor.EditItemInfo info : richInfos){
                    // Image items whose file is missing are skipped for both the photo list and
                    // the item list, while text items always pass.
                    if(info.type == RichTextEditor.ViewDataType.IMAGE.getValue()){
                        if(!FileUtils.exists(info.picture.localPath)) // 移除不存在文件
                            continue;
                        photos.add(info.picture);
                    }

                    richInfosFilter.add(info);
                }

                draft.setRichInfos(richInfosFilter);
                draft.setPhotos(photos);
            } else {
                draft.setContent(contentEdit.getText().toString());
                draft.setTitle(titleEdit.getText().toString());
                draft.setPhotos(photoWall.getPhotos());
                draft.setVideos(videoWall.getVideos());

                // Only the first video's size is recorded; applyDraft compares it with the file to
                // decide whether the video can be restored.
                if (!CollectionUtils.isEmpty(videoWall.getAllItems())) {
                    VideoUnit videoUnit = videoWall.getAllItems().get(0);
                    if ((videoUnit != null) && FileUtils.exists(videoUnit.localPath)) {
                        draft.setVideoSize(new File(videoUnit.localPath).length());
                    }
                }
            }

            draft.setRemindUsers(remindUsers);
        }

        draft.setTagId(tagId);
        draft.setCatId(categoryId);
        draft.setUserId(UserManager.getInstance().getUserid());
        draft.setEditType(editMode);
        draftSaved = true;

        PublishTopicHandler.getInstance().publish(draft, patcha);
        finish();
    }

    /**
     * Handles results in a fixed order: video results (520 with 521) and remind results (532 with
     * 533) return early, and the rest count only with RESULT_OK. The photo wall gets first chance
     * at every OK result, then request codes 534 (mixed-editor photos), 536 (logo) and 537
     * (screenshots) are checked.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // After the video wall takes the result, a present video hides the photo button; the draft
        // is cleared either way.
        if (requestCode == 520 &&
                resultCode == 521 && videoWall != null) {
            videoWall.handleActivityResult(requestCode, resultCode, data);
            if (videoWall.getVideos() != null && videoWall.getVideos().size() > 0) {
                photoButton.setVisibility(View.GONE);
                videoButton.setVisibility(View.VISIBLE);
            } else {
                photoButton.setVisibility(View.VISIBLE);
                videoButton.setVisibility(View.VISIBLE);
            }

            clearDraft();
            return;
        } else if (requestCode == 532 && resultCode == 533) {
            // A result with no data leaves the current reminded users untouched.
            if (data == null) {
                return;
            }
            // The selection replaces the list contents in place, so the adapter keeps reading the
            // same list.
            ArrayList<UserBaseInfo> infos = data.getParcelableArrayListExtra(EXTRA_CURRENT_SELECTED);
            if (infos == null || remindUsers == null || remindAdapter == null) {
                return;
            }

            remindUsers.clear();
            remindUsers.addAll(infos);
            remindAdapter.notifyDataSetChanged();

            if (CollectionUtils.isEmpty(remindUsers)) {
                remindContainer.setVisibility(View.GONE);
            } else {
                remindContainer.setVisibility(View.VISIBLE);
            }

            clearDraft();
            return;
        }

        if (resultCode == Activity.RESULT_OK) {
            // When the photo wall consumed the result, returningFromPicker keeps its panel open
            // across the following onResume.
            if (photoWall.handleActivityResult(requestCode, resultCode, data)) {
                photoContainer.setVisibility(View.VISIBLE);
                returningFromPicker = true;

                if (photoWall.getPhotos() != null && photoWall.getPhotos().size() > 0) {
                    photoButton.setVisibility(View.VISIBLE);
                    videoButton.setVisibility(View.GONE);
                } else {
                    photoButton.setVisibility(View.VISIBLE);
                    if (videoPower == 1) {
                        videoButton.setVisibility(View.VISIBLE);
                    }
                }

                clearDraft();
            }

            // Photos already in the mixed editor are skipped, so picking the same set again
            // inserts only the new ones.
            if (requestCode == 534) {
                List<PictureUnit> photos = data.getParcelableArrayListExtra(EXTRA_CURRENT_SELECTED);
                for (int i = 0; i < photos.size(); ++i) {
                    PictureUnit unit = photos.get(i);
                    if (!richEditor.getPhotos().contains(unit)) {
                        richEditor.addPhoto(unit);
                        richEditor.insertImage(unit);
                    }
                }

                clearDraft();
            }

            if (requestCode == 536) {
                List<PictureUnit> photos = data.getParcelableArrayListExtra(EXTRA_CURRENT_SELECTED);
                // The logo picker is opened with a limit of 1, so more than one result is ignored;
                // an empty result clears the logo and shows the add-picture image.
                if (photos.size() > 1) {
                    return;
                }

                if (photos.size() == 1) {
                    appLogoUnit = photos.get(0);
                    // Dimensions are read now so publishApp can check the 124 minimum without
                    // decoding again.
                    readImageSize(appLogoUnit);
                    appLogoLabel.setTextColor(d.getColor(activity, ColorRes.normalTextColorSecondary));
                    appLogoView.loadImage(ImageUtils.fromFile(new File(appLogoUnit.localPath)), Config.defaultConfig(), null);
                } else {
                    appLogoUnit = null;
                    appLogoView.setImageDrawable(d.w(activity, ColorRes.publish_topic_add_picture));
                }
            }

            // Screenshots replace the adapter data as a whole.
            if (requestCode == 537) {
                List<PictureUnit> photos = data.getParcelableArrayListExtra(EXTRA_CURRENT_SELECTED);
                screenshotAdapter.setData(photos);
            }
        }
    }

    /**
     * Copies the active mode's inputs into a draft for saving. Unlike publishTopic, app mode
     * stores an empty language when none is chosen, mixed mode stores the editor items unfiltered
     * with empty content, and no category id is set.
     */
    protected void fillDraft(TopicDraft draft) {
        if (MENU_PUBLISH_TOPIC_LIST.APP_EDIT.Value() == editMode) {
            draft.setAppName(appTitleEdit.getText().toString());
            draft.setAppVersion(appVersionEdit.getText().toString());
            draft.setAppSize(appSizeEdit.getText().toString());
            draft.setAppSystem(appSystemEdit.getText().toString());
            draft.setAppLink(appLinkEdit.getText().toString());
            draft.setLogo(appLogoUnit);
            draft.setPhotos(screenshotAdapter.getAllItems());
            draft.setAppIntroduce(appIntroduceEdit.getText().toString());
            RadioButton language = (RadioButton) languageSelector.getSelectedRadio();
            if (language != null) {
                draft.setAppLanguage(language.getText().toString());
            }else{
                draft.setAppLanguage("");
            }

        } else {
            if (MENU_PUBLISH_TOPIC_LIST.HYBRID_EDIT.Value() == editMode) {
                draft.setTitle(richEditor.getTitle());
                draft.setRichInfos(richEditor.getEditItemList());
                draft.setContent("");
            } else {
                draft.setTitle(titleEdit.getText().toString());
                draft.setContent(contentEdit.getText().toString());
                draft.setPhotos(photoWall.getAllItems());
                draft.setVideos(videoWall.getAllItems());

                if (!CollectionUtils.isEmpty(videoWall.getAllItems())) {
                    VideoUnit videoUnit = videoWall.getAllItems().get(0);
                    if ((videoUnit != null) && FileUtils.exists(videoUnit.localPath)) {
                        draft.setVideoSize(new File(videoUnit.localPath).length());
                    }
                }
            }
            draft.setRemindUsers(remindUsers);
        }

        draft.setTagId(tagId);
        draft.setUserId(UserManager.getInstance().getUserid());
        draft.setEditType(editMode);
    }

    /**
     * Ignores drafts of another user. The stored mode is kept only if its power flag is still 1,
     * otherwise the screen falls back to normal mode without loading the draft's content.
     * Normal-mode videos come back only if the file still exists with the recorded size, and draft
     * reminded users are used only when none came from saved state. The tag is restored only when
     * its id is still in tagList.
     */
    protected void applyDraft(TopicDraft draft) {
        if (draft == null || UserManager.getInstance().getUserid() != draft.getUserId())
            return;

        editMode = draft.getEditType();
        if (editMode == MENU_PUBLISH_TOPIC_LIST.APP_EDIT.Value()) {
            if (appPower == 1) {
                titleFilterView.setText("发布资源");
                titleFilterView.setCheckedFilter(MENU_PUBLISH_TOPIC_LIST.APP_EDIT.Value());

                appTitleEdit.setText(draft.getAppName());
                appVersionEdit.setText(draft.getAppVersion());
                appSizeEdit.setText(draft.getAppSize());
                appSystemEdit.setText(draft.getAppSystem());
                appLinkEdit.setText(draft.getAppLink());
                appLogoUnit = draft.getLogo();
                if (appLogoUnit != null) {
                    appLogoView.loadImage(ImageUtils.fromFile(new File(appLogoUnit.localPath)), Config.defaultConfig(), null);
                }

                // Screenshots are replaced only when the draft has some, so an empty draft keeps
                // the adapter's current state.
                if(!CollectionUtils.isEmpty(draft.getPhotos())){
                    screenshotAdapter.setData(draft.getPhotos());
                }

                appIntroduceEdit.setText(draft.getAppIntroduce());

                // The language button is restyled only when selectLanguage reports success for the
                // stored text.
                if (!CollectionUtils.isEmpty(draft.getAppLanguage())) {
                    boolean succ = languageSelector.selectLanguage(draft.getAppLanguage());
                    if (succ) {
                        languageButton.setBackgroundDrawable(d.w(activity, ColorRes.backgroundButtonTag));
                        languageButton.setTextColor(d.getColor(activity, ColorRes.publish_topic_language_selected));
                    }
                }
            } else {
                editMode = MENU_PUBLISH_TOPIC_LIST.NORMAL_EDIT.Value();
                titleFilterView.setText("发布新话题");
                titleFilterView.setCheckedFilter(MENU_PUBLISH_TOPIC_LIST.NORMAL_EDIT.Value());
            }
        } else {
            if (editMode == MENU_PUBLISH_TOPIC_LIST.HYBRID_EDIT.Value()) {
                if (richPower == 1) {
                    titleFilterView.setText("图文混编");
                    titleFilterView.setCheckedFilter(MENU_PUBLISH_TOPIC_LIST.HYBRID_EDIT.Value());
                    richEditor.setTitle(draft.getTitle());
                    // The default content block is removed so the draft's items rebuild the editor
                    // in their original order.
                    richEditor.removeContentEdit();
                    List<RichTextEditor.EditItemInfo> infos = draft.getRichInfos();
                    for(RichTextEditor.EditItemInfo info : infos){
                        if(info.type == RichTextEditor.ViewDataType.TEXT.getValue()){
                            richEditor.insertEditText(richEditor.getItemCount(), info.text);
                        }else{
                            richEditor.addPhoto(info.picture);
                            richEditor.addImageView(richEditor.getItemCount(), info.picture);
                        }
                    }

                    // Focus saved in onSaveInstanceState is restored, and the cursor offset is
                    // applied only when the focused block's text is long enough for it.
                    richEditor.setCurrentEditIndex(lastFocusIndex);
                    if (lastFocusPosition >= 0 &&
                            CollectionUtils.length(richEditor.getCurrentEdit().getText()) >= lastFocusPosition) {
                        richEditor.getCurrentEdit().setSelection(lastFocusPosition);
                    }
                } else {
                    editMode = MENU_PUBLISH_TOPIC_LIST.NORMAL_EDIT.Value();
                    titleFilterView.setText("发布新话题");
                    titleFilterView.setCheckedFilter(MENU_PUBLISH_TOPIC_LIST.NORMAL_EDIT.Value());
                }
            } else {
                titleFilterView.setText("发布新话题");
                titleFilterView.setCheckedFilter(MENU_PUBLISH_TOPIC_LIST.NORMAL_EDIT.Value());
                titleEdit.setText(draft.getTitle());

                String text = draft.getContent();
                if (text != null) {
                    int faceWidth = ScreenUtils.dipToPx(this, 22);
                    contentEdit.setText(EmojiManager.getInstance().buildSpannable(contentEdit.getContext(), text, faceWidth, 0));
                    // The cursor goes to the end of the restored text.
                    contentEdit.setSelection(text.length());
                }

                if (videoPower == 1 && !CollectionUtils.isEmpty(draft.getVideos())) {
                    VideoUnit vu = draft.getVideos().get(0);
                    if (vu != null && vu.localPath != null) {
                        File file = new File(vu.localPath);
                        if (file.exists() && draft.getVideoSize() == file.length()) {
                            videoWall.setItems(draft.getVideos(), true);
                        }
                    }
                }

                if (!CollectionUtils.isEmpty(draft.getPhotos())) {
                    photoWall.setPhotos(draft.getPhotos(), true);
                }
            }

            if (!CollectionUtils.isEmpty(draft.getRemindUsers()) && CollectionUtils.isEmpty(remindUsers)){
                remindUsers = (ArrayList<UserBaseInfo>)draft.getRemindUsers();
                remindAdapter.notifyDataSetChanged();
            }

            if (CollectionUtils.isEmpty(remindUsers)) {
                remindContainer.setVisibility(View.GONE);
            } else {
                remindContainer.setVisibility(View.VISIBLE);
            }
        }

        long tagIdValue = draft.getTagId();
        // There is no break: if ids repeat, the last match sets the button text.
        for (TagInfo tag : tagList) {
            if (tag.getID() == tagIdValue) {
                tagId = tagIdValue;
                tagSelectButton.setText(tag.getName());
                appSelectButton.setText(tag.getName());
            }
        }

        // The keyboard is requested in mixed mode only when no saved focus exists, so a restored
        // cursor is not overridden by focusing the title.
        switchEditLayout(lastFocusIndex < 0 || lastFocusPosition < 0);
    }

    /**
     * Puts the cursor at the end, focuses the field and asks for the keyboard after 300 ms.
     */
    private void focusEditText(EditText v) {
        int length = CollectionUtils.length(v.getText().toString());
        v.setSelection(length);
        v.requestFocus();
        ScreenUtils.showKeyboard(v, 300);
    }

    /**
     * Hides the keyboard through each field's window token; in mixed mode the current editor block
     * is included.
     */
    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(titleEdit.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(contentEdit.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(patchEdit.getWindowToken(), 0);

        if (MENU_PUBLISH_TOPIC_LIST.HYBRID_EDIT.Value() == editMode)
        {
            imm.hideSoftInputFromWindow(richEditor.getCurrentEdit().getWindowToken(), 0);
        }
    }

    /**
     * Central click handler for the toolbar, tag and language buttons, the logo and the text
     * fields. Opening one bottom panel closes the others, and most branches hide the keyboard so
     * the panel is not covered.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == IdRes.img_photo) {
            // 插入图片
            if (MENU_PUBLISH_TOPIC_LIST.HYBRID_EDIT.Value() == editMode) {
                // Image insertion is refused while the mixed editor's first block is focused;
                // otherwise the picker allows up to 9 images, preselected with the editor's
                // photos, and returns with request 534.
                if(richEditor.isFirstEditFocused())
                    return;

                AppHelper.openPhotoPicker(this, 534, 9, richEditor.getPhotos(), 1);
                trackImageSelect();
            } else {
                if (photoContainer.getVisibility() == View.GONE) {
                    // With no photos yet, the first tap opens the gallery directly; with photos,
                    // the tap only toggles the photo panel.
                    if (photoWall.getItemCount() <= 0 && titleRightButton.isEnabled()) {
                        photoWall.openGallery(1); // 打开图库
                        trackImageSelect();
                    } else {
                        photoContainer.setVisibility(View.VISIBLE);
                    }
                } else {
                    photoContainer.setVisibility(View.GONE);
                }
            }

            facePanel.setVisibility(View.GONE);
            videoContainer.setVisibility(View.GONE);
            tagContainer.setVisibility(View.GONE);
            hideKeyboard();
        } else if (id == IdRes.img_emotion) {
            // 显示表情集
            if (facePanel.getVisibility() == View.VISIBLE) {
                facePanel.setVisibility(View.GONE);
            } else {
                // delay show to avoid flash
                // in case hide input method and show face panel at the
                // same time will cause the face panel flash
                facePanel.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Checked again because the task runs 150 ms after the tap.
                        if (facePanel != null) {
                            facePanel.setVisibility(View.VISIBLE);
                        }
                    }
                }, 150);
            }

            photoContainer.setVisibility(View.GONE);
            videoContainer.setVisibility(View.GONE);
            tagContainer.setVisibility(View.GONE);
            hideKeyboard();
            trackEmotionOpen();
        } else if (id == IdRes.img_video) {
            // 插入视频
            if (videoContainer.getVisibility() == View.GONE) {
                // Same pattern for video: with no video yet the recorder opens once the plugin is
                // available, otherwise the panel toggles.
                if (videoWall.getItemCount() <= 0 && titleRightButton.isEnabled()) {
                    // The entry event is sent before the plugin check, the local-video event only
                    // when the recorder is about to open.
                    Properties properties = Analytics.createProperties("record-video-entry");
                    Analytics.getInstance().sendProperties(properties);

                    Runnable restore = new Runnable() {
                        @Override
                        public void run() {
                            // open record
                            Properties properties = Analytics.createProperties("local-video");
                            Analytics.getInstance().sendProperties(properties);
                            AppHelper.openVideoRecorder(PublishTopicActivity.this.activity);
                        }
                    };

                    ensureVideoPlugin(restore, true);
                } else {
                    videoContainer.setVisibility(View.VISIBLE);
                }
            } else {
                videoContainer.setVisibility(View.GONE);
            }

            photoContainer.setVisibility(View.GONE);
            facePanel.setVisibility(View.GONE);
            tagContainer.setVisibility(View.GONE);
            hideKeyboard();
        } else if (id == IdRes.img_remind) {
            // 选择@用户
            AppHelper.openRemindSelector(this, UserManager.getInstance().getUserid(), remindUsers, null);
            Analytics.getInstance().logEvent("click_publish_topic_select_contact");
        } else if (
                id == IdRes.title_Text ||
                        id == IdRes.content_text ||
                        id == IdRes.tv_patch ||
                        id == IdRes.ly_title ||
                        id == IdRes.rly_content ||
                        id == IdRes.rly_patcha) {
            // Tapping any text field or its container closes the panels so they do not sit under
            // the keyboard.
            facePanel.setVisibility(View.GONE);
            photoContainer.setVisibility(View.GONE);
            videoContainer.setVisibility(View.GONE);
            tagContainer.setVisibility(View.GONE);
        } else if (id == IdRes.btn_select) {
            // The tag panel toggles, and its adapter is refilled from tagList each time so tags
            // from a late category reply are shown.
            tagContainer.setVisibility(tagContainer.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            photoContainer.setVisibility(View.GONE);
            videoContainer.setVisibility(View.GONE);
            facePanel.setVisibility(View.GONE);
            tagAdapter.setData(tagList);
            Analytics.getInstance().logEvent("click_publish_topic_category");
            hideKeyboard();
        } else if (id == IdRes.btn_app_select) {
            tagContainer.setVisibility(tagContainer.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            appLanguageLayout.setVisibility(View.GONE);
            tagAdapter.setData(tagList);
            Analytics.getInstance().logEvent("click_publish_topic_category");
            hideKeyboard();
        } else if (id == IdRes.btn_app_language) {
            appLanguageLayout.setVisibility(appLanguageLayout.getVisibility() == View.VISIBLE ?
                    View.GONE : View.VISIBLE);
            tagContainer.setVisibility(View.GONE);
            hideKeyboard();
        } else if (id == IdRes.edt_app_title || id == IdRes.edt_app_version ||
                id == IdRes.edt_app_size || id == IdRes.edt_app_system ||
                id == IdRes.edt_app_link || id == IdRes.edt_app_introduce) {
            tagContainer.setVisibility(View.GONE);
            appLanguageLayout.setVisibility(View.GONE);
        } else if (id == IdRes.img_app_logo) {
            // The current logo is passed as the preselection; the picker returns with request 536.
            ArrayList<PictureUnit> logo = new ArrayList<>();
            if (appLogoUnit != null) {
                logo.add(appLogoUnit);
            }

            AppHelper.openPhotoPicker(activity, 536, 1, logo, 1);
        }
    }

    /**
     * Closes panels when a finger lifts from a text field. Returning false leaves the event
     * unconsumed, so the field still takes focus and places the cursor.
     */
    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        final int id = v.getId();
        if (id == IdRes.tv_patch || id == IdRes.content_text || id == IdRes.title_Text) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_UP:
                    photoContainer.setVisibility(View.GONE);
                    facePanel.setVisibility(View.GONE);
                    tagContainer.setVisibility(View.GONE);
                    videoContainer.setVisibility(View.GONE);
                    break;
            }
        } else if (id == IdRes.edt_app_title || id == IdRes.edt_app_version ||
                id == IdRes.edt_app_size || id == IdRes.edt_app_system ||
                id == IdRes.edt_app_link || id == IdRes.edt_app_introduce) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_UP:
                    tagContainer.setVisibility(View.GONE);
                    appLanguageLayout.setVisibility(View.GONE);
                    break;
            }
        }

        return false;
    }

    /**
     * Handles emoji panel taps. The delete item sends a DEL key to the active field. Any other
     * emoji is refused when the text would hold more than 15 emoji; otherwise it is inserted at
     * the cursor and the field text is rebuilt with emoji spans at 22dp, moving the cursor just
     * past the insert.
     */
    @Override
    public void onFaceClick(FaceItem faceItem) {
        if (faceItem.type == FaceItem.FACE_TYPE.TYPE_EMOJI) {

            if ("[删除]".equals(faceItem.text)) {
                int keyCode = KeyEvent.KEYCODE_DEL;
                KeyEvent delEvent = new KeyEvent(KeyEvent.ACTION_DOWN, keyCode);
                if (MENU_PUBLISH_TOPIC_LIST.HYBRID_EDIT.Value() == editMode) {
                    richEditor.getCurrentEdit().onKeyDown(keyCode, delEvent);
                } else {
                    contentEdit.onKeyDown(keyCode, delEvent);
                }
            } else {
                String text = null;

                if (MENU_PUBLISH_TOPIC_LIST.HYBRID_EDIT.Value() == editMode) {
                    text = richEditor.getPlainText() + faceItem.text;
                } else {
                    text = contentEdit.getText().toString() + faceItem.text;
                }

                // Counted on the whole text plus the new item; with 15 emoji already present the
                // count is 16 and a toast is shown instead.
                int expressCount = EmojiManager.getInstance().countEmoji(text);
                Logger.d("[Emoji Click]", faceItem.text);

                if (expressCount <= 15) {
                    trackEmojiSelect();
                    if (MENU_PUBLISH_TOPIC_LIST.HYBRID_EDIT.Value() == editMode) {
                        EditText curEditText = richEditor.getCurrentEdit();
                        // Nothing is inserted while the first block of the mixed editor has focus.
                        if (!richEditor.isFirstEditFocused()) {
                            int selStart = curEditText.getSelectionStart();
                            curEditText.getText().insert(selStart, faceItem.text);
                            text = curEditText.getText().toString();
                            int faceWidth = ScreenUtils.dipToPx(this, 22);
                            curEditText.setText(EmojiManager.getInstance().buildSpannable(curEditText.getContext(), text, faceWidth, 0));
                            curEditText.setSelection(selStart + faceItem.text.length());
                        }
                    } else {
                        int selStart = contentEdit.getSelectionStart();
                        contentEdit.getText().insert(selStart, faceItem.text);
                        String text1 = contentEdit.getText().toString();
                        // Spans and cursor are rebuilt only when the text after insertion is
                        // within 2000; otherwise only the warning toast is shown.
                        if (text1.length() <= 2000) {
                            int faceWidth = ScreenUtils.dipToPx(this, 22);
                            contentEdit.setText(EmojiManager.getInstance().buildSpannable(contentEdit.getContext(), text1, faceWidth, 0));
                            int selection = Math.min(selStart + faceItem.text.length(), text1.length());
                            contentEdit.setSelection(selection);
                        } else {
                            AppHelper.showToast(this, "输入该表情将超出字数范围");
                        }
                    }
                } else {
                    AppHelper.showToast(this, "一次最多发送15个表情噢～");
                }
            }
        }
    }

    /*
     * onEditorFocusChanged: 用来处理toolbar
     */
    private void onEditorFocusChanged(boolean hasFocus) {
        // A title gaining focus disables the emoji button, and in mixed mode also the photo
        // button; losing focus re-enables both in every mode.
        if (hasFocus) {
            emotionButton.setEnabled(false);
            if (editMode == MENU_PUBLISH_TOPIC_LIST.HYBRID_EDIT.Value()) {
                photoButton.setEnabled(false);
            }
        } else {
            photoButton.setEnabled(true);
            emotionButton.setEnabled(true);
        }
    }

    /**
     * Shared by the tag and app category buttons so the choice shows on both; it sets tagId, which
     * the submit checks and applyTheme read.
     */
    @Override
    public void onTagSelected(long id, String name) {
        tagSelectButton.setText(name);
        appSelectButton.setText(name);
        tagId = id;

        // Newer platforms use setBackground, older ones the setBackgroundDrawable call.
        if (Build.VERSION.SDK_INT > 16) {
            tagSelectButton.setBackground(d.w(activity, ColorRes.backgroundButtonTag));
            appSelectButton.setBackground(d.w(activity, ColorRes.backgroundButtonTag));
        } else {
            tagSelectButton.setBackgroundDrawable(d.w(activity, ColorRes.backgroundButtonTag));
            appSelectButton.setBackgroundDrawable(d.w(activity, ColorRes.backgroundButtonTag));
        }

        tagSelectButton.setTextColor(d.getColor(activity, android.R.attr.textColorPrimaryInverse));
        appSelectButton.setTextColor(d.getColor(activity, android.R.attr.textColorPrimaryInverse));
    }

    /**
     * Decodes only the image bounds, so no pixel memory is allocated, and writes the size into the
     * unit; an undecodable file yields -1 for both.
     */
    protected void readImageSize(final PictureUnit unit) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(unit.localPath, options);
        unit.width = options.outWidth;
        unit.height = options.outHeight;
    }

    /**
     * Runs runnable once the video library is available; nothing happens without a logged-in user
     * or stored power info. A check result of 2 loads without any dialog, 0 while off Wi-Fi first
     * asks for confirmation and loads only if confirmed, and any other result shows a progress
     * dialog during loading. In every loading path success runs runnable and failure shows a
     * toast; statis decides whether analytics events are sent.
     */
    private void ensureVideoPlugin(final Runnable runnable, final boolean statis) {
        final LoadingDialog mDialog = new LoadingDialog(this);

        LoginUserInfo userInfo = UserManager.getInstance().getLoginUserInfo();
        if (userInfo != null) {
            AppSettings settings = AppSettings.getInstance();
            final CreatePowerInfo info = settings.getCreatePowerInfo(userInfo.userID);
            // An empty library URL is given a fixed default before the check.
            if(info != null && CollectionUtils.isEmpty(info.videosourl)) {
                info.videosourl = "https://cdn.example/game/2016/06/21/video-lib.zip";
            }
            if (info != null && !CollectionUtils.isEmpty(info.videosourl)) {
                int value = VideoLibLoader.getInstance().checkLibFile(info.videosourl);
                Logger.i(TAG, "video so file is valid " + value);

                if (value != 2) {
                    if (value == 0 &&
                            !NetworkUtils.isWifi(AppFramework.getInstance().getAppContext())) {
                        mDialog.setCancelable(true);
                        mDialog.setCanceledOnTouchOutside(true);
                        mDialog.showConfirm(
                                "需要下载视频插件，需要耗费大概9M流量，是否确定下载?",
                                "确定", "取消",
                                new LoadingDialog.ConfirmCallback() {
                                    @Override
                                    public void onConfirm() {
                                        mDialog.setCancelable(true);
                                        mDialog.setCanceledOnTouchOutside(false);
                                        mDialog.show(PublishTopicActivity.this, "加载视频插件中...",
                                                false);
                                        VideoLibLoader.getInstance().load(info.videosourl, info.videosomd5,
                                                new VideoLibLoader.LoadCallback() {
                                                    @Override
                                                    public void onLoadFinished(boolean succ) {
                                                        Logger.i(TAG,
                                                                "2 load video plugin succ " +
                                                                        succ);

                                                        mDialog.dismiss();
                                                        if (statis) {
                                                            Properties properties = Analytics
                                                                    .createProperties(
                                                                            "record-plugin-load-end");
                                                            properties.put("succ", succ);
                                                            Analytics.getInstance()
                                                                    .sendProperties(properties);
                                                        }
                                                        if (succ) {
                                                            runnable.run();
                                                        } else {
                                                            Toast.makeText
                                                                    (PublishTopicActivity
                                                                                    .this,
                                                                            "加载视频插件失败",
                                                                            Toast
                                                                                    .LENGTH_SHORT)
                                                                    .show();
                                                        }
                                                    }
                                                });
                                    }

                                    @Override
                                    public void onCancel() {
                                        if (statis) {
                                            Properties properties = Analytics.createProperties(
                                                    "cancel-no-wifi");
                                            Analytics.getInstance().sendProperties(properties);
                                        }
                                        mDialog.dismiss();
                                    }
                                });
                        // Returning here keeps the load below from starting before the user
                        // confirms.
                        return;
                    }

                    mDialog.setCancelable(true);
                    mDialog.setCanceledOnTouchOutside(false);
                    mDialog.show(this, "加载视频插件中...");
                }

                // Also reached for result 2, where no dialog was shown before loading.
                VideoLibLoader.getInstance().load(info.videosourl, info.videosomd5,
                        new VideoLibLoader.LoadCallback() {
                            @Override
                            public void onLoadFinished(boolean succ) {
                                Logger.i(TAG, "1 load video plugin succ " + succ);

                                if (statis) {
                                    Properties properties = Analytics.createProperties(
                                            "record-plugin-load-end");
                                    properties.put("succ", succ);
                                    Analytics.getInstance().sendProperties(properties);
                                }
                                mDialog.dismiss();
                                if (succ) {
                                    runnable.run();
                                } else {
                                    Toast.makeText(PublishTopicActivity.this,
                                            "加载视频插件失败",
                                            Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
            }
        }
    } //  ensureVideoPlugin

    /**
     * Adds this screen's themed views; the tag and app category buttons get the unselected styling
     * while tagId is 0 or below and the selected styling otherwise, matching onTagSelected.
     */
    @Override
    protected void applyTheme(a_2 builder) {
        super.applyTheme(builder);

        builder.ch(IdRes.root_view, ColorRes.backgroundDefault)
                .ch(IdRes.rly_selector, ColorRes.backgroundDim4)
                .b(titleEdit, android.R.attr.textColorPrimary)
                .b(contentEdit, android.R.attr.textColorPrimary)
                .c(titleEdit, android.R.attr.textColorHint)
                .c(contentEdit, android.R.attr.textColorHint)
                .ch(IdRes.split_title, ColorRes.splitColor)
                .ch(IdRes.split_content, ColorRes.splitColor)
                .ci(IdRes.img_emotion, ColorRes.drawableTopicEmotion)
                .ci(IdRes.img_photo, ColorRes.drawableTopicCamera)
                .ci(IdRes.img_video, ColorRes.drawableTopicVideo);

        if (tagId <= 0) {
            builder.q(tagSelectButton, ColorRes.backgroundButtonGrayTag)
                    .b(tagSelectButton, ColorRes.textColorGray)
                    .q(appSelectButton, ColorRes.backgroundButtonGrayTag)
                    .b(appSelectButton, ColorRes.textColorGray);
        } else {
            builder.q(tagSelectButton, ColorRes.backgroundButtonTag)
                    .b(tagSelectButton, android.R.attr.textColorPrimaryInverse)
                    .q(appSelectButton, ColorRes.backgroundButtonTag)
                    .b(appSelectButton, android.R.attr.textColorPrimaryInverse);
        }
    }

    @Override
    protected void onThemeChanged(int themeId) {
        super.onThemeChanged(themeId);

        if (facePanel != null) {
            facePanel.NY();
        }
    }

    /**
     * Applies a color matrix that adds brightness to red, green and blue and leaves alpha;
     * brightness 20 turns a pixel of 100,100,100 into 120,120,120, with results clamped at 255.
     */
    private void setGrayscale(ImageView imageView, int brightness) {
        ColorMatrix cMatrix = new ColorMatrix();
        cMatrix.set(new float[]{
                1, 0, 0, 0, brightness,
                0, 1, 0, 0, brightness,
                0, 0, 1, 0, brightness,
                0, 0, 0, 1, 0});

        imageView.setColorFilter(new ColorMatrixColorFilter(cMatrix));
    }

    /**
     * Adapter for the reminded-user strip; it reads the outer remindUsers on every call, so it
     * follows replacements of that list.
     */
    private class RemindUserAdapter extends BaseAdapter {
        private Context mContext;
        private int brightness = 0;
        private int tintColor = 0;

        public RemindUserAdapter(Context context) {
            mContext = context;
            // Brightness is read once, when the adapter is created in findViews.
            brightness = d.z(context, ColorRes.valBrightness);
            tintColor = d.getColor(context, ColorRes.bgColorMask);
        }

        @Override
        public int getCount() {
            return remindUsers.size();
        }

        @Override
        public Object getItem(int position) {
            return remindUsers.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled views are reused, and the row layout's root is cast to PaintView.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(LayoutRes.item_pic_preview, parent, false);
            }

            PaintView imageView = (PaintView) convertView;
            imageView
                    .radius(ScreenUtils.dipToPx(mContext, 3))
                    .border(d.getColor(mContext, ColorRes.backgroundDim5), ScreenUtils.dipToPx(mContext, 1))
                    .placeHolder(d.isDayMode() ? DrawableRes.place_holder_normal : DrawableRes.place_holder_night_normal);

            UserBaseInfo info = (UserBaseInfo) getItem(position);
            // Clearing the URI first stops a recycled view from showing the previous user's avatar
            // while the new one loads.
            imageView.setUri(null).load();
            imageView.setUri(ImageUtils.parseUri(info.avatar), Config.NetFormat.FORMAT_160).load();
            setGrayscale(imageView, brightness);

            return convertView;
        }
    }

    /**
     * Sets its label to the normal color whenever the text is non-empty; clearing the field does
     * not bring the error color back.
     */
    private class TextColorWatcher implements TextWatcher {
        private TextView targetView;
        public TextColorWatcher(TextView textView) {
            targetView = textView;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (s.length() > 0) {
                targetView.setTextColor(d.getColor(activity, ColorRes.normalTextColorSecondary));
            }
        }
    }
}

/*
 * Hosts the shared screen for composing a forum topic in three edit modes: plain text with a photo
 * or video wall, a rich hybrid editor, and an app-listing form. It validates input, uploads media
 * and keeps drafts, and leaves the final request to a subclass's doSubmit. onCreate reads
 * permissions, tags and mentioned users from the intent or saved state, binds views, wires
 * listeners and loads a captcha, which must succeed before submit is enabled. Submitting validates
 * the active mode, then chains uploads through onRequestDone, which tells them apart by the
 * request type set on each uploader (1 photos, 11 video cover, 12 video, 13 logo), and calls
 * doSubmit when the chain ends. Drafts live under the key a subclass returns from getDraftKey:
 * they are read at startup, written on destroy unless a submit succeeded, and dropped after picker
 * results.
 */
package com.welvavan.ui.bbs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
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
import com.welvavan.AppPaths;
import com.welvavan.bbs.R;
import com.welvavan.data.HTUploadInfo;
import com.welvavan.data.LoginUserInfo;
import com.welvavan.data.TagInfo;
import com.welvavan.data.UserBaseInfo;
import com.welvavan.data.UserManager;
import com.welvavan.data.topic.TopicDraft;
import com.welvavan.framework.AppFramework;
import com.welvavan.framework.base.image.Config;
import com.welvavan.framework.base.image.PaintView;
import com.welvavan.framework.base.image.PipelineView;
import com.welvavan.framework.base.json.JsonHelper;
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
import com.welvavan.http.other.UploadManager;
import com.welvavan.http.other.VideoUploadManager;
import com.welvavan.logger.Logger;
import com.welvavan.module.picture.PictureUnit;
import com.welvavan.module.picture.VideoUnit;
import com.welvavan.module.topic.CreatePowerInfo;
import com.welvavan.ui.base.HTBaseActivity;
import com.welvavan.ui.itemadapter.TagAdapter;
import com.welvavan.utils.ActivityUtils;
import com.welvavan.utils.AppSettings;
import com.welvavan.utils.ErrorMessages;
import com.welvavan.utils.PhotoSelectHelper;
import com.welvavan.utils.PreferenceHelper;
import com.welvavan.utils.UtilsMenu;
import com.welvavan.utils.VideoImageCache;
import com.welvavan.video.camera.VideoLibLoader;
import com.welvavan.widget.LanguageSelector;
import com.welvavan.widget.emoInput.EmojiManager;
import com.welvavan.widget.emoInput.FaceItem;
import com.welvavan.widget.emoInput.FacePanelView;
import com.welvavan.widget.emoInput.ThemedFacePanelView;
import com.welvavan.widget.listview.GridViewNotScroll;
import com.welvavan.widget.photowall.PhotoWall;
import com.welvavan.widget.photowall.PhotoWall2;
import com.welvavan.widget.photowall.VideoWall;
import com.welvavan.widget.richtext.RichTextEditor;
import com.welvavan.widget.textview.EmojiEditText;
import com.welvavan.widget.textview.FilterCheckedTextView;
import com.welvavan.widget.textview.PreOrPostfixTextView;
import com.simple.colorful.d;
import com.simple.colorful.a.a_2;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 发布帖子的基类页面, 普通帖子、混合帖子和应用帖子
 */
public abstract class PublishTopicBaseActivity extends HTBaseActivity
		implements
			OnClickListener,
			OnTouchListener,
			TagAdapter.TagSelectListener,
			FacePanelView.OnFaceClickListener,
			PhotoWall.OnSelectPageListener
{
	private static final String TAG = "PublishTopicBaseActivity";

	/**
	 * Extra and saved-state key for users who are pre-selected for mention; these users are drawn
	 * masked in the avatar strip and cannot be removed from it.
	 */
	protected static final String reservedSelectedKey = "EXTRA_RESERVED_SELECTED";
	/**
	 * 草稿键值
	 */
	private static final String draftKey = "draft";
	private static final String catIdKey = "cat_id";
	private static final String videoPowerKey = "video_power";
	private static final String richPowerKey = "rich_power";
	private static final String tagListKey = "taglist";
	public static final String appPowerKey = "app_power";
	/**
	 * Key used for the mention list's intent extra and saved-state entry, and also for reading
	 * picker results out of returned intents (users for request 532, pictures for 534, 536 and
	 * 537).
	 */
	private static final String currentSelectedKey = "EXTRA_CURRENT_SELECTED";

	private Activity activity;

	protected Button languageButton;
	protected LinearLayout languageChoiceLayout;
	protected Button appSelectButton;
	protected RadioButton chineseRadio;
	protected RadioButton englishRadio;
	protected RadioButton otherRadio;
	protected LanguageSelector languageSelector;

	protected PictureUnit appLogo;

	protected long catId;
	/**
	 * Selected tag id. 0 means no tag is chosen, which checkTagMissing and validateAppTopic reject
	 * whenever the tag list is non-empty, and which applyTheme uses to pick the grey tag-button
	 * style.
	 */
	protected long tagId = 0;
	private LoadingDialog loadingDialog;

	/**
	 * Permission flags read from the intent; only the value 1 counts as granted. videoPower 1
	 * shows the video button, and richPower or appPower 1 adds the mode filter to the title bar.
	 */
	protected int videoPower = 0;
	protected int richPower = 0;
	protected int appPower = 0;
	/**
	 * Selectable tags. A null or empty list hides both tag buttons and drops the tag requirement
	 * on submit.
	 */
	protected ArrayList<TagInfo> tags = null;

	private HListView remindList;
	protected ScrollView normalScroll;

	protected View appTopicView;
	protected View normalTopicView;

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
	protected HListView screenshotList;

	protected TextView pictureSizeWarning;
	protected PreOrPostfixTextView introduceWordCount;

	protected PicturePreviewAdapter picturePreviewAdapter;

	protected AppScreenshotAdapter screenshotAdapter;
	protected TextView wordCountHint;
	protected EmojiEditText contentEdit;
	protected PaintView patchImage;
	protected EditText patchEdit;
	protected LinearLayout titleLayout;
	protected LinearLayout photoContainer, videoContainer;
	protected LinearLayout remindLayout;

	protected RelativeLayout contentLayout;
	protected RelativeLayout patchLayout;
	protected RelativeLayout tagLayout;
	protected ThemedFacePanelView facePanel;
	protected ImageView photoButton, emotionButton, videoButton;
	protected ImageView remindButton;
	protected PhotoWall2 photoWall;
	protected VideoWall videoWall;
	protected Button selectButton;
	protected GridViewNotScroll tagGrid;
	protected TagAdapter tagAdapter;
	protected RichTextEditor richEditor;
	protected EditText titleEdit;

	/**
	 * 图片上传
	 */
	protected UploadManager photoUploader = new UploadManager();

	/**
	 * 视频封面上传
	 */
	protected UploadManager videoCoverUploader = new UploadManager();

	/**
	 * 视频上传
	 */
	protected VideoUploadManager videoUploader = new VideoUploadManager();

	/**
	 * logo上传
	 */
	protected UploadManager logoUploader = new UploadManager();

	/**
	 * 验证码获取
	 */
	protected TagListRequest captchaRequest = new TagListRequest();

	/**
	 * 最大内容长度
	 */
	protected final int maxContentLength = 2000;

	/**
	 * 最大介绍长度
	 */
	protected final int maxIntroduceLength = 1800;

	/**
	 * 超过此字数时显示剩余字数
	 */
	protected final int wordCountThreshold = 10;

	/**
	 * Set when a photo-wall picker result arrives, so that the following onResume, which Android
	 * runs after onActivityResult, keeps the photo container open instead of hiding it; onResume
	 * then resets the flag.
	 */
	private boolean returnedFromPicker = false;

	/**
	 * Current edit mode, one of the publish-menu values. Every branch that picks editors, photo
	 * lists or submit paths compares against it.
	 */
	protected int editMode = UtilsMenu.MENU_PUBLISH_TOPIC_LIST.NORMAL_EDIT.Value();

	/**
	 * Ids of reservedUsers, built once in loadInitialData. It stays null when there are no
	 * reserved users, so readers test it with isEmpty first.
	 */
	private Set<Long> reservedUserIds;

	protected ArrayList<UserBaseInfo> reservedUsers;

	/**
	 * Together with preSubmitted, decides in onDestroy whether the draft is saved, cleared or
	 * kept; subclasses set both through setSubmitSucceeded and setPreSubmitted.
	 */
	protected boolean submitSucceeded = false;
	protected boolean preSubmitted = false;
	/**
	 * Users chosen for mention. onCreate may replace this with a null list from the intent or
	 * bundle, and loadInitialData turns null back into an empty list before any adapter reads it.
	 */
	protected ArrayList<UserBaseInfo> currentSelected = new ArrayList<>();

	/**
	 * 混合编辑插入的图片数量
	 */
	protected int hybridImageCount = 0;

	/**
	 * 为1时按发帖统计, 否则按回帖统计
	 */
	protected int topicType = 0;

	/**
	 * When true, the hybrid picker limits new images by hybridImageCount and gets no preselection,
	 * the logo and screenshot checks count all pictures instead of only those with local files,
	 * and emptying the photo wall does not bring back the video button.
	 */
	protected boolean appMode = false;

	/**
	 * Restores setup from the bundle when the activity is recreated, otherwise from the intent.
	 * The init calls run in a fixed order: the title bar reads richPower and appPower, listeners
	 * need bound views, and loadInitialData (captcha, adapters, draft) needs both.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		activity = this;
		loadingDialog = new LoadingDialog(this);
		setContentView(R.layout.activity_publish_topic);
		if (savedInstanceState == null) {
			catId = getIntent().getLongExtra(catIdKey, 0);
			videoPower = getIntent().getIntExtra(videoPowerKey, 0);
			richPower = getIntent().getIntExtra(richPowerKey, 0);
			appPower = getIntent().getIntExtra(appPowerKey, 0);
			// getExtras can be null when the intent carries no extras, so the tag list is only
			// read when extras exist.
			if (getIntent().getExtras() != null) {
				tags = getIntent().getExtras().getParcelableArrayList(tagListKey);
			}
			currentSelected = getIntent().getParcelableArrayListExtra(currentSelectedKey);
			reservedUsers = getIntent().getParcelableArrayListExtra(reservedSelectedKey);
		} else {
			catId = savedInstanceState.getLong(catIdKey, 0);
			videoPower = savedInstanceState.getInt(videoPowerKey, 0);
			richPower = savedInstanceState.getInt(richPowerKey, 0);
			appPower = savedInstanceState.getInt(appPowerKey, 0);
			tags = savedInstanceState.getParcelableArrayList(tagListKey);
			currentSelected = savedInstanceState.getParcelableArrayList(currentSelectedKey);
			reservedUsers = savedInstanceState.getParcelableArrayList(reservedSelectedKey);
		}

		initTitleBar();
		bindViews();
		setupListeners();
		loadInitialData();
	}

	/**
	 * Replaces the back icon with a submit button. The mode filter appears only when rich or app
	 * editing is permitted; it starts on normal editing and lists only the modes
	 * getPublishTopicMenus allows for the two flags.
	 */
	private void initTitleBar()
	{
		setTitleText("发布新话题");

		titleBackView.setVisibility(View.GONE);
		titleRightIcon.setVisibility(View.GONE);
		titleRightButton.setVisibility(View.VISIBLE);
		titleRightButton.setText("提交");
		titleRightButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onSubmitClicked();
			}
		});

		if (richPower != 1 && appPower != 1) {
			showTitleFilter(false);
		} else {
			showTitleFilter(true);
			titleFilterView.setText("发布新话题");
			titleFilterView.setCheckedFilter(UtilsMenu.MENU_PUBLISH_TOPIC_LIST.NORMAL_EDIT.Value());
			titleFilterView.setFilterItems(UtilsMenu.getPublishTopicMenus(richPower, appPower));
			titleFilterView.setOnFilterSelectedListener(new FilterCheckedTextView.OnFilterSelectedListener()
			{
				@Override
				public void onFilterSelected(int value)
				{
					// Ignores reselecting the current mode, so content is not migrated twice. A
					// real switch calls refreshEditorContent, which moves text between the normal
					// and hybrid editors and then relays out the screen for every mode, app mode
					// included.
					if (editMode != value) {
						editMode = value;
						refreshEditorContent();
					}
				}
			});
		}
	}

	/**
	 * 按当前编辑模式(混合,android,普通编辑)提交内容
	 */
	private void onSubmitClicked()
	{
		// Hybrid and normal modes validate and submit directly, and app mode goes through the
		// app-form checks. Any value other than hybrid or app falls to the normal path.
		if (UtilsMenu.MENU_PUBLISH_TOPIC_LIST.HYBRID_EDIT.Value() == editMode) {
			submitHybridTopic();
		} else if (UtilsMenu.MENU_PUBLISH_TOPIC_LIST.APP_EDIT.Value() == editMode) {
			validateAppTopic();
		} else {
			submitNormalTopic();
		}
	}

	/**
	 * Looks up every view of activity_publish_topic once. The rest of the class uses these fields
	 * without null checks, so each id here must exist in that layout.
	 */
	private void bindViews()
	{
		richEditor = (RichTextEditor) findViewById(R.id.hybrid_edit);
		normalScroll = (ScrollView) findViewById(R.id.normal_edit);
		titleLayout = (LinearLayout) findViewById(R.id.ly_title);
		contentLayout = (RelativeLayout) findViewById(R.id.rly_content);
		titleEdit = (EditText) findViewById(R.id.title_Text);
		wordCountHint = (TextView) findViewById(R.id.hint_text);
		contentEdit = (EmojiEditText) findViewById(R.id.content_text);
		patchLayout = (RelativeLayout) findViewById(R.id.rly_patcha);
		patchImage = (PaintView) findViewById(R.id.iv_patch);
		patchEdit = (EditText) findViewById(R.id.tv_patch);
		remindList = (HListView) findViewById(R.id.list_reminds);

		photoContainer = (LinearLayout) findViewById(R.id.ly_photo_ctx);
		videoContainer = (LinearLayout) findViewById(R.id.ly_video_ctx);

		remindLayout = (LinearLayout) findViewById(R.id.ly_remind);

		facePanel = (ThemedFacePanelView) findViewById(R.id.facepanel);
		photoButton = (ImageView) findViewById(R.id.img_photo);
		emotionButton = (ImageView) findViewById(R.id.img_emotion);
		videoButton = (ImageView) findViewById(R.id.img_video);
		remindButton = (ImageView) findViewById(R.id.img_remind);
		photoWall = (PhotoWall2) findViewById(R.id.photowall2);
		videoWall = (VideoWall) findViewById(R.id.videowall);
		tagLayout = (RelativeLayout) findViewById(R.id.rl_tag_ctx);
		tagGrid = (GridViewNotScroll) findViewById(R.id.grid_tag);
		selectButton = (Button) findViewById(R.id.btn_select);

		normalTopicView = findViewById(R.id.rly_normal_topic_view);
		appTopicView = findViewById(R.id.scroll_app_topic_view);

		normalSelector = (LinearLayout) findViewById(R.id.ll_normal_selector);
		appSelector = (RelativeLayout) findViewById(R.id.rly_app_selector);

		appTitleLabel = (TextView) findViewById(R.id.tv_app_title);
		appTitleEdit = (EditText) findViewById(R.id.edt_app_title);

		appVersionLabel = (TextView) findViewById(R.id.tv_app_version);
		appVersionEdit = (EditText) findViewById(R.id.edt_app_version);

		appSizeLabel = (TextView) findViewById(R.id.tv_app_size);
		appSizeEdit = (EditText) findViewById(R.id.edt_app_size);

		appSystemLabel = (TextView) findViewById(R.id.tv_app_system);
		appSystemEdit = (EditText) findViewById(R.id.edt_app_system);

		appLinkLabel = (TextView) findViewById(R.id.tv_app_link);
		appLinkEdit = (EditText) findViewById(R.id.edt_app_link);

		appLogoLabel = (TextView) findViewById(R.id.tv_app_logo);
		appLogoView = (PipelineView) findViewById(R.id.img_app_logo);

		appScreenshotLabel = (TextView) findViewById(R.id.tv_app_screenshot);
		screenshotList = (HListView) findViewById(R.id.hlv_screenshot);
		pictureSizeWarning = (TextView) findViewById(R.id.tv_picture_size_legality);

		appIntroduceEdit = (EditText) findViewById(R.id.edt_app_introduce);
		introduceWordCount = (PreOrPostfixTextView) findViewById(R.id.tv_app_introduce_left_word_count);

		languageButton = (Button) findViewById(R.id.btn_app_language);
		appSelectButton = (Button) findViewById(R.id.btn_app_select);

		languageChoiceLayout = (LinearLayout) findViewById(R.id.ll_app_language_choice);
		chineseRadio = (RadioButton) findViewById(R.id.rb_language_chines);
		englishRadio = (RadioButton) findViewById(R.id.rb_language_english);
		otherRadio = (RadioButton) findViewById(R.id.rb_language_other);

		// The selector callback restyles the language button once a language radio is picked,
		// replacing the warning colour validateAppTopic may have set on it.
		languageSelector = new LanguageSelector(new LanguageSelector.LanguageSelectorCallback()
		{
			@Override
			public void onLanguageSelected(View view)
			{
				languageButton.setBackgroundDrawable(d.w(activity, R.attr.backgroundButtonTag));
				languageButton.setTextColor(d.getColor(activity, R.attr.publish_topic_language_selected));
			}
		});

		// Both adapters are created here because setupListeners, called next, attaches the tag
		// listener, and the mention-list click handler notifies picturePreviewAdapter.
		picturePreviewAdapter = new PicturePreviewAdapter(this);
		tagAdapter = new TagAdapter<>(this);
	}

	/**
	 * Routes most clicks and touches to this activity's onClick and onTouch, which switch on the
	 * view id. The anonymous listeners below cover the captcha image, the mention list, the photo
	 * and video walls, and the app-form fields.
	 */
	private void setupListeners()
	{
		setupEditorListeners();

		patchEdit.setOnClickListener(this);
		patchLayout.setOnClickListener(this);
		photoButton.setOnClickListener(this);
		emotionButton.setOnClickListener(this);
		remindButton.setOnClickListener(this);
		videoButton.setOnClickListener(this);
		selectButton.setOnClickListener(this);
		patchEdit.setOnTouchListener(this);

		facePanel.setOnFaceClickListener(this);

		patchImage.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Tapping the captcha image requests a new one, which disables submit again until
				// the new captcha arrives.
				loadCaptcha();
			}
		});

		remindList.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// Positions index currentSelected because the list's adapter shows that list. A
				// user whose userID also appears in reservedUsers is kept, and a toast says it
				// cannot be removed.
				UserBaseInfo removingInfo = currentSelected.get(position);
				UserBaseInfo oriInfo = findSameUser(reservedUsers, removingInfo);
				if (oriInfo == null) {
					currentSelected.remove(position);
					picturePreviewAdapter.notifyDataSetChanged();
					// The mention row stays visible while either list has users; for example,
					// after the last chosen user is removed it stays if one reserved user remains.
					if (CollectionUtils.isEmpty(currentSelected) && CollectionUtils.isEmpty(reservedUsers)) {
						remindLayout.setVisibility(View.GONE);
					} else {
						remindLayout.setVisibility(View.VISIBLE);
					}
				} else {
					AppHelper.showToast(activity, activity.getResources().getString(R.string.reminds_cannont_remove));
				}
			}
		});

		photoWall.setOnItemClickListener(new PhotoWall2.OnItemClickListener()
		{
			@Override
			public void onItemClick(final PictureUnit photo, final int index)
			{
				// Wall edits are ignored while the submit button is disabled, which is the case
				// while the captcha loads and after a submit path has started.
				if (titleRightButton.isEnabled()) {
					photoWall.removePhoto(photo, index);
				}
			}

			@Override
			public void onAddClick()
			{
				if (titleRightButton.isEnabled()) {
					photoWall.openGallery(topicType);
					logPhotoSelect();
				}
			}
		});

		photoWall.setOnCountChangedListener(new PhotoWall2.OnCountChangedListener()
		{
			@Override
			public void onCountChanged(int count)
			{
				// Photos and video are exclusive in normal mode. Emptying the photo wall brings
				// the video button back, but only with video permission and outside app mode.
				if (1 == videoPower && count <= 0 && videoButton != null && !appMode) {
					videoButton.setVisibility(View.VISIBLE);
				}
			}
		});

		videoWall.setOnItemClickListener(new VideoWall.OnItemClickListener()
		{
			@Override
			public void onItemClick(final VideoUnit unit, final int index)
			{
				if (titleRightButton.isEnabled()) {
					// Playback needs the video plugin: ensureVideoPlugin may download it first and
					// starts the player only once loading succeeds.
					ensureVideoPlugin(new Runnable()
					{
						@Override
						public void run()
						{
							AppHelper.playVideo(activity, unit.localPath);
						}
					}, false);
				}
			}

			@Override
			public void onAddClick()
			{
				if (titleRightButton.isEnabled()) {
					AppHelper.openVideoRecorder(activity);
				}
			}
		});

		videoWall.setOnCountChangedListener(new VideoWall.OnCountChangedListener()
		{
			@Override
			public void onCountChanged(int count)
			{
				// Emptying the video wall brings the photo button back.
				if (count <= 0 && photoButton != null) {
					photoButton.setVisibility(View.VISIBLE);
				}
			}
		});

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

		// Each watcher restores its label's normal colour once the field has text, replacing the
		// warning colour validateAppTopic set.
		appTitleEdit.addTextChangedListener(new TextColorWatcher(appTitleLabel));
		appVersionEdit.addTextChangedListener(new TextColorWatcher(appVersionLabel));
		appSizeEdit.addTextChangedListener(new TextColorWatcher(appSizeLabel));
		appSystemEdit.addTextChangedListener(new TextColorWatcher(appSystemLabel));
		appLinkEdit.addTextChangedListener(new TextColorWatcher(appLinkLabel));
		appIntroduceEdit.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{

			}

			@Override
			public void afterTextChanged(Editable s)
			{
				if (s.length() > 0) {
					appIntroduceEdit.setHintTextColor(d.getColor(activity, R.attr.normalTextColorQuartus));
				}

				// Counts with countChars, so letters count half. For example, 22 letters count as
				// 11, which is above the threshold of 10 and shows 1800 − 11 = 1789 left; 10 or
				// fewer hide the counter.
				int leftCount = maxIntroduceLength - countChars(s.toString());
				if (countChars(s.toString()) > wordCountThreshold) {
					introduceWordCount.setVisibility(View.VISIBLE);
					introduceWordCount.setContentText(String.valueOf(leftCount));
				} else {
					introduceWordCount.setVisibility(View.GONE);
				}
			}
		});

		appSelectButton.setOnClickListener(this);
		languageButton.setOnClickListener(this);
		appLogoView.setOnClickListener(this);
	}

	/**
	 * The request types let onRequestDone tell whose upload finished, so they must stay distinct.
	 * Mention lists are normalised, then the captcha, mention row, tag buttons, language radios
	 * and screenshot list (at most 8 pictures) are set up. The draft is applied last so that
	 * applyDraft finds every view and adapter ready.
	 */
	private void loadInitialData()
	{
		photoUploader.setRequestType(1);
		videoCoverUploader.setRequestType(11);
		videoUploader.setRequestType(12);
		logoUploader.setRequestType(13);

		if (currentSelected == null) {
			currentSelected = new ArrayList<>();
		}

		if (!CollectionUtils.isEmpty(reservedUsers)) {
			reservedUserIds = new HashSet<>();
			for (UserBaseInfo info : reservedUsers) {
				reservedUserIds.add(info.userID);
			}
		}

		loadCaptcha();
		initRemindList();
		refreshTagVisibility();

		languageSelector.bindRadios(chineseRadio, englishRadio, otherRadio);

		screenshotAdapter = new AppScreenshotAdapter(activity);
		screenshotAdapter.setMaxSelectCount(8);
		screenshotList.setAdapter(screenshotAdapter);

		loadDraft();

		ActivityUtils.addActivity(this);
	}

	private void setupEditorListeners()
	{
		// In hybrid mode the rich editor reports its length, and the hint appears above 10
		// characters; for example, 1995 shows 5 left. Text beyond 2000 is rejected by
		// submitHybridTopic rather than trimmed here.
		richEditor.setTextLengthListener(new RichTextEditor.TextLengthListener()
		{
			@Override
			public void onTextLengthChanged(int count)
			{
				if (count > wordCountThreshold) {
					wordCountHint.setVisibility(View.VISIBLE);
					wordCountHint.setText("还可以输入" + String.valueOf(maxContentLength - count) + "个字符");
				} else {
					wordCountHint.setVisibility(View.GONE);
				}
			}
		});

		richEditor.setEditorTouchListener(new RichTextEditor.EditorTouchListener()
		{
			@Override
			public void onEditorTouched()
			{
				// Touching the rich editor closes the emoji panel and the tag picker.
				facePanel.setVisibility(View.GONE);
				tagLayout.setVisibility(View.GONE);
			}
		});

		richEditor.setTitleFocusListener(new RichTextEditor.TitleFocusListener()
		{
			@Override
			public void onTitleFocusChanged(boolean hasFocus)
			{
				// Title focus in either editor goes through onEditorFocusChanged, which disables
				// emoji input and, in hybrid mode, photo insertion.
				onEditorFocusChanged(hasFocus);
			}
		});

		titleLayout.setOnClickListener(this);
		contentLayout.setOnClickListener(this);

		titleEdit.setOnClickListener(this);
		titleEdit.setOnTouchListener(this);

		contentEdit.setOnClickListener(this);
		contentEdit.setOnTouchListener(this);

		titleEdit.setOnFocusChangeListener(new OnFocusChangeListener()
		{
			@Override
			public void onFocusChange(View v, boolean hasFocus)
			{
				onEditorFocusChanged(hasFocus);
			}
		});

		// Enforces the 2000-character limit on the normal content box: it updates the hint and
		// cuts any excess that was typed or pasted.
		contentEdit.addTextChangedListener(new TextWatcher()
		{
			private CharSequence text;
			private int remainingCount;
			private int selectionStart;
			private int selectionEnd;

			public void afterTextChanged(Editable arg0)
			{
				text = arg0;
				selectionStart = contentEdit.getSelectionStart();
				selectionEnd = contentEdit.getSelectionEnd();

				// The remaining count is clamped at 0, so a 2003-character text shows 0 before the
				// trim below.
				if (text.length() > maxContentLength) {
					remainingCount = 0;
				} else {
					remainingCount = maxContentLength - (text.length());
				}

				if (text.length() > wordCountThreshold) {
					wordCountHint.setText("还可以输入" + String.valueOf(remainingCount) + "个字符");
					wordCountHint.setVisibility(View.VISIBLE);
				} else if (tags != null && tags.size() > 0) {
					wordCountHint.setVisibility(View.INVISIBLE);
				} else {
					wordCountHint.setVisibility(View.INVISIBLE);
				}

				// Removes the excess just before the cursor, where new text went in. With 2003
				// characters and the cursor at 1500, the excess is 3, so 1497 to 1500 is deleted
				// and the cursor moves to 1497. If the cursor is nearer the start than the excess,
				// the tail from 2000 is cut instead. Setting the text runs this watcher again, but
				// the length is then 2000, so nothing more is trimmed.
				if (text.length() > maxContentLength) {
					int excess = text.length() - maxContentLength;
					int start = selectionStart >= excess ? selectionStart - excess : maxContentLength;
					arg0.delete(start, start + excess);
					int tempSelection = Math.min(selectionStart, start);
					contentEdit.setTextKeepState(arg0);
					contentEdit.setText(arg0);
					contentEdit.setSelection(tempSelection);
				}
			}

			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3)
			{

			}

			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3)
			{

			}
		});
	}

	/**
	 * 根据视频权限和标签列表, 刷新按钮的显示隐藏
	 */
	private void refreshTagVisibility()
	{
		// Runs once at startup. The video button follows videoPower, both tag buttons follow
		// whether tags exist, and the tag grid gets its adapter; the adapter's data is filled only
		// when a tag button is clicked.
		videoButton.setVisibility(View.GONE);
		if (1 == videoPower) {
			videoButton.setVisibility(View.VISIBLE);
		}
		photoWall.setShowText(true);

		if (tags != null && tags.size() > 0) {
			selectButton.setVisibility(View.VISIBLE);
			appSelectButton.setVisibility(View.VISIBLE);
		} else {
			selectButton.setVisibility(View.GONE);
			appSelectButton.setVisibility(View.GONE);
		}

		tagGrid.setAdapter(tagAdapter);
	}

	/**
	 * 在混合编辑和普通编辑之间切换时, 迁移标题、内容和图片
	 */
	private void refreshEditorContent()
	{
		// Faces are drawn 22 dp wide when plain text is rebuilt into emoji spans. Going to hybrid
		// copies the title and text but clears the photo and video walls instead of moving them.
		// Going to normal copies the title and text and moves the rich editor's photos onto the
		// photo wall. App mode changes no content, only the layout.
		int faceWidth = ScreenUtils.dipToPx(this, 22);

		if (UtilsMenu.MENU_PUBLISH_TOPIC_LIST.HYBRID_EDIT.Value() == editMode) {
			// 从普通编辑切换到混合编辑

			// 插入标题
			richEditor.setTitle(titleEdit.getText().toString());

			// 插入文字
			String detail = contentEdit.getText().toString();
			// Whitespace-only text becomes empty; any other text is rebuilt as emoji spans.
			if (!CollectionUtils.isEmpty(detail.trim())) {
				richEditor
						.getContentEdit().setText(
								CollectionUtils.isEmpty(detail) ?
										detail :
										EmojiManager.getInstance().buildSpannable(
												this, detail, faceWidth, 0));
			} else {
				richEditor.getContentEdit().setText("");
			}

			// 清空图片
			photoWall.clear();

			// 清空视频
			videoWall.clear();
		} else if (UtilsMenu.MENU_PUBLISH_TOPIC_LIST.NORMAL_EDIT.Value() == editMode) {
			// 从混合编辑切换到普通编辑
			// 标题
			titleEdit.setText(richEditor.getTitle());

			// 内容
			String detail = richEditor.getPlainText();
			if (!CollectionUtils.isEmpty(detail.trim())) {
				contentEdit
						.setText(
								CollectionUtils.isEmpty(detail) ?
										detail :
										EmojiManager.getInstance().buildSpannable(this, detail, faceWidth, 0));
			} else {
				contentEdit.setText("");
			}

			// 图片
			photoWall.setPhotos(richEditor.getPhotos(), true);
			richEditor.clearPhotosAndImages();
		}

		updateLayoutByMode();
	}

	/**
	 * 根据不同编辑模式,更新布局
	 */
	protected void updateLayoutByMode()
	{
		// Shows either the app form or the normal area, then closes every pop-up panel. In normal
		// mode with video permission, the photo and video buttons exclude each other: a video
		// hides the photo button and photos hide the video button. Without permission only photos
		// are offered, and hybrid mode always shows photo and hides video.
		if (UtilsMenu.MENU_PUBLISH_TOPIC_LIST.APP_EDIT.Value() == editMode) {
			// APP编辑
			normalSelector.setVisibility(View.INVISIBLE);
			selectButton.setVisibility(View.GONE);
			normalTopicView.setVisibility(View.GONE);

			appSelector.setVisibility(View.VISIBLE);
			appTopicView.setVisibility(View.VISIBLE);

			if (tags != null && tags.size() > 0) {
				appSelectButton.setVisibility(View.VISIBLE);
			} else {
				appSelectButton.setVisibility(View.GONE);
			}
		} else {
			// 普通编辑或混合编辑
			normalSelector.setVisibility(View.VISIBLE);
			normalTopicView.setVisibility(View.VISIBLE);

			appSelector.setVisibility(View.GONE);
			appTopicView.setVisibility(View.GONE);

			if (CollectionUtils.isEmpty(currentSelected) && CollectionUtils.isEmpty(reservedUsers)) {
				remindLayout.setVisibility(View.GONE);
			} else {
				remindLayout.setVisibility(View.VISIBLE);
			}

			if (tags != null && tags.size() > 0) {
				selectButton.setVisibility(View.VISIBLE);
			} else {
				selectButton.setVisibility(View.GONE);
			}

			if (UtilsMenu.MENU_PUBLISH_TOPIC_LIST.HYBRID_EDIT.Value() == editMode) {
				// 混合编辑
				photoButton.setVisibility(View.VISIBLE);
				videoButton.setVisibility(View.GONE);
				richEditor.setVisibility(View.VISIBLE);
				normalScroll.setVisibility(View.GONE);
			} else {
				// 普通编辑
				richEditor.setVisibility(View.GONE);
				normalScroll.setVisibility(View.VISIBLE);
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
			}
		}

		facePanel.setVisibility(View.GONE);
		photoContainer.setVisibility(View.GONE);
		videoContainer.setVisibility(View.GONE);
		tagLayout.setVisibility(View.GONE);
		languageChoiceLayout.setVisibility(View.GONE);
	}

	/**
	 * Each resume closes the emoji panel and, unless a photo picker result just arrived, the photo
	 * container. It then shows the mention row if any chosen or reserved users exist, for example
	 * after returning from the mention selector.
	 */
	@Override
	protected void onResume()
	{
		super.onResume();

		if (!returnedFromPicker) {
			photoContainer.setVisibility(View.GONE);
		}

		facePanel.setVisibility(View.GONE);
		returnedFromPicker = false;

		if (CollectionUtils.isEmpty(currentSelected) && CollectionUtils.isEmpty(reservedUsers)) {
			remindLayout.setVisibility(View.GONE);
		} else {
			remindLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Saves exactly the values onCreate reads back from a non-null bundle, under the same keys.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		outState.putLong(catIdKey, catId);
		outState.putInt(videoPowerKey, videoPower);
		outState.putInt(richPowerKey, richPower);
		outState.putInt(appPowerKey, appPower);
		outState.putParcelableArrayList(tagListKey, tags);
		outState.putParcelableArrayList(currentSelectedKey, currentSelected);
		outState.putParcelableArrayList(reservedSelectedKey, reservedUsers);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onStart()
	{
		super.onStart();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
	}

	/**
	 * Without a successful submit, the draft is saved. After a success it is cleared, unless
	 * preSubmitted is set, which keeps it. saveDraft and clearDraft do nothing when getDraftKey
	 * returns an empty key.
	 */
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		if (!submitSucceeded) {
			// 保存草稿
			saveDraft();
		} else if (!preSubmitted) {
			// 清空草稿, 预提交时保留
			clearDraft();
		}
		hideKeyboard();
	}

	private void initRemindList()
	{
		remindList.setVisibility(View.VISIBLE);
		remindList.setAdapter(picturePreviewAdapter);
	}

	/**
	 * Disables submit until the request returns status 1; then the returned string is shown as the
	 * captcha image and submit is enabled. Any other status, or a failed request, shows a network
	 * toast and closes the screen, so the page cannot be used unless this request succeeds.
	 */
	protected void loadCaptcha()
	{
		titleRightButton.setEnabled(false);
		captchaRequest.setCallback(new HttpCallback()
		{
			@Override
			public void onRequestStart(HttpResponse arg0)
			{

			}

			@Override
			public void onRequestFail(HttpResponse arg0)
			{
				showNetworkError();
			}

			@Override
			public void onRequestDone(HttpResponse arg0)
			{
				if (arg0.getStatus() == 1) {
					showCaptcha((String) arg0.getData());
					titleRightButton.setEnabled(true);
				} else {
					showNetworkError();
				}
			}
		});
		captchaRequest.execute();
	}

	private void showCaptcha(String url)
	{
		// An empty address leaves the captcha row's visibility as it was; checkCaptchaEmpty checks
		// input only while the row is visible.
		if (url.length() > 0) {
			patchLayout.setVisibility(View.VISIBLE);
			patchImage
					.setUri(ImageUtils.parseUri(url))
					.placeHolder(d.isDayMode() ? R.drawable.place_holder_normal : R.drawable.place_holder_night_normal)
					.load();
		}
	}

	private void showNetworkError()
	{
		AppHelper.showErrorToast(this, "网络异常，请重试");
		finish();
	}

	/**
	 * 提交混合编辑的帖子
	 */
	private void submitHybridTopic()
	{
		// Checks in order and stops at the first failure: title of 5 to 32 trimmed characters, no
		// <text> or <image> markers, content of 5 to 2000 trimmed characters, captcha, then tag.
		// On success, submit is disabled and uploads start from photo 0, except when getDraftKey
		// is "PublishTopic", where doSubmit runs at once.
		String title = richEditor.getTitle();
		String detail = richEditor.getPlainText();

		if (title.trim().length() < 5) {
			AppHelper.showToast(this, "标题不能少于5个字符");
			reportTitleTooShort();
			return;
		}

		if (title.trim().length() > 32) {
			AppHelper.showToast(this, "标题不能多于32个字符");
			return;
		}

		// 检查内容是否包含保留标签
		if (containsReservedTags(detail)) {
			return;
		}

		if (detail.trim().length() < 5) {
			AppHelper.showToast(this, "内容不能少于5个字符");
			reportContentTooShort();
			return;
		}

		// The toast states the overflow; for example, 2012 trimmed characters reports 12.
		if (detail.trim().length() > maxContentLength) {
			AppHelper.showToast(
					this,
					String.format("内容已经超出%d个字符", detail.trim().length() - maxContentLength));
			return;
		}

		if (checkCaptchaEmpty()) {
			return;
		}

		if (checkTagMissing()) {
			Analytics.getInstance().logEvent("click_publish_topic_not_select_tag");
			return;
		}

		titleRightButton.setEnabled(false);
		ScreenUtils.hideKeyboard(richEditor.getCurrentEdit());

		if (!"PublishTopic".equals(getDraftKey())) {
			uploadPhoto(0);
		} else {
			doSubmit();
		}
	}

	/**
	 * Unlike the other paths, runs every check and colours each failing label, collecting messages
	 * but showing only the first. An empty field can add several messages: an empty version adds
	 * the empty message and then the format one, because the pattern needs at least one digit or
	 * dot. On success with a key other than "PublishTopic", a compressible logo uploads first as
	 * type 13, and its completion starts the screenshot uploads.
	 */
	private void validateAppTopic()
	{
		// Uses find, so the text passes when any part of it starts with one of the listed prefixes
		// followed by non-space characters; the text need not begin with the link.
		Pattern linksPattern = Pattern
				.compile(
						"(http://|ftp://|https://|www|bbs)[^\u4e00-\u9fa5\\s]*?[^\u4e00-\u9fa5\\s\\[\ud83c\udc00-\ud83c\udfff\ud83d\udc00-\ud83d\udfff\u2600-\u27ff]*");
		// Anchored to digits and dots only: "1.2.3" passes, while "v1.2" and "1.2 beta" fail.
		Pattern versionPattern = Pattern.compile("^[0-9.]+$");
		boolean isPass = true;

		List<String> errorTip = new ArrayList<>();

		String appName = appTitleEdit.getText().toString();
		String appVersion = appVersionEdit.getText().toString();
		String appSize = appSizeEdit.getText().toString();
		String appSystem = appSystemEdit.getText().toString();
		String appLink = appLinkEdit.getText().toString();
		String appIntroduce = appIntroduceEdit.getText().toString();

		// 检查应用名称
		if (CollectionUtils.isEmpty(appName)) {
			isPass = false;
			appTitleLabel.setTextColor(d.getColor(activity, R.attr.topic_app_empty_text_tip));
			errorTip.add("请输入应用名称");
		}

		// Length uses countChars, where letters count half: 32 letters make 16 and pass, 33
		// letters make 17 and fail.
		if (countChars(appName) > 16) {
			isPass = false;
			appTitleLabel.setTextColor(d.getColor(activity, R.attr.topic_app_empty_text_tip));
			errorTip.add("应用名最多支持16个字");
		}

		// 检查版本号
		if (CollectionUtils.isEmpty(appVersion)) {
			isPass = false;
			appVersionLabel.setTextColor(d.getColor(activity, R.attr.topic_app_empty_text_tip));
			errorTip.add("请输入版本号");
		}

		if (countChars(appVersion) > 20) {
			isPass = false;
			appVersionLabel.setTextColor(d.getColor(activity, R.attr.topic_app_empty_text_tip));
			errorTip.add("版本号最多支持20个字");
		}

		if (!versionPattern.matcher(appVersion).find()) {
			isPass = false;
			appVersionLabel.setTextColor(d.getColor(activity, R.attr.topic_app_empty_text_tip));
			errorTip.add("请输入正确版本格式");
		}

		// 检查软件大小
		if (CollectionUtils.isEmpty(appSize)) {
			isPass = false;
			appSizeLabel.setTextColor(d.getColor(activity, R.attr.topic_app_empty_text_tip));
			errorTip.add("请输入软件大小");
		}

		if (countChars(appSize) > 20) {
			isPass = false;
			appSizeLabel.setTextColor(d.getColor(activity, R.attr.topic_app_empty_text_tip));
			errorTip.add("软件大小最多支持20个字");
		}

		// 检查支持最低系统
		if (CollectionUtils.isEmpty(appSystem)) {
			isPass = false;
			appSystemLabel.setTextColor(d.getColor(activity, R.attr.topic_app_empty_text_tip));
			errorTip.add("请输入支持的最低系统");
		}

		if (countChars(appSystem) > 20) {
			isPass = false;
			appSystemLabel.setTextColor(d.getColor(activity, R.attr.topic_app_empty_text_tip));
			errorTip.add("系统最多支持20个字");
		}

		// 检查链接
		if (CollectionUtils.isEmpty(appLink)) {
			isPass = false;
			appLinkLabel.setTextColor(d.getColor(activity, R.attr.topic_app_empty_text_tip));
			errorTip.add("请输入链接");
		}

		if (!linksPattern.matcher(appLink).find()) {
			isPass = false;
			appLinkLabel.setTextColor(d.getColor(activity, R.attr.topic_app_empty_text_tip));
			errorTip.add("请输入正确的链接");
		}

		// 检查logo和截图
		if (appMode) {
			// 检查logo图片
			if (appLogo == null) {
				isPass = false;
				appLogoLabel.setTextColor(d.getColor(activity, R.attr.topic_app_empty_text_tip));
				errorTip.add("请添加logo");
			}

			if (appLogo != null && FileUtils.exists(appLogo.localPath)) {
				if (appLogo.width < 124 || appLogo.height < 124) {
					isPass = false;
					appLogoLabel.setTextColor(d.getColor(activity, R.attr.topic_app_empty_text_tip));
					errorTip.add("logo尺寸不符合规则");
				}
			}

			// 检查截图
			if (CollectionUtils.isEmpty(screenshotAdapter.getPictures())) {
				isPass = false;
				appScreenshotLabel.setTextColor(d.getColor(activity, R.attr.topic_app_empty_text_tip));
				errorTip.add("请添加截图");
			}

			if (screenshotAdapter.getPictures().size() < 4
					|| screenshotAdapter.getPictures().size() > 8) {
				isPass = false;
				appScreenshotLabel.setTextColor(d.getColor(activity, R.attr.topic_app_empty_text_tip));
				errorTip.add("截图支持4-8张");
			}
		} else {
			// 检查logo图片
			if (appLogo == null || !FileUtils.exists(appLogo.localPath)) {
				isPass = false;
				appLogoLabel.setTextColor(d.getColor(activity, R.attr.topic_app_empty_text_tip));
				errorTip.add("请添加logo");
			}

			if (appLogo != null) {
				if (appLogo.width < 124 || appLogo.height < 124) {
					isPass = false;
					appLogoLabel.setTextColor(d.getColor(activity, R.attr.topic_app_empty_text_tip));
					errorTip.add("logo尺寸不符合规则");
				}
			}

			// 检查截图
			if (CollectionUtils.isEmpty(screenshotAdapter.getValidPictures())) {
				isPass = false;
				appScreenshotLabel.setTextColor(d.getColor(activity, R.attr.topic_app_empty_text_tip));
				errorTip.add("请添加截图");
			}

			if (screenshotAdapter.getValidPictures().size() < 4
					|| screenshotAdapter.getValidPictures().size() > 8) {
				isPass = false;
				appScreenshotLabel.setTextColor(d.getColor(activity, R.attr.topic_app_empty_text_tip));
				errorTip.add("截图支持4-8张");
			}
		}

		// checkPictureLegality re-runs the 800x450 / 450x800 rule and refreshes the size warning;
		// true means at least one screenshot breaks the rule.
		if (screenshotAdapter.checkPictureLegality()) {
			isPass = false;
			appScreenshotLabel.setTextColor(d.getColor(activity, R.attr.topic_app_empty_text_tip));
			errorTip.add("应用截图尺寸不符合规则");
		}

		// 检查软件介绍
		if (CollectionUtils.isEmpty(appIntroduce)) {
			isPass = false;
			appIntroduceEdit.setHintTextColor(d.getColor(activity, R.attr.topic_app_empty_text_tip));
			errorTip.add("请输入应用介绍");
		}

		// The same 1800 limit the introduction counter uses, measured in countChars units.
		if (countChars(appIntroduce) > 1800) {
			isPass = false;
			appIntroduceEdit.setHintTextColor(d.getColor(activity, R.attr.topic_app_empty_text_tip));
			errorTip.add("介绍不能超过1800个字");
		}

		// 检查语言
		if (languageSelector.getSelectedRadio() == null) {
			isPass = false;
			languageButton.setTextColor(d.getColor(activity, R.attr.topic_app_empty_text_tip));
			errorTip.add("请选择语言");
		}

		// 检查标签
		if (tags != null && tags.size() > 0 && tagId == 0) {
			isPass = false;
			appSelectButton.setTextColor(d.getColor(activity, R.attr.topic_app_empty_text_tip));
			errorTip.add("请选择分类");
		}

		if (!isPass) {
			if (!CollectionUtils.isEmpty(errorTip)) {
				AppHelper.showErrorToast(activity, errorTip.get(0));
			}
			return;
		}

		// The logo goes first. If compression yields no file, the chain goes straight to
		// uploadPhoto(0), which in app mode walks screenshotAdapter.getValidPictures.
		if (!"PublishTopic".equals(getDraftKey())) {
			// 开始上传logo
			if (appLogo != null && FileUtils.exists(appLogo.localPath)) {
				File file = ImageUtils.compressFile(
						new File(appLogo.localPath),
						new File(AppPaths.getCachePath()));
				if (file != null && file.exists()) {
					logoUploader.setIndex(0);
					logoUploader.setFilePath(file.getAbsolutePath());
					logoUploader.setCallback(this);
					logoUploader.execute();
				} else {
					uploadPhoto(0);
				}
			} else {
				uploadPhoto(0);
			}
		} else {
			doSubmit();
		}
	}

	/**
	 * 按字数计算文本长度: 英文字母算半个字, 其他字符算一个字, 结果向上取整.
	 */
	private int countChars(String text)
	{
		// Counts in half units: each ASCII letter adds 1, and any other char (digit, space, CJK,
		// or each half of a surrogate pair) adds 2. The total is then rounded up by adding 1 and
		// halving. For example, "abc" gives 3, so (3+1)/2 = 2; "应用" gives 4, so 5/2 = 2; "a1"
		// gives 3, so 2. Empty text gives 0.
		Matcher letterMatcher = Pattern.compile("[a-zA-Z]").matcher("");
		int length = 0;
		if (!CollectionUtils.isEmpty(text)) {
			char[] chars = text.toCharArray();
			for (char aChar : chars) {
				if (letterMatcher.reset(String.valueOf(aChar)).find()) {
					length++;
				} else {
					length += 2;
				}
			}
			length++;
			length = length / 2;
		}
		return length;
	}

	private void reportTitleTooShort()
	{
		Analytics.getInstance().logEvent("click_publish_topic_title_word_not_enough");
	}

	/**
	 * topicType 1 logs the publish event and any other value logs the reply event; logPhotoSelect,
	 * logEmotionClick and logSelectEmoji follow the same rule.
	 */
	private void reportContentTooShort()
	{
		if (topicType == 1) {
			Analytics.getInstance().logEvent("click_publish_topic_content_word_not_enough");
		} else {
			Analytics.getInstance().logEvent("click_reply_topic_submit_failed_word_not_enough");
		}
	}

	/**
	 * 提交普通类型帖子
	 */
	protected void submitNormalTopic()
	{
		// Title length is checked only while the title box is visible, so a hidden title skips
		// that rule. Content needs at least 5 trimmed characters; the content watcher already caps
		// it at 2000. When a video is attached, uploads start with its cover, otherwise with photo
		// 0, so only one of the two chains runs.
		String title = titleEdit.getText().toString();
		String detail = contentEdit.getText().toString();

		if (titleEdit.getVisibility() == View.VISIBLE) {
			if (title.trim().length() < 5) {
				AppHelper.showToast(this, "标题不能少于5个字符");
				reportTitleTooShort();
				return;
			}

			if (title.trim().length() > 32) {
				AppHelper.showToast(this, "标题不能多于32个字符");
				return;
			}
		}

		if (detail.trim().length() < 5) {
			AppHelper.showToast(this, "内容不能少于5个字符");
			reportContentTooShort();
			return;
		}

		if (checkCaptchaEmpty()) {
			return;
		}

		if (checkTagMissing()) {
			Analytics.getInstance().logEvent("click_publish_topic_not_select_tag");
			return;
		}

		titleRightButton.setEnabled(false);
		ScreenUtils.hideKeyboard(contentEdit);

		if (!"PublishTopic".equals(getDraftKey())) {
			if (videoWall.getVideos() != null && videoWall.getVideos().size() > 0) {
				uploadVideoCover(0);
			} else {
				uploadPhoto(0);
			}
		} else {
			doSubmit();
		}
	}

	/**
	 * Any opening or closing <text> or <image> marker in the plain text rejects the hybrid submit
	 * with an error toast. The match is literal and case-sensitive, so "<TEXT>" passes.
	 */
	private boolean containsReservedTags(String detail)
	{
		boolean isContainsTags = false;
		if (detail.contains("<text>") || detail.contains("</text>") || detail.contains("<image>")
				|| detail.contains("</image>")) {
			AppHelper.showErrorToast(this, "大哥, 输入内容不能包含<text>和<image>标签");
			isContainsTags = true;
		}
		return isContainsTags;
	}

	/**
	 * 有可选标签但未选择时, 提示并打开标签选择
	 */
	private boolean checkTagMissing()
	{
		// Returns true when tags are offered but tagId is still 0. It then clicks the normal tag
		// button, whose onClick branch toggles the tag panel and loads the tags into it.
		boolean tagMissing = false;
		if (tags != null && tags.size() > 0 && tagId == 0) {
			AppHelper.showToast(this, "请在底部选择帖子标签");
			if (selectButton != null) {
				selectButton.performClick();
			}
			tagMissing = true;
		}
		return tagMissing;
	}

	private boolean checkCaptchaEmpty()
	{
		boolean empty = false;
		// Input of one character or less counts as empty, so a single typed character is rejected
		// too. Nothing is checked while the captcha row is hidden.
		if ((patchLayout.getVisibility() == View.VISIBLE)
				&& (patchEdit.getText().toString().length() <= 1)) {
			AppHelper.showToast(this, "验证码不能为空");
			empty = true;
		}
		return empty;
	}

	/**
	 * Picks the list by the same mode rules as uploadPhoto, so the uploader's index points at the
	 * same picture, then copies the uploaded URLs and file ids, including the GIF pair. In app
	 * mode getValidPictures builds a new list, but its entries are the adapter's own objects, so
	 * the values land on them.
	 */
	protected void setPhotoUrl(int index, HTUploadInfo upinfo)
	{
		List<PictureUnit> photos = null;
		if (UtilsMenu.MENU_PUBLISH_TOPIC_LIST.APP_EDIT.Value() == editMode) {
			photos = screenshotAdapter.getValidPictures();
		} else if (UtilsMenu.MENU_PUBLISH_TOPIC_LIST.HYBRID_EDIT.Value() == editMode) {
			photos = richEditor.getPhotos();
		} else {
			photos = photoWall.getPhotos();
		}
		photos.get(index).url = upinfo.getUrl();
		photos.get(index).fid = upinfo.getFid();
		photos.get(index).gifUrl = upinfo.getGifUrl();
		photos.get(index).gifFid = upinfo.getGifFid();
	}

	/**
	 * Walks the mode's photo list from index. Each picture is compressed into the cache folder and
	 * uploaded, and the next call comes from onRequestDone once the upload returns. Pictures with
	 * id -1, or whose compression gave no file, are skipped by recursing at once. Past the end,
	 * for example uploadPhoto(3) on a three-photo list or uploadPhoto(0) on an empty one, doSubmit
	 * runs.
	 */
	protected void uploadPhoto(int index)
	{
		List<PictureUnit> photos = null;
		if (UtilsMenu.MENU_PUBLISH_TOPIC_LIST.APP_EDIT.Value() == editMode) {
			photos = screenshotAdapter.getValidPictures();
		} else if (UtilsMenu.MENU_PUBLISH_TOPIC_LIST.HYBRID_EDIT.Value() == editMode) {
			photos = richEditor.getPhotos();
		} else {
			photos = photoWall.getPhotos();
		}
		boolean isUploadFinished = false;
		if (index < photos.size()) {
			PictureUnit photo = photos.get(index);
			File file = ImageUtils.compressFile(new File(photo.localPath), new File(AppPaths.getCachePath()));
			if (photo.id != -1 && file != null && file.exists()) {
				photoUploader.setIndex(index);
				photoUploader.setFilePath(file.getAbsolutePath());
				photoUploader.setCallback(this);
				photoUploader.execute();
			} else {
				uploadPhoto(index + 1);
			}
		} else {
			isUploadFinished = true;
		}

		if (isUploadFinished) {
			doSubmit();
		}
	}

	protected void setVideoImageUrl(int index, HTUploadInfo upinfo)
	{
		List<VideoUnit> photos = videoWall.getVideos();
		photos.get(index).imgurl = upinfo.getUrl();
		photos.get(index).imgfid = upinfo.getFid();
	}

	/**
	 * Handles only index 0, so at most one cover is uploaded; the completion callback asks for
	 * index 1, which falls through to uploadVideo(0). The cover comes from VideoImageCache. If
	 * none is cached, the chain stops and submit is re-enabled without submitting. A video that
	 * already has a url, has id -1, or whose cover could not be saved goes straight to the video
	 * upload.
	 */
	protected void uploadVideoCover(int index)
	{
		List<VideoUnit> photos = videoWall.getVideos();
		boolean isUploadFinished = false;
		if (index < photos.size() && index == 0) {
			VideoUnit photo = photos.get(index);
			Bitmap bm = VideoImageCache.getBitmap(photo.localPath);
			if (bm == null) {
				Logger.w(TAG, "bitmap cache is NULL");
				titleRightButton.setEnabled(true);
				return;
			}
			String filePath = ImageUtils.saveBitmap(bm, AppPaths.getCachePath(), 300 * 1000L);
			if (photo.id != -1 && CollectionUtils.isEmpty(photo.url) && FileUtils.exists(filePath)) {
				videoCoverUploader.setIndex(index);
				videoCoverUploader.setFilePath(filePath);
				videoCoverUploader.setCallback(this);
				videoCoverUploader.execute();
			} else {
				isUploadFinished = true;
			}
		} else {
			isUploadFinished = true;
		}

		if (isUploadFinished) {
			uploadVideo(0);
		}
	}

	protected void setVideoUrl(int index, HTUploadInfo upinfo)
	{
		List<VideoUnit> photos = videoWall.getVideos();
		photos.get(index).url = upinfo.getUrl();
		photos.get(index).fid = upinfo.getFid();
	}

	/**
	 * Same single-item rule as the cover: index 0 uploads the local video unless it already has a
	 * url, has id -1 or its file is gone. Every other case, including the callback's index 1, ends
	 * the chain in doSubmit.
	 */
	protected void uploadVideo(int index)
	{
		List<VideoUnit> photos = videoWall.getVideos();
		boolean isUploadFinished = false;
		if (index < photos.size() && index == 0) {
			VideoUnit photo = photos.get(index);
			if (photo.id != -1 && CollectionUtils.isEmpty(photo.url) && FileUtils.exists(photo.localPath)) {
				videoUploader.setIndex(index);
				videoUploader.setFilePath(photo.localPath);
				videoUploader.setCallback(this);
				videoUploader.execute();
			} else {
				isUploadFinished = true;
			}
		} else {
			isUploadFinished = true;
		}

		if (isUploadFinished) {
			doSubmit();
		}
	}

	/**
	 * 子类负责具体的提交
	 */
	public abstract void doSubmit();

	@Override
	protected void onBeforeExit()
	{
		super.onBeforeExit();

	}

	@Override
	public void openSelectPage()
	{
		PhotoSelectHelper.startSelect(this);
	}

	/**
	 * Request 520 with result 521 goes to the video wall, and 532 with 533 carries the new mention
	 * list. Other results count only with RESULT_OK: the photo wall gets the first chance, and
	 * codes 534 (hybrid images), 536 (logo) and 537 (screenshots) come from pickers opened in this
	 * class. Most branches drop the stored draft after applying the change.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (requestCode == 520 && resultCode == 521 && videoWall != null) {
			videoWall.handleActivityResult(requestCode, resultCode, data);

			// With a video, only the video button stays shown; without one, both buttons are
			// shown.
			if ((videoWall.getVideos() != null) && (videoWall.getVideos().size() > 0)) {
				photoButton.setVisibility(View.GONE);
				videoButton.setVisibility(View.VISIBLE);
			} else {
				photoButton.setVisibility(View.VISIBLE);
				videoButton.setVisibility(View.VISIBLE);
			}
			clearDraft();
		} else if (requestCode == 532 && resultCode == 533) {
			if (data != null && data.getParcelableArrayListExtra(currentSelectedKey) != null && currentSelected != null
					&& picturePreviewAdapter != null) {
				ArrayList<UserBaseInfo> infos = data.getParcelableArrayListExtra(currentSelectedKey);

				// The returned list replaces the chosen users, and reserved users are left as they
				// were.
				currentSelected.clear();
				currentSelected.addAll(infos);
				picturePreviewAdapter.notifyDataSetChanged();
				if (CollectionUtils.isEmpty(currentSelected) && CollectionUtils.isEmpty(reservedUsers)) {
					remindLayout.setVisibility(View.GONE);
				} else {
					remindLayout.setVisibility(View.VISIBLE);
				}
				clearDraft();
			}
		} else if (resultCode == Activity.RESULT_OK) {
			// handleActivityResult returns true when the photo wall took the result. The container
			// then stays open across the next onResume through returnedFromPicker, and any photos
			// hide the video button.
			if (photoWall.handleActivityResult(requestCode, resultCode, data)) {
				photoContainer.setVisibility(View.VISIBLE);
				returnedFromPicker = true;
				if ((photoWall.getPhotos() != null) && (photoWall.getPhotos().size() > 0)) {
					photoButton.setVisibility(View.VISIBLE);
					videoButton.setVisibility(View.GONE);
				} else {
					photoButton.setVisibility(View.VISIBLE);
					if (1 == videoPower) {
						videoButton.setVisibility(View.VISIBLE);
					}
				}
				clearDraft();
			}

			if (requestCode == 534) {
				List<PictureUnit> photos = data.getParcelableArrayListExtra(currentSelectedKey);
				// Photos already contained in the rich editor are skipped. Each new one is added
				// to the editor's list and inserted as an image. In app mode each also raises
				// hybridImageCount, which lowers the next picker limit (9 minus the count).
				for (int i = 0; i < photos.size(); i++) {
					PictureUnit unit = photos.get(i);
					if (!richEditor.getPhotos().contains(unit)) {
						richEditor.addPhoto(unit);
						richEditor.insertImage(unit);

						if (appMode) {
							hybridImageCount += 1;
						}
					}
				}
				clearDraft();
			}

			if (requestCode == 536) {
				List<PictureUnit> photos = data.getParcelableArrayListExtra(currentSelectedKey);
				// The logo picker allows one picture. One result becomes appLogo, with its size
				// read from the file for the 124 px check. An empty result clears the logo and
				// shows the add placeholder, and longer lists are ignored.
				if (photos.size() <= 1) {
					if (photos.size() == 1) {
						appLogo = photos.get(0);
						readImageSize(appLogo);
						appLogoLabel.setTextColor(d.getColor(activity, R.attr.normalTextColorSecondary));
						appLogoView.loadImage(
								ImageUtils.fromFile(new File(appLogo.localPath)),
								Config.defaultConfig(),
								null);
					} else {
						appLogo = null;
						appLogoView.setImageDrawable(d.w(activity, R.attr.publish_topic_add_picture));
					}
				}
			}

			if (requestCode == 537) {
				List<PictureUnit> photos = data.getParcelableArrayListExtra(currentSelectedKey);
				// setPictures ignores a list with more than 8 entries and re-runs the size check
				// on an accepted one.
				screenshotAdapter.setPictures(photos);
			}
		}
	}

	@Override
	public void onRequestStart(HttpResponse response)
	{
		showMessageDialog("提交中..");
		setSubmitButtonEnabled(true);
	}

	/**
	 * The message comes from ErrorMessages for the error code if it has one, else from the
	 * server's own message, else a generic network text. Submit is re-enabled so the user can
	 * retry; the upload chain ends here without reaching doSubmit.
	 */
	@Override
	public void onRequestFail(HttpResponse response)
	{
		setSubmitButtonEnabled(false);
		String tips = ErrorMessages.getMessage(response.getErrorCode(), response.getErrorMessage());
		if (!CollectionUtils.isEmpty(tips)) {
			AppHelper.showErrorToast(this, tips);
		} else {
			if (!CollectionUtils.isEmpty(response.getErrorMessage())) {
				AppHelper.showErrorToast(this, response.getErrorMessage());
			} else {
				AppHelper.showErrorToast(this, "提交失败，网络错误");
			}
		}
		titleRightButton.setEnabled(true);
	}

	/**
	 * Continues the upload chain by request type: the result is stored on the item at the
	 * uploader's saved index, and the next index starts. Each uploader therefore keeps its index
	 * until its response arrives. A logo result (13) is stored on appLogo and then starts the
	 * screenshot uploads from 0.
	 */
	@Override
	public void onRequestDone(HttpResponse response)
	{
		super.onRequestDone(response);
		if (response.getRequestType() == 1) {
			setPhotoUrl(photoUploader.getIndex(), (HTUploadInfo) response.getData());
			uploadPhoto(photoUploader.getIndex() + 1);
		} else if (response.getRequestType() == 11) {
			setVideoImageUrl(videoCoverUploader.getIndex(), (HTUploadInfo) response.getData());
			uploadVideoCover(videoCoverUploader.getIndex() + 1);
		} else if (response.getRequestType() == 12) {
			setVideoUrl(videoUploader.getIndex(), (HTUploadInfo) response.getData());
			uploadVideo(videoUploader.getIndex() + 1);
		}
		// 上传logo
		else if (response.getRequestType() == 13) {
			HTUploadInfo info = (HTUploadInfo) response.getData();
			appLogo.fid = info.getFid();
			appLogo.url = info.getUrl();
			uploadPhoto(0);
		}
	}

	/**
	 * Non-cancelable one-button dialog. It is not shown while the activity is finishing, and its
	 * confirm button also closes the activity when finish is true.
	 */
	protected void showMessageDialog(String szMessage, final boolean finish)
	{
		final Dialog dialog = new Dialog(this, d.avY());
		View layout = LayoutInflater.from(this).inflate(R.layout.include_dialog_one, null);
		TextView tv_msg = (TextView) layout.findViewById(R.id.tv_msg);
		tv_msg.setText(szMessage);
		dialog.setCancelable(false);
		dialog.setContentView(layout);
		if (!isFinishing()) {
			dialog.show();
		}
		layout.findViewById(R.id.tv_confirm).setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				dialog.dismiss();
				if (finish) {
					finish();
				}
			}
		});
	}

	/**
	 * Same as showMessageDialog, plus a cancel button that only dismisses.
	 */
	protected void showConfirmDialog(String szMessage, final boolean finish)
	{
		final Dialog dialog = new Dialog(this, d.avY());
		View layout = LayoutInflater.from(this).inflate(R.layout.include_dialog_two, null);

		TextView tv_msg = (TextView) layout.findViewById(R.id.tv_msg);
		tv_msg.setText(szMessage);
		dialog.setCancelable(false);
		dialog.setContentView(layout);
		if (!isFinishing()) {
			dialog.show();
		}

		layout.findViewById(R.id.tv_cancel).setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				dialog.dismiss();
			}
		});

		layout.findViewById(R.id.tv_confirm).setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				dialog.dismiss();
				if (finish) {
					finish();
				}
			}
		});
	}

	/**
	 * 隐藏键盘
	 */
	public void hideKeyboard()
	{
		// Asks the input method to hide the keyboard for each text box's window; the rich editor's
		// current box is included only in hybrid mode.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(titleEdit.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(contentEdit.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(patchEdit.getWindowToken(), 0);
		if (UtilsMenu.MENU_PUBLISH_TOPIC_LIST.HYBRID_EDIT.Value() == editMode) {
			imm.hideSoftInputFromWindow(
					richEditor.getCurrentEdit().getWindowToken(),
					0);
		}
	}

	/**
	 * On finger up over the normal title, content or captcha box, closes the picture, emoji, tag
	 * and video panels; on the app-form fields, closes the tag and language panels. Returning
	 * false leaves the touch to the view, so focus and cursor placement still happen.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		int id = v.getId();
		if ((id == R.id.tv_patch) || (id == R.id.content_text) || (id == R.id.title_Text)) {
			switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
					photoContainer.setVisibility(View.GONE);
					facePanel.setVisibility(View.GONE);
					tagLayout.setVisibility(View.GONE);
					videoContainer.setVisibility(View.GONE);
					break;
			}
		} else if ((id == R.id.edt_app_title || id == R.id.edt_app_version || id == R.id.edt_app_size || id ==
				R.id.edt_app_system
				|| id == R.id.edt_app_link || id == R.id.edt_app_introduce)) {
			switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
					tagLayout.setVisibility(View.GONE);
					languageChoiceLayout.setVisibility(View.GONE);
					break;
			}
		}
		return false;
	}

	/**
	 * Handles clicks for the views wired to this activity in setupListeners. Each panel button
	 * toggles its own panel, closes the others and hides the keyboard.
	 */
	@Override
	public void onClick(View v)
	{
		int id = v.getId();
		if (id == R.id.img_photo) {
			// 选择图片

			if (UtilsMenu.MENU_PUBLISH_TOPIC_LIST.HYBRID_EDIT.Value() == editMode) {
				// 混合编辑模式
				if (richEditor.isFirstEditFocused()) {
					// 焦点位于标题
					return;
				}

				// Reached only when the hybrid title lacks focus, since title focus returns above
				// before any panel closes. In app mode the picker allows 9 minus images already
				// added (3 added allows 6) with no preselection; otherwise it allows 9 with the
				// editor's photos preselected.
				int remainCount = appMode ? 9 - hybridImageCount : 9;
				AppHelper.openPhotoPicker(
						this,
						534,
						remainCount,
						appMode ? null : richEditor.getPhotos(), topicType);
				logPhotoSelect();
			} else {
				// 普通编辑
				if (photoContainer.getVisibility() == View.GONE) {
					// An empty photo wall opens the gallery directly, but only while submit is
					// enabled; otherwise the button toggles the wall's container.
					if (photoWall.getItemCount() <= 0 && titleRightButton.isEnabled()) {
						photoWall.openGallery(topicType);
						logPhotoSelect();
					} else {
						photoContainer.setVisibility(View.VISIBLE);
					}
				} else {
					photoContainer.setVisibility(View.GONE);
				}
			}

			facePanel.setVisibility(View.GONE);
			videoContainer.setVisibility(View.GONE);
			tagLayout.setVisibility(View.GONE);
			hideKeyboard();
		} else if (id == R.id.img_emotion) {
			if (facePanel.getVisibility() == View.VISIBLE) {
				facePanel.setVisibility(View.GONE);
			} else {
				// The emoji panel appears 150 ms later, after hideKeyboard below has run.
				facePanel.postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						if (facePanel != null) {
							facePanel.setVisibility(View.VISIBLE);
						}
					}
				}, 150);
			}
			photoContainer.setVisibility(View.GONE);
			videoContainer.setVisibility(View.GONE);
			tagLayout.setVisibility(View.GONE);
			hideKeyboard();

			logEmotionClick();
		} else if (id == R.id.img_video) {
			if (videoContainer.getVisibility() == View.GONE) {
				// With no video yet and submit enabled, logs the entry and opens the recorder once
				// the plugin is ready; otherwise toggles the video container.
				if (videoWall.getItemCount() <= 0 && titleRightButton.isEnabled()) {
					Properties properties = Analytics.createProperties("record-video-entry");
					Analytics.getInstance().sendProperties(properties);
					ensureVideoPlugin(new Runnable()
					{
						@Override
						public void run()
						{
							AppHelper.openVideoRecorder(activity);
						}
					}, true);
				} else {
					videoContainer.setVisibility(View.VISIBLE);
				}
			} else {
				videoContainer.setVisibility(View.GONE);
			}
			photoContainer.setVisibility(View.GONE);
			facePanel.setVisibility(View.GONE);
			tagLayout.setVisibility(View.GONE);
			hideKeyboard();
		} else if (id == R.id.img_remind) {
			// Opens the mention picker with the logged-in user's id, the current choices and the
			// reserved users.
			AppHelper.openRemindSelector(
					this,
					UserManager.getInstance().getUserid(),
					currentSelected,
					reservedUsers);
			Analytics.getInstance().logEvent("click_publish_topic_select_contact");
		} else if ((id == R.id.title_Text) || (id == R.id.content_text)
				|| (id == R.id.tv_patch)
				|| (id == R.id.ly_title)
				|| (id == R.id.rly_content)
				|| (id == R.id.rly_patcha)) {
			facePanel.setVisibility(View.GONE);
			photoContainer.setVisibility(View.GONE);
			videoContainer.setVisibility(View.GONE);
			tagLayout.setVisibility(View.GONE);
		} else if (id == R.id.btn_select) {
			// Toggles the tag panel and reloads the tags into the adapter on every click;
			// checkTagMissing reaches this branch by clicking the button.
			tagLayout
					.setVisibility(tagLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
			photoContainer.setVisibility(View.GONE);
			videoContainer.setVisibility(View.GONE);
			facePanel.setVisibility(View.GONE);
			tagAdapter.setData(tags);
			Analytics.getInstance().logEvent("click_publish_topic_category");
			hideKeyboard();
		} else if (id == R.id.btn_app_select) {
			tagLayout
					.setVisibility(tagLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
			languageChoiceLayout.setVisibility(View.GONE);
			tagAdapter.setData(tags);
			Analytics.getInstance().logEvent("click_publish_topic_category");
			hideKeyboard();
		} else if (id == R.id.btn_app_language) {
			languageChoiceLayout
					.setVisibility(languageChoiceLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
			tagLayout.setVisibility(View.GONE);
			hideKeyboard();
		} else if ((id == R.id.edt_app_title || id == R.id.edt_app_version || id == R.id.edt_app_size || id ==
				R.id.edt_app_system
				|| id == R.id.edt_app_link || id == R.id.edt_app_introduce)) {
			tagLayout.setVisibility(View.GONE);
			languageChoiceLayout.setVisibility(View.GONE);
		} else if (id == R.id.img_app_logo) {
			// Preselects the current logo only if its file still exists, and opens the picker for
			// one picture with request code 536, which onActivityResult handles.
			ArrayList<PictureUnit> logo = new ArrayList<>();
			if (appLogo != null && FileUtils.exists(appLogo.localPath)) {
				logo.add(appLogo);
			}
			AppHelper.openPhotoPicker(
					activity,
					536,
					1,
					logo, topicType);
		}
	}

	private void logPhotoSelect()
	{
		if (topicType == 1) {
			Analytics.getInstance().logEvent("click_publish_topic_enter_image_select_page");
		} else {
			Analytics.getInstance().logEvent("click_reply_topic_enter_select_image");
		}
	}

	private void logEmotionClick()
	{
		if (topicType == 1) {
			Analytics.getInstance().logEvent("click_publish_topic_emotion");
		} else {
			Analytics.getInstance().logEvent("click_reply_topic_emotion");
		}
	}

	/**
	 * 1) check video plugin is ready or not ; 2) if not exists, check wifi
	 * condition; 3) trigger download.
	 */
	private void ensureVideoPlugin(final Runnable runnable, final boolean statis)
	{
		// Runs runnable only after VideoLibLoader reports the plugin loaded. Nothing happens when
		// no user is logged in or no power info exists, and an empty plugin address is replaced by
		// a default. checkLibFile's result picks the path: 0 on a non-Wi-Fi network asks first,
		// other values except 2 show a loading dialog, and 2 loads without one. statis controls
		// the analytics events, and a failed load shows a toast and skips runnable.
		LoginUserInfo userInfo = UserManager.getInstance().getLoginUserInfo();
		if (userInfo != null) {
			final CreatePowerInfo info = AppSettings.getInstance().getCreatePowerInfo(userInfo.userID);

			// 未配置时使用默认插件地址
			if (info != null && CollectionUtils.isEmpty(info.videosourl)) {
				info.videosourl = "https://cdn.example/game/2016/06/21/video-lib.zip";
			}
			if (info != null && !CollectionUtils.isEmpty(info.videosourl)) {
				final int value = VideoLibLoader.getInstance().checkLibFile(info.videosourl);
				Logger.i(TAG, "video so file is valid " + value);
				if (value != 2) {
					// 状态为0且不是WiFi时, 先询问是否下载
					if (value == 0 && !NetworkUtils.isWifi(AppFramework.getInstance().getAppContext())) {
						loadingDialog.setCancelable(true);
						loadingDialog.setCanceledOnTouchOutside(true);
						loadingDialog.showConfirm(
								"需要下载视频插件，需要耗费大概9M流量，是否确定下载?",
								"确定",
								"取消",
								new LoadingDialog.ConfirmCallback()
								{
									@Override
									public void onCancel()
									{
										if (statis) {
											Properties properties = Analytics.createProperties("cancel-no-wifi");
											Analytics.getInstance().sendProperties(properties);
										}
										loadingDialog.dismiss();
									}

									@Override
									public void onConfirm()
									{
										loadingDialog.setCancelable(true);
										loadingDialog.setCanceledOnTouchOutside(false);
										loadingDialog.show(
												PublishTopicBaseActivity.this,
												"加载视频插件中...",
												false);

										VideoLibLoader.getInstance().load(
												info.videosourl,
												info.videosomd5,
												new VideoLibLoader.LoadCallback()
												{
													@Override
													public void onLoadFinished(boolean succ)
													{
														Logger.i(TAG, "2 load video plugin succ " + succ);
														loadingDialog.dismiss();
														if (statis) {
															Properties properties = Analytics
																	.createProperties("record-plugin-load-end");
															properties.put("succ", succ);
															Analytics.getInstance().sendProperties(properties);
														}
														if (succ) {
															runnable.run();
														} else {
															Toast.makeText(
																	PublishTopicBaseActivity.this,
																	"加载视频插件失败",
																	Toast.LENGTH_SHORT)
																	.show();
														}
													}
												});
									}
								});
						// Returns so that the load below does not start before the user confirms;
						// cancelling only closes the dialog.
						return;
					}
					loadingDialog.setCancelable(true);
					loadingDialog.setCanceledOnTouchOutside(false);
					loadingDialog.show(this, "加载视频插件中...");
				}
				VideoLibLoader.getInstance().load(
						info.videosourl,
						info.videosomd5,
						new VideoLibLoader.LoadCallback()
						{
							@Override
							public void onLoadFinished(boolean succ)
							{
								Logger.i(TAG, "1 load video plugin succ " + succ);
								if (statis) {
									Properties properties = Analytics.createProperties("record-plugin-load-end");
									properties.put("succ", succ);
									Analytics.getInstance().sendProperties(properties);
								}
								loadingDialog.dismiss();
								if (succ) {
									runnable.run();
								} else {
									Toast.makeText(
											PublishTopicBaseActivity.this,
											"加载视频插件失败",
											Toast.LENGTH_SHORT)
											.show();
								}
							}
						});
			}
		}
	}

	/**
	 * Only emoji faces are handled. The delete face sends a DEL key-down to the active box, so it
	 * deletes like the soft keyboard. Other faces are limited to 15 emoji across the text plus the
	 * new face, as EmojiManager counts them, so a 16th is refused with a toast. Insertion puts the
	 * face text at the cursor, rebuilds the whole text as 22 dp emoji spans and puts the cursor
	 * after the face. In hybrid mode nothing is inserted while the title has focus.
	 */
	@Override
	public void onFaceClick(FaceItem faceItem)
	{
		if (faceItem.type == FaceItem.FACE_TYPE.TYPE_EMOJI) {
			if ("[删除]".equals(faceItem.text)) {
				KeyEvent delKey = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);

				if (UtilsMenu.MENU_PUBLISH_TOPIC_LIST.HYBRID_EDIT.Value() == editMode) {
					// 混合发帖中的表情输入
					richEditor.getCurrentEdit().onKeyDown(KeyEvent.KEYCODE_DEL, delKey);
				} else {
					// 普通发帖中的表情输入
					contentEdit.onKeyDown(KeyEvent.KEYCODE_DEL, delKey);
				}
			} else {
				int length = 0;
				int faceWidth = 0;
				String text = "";
				if (UtilsMenu.MENU_PUBLISH_TOPIC_LIST.HYBRID_EDIT.Value() == editMode) {
					// 混合发帖中的表情输入
					text = richEditor.getPlainText() + faceItem.text;
				} else {
					// 普通发帖中的表情输入
					text = contentEdit.getText().toString() + faceItem.text;
				}

				length = EmojiManager.getInstance().countEmoji(text);
				Logger.d("[Emoji Click]", faceItem.text);
				if (length <= 15) {
					logSelectEmoji();

					if (UtilsMenu.MENU_PUBLISH_TOPIC_LIST.HYBRID_EDIT.Value() == editMode) {
						// 混合发帖中的表情输入
						EditText hybridEdit = richEditor.getCurrentEdit();
						if (!richEditor.isFirstEditFocused()) {
							// 焦点不在标题
							int index = hybridEdit.getSelectionStart();
							hybridEdit.getText().insert(index, faceItem.text);
							text = hybridEdit.getText().toString();

							faceWidth = ScreenUtils.dipToPx(this, 22);
							hybridEdit.setText(
									EmojiManager.getInstance().buildSpannable(
											hybridEdit.getContext(),
											text,
											faceWidth,
											0));
							hybridEdit.setSelection(index + faceItem.text.length());
						}
					} else {
						// 普通发帖中的表情输入
						int index = contentEdit.getSelectionStart();
						contentEdit.getText().insert(index, faceItem.text);
						text = contentEdit.getText().toString();

						if (text.length() <= maxContentLength) {
							faceWidth = ScreenUtils.dipToPx(this, 22);
							contentEdit.setText(
									EmojiManager.getInstance().buildSpannable(
											contentEdit.getContext(),
											text,
											faceWidth,
											0));
							int newIndex = index + faceItem.text.length();
							int selectionIndex = Math.min(newIndex, text.length());
							contentEdit.setSelection(selectionIndex);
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

	private void logSelectEmoji()
	{
		if (topicType == 1) {
			Analytics.getInstance().logEvent("click_publish_topic_select_emoji");
		} else {
			Analytics.getInstance().logEvent("click_reply_topic_select_emoji");
		}
	}

	/**
	 * The base returns null, which makes saving and clearing do nothing because both test isEmpty;
	 * subclasses supply a key. The value "PublishTopic" also makes every submit path skip uploads
	 * and call doSubmit directly.
	 */
	protected String getDraftKey()
	{
		return null;
	}

	/**
	 * Hook for subclasses: copies screen state into a new draft before saveDraft stores it as
	 * JSON; applyDraft is its counterpart and restores a draft at the end of startup.
	 */
	protected void fillDraft(TopicDraft draft)
	{

	};

	protected void applyDraft(TopicDraft draft)
	{

	};

	protected void setSubmitSucceeded(boolean succ)
	{
		submitSucceeded = succ;
	}

	protected void setPreSubmitted(boolean preSubmitTopic)
	{
		this.preSubmitted = preSubmitTopic;
	}

	/**
	 * Serialises the draft with JsonHelper and stores it in preferences under the subclass's key.
	 */
	private void saveDraft()
	{
		if (!CollectionUtils.isEmpty(getDraftKey())) {
			final TopicDraft draft = new TopicDraft();
			fillDraft(draft);

			PreferenceHelper.getInstance().putString(getDraftKey(), JsonHelper.toJson(draft));
		}
	}

	/**
	 * Any exception while reading or applying the draft, including malformed JSON or an error
	 * inside applyDraft, removes the stored draft, so the next start does not load it again.
	 */
	private void loadDraft()
	{
		String draftKey = getDraftKey();
		TopicDraft draft = null;
		try {
			if (PreferenceHelper.getInstance().contains(draftKey)) {
				String draftStr = PreferenceHelper.getInstance().getString(draftKey, "");
				draft = JsonHelper.fromJson(draftStr, TopicDraft.class);

				if (draft != null) {
					applyDraft(draft);
				}
			}
		} catch (Exception e) {
			clearDraft();
		}
	}

	private void clearDraft()
	{
		String key = getDraftKey();
		if (!CollectionUtils.isEmpty(key) && PreferenceHelper.getInstance().contains(getDraftKey())) {
			PreferenceHelper.getInstance().remove(getDraftKey());
		}
	}

	/**
	 * Writes the choice to both the normal and the app tag buttons, since either may be shown
	 * depending on mode, and stores tagId for the submit checks. The buttons switch to the
	 * selected-tag style, which applyTheme also uses while tagId is non-zero.
	 */
	@Override
	public void onTagSelected(long id, String name)
	{
		selectButton.setText(name);
		appSelectButton.setText(name);

		tagId = id;
		if (android.os.Build.VERSION.SDK_INT > 16) {
			selectButton.setBackground(d.w(activity, R.attr.backgroundButtonTag));
			appSelectButton.setBackground(d.w(activity, R.attr.backgroundButtonTag));
		} else {
			selectButton.setBackgroundDrawable(d.w(activity, R.attr.backgroundButtonTag));
			appSelectButton.setBackgroundDrawable(d.w(activity, R.attr.backgroundButtonTag));
		}
		selectButton.setTextColor(d.getColor(activity, android.R.attr.textColorPrimaryInverse));
		appSelectButton.setTextColor(d.getColor(activity, android.R.attr.textColorPrimaryInverse));
	}

	/**
	 * The tag-button style depends on tagId, so after a theme change the buttons still show
	 * whether a tag is selected.
	 */
	@Override
	protected void applyTheme(a_2 builder)
	{
		super.applyTheme(builder);
		builder.ch(R.id.root_view, R.attr.backgroundDefault)
				.ch(R.id.rly_selector, R.attr.backgroundDim4)
				.b(titleEdit, android.R.attr.textColorPrimary)
				.b(contentEdit, android.R.attr.textColorPrimary)
				.c(titleEdit, android.R.attr.textColorHint)
				.c(contentEdit, android.R.attr.textColorHint)
				.ch(R.id.split_title, R.attr.splitColor)
				.ch(R.id.split_content, R.attr.splitColor)
				.ci(R.id.img_emotion, R.attr.drawableTopicEmotion)
				.ci(R.id.img_photo, R.attr.drawableTopicCamera)
				.ci(R.id.img_video, R.attr.drawableTopicVideo);
		if (tagId == 0) {
			builder.q(selectButton, R.attr.backgroundButtonGrayTag)
					.b(selectButton, R.attr.textColorGray)
					.q(appSelectButton, R.attr.backgroundButtonGrayTag)
					.b(appSelectButton, R.attr.textColorGray);
		} else {
			builder.q(selectButton, R.attr.backgroundButtonTag)
					.b(selectButton, android.R.attr.textColorPrimaryInverse)
					.q(appSelectButton, R.attr.backgroundButtonTag)
					.b(appSelectButton, android.R.attr.textColorPrimaryInverse);
		}
	}

	@Override
	protected void onThemeChanged(int themeId)
	{
		super.onThemeChanged(themeId);
		if (facePanel != null) {
			facePanel.NY();
		}
	}

	protected void loadImage(PaintView image, String url, Config.NetFormat netFormat)
	{
		image
				.setUri(ImageUtils.parseUri(url), netFormat)
				.placeHolder(d.isDayMode() ? R.drawable.place_holder_normal : R.drawable.place_holder_night_normal)
				.context(activity)
				.load();
	}

	protected void loadLocalImage(PaintView image, String path)
	{
		image
				.placeHolder(d.isDayMode() ? R.drawable.place_holder_normal : R.drawable.place_holder_night_normal)
				.setUri(ImageUtils.fromFile(new File(path)))
				.load();
	}

	/**
	 * inJustDecodeBounds reads only the image header, so no bitmap is allocated. If the file
	 * cannot be decoded, BitmapFactory reports -1 for both sizes, which fails the 124 px logo
	 * check and the exact screenshot sizes.
	 */
	protected void readImageSize(PictureUnit unit)
	{
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(unit.localPath, options);
		unit.width = options.outWidth;
		unit.height = options.outHeight;
	}

	protected class TextColorWatcher implements TextWatcher
	{
		private TextView textView;

		public TextColorWatcher(TextView textView)
		{
			this.textView = textView;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{

		}

		@Override
		public void afterTextChanged(Editable s)
		{
			if (s.length() > 0) {
				textView.setTextColor(d.getColor(activity, R.attr.normalTextColorSecondary));
			}
		}
	}

	/**
	 * Horizontal screenshot list for the app form: the pictures plus a trailing add cell while
	 * fewer than maxSelectCount are held. The add cell opens the picker (request 537, up to 8)
	 * with the current list, and each picture's close button removes it and re-runs the size
	 * check.
	 */
	protected class AppScreenshotAdapter extends BaseAdapter {

		private Activity activity;
		private boolean hasAddButton = true;
		private int maxSelectCount = 1;

		/**
		 * 0: 横屏 800x450, 1: 竖屏 450x800, 2: 未确定
		 */
		private int orientation = 2;

		private final ArrayList<PictureUnit> data;

		public AppScreenshotAdapter(Activity context)
		{
			activity = context;
			data = new ArrayList<>();
		}

		/**
		 * A list longer than maxSelectCount is ignored entirely; for example, 9 pictures with the
		 * limit 8 leave the old list in place. Accepted pictures get their pixel size read before
		 * the legality check, and the add cell disappears exactly at the limit.
		 */
		public void setPictures(List<PictureUnit> pictureList)
		{
			if (pictureList != null && pictureList.size() <= maxSelectCount) {
				data.clear();
				data.addAll(pictureList);

				for (PictureUnit unit : data) {
					readImageSize(unit);
					Logger.v(TAG, unit.toString());
				}

				checkPictureLegality();

				if (data.size() == maxSelectCount) {
					hasAddButton = false;
				} else {
					hasAddButton = true;
				}

				notifyDataSetChanged();
			}
		}

		/**
		 * The first picture fixes the orientation: 800x450 sets 0, 450x800 sets 1, and anything
		 * else is illegal and sets 2. Later pictures must match it, or may be either size when it
		 * is 2; so 800x450 followed by 450x800 flags the second. A picture whose file is missing
		 * keeps its previous flag and, for the first picture, the previous orientation. The label
		 * colour is restored only when nothing is illegal and 4 to 8 pictures are held.
		 */
		private boolean checkPictureLegality()
		{
			boolean haveIllegalPicture = false;
			List<PictureUnit> localPictures = getPictures();

			if (!CollectionUtils.isEmpty(localPictures)) {
				PictureUnit unit = localPictures.get(0);
				if (FileUtils.exists(unit.localPath)) {
					if (unit.height == 450 && unit.width == 800) {
						unit.pictureLegality = true;
						orientation = 0;
					} else if (unit.height == 800
							&& unit.width == 450) {
						unit.pictureLegality = true;
						orientation = 1;
					} else {
						unit.pictureLegality = false;
						haveIllegalPicture = true;
						orientation = 2;
					}
				}

				for (int i = 1; i < localPictures.size(); i++) {
					PictureUnit pictureUnit = localPictures.get(i);
					if (FileUtils.exists(pictureUnit.localPath)) {
						if (orientation == 0) {
							if (pictureUnit.height == 450
									&& pictureUnit.width == 800) {
								pictureUnit.pictureLegality = true;
							} else {
								pictureUnit.pictureLegality = false;
								haveIllegalPicture = true;
							}
						} else if (orientation == 1) {
							if (pictureUnit.height == 800
									&& pictureUnit.width == 450) {
								pictureUnit.pictureLegality = true;
							} else {
								pictureUnit.pictureLegality = false;
								haveIllegalPicture = true;
							}
						} else {
							if ((pictureUnit.height == 450
									&& pictureUnit.width == 800)
									|| (pictureUnit.height == 800
									&& pictureUnit.width == 450)) {
								pictureUnit.pictureLegality = true;
							} else {
								pictureUnit.pictureLegality = false;
								haveIllegalPicture = true;
							}
						}
					}
				}
			}

			if (haveIllegalPicture) {
				pictureSizeWarning.setVisibility(View.VISIBLE);
			} else {
				pictureSizeWarning.setVisibility(View.GONE);

				if (data.size() >= 4 && data.size() <= 8) {
					appScreenshotLabel.setTextColor(d.getColor(activity, R.attr.normalTextColorSecondary));
				}
			}
			return haveIllegalPicture;
		}

		public List<PictureUnit> getValidPictures()
		{
			List<PictureUnit> photos = new ArrayList<>();
			for (PictureUnit photo : data) {
				if (!CollectionUtils.isEmpty(photo.localPath) && FileUtils.exists(photo.localPath)) {
					photos.add(photo);
				}
			}
			return photos;
		}

		/**
		 * The undetermined value 2 is reported as 1.
		 */
		public int getOrientation()
		{
			return 2 == orientation ? 1 : orientation;
		}

		public void setOrientation(int orientation)
		{
			this.orientation = orientation;
		}

		public ArrayList<PictureUnit> getPictures()
		{
			return data;
		}

		public void setMaxSelectCount(int maxSelectCount)
		{
			if (maxSelectCount > 0) {
				this.maxSelectCount = maxSelectCount;
			}
		}

		/**
		 * Adds one for the add cell, so 3 pictures show 4 cells; the cell at index data.size()
		 * returns null from getItem and has view type 1.
		 */
		@Override
		public int getCount()
		{
			int count = data.size();
			if (hasAddButton) {
				count++;
			}
			return count;
		}

		@Override
		public Object getItem(int i)
		{
			if (hasAddButton && i == data.size()) {
				return null;
			}
			return data.get(i);
		}

		@Override
		public long getItemId(int i)
		{
			return i;
		}

		@Override
		public int getItemViewType(int position)
		{
			if (hasAddButton && data.size() == position) {
				return 1;
			} else {
				return 0;
			}
		}

		@Override
		public int getViewTypeCount()
		{
			if (hasAddButton) {
				return 2;
			} else {
				return 1;
			}
		}

		/**
		 * Reuses the holder stored in the view's tag, and the first cell hides its spacer. The add
		 * cell sets only its image and click. A picture cell shows the error icon when the last
		 * legality check flagged it, and loads the local file when present, otherwise the uploaded
		 * url.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			ScreenshotHolder holder;
			if (convertView == null) {
				holder = new ScreenshotHolder();
				convertView = LayoutInflater.from(activity).inflate(R.layout.item_publish_topic_app_screenshot, null);
				holder.pictureView = (PaintView) convertView.findViewById(R.id.pv_screenshot);
				holder.errorIcon = (ImageView) convertView.findViewById(R.id.iv_error_tip);
				holder.closeButton = (ImageView) convertView.findViewById(R.id.iv_screenshot_close);
				holder.intervalView = convertView.findViewById(R.id.empty_interval);

				convertView.setTag(holder);
			} else {
				holder = (ScreenshotHolder) convertView.getTag();
			}

			if (position == 0) {
				holder.intervalView.setVisibility(View.GONE);
			} else {
				holder.intervalView.setVisibility(View.VISIBLE);
			}

			if (getItemViewType(position) == 1) {
				holder.pictureView.setImageDrawable(d.w(activity, R.attr.publish_topic_add_picture));
				holder.errorIcon.setVisibility(View.GONE);
				holder.closeButton.setVisibility(View.GONE);
				holder.pictureView.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						AppHelper.openPhotoPicker(
								activity,
								537,
								8,
								data, topicType);
					}
				});
				return convertView;
			}

			PictureUnit unit = (PictureUnit) getItem(position);
			if (unit.pictureLegality) {
				holder.errorIcon.setVisibility(View.GONE);
			} else {
				holder.errorIcon.setVisibility(View.VISIBLE);
			}
			holder.closeButton.setVisibility(View.VISIBLE);
			if (FileUtils.exists(unit.localPath)) {
				loadLocalImage(holder.pictureView, unit.localPath);
			} else if (!CollectionUtils.isEmpty(unit.url)) {
				loadImage(holder.pictureView, unit.url, null);
			}
			// The remove listener captures this position. updateAddButton then calls
			// notifyDataSetChanged, which rebinds every cell with fresh positions after the shift.
			holder.closeButton.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					data.remove(position);
					checkPictureLegality();
					updateAddButton();
				}
			});
			return convertView;
		}

		private void updateAddButton()
		{
			if (data.size() < maxSelectCount) {
				hasAddButton = true;
			} else {
				hasAddButton = false;
			}

			notifyDataSetChanged();
		}

		private class ScreenshotHolder
		{
			PaintView pictureView;
			ImageView errorIcon;
			ImageView closeButton;
			View intervalView;
		}
	}

	/**
	 * Matches by userID only. Returns null for a null list or user, or when nothing matches.
	 */
	private UserBaseInfo findSameUser(ArrayList<UserBaseInfo> list, UserBaseInfo info)
	{
		if (list == null || info == null) {
			return null;
		}

		for (UserBaseInfo info1 : list) {
			if (info1.userID == info.userID) {
				return info1;
			}
		}

		return null;
	}

	/**
	 * 被@用户的头像列表
	 */
	protected class PicturePreviewAdapter extends BaseAdapter {

		/**
		 * Avatar strip for mentioned users that always reads the activity's currentSelected field.
		 * Brightness and mask colour are read from the theme once, at construction. Reserved users
		 * are drawn with the mask colour filter and others with the brightness matrix, and each
		 * avatar is requested in FORMAT_160.
		 */
		private Context mContext;
		private int brightness = 0;
		private int maskColor = 0;

		public PicturePreviewAdapter(Context context)
		{
			this.mContext = context;
			brightness = d.z(context, R.attr.valBrightness);
			maskColor = d.getColor(context, R.attr.bgColorMask);
		}

		@Override
		public int getCount()
		{
			return currentSelected.size();
		}

		@Override
		public Object getItem(int position)
		{
			return currentSelected.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.item_pic_preview,
						parent,
						false);
			}

			PaintView imageView = (PaintView) convertView;
			imageView.radius(ScreenUtils.dipToPx(mContext, 3))
					.border(
							d.getColor(mContext, R.attr.backgroundDim5),
							ScreenUtils.dipToPx(mContext, 1))
					.placeHolder(
							d.isDayMode() ? R.drawable.place_holder_normal
									: R.drawable.place_holder_night_normal);
			UserBaseInfo info = (UserBaseInfo) getItem(position);
			if (!CollectionUtils.isEmpty(reservedUserIds) && reservedUserIds.contains(info.userID)) {
				imageView.setUri(null).load();
				imageView.setUri(ImageUtils.parseUri(info.avatar), Config.NetFormat.FORMAT_160).load();
				imageView.setColorFilter(maskColor);
			} else {
				imageView.setUri(null).load();
				imageView.setUri(ImageUtils.parseUri(info.avatar), Config.NetFormat.FORMAT_160).load();
				applyBrightness(imageView, brightness);
			}

			return convertView;
		}
	}

	/**
	 * Adds brightness to red, green and blue and leaves alpha unchanged; for example, 20 turns
	 * (100, 100, 100) into (120, 120, 120). ColorMatrix clamps results to 0..255, and a negative
	 * value darkens.
	 */
	private void applyBrightness(ImageView imageView, int brightness)
	{
		ColorMatrix cMatrix = new ColorMatrix();
		cMatrix.set(new float[]{1, 0, 0, 0, brightness, 0, 1, 0, 0, brightness, 0, 0, 1, 0, brightness, 0, 0, 0, 1, 0});
		imageView.setColorFilter(new ColorMatrixColorFilter(cMatrix));
	}

	/**
	 * 编辑框焦点变化时, 启用或禁用表情和图片按钮
	 */
	private void onEditorFocusChanged(boolean hasFocus)
	{
		// Title focus disables the emoji button, and in hybrid mode the photo button too, in line
		// with onClick's early return for the hybrid title. Losing focus re-enables both buttons
		// in any mode.
		if (hasFocus) {
			emotionButton.setEnabled(false);

			if (editMode == UtilsMenu.MENU_PUBLISH_TOPIC_LIST.HYBRID_EDIT.Value()) {
				photoButton.setEnabled(false);
			}
		} else {
			photoButton.setEnabled(true);
			emotionButton.setEnabled(true);
		}
	}
}

/*
 * Runs the app's home screen: a four-page pager (a resource or selection page, then BbsFragment,
 * DiscoveryFragment and ProfileFragment) steered by a bottom tab bar, plus a centre button that
 * opens a tools menu, with optional theme images for the bar. onCreate builds the tab widgets,
 * applies the theme, registers receivers and eventCallback, then schedules delayed startup work on
 * startupHandler: a version-cache reset, the relief notice, login and a version request a few
 * seconds in, and a bbs refresh flag every three hours. Tab state lives in selectedId and
 * selectedPos, which onTabSelected keeps in step with the pager, the tab widgets and the themed
 * icons. Push and deep-link intents are routed by handleNextIntent, and server replies come back
 * as numbered messages to eventCallback.
 */
package com.welvavan.ui.home;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvavan.Analytics;
import com.welvavan.AppHelper;
import com.welvavan.AppPaths;
import com.welvavan.HTApplication;
import com.welvavan.StartupGuard;
import com.welvavan.bbs.R;
import com.welvavan.data.OpenNotifyGuide;
import com.welvavan.data.UpdateInfo;
import com.welvavan.data.UserManager;
import com.welvavan.data.message.MsgCounts;
import com.welvavan.data.other.LockScreenUpdateCheck;
import com.welvavan.data.theme.HlxTheme;
import com.welvavan.data.theme.TabTheme;
import com.welvavan.data.theme.ThemeInfo;
import com.welvavan.db.ResourceDbManager;
import com.welvavan.framework.AppFramework;
import com.welvavan.framework.base.async.AsyncExecutor;
import com.welvavan.framework.base.image.Config;
import com.welvavan.framework.base.image.PipelineView;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.framework.base.utils.AndroidApkPackage;
import com.welvavan.framework.base.utils.BitmapUtils;
import com.welvavan.framework.base.utils.CollectionUtils;
import com.welvavan.framework.base.utils.ScreenUtils;
import com.welvavan.framework.base.widget.dialog.LoadingDialog;
import com.welvavan.framework.base.widget.dialog.MenuItem;
import com.welvavan.framework.base.widget.pager.PagerFragment;
import com.welvavan.framework.base.widget.pager.PagerSelectedAdapter;
import com.welvavan.http.base.HttpCallback;
import com.welvavan.http.base.HttpResponse;
import com.welvavan.http.loginAndRegister.LoginRequest;
import com.welvavan.http.other.VersionRequest;
import com.welvavan.image.core.common.util.ImageUriUtils;
import com.welvavan.logger.Logger;
import com.welvavan.module.GameInfo;
import com.welvavan.module.ModuleEvents;
import com.welvavan.module.ResDbInfo;
import com.welvavan.module.SimpleBaseInfo;
import com.welvavan.module.account.AccountModule;
import com.welvavan.module.game.ParallelGameInfo;
import com.welvavan.module.home.ConfigInfo;
import com.welvavan.module.home.HomeModule;
import com.welvavan.module.home.HomeRecommendModule;
import com.welvavan.module.home.ResourceInfo;
import com.welvavan.module.parallel.ParallelAppInfo;
import com.welvavan.module.parallel.ParallelAppModule;
import com.welvavan.module.profile.ProfileManager;
import com.welvavan.module.topic.BbsTopic;
import com.welvavan.pref.ThemePrefEvents;
import com.welvavan.resource.ResourcePool;
import com.welvavan.resource.ResourceState;
import com.welvavan.service.HlxPushService;
import com.welvavan.service.LocationHelper;
import com.welvavan.service.ReceiverRegistry;
import com.welvavan.ui.action.ActionDetailActivity;
import com.welvavan.ui.action.CompatActionDetailActivity;
import com.welvavan.ui.area.news.NewsDetailActivity;
import com.welvavan.ui.base.BBSAppStart;
import com.welvavan.ui.base.BaseFragment;
import com.welvavan.ui.base.FloatManager;
import com.welvavan.ui.base.HTBaseThemeActivity;
import com.welvavan.ui.bbs.TopicDetailActivity;
import com.welvavan.ui.game.ResourceCuzAcitivity;
import com.welvavan.ui.game.ResourceIccFragment;
import com.welvavan.ui.parallel.ParallelGameLauncherActivity;
import com.welvavan.ui.parallel.ParallelGameMgrActivity;
import com.welvavan.ui.parallel.PluginLoadingActivity;
import com.welvavan.ui.tools.activity.QZoneTailActivity;
import com.welvavan.ui.tools.activity.ScreenDirActivity;
import com.welvavan.ui.tools.activity.ScreenEditActivity;
import com.welvavan.utils.ActivityNavigator;
import com.welvavan.utils.AppSettings;
import com.welvavan.utils.OpenNotifyGuideStore;
import com.welvavan.utils.PreferenceHelper;
import com.welvavan.utils.ThemeUtils;
import com.welvavan.utils.UtilsDownloadFile;
import com.welvavan.version.VersionDialog;
import com.welvavan.version.VersionInfo;
import com.welvavan.version.VersionManager;
import com.welvavan.widget.Constants;
import com.welvavan.widget.HlxTouchImagView;
import com.welvavan.widget.InterceptViewPager;
import com.welvavan.widget.dialog.standard.MultiChoiceDialog;
import com.simple.colorful.a.a_2;
import com.simple.colorful.d;
import com.tencent.smtt.sdk.QbSdk;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnLoginProcessListener;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * Also serves as the Mi game-center login listener: miLogin passes this activity as both context
 * and listener, so the SDK's result comes back through finishLoginProcess.
 */
public class HomeActivity extends HTBaseThemeActivity implements OnLoginProcessListener {
    public static final String TAG = "HomeActivity";

    /**
     * What codes for startupHandler; MSG_STARTUP + 2, value 3, is also used there, unnamed, for
     * the deferred version request.
     */
    public static final int MSG_STARTUP = 1;
    public static final int MSG_PERIODIC = 2;

    /**
     * Preference key for the profile tab's dot. initViews reads it with default true and selecting
     * the profile tab stores false, so the dot shows from install until that tab is first opened.
     */
    public static final String storageHotDotKey = "storage_hot_dot";

    /**
     * Bundle keys written in onSaveInstanceState and read back in onCreate when the activity is
     * recreated.
     */
    private static final String selectedIdKey = "KEY_SELECTED_ID";
    private static final String selectedPosKey = "KEY_SELECTED_POS";
    private static final String resourceFragmentKey = "KEY_RESOURCE_FRAGMENT";
    private static final String kwGameOpenKey = "KW_GAME_OPEN";

    /**
     * Maps each bottom placeholder to its pager page without scroll animation, then calls
     * onTabSelected itself. The pager's listener fires only when the page changes, so this direct
     * call still refreshes the tab state when the tapped page is already current.
     */
    protected View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int clickedId = v.getId();
            if (clickedId == R.id.src_place_holder) {
                contentPager.setCurrentItem(0, false);
            } else if (clickedId == R.id.bbs_place_holder) {
                contentPager.setCurrentItem(1, false);
            } else if (clickedId == R.id.discover_place_holder) {
                contentPager.setCurrentItem(2, false);
            } else if (clickedId == R.id.me_place_holder) {
                contentPager.setCurrentItem(3, false);
            }
            onTabSelected(clickedId);
        }
    };

    /** The centre button lists the float's tools; each opens as the float opens it, the float hidden meanwhile. */
    protected View.OnClickListener toolsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            List<MenuItem> tools = new ArrayList<>();
            tools.add(new MenuItem(getString(R.string.tool_screenshot), new MenuItem.OnItemClickListener() {
                @Override
                public void onClick() {
                    // The capture is what home shows, handed to the editor as a new one.
                    View decor = getWindow().getDecorView();
                    Bitmap capture = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
                    decor.draw(new Canvas(capture));
                    // A fixed file name under the cache path, so every capture overwrites the
                    // previous one before the editor reads it.
                    String path = AppPaths.getCachePath() + "capture.png";
                    BitmapUtils.save(capture, path);
                    FloatManager.getInstance().hideFloat();
                    // The editor receives the saved path, this app's package name and 0, with this
                    // activity as the context.
                    ScreenEditActivity.startNew(path, getPackageName(), 0, activityInstance);
                }
            }));
            tools.add(new MenuItem(getString(R.string.tool_screen_dir), new MenuItem.OnItemClickListener() {
                @Override
                public void onClick() {
                    FloatManager.getInstance().hideFloat();
                    startActivity(new Intent(activityInstance, ScreenDirActivity.class));
                }
            }));
            tools.add(new MenuItem(getString(R.string.tool_qzone_tail), new MenuItem.OnItemClickListener() {
                @Override
                public void onClick() {
                    FloatManager.getInstance().hideFloat();
                    startActivity(new Intent(activityInstance, QZoneTailActivity.class));
                }
            }));
            new LoadingDialog(activityInstance).showMenu(tools);
        }
    };

    protected boolean initialized;

    // Set when the periodic timer fires; the bbs tab refreshes its data on the next selection.
    protected boolean pendingBbsRefresh = false;

    /**
     * Used only on the older update path in handleUpdateCheck; the same instance is reused and its
     * callback replaced on each call.
     */
    protected VersionRequest verRequest = new VersionRequest();

    /**
     * Creates the four home pages on demand. Position 0 falls to the default branch, so any index
     * outside 1..3 also gets the first page. Which first page is built depends on
     * useResourceFragment at the moment the pager asks, which is why the message-784 handler
     * attaches this adapter again after flipping that flag.
     */
    protected PagerSelectedAdapter pagerAdapter = new PagerSelectedAdapter(getSupportFragmentManager()) {

        @Override
        public PagerFragment getItem(int position) {
            BaseFragment frag;

            switch (position) {
                default: {
                    Logger.d(TAG, "now resource fragment flag " + useResourceFragment);
                    if(useResourceFragment){
                        frag = createResourceFragment();
                    }
                    else{
                        frag = new SelectionFragment();
                    }

                    break;
                }

                case 1: {
                    frag = BbsFragment.newInstance();
                    break;
                }

                case 2: {
                    frag = DiscoveryFragment.newInstance();
                    break;
                }

                case 3: {
                    frag = ProfileFragment.newInstance(true, 0);
                    break;
                }
            }

            return frag;
        }

        // Fixed at four, matching the four TabHolders in bottomTabs and the four cases handled in
        // onPageSelected.
        @Override
        public int getCount() {
            return 4;
        }
    };

    /**
     * Same object as this, kept so anonymous listeners and callbacks can pass the activity without
     * qualifying the outer class.
     */
    protected HomeActivity activityInstance;

    protected TextView rootRunText;
    protected InterceptViewPager contentPager;
    /**
     * Mirrors a page change, from a swipe or setCurrentItem, into the tab bar. Pages 1 to 3 also
     * log an analytics event here, so both swipes and taps that change the page are counted.
     */
    protected ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrollStateChanged(int i) {
        }

        @Override
        public void onPageScrolled(int i, float v, int i1) {
        }

        @Override
        public void onPageSelected(int position) {
            switch (position) {
                case 0:
                    onTabSelected(R.id.src_place_holder);
                    break;
                case 1:
                    onTabSelected(R.id.bbs_place_holder);
                    reportBbsNavigation();
                    break;
                case 2:
                    onTabSelected(R.id.discover_place_holder);
                    reportDiscoverEnter();
                    break;
                case 3:
                    onTabSelected(R.id.me_place_holder);
                    reportProfileClick();
                    break;
                default:
                    onTabSelected(R.id.src_place_holder);
                    break;
            }
        }
    };
    /**
     * Built while the activity is constructed on the main thread, so its messages run on the UI
     * thread. onCreate posts MSG_STARTUP after 2 s and MSG_PERIODIC after periodicDelayMs;
     * onDestroy removes whatever is still queued.
     */
    protected Handler startupHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_STARTUP: {
                    // Order of startup work: drop cached version info, show the relief notice if
                    // not yet accepted, start BBSAppStart if startup isn't done, try automatic
                    // login, then defer the version request 2 s more, about 4 s after onCreate.
                    refreshVersionCache();
                    showReliefNotice();
                    startBbsAppIfNeeded();
                    autoLoginOnStart();
                    startupHandler.sendMessageDelayed(startupHandler.obtainMessage(MSG_STARTUP + 2),
                            2000);
                    break;
                }
                case MSG_PERIODIC: {
                    // Re-arms itself, so the flag is set again every three hours for as long as
                    // the activity lives; onTabSelected consumes it the next time the bbs tab is
                    // selected.
                    pendingBbsRefresh = true;
                    startupHandler.sendMessageDelayed(startupHandler.obtainMessage(MSG_PERIODIC),
                            periodicDelayMs);
                    break;
                }
                case MSG_STARTUP + 2:
                    // Tool and icc builds read the UMENG_CHANNEL metadata, all others
                    // InstallChannel, each with its own fallback when the value is absent.
                    // handleUpdateCheck applies the same rule, so the two must be kept in step.
                    String app_name = AndroidApkPackage.getPackageName(activityInstance);
                    String installchannel;
                    if (AppHelper.isToolChannel() || AppHelper.isIccChannel()) {
                        installchannel = AndroidApkPackage.getMetaData(activityInstance, "UMENG_CHANNEL");
                        if (installchannel == null) {
                            installchannel = "tool_welvavan";
                        }
                    } else {
                        installchannel = AndroidApkPackage.getMetaData(activityInstance, "InstallChannel");
                        if (installchannel == null) {
                            installchannel = "floor_welvavan";
                        }
                    }
                    VersionManager.getInstance().requestVersion(app_name, installchannel);
                    break;
            }
        }
    };

    /**
     * Each receiver is created in onCreate, registered through ReceiverRegistry, then unregistered
     * and set to null in onDestroy; the null checks there make each unregister step run at most
     * once.
     */
    protected BroadcastReceiver setHomeIdxReceiver;

    protected BroadcastReceiver clearTipReceiver;

    protected BroadcastReceiver bbsTipReceiver;
    private BroadcastReceiver kickUserReceiver;
    private ProfileRefreshReceiver profileRefreshReceiver;
    private ThemeResetReceiver themeResetReceiver;

    /**
     * 3 × 60 × 60 × 1000 = 10,800,000 ms between periodic messages; static, so every instance
     * shares the interval.
     */
    protected static long periodicDelayMs = 3 * 60 * 60 * 1000L; // 3 hours

    /**
     * Centre button image: theme mode attaches themeImageCallback to it, default mode clears the
     * callback and shows the plain drawable.
     */
    HlxTouchImagView rootRunImage;
    View splitTabs;
    PipelineView tabBackground;
    private View bottomTabBar;

    /**
     * Load configs for the bar background and the centre button; initViews sets their error
     * holders before any themed load starts.
     */
    private Config tabBgConfig;
    private Config rootRunConfig;

    /**
     * Touch hooks for the centre button: each loads the theme's top or bottom image into it and,
     * on success, saves the shown drawable through ThemeUtils. Both return at once while no theme
     * is set.
     */
    HlxTouchImagView.TouchCallback themeImageCallback = new HlxTouchImagView.TouchCallback() {
        @Override
        public void onLoadTopImage() {
            if (theme == null) {
                return;
            }

            rootRunImage.loadImage(ImageUriUtils.toUri(ThemeUtils.getTopImagePath(theme)),
                    rootRunConfig, new EmptyImageCallback() {
                        @Override
                        public void onSuccess(Drawable drawable) {
                            ThemeUtils.saveThemeImage(activityInstance, rootRunImage.getDrawable());
                        }
                    });
        }

        @Override
        public void onLoadBottomImage() {
            if (theme == null) {
                return;
            }

            rootRunImage.loadImage(ImageUriUtils.toUri(ThemeUtils.getBottomImagePath(theme)),
                    rootRunConfig, new EmptyImageCallback() {
                        @Override
                        public void onSuccess(Drawable drawable) {
                            ThemeUtils.saveThemeImage(activityInstance, rootRunImage.getDrawable());
                        }
                    });
        }
    };

    /**
     * Written by finishLoginProcess just before it posts 30000 and read by handler when that
     * message runs, so it is set whenever the 30000 branch reads it.
     */
    private MiAccountInfo miAccountInfo;
    /**
     * Always four entries in page order (src, bbs, discover, me), so index i matches pager
     * position i and selectedPos.
     */
    private ArrayList<TabHolder> bottomTabs;

    /**
     * Last nextintent extra seen by handleNextIntent; an intent without that extra leaves it
     * unchanged.
     */
    private String nextIntent = null;
    /**
     * Pager index of the chosen tab (0..3) and the id of its placeholder view; onTabSelected
     * updates both and onSaveInstanceState stores them.
     */
    private int selectedPos = 0;
    private int selectedId = 0;
    /**
     * Tab icon sizes in dp: plain icons use 27 × 27 and a themed icon that loads grows to 50 × 50;
     * layoutTipAfterIcon derives the dot's margins from the difference.
     */
    int normalTabHeight = 27;
    int normalTabWidth = 27;
    int selectedTabHeight = 50;
    int selectedTabWidth = 50;

    /**
     * Current home theme, null until applyTheme finds one or applyHlxTheme supplies one.
     * applyThemeLayout reads its tab list without a null check, so the theme must be set before
     * that runs.
     */
    private HlxTheme theme;
    /**
     * Bound to the main looper so work finished on AsyncExecutor can post back to the UI thread.
     */
    private Handler mHandler;
    /**
     * Chooses what page 0 shows: true by default, restored from saved state and flipped by the
     * message-784 handler.
     */
    private boolean useResourceFragment = true;
    /**
     * Flags from message 1543; either one being true keeps the discovery dot visible whatever the
     * hidden-dot setting says.
     */
    private boolean themeDressRedDot = false;
    private boolean actionRedDot = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        mHandler = new Handler(Looper.getMainLooper());
        // Registered before any request below is sent, so their replies reach eventCallback;
        // onDestroy removes it again.
        EventNotifyCenter.add(ModuleEvents.class, eventCallback);

        activityInstance = this;

        getIntent().getIntExtra("currentIdx", 0);
        initViews();
        // Must follow initViews: both layout variants resize and recolour the TabHolders built
        // there.
        applyTheme();

        // A fresh start always opens the first tab; a recreated activity restores the tab, its
        // page index and the page-0 choice from the bundle.
        if (savedInstanceState == null) {
            selectedId = R.id.src_place_holder;
            selectedPos = 0;
        } else {
            selectedId = savedInstanceState.getInt(selectedIdKey);
            selectedPos = savedInstanceState.getInt(selectedPosKey);
            useResourceFragment = savedInstanceState.getBoolean(resourceFragmentKey);
        }

        // The adapter is attached before the tab state and current item are set, so the restored
        // position has pages to show.
        contentPager.setAdapter(pagerAdapter);
        onTabSelected(selectedId);
        if (AppHelper.isIccChannel()) {
            ((CheckedTextView) findViewById(R.id.src_tab)).setText("推荐游戏");
        }

        contentPager.setOnPageChangeListener(pageChangeListener);
        // A limit of 3 keeps all four pages alive beside the current one, so switching tabs never
        // rebuilds a fragment.
        contentPager.setOffscreenPageLimit(3);
        contentPager.setCurrentItem(selectedPos, false);

        setSwipeBackEnabled(false);
        setHomeIdxReceiver = new SetHomeIdxBroadcastReceiver();
        clearTipReceiver = new ClearClassTipReceiver();
        bbsTipReceiver = new BbsTipReceiver();
        kickUserReceiver = new KickUserReceiver();
        themeResetReceiver = new ThemeResetReceiver();
        profileRefreshReceiver = new ProfileRefreshReceiver();

        ReceiverRegistry.registerKickUserReceiver(kickUserReceiver);
        ReceiverRegistry.registerSetHomeIdxReceiver(setHomeIdxReceiver);
        ReceiverRegistry.registerBbsTipReceiver(bbsTipReceiver);
        ReceiverRegistry.registerProfileRefreshReceiver(profileRefreshReceiver);
        ReceiverRegistry.registerThemeResetReceiver(themeResetReceiver);

        initCommonReceivers();

        ReceiverRegistry.registerClearTipReceiver(clearTipReceiver);

        // The first startup message comes after 2 s; the periodic timer starts here and first
        // fires three hours later.
        startupHandler.sendMessageDelayed(startupHandler.obtainMessage(MSG_STARTUP), 2000);
        startupHandler.sendMessageDelayed(
                startupHandler.obtainMessage(MSG_PERIODIC), periodicDelayMs);
        // The launch intent is routed the same way onNewIntent routes later ones.
        handleRedirect(getIntent());
        handleNextIntent(getIntent());

        refreshUserData();
    }

    /**
     * Starts background refreshes: account data when logged in, the notification-guide config only
     * while notifications are off, a lock-screen check until the home config is loaded, and a
     * recommendation request (offset 0, 20 items) on the floor_xiaomi channel only.
     */
    private void refreshUserData() {
        if (UserManager.getInstance().isLogin()) {
            AccountModule.getInstance().refreshAccount(UserManager.getInstance().getToken(), UserManager.getInstance().getUserid());
        }

        if (!ActivityNavigator.isNotificationEnabled(activityInstance)) {
            HomeModule.fetchNotifyConfig();
        }

        if (!AppSettings.getInstance().isHomeConfigLoaded()) {
            HomeModule.fetchLockScreenCheck();
        }

        if (HTApplication.getChannel().equals("floor_xiaomi")) {
            HomeRecommendModule.getInstance().requestRecommend(0, 20);
        }
    }

    /**
     * Sends longitude and latitude to ProfileManager only when LocationHelper reports them ready;
     * otherwise nothing is sent.
     */
    private void refreshLocation() {
        if (LocationHelper.getInstance().isLocationReady()) {
            ProfileManager.getInstance().updateLocation(LocationHelper.getInstance().getLongitude(), LocationHelper.getInstance().getLatitude());
        }
    }

    /**
     * With themes on and a known dress-up id, the themed layout is applied at once. An unknown id
     * clears the theme cache and, if that theme was downloaded, requests it tagged with TAG;
     * onRecTheme accepts only that tag. With themes off the default layout is used.
     */
    private void applyTheme() {
        if (ThemeUtils.isThemeEnabled()) {
            int themeId = ThemeUtils.getThemeDressUpId();
            theme = ThemeUtils.findThemeById(themeId);
            if (theme != null) {
                ThemeUtils.setCurrentTheme(theme);
                applyThemeLayout();
            } else {
                ThemeUtils.clearThemeCache();
                if (ThemeUtils.isThemeDownloaded(themeId)) {
                    ThemeUtils.requestTheme(HomeActivity.TAG, themeId);
                }
            }
        } else {
            applyDefaultLayout();
        }
    }

    /**
     * Gathers each tab's image, label, dot and load config into a TabHolder and wires the click
     * listeners; the order bottomTabs is filled in here fixes the tab index used everywhere else.
     */
    private void initViews() {
        contentPager = (InterceptViewPager) findViewById(R.id.home_content);

        // The dot starts visible when the preference was never written, because the default passed
        // is true.
        findViewById(R.id.me_tip).setVisibility(
                PreferenceHelper.getInstance().getBoolean(HomeActivity.storageHotDotKey, true) ?
                        View.VISIBLE : View.GONE);

        CheckedTextView srcText = (CheckedTextView) findViewById(R.id.src_tab);
        CheckedTextView bbsText = (CheckedTextView) findViewById(R.id.bbs_tab);
        CheckedTextView disText = (CheckedTextView) findViewById(R.id.desc_tab);
        CheckedTextView meText = (CheckedTextView) findViewById(R.id.me_tab);
        rootRunText = (TextView) findViewById(R.id.btn_root_run);

        PipelineView imgSrc = (PipelineView) findViewById(R.id.img_src);
        PipelineView imgBbs = (PipelineView) findViewById(R.id.img_bbs);
        PipelineView imgDis = (PipelineView) findViewById(R.id.img_dis);
        PipelineView imgMe = (PipelineView) findViewById(R.id.img_me);

        tabBackground = (PipelineView) findViewById(R.id.img_tab_bg);
        rootRunImage = (HlxTouchImagView) findViewById(R.id.img_root_run);
        splitTabs = findViewById(R.id.split_tabs);
        bottomTabBar = findViewById(R.id.ll_bottom_tab);

        // Icon configuration
        Config srcImageConf = Config.defaultConfig();
        Config bbsImageConf = Config.defaultConfig();
        Config disImageConf = Config.defaultConfig();
        Config meImageConf = Config.defaultConfig();

        tabBgConfig = Config.defaultConfig();

        // Error holders per tab; onThemeChanged and the message-784 handler replace them later,
        // and applyDefaultLayout shows them as the plain icons.
        srcImageConf.errorHolder = d.y(this, R.attr.drawableHomeTabRes);
        bbsImageConf.errorHolder = d.y(this, R.attr.drawableHomeTabForum);
        disImageConf.errorHolder = d.y(this, R.attr.drawableHomeTabDiscover);
        meImageConf.errorHolder = d.y(this, R.attr.drawableHomeTabProfile);
        tabBgConfig.errorHolder = d.y(this, R.attr.backgroundDefault);

        rootRunConfig = Config.defaultConfig();
        rootRunConfig.errorHolder = d.y(this, R.attr.drawableHomeStartCrack);

        // Tips configuration
        View srcTip = findViewById(R.id.src_tip);
        View bbsTip = findViewById(R.id.bbs_tip);
        View disTip = findViewById(R.id.desc_tip);
        View meTip = findViewById(R.id.me_tip);

        TabHolder srcHood = new TabHolder(imgSrc, srcText, srcTip, srcImageConf);
        TabHolder bbsHood = new TabHolder(imgBbs, bbsText, bbsTip, bbsImageConf);
        TabHolder disHood = new TabHolder(imgDis, disText, disTip, disImageConf);
        TabHolder meHood = new TabHolder(imgMe, meText, meTip, meImageConf);

        bottomTabs = new ArrayList<>();
        bottomTabs.add(srcHood);
        bottomTabs.add(bbsHood);
        bottomTabs.add(disHood);
        bottomTabs.add(meHood);

        findViewById(R.id.src_place_holder).setOnClickListener(tabClickListener);
        findViewById(R.id.bbs_place_holder).setOnClickListener(tabClickListener);
        findViewById(R.id.discover_place_holder).setOnClickListener(tabClickListener);
        findViewById(R.id.me_place_holder).setOnClickListener(tabClickListener);
        // Both the centre image and its label open the same tools menu.
        rootRunImage.setOnClickListener(toolsClickListener);
        rootRunText.setOnClickListener(toolsClickListener);
    }

    /**
     * Plain layout: 4 dp bottom padding, 27 dp icons, a 47 dp centre button, dots beside the
     * icons, 12 sp labels, the split line shown and the themed background hidden. Each icon is
     * reset to its tab's current error holder.
     */
    private void applyDefaultLayout() {
        bottomTabBar.setPadding(0, 0, 0, ScreenUtils.dipToPx(this, 4));

        for (int i = 0; i < bottomTabs.size(); i++) {
            bottomTabs.get(i).tabImage.getLayoutParams().height = ScreenUtils.dipToPx(this, normalTabHeight);
            bottomTabs.get(i).tabImage.getLayoutParams().width = ScreenUtils.dipToPx(this, normalTabWidth);
        }
        rootRunImage.getLayoutParams().height = ScreenUtils.dipToPx(this, 47);
        rootRunImage.getLayoutParams().width = ScreenUtils.dipToPx(this, 47);

        for (int i = 0; i < bottomTabs.size(); i++) {
            layoutTipBeforeIcon(i);
        }

        this.setTabTextSize(12);
        ColorStateList colorsHomeTab = d.getColorStateList(activityInstance, R.attr.textColorHomeTab);
        setTabTextColor(colorsHomeTab);

        splitTabs.setVisibility(View.VISIBLE);
        splitTabs.setBackgroundColor(d.getColor(activityInstance, R.attr.splitColor));
        tabBackground.setVisibility(View.GONE);

        // With the touch callback removed, touches on the centre button no longer load theme
        // images.
        rootRunImage.setTouchCallback(null);
        rootRunImage.setImageResource(d.y(activityInstance, R.attr.drawableHomeStartCrack));

        setTabImage(bottomTabs.get(0).tabImage, bottomTabs.get(0).tabConfig.errorHolder);
        setTabImage(bottomTabs.get(1).tabImage, bottomTabs.get(1).tabConfig.errorHolder);
        setTabImage(bottomTabs.get(2).tabImage, bottomTabs.get(2).tabConfig.errorHolder);
        setTabImage(bottomTabs.get(3).tabImage, bottomTabs.get(3).tabConfig.errorHolder);
    }

    /**
     * Puts the dot right of the icon with a 3 dp top margin. Passing 0 to addRule clears
     * ALIGN_RIGHT, which layoutTipAfterIcon sets, so either method can undo the other.
     */
    final void layoutTipBeforeIcon(int position) {
        TabHolder th = bottomTabs.get(position);

        RelativeLayout.LayoutParams srLp = (RelativeLayout.LayoutParams) th.tabTip.getLayoutParams();
        srLp.addRule(RelativeLayout.ALIGN_RIGHT, 0);
        srLp.addRule(RelativeLayout.RIGHT_OF, th.tabImage.getId());

        ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) (th.tabTip.getLayoutParams());
        mlp.rightMargin = 0;
        mlp.topMargin = ScreenUtils.dipToPx(this, 3);
    }

    /**
     * Places the dot inside the enlarged icon's right edge, clearing RIGHT_OF set by
     * layoutTipBeforeIcon.
     */
    final void layoutTipAfterIcon(int position) {
        TabHolder th = bottomTabs.get(position);

        RelativeLayout.LayoutParams srLp = (RelativeLayout.LayoutParams) th.tabTip.getLayoutParams();
        srLp.addRule(RelativeLayout.RIGHT_OF, 0);
        srLp.addRule(RelativeLayout.ALIGN_RIGHT, th.tabImage.getId());

        ViewGroup.MarginLayoutParams mlp =
                (ViewGroup.MarginLayoutParams) (th.tabTip.getLayoutParams());
        // With the default sizes: (50 − 27) / 2 − 2 = 11 − 2 = 9 dp right margin using integer
        // division, and 50 − 27 + 3 = 26 dp top margin.
        mlp.rightMargin = ScreenUtils.dipToPx(this, ((selectedTabHeight - normalTabHeight) / 2 - 2));
        mlp.topMargin = ScreenUtils.dipToPx(this, selectedTabHeight - normalTabHeight + 3);
    }

    private void setTabImage(ImageView imageView, @DrawableRes int resId) {
        imageView.setImageResource(resId);
    }

    /**
     * Themed layout: 2 dp padding and 11 sp labels, then asynchronous loads for the bar background
     * and every entry of theme.tabList. Success paths change the look only while a user is logged
     * in; failures restore the split line or shrink the icon to normal size.
     */
    private void applyThemeLayout() {
        bottomTabBar.setPadding(0, 0, 0, ScreenUtils.dipToPx(this, 2));
        this.setTabTextSize(11);

        rootRunImage.setTouchCallback(themeImageCallback);

        String path = ThemeUtils.getThemeRootPath(theme);
        tabBackground.loadImage(ImageUriUtils.toUri(path), tabBgConfig, new EmptyImageCallback() {
            @Override
            public void onSuccess(Drawable drawable) {
                // A loaded background replaces the split line and switches labels to the themed
                // colour only for a logged-in user; otherwise the loaded image stays hidden.
                if (UserManager.getInstance().isLogin()) {
                    splitTabs.setVisibility(View.GONE);
                    tabBackground.setVisibility(View.VISIBLE);

                    ColorStateList homeBottomTabTextColor = d.getColorStateList(activityInstance, R.attr.home_bottom_tab_text_color);
                    setTabTextColor(homeBottomTabTextColor);
                    ThemeUtils.saveThemeImage(HomeActivity.this, tabBackground.getDrawable());
                }
            }

            @Override
            public void onFailure() {
                Logger.e("HomeActivity.onFailed", "bottom tab " + " load image failed");
                splitTabs.setVisibility(View.VISIBLE);
                tabBackground.setVisibility(View.GONE);
                ColorStateList colorsHomeTab = d.getColorStateList(activityInstance, R.attr.textColorHomeTab);
                setTabTextColor(colorsHomeTab);
            }
        });

        for (int i = 0; i < theme.tabList.size(); i++) {
            final TabTheme tab = theme.tabList.get(i);
            // The last list entry always goes to the centre button; earlier entries go to
            // bottomTabs by index.
            if (i == theme.tabList.size() - 1) {
                rootRunImage.loadImage(ImageUriUtils.toUri(tab.image_normal), rootRunConfig, new EmptyImageCallback() {
                    @Override
                    public void onSuccess(Drawable drawable) {
                        if (UserManager.getInstance().isLogin()) {
                            ThemeUtils.saveThemeImage(HomeActivity.this, rootRunImage.getDrawable());
                        }
                    }

                    @Override
                    public void onFailure() {
                        Logger.e("HomeActivity.onFailed", "tab " + " root  load image failed");
                        ThemeUtils.saveThemeImage(activityInstance, rootRunImage.getDrawable());
                    }
                });
            } else {
                final TabHolder tabHolder = bottomTabs.get(i);
                final PipelineView pipelineView = tabHolder.tabImage;
                final int position = i;
                // The selected tab gets its pressed image, every other tab its normal one.
                pipelineView.loadImage(ImageUriUtils.toUri((i == selectedPos)
                        ? tab.image_pressed : tab.image_normal), tabHolder.tabConfig, new EmptyImageCallback() {
                    @Override
                    public void onSuccess(Drawable drawable) {
                        if (UserManager.getInstance().isLogin()) {
                            applyTabIconSize(pipelineView, selectedTabHeight, selectedTabWidth);
                            layoutTipAfterIcon(position);
                        }
                    }

                    @Override
                    public void onFailure() {
                        Logger.e("HomeActivity.onFailed", "tab %d load image failed", position);
                        applyTabIconSize(pipelineView, normalTabHeight, normalTabWidth);
                        layoutTipBeforeIcon(position);
                    }
                });
            }
        }
    }

    /**
     * Converts the dp sizes to pixels, writes them into the layout params only when they differ,
     * then saves the icon's drawable through ThemeUtils in either case. A null view is skipped.
     */
    final void applyTabIconSize(final PipelineView pipelineView, int tabIconHeight, int tabIconWidth) {
        if (pipelineView != null) {
            ViewGroup.LayoutParams layoutParams = pipelineView.getLayoutParams();
            int h = ScreenUtils.dipToPx(activityInstance, tabIconHeight);
            int w = ScreenUtils.dipToPx(activityInstance, tabIconWidth);

            if (layoutParams.height != h || layoutParams.width != w) {
                layoutParams.height = h;
                layoutParams.width = w;
            }

            ThemeUtils.saveThemeImage(activityInstance, pipelineView.getDrawable());
        }
    }

    /**
     * One colour list serves the four labels and the centre label, so their checked and unchecked
     * colours come from the same list.
     */
    private void setTabTextColor(ColorStateList colorsHomeTab) {
        for (int i = 0; i < bottomTabs.size(); i++) {
            TabHolder th = bottomTabs.get(i);
            th.tabText.setTextColor(colorsHomeTab);
        }
        rootRunText.setTextColor(colorsHomeTab);
    }

    private void setTabTextSize(float textSize) {
        for (int i = 0; i < bottomTabs.size(); i++) {
            TabHolder th = bottomTabs.get(i);
            th.tabText.setTextSize(textSize);
        }
        rootRunText.setTextSize(textSize);
    }

    /**
     * Reloads the tab icons after a selection change so the new tab shows its pressed image. It
     * stops when themes are off or no tab list exists and walks up to the shorter of bottomTabs
     * and theme.tabList, so with four tabs only indices 0..3 reload and the centre entry is left
     * as is.
     */
    public void refreshTabImages() {
        if (!ThemeUtils.isThemeEnabled()) {
            return;
        }

        if (theme == null || theme.tabList == null) {
            return;
        }

        for (int i = 0; i < bottomTabs.size() && i < theme.tabList.size(); i++) {
            final TabTheme tab = theme.tabList.get(i);
            final TabHolder tabHolder = bottomTabs.get(i);
            final PipelineView pipelineView = tabHolder.tabImage;
            final int position = i;
            pipelineView.loadImage(ImageUriUtils.toUri((i == selectedPos)
                    ? tab.image_pressed : tab.image_normal), tabHolder.tabConfig, new EmptyImageCallback() {
                @Override
                public void onSuccess(Drawable drawable) {
                    // Unlike applyThemeLayout, this success path resizes and moves the dot without
                    // checking login.
                    applyTabIconSize(pipelineView, selectedTabHeight, selectedTabWidth);
                    layoutTipAfterIcon(position);
                }

                @Override
                public void onFailure() {
                    Logger.e("HomeActivity.onFailed", "tab " + position + " load image failed");
                    applyTabIconSize(pipelineView, normalTabHeight, normalTabWidth);
                    layoutTipBeforeIcon(position);
                }
            });
        }
    }

    /**
     * Runs on the main thread once the virtual-app list is loaded. A non-empty package name equal
     * to the game's opens it here; with no match, tool builds hand off to com.huati when
     * installed, and every other case shows a reinstall toast naming the plugin app.
     */
    private void launchParallelGame(@NonNull List<ParallelAppInfo> dataList, @NonNull ParallelGameInfo parallelGameInfo) {
        for (ParallelAppInfo data : dataList) {
            if (CollectionUtils.isEmpty(data.packageName)) {
                continue;
            }
            if (data.packageName.equals(parallelGameInfo.getPackageName())) {
                openParallelGame(parallelGameInfo);
                return;
            }
        }
        if (AppHelper.isToolChannel() && AndroidApkPackage.isInstalled(this, "com.huati")) {
            launchPluginActivity("com.huati", parallelGameInfo);
        } else {
            AppHelper.showToast(this, "请重新安装" + parallelGameInfo.getPluginAppName());
        }
    }

    /**
     * Starts the HomeActivity class inside another package with the extras that handleNextIntent's
     * ParallelActivity branch reads, so the receiving app rebuilds the same ParallelGameInfo. Logs
     * and returns false when that package has no launch intent.
     */
    private boolean launchPluginActivity(@NonNull String packageName, ParallelGameInfo info) {
        Intent intent = getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) {
            Logger.e(TAG, "intent is null start " + packageName);
            return false;
        }

        intent.putExtra("nextintent", info.getNextIntent());
        intent.putExtra("packageName", info.getPackageName());
        intent.putExtra("pluginPackageName", info.getPluginPackageName());
        intent.putExtra("versionCode", info.getPluginVersionCode());
        intent.putExtra("appName", info.getPluginAppName());
        intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

        intent.setComponent(new ComponentName(packageName, "com.welvavan.ui.home.HomeActivity"));
        startActivity(intent);

        return true;
    }

    /**
     * Chooses the loading screen when AppSettings records the game's plugin as loaded, otherwise
     * the launcher screen.
     */
    private void openParallelGame(ParallelGameInfo info) {
        if (AppSettings.getInstance().isPluginLoaded(info.getPackageName())) {
            PluginLoadingActivity.start(activityInstance, info.getPackageName(), 0);
        } else {
            ParallelGameLauncherActivity.start(activityInstance, info.getPackageName(), 0, false);
        }
    }

    /**
     * Hidden only when the hidden setting is on and neither flag from message 1543 is set; e.g.
     * setting on but actionRedDot true keeps the dot showing.
     */
    private void refreshDiscoveryRedDot() {
        boolean hide = AppSettings.getInstance().isRedDotHidden() && !themeDressRedDot && !actionRedDot;
        if (hide) {
            findViewById(R.id.desc_tip).setVisibility(View.GONE);
        } else {
            findViewById(R.id.desc_tip).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putBoolean(resourceFragmentKey, useResourceFragment);
        outState.putInt(selectedIdKey, selectedId);
        outState.putInt(selectedPosKey, selectedPos);
    }

    /**
     * Every return to the foreground restarts the push service, refreshes the discovery dot and
     * checks for the auto-update toast.
     */
    @Override
    public void onResume() {
        super.onResume();
        super.setInForeground(true);
        HlxPushService.start(AppFramework.getInstance().getAppContext());
        Analytics.getInstance().onResumed();

        refreshDiscoveryRedDot();
        autoUpdateApkTip();
    }

    /**
     * Sends the user to the device launcher instead of finishing, so this activity and its pages
     * stay alive.
     */
    @Override
    public void onBackPressed() {
        super.setInForeground(false);
        // go to the launcher instead of finishing
        Intent i = new Intent(Intent.ACTION_MAIN);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.addCategory(Intent.CATEGORY_HOME);

        // When no launcher resolves, the start is still tried but wrapped, so the failure is
        // logged instead of thrown.
        if (AndroidApkPackage.canResolveIntent(this, i)) {
            startActivity(i);
        } else {
            try {
                startActivity(i);
            } catch (Throwable ex) {
                // intent cannot be resolved since no launcher is installed
                Logger.e(TAG, "catch intent that can not resolved");
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        Logger.v(TAG, "onStart happens");
    }

    /**
     * A new intent for the running activity is routed like the launch intent in onCreate.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Logger.v(TAG, "onNewIntent happens");
        intent.getData();

        handleRedirect(intent);
        handleNextIntent(intent);
    }

    /**
     * The notification_redirect flag opens the download manager over the home screen.
     */
    private void handleRedirect(Intent intent) {
        boolean redirectDownloadMgr = intent.getBooleanExtra("notification_redirect", false);
        if (redirectDownloadMgr) {
            AppHelper.openDownloadManager(this, 0, false);
        }
    }

    /**
     * Routes on the nextintent extra; an intent without it is ignored. The id and model extras
     * default to 0 and are passed to the detail screens together with FROM_NOTIFICATION.
     */
    private void handleNextIntent(Intent _intent) {
        String nextIntent = _intent.getStringExtra("nextintent");

        if (nextIntent == null) return;

        this.nextIntent = nextIntent;

        MsgCounts msgCounts = (MsgCounts) _intent.getSerializableExtra("msgCounts");
        // A MessageHistoryActivity target without msgCounts matches none of the later names, so
        // nothing opens for it.
        if (nextIntent.equals("MessageHistoryActivity") && msgCounts != null) {
            AppHelper.openMessageCenter(HomeActivity.this, msgCounts);
            Analytics.getInstance().logEvent("enter_message_center_by_notification_and_red_tip");
            return;
        }

        long id = _intent.getLongExtra("id", 0);
        int model = _intent.getIntExtra("model", 0);
        if (nextIntent.equals("ResourceCuzAcitivity")) {
            Intent in = new Intent(AppFramework.getInstance().getAppContext(), ResourceCuzAcitivity.class);
            in.putExtra("GAME_ID", id);
            in.putExtra("TONGJI_PAGE", "game_recommend_push");
            in.putExtra("FROM_NOTIFICATION", true);
            in.putExtra("PUSH_MODEL", model);
            startActivity(in);
        } else if (nextIntent.equals("TopicDetailActivity")) {
            Intent in = new Intent(AppFramework.getInstance().getAppContext(), TopicDetailActivity.class);
            in.putExtra("postID", id);
            in.putExtra("FROM_NOTIFICATION", true);
            in.putExtra("PUSH_MODEL", model);
            startActivity(in);
        } else if (nextIntent.equals("NewsDetailActivity")) {
            Intent in = new Intent(AppFramework.getInstance().getAppContext(), NewsDetailActivity.class);
            in.putExtra("NEWS_ID", id);
            in.putExtra("FROM_NOTIFICATION", true);
            in.putExtra("PUSH_MODEL", model);
            startActivity(in);
        } else if (nextIntent.equals("ActionDetailActivity")) {
            // The regular action screen is used only when the QbSdk core is initialised, otherwise
            // the compatible one; both receive the same action_id.
            if (QbSdk.isTbsCoreInited()) {
                Intent in = new Intent(AppFramework.getInstance().getAppContext(), ActionDetailActivity.class);
                in.putExtra("action_id", id);
                startActivity(in);
            } else {
                Intent in = new Intent(AppFramework.getInstance().getAppContext(), CompatActionDetailActivity.class);
                in.putExtra("action_id", id);
                startActivity(in);
            }
        } else {
            String title = _intent.getStringExtra("title");
            // Only here is the title extra read; it is passed on to the game-manager screen.
            if (nextIntent.equals("ParallelGameMgrActivity")) {
                Intent in = new Intent(AppFramework.getInstance().getAppContext(), ParallelGameMgrActivity.class);
                in.putExtra("title", title);
                startActivity(in);
            } else if ("ParallelActivity".equals(nextIntent)) {
                String packageName = _intent.getStringExtra("packageName");
                String pluginPackageName = _intent.getStringExtra("pluginPackageName");
                String pluginAppName = _intent.getStringExtra("appName");
                int pluginVersionCode = _intent.getIntExtra("versionCode", 0);
                final ParallelGameInfo parallelGameInfo = new ParallelGameInfo(packageName,
                        pluginPackageName, pluginVersionCode, pluginAppName, nextIntent);

                // The virtual-app list is loaded on AsyncExecutor and the launch posted through
                // mHandler so activities start on the UI thread; onDestroy clears mHandler,
                // dropping a launch still pending.
                AsyncExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        final List<ParallelAppInfo> virtualApps = ParallelAppModule.getVirtualApps();
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                launchParallelGame(virtualApps, parallelGameInfo);
                            }
                        });
                    }
                });
            }
        }
    }

    /**
     * Undoes what onCreate set up: each receiver, every queued message on both handlers and the
     * event callback.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (setHomeIdxReceiver != null) {
            ReceiverRegistry.unregisterReceiver(setHomeIdxReceiver);
            setHomeIdxReceiver = null;
        }

        if (clearTipReceiver != null) {
            ReceiverRegistry.unregisterReceiver(clearTipReceiver);
            clearTipReceiver = null;
        }

        if (bbsTipReceiver != null) {
            ReceiverRegistry.unregisterReceiver(bbsTipReceiver);
            bbsTipReceiver = null;
        }

        if (kickUserReceiver != null) {
            ReceiverRegistry.unregisterReceiver(kickUserReceiver);
            kickUserReceiver = null;
        }

        if (profileRefreshReceiver != null) {
            ReceiverRegistry.unregisterReceiver(profileRefreshReceiver);
            profileRefreshReceiver = null;
        }

        if (themeResetReceiver != null) {
            ReceiverRegistry.unregisterReceiver(themeResetReceiver);
            themeResetReceiver = null;
        }

        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        startupHandler.removeCallbacksAndMessages(null);
        EventNotifyCenter.remove(eventCallback);
    }

    private void reportBbsNavigation() {
        Analytics.getInstance().logEvent("click_bbs_navigation");
    }

    private void reportDiscoverEnter() {
        Analytics.getInstance().logEvent("enter_discover_page");
    }

    private void reportProfileClick() {
        if (UserManager.getInstance().isLogin()) {
            Analytics.getInstance().logEvent("click_home_bottom_bar_profile_login");
        } else {
            Analytics.getInstance().logEvent("click_home_bottom_bar_profile_not_login");
        }
    }

    /**
     * Shared tab-state update used by tab taps, pager changes, the SetHomeIdx broadcast and
     * onCreate. It records the id and index, runs per-tab side effects, then refreshes checked
     * states and themed icons.
     */
    protected void onTabSelected(int id) {
        selectedId = id;

        // Updates selected index
        if (id == R.id.src_place_holder) {
            selectedPos = 0;
        } else if (id == R.id.bbs_place_holder) {
            selectedPos = 1;
            if (HTApplication.getBbsTipCount() > 0 && UserManager.getInstance().isLogin()) {
                ReceiverRegistry.updateBbsTipCount(HTApplication.getBbsTipCount(), 0);
            }
            // The data refresh runs only if the periodic timer fired since the bbs tab was last
            // selected; the flag is cleared either way.
            if (pendingBbsRefresh) {
                ReceiverRegistry.refreshBbsData();
            }
            pendingBbsRefresh = false;
        } else if (id == R.id.discover_place_holder) {
            selectedPos = 2;
        } else if (id == R.id.me_place_holder) {
            selectedPos = 3;
            // Hidden on screen and stored as false, so initViews keeps the dot hidden on later
            // starts.
            findViewById(R.id.me_tip).setVisibility(View.GONE);
            PreferenceHelper.getInstance().putBoolean(storageHotDotKey, false);
        }

        // Updates UI state
        updateTabSelection();
        refreshTabImages();
    }

    /**
     * The tab whose index equals selectedPos is selected and checked; all others are cleared.
     */
    public void updateTabSelection() {
        for (int i = 0; i < bottomTabs.size(); i++) {
            TabHolder holder = bottomTabs.get(i);
            holder.tabImage.setSelected(i == selectedPos);
            holder.tabText.setChecked(i == selectedPos);
        }
    }

    /**
     * Same home intent as onBackPressed, without the resolve check or exception guard.
     */
    public void returnToLauncher() {
        Intent i = new Intent(Intent.ACTION_MAIN);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.addCategory(Intent.CATEGORY_HOME);
        startActivity(i);
    }

    private void refreshVersionCache() {
        VersionManager.getInstance().clearVersionCache();
    }

    /**
     * Two update paths: when the config reports a new-style update, a VersionManager request
     * tagged with TAG is sent and onRecvVerinfo handles the reply; otherwise the older
     * VersionRequest runs and its reply is handled inline below.
     */
    protected void handleUpdateCheck(boolean isNewUpdate) {
        Logger.v(TAG, "isNewUpdate %s", isNewUpdate ? "true" : "false");
        if (isNewUpdate) {
            String app_name = AndroidApkPackage.getPackageName(activityInstance);
            String installchannel;
            if (AppHelper.isToolChannel() || AppHelper.isIccChannel()) {
                installchannel = AndroidApkPackage.getMetaData(activityInstance, "UMENG_CHANNEL");
                if (installchannel == null) {
                    installchannel = "tool_welvavan";
                }
            } else {
                installchannel = AndroidApkPackage.getMetaData(activityInstance, "InstallChannel");
                if (installchannel == null) {
                    installchannel = "floor_welvavan";
                }
            }
            VersionManager.getInstance().requestVersionWithTag(app_name, installchannel, HomeActivity.TAG);
            return;
        }

        verRequest.setCallback(new HttpCallback() {
            @Override
            public void onRequestDone(HttpResponse response) {
                // The dialog appears only for status 1, a version code above the installed one and
                // update type 1; e.g. server code 120 against installed 118 with type 1 shows it,
                // type 0 shows nothing.
                if (response.getStatus() == 1) {
                    UpdateInfo verInfo = (UpdateInfo) response.getData();
                    if (verInfo.getVersionCode() > AndroidApkPackage.getVersionCode(HomeActivity.this)) {
                        if (1 == verInfo.getUpdateType()) {
                            showUpdateDialog(verInfo.getMessage(), verInfo.getAddress());
                        }
                    }
                }
            }

            @Override
            public void onRequestStart(HttpResponse response) {

            }

            @Override
            public void onRequestFail(HttpResponse response) {

            }
        });
        verRequest.execute();
    }

    /**
     * Three-button update dialog: cancel closes it, the middle button opens the URL, confirm
     * downloads the APK. Nothing is shown once the activity is finishing.
     */
    protected void showUpdateDialog(String szMessage, final String szUrl) {
        if (isFinishing()) {
            return;
        }
        final Dialog dialog = new Dialog(this, d.avY());
        View layout = LayoutInflater.from(this).inflate(R.layout.include_dialog_three, null);

        ((TextView) layout.findViewById(R.id.tv_title)).setText("版本更新");
        TextView tv_msg = (TextView) layout.findViewById(R.id.tv_msg);
        tv_msg.setText(szMessage);

        dialog.setContentView(layout);
        if (!isFinishing()) {
            dialog.show();

            layout.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    dialog.dismiss();
                }
            });

            layout.findViewById(R.id.tv_other).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    dialog.dismiss();
                    AppHelper.openUrl(HomeActivity.this, szUrl);

                }
            });

            layout.findViewById(R.id.tv_confirm).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    dialog.dismiss();

                    // The target file name depends on the channel; DownloadCallback installs the
                    // file once the download finishes.
                    if (AppHelper.isIccChannel()) {
                        new UtilsDownloadFile(HomeActivity.this, AppPaths.getDownloadDir() + "iccgame.apk", true, new DownloadCallback()).execute(szUrl);
                    } else if (AppHelper.isToolChannel()) {
                        new UtilsDownloadFile(HomeActivity.this, AppPaths.getDownloadDir() + "welvavan.apk", true, new DownloadCallback()).execute(szUrl);
                    } else {
                        new UtilsDownloadFile(HomeActivity.this, AppPaths.getDownloadDir() + "floor.apk", true, new DownloadCallback()).execute(szUrl);
                    }
                }
            });
        }
    }

    /**
     * Skipped on the icc channel and once the notice was accepted; a missing or empty text also
     * shows nothing.
     */
    protected void showReliefNotice() {
        if (AppHelper.isIccChannel()) {
            return;
        }

        if (!AppSettings.getInstance().isReliefAccepted()) {

            String msg = readReliefText();
            if ((msg != null) && (msg.length() > 0)) {
                showNoticeDialog(msg);
            }

        }
    }

    /**
     * Starts BBSAppStart with the app name and HTApplication.appStartFlag whenever StartupGuard
     * reports startup not done.
     */
    protected void startBbsAppIfNeeded() {
        if (!StartupGuard.isStartupDone()) {
            ActivityNavigator.startAppActivity(this, BBSAppStart.class,
                    R.string.app_name, HTApplication.appStartFlag);
        }
    }

    /**
     * Icc builds get their own resource page, all others ResourceFragment.
     */
    protected BaseFragment createResourceFragment() {
        return AppHelper.isIccChannel() ?
                ResourceIccFragment.newInstance() : ResourceFragment.newInstance();
    }

    /**
     * Refreshes the stored user first so isLogin reflects it. A logged-in user reloads message
     * counts and syncs the account; otherwise Mi login is tried only when the Mi version isn't
     * nomi, the channel is tool_xiaomi, a Mi uid was remembered and Mi login is enabled.
     */
    private void autoLoginOnStart() {
        UserManager.getInstance().refreshUser();
        if (UserManager.getInstance().isLogin()) {
            HTApplication.reloadMsgCount();
            AccountModule.getInstance().syncAccount();
        } else if ((ActivityNavigator.getMiVersion() != Constants.MiVer.nomi)
                && HTApplication.getChannel().equals("tool_xiaomi")
                && AppSettings.getInstance().getLastMiUid() != 0
                && AppSettings.getInstance().isMiLoginEnabled()) {
            miLogin();
        }
    }

    /**
     * Passes the activity as both context and listener, so the result arrives in
     * finishLoginProcess.
     */
    private void miLogin() {
        MiCommplatform.getInstance().miLogin(activityInstance, activityInstance);
    }

    /**
     * Only code 0 keeps the account info; it posts 30000, which handler turns into a server login.
     * The 70000 and 40000 posts for other outcomes fall to handler's default branch.
     */
    @Override
    public void finishLoginProcess(int code, MiAccountInfo accountInfo) {
        if (code == 0) {
            miAccountInfo = accountInfo;
            handler.sendEmptyMessage(30000);
        } else if (-18006 == code) {
            handler.sendEmptyMessage(70000);
        } else {
            handler.sendEmptyMessage(40000);
        }
    }

    /**
     * Shows a toast when an app in the stored auto-update record has resource state SUCCESS. Both
     * preferences are strings; the time defaults to "0", so the first check always passes the 24 h
     * gate of 86,400,000 ms, and an empty record skips the check.
     */
    private void autoUpdateApkTip() {
        long currentTime = System.currentTimeMillis();

        try {
            long preTime = Long.parseLong(PreferenceHelper.getInstance().getString("pre_automatic_update_apk_time", "0"));  // 毫秒
            String downloadRecord = PreferenceHelper.getInstance().getString("pre_automatic_update_record", "");

            // E.g. record "12,34": if app 34 is in the install list with state SUCCESS, the toast
            // shows, the time is stored and the record emptied, so it cannot repeat until a new
            // record is written.
            if (currentTime - preTime > 24 * 60 * 60 * 1000 && !CollectionUtils.isEmpty(downloadRecord)) {
                String[] itemRecords = downloadRecord.split(",");
                List<ResDbInfo> resourceRecord = ResourceDbManager.getInstance().getInstallList();
                if (CollectionUtils.isEmpty(itemRecords) || CollectionUtils.isEmpty(resourceRecord)) {
                    return;
                }

                for (int i = 0; i < itemRecords.length; i++) {
                    long appId = Long.parseLong(itemRecords[i]);
                    for (ResDbInfo info : resourceRecord) {
                        GameInfo gameInfo = ResDbInfo.getInfo(info);
                        ResourceState state = ResourcePool.getInstance().getGameResourceState(gameInfo);
                        if (state.getState() == ResourceState.State.SUCCESS && appId == info.appid) {
                            AppHelper.showToast(activityInstance, activityInstance.getResources().getString(R.string.automatic_update_apk_tip));
                            PreferenceHelper.getInstance().putString("pre_automatic_update_apk_time", String.valueOf(currentTime));
                            PreferenceHelper.getInstance().putString("pre_automatic_update_record", "");
                            return;
                        }
                    }
                }
            }
        } catch (NumberFormatException e) {
            // A non-numeric stored time or app id lands here and resets both preferences, so the
            // bad value is not parsed again.
            Logger.e(TAG, "autoUpdateApkTip have a NumberFormatException " + e);
            PreferenceHelper.getInstance().putString("pre_automatic_update_apk_time", String.valueOf(currentTime));
            PreferenceHelper.getInstance().putString("pre_automatic_update_record", "");
        }
    }

    /**
     * Blocking notice that back and outside touches cannot close. Cancel kills the app's process;
     * confirm stores acceptance so showReliefNotice won't show it again.
     */
    private void showNoticeDialog(String msg) {
        final Dialog dialog = new Dialog(this, d.avY());
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        View layout = LayoutInflater.from(this).inflate(R.layout.dialog_scrollview, null);

        TextView tv_msg = (TextView) layout.findViewById(R.id.tv_msg);
        tv_msg.setText(msg);

        dialog.setContentView(layout);
        if (!isFinishing()) {
            dialog.show();
        }

        layout.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                android.os.Process.killProcess(android.os.Process.myPid());
                dialog.dismiss();
            }
        });

        layout.findViewById(R.id.tv_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                AppSettings.getInstance().acceptRelief();
                dialog.dismiss();
            }
        });
    }

    /**
     * Reads the raw relief resource line by line as UTF-8, falling back to the platform charset if
     * UTF-8 is unsupported. Every line gets a trailing newline; an IOException mid-read keeps what
     * was read so far, and an empty resource returns an empty string.
     */
    private String readReliefText() {
        InputStream inputStream = this.getResources().openRawResource(
                R.raw.relief);
        InputStreamReader inputStreamReader = null;
        try {
            inputStreamReader = new InputStreamReader(inputStream, "UTF-8");
        } catch (UnsupportedEncodingException ex) {
            Logger.e(TAG, "get relief UnsupportedEncodingException", ex);
        }

        if (inputStreamReader == null) {
            inputStreamReader = new InputStreamReader(inputStream);
        }

        BufferedReader reader = new BufferedReader(inputStreamReader);
        StringBuffer sb = new StringBuffer("");
        String line;
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line);
                sb.append("\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        try {
            if (reader != null) {
                reader.close();
            }
            if (inputStreamReader != null) {
                inputStreamReader.close();
            }
            if (inputStream != null) {
                inputStream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return sb.toString();
    }

    /**
     * Last routing target received, or null if none has arrived yet.
     */
    public String getNextIntent() {
        return nextIntent;
    }

    /**
     * Pairs each home view id with a theme attribute: the container and split line, the four tab
     * images and the centre image, and the four labels plus the centre label.
     */
    @Override
    protected void applyTheme(a_2 builder) {
        builder
                .ch(R.id.container_home, R.attr.backgroundDefault)
                .ch(R.id.split_tabs, R.attr.splitColor)
                .ci(R.id.img_src, R.attr.drawableHomeTabRes)
                .ci(R.id.img_bbs, R.attr.drawableHomeTabForum)
                .ci(R.id.img_dis, R.attr.drawableHomeTabDiscover)
                .ci(R.id.img_me, R.attr.drawableHomeTabProfile)
                .ci(R.id.img_root_run, R.attr.drawableHomeStartCrack)
                .cj(R.id.src_tab, R.attr.textColorHomeTab)
                .cj(R.id.bbs_tab, R.attr.textColorHomeTab)
                .cj(R.id.me_tab, R.attr.textColorHomeTab)
                .cj(R.id.desc_tab, R.attr.textColorHomeTab)
                .cj(R.id.btn_root_run, R.attr.textColorHomeTab);

    }

    /**
     * After a mode change the four error holders are looked up again, the first one according to
     * useResourceFragment, then the matching layout is rebuilt so the icons use them.
     */
    @Override
    protected void onThemeChanged(int mode) {
        super.onThemeChanged(mode);
        bottomTabs.get(0).tabConfig.errorHolder = d.y(this, useResourceFragment ? R.attr.drawableHomeTabRes : R.attr.drawableHomeTabSelection);
        bottomTabs.get(1).tabConfig.errorHolder = d.y(this, R.attr.drawableHomeTabForum);
        bottomTabs.get(2).tabConfig.errorHolder = d.y(this, R.attr.drawableHomeTabDiscover);
        bottomTabs.get(3).tabConfig.errorHolder = d.y(this, R.attr.drawableHomeTabProfile);

        if (ThemeUtils.isThemeEnabled()) {
            applyThemeLayout();
        } else {
            applyDefaultLayout();
        }
    }

    /**
     * Ignores null arguments; otherwise stores the new theme and lays the bar out themed or plain
     * according to the global theme switch.
     */
    @Override
    protected void applyHlxTheme(a_2 builder, HlxTheme _theme) {
        if (builder == null || _theme == null) {
            return;
        }

        this.theme = _theme;
        if (ThemeUtils.isThemeEnabled()) {
            applyThemeLayout();
        } else {
            applyDefaultLayout();
        }
    }

    /**
     * Handlers that EventNotifyCenter calls by message number; registered in onCreate and removed
     * in onDestroy.
     */
    private CallbackHandler eventCallback = new CallbackHandler() {
        @EventNotifyCenter.MessageHandler(message = 596)
        public void onRecvVerinfo(boolean succ, VersionInfo versionInfo, String tag) {
            // Only successful, non-null replies tagged with TAG and with updateType 0 go on;
            // replies to requests sent by other callers are ignored here.
            if (!(succ && tag != null && tag.equals(HomeActivity.TAG) && versionInfo != null && versionInfo.updateType == 0)) {
                return;
            }
            long currentVercode = AndroidApkPackage.getVersionCode(activityInstance);
            String currentPkgname = AndroidApkPackage.getPackageName(activityInstance);

            if (versionInfo.versioncode > currentVercode && currentPkgname != null && versionInfo.packname.equals(currentPkgname)) {
                long ignoreVersion = PreferenceHelper.getInstance().getLong("ignore_current_version", 0);
                // The dialog is suppressed only when the stored ignored version equals the offered
                // one; e.g. ignored 120 and offered 121 shows it again, and 0 means nothing is
                // ignored.
                boolean canReminder = (0 == ignoreVersion) || (ignoreVersion != versionInfo.versioncode);
                if (canReminder) {
                    VersionDialog dlg = VersionDialog.newInstance(versionInfo);
                    dlg.show(HomeActivity.this.activityInstance.getSupportFragmentManager(), null);
                }
            }
        }

        @EventNotifyCenter.MessageHandler(message = 1543)
        public void onRefreshRedPoint(boolean showThemeRed, boolean showActionRed) {
            themeDressRedDot = showThemeRed;
            actionRedDot = showActionRed;

            refreshDiscoveryRedDot();
        }

        @EventNotifyCenter.MessageHandler(message = 598)
        public void onRecvToolConfig(boolean isSucc, ConfigInfo configInfo) {
            Logger.v(TAG, "isSucc %s", isSucc);
            if (isSucc && configInfo != null) {
                AppSettings.getInstance().setX86SoMd5(configInfo.x86SoMd5);
                AppSettings.getInstance().setX86SoUrl(configInfo.x86SoUrl);
                AppSettings.getInstance().setArmSoMd5(configInfo.armSoMd5);
                AppSettings.getInstance().setArmSoUrl(configInfo.armSoUrl);
                AppSettings.getInstance().setNewUpdate(configInfo.newUpdate == 1);

                handleUpdateCheck(configInfo.newUpdate == 1);
            } else {
                AppSettings.getInstance().setNewUpdate(true);
                handleUpdateCheck(true);
            }
        }

        @EventNotifyCenter.MessageHandler(message = 1290)
        public void onRecvUserPosition(boolean isSucc, SimpleBaseInfo info) {
            if (isSucc && info != null) {
                Logger.i(TAG, " gaode gps location  success");
            } else if(info != null){
                Logger.e(TAG, "gaode gps location fail " + info.msg);
            }
        }

        // Only a failed check with a non-null info reports the expiry, passing the uid and token
        // the check was made for.
        @EventNotifyCenter.MessageHandler(message = 779)
        public void onLoginExpire(boolean success, SimpleBaseInfo info, long uid, String token) {
            if (success) {
                return;
            }
            if (info == null) {
                return;
            }
            ReceiverRegistry.notifyLoginExpired(uid, token);
        }

        // Answers requests sent with TAG from applyTheme or onGetThemeId. A null theme falls back
        // to the default, which is made current and broadcast as ThemePrefEvents 1.
        @EventNotifyCenter.MessageHandler(message = 1280)
        public void onRecTheme(String tag, int id, HlxTheme _theme) {
            if (!HomeActivity.TAG.equals(tag)) {
                return;
            }

            if (_theme == null) {
                _theme = ThemeUtils.getDefaultTheme();
            }

            ThemeUtils.setCurrentTheme(_theme);
            EventNotifyCenter.notifyEvent(ThemePrefEvents.class, 1, _theme);
        }
        @EventNotifyCenter.MessageHandler(message = 780)
        public void onGetThemeId(boolean succ, ThemeInfo _theme) {
            if (!succ || _theme == null || _theme.glorify_id == 0) {
                return;
            }

            HlxTheme tb = ThemeUtils.findThemeById(_theme.glorify_id);
            if (tb != null) {
                ThemeUtils.setCurrentTheme(tb);

                EventNotifyCenter.notifyEvent(ThemePrefEvents.class, 1, tb);
            } else {
                boolean cached = ThemeUtils.isThemeDownloaded(_theme.glorify_id);
                if (cached) {
                    ThemeUtils.requestTheme(HomeActivity.TAG, _theme.glorify_id);
                }
            }
        }

        // Saves the guide config, then shows the guide when both switches are on and either it was
        // never answered or more whole days than info.day have passed since; days truncate, so
        // with day 3 it shows again after 4 full days. Either button stores the current time.
        @EventNotifyCenter.MessageHandler(message = 1794)
        public void receiveOpenNotifyBarGuide(boolean success, OpenNotifyGuide info) {
            if (success && info != null) {
                OpenNotifyGuideStore.getInstance().save(info);

                if (info.openMainSwitch() && info.openHomeSwitch()) {
                    long preTime = PreferenceHelper.getInstance().getLong("open_notify_guide", 0);  // 毫秒
                    int interval = 0;
                    if (0 != preTime) {
                        interval = (int) ((System.currentTimeMillis() - preTime) / (24 * 60 * 60 * 1000));  // 同一天不弹
                    }
                    if (0 == preTime || interval > info.day) {
                        final MultiChoiceDialog dialog = new MultiChoiceDialog(activityInstance);
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.setCancelable(false);
                        dialog.setTitleText("温馨提示");
                        dialog.setMessage(activityInstance.getResources().getString(R.string.open_notify_guide_content));
                        dialog.setLeftChoiceText("以后再说");
                        dialog.setRightChoiceText("去开启");
                        dialog.setRightChoiceColor(d.getColor(activityInstance, R.attr.textColorGreen));
                        dialog.setOnChoiceListener(new MultiChoiceDialog.OnChoiceListener() {
                            @Override
                            public void onLeftChoice() {
                                PreferenceHelper.getInstance().putLong("open_notify_guide", System.currentTimeMillis());
                                dialog.dismiss();
                                Analytics.getInstance().logEvent("click_notify_guide_later_tip");
                            }

                            @Override
                            public void onCenterChoice() {
                            }

                            @Override
                            public void onRightChoice() {
                                PreferenceHelper.getInstance().putLong("open_notify_guide", System.currentTimeMillis());
                                ActivityNavigator.openNotificationSettings(activityInstance);  // 呼出通知设置页面
                                dialog.dismiss();
                                Analytics.getInstance().logEvent("click_notify_guide_go_setting");
                            }
                        });
                        dialog.showDialog();
                        Analytics.getInstance().logEvent("open_notify_guide_dialog");
                    }
                }
            }
        }

        @EventNotifyCenter.MessageHandler(message = 1799)
        public void onReceLockScreenUpdateCheckInfo(boolean status, LockScreenUpdateCheck info) {
            // A successful check clears the lock-screen cache before storing the new enabled flag.
            if (status && info != null && info.isSucc()) {
                AppSettings.getInstance().clearLockScreenCache();
                AppSettings.getInstance().setLockScreenEnabled(info.isOpen());
            }
        }

        // Decides what page 0 shows. A successful resource reply selects the resource page, a
        // successful topic reply the selection page; when the choice flips the adapter is attached
        // again so the pager rebuilds its pages, otherwise it is only notified.
        @EventNotifyCenter.MessageHandler(message = 784)
        public void onRecvMiuiResourceRecommend(ResourceInfo resourceInfo, BbsTopic topicInfo) {
            if (resourceInfo != null && resourceInfo.isSucc()) {
               if(!useResourceFragment){
                    useResourceFragment = true;
                    contentPager.setAdapter(HomeActivity.this.pagerAdapter);
                } else{
                    HomeActivity.this.pagerAdapter.notifyDataSetChanged();
                }
               EventNotifyCenter.notifyEvent(ModuleEvents.class, 533, true, resourceInfo);
            } else if (topicInfo != null && topicInfo.isSucc()) {
                if(useResourceFragment){
                    useResourceFragment = false;
                    contentPager.setAdapter(HomeActivity.this.pagerAdapter);
                } else{
                    HomeActivity.this.pagerAdapter.notifyDataSetChanged();
                }

                // The topic case also swaps tab 0's icon, label and error holder so later theme
                // loads fall back to the selection drawable.
                TabHolder homeTag = bottomTabs.get(0);
                homeTag.tabImage.setImageDrawable(d.w(HomeActivity.this.activityInstance,
                        R.attr.drawableHomeTabSelection));
                homeTag.tabText.setText(HomeActivity.this.activityInstance.getString(R.string.main_home));
                homeTag.tabConfig.errorHolder = d.y(HomeActivity.this.activityInstance, R.attr.drawableHomeTabSelection);

                EventNotifyCenter.notifyEvent(ModuleEvents.class, 9617, true,
                        84, "0", true, topicInfo);
            } else {
                // With neither reply usable, both follow-up events report failure with no data.
                EventNotifyCenter.notifyEvent(ModuleEvents.class, 533, false, null);
                EventNotifyCenter.notifyEvent(ModuleEvents.class, 9617, true, 84, "0", false, null);
            }
        }
    };


    /**
     * Hides the bbs dot unconditionally.
     */
    protected class ClearClassTipReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            findViewById(R.id.bbs_tip).setVisibility(View.GONE);
        }
    }

    /**
     * Refreshes the profile and uploads the location when a fix is ready.
     */
    private class ProfileRefreshReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            ProfileManager.getInstance().refreshProfile();
            refreshLocation();
        }
    }

    /**
     * Reverts to the default theme and broadcasts it, unless no theme is current or the current
     * one has id 0.
     */
    private class ThemeResetReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            HlxTheme theme = ThemeUtils.getCurrentTheme();
            if (theme == null || theme.id == 0) {
                return;
            }
            HlxTheme defaultTheme = ThemeUtils.getDefaultTheme();
            ThemeUtils.setCurrentTheme(defaultTheme);
            EventNotifyCenter.notifyEvent(ThemePrefEvents.class, 1, defaultTheme);
        }
    }

    /**
     * Shows the bbs dot only while the app-wide tip count is positive; this receiver never hides
     * it.
     */
    private class BbsTipReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (HTApplication.getBbsTipCount() > 0) {
                findViewById(R.id.bbs_tip).setVisibility(View.VISIBLE);
            }
        }
    }

    private class KickUserReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            long currentUid = intent.getLongExtra("id", -1);
            String content = intent.getStringExtra("content");
            // Acts only when the broadcast names the logged-in user's uid; the -1 default makes a
            // missing id do nothing.
            if (currentUid != -1 && UserManager.getInstance().isLogin() && UserManager.getInstance().getUserid() == currentUid) {
                if (content != null) {
                    AppHelper.showToast(HomeActivity.this, content);
                }
                // Clears the user first, then push state, user cache, message counts and message
                // state, so later reads see a logged-out user.
                UserManager.getInstance().clearUser();
                Logger.i("KickUserReceiver.onReceive", "" + UserManager.getInstance().isLogin());
                ReceiverRegistry.clearPushState();
                ReceiverRegistry.clearUserCache();
                HTApplication.setMsgCounts(null);
                ReceiverRegistry.clearMsgState();
            }
        }
    }

    /**
     * Ignores progress; once the download reaches STATE_FINISHED the file at path is handed to the
     * installer.
     */
    protected class DownloadCallback implements UtilsDownloadFile.DownloadListener {
        @Override
        public void onProgress(int cur, int max) {
        }

        @Override
        public void onStateChanged(int state, String path) {
            if (state == UtilsDownloadFile.STATE_FINISHED) {
                AndroidApkPackage.installApk(HomeActivity.this, path);
            }
        }
    }

    /**
     * Selects a tab from the tabIdx extra: 1 to 3 pick bbs, discover and profile, anything else,
     * including a missing extra, page 0. onTabSelected runs before the pager moves, and the
     * pager's listener runs it again when the page actually changes.
     */
    protected class SetHomeIdxBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            int idx = intent.getIntExtra("tabIdx", 0);

            switch (idx) {
                case 1:
                    HomeActivity.this.onTabSelected(R.id.bbs_place_holder);
                    HomeActivity.this.contentPager.setCurrentItem(1, false);
                    break;
                case 2:
                    HomeActivity.this.onTabSelected(R.id.discover_place_holder);
                    HomeActivity.this.contentPager.setCurrentItem(2, false);
                    break;
                case 3:
                    HomeActivity.this.onTabSelected(R.id.me_place_holder);
                    HomeActivity.this.contentPager.setCurrentItem(3, false);
                    break;
                default:
                    HomeActivity.this.onTabSelected(R.id.src_place_holder);
                    HomeActivity.this.contentPager.setCurrentItem(0, false);
                    break;
            }
        }
    }

    /**
     * Views and load config of one bottom tab; tabConfig is shared with the theme image loads, and
     * its error holder changes on mode changes and page-0 switches.
     */
    private class TabHolder {
        PipelineView tabImage;
        CheckedTextView tabText;
        View tabTip;
        Config tabConfig;

        public TabHolder(PipelineView image, CheckedTextView text, View tip, Config config) {
            tabImage = image;
            tabText = text;
            tabTip = tip;
            tabConfig = config;
        }
    }

    /**
     * No-op load callback so each caller overrides only the events it needs.
     */
    private class EmptyImageCallback implements PipelineView.LoadCallback {
        @Override
        public void onSuccess(Drawable drawable) {
        }

        @Override
        public void onFailure() {
        }

        @Override
        public void onProgress(float v) {
        }
    }

    /**
     * Main-thread handler for the Mi login result: 30000 remembers the Mi uid, sends a login
     * request of type 1 with that uid and session id, and reloads message counts once it
     * completes.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 30000:
                    AppSettings.getInstance().setLastMiUid(miAccountInfo.getUid());
                    LoginRequest loginMiRequest = new LoginRequest();
                    loginMiRequest.setLoginType(1);
                    loginMiRequest.setUid(miAccountInfo.getUid());
                    loginMiRequest.setSessionId(miAccountInfo.getSessionId());
                    loginMiRequest.setCallback(new HttpCallback() {
                        @Override
                        public void onRequestDone(HttpResponse response) {
                            HTApplication.reloadMsgCount();
                        }

                        @Override
                        public void onRequestStart(HttpResponse response) {

                        }

                        @Override
                        public void onRequestFail(HttpResponse response) {

                        }
                    });
                    loginMiRequest.execute();
                    break;
                default:
                    break;
            }
        }
    };


}

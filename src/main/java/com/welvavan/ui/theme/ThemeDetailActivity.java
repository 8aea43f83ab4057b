/*
 * Shows one theme's details and pictures, and lets the user restore the default theme, buy this
 * theme or apply an owned one. A click on the save button picks the path from the theme's id and
 * isuse flag. An owned theme is applied from local storage, or first downloaded as a zip order and
 * unzipped. Results arrive asynchronously through two CallbackHandler objects, registered with
 * EventNotifyCenter in onCreate and removed in onDestroy, and each handler filters its events by
 * theme id or download URL. A successful use stores the theme as current, broadcasts it and
 * restarts the home screen.
 */
package com.welvavan.ui.theme;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.welvavan.Analytics;
import com.welvavan.AppHelper;
import com.welvavan.bbs.R;
import com.welvavan.controller.OrderEvents;
import com.welvavan.controller.stream.channel.Suffix;
import com.welvavan.controller.stream.core.OrderManager;
import com.welvavan.controller.stream.order.FileType;
import com.welvavan.controller.stream.order.Link;
import com.welvavan.controller.stream.order.Order;
import com.welvavan.controller.stream.order.OrderNotification;
import com.welvavan.data.theme.HlxTheme;
import com.welvavan.data.theme.ThemeStyle;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.framework.base.utils.CollectionUtils;
import com.welvavan.framework.base.utils.algorithm.HashUtils;
import com.welvavan.framework.base.widget.dialog.LoadingDialog;
import com.welvavan.framework.base.widget.hlistview.HListView;
import com.welvavan.logger.Logger;
import com.welvavan.module.ModuleEvents;
import com.welvavan.module.SimpleBaseInfo;
import com.welvavan.module.profile.ProfileManager;
import com.welvavan.pref.ThemePrefEvents;
import com.welvavan.resource.ResourcePool;
import com.welvavan.resource.ResourceState;
import com.welvavan.ui.base.HTBaseActivity;
import com.welvavan.ui.itemadapter.theme.ThemePictureAdapter;
import com.welvavan.utils.StorageUtils;
import com.welvavan.utils.ThemeUtils;
import com.simple.colorful.a.a_2;

public class ThemeDetailActivity extends HTBaseActivity
{
    /**
     * Log tag, and also the sender name that onRecTheme requires before it acts on a received
     * theme.
     */
    private static final String TAG = "ThemeDetailActivity";
    /** 皮肤样式 */
    public final static String THEME_STYLE_EXTRA = "theme_style";
    /**
     * Held so that the anonymous listeners and handlers can pass this activity as a Context.
     */
    private Activity activity;
    private ThemeStyle themeStyle;

    /**
     * The theme to store once use succeeds. It is set from local storage, from the default theme
     * or from a received theme, and onUseTheme reads it.
     */
    private HlxTheme theme;

    private View loadingView;
    private TextView progressText;
    private TextView conditionText;
    private TextView sizeText;
    private TextView saveText;
    private LoadingDialog dialog;
    
    private ThemePictureAdapter pictureAdapter;
    private HListView photoWall;
    /**
     * Download order built once in onCreate from the theme's id and download URL. It is set to
     * null after a successful use, so onDestroy does not remove it.
     */
    private Order order;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // themeStyle must be read first, because setupTitle, findViews, buildOrder and
        // setupPictureWall all dereference it; a missing extra yields null and those calls then
        // throw.
        themeStyle = getIntent().getParcelableExtra(THEME_STYLE_EXTRA);
        setContentView(R.layout.activity_theme_detail);
        activity = this;
        dialog = new LoadingDialog(activity);
        // Handlers are registered before any request can start, so no result event is missed; they
        // are removed in onDestroy.
        EventNotifyCenter.add(OrderEvents.class, downloadCallback);
        EventNotifyCenter.add(ModuleEvents.class, themeOpCallback);
        setupTitle();
        findViews();
        // buildOrder must run after findViews and before refreshLoadingState, which looks up this
        // order's state and writes to saveText and progressText.
        buildOrder();
        refreshLoadingState();
        setupPictureWall();
    }

    private void setupPictureWall()
    {
        pictureAdapter = new ThemePictureAdapter(activity);
        photoWall = (HListView) findViewById(R.id.photo_wall);
        photoWall.setAdapter(pictureAdapter);

        // The wall's height is read in a runnable posted to the view rather than here, before
        // layout has happened. Width is height / 1.8 truncated, so a wall 540 px tall gives
        // pictures 300 px wide.
        photoWall.post(new Runnable()
        {
            @Override
            public void run()
            {
                int height = photoWall.getHeight();
                int width = (int) (height / 1.8);
                pictureAdapter.setImageSize(height, width);
            }
        });

        // The image list is set at once; the picture size is applied later, when the posted
        // runnable runs.
        pictureAdapter.setData(themeStyle.imgList);
    }

    private void setupTitle()
    {
        // 设置标题
        titleRightView.setVisibility(View.GONE);
        setTitleText(themeStyle.title);
    }

    private void findViews()
    {
        // 加载中
        loadingView = findViewById(R.id.loading);
        progressText = (TextView) findViewById(R.id.progressTxt);

        // 详情
        conditionText = (TextView) findViewById(R.id.tv_condition);
        sizeText = (TextView) findViewById(R.id.tv_size);
        saveText = (TextView) findViewById(R.id.tv_save);

        // A model of 0 shows the free label; any other value formats themeStyle.price into the
        // integral label.
        if (themeStyle.model == 0)
        {
            conditionText.setText(getString(R.string.theme_free));
        }
        else
        {
            conditionText.setText(getString(R.string.theme_integral, themeStyle.price));
        }
        sizeText.setText(formatSize(themeStyle.size));
        saveText.setOnClickListener(saveClickListener);

    }

    // 格式化大小
    private String formatSize(long size)
    {
        // Sizes above 1024 are divided by 1024 and shown with one decimal and an M suffix, so 2048
        // gives 2.0M and 1536 gives 1.5M. A size of 1024 or less goes through format_photo_size
        // unchanged.
        if (size > 1024)
        {
            double sizeM = size * 1.0 / 1024;
            return String.format("%1$.1fM", sizeM);
        }
        else
        {
            return activity.getResources().getString(R.string.format_photo_size, size);
        }
    }

    private void refreshLoadingState()
    {
        // A running order (downloading or unzipping), for example when the screen is reopened,
        // restores the busy UI. Only UNZIP_START is told apart; downloading is shown otherwise.
        ResourceState state = ResourcePool.getInstance().getOrderResourceState(order);
        // A null state means no order is known. SUCCESS and FAILED leave the idle UI as laid out.
        if (state != null && state.getState() != ResourceState.State.SUCCESS && state.getState() != ResourceState.State.FAILED)
        {
            setLoading(true);
            saveText.setEnabled(false);
            saveText.setText(state.getState() == ResourceState.State.UNZIP_START ? getString(R.string.theme_is_unziping) : getString(R.string.theme_is_downloading));
            progressText.setText(state.getState() == ResourceState.State.UNZIP_START ? getString(R.string.theme_unziping) : "努力加载中");
        }
    }

    private void buildOrder()
    {
        // The file name is a hash of the theme id, so the same theme always yields the same order
        // name in the theme directory.
        order = new Order.Builder().setName(HashUtils.hash(String.valueOf(themeStyle.id))).setDir(StorageUtils.getThemeDir()).setFileType(FileType.EMPTY).setSuffix(Suffix.ZIP).setOrderType(Order.OrderType.THEME)
                .setNotification(OrderNotification.create("主题下载中")).addLink(themeStyle.downUrl, Link.ReaderType.NORMAL).build();
    }

    /**
     * Chooses the action from the theme: id 0 restores the default theme, isuse 1 applies an owned
     * theme and isuse 0 opens the buy dialog. Any other isuse value does nothing.
     */
    View.OnClickListener saveClickListener = new View.OnClickListener()
    {

        @Override
        public void onClick(View v)
        {
            // 默认皮肤恢复时.
            if (themeStyle.id == 0)
            {
                // theme is set before useTheme so that onUseTheme can store and broadcast it on
                // success.
                theme = ThemeUtils.getDefaultTheme();
                ProfileManager.getInstance().useTheme(themeStyle.id);
            }
            else
            {
                // 如果已经购买则直接使用该皮肤.
                if (themeStyle.isuse == 1)
                {
                    applyTheme();
                }
                // 如果尚未购买.
                else if (themeStyle.isuse == 0)
                {
                    showBuyDialog();
                    Analytics.getInstance().logEvent("show_theme_buy_dialog");
                }
            }
        }
    };

    /**
     * Performs no purchase step, so callers must make sure the theme is owned, as the click
     * handler and a successful onBuyTheme do.
     */
    private void applyTheme()
    {
        // 如果本地已经存在该主题，直接应用皮肤。
        theme = ThemeUtils.getLocalTheme(themeStyle.id);
        if (theme != null)
        {
            ProfileManager.getInstance().useTheme(themeStyle.id);
        }
        else
        {
            // 否则下载
            startDownload();
        }
    }

    private void startDownload()
    {
        // The button stays disabled while the order runs. In this class only the error paths in
        // downloadCallback enable it again.
        ResourcePool.getInstance().startOrderDownload(order);
        setLoading(true);
        saveText.setEnabled(false);
        saveText.setText(getString(R.string.theme_is_downloading));
    }

    private void showBuyDialog()
    {
        // One color from the current theme attribute is used for the title and both buttons.
        int color = com.simple.colorful.d.getColor(activity, R.attr.textColorGreen);
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_type_secondary, null);
        TextView titleView = (TextView) view.findViewById(R.id.tv_title);
        titleView.setText("温馨提示");
        titleView.setTextColor(color);

        TextView msgView = (TextView) view.findViewById(R.id.tv_msg);
        msgView.setText(getResources().getString(R.string.sure_to_buy_theme, themeStyle.price));

        TextView cancelView = (TextView) view.findViewById(R.id.tv_left_choice);
        cancelView.setText("取消");
        cancelView.setTextColor(color);
        cancelView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
                Analytics.getInstance().logEvent("click_theme_buy_dialog_cancel");
            }
        });

        TextView saveView = (TextView) view.findViewById(R.id.tv_right_choice);
        saveView.setText("确定");
        saveView.setTextColor(color);
        saveView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
                // Only the request is sent here. The result arrives in themeOpCallback.onBuyTheme,
                // which applies the theme on success.
                ProfileManager.getInstance().buyTheme(themeStyle.id);
            }
        });
        dialog.showCustomView(view);
    }

    public void setLoading(boolean show)
    {
        loadingView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Handles purchase, use and received-theme results. Every handler first ignores events for
     * other theme ids.
     */
    private CallbackHandler themeOpCallback = new CallbackHandler()
    {

        @EventNotifyCenter.MessageHandler(message = 781)
        public void onBuyTheme(boolean succ, int themeId, SimpleBaseInfo data)
        {
            if (themeId != themeStyle.id)
            {
                return;
            }
            if (succ)
            {
                // isuse is set to 1 so that a later click applies the theme instead of offering
                // the purchase again.
                themeStyle.isuse = 1;
                applyTheme();
                Analytics.getInstance().logEvent("click_theme_buy_dialog_confirm");
            }
            else
            {
                // Shows the server message when data is present, and a generic network message
                // otherwise.
                AppHelper.showErrorToast(activity, data != null ? data.msg : getString(R.string.str_network_not_capable));
                if (data != null && !CollectionUtils.isEmpty(data.msg))
                {
                    Analytics.getInstance().logEvent("click_theme_buy_dialog_confirm_no_enough_hulu_tip");
                }
            }
        }

        @EventNotifyCenter.MessageHandler(message = 782)
        public void onUseTheme(boolean succ, int themeId, SimpleBaseInfo data)
        {
            if (themeId != themeStyle.id)
            {
                return;
            }
            if (succ)
            {
                // Clearing order keeps onDestroy from removing this order once the theme is in
                // use.
                order = null;
                AppHelper.showToast(activity, getString(R.string.set_theme_dress_up_success));
                // theme is non-null here, because every path in this class that calls useTheme for
                // this id sets it first.
                ThemeUtils.setCurrentTheme(theme);
                EventNotifyCenter.notifyEvent(ThemePrefEvents.class, 1, theme);
                // The home screen restarts only after the theme has been stored and broadcast.
                AppHelper.restartHome(activity);
            }
            else
            {
                AppHelper.showErrorToast(activity, data != null ? data.msg : getString(R.string.str_network_not_capable));
            }
        }

        @EventNotifyCenter.MessageHandler(message = 1280)
        public void onRecTheme(String from, int themeId, HlxTheme info)
        {
            // Acts only on a non-null theme for this theme id that was requested under this
            // class's TAG, then requests its use like the other paths.
            if (ThemeDetailActivity.TAG.equals(from) && themeId == themeStyle.id && info != null)
            {
                theme = info;
                ProfileManager.getInstance().useTheme(themeStyle.id);
            }
        }
    };

    /**
     * Follows the download order through download finish, unzip start, unzip completion or error.
     * Each handler ignores a null URL and any URL other than this theme's downUrl.
     */
    private CallbackHandler downloadCallback = new CallbackHandler()
    {

        @EventNotifyCenter.MessageHandler(message = 518)
        public void onOrderFinish(final String downloadUrl)
        {
            if (downloadUrl == null || !downloadUrl.equals(themeStyle.downUrl))
            {
                return;
            }
            Logger.i(TAG + ".onOrderDownloadComplete", "" + downloadUrl);
            // Finishing the download only starts the unzip; the theme is applied after
            // onUnzipComplete finds it locally.
            ThemeUtils.unzipTheme(downloadUrl);
        }

        @EventNotifyCenter.MessageHandler(message = 260)
        public void onStartUnZip(final String downloadUrl)
        {
            if (downloadUrl == null || !downloadUrl.equals(themeStyle.downUrl))
            {
                return;
            }
            saveText.setText(getString(R.string.theme_is_unziping));
            progressText.setText(getString(R.string.theme_unziping));
        }

        @EventNotifyCenter.MessageHandler(message = 262)
        public void onUnzipComplete(final String downloadUrl)
        {
            if (downloadUrl == null || !downloadUrl.equals(themeStyle.downUrl))
            {
                return;
            }
            // If the unzipped theme cannot be loaded, the busy UI is reset and the button is
            // enabled again, so another click starts a new download; the order is left in place.
            theme = ThemeUtils.getLocalTheme(themeStyle.id);
            if (theme != null)
            {
                Logger.i(TAG + ".onUnzipComplete  success", "" + downloadUrl);
                ProfileManager.getInstance().useTheme(themeStyle.id);
            }
            else
            {
                loadingView.setVisibility(View.GONE);
                saveText.setText("下载错误");
                saveText.setEnabled(true);
                Logger.e(TAG + ".onUnzipComplete  fail", "" + downloadUrl);
                AppHelper.showErrorToast(activity, "下载主题出错,请联系客服");
            }
        }

        @EventNotifyCenter.MessageHandler(message = 515)
        public void onOrderError(String downloadUrl)
        {
            if (downloadUrl == null || !downloadUrl.equals(themeStyle.downUrl))
            {
                return;
            }
            // Resets the busy UI in the same way as a failed unzip, so the button can start the
            // download again.
            loadingView.setVisibility(View.GONE);
            Logger.e(TAG + ".onOrderError", "" + downloadUrl);
            saveText.setText("下载主题出错，请联系客服");
            saveText.setEnabled(true);
            AppHelper.showErrorToast(activity, "下载主题出错,请联系客服");
        }

        @EventNotifyCenter.MessageHandler(message = 263)
        public void onDownloadComplete(String downloadUrl)
        {
            // Only logged; the unzip is started from onOrderFinish.
            Logger.i(TAG + ".onDownloadComplete", "" + downloadUrl);
        }
    };

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        EventNotifyCenter.remove(downloadCallback);
        EventNotifyCenter.remove(themeOpCallback);
        // The order is removed only when the clear-on-exit setting is on and no successful use has
        // cleared it.
        if (com.welvavan.ui.settings.SettingsPrefs.isClearDownloadOnExit() && order != null)
        {
            OrderManager.getInstance().removeOrder(order, true);
        }
    }

    @Override
    protected void applyTheme(a_2 builder)
    {
        super.applyTheme(builder);
        builder.cj(R.id.tv_condition, R.attr.textColorSpaceStyleDetail).cj(R.id.tv_size, R.attr.textColorSpaceStyleDetail)
                .cj(R.id.tv_save, android.R.attr.textColorPrimaryInverse)
                .ci(R.id.tv_save, R.attr.backgroundButtonSolidGreen).ch(R.id.root_view, R.attr.backgroundDefault);
    }
}

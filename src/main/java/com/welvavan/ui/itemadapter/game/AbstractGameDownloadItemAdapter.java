/*
 * Gives game rows a download button whose label, action and state text follow the game's resource
 * state at bind time, with the state read again on click. A click either opens the game, installs
 * the downloaded file, starts the download or, for a game with patch 1, starts the captcha round.
 * In that round requestPatch answers in onPatch, which hands the image to the listener; the screen
 * then calls submitPatch with the typed text, verifyPatch answers in onVerified, and a pass starts
 * the download while a failure fetches a new captcha. Subclasses lay out the rows and call
 * bindDownload for each one.
 */
package com.welvavan.ui.itemadapter.game;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.welvavan.Analytics;
import com.welvavan.AppHelper;
import com.welvavan.framework.base.utils.AndroidApkPackage;
import com.welvavan.module.GameInfo;
import com.welvavan.parallel.client.core.ParallelCore;
import com.welvavan.resource.GameRequest;
import com.welvavan.resource.ResourcePool;
import com.welvavan.resource.ResourceState;
import com.welvavan.ui.parallel.ParallelGameLauncherActivity;
import com.welvavan.utils.PatchUtils;

/**
 * Rows with a game's download button. The button and the state text follow the game's resource state:
 * download, downloading, unpacking, install, open. A game whose server asks for a captcha gets it shown
 * by the listener first, and downloads once the typed text passes.
 */
public abstract class AbstractGameDownloadItemAdapter extends BaseAdapter implements PatchUtils.PatchListener {
    /** The list's screen: the "getting ready" strip and the captcha panel. */
    public interface DownloadItemListener {
        void setReadyDownloadVisible(boolean visible);

        void showPatch(PatchUtils.PatchInfo info, String imgUrl, String code, boolean show);
    }

    protected final Activity activity;
    private final String page;
    /**
     * Five slots filled by setStatisticsParams; download logs only the first (page) and the fourth
     * (order).
     */
    private final String[] statisticsParams = new String[5];
    private DownloadItemListener listener;

    protected AbstractGameDownloadItemAdapter(Activity activity, String page) {
        this.activity = activity;
        this.page = page;
    }

    public void setDownloadItemListener(DownloadItemListener listener) {
        this.listener = listener;
    }

    /** Where the list is (page, category, tag, order, extra), sent with each download's statistics. */
    public void setStatisticsParams(String page, String category, String tag, String order, String extra) {
        statisticsParams[0] = page;
        statisticsParams[1] = category;
        statisticsParams[2] = tag;
        statisticsParams[3] = order;
        statisticsParams[4] = extra;
    }

    /** Shows a new captcha for the download in place of the one the user could not read. */
    public void refreshPatch(PatchUtils.PatchInfo info) {
        // Null info does nothing; the same holds in submitPatch.
        if (info != null) {
            PatchUtils.requestPatch(info, this);
        }
    }

    /** Sends the typed text of the captcha named by code; the download starts when it passes. */
    public void submitPatch(PatchUtils.PatchInfo info, String text, String code) {
        if (info != null) {
            PatchUtils.verifyPatch(info, text, code, this);
        }
    }

    @Override
    public void onPatch(PatchUtils.PatchInfo info, String imageUrl, String code) {
        if (listener != null) {
            // Hides the strip that the click showed, whether or not a captcha came.
            listener.setReadyDownloadVisible(false);
        }
        // A null image URL means no captcha was received; only the toast is shown and the round
        // ends.
        if (imageUrl == null) {
            AppHelper.showToast(activity, "获取验证码失败，请重试");
        } else if (listener != null) {
            listener.showPatch(info, imageUrl, code, true);
        }
    }

    @Override
    public void onVerified(PatchUtils.PatchInfo info, boolean passed, String message) {
        if (passed) {
            if (listener != null) {
                // The panel is closed before the download starts.
                listener.showPatch(null, null, null, false);
            }
            download(info.game);
        } else {
            AppHelper.showToast(activity, message);
            // A wrong answer is never retried with the same image: a fresh captcha is requested,
            // and that comes back through onPatch.
            refreshPatch(info);
        }
    }

    /** Sets the button's label and action, and the state text, from the game's state. */
    protected void bindDownload(final GameInfo game, Button button, TextView stateView) {
        // Installation is checked in the virtual space first and then on the device, and both
        // results are kept for the click handler.
        final ResourceState state = ResourcePool.getInstance().getGameResourceState(game);
        final boolean inVirtualSpace = ParallelCore.getInstance().isInstalled(game.packname);
        final boolean installed = inVirtualSpace || AndroidApkPackage.isInstalled(activity, game.packname);
        String label;
        String stateText;
        // Checked in order: a pending virtual install wins over everything, and a running download
        // or unzip wins over an installed game. Installed comes before SUCCESS, so a game that is
        // downloaded and also installed shows as open.
        if (ResourcePool.getInstance().isPendingVirtualGame(game)) {
            label = "安装中";
            stateText = "正在安装";
        } else if (state.getState() == ResourceState.State.DOWNLOADING) {
            label = "下载中";
            stateText = "正在下载";
        } else if (state.getState() == ResourceState.State.UNZIP_START) {
            label = "解压中";
            stateText = "正在解压";
        } else if (installed) {
            label = "打开";
            stateText = "已安装";
        } else if (state.getState() == ResourceState.State.SUCCESS) {
            label = "安装";
            stateText = "已下载";
        } else if (state.getState() == ResourceState.State.FAILED) {
            label = "重试";
            stateText = "下载失败";
        } else {
            label = "下载";
            stateText = game.appsize == null ? "" : game.appsize;
        }
        button.setText(label);
        stateView.setText(stateText);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The state is read again because it may have changed since the row was bound;
                // busy states ignore the tap. The installed flag still comes from the bind.
                ResourceState now = ResourcePool.getInstance().getGameResourceState(game);
                if (ResourcePool.getInstance().isPendingVirtualGame(game)
                        || now.getState() == ResourceState.State.DOWNLOADING
                        || now.getState() == ResourceState.State.UNZIP_START) {
                    return;
                }
                if (installed) {
                    open(game, inVirtualSpace);
                } else if (now.getState() == ResourceState.State.SUCCESS) {
                    // SUCCESS installs from the downloaded file rather than downloading again.
                    AndroidApkPackage.installApk(activity, now.getFile().getAbsolutePath());
                } else if (game.patch == 1) {
                    if (listener != null) {
                        listener.setReadyDownloadVisible(true);
                    }
                    PatchUtils.requestPatch(new PatchUtils.PatchInfo(game), AbstractGameDownloadItemAdapter.this);
                } else {
                    download(game);
                }
            }
        });
    }

    private void download(GameInfo game) {
        Analytics.getInstance().logEvent("game_download", page, game.appid, statisticsParams[0], statisticsParams[3]);
        ResourcePool.getInstance().startGameDownload(new GameRequest(game, false));
        // Redraws the list so the rows are bound again and read the new state.
        notifyDataSetChanged();
    }

    private void open(GameInfo game, boolean inVirtualSpace) {
        if (inVirtualSpace) {
            ParallelGameLauncherActivity.start(activity, game.packname, 0, false);
            return;
        }
        // A package with no launch intent leaves the tap without effect.
        Intent launch = activity.getPackageManager().getLaunchIntentForPackage(game.packname);
        if (launch != null) {
            activity.startActivity(launch);
        }
    }
}

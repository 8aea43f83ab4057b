/*
 * Starts and tracks four kinds of downloads (games, ringtones, self-update packages, and orders
 * built elsewhere), and installs finished game packages. Game, ring and version requests first
 * pass through a matching filter that fills a response with an Order. Every order is then
 * submitted to StreamCore, and its result callbacks run on the IO executor. Only game downloads
 * feed finished states into the handler chain, send failures to failureHandler, and merge per-link
 * byte counts into progress reports. Finished APK/HPK games go to install logic that picks either
 * a virtual-space install on a background task or a device install. pendingVirtualGames holds the
 * games whose virtual install is in flight and is shared between that task and
 * isPendingVirtualGame.
 */
package com.welvavan.resource;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.welvavan.Analytics;
import com.welvavan.AppHelper;
import com.welvavan.controller.OrderEvents;
import com.welvavan.controller.StickyDownloadService;
import com.welvavan.controller.stream.core.StreamCore;
import com.welvavan.controller.stream.order.ByteCount;
import com.welvavan.controller.stream.order.FileType;
import com.welvavan.controller.stream.order.Link;
import com.welvavan.controller.stream.order.Order;
import com.welvavan.controller.stream.order.OrderState;
import com.welvavan.controller.stream.order.OrderStateManager;
import com.welvavan.db.ResourceDbManager;
import com.welvavan.framework.AppFramework;
import com.welvavan.utils.PreferenceHelper;
import com.welvavan.framework.base.async.AsyncExecutor;
import com.welvavan.framework.base.datasource.DataSource;
import com.welvavan.framework.base.datasource.DataSubscriber;
import com.welvavan.framework.base.exception.NoAvailableDiskSpaceException;
import com.welvavan.framework.base.executors.Executors;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.framework.base.utils.AndroidApkPackage;
import com.welvavan.framework.base.utils.CollectionUtils;
import com.welvavan.framework.base.utils.FormatUtils;
import com.welvavan.framework.base.utils.UrlUtils;
import com.welvavan.logger.Logger;
import com.welvavan.module.GameInfo;
import com.welvavan.module.ModuleEvents;
import com.welvavan.module.ResDbInfo;
import com.welvavan.module.area.ring.RingInfo;
import com.welvavan.parallel.ParallelEnvironment;
import com.welvavan.parallel.client.core.ParallelCore;
import com.welvavan.parallel.remote.InstallResult;
import com.welvavan.resource.filter.game.GameFilter;
import com.welvavan.resource.filter.ring.RingFilter;
import com.welvavan.resource.filter.version.VersionFilter;
import com.welvavan.utils.AppSettings;
import com.welvavan.utils.GameDataUtils;
import com.welvavan.version.VersionInfo;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 此类用于将平台的资源下载相关逻辑都封装到其内部
 */
public class ResourcePool implements StickyDownloadService.DownloadServiceConnection.Listener {

    /**
     * Log tag passed to every Logger call in this class.
     */
    private static final String TAG = "ResourcePool";

    /**
     * Created eagerly at class initialization, so the constructor's event registration and service
     * connection run once, when the class is first used through getInstance.
     */
    private static final ResourcePool sInstance = new ResourcePool();

    /**
     * Gets every finished game order through recordFinished and handle, whether it succeeded,
     * failed or was cancelled, and also gets the merged byte counts from reportDownloadProgress;
     * the constructor builds it as a HandlerChain holding one ResourceHandlerImpl.
     */
    private ResourceHandler handlerChain;
    /**
     * Called only from the game onFailure callback, after handlerChain has already handled the
     * same state.
     */
    private ResourceHandler failureHandler;

    /**
     * Built with this pool as its listener, so the connection's callbacks arrive in
     * onServiceConnected and onDisconnected below.
     */
    private final StickyDownloadService.DownloadServiceConnection downloadServiceConnection;
    /**
     * False until setVirtualInstallEnabled changes it; read only in installGameApk, as one part of
     * the second condition that allows a virtual install.
     */
    private boolean virtualInstallEnabled = false;

    /**
     * Copy-on-write because the AsyncExecutor install task adds and removes entries while
     * isPendingVirtualGame may iterate from another thread; each iteration sees a snapshot and
     * cannot throw ConcurrentModificationException.
     */
    private List<GameInfo> pendingVirtualGames = new CopyOnWriteArrayList<>();

    private ResourcePool() {
        // callbackHandler is assigned by a field initializer, and those run before the constructor
        // body, so it is already non-null here even though it is declared near the end of the
        // class.
        EventNotifyCenter.add(OrderEvents.class, callbackHandler);

        failureHandler = new FailureHandler();

        HandlerChain chain = new HandlerChain();
        chain.addHandler(new ResourceHandlerImpl());
        handlerChain = chain;

        // connect() runs right away, so binding starts as soon as the singleton exists; the
        // outcome arrives through the Listener callbacks, which only log.
        downloadServiceConnection = new StickyDownloadService.DownloadServiceConnection(AppFramework.getInstance().getAppContext(), this);
        downloadServiceConnection.connect();
    }

    public static ResourcePool getInstance() {
        return sInstance;
    }

    /**
     * 该方法用于开始下载游戏资源
     * @param request 游戏资源下载请求
     */
    public void startGameDownload(final GameRequest request) {
        // The filter decides whether the request may start and puts the Order into the response;
        // when the response is not successful, nothing is submitted and only a warning is logged.
        GameFilter filter = new GameFilter();
        final GameResponse response = new GameResponse();
        filter.apply(request, response);

        if (response.isSuccess()) {
            final Order order = response.getOrder();
            // Event 513 is sent before the order is handed to StreamCore, and it is sent only for
            // game downloads.
            EventNotifyCenter.notifyEventUiThread(OrderEvents.class, 513, order);
            DataSource<File> dataSource = StreamCore.getInstance().submit(order);
            // All four callbacks run on the executor from Executors.getIoExecutor(), and each
            // terminal callback closes its data source as its last step apart from notifications.
            dataSource.subscribe(new DataSubscriber<File>() {

                @Override
                public void onNewResult(DataSource<File> dataSource) {
                    // The state is read once, and the same object goes to the handler chain, the
                    // log and event 519.
                    OrderState orderState = OrderStateManager.getInstance().getState(order);
                    // Installation runs before the handler chain sees the finished order;
                    // installGameApk returns without acting for file types other than APK_OR_RPK
                    // and HPK.
                    installGameApk(order, request, dataSource.getResult());
                    handlerChain.recordFinished(order, orderState);
                    handlerChain.handle(order, orderState);
                    // Every terminal callback passes force = true, and only onProgressUpdate
                    // passes false.
                    reportDownloadProgress(true);
                    Logger.i(TAG, "game download success, orderState = " + orderState);
                    // Closing follows installGameApk, which needs dataSource.getResult() for the
                    // file path.
                    dataSource.close();

                    // Event 519 is posted only on success, after the data source is closed;
                    // onFailure and onCancellation post no order event.
                    EventNotifyCenter.notifyEventUiThread(OrderEvents.class, 519, order, orderState);
                }

                @Override
                public void onFailure(DataSource<File> dataSource) {
                    OrderState orderState = OrderStateManager.getInstance().getState(order);
                    handlerChain.recordFinished(order, orderState);
                    handlerChain.handle(order, orderState);
                    // Only failures reach failureHandler, and they reach it after the normal chain
                    // has recorded and handled the same state.
                    failureHandler.handle(order, orderState);
                    reportDownloadProgress(true);
                    Logger.e(TAG, "game download failed, orderState = " + orderState);
                    dataSource.close();
                }

                @Override
                public void onCancellation(DataSource<File> dataSource) {
                    // Cancellation reads getCancelledState instead of getState, here and in the
                    // other three download flows.
                    OrderState orderState = OrderStateManager.getInstance().getCancelledState(order);
                    handlerChain.recordFinished(order, orderState);
                    handlerChain.handle(order, orderState);
                    reportDownloadProgress(true);
                    Logger.w(TAG, "game download cancel, orderState = " + orderState);
                    dataSource.close();
                }

                @Override
                public void onProgressUpdate(DataSource<File> dataSource) {
                    // Each update triggers an unforced report, which also resets the live counters
                    // and drops the collected states (see reportDownloadProgress).
                    reportDownloadProgress(false);
                }
            }, Executors.getIoExecutor());
        } else {
            Logger.w(TAG, "game not begin or pause download");
        }
    }

    /**
     * 内部方法, 不需要使用者关注
     *
     * @param order    订单
     * @param request  请求
     * @param apkFile  apk文件
     */
    private void installGameApk(Order order, final GameRequest request, File apkFile) {
        // Only APK_OR_RPK and HPK downloads are installed; any other type leaves this method with
        // no effect.
        if (order.getFileType() == FileType.APK_OR_RPK || order.getFileType() == FileType.HPK) {
            // Counts as a virtual app only when the parallel environment is supported and
            // GameInfo.isVirtualApp accepts the game's info.
            final boolean isVirtualApp = ParallelEnvironment.isSupported() && GameInfo.isVirtualApp(request.getGameInfo());
            final boolean lockScreenDownload = request.isLockScreen();
            // True when either (a) the virtual engine is ready and the "virtual_install_checked"
            // preference is true, or (b) the game is a virtual app, the engine is available and
            // virtualInstallEnabled is set; for example, with the engine ready, the preference
            // false and virtualInstallEnabled false, the result is false and installPendingGame
            // takes the device path.
            final boolean useVirtualInstall = (AppFramework.getInstance().isVirtualEngineReady()
                    && PreferenceHelper.getInstance().getBoolean("virtual_install_checked", false))
                    || (isVirtualApp
                    && AppFramework.isVirtualEngineAvailable()
                    && virtualInstallEnabled);

            // The signature is saved under the game's appid before the install-record lookup, so
            // it is stored even when no record matches the URL.
            ResourceDbManager.getInstance().updateSignature(request.getGameInfo().appid, order.getSignature());
            // installPendingGame matches the primary link's URL against the install records; the
            // signature passed here is later compared with an already installed package on the
            // device path.
            installPendingGame(order.getPrimaryLink().getUrl(), apkFile.getAbsolutePath(), order.getSignature(),
                    useVirtualInstall, lockScreenDownload, request.getGameInfo());
            // Event 768 carries the secondary link's URL and the file path, and it is posted
            // whether or not any install was started.
            EventNotifyCenter.notifyEventUiThread(OrderEvents.class, 768,
                    order.getSecondaryLink().getUrl(), apkFile.getAbsolutePath());
        }
    }


    /**
     * 该方法用于开始下载铃声资源
     * @param request 铃声资源下载请求
     */
    public void startRingDownload(final RingRequest request) {
        RingFilter filter = new RingFilter();
        final RingResponse response = new RingResponse();
        filter.apply(request, response);

        // Ring orders get no start event and do not touch the handler chain or progress reporting;
        // the callbacks only log and close.
        if (response.isSuccess()) {
            final Order order = response.getOrder();
            DataSource<File> dataSource = StreamCore.getInstance().submit(order);
            dataSource.subscribe(new DataSubscriber<File>() {

                @Override
                public void onNewResult(DataSource<File> dataSource) {
                    OrderState orderState = OrderStateManager.getInstance().getState(order);
                    Logger.i(TAG, "ring download success, orderState = " + orderState);
                    dataSource.close();
                }

                @Override
                public void onFailure(DataSource<File> dataSource) {
                    OrderState orderState = OrderStateManager.getInstance().getState(order);
                    Logger.e(TAG, "ring download failed, orderState = " + orderState);
                    dataSource.close();
                }

                @Override
                public void onCancellation(DataSource<File> dataSource) {
                    OrderState orderState = OrderStateManager.getInstance().getCancelledState(order);
                    Logger.w(TAG, "ring download cancel, orderState = " + orderState);
                    dataSource.close();
                }

                // Progress updates for ring downloads are ignored.
                @Override
                public void onProgressUpdate(DataSource<File> dataSource) {
                }
            }, Executors.getIoExecutor());
        } else {
            Logger.w(TAG, "ring not begin or pause download");
        }
    }

    /**
     * 该方法用于开始下载升级资源
     * @param request 升级资源下载请求
     */
    public void startVersionDownload(final VersionRequest request) {
        VersionFilter filter = new VersionFilter();
        final VersionResponse response = new VersionResponse();
        filter.apply(request, response);

        if (response.isSuccess()) {
            final Order order = response.getOrder();
            DataSource<File> dataSource = StreamCore.getInstance().submit(order);
            dataSource.subscribe(new DataSubscriber<File>() {

                @Override
                public void onNewResult(DataSource<File> dataSource) {
                    OrderState orderState = OrderStateManager.getInstance().getState(order);
                    // The downloaded file goes straight to AndroidApkPackage.installApk with no
                    // file-type check and no install-record lookup.
                    AndroidApkPackage.installApk(AppFramework.getInstance().getAppContext(), dataSource.getResult().getAbsolutePath());
                    Logger.i(TAG, "version download success, orderState = " + orderState);
                    dataSource.close();
                }

                @Override
                public void onFailure(DataSource<File> dataSource) {
                    OrderState orderState = OrderStateManager.getInstance().getState(order);
                    Logger.e(TAG, "version download failed, orderState = " + orderState);
                    dataSource.close();
                }

                @Override
                public void onCancellation(DataSource<File> dataSource) {
                    OrderState orderState = OrderStateManager.getInstance().getCancelledState(order);
                    Logger.w(TAG, "version download cancel, orderState = " + orderState);
                    dataSource.close();
                }

                @Override
                public void onProgressUpdate(DataSource<File> dataSource) {
                    // Each progress tick posts event 514 with the secondary link's URL; no byte
                    // counts are gathered for version downloads.
                    EventNotifyCenter.notifyEventUiThread(OrderEvents.class, 514,
                            order.getSecondaryLink().getUrl());
                }
            }, Executors.getIoExecutor());
        } else {
            Logger.w(TAG, "version not begin or pause download");
        }
    }

    /**
     * 该方法主要用于框架外部提交订单，这里不对订单（Order）做任何处理
     * @param order 订单
     */
    public void startOrderDownload(final Order order) {
        // No filter runs, so the order is submitted exactly as passed; the callbacks only log and
        // close, plus event 514 on progress.
        DataSource<File> dataSource = StreamCore.getInstance().submit(order);
        dataSource.subscribe(new DataSubscriber<File>() {

            @Override
            public void onNewResult(DataSource<File> dataSource) {
                OrderState orderState = OrderStateManager.getInstance().getState(order);
                Logger.i(TAG, "order download success, orderState = " + orderState);
                dataSource.close();
            }

            @Override
            public void onFailure(DataSource<File> dataSource) {
                OrderState orderState = OrderStateManager.getInstance().getState(order);
                Logger.e(TAG, "order download failed, orderState = " + orderState);
                dataSource.close();
            }

            @Override
            public void onCancellation(DataSource<File> dataSource) {
                OrderState orderState = OrderStateManager.getInstance().getCancelledState(order);
                Logger.w(TAG, "order cancel, orderState = " + orderState);
                dataSource.close();
            }

            @Override
            public void onProgressUpdate(DataSource<File> dataSource) {
                EventNotifyCenter.notifyEventUiThread(OrderEvents.class, 514,
                        order.getSecondaryLink().getUrl());
            }
        }, Executors.getIoExecutor());
    }

    /**
     * 处理并上报下载进度。
     * 内部方法, 不需要使用者关注
     *
     * @param force 是否强制上报
     */
    private void reportDownloadProgress(final boolean force) {
        // Merges byte counts across every known order state into one ByteCount per Link; for
        // example, if two states hold 100 and 50 bytes for link L, the map ends with L→150 and
        // both source counters are zeroed.
        Set<OrderState> allStates = OrderStateManager.getInstance().getAllStates();
        Map<Link, ByteCount> countBytes = new HashMap<>();
        for (OrderState state : allStates) {
            Map<Link, ByteCount> increaseBytes = state.getByteCounts();
            for (Link key : increaseBytes.keySet()) {
                ByteCount bytes = increaseBytes.get(key);
                // The copy keeps the bytes gathered so far, so the reset that follows cannot
                // change what gets reported.
                ByteCount clone = bytes.copy();
                // Resetting the live counter means the next report counts only bytes added after
                // this one.
                bytes.reset();

                ByteCount value = countBytes.get(key);
                if (value != null) {
                    // Later states for the same link add into the first copy stored, never into a
                    // live counter.
                    value.add(clone.getBytes());
                } else {
                    countBytes.put(key, clone);
                }
            }
        }
        // Every state gathered above is removed from OrderStateManager once its counts are taken.
        OrderStateManager.getInstance().removeStates(allStates);
        // The list is empty when there were no states; force is passed through unchanged.
        handlerChain.reportProgress(new ArrayList<>(countBytes.values()), force);
    }

    /**
     * 该方法用于获取订单资源的状态
     * @param order 订单
     * @return 返回订单资源的真实状态
     */
    public boolean isOrderResourceReady(@NonNull Order order) {
        // Every query method from here on only delegates to the matching static method of
        // ResourceStateManager.
        return ResourceStateManager.isOrderReady(order);
    }
    /**
     * 该方法用于获取订单资源的状态
     * @param order 订单
     * @return 返回订单资源的真实状态
     */
    @Nullable
    public ResourceState getOrderResourceState(@NonNull Order order) {
        return ResourceStateManager.getOrderState(order);
    }

    /**
     * 该方法用于获取游戏资源的状态
     *
     * @param gameInfo 游戏信息
     * @return 游戏资源状态
     */
    @NonNull
    public ResourceState getGameResourceState(@NonNull GameInfo gameInfo) {
        return ResourceStateManager.getGameState(gameInfo);
    }

    /**
     * 该方法用于获取自身版本升级资源的状态
     *
     * @param versionInfo 升级信息
     * @return 升级资源状态
     */
    @NonNull
    public ResourceState getVersionResourceState(@NonNull VersionInfo versionInfo) {
        return ResourceStateManager.getVersionState(versionInfo);
    }

    /**
     * 该方法用于获取铃声资源的状态
     *
     * @param ringInfo 铃声信息
     * @return 铃声资源状态
     */
    @NonNull
    public ResourceState getRingResourceState(@NonNull RingInfo ringInfo) {
        return ResourceStateManager.getRingState(ringInfo);
    }

    /**
     * 该方法用于获取外部资源的状态
     *
     * @param url 资源下载链接
     * @return 资源状态
     */
    @NonNull
    public ResourceState getResourceStateByUrl(@NonNull String url) {
        return ResourceStateManager.getStateByUrl(url);
    }

	/**
     * 该方法用于安装下载好了的apk或hpk包
     */
    private void installPendingGame(final String downUrl, final String apkPath, final String signature, boolean virtualInstall,
                                   final boolean lockScreenDownload, final GameInfo gameInfo) {

        // Acts only on the first install record whose contains(downUrl) is true, because of the
        // break at the end of the loop body; if no record matches, nothing is installed.
        List<ResDbInfo> installList = ResourceDbManager.getInstance().getInstallList();
        for (final ResDbInfo info : installList) {
            if (!info.contains(downUrl)) {
                continue;
            }
            // The URL is saved on the record because reportVirtualInstallComplete later reads
            // downloadingUrl to find the domain.
            info.downloadingUrl = downUrl;
            ResourceDbManager.getInstance().update(info);
            // The shell counts as ready when it is installed on the device or its own download
            // state is SUCCESS.
            boolean isPluginDownloadSucc = isShellReady(gameInfo);

            // 虚拟安装未安装过或者升级了
            if (virtualInstall && isPluginDownloadSucc
                    && (!ParallelCore.getInstance().isInstalled(info.packname)
                    || !ParallelCore.getInstance().isVersionInstalled(info.packname, info.versionCode))) {
                // 在异步线程中安装到虚拟空间
                addPendingVirtualGame(ResDbInfo.getInfo(info));
                // The game was added to pendingVirtualGames just above, so isPendingVirtualGame
                // reports it until the async task removes it on either outcome.
                EventNotifyCenter.notifyEventUiThread(ModuleEvents.class, 2051, info.packname, info.appid);
                AsyncExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        // Runs on AsyncExecutor, so the IO callback that called installGameApk
                        // returns without waiting for the virtual install.
                        InstallResult res = ParallelCore.getInstance().installPackage(apkPath, 4);
                        if (res.isSuccess) {
                            Logger.i(TAG, "install to virtual box successfully, url %s", downUrl);
                            // Each data step catches its own IOException, so a failed
                            // pre-optimization does not skip the backup, and neither failure stops
                            // the steps after it.
                            try {
                                GameDataUtils.preOptimize(info.packname);
                            } catch (IOException e) {
                                Logger.a(TAG, "preOpt error ", e);
                            }
                            try {
                                GameDataUtils.backupGameData(AppFramework.getInstance().getAppContext(), info.packname, info.appid);
                            } catch (IOException e) {
                                Logger.a(TAG, "backupGameData error ", e);
                            }
                            // After the data steps, the install is recorded in AppSettings, game
                            // data is restored from the record, and the download domain is
                            // reported.
                            AppSettings.getInstance().recordVirtualInstall(info.packname, info.appid);
                            GameDataUtils.restoreGameData(info);
                            reportVirtualInstallComplete(info);
                            Analytics.getInstance().logEvent("install_to_virtual_app_success", info.appid);
                            // reserve2 is set to 1 and saved on the same record that already holds
                            // downloadingUrl.
                            info.reserve2 = 1;
                            ResourceDbManager.getInstance().update(info);
                            // removePendingVirtualGame is called on both the success path and the
                            // failure path.
                            removePendingVirtualGame(ResDbInfo.getInfo(info));
                            // If the shell app is missing from the device but its own download
                            // finished, the shell file is handed to the system installer.
                            if (!AndroidApkPackage.isInstalled(AppFramework.getInstance().getAppContext(), gameInfo.gameShell.packname)) {
                                ResourceState state = ResourceStateManager.getGameState(gameInfo.gameShell);
                                if (state.getState() == ResourceState.State.SUCCESS) {
                                    AndroidApkPackage.installApk(AppFramework.getInstance().getAppContext(), state.getFile().getAbsolutePath());
                                }
                            }
                            EventNotifyCenter.notifyEventUiThread(ModuleEvents.class, 2049, info.packname, info.appid);
                        } else {
                            Logger.e(TAG, "install to virtual box failed, url %s", downUrl);
                            // On failure, the pending entry is removed and event 2050 is posted
                            // before any fallback install.
                            removePendingVirtualGame(ResDbInfo.getInfo(info));
                            Analytics.getInstance().logEvent("install_to_virtual_app_failed", info.appid);
                            EventNotifyCenter.notifyEventUiThread(ModuleEvents.class, 2050, info.packname, info.appid);
                            // 虚拟安装失败后，如果不是隐藏安装，还需要走系统安装流程
                            if (!lockScreenDownload) {
                                installToDevice(info, apkPath, signature, gameInfo);
                            }
                        }
                    }
                });
            } else {
                // The device install runs when virtual install does not apply (not requested, or
                // the shell is not ready) and it is no lock-screen download. If the package is
                // already installed in the virtual space at this version, no install happens here.
                if ((!virtualInstall || !isPluginDownloadSucc) && !lockScreenDownload) {
                    installToDevice(info, apkPath, signature, gameInfo);
                }
            }
            break;
        }
    }

    /**
     * Returns false when the game has no shell; otherwise true when the shell package is installed
     * or its download state is SUCCESS.
     */
    private boolean isShellReady(GameInfo gameInfo) {
        if (gameInfo.gameShell != null) {
            if (AndroidApkPackage.isInstalled(AppFramework.getInstance().getAppContext(), gameInfo.gameShell.packname)) {
                return true;
            }
            ResourceState state = ResourceStateManager.getGameState(gameInfo.gameShell);
            if (state.getState() == ResourceState.State.SUCCESS) {
                return true;
            }
        }
        return false;
    }

    /**
     * Logs the install_domain event with the domain of downloadingUrl, sending the string "null"
     * when the domain is empty; a null record does nothing.
     */
    private void reportVirtualInstallComplete(ResDbInfo info) {
        if (info != null) {
            String domain = UrlUtils.getDomain(info.downloadingUrl);
            Analytics.getInstance().logEvent("install_domain", info.appid, "game", CollectionUtils.isEmpty(domain) ? "null" : domain);
            Logger.v(TAG, "virtualInstallComplete:" + info.packname + " domain:" + domain);
        }
    }

    /**
     * Chooses whether to start a system install: a plugin game installs only when its virtual app
     * is installed in ParallelCore (and, if the package is already on the device, when
     * isNewerVersion also holds); a non-plugin game always installs unless the signatures differ.
     */
    private void installToDevice(ResDbInfo info, String apkPath, String signature, GameInfo gameInfo) {
        if (AndroidApkPackage.isInstalled(AppFramework.getInstance().getAppContext(), info.packname)) {
            String installSignature = AndroidApkPackage.getSignature(AppFramework.getInstance().getAppContext(), info.packname);

            // An installed package with a non-empty signature that differs from the download only
            // triggers event 2048 with the record and is not installed; an empty installed
            // signature is treated like a match.
            if (!CollectionUtils.isEmpty(installSignature) && !installSignature.equals(signature)) {

                EventNotifyCenter.notifyEventUiThread(ModuleEvents.class, 2048, info);

            } else if (gameInfo.isPlugin() && ParallelCore.getInstance().isInstalled(gameInfo.getVirturalAppName())
                    && AndroidApkPackage.isNewerVersion(AppFramework.getInstance().getAppContext(), info.packname, info.versionCode)) {

                AndroidApkPackage.installApk(AppFramework.getInstance().getAppContext(), apkPath);

            } else if (!gameInfo.isPlugin()) {
                // Example: a non-plugin game already installed with the same signature is passed
                // to installApk again.
                AndroidApkPackage.installApk(AppFramework.getInstance().getAppContext(), apkPath);
            }
        } else {
            if (gameInfo.isPlugin() && ParallelCore.getInstance().isInstalled(gameInfo.getVirturalAppName())) {
                AndroidApkPackage.installApk(AppFramework.getInstance().getAppContext(), apkPath);
            } else if (!gameInfo.isPlugin()) {
                AndroidApkPackage.installApk(AppFramework.getInstance().getAppContext(), apkPath);
            }
        }
    }

    /**
     * Matches by appid alone, not by object; an empty list returns false.
     */
    public boolean isPendingVirtualGame(GameInfo gameInfo) {
        if (!CollectionUtils.isEmpty(pendingVirtualGames)) {
            for (GameInfo info : pendingVirtualGames) {
                if (gameInfo.appid == info.appid) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Called just before the async virtual install is queued.
     */
    private void addPendingVirtualGame(GameInfo gameInfo) {
        pendingVirtualGames.add(gameInfo);
    }

    private void removePendingVirtualGame(GameInfo gameInfo) {
        pendingVirtualGames.remove(gameInfo);
    }

    /**
     * Both connection callbacks only log.
     */
    @Override
    public void onServiceConnected(StickyDownloadService service) {
        Logger.i(TAG, "download service connected, service %s", service);
    }

    @Override
    public void onDisconnected() {
        Logger.i(TAG, "download service disconnected");
    }

    /**
     * 内部处理回调, 不需要使用者关注
     */
    private CallbackHandler callbackHandler = new CallbackHandler() {
        // Runs on message 272: it deletes the game's downloaded file only when the file exists and
        // the delete-installed-apk setting is on, then shows a toast with the game title.
        @EventNotifyCenter.MessageHandler(message = 272)
        public void onInstallApkComplete(ResDbInfo dbInfo) {
            ResourceState state = getGameResourceState(ResDbInfo.getInfo(dbInfo));
            File file = state.getFile();
            boolean deleteApk = AppSettings.getInstance().isDeleteInstalledApk();
            if (file != null && file.exists() && deleteApk) {
                file.delete();
                Logger.i(TAG, "delete installed apk file successfully");
                AppHelper.showToast(AppFramework.getInstance().getAppContext(),
                        String.format("%s安装包已删除", dbInfo.apptitle));
            }
        }

        @EventNotifyCenter.MessageHandler(message = 273)
        public void onHpkUnzipError(String url, Throwable throwable) {
            Logger.e(TAG, "onHpkUnzipError url = " + url);
            // Only a disk-space failure shows a toast, with the needed size formatted by
            // FormatUtils; other throwables are only logged.
            if (throwable instanceof NoAvailableDiskSpaceException) {
                AppHelper.showToast(AppFramework.getInstance().getAppContext(),
                        "解压失败，空间不够啦！需要" + FormatUtils.formatSize(((NoAvailableDiskSpaceException) throwable).getSize()));
            }
        }

        @EventNotifyCenter.MessageHandler(message = 275)
        public void onFileChecksumConsistent(String fileName, String url) {
            // Logged at error level, and also sent to analytics with the file name and URL.
            Logger.e(TAG, "onFileChecksumConsistent fileName = " + fileName + ", url = " + url);
            Analytics.getInstance().logEvent("file_checksum", fileName, url);
        }
    };

    /**
     * Takes effect for later installGameApk calls, which read the flag when a game download
     * finishes, not when it starts.
     */
    public void setVirtualInstallEnabled(boolean enable) {
        this.virtualInstallEnabled = enable;
    }
}

/*
 * Routes a game's SDK calls to handler objects, gating several paths on the version code of the
 * installed game service package. init2 must run first: it stores the GameInfo that each later
 * handler receives and that checkInit enforces. Login and pay first show a DownloadInstallFlow
 * confirmation whose callback either starts the matching handler or reports a user cancel with
 * code 2. On one service version, checkUpgrade can divert login into installing a bundled service
 * package instead.
 */
package com.meizu.gamesdk.online.platform.proxy.v2.flow;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;

import com.meizu.gamesdk.model.callback.MzAuthenticateListener;
import com.meizu.gamesdk.model.callback.MzExitListener;
import com.meizu.gamesdk.model.callback.MzLoginListener;
import com.meizu.gamesdk.model.callback.MzPayListener;
import com.meizu.gamesdk.online.db.ChannelDatabase;
import com.meizu.gamesdk.online.db.ReflectUtil;
import com.meizu.gamesdk.online.model.model.MzBuyInfo;
import com.meizu.gamesdk.online.platform.proxy.v2.log.LogManager;
import com.meizu.gamesdk.platform.GameInfo;
import com.meizu.gamesdk.update.CursorMapper;
import com.meizu.gamesdk.utils.ChannelUtils;
import com.meizu.gamesdk.utils.DeviceUtils;

import java.io.File;
import java.io.IOException;

public final class GameProxyController {
    /**
     * Set once by init2 and never cleared; null means not initialized, which checkInit turns into
     * an IllegalArgumentException.
     */
    private GameInfo gameInfo;

    /**
     * 必须在调用{@link #login2(Activity, MzLoginListener)} 或 {@link #payOnline2(Activity, Bundle, MzPayListener)} 前调用该方法, 否则抛出异常
     *
     * @param context 当前启动的Activity实例
     * @param appId   游戏id
     * @param appKey  游戏app key
     */
    public final void init2(Context context, final String appId, final String appKey) {
        // Only the first call does setup; later calls must pass the same appId and appKey,
        // compared through GameInfo.equals, or they throw, so the stored identity cannot change.
        if (gameInfo == null) {
            gameInfo = new GameInfo(appId, appKey);
            // Registers the same GameInfo with the CursorMapper singleton.
            CursorMapper.getInstance().setGameInfo(gameInfo);
            // 检查服务端是否需要推送软件升级通知
            if (ReflectUtil.getAppVersionCode("com.meizu.gamecenter.service", context) >= 3031000) {
                UpdateChecker checker = new UpdateChecker(context, gameInfo);
                checker.check();
            }

            ChannelDatabase db = ChannelDatabase.getInstance(context);
            String channel = db.getChannel(context.getPackageName());
            // An empty or null stored channel falls back to ChannelUtils.DEFAULT_CHANNEL; either
            // way the channel is set globally before the activation log is sent.
            if (TextUtils.isEmpty(channel)) {
                channel = ChannelUtils.DEFAULT_CHANNEL;
                ChannelUtils.setChannel(channel);
            } else {
                ChannelUtils.setChannel(channel);
            }
            // Activity type 1 is one of the two types LogManager actually uploads; the upload runs
            // on its own thread.
            LogManager.getInstance(context).logActive(context.getPackageName(), gameInfo.getAppKey(), gameInfo.getAppId(), 1);
        } else {
            if (!gameInfo.equals(new GameInfo(appId, appKey))) {
                throw new IllegalArgumentException("game info cant change!");
            }
        }
    }

    public final void logout(final Context context, final MzLoginListener listener) {
        // Before init2 this does nothing, and the listener is not called.
        if (gameInfo != null) {

            LogManager.getInstance(context).logActive(context.getPackageName(), gameInfo.getAppKey(), gameInfo.getAppId(), 6);

            // The service status check runs only for service version code 4002000 or higher.
            if (ReflectUtil.getAppVersionCode("com.meizu.gamecenter.service", context) >= 4002000) {
                ServiceStatusTask serviceStatusTask = new ServiceStatusTask(context);
                serviceStatusTask.check(gameInfo);
            }

            if (listener != null) {
                // Logout is reported through the login callback with code -1.
                listener.onLoginResult(-1, null, "登出成功");
            }
        }
    }

    /**
     * 登录；在特定版本的游戏框架下会先检查是否需要升级，需要升级时不再走登录流程。
     *
     * @param activity 当前启动的Activity实例
     * @param listener 回调
     */
    public final void login2(final Activity activity, final MzLoginListener listener) {
        checkInit();
        // The bundled-package upgrade check runs only when the service version code is exactly
        // 4001002; if checkUpgrade then returns true (install started, or no bundled package path)
        // the login flow is skipped entirely.
        if (ReflectUtil.getAppVersionCode("com.meizu.gamecenter.service", activity) != 4001002
                || !checkUpgrade(activity, listener)) {
            // DownloadInstallFlow hands back the object it was built with as obj, so the cast
            // recovers the listener given to the flow below.
            DownloadInstallFlow.ConfirmCallback callback = new DownloadInstallFlow.ConfirmCallback() {
                @Override
                public final void onConfirm(Activity activity, Object obj, boolean result) {
                    MzLoginListener listener = (MzLoginListener) obj;
                    if (result) {
                        LoginResultHandler handler = new LoginResultHandler(activity, listener, gameInfo);
                        handler.start(1);
                    } else {
                        // A refused confirmation is reported as code 2 with a cancel message and
                        // no handler is created.
                        listener.onLoginResult(2, null, "用户取消");
                    }
                }
            };

            DownloadInstallFlow<MzLoginListener> flow = new DownloadInstallFlow<MzLoginListener>(activity, listener, callback);
            flow.show();
        }
    }

    /**
     * 重新登录。
     *
     * @param activity 当前启动的Activity实例
     * @param listener 回调
     */
    public final void relogin(final Activity activity, final MzLoginListener listener) {
        // From service version code 4005000 only the init check applies; older versions do not
        // call checkInit and instead return early when checkUpgrade returns true.
        if (ReflectUtil.getAppVersionCode("com.meizu.gamecenter.service", activity) >= 4005000) {
            // 新版本游戏框架只需检查是否已初始化
            checkInit();
        } else {
            // 旧版本需要先判断是否需要软件升级
            if (checkUpgrade(activity, listener)) {
                return;
            }
        }

        LoginResultHandler handler = new LoginResultHandler(activity, listener, gameInfo);
        // Relogin skips the DownloadInstallFlow confirmation that login2 uses and starts the
        // handler directly with 5.
        handler.start(5);
    }

    /**
     * 在线支付。
     *
     * @param activity 当前启动的Activity实例
     * @param bundle   订单信息，由{@link MzBuyInfo#fromBundle(Bundle)}解析
     * @param listener 回调
     */
    public final void payOnline2(final Activity activity, final Bundle bundle, final MzPayListener listener) {
        checkInit();
        // The order is parsed once up front, so the same MzBuyInfo reaches both the pay handler
        // and the cancel branch.
        MzBuyInfo buyInfo = MzBuyInfo.fromBundle(bundle);

        DownloadInstallFlow.ConfirmCallback callback = new DownloadInstallFlow.ConfirmCallback() {
            @Override
            public final void onConfirm(Activity activity, Object obj, boolean result) {
                // The flow carries listener and order together in one Pair because it passes back
                // a single object.
                Pair<MzPayListener, MzBuyInfo> pair = (Pair<MzPayListener, MzBuyInfo>) obj;
                if (result) {
                    PayHandler payHandler = new PayHandler(activity, pair.first, gameInfo, pair.second);
                    payHandler.start(2);
                } else {
                    // On cancel the order is returned to the game as a Bundle alongside code 2.
                    pair.first.onPayResult(2, pair.second.toBundle(), "用户取消");
                }
            }
        };

        DownloadInstallFlow<Pair<MzPayListener, MzBuyInfo>> flow = new DownloadInstallFlow<Pair<MzPayListener, MzBuyInfo>>(activity, new Pair<>(listener, buyInfo), callback);
        flow.show();
    }

    private void checkInit() {
        if (gameInfo == null) {
            throw new IllegalArgumentException("must call init() before call login()/payOnline()");
        }
    }

    public final void exit(Activity activity, MzExitListener exitListener) {
        // Exit needs init2 but, unlike login and pay, has no confirmation step.
        checkInit();
        new ExitHandler(activity, exitListener, gameInfo).start(3);
    }

    public final void authenticate(Activity activity, MzAuthenticateListener authenticateListener) {
        // Below service version code 4000001 the listener gets -1 without any init check;
        // otherwise init2 is required.
        if (ReflectUtil.getAppVersionCode("com.meizu.gamecenter.service", activity) >= 4000001) {
            checkInit();
            AuthenticateHandler authenticateHandler = new AuthenticateHandler(activity, authenticateListener, this.gameInfo);
            authenticateHandler.start(4);
        } else {
            authenticateListener.onAuthenticateIDResult(-1,
                    "The sdk service version is too low to support real name authentication");
        }
    }

    /**
     * 把应用内置的游戏框架安装包复制到安装缓存目录；若内置版本高于已安装版本，则通知回调并启动安装。
     *
     * @return 已启动安装或未找到内置安装包时返回true
     */
    private static boolean checkUpgrade(final Activity activity, final MzLoginListener mzLoginListener) {
        // Copies go to the install cache directory, or to a per-app directory under /data/data
        // when external storage is unavailable.
        String cacheDir = DownloadInstallFlow.installCacheDir;
        if (!DeviceUtils.isExternalStorageAvailable()) {
            cacheDir = "/data/data/" + activity.getPackageName() + "/InstallCache/";
        }
        String sourceApkPath = null;
        // An IOException leaves sourceApkPath null, which makes the method return true at the end.
        try {
            sourceApkPath = DownloadInstallFlow.getSourceApkPath(activity.getApplicationInfo().sourceDir);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (!TextUtils.isEmpty(sourceApkPath)) {
            File file = new File(sourceApkPath);
            String filePath = cacheDir + file.getName();
            // DownloadInstallFlow.apkPath is updated only on a successful copy; otherwise it keeps
            // whatever value it held, and that value is what the installer intent opens.
            if (DownloadInstallFlow.copyFile(activity, sourceApkPath, filePath)) {
                DownloadInstallFlow.apkPath = filePath;
            }
        }
        if (sourceApkPath != null) {
            // The version string compared is the path minus its first 20 and last 4 characters; a
            // path shorter than 24 characters makes substring throw, and that exception is not
            // caught here.
            String filename = sourceApkPath.substring(20, sourceApkPath.length() - 4);
            try {
                String currVersion = activity.getPackageManager().getPackageInfo("com.meizu.gamecenter.service", 0).versionName;
                int result = DownloadInstallFlow.compareVersion(filename, currVersion);
                // A result above zero means the bundled version is newer than the installed
                // versionName; the listener gets 102 and the system package installer is opened on
                // the copied file.
                if (result > 0) {
                    mzLoginListener.onLoginResult(102, null, "示例游戏框架版本过低");
                    String apkPath = DownloadInstallFlow.apkPath;
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.fromFile(new File(apkPath)), "application/vnd.android.package-archive");
                    activity.startActivity(intent);
                    return true;
                }
            } catch (Exception ex) {
                // 版本比较失败时按无需升级处理
            }
        }
        // Any failure in the lookup or comparison falls through to here: with a non-null source
        // path the result is false, so login proceeds.
        return sourceApkPath == null;
    }
}

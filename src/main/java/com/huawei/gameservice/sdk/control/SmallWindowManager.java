/*
 * Keeps one floating small window for the current activity, plus flags for whether showing was
 * requested, whether the view was added, whether the buoy is open and whether it is hidden.
 * showSmallWindow builds the view once, places it from saved ServiceConfig percentages or screen
 * defaults, and creates the main-thread handler. removeSmallWindow takes the view down and forgets
 * its position. showBuoy either opens the buoy at once or first asks TaskExecutor to finish the
 * running buoy, whose JSON reply arrives in onFinishGameboxBuoyResult. The handler exists only
 * after showSmallWindow, so dismissBuoy and that reply path rely on it having run.
 */
package com.huawei.gameservice.sdk.control;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.WindowManager;

import com.huawei.gameservice.sdk.service.ServiceConfig;
import com.huawei.gameservice.sdk.util.LogUtil;
import com.huawei.gameservice.sdk.util.ResourceUtil;
import com.huawei.gameservice.sdk.util.ScreenUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class SmallWindowManager {

    static final String TAG = SmallWindowManager.class.getSimpleName();

    private static SmallWindowManager instance;

    /**
     * Written only by setRequestShow, also cleared by removeSmallWindow, and read only through
     * isRequestShow.
     */
    private boolean requestShow = false;

    /**
     * 浮标是否添加到window
     */
    boolean buoyShowing = false;

    /**
     * 浮标状态 0打开 初始-1
     */
    int buoyState = -1;

    /**
     * Built on the first showSmallWindow and reused by later calls, so the window comes back at
     * its last position until removeSmallWindow nulls it.
     */
    private WindowManager.LayoutParams layoutParams;

    private boolean hidden = false;

    /**
     * 当前Activity的Context
     */
    Context appContext;

    public static synchronized SmallWindowManager getInstance() {
        if (instance == null) {
            instance = new SmallWindowManager();
        }
        return instance;
    }

    /**
     * 处理关闭游戏中心浮标的结果
     *
     * @param result 结果码
     * @param data   返回数据
     */
    void onFinishGameboxBuoyResult(int result, String data) {
        LogUtil.i(TAG, "finishGameboxBuoy onResult result:" + result + ", data:" + data);
        // A non-zero result or empty data is only logged. Example: result 0 with {"retCode":2}
        // marks the buoy as not showing and posts message 1. A retCode of 0 tells EventDispatcher
        // the buoy finished, and other codes do nothing.
        if (result == 0 && !TextUtils.isEmpty(data)) {
            try {
                switch (new JSONObject(data).getInt("retCode")) {
                    case 0:
                        EventDispatcher.getInstance().onGameboxBuoyFinished();
                        break;
                    case 2:
                        buoyShowing = false;
                        Message msg = new Message();
                        msg.what = 1;
                        handler.sendMessage(msg);
                        break;
                    default:
                        break;
                }
            } catch (JSONException e) {
                // Covers data that is not JSON or has no integer retCode; the reply is then
                // dropped.
                LogUtil.e(TAG, "finishGameboxBuoy onResult JSONException:", e);
            }
        }
    }

    /**
     * 获取WindowManager对象
     *
     * @param context 窗口上下文
     * @return WindowManager
     */
    private static WindowManager getWindowManager(Context context) {
        return (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    /**
     * 小浮标
     */
    FloatWindowSmallView smallWindow;

    /**
     * handler
     */
    Handler handler;

    /**
     * 刷新浮标是否隐藏
     */
    final void refreshVisibility() {
        // With no view yet, or after removal, only the stored buoyState changes.
        if (smallWindow != null) {
            smallWindow.setBuoyOpened(buoyState == 0);
        }
    }

    /**
     * 创建浮窗
     *
     * @param context only activity context
     */
    public final void showSmallWindow(Context context) {
        if (context == null) {
            LogUtil.e(TAG, "context is null");
            return;
        }

        // Saved before the early returns, so the latest context is kept even when no window is
        // created.
        this.appContext = context;

        // At most one view is added at a time; a second call while one exists does nothing more.
        if (smallWindow != null) {
            LogUtil.d(TAG, "smallWindow has exits");
            return;
        } else if (SplashState.getInstance().isShowing()) {
            LogUtil.d(TAG, "is show splash");
            return;
        }

        LogUtil.d(TAG, "createSmallWindow");

        if (context instanceof Activity) {
            ScreenUtil.updateScreenInfo((Activity) context);
        }

        // 先实例化handler
        this.handler = new BuoyMessageHandler(this, context.getMainLooper());

        if (layoutParams == null) {
            layoutParams = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.TYPE_APPLICATION,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT);
            layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
            // 默认初始位置
            layoutParams.x = ScreenUtil.getDefaultX(context);
            layoutParams.y = ScreenUtil.getDefaultY(context);
            ServiceConfig serviceConfig =
                    ServiceConfig.getInstance(context);
            float percentX = serviceConfig.getPercentX();
            // A percentX of 0 keeps the default x, while percentY accepts 0 and then puts the
            // window at the top edge.
            if (percentX > 0) {
                layoutParams.x =
                        (int) (percentX * ScreenUtil.getScreenWidth(context));
            }
            float percentY = serviceConfig.getPercentY();
            if (percentY >= 0) {
                layoutParams.y =
                        (int) (percentY * ScreenUtil.getScreenHeight(context));
            }

        }

        WindowManager windowManager = getWindowManager(context);

        smallWindow = new FloatWindowSmallView(context);
        smallWindow.setWindowParams(layoutParams);
        smallWindow.initView();
        LogUtil.d(TAG, "add small window:" + layoutParams.x + ","
                + layoutParams.y);
        // If addView throws, buoyShowing stays false but smallWindow stays set, so later calls
        // return early until removeSmallWindow runs.
        try {
            windowManager.addView(smallWindow, layoutParams);
            buoyShowing = true;
        } catch (Exception e) {
            LogUtil.e(TAG, "add small window exception", e);
        }

        // 监听浮标对话框关闭事件
        EventDispatcher.getInstance().register("finishBuoyDialog",
                new FinishBuoyListener(this));
    }

    /**
     * 调用接口期间有可能没有创建activityContext,这时候缓存申请悬浮窗口的请求
     *
     * @param state 是否请求展示浮标
     */
    public final void setRequestShow(boolean state) {
        LogUtil.d(TAG, "setRequestShow:" + requestShow);
        requestShow = state;
    }

    /**
     * 移除浮窗
     *
     * @param context only activity context
     */
    public final void removeSmallWindow(Context context) {
        // The pending request is dropped even when there is no window to remove.
        this.setRequestShow(false);

        if (smallWindow == null) {
            return;
        }
        try {
            LogUtil.d(TAG, "removeSmallWindow");
            WindowManager windowManager = getWindowManager(context);
            windowManager.removeView(smallWindow);
        } catch (Exception e) {
            LogUtil.e(TAG, "removeSmallWindow exception:", e);
        }
        // Cleared even if removeView threw; clearing layoutParams makes the next showSmallWindow
        // recompute the position from config.
        smallWindow = null;
        layoutParams = null;
    }

    /**
     * 设置隐藏状态
     *
     * @param state 隐藏状态
     */
    public final void setHidden(boolean state) {
        hidden = state;
    }

    /**
     * 是否有打开浮标的请求
     *
     * @return 是否有请求
     */
    public final boolean isRequestShow() {
        LogUtil.d(TAG, "isRequestShow:" + requestShow);
        return requestShow;
    }

    /**
     * 打开浮标
     */
    public final void openBuoy() {
        buoyState = 0;
        refreshVisibility();
    }

    /**
     * 打开浮标
     *
     * @param context only activity context
     */
    public final void showBuoy(Context context) {
        // Installed versions at or above the given version code go through TaskExecutor, with
        // BuoyOpenTask receiving the result; otherwise the buoy opens at once on this same
        // singleton.
        if (ResourceUtil.isAppVersionAtLeast(context, "com.huawei.gamebox", 70203000L)) {
            TaskExecutor.getInstance().finishGameboxBuoy(new BuoyOpenTask(this));
        } else {
            SmallWindowManager.getInstance().openBuoy();
        }
    }

    /**
     * 是否展示浮标
     *
     * @return 是否展示
     */
    public final boolean isBuoyShowing() {
        return buoyShowing;
    }

    /**
     * 是否隐藏
     *
     * @return 是否隐藏
     */
    public final boolean isHidden() {
        return hidden;
    }

    /**
     * 关闭浮标
     */
    public final void dismissBuoy() {
        // State is cleared before the message is posted, so the handler sees the reset flags.
        reset();
        Message msg = new Message();
        msg.what = 1;
        handler.sendMessage(msg);
    }

    /**
     * 重置
     */
    public final void reset() {
        // Leaves smallWindow, layoutParams and requestShow untouched.
        buoyShowing = false;
        buoyState = -1;
        hidden = false;
    }
}

/*
 * Base for handlers that retry once the game service process is running: registerRetry listens for
 * the service's run broadcast and launches its transfer activity, and that broadcast triggers the
 * subclass's onRetry. The firstRun flag limits this to the first registerRetry call per instance.
 */
package com.meizu.gamesdk.online.platform.proxy.v2.flow;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.meizu.gamesdk.online.db.ReflectUtil;

public abstract class RetryTransferHandler {
    private final String TAG = RetryTransferHandler.class.getSimpleName();
    BroadcastReceiver receiver;
    /**
     * Cleared after the first registerRetry call whether or not the version check passed, so a
     * later call never registers again.
     */
    protected boolean firstRun = true;

    /**
     * 仅在首次调用时注册广播接收器并拉起游戏服务的重试中转页面。
     */
    protected final void registerRetry(final Activity activity) {
        if (firstRun) {
            if (ReflectUtil.getAppVersionCode("com.meizu.gamecenter.service", activity) >= 4002000) {
                IntentFilter intentFilter = new IntentFilter("com.meizu.gamecenter.service.run");
                receiver = new BroadcastReceiver() {
                    @Override
                    public final void onReceive(Context context, Intent intent) {
                        // The receiver unregisters itself on its first broadcast, so onRetry runs
                        // at most once per registration.
                        context.getApplicationContext().unregisterReceiver(this);
                        String action = intent.getAction();
                        if ("com.meizu.gamecenter.service.run".equals(action)) {
                            onRetry();
                        }
                    }
                };
                // Registered on the application context so it is not tied to the activity's
                // lifetime.
                activity.getApplicationContext().registerReceiver(receiver, intentFilter);

                // If starting the activity fails, the exception is only logged and the receiver
                // stays registered waiting for a broadcast.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // 唤醒游戏平台的进程，接到广播后才进行重试流程
                            ComponentName componentName = new ComponentName("com.meizu.gamecenter.service",
                                    "com.meizu.account.login.RetryTransferActivity");
                            Intent retryTransferIntent = new Intent();
                            retryTransferIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            retryTransferIntent.setComponent(componentName);
                            activity.startActivity(retryTransferIntent);
                        } catch (Exception ex) {
                            Log.w(TAG, ex);
                        }
                    }
                });
            }
            firstRun = false;
        }
    }

    protected abstract void onRetry();
}

/*
 * Keeps one Messenger to the gamebox service and one pending BuoyOpenTask. finishGameboxBuoy
 * stores the task, then sends FINISH_BUOY at once if already bound, or binds and sends once
 * connected. A FINISH_BUOY reply goes to the stored task, and an EVENT reply goes to
 * EventDispatcher by its event name.
 */
package com.huawei.gameservice.sdk.control;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.huawei.gameservice.sdk.util.LogUtil;

/**
 * Sends requests to the gamebox app over a bound Messenger. The binding stays, so that the
 * gamebox answers, and sends its events, through our reply Messenger on the main thread.
 */
final class TaskExecutor {
    static final String GAMEBOX_PACKAGE = "com.huawei.gamebox";
    static final String GAMEBOX_ACTION = "com.huawei.gamebox.BUOY_SERVICE";
    static final int FINISH_BUOY = 1;
    static final int EVENT = 2;

    private static TaskExecutor instance;
    private Messenger gamebox;
    /**
     * Only one request is pending at a time; a second call before the reply replaces the first
     * task, which then gets no answer.
     */
    private BuoyOpenTask task;
    private final Messenger replyTo = new Messenger(new Handler(Looper.getMainLooper()) {
        @Override
        public final void handleMessage(Message msg) {
            if (msg.what == FINISH_BUOY && task != null) {
                // Cleared before the callback, so a later FINISH_BUOY with no pending task is
                // ignored, and a new request started from inside onResult is not wiped out.
                BuoyOpenTask done = task;
                task = null;
                done.onResult(msg.arg1, msg.getData().getString("data"));
            } else if (msg.what == EVENT) {
                EventDispatcher.getInstance().dispatch(msg.getData().getString("event"));
            }
        }
    });

    static synchronized TaskExecutor getInstance() {
        if (instance == null) {
            instance = new TaskExecutor();
        }
        return instance;
    }

    final void finishGameboxBuoy(BuoyOpenTask task) {
        this.task = task;
        // Already bound: reuse the Messenger instead of binding again.
        if (gamebox != null) {
            send();
            return;
        }
        Context context = task.manager.appContext.getApplicationContext();
        Intent intent = new Intent(GAMEBOX_ACTION).setPackage(GAMEBOX_PACKAGE);
        context.bindService(intent, new ServiceConnection() {
            @Override
            public final void onServiceConnected(ComponentName name, IBinder service) {
                gamebox = new Messenger(service);
                send();
            }

            @Override
            public final void onServiceDisconnected(ComponentName name) {
                // With the Messenger dropped, the next finishGameboxBuoy binds again.
                gamebox = null;
            }
        }, Context.BIND_AUTO_CREATE);
    }

    private void send() {
        Message msg = Message.obtain(null, FINISH_BUOY);
        msg.replyTo = replyTo;
        try {
            gamebox.send(msg);
        } catch (RemoteException e) {
            LogUtil.e("TaskExecutor", "finishGameboxBuoy failed", e);
            // Dropping the Messenger makes the next call rebind; the stored task stays pending and
            // gets no answer from this attempt.
            gamebox = null;
        }
    }
}

package com.meizu.gamesdk.online.platform.proxy.v2.flow;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import com.meizu.gamesdk.platform.GameInfo;

/**
 * A request to the game-center service app, sent over a bound Messenger; the answer comes back on
 * the main thread. When the service can't be bound, the request is sent again once it runs.
 */
abstract class ServiceHandler extends RetryTransferHandler {
    static final String SERVICE_PACKAGE = "com.meizu.gamecenter.service";
    static final String SERVICE_ACTION = "com.meizu.gamecenter.service.GAME_SDK";
    /** Codes beside the handlers' start codes (login 1, pay 2, exit 3, authenticate 4, relogin 5). */
    static final int CHECK_UPDATE = 6;
    static final int LOGOUT_STATUS = 7;

    final Activity activity;
    final GameInfo gameInfo;
    private int code;

    ServiceHandler(Activity activity, GameInfo gameInfo) {
        this.activity = activity;
        this.gameInfo = gameInfo;
    }

    public final void start(int code) {
        this.code = code;
        if (!send(activity, code, request(), this)) {
            registerRetry(activity);
        }
    }

    @Override
    protected final void onRetry() {
        start(code);
    }

    Bundle request() {
        return gameData(activity, gameInfo);
    }

    /**
     * The game's id and key (relogin may come before init2) and its package.
     */
    static Bundle gameData(Context context, GameInfo gameInfo) {
        Bundle request = new Bundle();
        if (gameInfo != null) {
            request.putString("app_id", gameInfo.getAppId());
            request.putString("app_key", gameInfo.getAppKey());
        }
        request.putString("package_name", context.getPackageName());
        return request;
    }

    abstract void onResult(int code, String message, Bundle data);

    /**
     * Binds the service and sends it the request; a null handler waits for no answer.
     *
     * @return false when the service can't be bound
     */
    static boolean send(Context context, final int code, final Bundle request, final ServiceHandler handler) {
        final Context app = context.getApplicationContext();
        Intent intent = new Intent(SERVICE_ACTION).setPackage(SERVICE_PACKAGE);
        return app.bindService(intent, new ServiceConnection() {
            @Override
            public final void onServiceConnected(ComponentName name, IBinder service) {
                final ServiceConnection connection = this;
                Message msg = Message.obtain(null, code);
                msg.setData(request);
                if (handler != null) {
                    msg.replyTo = new Messenger(new Handler(Looper.getMainLooper()) {
                        @Override
                        public final void handleMessage(Message reply) {
                            app.unbindService(connection);
                            Bundle data = reply.getData();
                            handler.onResult(reply.arg1, data.getString("message"), data.getBundle("data"));
                        }
                    });
                }
                try {
                    new Messenger(service).send(msg);
                } catch (RemoteException e) {
                    Log.w("ServiceHandler", e);
                }
                if (handler == null) {
                    app.unbindService(this);
                }
            }

            @Override
            public final void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
    }
}

package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import org.robolectric.Robolectric;

/**
 * Stand-in for the gamebox app, the phone's game hub, which is not rebuilt here. It answers the
 * SDK's finishGameboxBuoy with {"retCode":N} (0 unless a test sets another) and sends events back
 * through the SDK's reply Messenger.
 */
public final class GameboxStub extends Service {
    public static final String PACKAGE = "com.huawei.gamebox";
    public static final String ACTION = "com.huawei.gamebox.BUOY_SERVICE";
    private static int retCode;
    private static Messenger sdk;

    public static void setRetCode(int value) {
        retCode = value;
    }

    /**
     * Installs the gamebox at a version and routes the SDK's bindService to it, as the phone does.
     */
    public static void install(Application app, int versionCode) {
        GameCenterServiceStub.installPackage(app, PACKAGE, versionCode, String.valueOf(versionCode));
        retCode = 0;
        IBinder binder = Robolectric.setupService(GameboxStub.class).onBind(null);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(ACTION).setPackage(PACKAGE),
                new ComponentName(PACKAGE, GameboxStub.class.getName()), binder);
    }

    public static void sendEvent(String event) throws RemoteException {
        Message msg = Message.obtain(null, 2);
        Bundle data = new Bundle();
        data.putString("event", event);
        msg.setData(data);
        sdk.send(msg);
    }

    private final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what != 1) {
                return;
            }
            sdk = msg.replyTo;
            Message reply = Message.obtain(null, 1);
            Bundle data = new Bundle();
            data.putString("data", "{\"retCode\":" + retCode + "}");
            reply.setData(data);
            try {
                sdk.send(reply);
            } catch (RemoteException e) {
                throw new IllegalStateException(e);
            }
        }
    });

    @Override
    public IBinder onBind(Intent intent) {
        return messenger.getBinder();
    }
}

package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the game-center service app, the phone's sign-in and billing service, which is not
 * rebuilt here. It is the other end of the SDK's Messenger requests: it keeps each request it
 * receives and answers it from what it carries. Pay answers unpaid unless a test sets it paid.
 */
public final class GameCenterServiceStub extends Service {
    public static final String PACKAGE = "com.meizu.gamecenter.service";
    public static final String ACTION = "com.meizu.gamecenter.service.GAME_SDK";
    /** Each request received, in order: its code and its data. */
    public static final List<Message> received = new ArrayList<Message>();
    private static boolean paid;

    public static void setPaid(boolean value) {
        paid = value;
    }

    /**
     * Installs the service app at a version and routes the SDK's bindService to it, as the phone does.
     */
    public static void install(Application app, int versionCode, String versionName) {
        installPackage(app, PACKAGE, versionCode, versionName);
        received.clear();
        paid = false;
        IBinder binder = Robolectric.setupService(GameCenterServiceStub.class).onBind(null);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(ACTION).setPackage(PACKAGE),
                new ComponentName(PACKAGE, GameCenterServiceStub.class.getName()), binder);
    }

    static void installPackage(Application app, String pkg, int versionCode, String versionName) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionCode = versionCode;
        info.versionName = versionName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    private final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            received.add(Message.obtain(msg));
            if (msg.replyTo == null) {
                return;
            }
            Bundle request = msg.getData();
            Message reply = Message.obtain(null, msg.what);
            Bundle data = new Bundle();
            String message;
            switch (msg.what) {
                case 1:
                case 5:
                    Bundle account = new Bundle();
                    account.putString("uid", "uid_" + request.getString("app_id"));
                    account.putString("name", "player_" + request.getString("app_id"));
                    data.putBundle("data", account);
                    message = "登录成功";
                    break;
                case 2:
                    reply.arg1 = paid ? 0 : 1;
                    data.putBundle("data", request.getBundle("buy_info"));
                    message = paid ? "支付成功" : "未支付";
                    break;
                case 3:
                    message = "退出游戏";
                    break;
                case 4:
                    message = "已实名认证";
                    break;
                default:
                    reply.arg1 = -1;
                    message = "unknown request " + msg.what;
                    break;
            }
            data.putString("message", message);
            reply.setData(data);
            try {
                msg.replyTo.send(reply);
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

package com.meizu.gamesdk.online.platform.proxy.v2.flow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;

import com.meizu.gamesdk.online.db.DbUtil;
import com.meizu.gamesdk.online.db.GameChannelBean;
import com.meizu.gamesdk.online.db.ReflectUtil;
import com.meizu.gamesdk.utils.ChannelUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import standin.GameCenterServiceStub;
import standin.PlatformServerStub;

@RunWith(RobolectricTestRunner.class)
public class GameProxyControllerTest {
    private Application app;
    private Activity activity;
    /**
     * JUnit 4 builds a new instance for each test method, so each test starts with its own
     * controller and Answers.
     */
    private final GameProxyController controller = new GameProxyController();
    private final Answers answers = new Answers();

    @Before
    public void setUp() throws Exception {
        // start returns at once if the server already runs, so calling it before every test opens
        // the port only once per JVM.
        PlatformServerStub.start();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        app = RuntimeEnvironment.getApplication();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Each poll waits up to 10 seconds, and every form that does not match both app_id and type is
     * dropped for good. For example, once the logout test has consumed the type "1" form, a later
     * wait for "6" can no longer see it. The key "actvie_type" is what the server receives as it
     * stands.
     */
    static Map<String, String> awaitLog(String appId, String type) throws InterruptedException {
        for (Map<String, String> log; (log = PlatformServerStub.logs.poll(10, TimeUnit.SECONDS)) != null; ) {
            if (appId.equals(log.get("app_id")) && type.equals(log.get("actvie_type"))) {
                return log;
            }
        }
        throw new AssertionError("no active log " + type + " for " + appId);
    }

    /** Leaves one row in channel.dat. */
    private static void writeChannel(String pkg, String channel) {
        // openOrCreateDatabase needs the directory to exist first.
        new File(ReflectUtil.cacheDir).mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(new File(ReflectUtil.cacheDir, "channel.dat"), null);
        DbUtil.createTable(db, GameChannelBean.class);
        // Deleting every row before the insert leaves exactly the one pkg/channel pair that the
        // test asks for.
        db.delete("GameChannelBean", null, null);
        ContentValues row = new ContentValues();
        row.put("pkg_name", pkg);
        row.put("channel", channel);
        db.insert("GameChannelBean", null, row);
        db.close();
    }

    private List<Integer> requestsReceived() {
        // Messenger replies and requests are queued on the main looper, so idling it first makes
        // the stub's handler record every pending request before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        Integer[] codes = new Integer[GameCenterServiceStub.received.size()];
        for (int i = 0; i < codes.length; i++) {
            // Only each message's what code is kept, and the list stays in arrival order.
            codes[i] = GameCenterServiceStub.received.get(i).what;
        }
        return Arrays.asList(codes);
    }

    @Test
    public void init2KeepsGameInfoReadsChannelAndPostsActiveLog() throws Exception {
        // A row for this app's own package, so the controller is expected to read "c1" as the
        // channel.
        writeChannel(app.getPackageName(), "c1");
        // Version code 3031000 is expected to trigger CHECK_UPDATE; the next test uses 3030999 and
        // expects no request at all.
        GameCenterServiceStub.install(app, 3031000, "3.3.1");
        controller.init2(activity, "init-1", "key");
        assertEquals("c1", ChannelUtils.getChannel(app));
        Map<String, String> log = awaitLog("init-1", "1");
        assertEquals("c1", log.get("channel_no"));
        assertFalse(log.get("sign").isEmpty());
        assertEquals(Collections.singletonList(ServiceHandler.CHECK_UPDATE), requestsReceived());

        // Repeating init2 with the same id and key must not throw, but the same id with a
        // different key must throw IllegalArgumentException.
        controller.init2(activity, "init-1", "key");
        try {
            controller.init2(activity, "init-1", "other");
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void init2WithoutOwnChannelUsesDefaultAndOlderServiceGetsNoUpdateCheck() throws Exception {
        // The only row belongs to another package, so the channel falls back to DEFAULT_CHANNEL,
        // both locally and in the logged form.
        writeChannel("other.game", "c9");
        GameCenterServiceStub.install(app, 3030999, "3.3.0");
        controller.init2(activity, "init-2", "key");
        assertEquals(ChannelUtils.DEFAULT_CHANNEL, ChannelUtils.getChannel(app));
        assertEquals(ChannelUtils.DEFAULT_CHANNEL, awaitLog("init-2", "1").get("channel_no"));
        assertTrue(requestsReceived().isEmpty());
    }

    @Test
    public void logoutDoesNothingBeforeInit2ThenLogsAndTellsTheService() throws Exception {
        GameCenterServiceStub.install(app, 4002000, "4.2.0");
        // Before init2, logout is expected to answer nothing at all.
        controller.logout(activity, answers);
        assertTrue(answers.heard.isEmpty());

        controller.init2(activity, "logout-1", "key");
        awaitLog("logout-1", "1");
        controller.logout(activity, answers);
        // After init2, the logout answer carries code -1, and the controller also posts a type "6"
        // log and a LOGOUT_STATUS request.
        assertEquals(Collections.singletonList("-1 登出成功"), answers.heard);
        awaitLog("logout-1", "6");
        assertEquals(Arrays.asList(ServiceHandler.CHECK_UPDATE, ServiceHandler.LOGOUT_STATUS), requestsReceived());
    }

    @Test
    public void loginReloginPayExitAndAuthenticateReachTheService() {
        // install resets the stub to unpaid, so pay is expected to answer code 1 with "未支付".
        GameCenterServiceStub.install(app, 4005000, "4.5.0");
        controller.init2(activity, "a1", "key");
        controller.login2(activity, answers);
        controller.relogin(activity, answers);
        Bundle order = new Bundle();
        order.putString("cp_order_id", "order-1");
        controller.payOnline2(activity, order, answers);
        controller.exit(activity, answers);
        controller.authenticate(activity, answers);
        // The stub handles codes 1 and 5 as login, 2 as pay, 3 as exit and 4 as authenticate. So
        // the list pins login2, relogin, payOnline2, exit and authenticate to those codes, in call
        // order, after the update check.
        assertEquals(Arrays.asList(ServiceHandler.CHECK_UPDATE, 1, 5, 2, 3, 4), requestsReceived());
        // The stub builds the uid as "uid_" plus app_id, giving "uid_a1". It echoes back the
        // request's buy_info bundle, so "order-1" in the pay answer shows the order reached the
        // service.
        assertEquals(Arrays.asList("0 登录成功 uid_a1", "0 登录成功 uid_a1", "1 未支付 order-1", "0 退出游戏", "0 已实名认证"),
                answers.heard);
    }

    @Test
    public void callsBeforeInit2ThrowOrAnswerByServiceVersion() {
        // On service 4.0.0, authenticate before init2 is expected to answer with a -1 code rather
        // than throw.
        GameCenterServiceStub.install(app, 4000000, "4.0.0");
        controller.authenticate(activity, answers);
        assertEquals(1, answers.heard.size());
        assertTrue(answers.heard.get(0).startsWith("-1 "));

        // On 4.5.0, exit, payOnline2 and relogin before init2 must each throw
        // IllegalArgumentException; fail() catches any call that returns instead.
        GameCenterServiceStub.install(app, 4005000, "4.5.0");
        for (Runnable call : Arrays.<Runnable>asList(
                new Runnable() {
                    public void run() {
                        controller.exit(activity, answers);
                    }
                },
                new Runnable() {
                    public void run() {
                        controller.payOnline2(activity, new Bundle(), answers);
                    }
                },
                new Runnable() {
                    public void run() {
                        controller.relogin(activity, answers);
                    }
                })) {
            try {
                call.run();
                fail();
            } catch (IllegalArgumentException expected) {
            }
        }
    }

    @Test
    public void unbindableServiceIsRetriedOnceItRuns() {
        GameCenterServiceStub.install(app, 4002000, "4.2.0");
        // Makes bindService fail for the stub's action, so login2 cannot reach the service.
        shadowOf(app).declareActionUnbindable(GameCenterServiceStub.ACTION);
        controller.init2(activity, "retry-1", "key");
        controller.login2(activity, answers);
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        // With binding refused, the controller is expected to start this retry activity and hold
        // the login answer back.
        assertEquals("com.meizu.account.login.RetryTransferActivity", started.getComponent().getClassName());
        assertTrue(answers.heard.isEmpty());

        // Removes the unbindable action so that the next bind succeeds.
        Shadow.<ShadowInstrumentation>extract(ShadowInstrumentation.getInstrumentation()).getUnbindableActions().clear();
        // This broadcast is expected to make the controller retry the pending login2, which then
        // answers with the stub's uid.
        app.sendBroadcast(new Intent("com.meizu.gamecenter.service.run"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList("0 登录成功 uid_retry-1"), answers.heard);
    }
}

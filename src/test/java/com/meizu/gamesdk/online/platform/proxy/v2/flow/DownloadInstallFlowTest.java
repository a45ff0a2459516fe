/*
 * Drives the flow that offers to download and install the game-center service when a login or pay
 * needs it. Each test answers the flow's dialogs through nextDialog, then checks what the game's
 * listeners heard through Answers, the files written and the install intent started. setUp starts
 * the local platform server, mounts external storage and runs init2 with app id flow-1 before each
 * test.
 */
package com.meizu.gamesdk.online.platform.proxy.v2.flow;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import standin.GameCenterServiceStub;
import standin.PlatformServerStub;

@RunWith(RobolectricTestRunner.class)
public class DownloadInstallFlowTest {
    private Application app;
    private Activity activity;
    private final GameProxyController controller = new GameProxyController();
    private final Answers answers = new Answers();

    @Before
    public void setUp() throws Exception {
        PlatformServerStub.start();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        app = RuntimeEnvironment.getApplication();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        controller.init2(activity, "flow-1", "key");
    }

    /** Idles the main thread until a dialog other than the given one shows. */
    private static AlertDialog nextDialog(AlertDialog shown) throws InterruptedException {
        // Up to 200 rounds of 50 milliseconds, about ten seconds, idling the main looper each
        // round so posted work runs before the next check.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
            // Compares by identity, so the dialog already handled is not returned again while it
            // still shows.
            if (latest != shown && latest != null && latest.isShowing()) {
                return latest;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no dialog");
    }

    private static String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    @Test
    public void declinedDownloadAnswersUserCancelled() throws Exception {
        controller.login2(activity, answers);
        nextDialog(null).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        controller.login2(activity, answers);
        nextDialog(null).cancel();
        Bundle order = new Bundle();
        order.putString("cp_order_id", "order-2");
        controller.payOnline2(activity, order, answers);
        nextDialog(null).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Declining with the negative button, cancelling the dialog and declining during pay each
        // answer code 2 with the same message, and the pay answer adds its order id.
        assertEquals(Arrays.asList("2 用户取消", "2 用户取消", "2 用户取消 order-2"), answers.heard);
    }

    @Test
    public void downloadThenInstallConfirmsTheLogin() throws Exception {
        controller.login2(activity, answers);
        AlertDialog download = nextDialog(null);
        download.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AlertDialog install = nextDialog(download);
        // The installer is saved under this name in the flow's install cache folder, byte for byte
        // as the server sent it.
        File target = new File(DownloadInstallFlow.installCacheDir, "GameCenterService.apk");
        assertArrayEquals(PlatformServerStub.INSTALLER, Files.readAllBytes(target.toPath()));

        // Installing the service before the install button is pressed lets the login go on to
        // succeed.
        GameCenterServiceStub.install(app, 4005000, "4.5.0");
        install.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent installer = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals(Uri.fromFile(target), installer.getData());
        // The uid the test expects carries the app id given to init2.
        assertEquals(Collections.singletonList("0 登录成功 uid_flow-1"), answers.heard);
    }

    @Test
    public void withoutNetworkTheErrorEndsTheFlowUnconfirmed() throws Exception {
        // With no active network, the download step shows the no-network message instead of
        // downloading.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        controller.login2(activity, answers);
        AlertDialog download = nextDialog(null);
        download.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AlertDialog error = nextDialog(download);
        assertEquals("当前无可用网络", message(error));
        error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Confirming the error ends the login with code 2, not with a success.
        assertEquals(Collections.singletonList("2 用户取消"), answers.heard);
    }

    @Test
    public void downloadErrorsShowTheirMessage() throws Exception {
        // Made directly with a null listener, so only the dialogs are checked.
        DownloadInstallFlow<String> flow = new DownloadInstallFlow<String>(activity, "payload", null);
        File file = File.createTempFile("not-a-folder", null);
        // An ordinary file used as the parent folder makes the download folder impossible to
        // create.
        flow.startDownload(file.getPath() + "/GameCenterService.apk");
        AlertDialog error = nextDialog(null);
        assertEquals("下载路径创建失败", message(error));

        flow.setUrl("https://api.game-platform.example/game/service/missing.apk");
        flow.startDownload(new File(activity.getCacheDir(), "GameCenterService.apk").getPath());
        // A missing file on the server puts the HTTP status in the message; passing error makes
        // nextDialog wait for the new dialog.
        assertEquals("下载失败：HTTP 404", message(nextDialog(error)));
    }

    @Test
    public void bundledNewerInstallerIsInstalledInsteadOfLogin() throws Exception {
        // Parts compare as numbers: 10 beats 9, where comparing text would rank "4.10.0" lower. A
        // missing part counts as 0, so "4.9" equals "4.9.0".
        assertTrue(DownloadInstallFlow.compareVersion("4.10.0", "4.9.1") > 0);
        assertTrue(DownloadInstallFlow.compareVersion("4.9", "4.9.0") == 0);
        File apk = new File(activity.getCacheDir(), "game.apk");
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk));
        zip.putNextEntry(new ZipEntry(DownloadInstallFlow.BUNDLED_PREFIX + "4.10.0.apk"));
        zip.write(PlatformServerStub.INSTALLER);
        zip.close();
        // Pointing sourceDir at this zip makes the game's own package appear to carry installer
        // version 4.10.0.
        activity.getApplicationInfo().sourceDir = apk.getPath();

        // The installed version name is the same as the bundled one, so login goes ahead. The
        // version code stays 4001002 in both installs, so the choice goes by the name.
        GameCenterServiceStub.install(app, 4001002, "4.10.0");
        controller.login2(activity, answers);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList("0 登录成功 uid_flow-1"), answers.heard);

        GameCenterServiceStub.install(app, 4001002, "4.9.1");
        controller.login2(activity, answers);
        // An older installed 4.9.1 gets code 102, and the bundled installer is written to apkPath
        // and handed to an install intent.
        assertEquals("102 示例游戏框架版本过低", answers.heard.get(1));
        Intent installer = shadowOf(activity).getNextStartedActivity();
        assertEquals(Uri.fromFile(new File(DownloadInstallFlow.apkPath)), installer.getData());
        assertArrayEquals(PlatformServerStub.INSTALLER, Files.readAllBytes(new File(DownloadInstallFlow.apkPath).toPath()));
    }
}

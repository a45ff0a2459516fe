package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.huawei.gameservice.sdk.control.SmallWindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

import java.util.concurrent.TimeUnit;

import standin.GameCenterServiceStub;
import standin.GameboxStub;
import standin.PlatformServerStub;

/**
 * Runs the example game on the phone that Robolectric stands for, with the stand-ins installed.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {
    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PlatformServerStub.start();
        GameCenterServiceStub.install(app, 4005000, "4.5.0");
        GameboxStub.install(app, 70203000);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

        ExampleGameActivity activity = Robolectric.buildActivity(ExampleGameActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // poll waits up to 10 seconds and prints null if no form has arrived by then.
        System.out.println("platform server got the active log: " + PlatformServerStub.logs.poll(10, TimeUnit.SECONDS));
        // Takes the first view added to the activity's window manager as the buoy.
        View buoy = ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews().get(0);
        System.out.println("buoy: showing " + SmallWindowManager.getInstance().isBuoyShowing()
                + ", visible " + (buoy.getVisibility() == View.VISIBLE));
        // The notice views are found by resource name at runtime, in this app's package.
        WebView content = activity.notice.findViewById(app.getResources().getIdentifier("buoy_notice_content", "id", app.getPackageName()));
        TextView title = activity.notice.findViewById(app.getResources().getIdentifier("buoy_notice_title", "id", app.getPackageName()));
        System.out.println("notice: \"" + title.getText() + "\" loads " + shadowOf(content).getLastLoadedUrl());
        // Clicks the dialog's OK view, which the activity's NoticeDialogCallback listens for.
        activity.notice.findViewById(app.getResources().getIdentifier("buoy_notice_ok", "id", app.getPackageName())).performClick();
    }
}

/*
 * Checks the floating buoy manager in a simulated activity: where showSmallWindow places the buoy,
 * when showBuoy opens it, and that a dragged place survives removal. The manager is a shared
 * singleton, so setUp removes any buoy and resets its flags before each test. The helpers read the
 * buoy back from the shadow window manager.
 */
package com.huawei.gameservice.sdk.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.huawei.gameservice.sdk.service.ServiceConfig;
import com.huawei.gameservice.sdk.util.ScreenUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.List;

import standin.GameboxStub;

@RunWith(RobolectricTestRunner.class)
public class SmallWindowManagerTest {
    private Activity activity;
    private final SmallWindowManager manager = SmallWindowManager.getInstance();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        manager.removeSmallWindow(activity);
        manager.reset();
        SplashState.getInstance().setShowing(false);
        // Percent -1 on both axes is expected to put the buoy at ScreenUtil's default place, as
        // the first test checks.
        ServiceConfig.getInstance(activity).setPercent(-1, -1);
    }

    /** The buoys added to the window manager, beside the activity's own window. */
    private List<View> views() {
        List<View> buoys = new ArrayList<View>();
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews()) {
            // Keeps only buoy views, because the activity's own window views are in the same list.
            if (view instanceof FloatWindowSmallView) {
                buoys.add(view);
            }
        }
        return buoys;
    }

    private WindowManager.LayoutParams params() {
        return (WindowManager.LayoutParams) views().get(0).getLayoutParams();
    }

    private boolean opened() {
        // Idles the main looper first, so anything posted to the main thread has run before
        // visibility is read. Throws when no buoy was added.
        shadowOf(Looper.getMainLooper()).idle();
        return views().get(0).getVisibility() == View.VISIBLE;
    }

    @Test
    public void showSmallWindowAddsOneBuoyAtItsPlaceButNotDuringSplash() {
        SplashState.getInstance().setShowing(true);
        manager.showSmallWindow(activity);
        // While the splash shows, nothing is added.
        assertTrue(views().isEmpty());

        SplashState.getInstance().setShowing(false);
        manager.showSmallWindow(activity);
        manager.showSmallWindow(activity);
        // A second show adds no second buoy.
        assertEquals(1, views().size());
        assertTrue(manager.isBuoyShowing());
        assertEquals(ScreenUtil.getDefaultX(activity), params().x);
        assertEquals(ScreenUtil.getDefaultY(activity), params().y);
        assertFalse(opened());

        manager.removeSmallWindow(activity);
        ServiceConfig.getInstance(activity).setPercent(0.25f, 0f);
        manager.showSmallWindow(activity);
        // The x percent applies to screen width: on a 480-pixel-wide screen, 0.25 gives 120, and a
        // y of 0 stays at the top.
        assertEquals((int) (0.25f * ScreenUtil.getScreenWidth(activity)), params().x);
        assertEquals(0, params().y);
    }

    @Test
    public void showBuoyOpensAtOnceOrAfterTheGameboxFinishedItsOwn() {
        manager.showSmallWindow(activity);
        manager.showBuoy(activity);
        assertTrue(opened());
        manager.dismissBuoy();
        assertFalse(opened());
        assertFalse(manager.isBuoyShowing());

        GameboxStub.install(activity.getApplication(), 70203000);
        // With this gamebox version installed, return code 2 leaves the buoy closed, and code 0
        // lets showBuoy open it.
        GameboxStub.setRetCode(2);
        manager.showBuoy(activity);
        assertFalse(opened());
        GameboxStub.setRetCode(0);
        manager.showBuoy(activity);
        assertTrue(opened());
    }

    @Test
    public void finishBuoyDialogEventOpensTheBuoyAgain() throws Exception {
        GameboxStub.install(activity.getApplication(), 70203000);
        manager.showSmallWindow(activity);
        manager.showBuoy(activity);
        assertTrue(opened());
        manager.dismissBuoy();
        assertFalse(opened());
        // The gamebox event alone reopens the buoy, with no further showBuoy call.
        GameboxStub.sendEvent("finishBuoyDialog");
        assertTrue(opened());
    }

    @Test
    public void draggedPlaceMovesTheWindowAndOutlivesItsRemoval() {
        manager.showSmallWindow(activity);
        View buoy = views().get(0);
        int x = params().x;
        int y = params().y;
        long now = SystemClock.uptimeMillis();
        buoy.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        buoy.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 110, 60, 0));
        // Down at (10,10) and up at (110,60) is a drag of 100 right and 50 down, and the window
        // params follow it.
        buoy.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 110, 60, 0));
        assertEquals(x + 100, params().x);
        assertEquals(y + 50, params().y);

        manager.setRequestShow(true);
        manager.removeSmallWindow(activity);
        assertTrue(views().isEmpty());
        // Removal also clears the request-show flag.
        assertFalse(manager.isRequestShow());
        manager.showSmallWindow(activity);
        // The shown-again buoy may land up to one pixel off the dragged place, so the comparison
        // allows a delta of 1.
        assertEquals(x + 100, params().x, 1);
        assertEquals(y + 50, params().y, 1);
    }
}

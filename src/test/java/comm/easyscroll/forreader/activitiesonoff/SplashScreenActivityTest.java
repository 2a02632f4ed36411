/*
 * Checks the splash start-up path with four fake apps installed. The background app scan runs
 * inline. Home must not start at once, but only after three seconds, carrying FROM=SplashScreen.
 * AppUtil.commonAppsList must then hold just the two apps installed with both flags true, in
 * sorted order.
 */
package comm.easyscroll.forreader.activitiesonoff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import comm.easyscroll.forreader.TestApps;
import comm.easyscroll.forreader.Util.AppUtil;
import comm.easyscroll.forreader.models.DeviceApplicationsModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.concurrent.TimeUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenActivityTest {

    @Test
    public void listsLaunchableAppsWithPermissionsSortedThenOpensHomeAfterThreeSeconds() {
        // AsyncTask work now runs synchronously on the calling thread, so the app list is filled
        // before any assertion runs.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        TestApps.install("com.example.reader", "reader", true, true);
        TestApps.install("com.example.zoom", "Zoom", true, true);
        TestApps.install("com.example.nopermission", "No permission", false, true);
        TestApps.install("com.example.nolauncher", "No launcher", true, false);

        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // Idling without moving the clock runs only tasks already due, so the null here shows the
        // start of Home is delayed.
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(splash).getNextStartedActivity());

        // Moving the clock three seconds forward fires the delayed start.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("SplashScreen", next.getStringExtra("FROM"));
        List<String> names = new ArrayList<>();
        for (DeviceApplicationsModel model : AppUtil.commonAppsList) names.add(model.getAppName());
        // "Zoom" comes before "reader" because 'Z' (90) is below 'r' (114), as a case-sensitive
        // string order gives. The two apps with a false flag are absent.
        assertEquals(Arrays.asList("Zoom", "reader"), names);
    }
}

/*
 * Covers home's two switches, the broadcast and intent that turn the service off, its three
 * buttons and the info pager. ConnectedService.grantPermissions makes both permission checks pass,
 * and after connect ConnectedService.controller returns the view that the show and hide commands
 * act on; Robolectric gives each test fresh preferences.
 */
package comm.easyscroll.forreader.activitiesonoff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import comm.easyscroll.forreader.R;
import comm.easyscroll.forreader.floatigbutton.OverlayShowingService;
import comm.easyscroll.forreader.notification.ConnectedService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Same preference file as the app, read by name so the tests see the stored keys directly.
     */
    private final SharedPreferences preferences = RuntimeEnvironment.getApplication()
            .getSharedPreferences("EasyAutoScrollerForReadingSharePreference", Context.MODE_PRIVATE);

    private MainActivity start(Intent intent) {
        // setup takes the activity through create, start and resume; a null intent gives the
        // default one.
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    @Test
    public void serviceSwitchShowsAndHidesTheControllerWithThePermissionsGranted() {
        ConnectedService.grantPermissions();
        ConnectedService.connect();
        MainActivity home = start(null);
        Switch serviceSwitch = home.findViewById(R.id.switch_service);
        assertFalse(serviceSwitch.isChecked());
        assertFalse(((Switch) home.findViewById(R.id.switch_selected_apps)).isChecked());

        // The click toggles the switch on before home's listener runs, so this is the serviceOn
        // path.
        serviceSwitch.performClick();
        assertTrue(preferences.getBoolean("SWITCH_SERVICE_ENABLE", false));
        // The notification service is the first service that home starts.
        assertEquals(OverlayShowingService.class.getName(), shadowOf(home).getNextStartedService().getComponent().getClassName());
        assertEquals(View.VISIBLE, ConnectedService.controller().getVisibility());

        serviceSwitch.performClick();
        assertFalse(preferences.getBoolean("SWITCH_SERVICE_ENABLE", true));
        // Switching off again stores false and hides the controller, which is still returned
        // afterwards.
        assertEquals(View.GONE, ConnectedService.controller().getVisibility());
    }

    @Test
    public void serviceSwitchWithoutPermissionsOpensSystemSettingsAndStoresNothing() {
        MainActivity home = start(null);
        Switch serviceSwitch = home.findViewById(R.id.switch_service);
        // With nothing granted, the accessibility page opens first, the switch flips back and the
        // key is never written, not merely false.
        serviceSwitch.performClick();
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(home).getNextStartedActivity().getAction());
        assertFalse(serviceSwitch.isChecked());
        assertFalse(preferences.contains("SWITCH_SERVICE_ENABLE"));

        ConnectedService.grantPermissions();
        // Overlay permission revoked after the grant: the second check now fails, so its settings
        // page opens and no controller is ever created.
        org.robolectric.shadows.ShadowSettings.setCanDrawOverlays(false);
        serviceSwitch.performClick();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(home).getNextStartedActivity().getAction());
        assertFalse(preferences.contains("SWITCH_SERVICE_ENABLE"));
        assertNull(ConnectedService.controller());
    }

    @Test
    public void overlayCloseBroadcastAndDeactivateIntentTurnTheSwitchOff() {
        preferences.edit().putBoolean("SWITCH_SERVICE_ENABLE", true).apply();
        MainActivity home = start(null);
        Switch serviceSwitch = home.findViewById(R.id.switch_service);
        assertTrue(serviceSwitch.isChecked());
        // The action registered in onCreate; idling the looper delivers it.
        home.sendBroadcast(new Intent("TOGGLE_BCST_RECVR"));
        ShadowLooper.idleMainLooper();
        assertFalse(serviceSwitch.isChecked());

        preferences.edit().putBoolean("SWITCH_SERVICE_ENABLE", true).apply();
        // Stored on, but NotiClick makes onCreate turn everything off again, switch and preference
        // both.
        home = start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("NotiClick", true));
        assertFalse(((Switch) home.findViewById(R.id.switch_service)).isChecked());
        assertFalse(preferences.getBoolean("SWITCH_SERVICE_ENABLE", true));
    }

    @Test
    public void perAppSwitchIsStoredAndButtonsOpenTheirScreens() {
        MainActivity home = start(null);
        // Clicking the per-app switch toggles it, and its change listener stores the new value.
        home.findViewById(R.id.switch_selected_apps).performClick();
        assertTrue(preferences.getBoolean("SWITCH_SELECTED_APPS_ENABLE", false));

        // Each button finishes home, but the test keeps clicking it; started activities are read
        // back in order.
        home.findViewById(R.id.btn_select_apps).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(AppsListActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("CanSelect", false));
        home.findViewById(R.id.btn_selected_apps).performClick();
        assertFalse(shadowOf(home).getNextStartedActivity().getBooleanExtra("CanSelect", true));
        home.findViewById(R.id.btn_settings).performClick();
        assertEquals(SettingsActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void showsTheThreeInfoPages() {
        MainActivity home = start(null);
        ViewPager pager = home.findViewById(R.id.view_pager_info);
        assertEquals(3, pager.getAdapter().getCount());
        TextView info = home.findViewById(R.id.sub_info_txt);
        // Nothing stored means the white theme, so the first page's text uses its colour.
        assertEquals(home.getColor(R.color.sub_text_white), info.getCurrentTextColor());
        pager.setCurrentItem(2);
        // Idling lets the pager create the third page before its image is looked up.
        ShadowLooper.idleMainLooper();
        assertNotNull(home.findViewById(R.id.image_info_3));
    }
}

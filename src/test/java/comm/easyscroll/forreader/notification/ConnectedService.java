/*
 * Brings the app's accessibility service to the state it has when the system runs it, and finds
 * its floating controller window. Robolectric shadows grant the service and the overlay permission
 * before the service is created and connected. Then Home's switch is clicked. The window lookup
 * idles the main looper first, so that window additions posted by the service are already in the
 * shadow window manager's list. It reads that list again on every call, so tests may call it
 * repeatedly after the controller changes.
 */
package comm.easyscroll.forreader.notification;

import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.content.Context;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.view.View;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityManager;
import android.widget.LinearLayout;

import comm.easyscroll.forreader.R;
import comm.easyscroll.forreader.activitiesonoff.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.Collections;

/** The accessibility service as the system runs it once the user has enabled it. */
public class ConnectedService {

    /** The user enables the accessibility service and lets the app draw over other apps. */
    public static void grantPermissions() {
        Context context = RuntimeEnvironment.getApplication();
        ResolveInfo resolveInfo = new ResolveInfo();
        resolveInfo.serviceInfo = new ServiceInfo();
        resolveInfo.serviceInfo.packageName = context.getPackageName();
        resolveInfo.serviceInfo.name = NotificationAccessibilityService.class.getName();
        AccessibilityServiceInfo info = new AccessibilityServiceInfo();
        info.setResolveInfo(resolveInfo);
        // The enabled list holds one entry, matched by this package and the service's class name,
        // so a check of enabled services against them finds it on.
        shadowOf(context.getSystemService(AccessibilityManager.class)).setEnabledAccessibilityServiceList(Collections.singletonList(info));
        ShadowSettings.setCanDrawOverlays(true);
    }

    public static NotificationAccessibilityService connect() {
        NotificationAccessibilityService service = Robolectric.buildService(NotificationAccessibilityService.class).create().get();
        // Robolectric's create() only runs onCreate, so the system's binding callback is called by
        // hand here.
        service.onServiceConnected();
        return service;
    }

    /** Home's service switch turned on, with the service connected: the controller shows. */
    public static NotificationAccessibilityService showController() {
        grantPermissions();
        NotificationAccessibilityService service = connect();
        // A fresh MainActivity is built and its switch clicked only after permissions and
        // connection are in place, so the service is ready when the switch acts.
        Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.switch_service).performClick();
        return service;
    }

    /** The controller window that the service added, or null. */
    public static LinearLayout controller() {
        ShadowLooper.idleMainLooper();
        WindowManager windowManager = RuntimeEnvironment.getApplication().getSystemService(WindowManager.class);
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews()) {
            // The controller is the first LinearLayout whose window type is 2038. The cast relies
            // on views in this list carrying WindowManager layout params. If no such view was
            // added, null comes back.
            if (view instanceof LinearLayout && ((WindowManager.LayoutParams) view.getLayoutParams()).type == 2038) {
                return (LinearLayout) view;
            }
        }
        return null;
    }
}

/*
 * Static helpers that check this app's accessibility, overlay and usage-stats permissions, switch
 * the status bar between its light and dark look, and test whether a package is installed. Apart
 * from the two public static fields, which any caller can read or change, no method keeps state
 * between calls.
 */
package comm.easyscroll.forreader.Util;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.accessibility.AccessibilityManager;
import android.view.inputmethod.InputMethodManager;

import comm.easyscroll.forreader.R;
import comm.easyscroll.forreader.models.DeviceApplicationsModel;

import java.util.ArrayList;
import java.util.Objects;

public class AppUtil {
    /**
     * A single process-wide mutable list, so a change made by one caller is seen by every other
     * reader.
     */
    public static ArrayList<DeviceApplicationsModel> commonAppsList = new ArrayList<>();
    /**
     * Gates logError; setting it to false silences every log routed through that method.
     */
    public static boolean logEnable = true;

    public static void logError(String tag, String message) {
        if (logEnable) Log.e(tag, message);
    }

    /**
     * Returns true only when an enabled accessibility service has both this app's package name and
     * the exact fully qualified class name of the given service. FEEDBACK_ALL_MASK asks for
     * services of every feedback type. requireNonNull throws when no AccessibilityManager is
     * available, instead of returning false.
     */
    public static boolean isAccessibilityServiceEnabled(Context context, Class<? extends AccessibilityService> service) {
        final AccessibilityManager am = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        for (AccessibilityServiceInfo enabledService : Objects.requireNonNull(am).getEnabledAccessibilityServiceList(AccessibilityServiceInfo.FEEDBACK_ALL_MASK)) {
            ServiceInfo enabledServiceInfo = enabledService.getResolveInfo().serviceInfo;
            if ((enabledServiceInfo.packageName.equals(context.getPackageName())) && (enabledServiceInfo.name.equals(service.getName())))
                return true;
        }
        return false;
    }

    public static boolean isOverlayPermissionEnabled(Context context) {
        return Settings.canDrawOverlays(context);
    }

    /**
     * Asks AppOpsManager for the usage-stats operation under this app's own uid. Only MODE_ALLOWED
     * counts, so MODE_DEFAULT, MODE_IGNORED or MODE_ERRORED all give false, as does a failed
     * lookup of the app's own package.
     */
    public static boolean isUsageStatsPermission(Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
            AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            int mode = appOpsManager.checkOpNoThrow("android:get_usage_stats", applicationInfo.uid, applicationInfo.packageName);
            return (mode == AppOpsManager.MODE_ALLOWED);

        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * The view supplies the window token, so the keyboard is hidden only while that view is
     * attached to a window.
     */
    public static void hideKeyboardFrom(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void setLightStatusBar(View view, Activity activity) {
        int flags = activity.getWindow().getDecorView().getSystemUiVisibility();
        // OR-ing in the light-status-bar flag keeps the other system UI flags and switches the
        // status bar icons to dark, which suits the white background set next.
        flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        activity.getWindow().getDecorView().setSystemUiVisibility(flags);
        activity.getWindow().setStatusBarColor(activity.getColor(R.color.colorWhite));
    }

    public static void clearLightStatusBar(Activity activity) {
        int flags = activity.getWindow().getDecorView().getSystemUiVisibility();
        // AND-NOT clears just that bit, leaving the other flags as they are, and brings back light
        // icons for the black bar.
        flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        activity.getWindow().getDecorView().setSystemUiVisibility(flags);
        activity.getWindow().setStatusBarColor(activity.getColor(R.color.colorBlack));
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed or not
     * visible to this app, and that case becomes false.
     */
    public static boolean isPackageInstalled(String packagename, PackageManager packageManager) {
        try {
            packageManager.getPackageInfo(packagename, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

}

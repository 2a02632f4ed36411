/*
 * Each call registers one package under its label with a red icon. withPermission gives it one
 * requested permission, and launchable adds an activity named after the package plus .Main that
 * the package's launcher intent resolves to, with its own icon.
 */
package comm.easyscroll.forreader;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

/** Installs apps into Robolectric's package manager the way the app lists see them. */
public class TestApps {
    public static void install(String packageName, String label, boolean withPermission, boolean launchable) {
        ShadowPackageManager packageManager = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = packageName;
        packageInfo.applicationInfo = new ApplicationInfo();
        packageInfo.applicationInfo.packageName = packageName;
        packageInfo.applicationInfo.nonLocalizedLabel = label;
        // null, not an empty array, when the app requests no permission.
        packageInfo.requestedPermissions = withPermission ? new String[]{"android.permission.INTERNET"} : null;
        packageManager.installPackage(packageInfo);
        packageManager.setApplicationIcon(packageName, new ColorDrawable(Color.RED));
        if (launchable) {
            ResolveInfo resolveInfo = new ResolveInfo();
            resolveInfo.activityInfo = new ActivityInfo();
            resolveInfo.activityInfo.packageName = packageName;
            resolveInfo.activityInfo.name = packageName + ".Main";
            // Registered for MAIN with the LAUNCHER category and the package set, the form of a
            // per-package launcher lookup.
            packageManager.addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(packageName), resolveInfo);
            // Gives the launcher activity the same red icon as the app.
            packageManager.addActivityIcon(new ComponentName(packageName, packageName + ".Main"), new ColorDrawable(Color.RED));
        }
    }
}

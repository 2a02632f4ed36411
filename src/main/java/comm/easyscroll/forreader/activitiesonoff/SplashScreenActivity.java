/*
 * Shows a splash layout while two things run at once: a 3-second delayed runnable and a background
 * task that builds a sorted list of installed, launchable apps. Both end by checking the shared
 * startActivity flag. Whichever finishes first only sets the flag, and the second one opens
 * MainActivity and finishes the splash. The finished list is published through
 * AppUtil.commonAppsList, and each app's checked state is read from a boolean preference keyed by
 * its package name.
 */
package comm.easyscroll.forreader.activitiesonoff;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import comm.easyscroll.forreader.R;
import comm.easyscroll.forreader.Util.AppUtil;
import comm.easyscroll.forreader.Util.Constant;
import comm.easyscroll.forreader.models.DeviceApplicationsModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SplashScreenActivity extends AppCompatActivity {

    private long splashDuration;

    // Set once either the splash delay or the app list loading finishes; the second one opens MainActivity
    private boolean startActivity;

    /**
     * Filled only on the background thread and read in onPostExecute after the task ends, then
     * assigned by reference to AppUtil.commonAppsList.
     */
    private ArrayList<DeviceApplicationsModel> appsList = new ArrayList<>();

    Handler splashHandler;
    Runnable splashRunnable;


    private SharedPreferences sharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // Initialize the Google Mobile Ads SDK.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {}
        });

        initActivity();
    }

    private void initActivity() {
        sharedPreferences = getSharedPreferences(Constant.SHARE_PREFERENCE_NAME, MODE_PRIVATE);
        startActivity = false;
        // The flag is read and written only on the main thread, where both the handler callback
        // and onPostExecute run, so the two completions never interleave.
        new getAppsList().execute();

        splashHandler =new Handler();
        splashRunnable = new Runnable() {
            @Override
            public void run() {
                // Runs after the 3-second delay. If the app list is already done, the splash
                // leaves now; otherwise it records that the delay has passed and lets
                // onPostExecute do the launch.
                if (startActivity) {
                    Intent intent = new Intent(SplashScreenActivity.this, MainActivity.class);
                    // NEW_TASK together with CLEAR_TASK starts MainActivity in a cleared task, so
                    // the splash is not left behind it. The FROM extra marks where the launch came
                    // from.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.putExtra("FROM","SplashScreen");
                    startActivity(intent);
                    finish();
                } else {
                    startActivity = true;
                }
            }
        };
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The delay is scheduled anew on each resume, replacing one still pending, and onDestroy
        // removes the pending callback so it cannot launch after the splash is gone.
        splashHandler.removeCallbacks(splashRunnable);
        splashHandler.postDelayed(splashRunnable,3000L);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        splashHandler.removeCallbacks(splashRunnable);
    }

    private class getAppsList extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        @Override
        protected Void doInBackground(Void... voids) {
            PackageManager packageManager = getPackageManager();

            List<ApplicationInfo> packages = packageManager.getInstalledApplications(PackageManager.GET_META_DATA);


            for (ApplicationInfo applicationInfo: packages) {
                try {
                    PackageInfo packageInfo = packageManager.getPackageInfo(applicationInfo.packageName,
                            PackageManager.GET_PERMISSIONS);

                    // Get Permissions
                    String[] requestedPermissions = packageInfo.requestedPermissions;

                    // An app is kept only if it declares at least one permission, is not this app
                    // and passes hasIcon.
                    if (requestedPermissions != null) {
                        if (!packageInfo.packageName.equals(getPackageName())) {
                            if (hasIcon(SplashScreenActivity.this, packageInfo)) {
                                String applicationName = packageInfo.applicationInfo.loadLabel(packageManager).toString();
                                String packageName = packageInfo.packageName;
                                // logo is the resource id of the app's logo and is 0 when none is
                                // declared; that value is what gets stored as the icon.
                                int packageIcon = packageInfo.applicationInfo.logo;
                                DeviceApplicationsModel model = new DeviceApplicationsModel();
                                // A package name with no stored preference defaults to unchecked.
                                model.setChecked(sharedPreferences.getBoolean(packageName, false));
                                model.setAppName(applicationName);
                                model.setAppPackageName(packageName);
                                model.setAppIcon(packageIcon);
                                appsList.add(model);
                            }
                        }
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    // A package that cannot be looked up is skipped, and the loop carries on with
                    // the rest.
                    e.printStackTrace();
                }

            }
            return null;
        }

        /**
         * Returns true only for apps that have a launch intent and whose activity icon is non-null
         * and not equal to the default icon. Among those, labels that contain launcher or ui after
         * trimming and lowercasing are kept only for non-system apps. Because this is a substring
         * test, a system app labelled System UI is dropped, and so is one labelled Guide.
         */
        private boolean hasIcon(Context context, PackageInfo pI) {
            PackageManager pm = context.getPackageManager();
            Drawable unknownIcon = pm.getDefaultActivityIcon();
            try {
                Intent intent = pm.getLaunchIntentForPackage(pI.packageName);
                if (intent == null) {
                    return false;
                }
                Drawable icon = pm.getActivityIcon(intent);
                if (icon != null && !unknownIcon.getConstantState().equals(icon.getConstantState())) {
                    if (pI.applicationInfo.loadLabel(pm).toString().trim().toLowerCase().contains("launcher") ||
                            pI.applicationInfo.loadLabel(pm).toString().trim().toLowerCase().contains("ui")) {
                        if (!isSystemPackage(pI)) {
                            return true;
                        }
                        return false;
                    } else {
                        return true;
                    }
                }
                return false;
            } catch (PackageManager.NameNotFoundException e) {
                Log.i("MyTag", "Unknown package name " + pI.packageName);
            }
            return false;
        }

        private boolean isSystemPackage(PackageInfo pI) {

            // FLAG_SYSTEM is a single bit in flags, so a nonzero mask result marks a system app.
            return ((pI.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            Comparator<DeviceApplicationsModel> nameComparator = new Comparator<DeviceApplicationsModel>() {
                @Override
                public int compare(DeviceApplicationsModel w1, DeviceApplicationsModel w2) {
                    // String.compareTo is case-sensitive, so names starting with uppercase letters
                    // sort before lowercase ones: Zoom comes before app.
                    return w1.getAppName().compareTo(w2.getAppName());
                }
            };
            Collections.sort(appsList, nameComparator);
            AppUtil.commonAppsList = appsList;
            // This is the same gate as the runnable. If the 3-second delay has already passed, the
            // splash launches now; otherwise the launch is left to the runnable.
            if (startActivity) {
                Intent intent = new Intent(SplashScreenActivity.this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra("FROM", "SplashScreen");
                startActivity(intent);
                finish();
            } else {
                startActivity = true;
            }
        }
    }
}

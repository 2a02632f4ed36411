/*
 * A background service that only starts NotificationService, which puts the app in the foreground
 * with its notification. It asks to be restarted if killed. When destroyed, it sets the first-time
 * flag in shared preferences to true.
 */
package comm.easyscroll.forreader.floatigbutton;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;

import androidx.annotation.Nullable;

import comm.easyscroll.forreader.Util.Constant;
import comm.easyscroll.forreader.notification.NotificationService;

/**
 * Starts the notification service and marks the first-time flag when destroyed.
 */
public class OverlayShowingService extends Service {


    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startService(new Intent(this, NotificationService.class));
        // START_STICKY asks the system to recreate the service after it is killed, which starts
        // NotificationService again.
        return START_STICKY;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        preferences = getSharedPreferences(Constant.SHARE_PREFERENCE_NAME, MODE_PRIVATE);
        editor = preferences.edit();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The editor exists only if onCreate ran, which the system always does before onDestroy.
        editor.putBoolean(Constant.KEY_ONLY_FIRST_TIME_CALL, true);
        editor.apply();
    }
}

/*
 * Keeps the app running as a foreground service. It builds a Notifications helper in onCreate and,
 * on each start command, posts its notification through startForeground. It is not bindable and
 * asks to be restarted when killed.
 */
package comm.easyscroll.forreader.notification;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import androidx.annotation.Nullable;

import comm.easyscroll.forreader.Util.AppUtil;

public class NotificationService extends Service {

    private static  final String Tag = NotificationService.class.getName();
    private Notifications notifications;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        AppUtil.logError(Tag,"onStartCommand");
        // Relies on onCreate having already built notifications. Calling again with the same id
        // only updates the one ongoing notification.
        startForeground(notifications.getNotificationId(),notifications.getNotification());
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
        notifications = new Notifications(this.getApplicationContext());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}

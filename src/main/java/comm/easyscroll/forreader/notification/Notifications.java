/*
 * Builds the app's ongoing notification on top of a wrapped Context. On Android O and later, the
 * constructor first registers the notification channel the notification is posted to. The custom
 * layout shows the app name with Settings and Deactivate buttons. Each button opens MainActivity
 * with a "NotiClick" extra that is false for Settings and true for Deactivate. The
 * NotificationManager is looked up lazily and cached for the channel and cancel calls.
 */
package comm.easyscroll.forreader.notification;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import comm.easyscroll.forreader.R;
import comm.easyscroll.forreader.activitiesonoff.MainActivity;

public class Notifications extends ContextWrapper {

    /**
     * Serves as both the channel id and the builder's channel, so both must stay identical or
     * notifications land in a channel that does not exist.
     */
    private static final String CHANNEL_ID = "Double Tap Screen On/Off";
    private static final String CHANNEL_NAME = "Double Tap Screen On & Off Notifications";
    private static final int NOTIFICATION_ID = 1094;

    private NotificationManager mManager;

    public Notifications(Context base) {
        super(base);
        // Channels exist only from API 26; on older versions the channel id given to the builder
        // is ignored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel();
        }
    }

    public Notification getNotification() {

        // Open Settings
        Intent intentMain = new Intent(this, MainActivity.class);
        // CLEAR_TOP brings an existing MainActivity to the front instead of stacking a new one,
        // and NEW_TASK is needed to start it from a non-activity context.
        intentMain.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Bundle bundle = new Bundle();
        bundle.putBoolean("NotiClick", false);
        intentMain.putExtras(bundle);
        // Request codes 0 and 1 keep the two PendingIntents separate, because extras do not make
        // PendingIntents distinct and equal ones would be shared.
        PendingIntent pendingIntentOpenSettings = PendingIntent.getActivity(this, 0, intentMain, PendingIntent.FLAG_IMMUTABLE);

        // Deactivate
        Intent intentStop = new Intent(this, MainActivity.class);
        intentStop.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Bundle bundleStop = new Bundle();
        bundleStop.putBoolean("NotiClick", true);
        intentStop.putExtras(bundleStop);
        // FLAG_UPDATE_CURRENT makes an existing matching PendingIntent take this intent's
        // "NotiClick" true extra.
        PendingIntent pendingIntentDeactivateService = PendingIntent.getActivity(this, 1, intentStop, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        RemoteViews remoteViews = new RemoteViews(this.getPackageName(), R.layout.notification_view);
        remoteViews.setTextViewText(R.id.txt_settings, "Settings");
        remoteViews.setTextViewText(R.id.txt_deactivate, "Deactivate");
        remoteViews.setTextViewText(R.id.textView1, getResources().getString(R.string.app_name));
        remoteViews.setOnClickPendingIntent(R.id.txt_settings, pendingIntentOpenSettings);
        remoteViews.setOnClickPendingIntent(R.id.txt_deactivate, pendingIntentDeactivateService);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setCustomContentView(remoteViews)
                .setSmallIcon(R.mipmap.ic_launcher);

        return builder.build();
    }

    @TargetApi(Build.VERSION_CODES.O)
    private void createNotificationChannel() {
        NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
        // Keeps the notification from adding a badge to the launcher icon.
        channel.setShowBadge(false);

        getNotificationManager().createNotificationChannel(channel);
    }

    public void clear() {
        // Removes every notification posted by this app, not only the one with NOTIFICATION_ID.
        getNotificationManager().cancelAll();
    }

    public NotificationManager getNotificationManager() {
        if (mManager == null) {
            mManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return mManager;
    }

    public int getNotificationId() {
        return NOTIFICATION_ID;
    }
}

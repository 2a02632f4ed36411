/*
 * Follows start-up from the overlay service to the foreground notification. Starting
 * OverlayShowingService must start NotificationService with the intent captured here. That
 * service's notification views are inflated so their title and two click targets can be tested.
 * Both targets open MainActivity and differ only in the NotiClick extra.
 */
package comm.easyscroll.forreader.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import comm.easyscroll.forreader.R;
import comm.easyscroll.forreader.activitiesonoff.MainActivity;
import comm.easyscroll.forreader.floatigbutton.OverlayShowingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

    @Test
    public void overlayServiceStartsTheForegroundNotificationWhoseActionsOpenHome() {
        Application application = RuntimeEnvironment.getApplication();
        OverlayShowingService overlay = Robolectric.buildService(OverlayShowingService.class).create().startCommand(0, 1).get();
        Intent started = shadowOf(overlay).getNextStartedService();
        assertEquals(NotificationService.class.getName(), started.getComponent().getClassName());

        // The captured intent is handed to the new service, so it starts with exactly what the
        // overlay service sent.
        NotificationService service = Robolectric.buildService(NotificationService.class, started).create().startCommand(0, 1).get();
        Notification notification = shadowOf(service).getLastForegroundNotification();
        // RemoteViews.apply inflates the layout together with its click intents, which lets
        // performClick below start the activity.
        View view = notification.contentView.apply(application, new FrameLayout(application));
        assertEquals(application.getString(R.string.app_name), ((TextView) view.findViewById(R.id.textView1)).getText().toString());

        view.findViewById(R.id.txt_settings).performClick();
        Intent settings = shadowOf(application).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), settings.getComponent().getClassName());
        // The default passed is true, so reading false proves the extra was set to false.
        assertFalse(settings.getBooleanExtra("NotiClick", true));

        view.findViewById(R.id.txt_deactivate).performClick();
        // Here the default is false, so true proves the deactivate target sets the extra to true.
        assertTrue(shadowOf(application).getNextStartedActivity().getBooleanExtra("NotiClick", false));
    }
}

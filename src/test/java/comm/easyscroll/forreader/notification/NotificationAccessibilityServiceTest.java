/*
 * Drives the accessibility service through its floating controller. Events are fed in by hand,
 * controller buttons are clicked by child index, and the paused main looper is advanced to run
 * posted work. Swipes are read from the shadow's list of dispatched gestures. A chain goes on only
 * when a test completes the last gesture's callback, so the list's length counts how far a chain
 * went. The controller's first child holds the buttons and its third holds the speed panel.
 */
package comm.easyscroll.forreader.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.LinearLayout;

import comm.easyscroll.forreader.floatigbutton.OverlayShowingService;
import comm.easyscroll.forreader.view.VerticalSeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAccessibilityService.GestureDispatch;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class NotificationAccessibilityServiceTest {

    /**
     * The file name and keys must match those the service reads, or settings written here go
     * unseen.
     */
    private final SharedPreferences preferences = RuntimeEnvironment.getApplication()
            .getSharedPreferences("EasyAutoScrollerForReadingSharePreference", Context.MODE_PRIVATE);

    /**
     * No source node is set here; tests that need one add it through the shadow.
     */
    private static AccessibilityEvent event(int type, String packageName) {
        AccessibilityEvent event = AccessibilityEvent.obtain(type);
        event.setPackageName(packageName);
        event.setClassName("android.widget.FrameLayout");
        return event;
    }

    /**
     * Runs every main-looper task that falls due within the given span of fake time.
     */
    private static void idle(long millis) {
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
    }

    /**
     * The controller is looked up again on each call, so these helpers follow any change in the
     * window list.
     */
    private static LinearLayout buttons() {
        return (LinearLayout) ConnectedService.controller().getChildAt(0);
    }

    private static LinearLayout speedPanel() {
        return (LinearLayout) ConnectedService.controller().getChildAt(2);
    }

    @Test
    public void perAppModeShowsTheControllerOnlyOverTickedAppsAndThisApp() {
        // Per-app mode is on. One package is ticked, one is stored as false, and a third has no
        // key at all.
        preferences.edit().putBoolean("SWITCH_SERVICE_ENABLE", true).putBoolean("SWITCH_SELECTED_APPS_ENABLE", true)
                .putBoolean("com.example.reader", true).putBoolean("com.example.unticked", false).apply();
        NotificationAccessibilityService service = ConnectedService.connect();
        service.onAccessibilityEvent(event(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED, "com.example.reader"));
        assertEquals(View.VISIBLE, ConnectedService.controller().getVisibility());
        service.onAccessibilityEvent(event(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED, "com.example.unticked"));
        // An explicit false hides the controller, and so does a missing key, as checked next.
        assertEquals(View.GONE, ConnectedService.controller().getVisibility());
        service.onAccessibilityEvent(event(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED, "com.example.other"));
        assertEquals(View.GONE, ConnectedService.controller().getVisibility());
        // The app's own package shows the controller even though it is not ticked.
        service.onAccessibilityEvent(event(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED, service.getPackageName()));
        assertEquals(View.VISIBLE, ConnectedService.controller().getVisibility());
    }

    @Test
    public void continuousScrollChainsGesturesOnceAScrollableViewIsSeen() {
        NotificationAccessibilityService service = ConnectedService.showController();
        List<GestureDispatch> gestures = shadowOf(service).getGesturesDispatched();
        // The button at index 2 dispatches nothing until a TYPE_VIEW_SCROLLED event has been seen.
        buttons().getChildAt(2).performClick();
        idle(10);
        assertTrue(gestures.isEmpty());

        service.onAccessibilityEvent(event(AccessibilityEvent.TYPE_VIEW_SCROLLED, "com.example.reader"));
        buttons().getChildAt(2).performClick();
        idle(10);
        assertEquals(1, gestures.size());
        // With fresh preferences, the first swipe's stroke lasts 10200 ms.
        assertEquals(10200, gestures.get(0).description().getStroke(0).getDuration());
        assertEquals(View.VISIBLE, speedPanel().getVisibility());
        // No idling is needed: completing the gesture dispatches the next one from inside the
        // callback.
        gestures.get(0).callback().onCompleted(gestures.get(0).description());
        assertEquals(2, gestures.size());

        // A notification leaves the buttons on; a window with no scrollable view turns them off.
        service.onAccessibilityEvent(event(AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED, "com.example.reader"));
        buttons().getChildAt(6).performClick();
        idle(10);
        assertEquals(3, gestures.size());
        AccessibilityEvent windowChanged = event(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED, "com.example.reader");
        // An obtained node with no actions offers nothing to scroll, so the window counts as
        // having no scrollable view.
        shadowOf(windowChanged).setSourceNode(AccessibilityNodeInfo.obtain());
        service.onAccessibilityEvent(windowChanged);
        buttons().getChildAt(6).performClick();
        idle(10);
        assertEquals(3, gestures.size());
    }

    /**
     * Completes the newest gesture, as the system does when a swipe finishes. A running chain
     * dispatches its next swipe inside this call. An empty list throws.
     */
    private static void completeLast(List<GestureDispatch> gestures) {
        GestureDispatch last = gestures.get(gestures.size() - 1);
        last.callback().onCompleted(last.description());
    }

    @Test
    public void closingTheSpeedPanelOrTheControllerEndsTheGestureChain() {
        NotificationAccessibilityService service = ConnectedService.showController();
        service.onAccessibilityEvent(event(AccessibilityEvent.TYPE_VIEW_SCROLLED, "com.example.reader"));
        List<GestureDispatch> gestures = shadowOf(service).getGesturesDispatched();
        buttons().getChildAt(2).performClick();
        idle(10);
        // The panel's third child closes it. Completing the pending swipe afterwards adds none, so
        // the count stays at 1.
        speedPanel().getChildAt(2).performClick();
        completeLast(gestures);
        assertEquals(1, gestures.size());

        buttons().getChildAt(6).performClick();
        idle(10);
        // Index 6 starts a fresh chain (count 2). Index 8 closes the controller, and completing
        // the swipe then adds nothing.
        buttons().getChildAt(8).performClick();
        completeLast(gestures);
        assertEquals(2, gestures.size());
    }

    @Test
    public void jumpToTopRepeatsShortSwipesForATenthOfASecond() {
        NotificationAccessibilityService service = ConnectedService.showController();
        service.onAccessibilityEvent(event(AccessibilityEvent.TYPE_VIEW_SCROLLED, "com.example.reader"));
        // Index 1 repeats swipes of 1 ms each with no completion needed, so more than ten pile up
        // within 200 ms.
        buttons().getChildAt(1).performClick();
        idle(200);
        List<GestureDispatch> gestures = shadowOf(service).getGesturesDispatched();
        int count = gestures.size();
        assertTrue(count > 10);
        assertEquals(1, gestures.get(0).description().getStroke(0).getDuration());
        // A second 200 ms adds none, so the repeats stopped inside the first window.
        idle(200);
        assertEquals(count, gestures.size());
        assertEquals(View.GONE, speedPanel().getVisibility());
    }

    @Test
    public void pageDownRepeatsTheScrollActionOnTheFirstScrollableNode() {
        NotificationAccessibilityService service = ConnectedService.showController();
        AccessibilityNodeInfo root = AccessibilityNodeInfo.obtain();
        // The root offers scroll-forward and serves as both the active window's root and the
        // event's source, so the service finds it scrollable.
        root.addAction(AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_FORWARD);
        shadowOf(service).setRootInActiveWindow(root);
        AccessibilityEvent windowChanged = event(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED, "com.example.reader");
        shadowOf(windowChanged).setSourceNode(root);
        service.onAccessibilityEvent(windowChanged);

        buttons().getChildAt(5).performClick();
        idle(10);
        assertEquals(List.of(AccessibilityNodeInfo.ACTION_SCROLL_FORWARD), shadowOf(root).getPerformedActions());
        // The next page comes one interval later. At about 10 ms and 10210 ms the count reaches 1
        // and then 2.
        idle(10200);
        assertEquals(2, shadowOf(root).getPerformedActions().size());

        // Pause stops the paging; play starts it again, without a swipe.
        View playPause = speedPanel().getChildAt(0);
        playPause.performClick();
        // Two full intervals pass while paused with no new action.
        idle(20400);
        assertEquals(2, shadowOf(root).getPerformedActions().size());
        playPause.performClick();
        // Play acts at once and again after 10200 ms, so 10210 ms adds two actions, giving 4.
        idle(10210);
        assertEquals(4, shadowOf(root).getPerformedActions().size());
        assertTrue(shadowOf(service).getGesturesDispatched().isEmpty());
    }

    @Test
    public void speedPanelSetsTheDelayPausesResumesAndCloses() {
        NotificationAccessibilityService service = ConnectedService.showController();
        service.onAccessibilityEvent(event(AccessibilityEvent.TYPE_VIEW_SCROLLED, "com.example.reader"));
        buttons().getChildAt(6).performClick();
        idle(10);
        VerticalSeekBar seekBar = (VerticalSeekBar) speedPanel().getChildAt(1);
        long now = SystemClock.uptimeMillis();
        seekBar.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 0, 0));
        seekBar.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 5, 0, 0));
        assertEquals((196 - 196 + 4) * 100, preferences.getInt("DURATION_MILLI_SECOND", 0));

        // Touching the bar pauses the chain; play resumes it at the new speed, and pause stops it again.
        List<GestureDispatch> gestures = shadowOf(service).getGesturesDispatched();
        // Completing the one pending swipe adds none, because touching the bar paused the chain.
        completeLast(gestures);
        int before = gestures.size();
        assertEquals(1, before);
        View playPause = speedPanel().getChildAt(0);
        playPause.performClick();
        idle(10);
        assertEquals(before + 1, gestures.size());
        assertEquals(400, gestures.get(before).description().getStroke(0).getDuration());
        completeLast(gestures);
        assertEquals(before + 2, gestures.size());
        // After pause, completing the pending swipe starts no further one, so the count stays at
        // before + 2.
        playPause.performClick();
        idle(10);
        completeLast(gestures);
        assertEquals(before + 2, gestures.size());

        speedPanel().getChildAt(2).performClick();
        assertEquals(View.GONE, speedPanel().getVisibility());
    }

    @Test
    public void controllerRotatesDragsToAnEdgeAndClosesTheService() throws InterruptedException {
        NotificationAccessibilityService service = ConnectedService.showController();
        LinearLayout controller = ConnectedService.controller();
        // Index 0 switches the layout. The controller turns vertical, the buttons row turns
        // horizontal, and the panel's bar is no longer a VerticalSeekBar. A second click restores
        // the controller's horizontal orientation.
        buttons().getChildAt(0).performClick();
        assertEquals(LinearLayout.VERTICAL, controller.getOrientation());
        assertEquals(LinearLayout.HORIZONTAL, buttons().getOrientation());
        assertFalse(speedPanel().getChildAt(1) instanceof VerticalSeekBar);
        buttons().getChildAt(0).performClick();
        assertEquals(LinearLayout.HORIZONTAL, controller.getOrientation());

        View move = buttons().getChildAt(4);
        long now = SystemClock.uptimeMillis();
        // The move handle is pressed at (300, 300) and released at (40, 200). The check after the
        // wait expects the window's x to be 0, the left edge.
        move.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 300, 300, 0));
        move.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 40, 200, 0));
        move.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 40, 200, 0));
        Thread.sleep(500);
        idle(10);
        assertEquals(0, ((WindowManager.LayoutParams) controller.getLayoutParams()).x);

        // Index 8 hides the controller and stores the switch as off. It stops NotificationService
        // and then OverlayShowingService, in that order, and its last broadcast has the action
        // TOGGLE_BCST_RECVR.
        buttons().getChildAt(8).performClick();
        assertEquals(View.GONE, controller.getVisibility());
        assertFalse(preferences.getBoolean("SWITCH_SERVICE_ENABLE", true));
        assertEquals(NotificationService.class.getName(), shadowOf(service).getNextStoppedService().getComponent().getClassName());
        assertEquals(OverlayShowingService.class.getName(), shadowOf(service).getNextStoppedService().getComponent().getClassName());
        List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals("TOGGLE_BCST_RECVR", broadcasts.get(broadcasts.size() - 1).getAction());
    }

    @Test
    public void screenRotationMovesTheControllerToTheBottomEdge() {
        NotificationAccessibilityService service = ConnectedService.showController();
        RuntimeEnvironment.setQualifiers("+land");
        // The configuration broadcast is sent by hand after the qualifier change. Then y must be
        // the display height minus 8, e.g. 470 for a 478 px display.
        service.sendBroadcast(new Intent(Intent.ACTION_CONFIGURATION_CHANGED));
        LinearLayout controller = ConnectedService.controller();
        int height = service.getSystemService(WindowManager.class).getDefaultDisplay().getHeight();
        assertEquals(height - 8, ((WindowManager.LayoutParams) controller.getLayoutParams()).y);
    }
}

/*
 * Follows the launch through Robolectric's main looper: the launcher activity is set up, the
 * looper is advanced step by step until that activity starts another screen, and that screen is
 * set up and its visible views printed depth first. It fails when no screen is started within the
 * steps allowed.
 */
package comm.easyscroll.forreader;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * Starts the app the way Android does, under Robolectric (the README's start command): resolves
 * the manifest's launcher intent, starts that activity, lets the splash delay pass and prints the
 * screen that it reaches with what that screen shows. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The class comes from the resolved launch intent, so whatever activity the manifest marks
        // as launcher is started; setup takes it through resume.
        Activity launcher = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        System.out.println("Launcher activity: " + launcher.getClass().getSimpleName());

        Intent next = null;
        // At most 100 steps of 100 ms looper time, so a delay of up to 10 seconds is covered; the
        // short real sleep gives other threads time to post back.
        for (int i = 0; i < 100 && next == null; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
            next = shadowOf(launcher).getNextStartedActivity();
        }
        if (next == null) throw new AssertionError("The launcher activity opened no screen");
        Activity reached = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        System.out.println("Reached " + reached.getClass().getSimpleName() + " from " + launcher.getClass().getSimpleName()
                + " (FROM=" + next.getStringExtra("FROM") + "), showing:");
        print(reached.getWindow().getDecorView());
    }

    private static void print(View view) {
        // A view that is gone or invisible is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) return;
        // Checked before TextView because a switch is a TextView too; it prints its state and
        // label, even an empty one.
        if (view instanceof CompoundButton) {
            System.out.println("  [" + (((CompoundButton) view).isChecked() ? "on " : "off") + "] " + ((TextView) view).getText());
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}

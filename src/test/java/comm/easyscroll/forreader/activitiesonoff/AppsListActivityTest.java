/*
 * Drives AppsListActivity in its selectable mode (CanSelect true) and its selected-apps mode
 * against three installed apps, Atlas, Books and Comics, after the splash and home screens have
 * been set up. Background AsyncTask work normally runs inline; tests about refresh timing queue it
 * in a list instead and run each task by hand, idling the main looper to deliver results.
 */
package comm.easyscroll.forreader.activitiesonoff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import comm.easyscroll.forreader.R;
import comm.easyscroll.forreader.TestApps;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AppsListActivityTest {

    @Before
    public void splashListsTheAppsAndHomeStarts() {
        // AsyncTask bodies run at once on the calling thread; their results still go through the
        // main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        TestApps.install("com.example.atlas", "Atlas", true, true);
        TestApps.install("com.example.books", "Books", true, true);
        TestApps.install("com.example.comics", "Comics", true, true);
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        Robolectric.buildActivity(MainActivity.class).setup();
    }

    private static AppsListActivity open(boolean canSelect) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AppsListActivity.class).putExtra("CanSelect", canSelect);
        AppsListActivity screen = Robolectric.buildActivity(AppsListActivity.class, intent).setup().get();
        // Lets results already posted to the main looper reach the screen.
        ShadowLooper.idleMainLooper();
        return screen;
    }

    private static RecyclerView list(AppsListActivity screen) {
        // Advances 100 ms of looper time so work posted with a short delay has run before rows are
        // read.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        return screen.findViewById(R.id.recycler_apps_list);
    }

    private static View row(RecyclerView list, int position) {
        // Null, and so a NullPointerException here, for a row that is not laid out.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String name(RecyclerView list, int position) {
        return ((TextView) row(list, position).findViewById(R.id.txt_app_name)).getText().toString();
    }

    @Test
    public void tickingTwoAppsAndUntickingOneLeavesTheOtherSelected() {
        AppsListActivity select = open(true);
        RecyclerView list = list(select);
        assertEquals(3, list.getAdapter().getItemCount());
        // Ticks Atlas, ticks Books, then unticks Atlas, so only Books should stay selected.
        row(list, 0).findViewById(R.id.linear_main).performClick();
        row(list, 1).findViewById(R.id.linear_main).performClick();
        row(list, 0).findViewById(R.id.linear_main).performClick();
        // Selection is read back from the app's preference file as a boolean under the package
        // name.
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("EasyAutoScrollerForReadingSharePreference", Context.MODE_PRIVATE)
                .getBoolean("com.example.books", false));

        RecyclerView selected = list(open(false));
        assertEquals(1, selected.getAdapter().getItemCount());
        assertEquals("Books", name(selected, 0));
        assertEquals(View.GONE, row(selected, 0).findViewById(R.id.img_selector).getVisibility());
    }

    @Test
    public void searchFiltersShowsNoResultTextAndBackClearsItBeforeGoingHome() {
        AppsListActivity select = open(true);
        EditText search = select.findViewById(R.id.search_apps);
        // Of Atlas, Books and Comics only Comics contains co, matched against its upper-case C, so
        // the filter ignores case.
        search.setText("co");
        RecyclerView list = list(select);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Comics", name(list, 0));
        // The right-hand compound drawable is fully opaque while the field has text and drops to
        // alpha 0 once it is empty.
        assertEquals(255, search.getCompoundDrawables()[2].getAlpha());
        search.setText("zzz");
        assertEquals(View.VISIBLE, select.findViewById(R.id.txt_no_search).getVisibility());

        // The first Back only empties the search; the second opens home and finishes this screen.
        select.onBackPressed();
        assertEquals("", search.getText().toString());
        assertEquals(0, search.getCompoundDrawables()[2].getAlpha());
        select.onBackPressed();
        assertEquals(MainActivity.class.getName(), shadowOf(select).getNextStartedActivity().getComponent().getClassName());
        assertTrue(select.isFinishing());
    }

    private static void refresh(AppsListActivity screen) {
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.action_refresh));
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
    }

    @Test
    public void refreshReadsTheInstalledAppsAgainWithoutTouchingTheShownList() {
        AppsListActivity select = open(true);
        TestApps.install("com.example.diary", "Diary", true, true);
        List<Runnable> background = new ArrayList<>();
        // Installed after the first load, so only a new read can see Diary; the executor now
        // queues tasks instead of running them.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        refresh(select);
        RecyclerView list = select.findViewById(R.id.recycler_apps_list);
        // Running the queued read changes nothing shown until the main looper delivers its result.
        background.get(0).run();
        assertEquals(3, list.getAdapter().getItemCount());
        list = list(select);
        assertEquals(4, list.getAdapter().getItemCount());
        assertEquals("Diary", name(list, 3));
    }

    @Test
    public void refreshBeforeTheFirstLoadEndsShowsTheList() {
        List<Runnable> background = new ArrayList<>();
        // Queued before opening, so the first load is still pending when refresh queues a second
        // one; both are then run in order.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        AppsListActivity select = open(true);
        refresh(select);
        background.get(0).run();
        ShadowLooper.idleMainLooper();
        background.get(1).run();
        assertEquals(3, list(select).getAdapter().getItemCount());
    }

    @Test
    public void refreshOnTheSelectedAppsScreenKeepsAllAppsForTheSelectScreen() {
        // A refresh from the selected-apps screen must leave the selectable screen with all three
        // apps, not just the selected ones.
        refresh(open(false));
        assertEquals(3, list(open(true)).getAdapter().getItemCount());
    }
}

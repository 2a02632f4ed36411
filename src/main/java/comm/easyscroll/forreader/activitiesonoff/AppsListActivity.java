/*
 * Shows a searchable, alphabetically sorted list of installed apps, with an adaptive banner ad and
 * an interstitial ad shown when leaving. onCreate starts both ad loads, reads the "CanSelect"
 * extra and the preferences, binds and themes the views, then runs the getAppsList task. That task
 * fills appsList off the main thread from one of three sources, chosen by canSelect and isRefresh.
 * Its onPostExecute sorts the list and then either builds the adapter and search watcher or pushes
 * the new list into the existing adapter. The search box filters appsList into the adapter, and a
 * non-empty search changes what the back button does.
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
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import comm.easyscroll.forreader.R;
import comm.easyscroll.forreader.Util.AppUtil;
import comm.easyscroll.forreader.Util.Constant;
import comm.easyscroll.forreader.Util.StorageUtils;
import comm.easyscroll.forreader.adpters.DeviceAppListAdapter;
import comm.easyscroll.forreader.models.DeviceApplicationsModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent;
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEventListener;

public class AppsListActivity extends AppCompatActivity {
    /**
     * Tag for the ad logs; the dismiss, fail-to-show and shown callbacks log under the literal
     * "TAG" instead.
     */
    String TAG = "adsLog";
    /**
     * Replaced as a whole by the background task and sorted in place in onPostExecute; textFilter
     * reads it as the full set that search matches are taken from.
     */
    private ArrayList<DeviceApplicationsModel> appsList = new ArrayList<>();
    private RecyclerView recyclerSelectedApp;
    private TextView txtLoading;
    private DeviceAppListAdapter deviceAppListAdapter;
    private EditText search_apps;
    private Toolbar toolbar;
    /**
     * Holds "ThemeWhite" until manageTheme reads the saved choice; the adapter receives whichever
     * value is current when it is built.
     */
    private String whiteTheme = "ThemeWhite";
    /**
     * Kept current by the keyboard listener set in initContent; onBackPressed uses it to decide
     * between hiding the keyboard and clearing the search.
     */
    private boolean isKeyBoardVisible = false;
    private ConstraintLayout main_layout;
    /**
     * Read from the "CanSelect" extra, defaulting to true when there are no extras; it picks the
     * toolbar title, the list source and what the adapter is told.
     */
    private boolean canSelect = true;
    /**
     * Set by the refresh menu item so the next load rescans the package manager; cleared in
     * onPostExecute only when an adapter already exists.
     */
    private boolean isRefresh = false;
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;
    private FrameLayout adContainerView;
    private AdView adView;
    /**
     * Null until a load succeeds, and set back to null on load failure or once the ad has been
     * shown, so a loaded ad is shown at most once.
     */
    private InterstitialAd mInterstitialAd;

    @Override
    public void onPause() {
        // Pauses the banner before the activity pauses; onResume resumes it only after
        // super.onResume.
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }

    @Override
    public void onDestroy() {
        // Frees the banner's resources before the activity is torn down.
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    /**
     * Runs from the runnable posted in onCreate, so the container has usually been laid out by
     * then and getAdSize can read its width.
     */
    private void loadBanner() {
        // Create a new ad view.
        adView = new AdView(this);
        adView.setAdUnitId(getString(R.string.banner_app_list));
        // Clears the container first, so it holds only this new ad view.
        adContainerView.removeAllViews();
        adContainerView.addView(adView);

        // Create an ad request.
        AdSize adSize = getAdSize();
        adView.setAdSize(adSize);
        AdRequest adRequest = new AdRequest.Builder().build();

        // Start loading the ad in the background.
        adView.loadAd(adRequest);
    }

    /**
     * Builds an anchored adaptive banner size from the container width in dp, for example 1080 px
     * at density 2.625 gives 411 dp.
     */
    private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;

        float adWidthPixels = adContainerView.getWidth();

        // If the ad hasn't been laid out, default to the full screen width.
        if (adWidthPixels == 0) {
            // A width of zero means no layout yet, so the full screen width in pixels stands in.
            adWidthPixels = outMetrics.widthPixels;
        }

        // The cast truncates, so 1080 / 2.625 = 411.43 becomes 411.
        int adWidth = (int) (adWidthPixels / density);

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * The load is asynchronous; until onAdLoaded runs, showInterstitialAd finds mInterstitialAd
     * null and only logs.
     */
    void loadInterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(this,
                getString(R.string.interstitial_app_list),
                adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd interstitialAd) {
                        mInterstitialAd = interstitialAd;
                        Log.i(TAG, "onAdLoaded");
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        Log.i(TAG, loadAdError.getMessage());
                        mInterstitialAd = null;
                    }
                }
        );
    }

    /**
     * Called from onBackPressed right after MainActivity is started; with no loaded ad it logs and
     * does nothing.
     */
    void showInterstitialAd() {
        if (mInterstitialAd != null) {
            mInterstitialAd.show(this);
            mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    // Called when fullscreen content is dismissed.
                    Log.d("TAG", "The ad was dismissed.");
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    // Called when fullscreen content failed to show.
                    Log.d("TAG", "The ad failed to show.");
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    // Called when fullscreen content is shown.
                    // Make sure to set your reference to null so you don't
                    // show it a second time.
                    mInterstitialAd = null;
                    Log.d("TAG", "The ad was shown.");
                }
            });
        } else {
            Log.d(TAG, "The interstitial ad wasn't ready yet.");

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order below matters: initContent sets canSelect and sharedPreferences, which
        // findingViewById and manageTheme read, and manageTheme needs the views bound by
        // findingViewById.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apps_list);

        adContainerView = findViewById(R.id.ad_view_container);
        // Since we're loading the banner based on the adContainerView size, we need to wait until this
        // view is laid out before we can get the width.
        adContainerView.post(new Runnable() {
            @Override
            public void run() {
                loadBanner();
            }
        });


        loadInterstitialAd();
        initContent();
        findingViewById();

        manageTheme();
        // Started last, because its onPreExecute and onPostExecute touch txtLoading, the recycler
        // and the search box.
        new getAppsList().execute();
    }

    private void manageTheme() {
        // Any saved value other than "ThemeWhite" (compared ignoring case) takes the dark branch.
        whiteTheme = sharedPreferences.getString(Constant.KEY_LAST_SELECTED_APP_THEME, "ThemeWhite");

        if (whiteTheme.equalsIgnoreCase("ThemeWhite")) {
            main_layout.setBackgroundColor(getResources().getColor(R.color.main_bg_white));
            toolbar.setBackgroundColor(getColor(R.color.colorWhite));
            toolbar.setTitleTextColor(getColor(R.color.colorBlack));
            AppUtil.setLightStatusBar(null, AppsListActivity.this);
            ((TextView) findViewById(R.id.text_no_apps)).setTextColor(getColor(R.color.sub_text_white));
        } else {
            main_layout.setBackgroundColor(getResources().getColor(R.color.main_bg_black));
            toolbar.setBackgroundColor(getColor(R.color.colorBlack));
            toolbar.setTitleTextColor(getColor(R.color.colorWhite));
            AppUtil.clearLightStatusBar(AppsListActivity.this);
            ((TextView) findViewById(R.id.text_no_apps)).setTextColor(getColor(R.color.sub_text_black));
        }
    }


    @Override
    public void onBackPressed() {
        // With an empty search, back leaves for MainActivity, shows the interstitial if one is
        // loaded and finishes this activity.
        if (search_apps.getText().toString().isEmpty()) {
            AppUtil.hideKeyboardFrom(AppsListActivity.this, search_apps);
            startActivity(new Intent(AppsListActivity.this, MainActivity.class));
            showInterstitialAd();
            finish();
        } else {
            // With text in the search, the first press hides an open keyboard and the next clears
            // the text; the watcher then refilters to the full list.
            if (isKeyBoardVisible)
                AppUtil.hideKeyboardFrom(AppsListActivity.this, search_apps);
            else
                search_apps.setText("");
        }
    }


    private void initContent() {
        // Without extras canSelect keeps its default of true.
        if (getIntent().getExtras() != null) {
            canSelect = getIntent().getExtras().getBoolean("CanSelect", true);
        }
        sharedPreferences = getSharedPreferences(Constant.SHARE_PREFERENCE_NAME, Context.MODE_PRIVATE);
        // Stored for the activity but not written to by the code in this class.
        editor = sharedPreferences.edit();

        KeyboardVisibilityEvent.setEventListener(AppsListActivity.this, new KeyboardVisibilityEventListener() {
            @Override
            public void onVisibilityChanged(boolean isOpen) {
                isKeyBoardVisible = isOpen;
            }
        });

    }

    private void findingViewById() {
        toolbar = findViewById(R.id.privacy_toolbar);
        // canSelect false shows the already selected apps, so the title says so; otherwise the
        // user is choosing apps.
        if (!canSelect)
            toolbar.setTitle(getResources().getString(R.string.selected_apps));
        else
            toolbar.setTitle(getResources().getString(R.string.select_apps));

        toolbar.setTitleTextAppearance(this, R.style.BitterTextAppearance);
        setSupportActionBar(toolbar);

        // getSupportActionBar is non-null here only because setSupportActionBar was just called
        // with the toolbar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        toolbar.inflateMenu(R.menu.main_menu);
        Drawable upArrow = DrawableCompat.wrap(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_arrow_back_black_24dp, null));
        DrawableCompat.setTint(upArrow, getResources().getColor(R.color.colorPrimary));
        toolbar.setNavigationIcon(upArrow);
        // Routes the toolbar arrow through onBackPressed, so it follows the same search-aware
        // rules as the system back button.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        recyclerSelectedApp = findViewById(R.id.recycler_apps_list);
        txtLoading = findViewById(R.id.txt_loading);
        search_apps = findViewById(R.id.search_apps);
        main_layout = findViewById(R.id.main_layout);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_refresh_button, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();
        if (id == R.id.action_refresh) {
            isRefresh = true;
            // Stops any fling before the list is replaced; the reload then starts 300 ms later on
            // the main thread's handler.
            recyclerSelectedApp.stopScroll();

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    new getAppsList().execute();
                }
            }, 300);
        }
        // The refresh item is handled here but still falls through to the superclass, whose result
        // is returned.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Re-enables and re-tints the refresh icon every time the menu is prepared.
        menu.findItem(R.id.action_refresh).setEnabled(true);
        Drawable refreshIcon = DrawableCompat.wrap(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_round_refresh_list_24, null));
        DrawableCompat.setTint(refreshIcon, getResources().getColor(R.color.colorPrimary));
        menu.findItem(R.id.action_refresh).setIcon(refreshIcon);
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Attached only when the adapter is first created in onPostExecute, so textFilter always finds
     * deviceAppListAdapter set.
     */
    private void textWatcher() {
        search_apps.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //after the change calling the method and passing the search input
                textFilter(s);
                // Index 2 of getCompoundDrawables is the right-hand drawable, used here as the
                // clear icon and shown or hidden through its alpha.
                Drawable[] drawables = search_apps.getCompoundDrawables();

                if (s.length() > 0) {//Show clear icon when writing text
                    drawables[2].setAlpha(255);
                } else {//Else we remove the icon
                    drawables[2].setAlpha(0);
                }
                // Refresh is hidden while a query is active, so a rescan cannot replace the list
                // under a filtered view.
                if (s.length() > 0) {//When text is written, we hide the refresh menu
                    toolbar.getMenu().findItem(R.id.action_refresh).setVisible(false);
                } else {//Else we show the refresh menu
                    toolbar.getMenu().findItem(R.id.action_refresh).setVisible(true);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Posted so the clear icon starts hidden once the view is ready, before any text is typed.
        search_apps.post(new Runnable() {
            @Override
            public void run() {
                Drawable[] drawables = search_apps.getCompoundDrawables();
                drawables[2].setAlpha(0);
            }
        });

        search_apps.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // A release whose screen x lies within the clear icon's width of the box's
                    // right edge counts as a tap on the icon; the text is cleared and the touch is
                    // consumed.
                    if (event.getRawX() >= search_apps.getRight()
                            - search_apps.getCompoundDrawables()[ 2 ]
                            .getBounds().width()) {

                        search_apps.setText("");
                        return true;
                    }
                }
                return false;
            }
        });

    }

    /**
     * Matches by case-insensitive substring, so "ma" keeps both "Maps" and "Gmail"; an empty query
     * matches every app.
     */
    private void textFilter(CharSequence charSequence) {
        ArrayList<DeviceApplicationsModel> temp = new ArrayList();
        //adding the matching apps to the list
        for (DeviceApplicationsModel appModel : appsList) {
            if (appModel.getAppName().toLowerCase().contains(charSequence.toString().toLowerCase())) {
                temp.add(appModel);
            }
        }
        // The no-results text is shown only when nothing matches, and the adapter gets the
        // filtered list either way.
        if (temp.size() == 0)
            findViewById(R.id.txt_no_search).setVisibility(View.VISIBLE);
        else
            findViewById(R.id.txt_no_search).setVisibility(View.GONE);
        deviceAppListAdapter.searchOperation(temp);
    }


    /**
     * Shows the loading text, fills appsList off the main thread, then sorts and hands the list to
     * the recycler on the main thread.
     */
    private class getAppsList extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            txtLoading.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // canSelect false loads the stored apps; otherwise a refresh rescans the package
            // manager and a normal open reuses AppUtil.commonAppsList.
            if (!canSelect) {
                appsList = StorageUtils.getInstance().getAllApps();
            } else {
                if (isRefresh) {
                    // The new list is filled apart from the one on screen and replaces it once whole.
                    ArrayList<DeviceApplicationsModel> refreshedList = new ArrayList<>();
                    PackageManager pm = getPackageManager();
                    List<ApplicationInfo> packages = pm.getInstalledApplications(PackageManager.GET_META_DATA);
                    for (ApplicationInfo applicationInfo : packages) {
                        try {
                            // Only packages that request at least one permission, are not this app
                            // and pass hasIcon become list entries.
                            PackageInfo packageInfo = pm.getPackageInfo(applicationInfo.packageName, PackageManager.GET_PERMISSIONS);
                            if (packageInfo.requestedPermissions != null) {
                                if (!packageInfo.packageName.equals(getPackageName())) {
                                    if (hasIcon(AppsListActivity.this, packageInfo)) {
                                        String name = packageInfo.applicationInfo.loadLabel(pm).toString();
                                        String pckName = packageInfo.packageName;
                                        // Stores the logo resource id from the application info,
                                        // which is 0 when the app declares no logo.
                                        int icon = packageInfo.applicationInfo.logo;

                                        DeviceApplicationsModel model = new DeviceApplicationsModel();
                                        // The checked state comes from the preferences under the
                                        // package name as key, defaulting to false.
                                        model.setChecked(sharedPreferences.getBoolean(pckName, false));
                                        model.setAppName(name);
                                        model.setAppPackageName(pckName);
                                        model.setAppIcon(icon);

                                        if (!canSelect) {
                                            if (model.isChecked()) {
                                                refreshedList.add(model);
                                            }
                                        } else {
                                            refreshedList.add(model);
                                        }

                                    }
                                }

                            }
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                    // Assigned only after the scan completes, so the screen never gets a partly
                    // built list.
                    appsList = refreshedList;
                } else
                    appsList = AppUtil.commonAppsList;

            }

            return null;
        }

        /**
         * Returns false when the package has no launch intent, no activity icon, or an icon with
         * the same constant state as the system default.
         */
        private boolean hasIcon(Context context, PackageInfo packageInfo) {
            PackageManager packageManager = context.getPackageManager();
            Drawable defaultActivityIcon = packageManager.getDefaultActivityIcon();

            try {
                Intent launchIntentForPackage = packageManager.getLaunchIntentForPackage(packageInfo.packageName);
                if (launchIntentForPackage == null) {
                    return false;
                }

                Drawable activityIcon = packageManager.getActivityIcon(launchIntentForPackage);
                if (activityIcon == null || defaultActivityIcon.getConstantState().equals(activityIcon.getConstantState())) {
                    return false;
                }

                // A label containing "launcher" or "ui" in any case keeps the app only if it is
                // not a system package; for example a system app labelled "Build Guide" is
                // dropped, while a user-installed one stays.
                if (packageInfo.applicationInfo.loadLabel(packageManager).toString().trim().toLowerCase().contains("launcher") || packageInfo.applicationInfo.loadLabel(packageManager).toString().trim().toLowerCase().contains("ui"))
                    return !isSystemPackage(packageInfo);
                else
                    return true;

            } catch (PackageManager.NameNotFoundException e) {
                // Logged under its own tag, and the package is treated as having no icon.
                Log.i("MyTag", "Unknown package name " + packageInfo.packageName);
                return false;
            }
        }

        private boolean isSystemPackage(PackageInfo pkgInfo) {
            // A non-zero FLAG_SYSTEM bit in the application flags marks a system package.
            return (pkgInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // String.compareTo is case-sensitive, so "Zoom" sorts before "camera" because
            // uppercase letters come before lowercase.
            Comparator<DeviceApplicationsModel> alphabeticalComparator = new Comparator<DeviceApplicationsModel>() {
                public int compare(DeviceApplicationsModel s1, DeviceApplicationsModel s2) {
                    return s1.getAppName().compareTo(s2.getAppName());
                }

            };
            Collections.sort(appsList, alphabeticalComparator);

            txtLoading.setVisibility(View.GONE);
            // A refresh tapped before the first load ends finds no adapter yet; that load creates it.
            if (isRefresh && deviceAppListAdapter != null) {
                // A refresh with an adapter in place swaps the data through searchOperation
                // instead of building a new adapter.
                isRefresh = false;
                deviceAppListAdapter.searchOperation(appsList);
                // Only the select screen's list holds all the apps.
                if (canSelect)
                    AppUtil.commonAppsList = appsList;
            } else {
                // The first load, or a refresh that finished before any adapter existed, builds
                // the layout manager and adapter and attaches the search handlers.
                recyclerSelectedApp.setLayoutManager(new LinearLayoutManager(AppsListActivity.this));
                deviceAppListAdapter = new DeviceAppListAdapter(AppsListActivity.this, appsList, whiteTheme, canSelect);
                recyclerSelectedApp.setAdapter(deviceAppListAdapter);

                textWatcher();
            }

        }
    }


    private void postViews() {
        // Opens a new instance of this activity when the add-apps button is tapped.
        findViewById(R.id.add_apps_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getApplicationContext(), AppsListActivity.class);
                startActivity(i);
            }
        });
    }

    private boolean isSystemPackage(PackageInfo pkgInfo) {
        // Tests the same FLAG_SYSTEM bit as the task's own check.
        return (pkgInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
    }

}

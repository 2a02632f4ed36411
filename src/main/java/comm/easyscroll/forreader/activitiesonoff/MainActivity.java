/*
 * Home screen. The service switch shows and hides the floating controller: turning it on needs the
 * accessibility service enabled and the overlay permission, and then stores the switch, starts the
 * foreground notification through OverlayShowingService and tells the service to show its
 * controller. The per-app switch is stored for the service's per-app mode. The buttons open the
 * app lists and the settings, and the three info pages are shown below them.
 */
package comm.easyscroll.forreader.activitiesonoff;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Switch;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import comm.easyscroll.forreader.Fragments.Fragment1;
import comm.easyscroll.forreader.Fragments.Fragment2;
import comm.easyscroll.forreader.Fragments.Fragment3;
import comm.easyscroll.forreader.R;
import comm.easyscroll.forreader.Util.AppUtil;
import comm.easyscroll.forreader.Util.Constant;
import comm.easyscroll.forreader.Util.StorageUtils;
import comm.easyscroll.forreader.floatigbutton.OverlayShowingService;
import comm.easyscroll.forreader.notification.NotificationAccessibilityService;
import comm.easyscroll.forreader.notification.NotificationService;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    private Toolbar toolbar;
    private Switch switchService, switchSelectedApps;
    private LinearLayout mainLayout;
    /**
     * Read once in onCreate; the single editor is reused for every store, and each put is followed
     * by apply, which commits in memory at once and writes the file in the background.
     */
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;

    /**
     * The overlay's close button has already stored the switch off and stopped the services, so
     * only the switch is turned off here.
     */
    private BroadcastReceiver toggleReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switchService.setChecked(false);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Given the application context, which outlives this activity, before any other setup.
        StorageUtils.init(getApplicationContext());
        sharedPreferences = getSharedPreferences(Constant.SHARE_PREFERENCE_NAME, MODE_PRIVATE);
        editor = sharedPreferences.edit();

        // findById must run before manageTheme, which colours the toolbar, layout and switches
        // that findById looks up; the other order would dereference null fields.
        findById();
        manageTheme();

        // From Android 13 the receiver is registered not exported, so broadcasts from other apps
        // do not reach it; older releases take no such flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(toggleReceiver, new IntentFilter(Constant.TOGGLE_BCST_RECVR), Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(toggleReceiver, new IntentFilter(Constant.TOGGLE_BCST_RECVR));
        }

        // The notification's Deactivate action opens home with NotiClick true.
        if (getIntent().getBooleanExtra("NotiClick", false)) {
            // Runs after findById because serviceOff unchecks the switch; the stored state, both
            // services and the controller are then turned off even though the switch was just
            // restored from storage.
            serviceOff();
        }
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate; leaving it out leaks the receiver with the
        // destroyed activity.
        unregisterReceiver(toggleReceiver);
        super.onDestroy();
    }

    private void findById() {
        toolbar = findViewById(R.id.main_toolbar);
        toolbar.setTitle(getResources().getString(R.string.app_name));
        toolbar.setTitleTextAppearance(this, R.style.BitterTextAppearance);
        setSupportActionBar(toolbar);

        mainLayout = findViewById(R.id.main_layout);
        switchService = findViewById(R.id.switch_service);
        switchSelectedApps = findViewById(R.id.switch_selected_apps);

        // Both switches start from storage and read as off when nothing was stored yet.
        switchService.setChecked(sharedPreferences.getBoolean(Constant.KEY_SWITCH_SERVICE_ENABLE, false));
        switchSelectedApps.setChecked(sharedPreferences.getBoolean(Constant.KEY_SWITCH_SELECTED_APPS_ENABLE, false));
        // A click, not a checked change, so that setting the switch from code stores nothing.
        switchService.setOnClickListener(this);
        // Set after the setChecked above, so restoring the stored value does not write it back;
        // every later change, from a tap or from code, is stored.
        switchSelectedApps.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            editor.putBoolean(Constant.KEY_SWITCH_SELECTED_APPS_ENABLE, isChecked);
            editor.apply();
        });
        findViewById(R.id.btn_select_apps).setOnClickListener(this);
        findViewById(R.id.btn_selected_apps).setOnClickListener(this);
        findViewById(R.id.btn_settings).setOnClickListener(this);

        ViewPager viewPager = findViewById(R.id.view_pager_info);
        // With this behaviour only the page on screen is resumed; the others stay at most started.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public Fragment getItem(int position) {
                // Positions 0 and 1 get the first two pages and any other position the third;
                // getCount keeps positions within 0 to 2.
                if (position == 0) return new Fragment1();
                if (position == 1) return new Fragment2();
                return new Fragment3();
            }

            @Override
            public int getCount() {
                return 3;
            }
        });
    }

    private void manageTheme() {
        // Defaults to ThemeWhite when nothing is stored; the match ignores case and every other
        // value, such as ThemeBlack, gives the dark colours.
        if (sharedPreferences.getString(Constant.KEY_LAST_SELECTED_APP_THEME, "ThemeWhite").equalsIgnoreCase("ThemeWhite")) {
            mainLayout.setBackgroundColor(getColor(R.color.main_bg_white));
            toolbar.setBackgroundColor(getColor(R.color.colorWhite));
            toolbar.setTitleTextColor(getColor(R.color.colorBlack));
            switchService.setTextColor(getColor(R.color.colorBlack));
            switchSelectedApps.setTextColor(getColor(R.color.colorBlack));
            AppUtil.setLightStatusBar(null, MainActivity.this);
        } else {
            mainLayout.setBackgroundColor(getColor(R.color.main_bg_black));
            toolbar.setBackgroundColor(getColor(R.color.colorBlack));
            toolbar.setTitleTextColor(getColor(R.color.colorWhite));
            switchService.setTextColor(getColor(R.color.colorWhite));
            switchSelectedApps.setTextColor(getColor(R.color.colorWhite));
            AppUtil.clearLightStatusBar(MainActivity.this);
        }
    }

    @Override
    public void onClick(View view) {
        // The other screens reopen home on Back, so home leaves the stack when it opens them.
        switch (view.getId()) {
            case R.id.switch_service:
                // A Switch toggles itself before calling its click listener, so isChecked is
                // already the state that the user asked for.
                if (switchService.isChecked()) serviceOn();
                else serviceOff();
                break;
            case R.id.btn_select_apps:
            case R.id.btn_selected_apps:
                Intent intent = new Intent(MainActivity.this, AppsListActivity.class);
                // True only for btn_select_apps, which opens the list in its selectable mode;
                // btn_selected_apps opens it with false.
                intent.putExtra("CanSelect", view.getId() == R.id.btn_select_apps);
                startActivity(intent);
                finish();
                break;
            case R.id.btn_settings:
                startActivity(new Intent(MainActivity.this, SettingsActivity.class));
                finish();
                break;
        }
    }

    private void serviceOn() {
        // Accessibility is checked before overlay, so with neither granted only the accessibility
        // settings page opens.
        if (!AppUtil.isAccessibilityServiceEnabled(this, NotificationAccessibilityService.class)) {
            // The tap already turned the switch on, so it is turned back off; nothing is stored
            // until both checks pass.
            switchService.setChecked(false);
            startActivity(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS));
            return;
        }
        if (!AppUtil.isOverlayPermissionEnabled(this)) {
            switchService.setChecked(false);
            // The package URI opens the overlay permission page for this app itself rather than
            // the list of all apps.
            startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName())));
            return;
        }
        editor.putBoolean(Constant.KEY_SWITCH_SERVICE_ENABLE, true);
        editor.apply();
        startService(new Intent(this, OverlayShowingService.class));
        sendToAccessibilityService("showFloatingView");
    }

    private void serviceOff() {
        // Needed for the NotiClick path, where the switch was just set on from storage; after a
        // tap it is already off.
        switchService.setChecked(false);
        editor.putBoolean(Constant.KEY_SWITCH_SERVICE_ENABLE, false);
        editor.apply();
        // Both services are stopped whichever were running; stopService on a service that is not
        // running just returns false.
        stopService(new Intent(this, NotificationService.class));
        stopService(new Intent(this, OverlayShowingService.class));
        sendToAccessibilityService("hideFloatingView");
    }

    private void sendToAccessibilityService(String hideOrShow) {
        // The command goes out as a broadcast with INTENT_FILTER_ACTION, naming this class as
        // sender and carrying showFloatingView or hideFloatingView.
        Intent intent = new Intent(Constant.INTENT_FILTER_ACTION);
        intent.putExtra(Constant.KEY_COME_FROM_WHICH_ACTIVITY, MainActivity.class.getName());
        intent.putExtra(Constant.KEY_FLOATING_VIEW_HIDE_OR_SHOW, hideOrShow);
        sendBroadcast(intent);
    }
}

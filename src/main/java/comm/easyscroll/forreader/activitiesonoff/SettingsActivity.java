/*
 * Lets the user choose a light or dark theme and two colors, one for the background and one for
 * the icon, and saves each choice to the shared preferences file. A color choice is also broadcast
 * right away. onCreate inflates the layout and posts the banner load to run after the ad container
 * is laid out, then opens the preferences. findById then binds the views and paints both swatches
 * from the stored colors, and viewListners wires the theme switch and restores its saved state.
 * Back navigation always relaunches MainActivity with a FROM extra instead of just popping this
 * screen.
 */
package comm.easyscroll.forreader.activitiesonoff;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.OnColorChangedListener;
import com.flask.colorpicker.OnColorSelectedListener;
import com.flask.colorpicker.builder.ColorPickerClickListener;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import comm.easyscroll.forreader.R;
import comm.easyscroll.forreader.Util.AppUtil;
import comm.easyscroll.forreader.Util.Constant;

public class SettingsActivity extends AppCompatActivity implements View.OnClickListener {

    private Toolbar toolbar;
    private Switch switch_dark_mode;
    private LinearLayout linearBackgroundColor,linearIconColor,linearMainLayout;
    private ImageView imgBackgroundColor,imgBgColorPicker,imgIconColorPicker,imgIconColor;
    private TextView txtAppTheme,txtBackgroundColor,txtIconColor;
    /**
     * These defaults match the fallbacks used when reading LAST_SELECTED_BACKGROUND_COLOR and
     * LAST_SELECTED_ICON_COLOR. findById overwrites both with the stored values, and the color
     * dialog starts its wheel on whichever one it edits.
     */
    private int backgroundColor=0x9F979797,iconColor=Color.BLACK;
    private SharedPreferences sharedPreferences;
    /**
     * One editor, created in onCreate, serves every write, and each put here is followed by apply.
     */
    private SharedPreferences.Editor editor;
    /**
     * Stays null until the posted loadBanner runs, which is why the lifecycle methods below check
     * it before forwarding calls.
     */
    private AdView adView;
    private FrameLayout adContainerView;

    @Override
    public void onPause() {
        // The ad is paused before super.onPause and resumed after super.onResume, so it is
        // inactive whenever the activity is not in the foreground.
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    /** Called when returning to the activity */
    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }

    /** Called before the activity is destroyed */
    @Override
    public void onDestroy() {
        // Destroy the AdView.
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    private void loadBanner() {
        // Create the ad view.
        adView = new AdView(this);
        adView.setAdUnitId(getString(R.string.banner_settings));
        // Clearing the container first keeps exactly one AdView inside it, even if loadBanner runs
        // more than once.
        adContainerView.removeAllViews();
        adContainerView.addView(adView);
        // The size must be set before loadAd, and it comes from the container width, which is why
        // this method runs only after layout.
        AdSize adSize = getAdSize();
        // Set the adaptive ad size on the ad view.
        adView.setAdSize(adSize);

        // Start loading the ad in the background.
        AdRequest adRequest = new AdRequest.Builder().build();

        adView.loadAd(adRequest);
    }

    private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;

        // Width in pixels, which is 0 if the container has not been measured yet.
        float adWidthPixels = adContainerView.getWidth();

        // If the ad hasn't been laid out, default to the full screen width.
        if (adWidthPixels == 0) {
            adWidthPixels = outMetrics.widthPixels;
        }

        // Converts pixels to density-independent units and truncates, so a 1080 px container at
        // density 2.625 gives 411.
        int adWidth = (int) (adWidthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        adContainerView = findViewById(R.id.ad_view_container);
        // Since we're loading the banner based on the adContainerView size, we need to wait until this
        // view is laid out before we can get the width.
        adContainerView.post(() -> loadBanner());
        //initializing sharedpreferences
        sharedPreferences = getSharedPreferences(Constant.SHARE_PREFERENCE_NAME, MODE_PRIVATE);
        //initializing editor
        editor = sharedPreferences.edit();

        // findById must run before viewListners, because it binds the switch, text views and
        // toolbar that the listener touches.
        findById();
        viewListners();
    }

    private void viewListners() {
        // The listener is attached before the saved theme is restored below. The setChecked call
        // therefore re-runs this handler whenever the stored state differs from the switch's state
        // in the layout; setChecked does nothing when the state is unchanged.
        switch_dark_mode.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

                    // Checked means dark: a black main background, white labels and title, and
                    // ThemeBlack stored. Unchecked stores ThemeWhite with the light colors. Either
                    // branch writes the preference on every toggle, including the restoring call
                    // below.
                    if (isChecked) {
                        linearMainLayout.setBackgroundColor(getResources().getColor(R.color.main_bg_black));
                        txtAppTheme.setTextColor(getResources().getColor(R.color.colorWhite));
                        txtBackgroundColor.setTextColor(getResources().getColor(R.color.colorWhite));
                        txtIconColor.setTextColor(getResources().getColor(R.color.colorWhite));
                        toolbar.setBackgroundColor(getColor(R.color.colorBlack));
                        toolbar.setTitleTextColor(getColor(R.color.colorWhite));
                        AppUtil.clearLightStatusBar(SettingsActivity.this);
                        editor.putString(Constant.KEY_LAST_SELECTED_APP_THEME,"ThemeBlack");
                    } else {
                        linearMainLayout.setBackgroundColor(getResources().getColor(R.color.main_bg_2));
                        txtAppTheme.setTextColor(getResources().getColor(R.color.colorBlack));
                        txtBackgroundColor.setTextColor(getResources().getColor(R.color.colorBlack));
                        txtIconColor.setTextColor(getResources().getColor(R.color.colorBlack));
                        toolbar.setBackgroundColor(getColor(R.color.colorWhite));
                        toolbar.setTitleTextColor(getColor(R.color.colorBlack));
                        AppUtil.setLightStatusBar(compoundButton,SettingsActivity.this);
                        editor.putString(Constant.KEY_LAST_SELECTED_APP_THEME,"ThemeWhite");
                    }
                    editor.apply();

            }
        });

        // A missing preference reads as ThemeWhite, so a first launch shows the switch off. Any
        // stored value other than ThemeWhite, compared case-insensitively, turns it on.
        if(sharedPreferences.getString(Constant.KEY_LAST_SELECTED_APP_THEME,"ThemeWhite").equalsIgnoreCase("ThemeWhite")){
            switch_dark_mode.setChecked(false);
        }else {
            switch_dark_mode.setChecked(true);
        }
    }

    private void findById() {
        toolbar = findViewById(R.id.settings_toolbar);
        toolbar.setTitle(getResources().getString(R.string.settings));
        toolbar.setTitleTextAppearance(this, R.style.BitterTextAppearance);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        Drawable toolbar_icon = DrawableCompat.wrap(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_arrow_back_black_24dp, null));
        DrawableCompat.setTint(toolbar_icon, getResources().getColor(R.color.colorPrimary));
        toolbar.setNavigationIcon(toolbar_icon);
        // The navigation arrow delegates to onBackPressed, so it too relaunches MainActivity
        // rather than only closing this screen.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        linearBackgroundColor=findViewById(R.id.linear_bg_color);
        imgBackgroundColor=findViewById(R.id.img_bg_color);
        linearIconColor=findViewById(R.id.linear_icon_color);
        imgIconColor=findViewById(R.id.img_icon_color);
        imgBgColorPicker=findViewById(R.id.img_bg_color_picker);
        imgIconColorPicker=findViewById(R.id.img_icon_color_picker);
        switch_dark_mode=findViewById(R.id.switch_dark_mode);
        linearMainLayout=findViewById(R.id.main_linear_layout);
        txtAppTheme=findViewById(R.id.txt_app_theme);
        txtBackgroundColor=findViewById(R.id.txt_background_color);
        txtIconColor=findViewById(R.id.txt_icon_color);

        // Both rows share this activity's onClick, which dispatches on the view id.
        linearBackgroundColor.setOnClickListener(this);
        linearIconColor.setOnClickListener(this);

        backgroundColor=sharedPreferences.getInt(Constant.KEY_LAST_SELECTED_BACKGROUND_COLOR,0x9F979797);
        // The swatch's layout background must be a GradientDrawable or this cast throws. It is
        // reshaped to an oval, filled with the stored color and given a 3-pixel colorPrimary
        // outline.
        GradientDrawable shape =  (GradientDrawable) imgBackgroundColor.getBackground();
        shape.setShape(GradientDrawable.OVAL);
        shape.setColor(backgroundColor);
        shape.setStroke(3,getResources().getColor(R.color.colorPrimary));
        imgBackgroundColor.setBackground(shape);
        // Dark colors get a white picker icon, light ones a black icon
        if (Color.luminance(backgroundColor) < 0.5f)
            imgBgColorPicker.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
        else
            imgBgColorPicker.setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_IN);


        // Repeats the background swatch steps for the icon swatch, using its own preference key
        // and default.
        iconColor=sharedPreferences.getInt(Constant.KEY_LAST_SELECTED_ICON_COLOR,Color.BLACK);
        GradientDrawable shape1 =  (GradientDrawable) imgIconColor.getBackground();
        shape1.setShape(GradientDrawable.OVAL);
        shape1.setColor(iconColor);
        shape1.setStroke(3,getResources().getColor(R.color.colorPrimary));
        imgIconColor.setBackground(shape1);
        // The picker icon follows the color's luminance, whatever its alpha: 0xFF000000 gets a
        // white icon, while 0xFFFFFFFF and a bright green such as 0xFF00FF00 get black.
        if (Color.luminance(iconColor) < 0.5f)
            imgIconColorPicker.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
        else
            imgIconColorPicker.setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_IN);

    }

    @Override
    public void onBackPressed() {
        // Back always starts a fresh MainActivity tagged FROM=Settings and finishes this one,
        // instead of returning to whatever was below it.
        Intent intent=new Intent(SettingsActivity.this,MainActivity.class);
        intent.putExtra("FROM","Settings");
        startActivity(intent);
        finish();
    }

    @Override
    public void onClick(View view) {
        // Only the two color rows register this listener, so any other id falls through with no
        // action.
        switch (view.getId()){
            case R.id.linear_bg_color:
                colorDialog("Background");
                break;

            case R.id.linear_icon_color:
                colorDialog("Icon");
                break;
        }
    }

    private void colorDialog(String from) {
        // The wheel opens on the color currently held for the chosen target, and any from value
        // other than Background is treated as Icon.
        int initialColor=0;

        if(from.equalsIgnoreCase("Background")) {
            initialColor = backgroundColor;
        }else {
            initialColor = iconColor;
        }

        // A new flower wheel with density 12 is built and shown on each row click. Dismissing it
        // with cancel leaves every field and preference unchanged.
        ColorPickerDialogBuilder
                .with(this)
                .setTitle("Choose color")
                .initialColor(initialColor)
                .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
                .density(12)
                .setColorEditTextColor(getResources().getColor(R.color.colorPrimary))
                .setOnColorSelectedListener(new OnColorSelectedListener() {
                    // The select and live-change callbacks are empty, so nothing is applied until
                    // OK is pressed.
                    @Override
                    public void onColorSelected(int selectedColor) {

                    }
                })
                .setOnColorChangedListener(new OnColorChangedListener() {
                    @Override
                    public void onColorChanged(int selectedColor) {

                    }
                })
                .setPositiveButton("ok", new ColorPickerClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors) {
                        // The branch follows the same from string that chose the dialog's starting
                        // color, so the value written and broadcast always matches the row that
                        // opened it.
                        if(from.equalsIgnoreCase("Background")) {
                             backgroundColor = selectedColor;
                             // The field and the preference are both updated, so the next dialog
                             // starts from this color and findById reads it on the next launch of
                             // this screen.
                             editor.putInt(Constant.KEY_LAST_SELECTED_BACKGROUND_COLOR,backgroundColor);
                             editor.apply();
                            GradientDrawable shape = (GradientDrawable) imgBackgroundColor.getBackground();
                            shape.setShape(GradientDrawable.OVAL);
                            shape.setColor(selectedColor);
                            shape.setStroke(3, getResources().getColor(R.color.colorPrimary));
                            imgBackgroundColor.setBackground(shape);

                            if (Color.luminance(backgroundColor) < 0.5f)
                                imgBgColorPicker.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
                            else
                                imgBgColorPicker.setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_IN);

                            // The broadcast is sent after the swatch and picker tint are updated,
                            // carrying the new color with the target Background; the icon branch
                            // below does the same with Icon.
                            sendToAccessibilityService(backgroundColor,from);
                        }else {
                             iconColor = selectedColor;
                             editor.putInt(Constant.KEY_LAST_SELECTED_ICON_COLOR,iconColor);
                             editor.apply();
                            GradientDrawable shape1 = (GradientDrawable) imgIconColor.getBackground();
                            shape1.setShape(GradientDrawable.OVAL);
                            shape1.setColor(selectedColor);
                            shape1.setStroke(3, getResources().getColor(R.color.colorPrimary));
                            imgIconColor.setBackground(shape1);
                            if (Color.luminance(iconColor) < 0.5f)
                                imgIconColorPicker.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
                            else
                                imgIconColorPicker.setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_IN);

                            sendToAccessibilityService(iconColor,from);
                        }
                    }
                })
                .setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                })
                .build()
                .show();
    }

    /**
     * Sends an implicit broadcast with the action UPDATE_FLOATING_VIEW and three extras: this
     * class's name as the sender, the target string Background or Icon, and the packed color int.
     * Nothing here waits for a reply.
     */
    public void sendToAccessibilityService(int color,String from){
        Intent intent = new Intent(Constant.INTENT_FILTER_ACTION);
        intent.putExtra(Constant.KEY_COME_FROM_WHICH_ACTIVITY,SettingsActivity.class.getName());
        intent.putExtra(Constant.KEY_COLOR_FROM_BG_OR_ICON,from);
        intent.putExtra(Constant.KEY_SELECTED_COLOR_CODE,color);
        sendBroadcast(intent);
    }

}

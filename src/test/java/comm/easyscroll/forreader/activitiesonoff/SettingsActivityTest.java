/*
 * Covers SettingsActivity's theme switch and its two colour pickers, with the controller shown so
 * its recolouring can be checked. A colour is chosen through the latest AlertDialog: its first
 * EditText gets a hex string and a button is pressed; the positive button stores and applies the
 * colour, the negative one leaves it as it was. Native graphics mode lets icons be drawn into
 * bitmaps.
 */
package comm.easyscroll.forreader.activitiesonoff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;

import comm.easyscroll.forreader.R;
import comm.easyscroll.forreader.notification.ConnectedService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsActivityTest {

    private final SharedPreferences preferences = RuntimeEnvironment.getApplication()
            .getSharedPreferences("EasyAutoScrollerForReadingSharePreference", Context.MODE_PRIVATE);

    /**
     * Depth-first search that returns the first EditText under view, or null when there is none.
     */
    private static EditText findEditText(View view) {
        if (view instanceof EditText) return (EditText) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = findEditText(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    private static void choose(SettingsActivity settings, int rowId, String color, int button) {
        settings.findViewById(rowId).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        findEditText(dialog.getWindow().getDecorView()).setText(color);
        dialog.getButton(button).performClick();
        // Lets work posted by the button reach the screen before it is checked.
        ShadowLooper.idleMainLooper();
    }

    private static int swatch(SettingsActivity settings, int id) {
        // Swatches are GradientDrawable backgrounds; their colour is read from the default state
        // of its ColorStateList.
        return ((GradientDrawable) settings.findViewById(id).getBackground()).getColor().getDefaultColor();
    }

    /** The colour that the icon shows at (x, y) of its 24 x 24 viewport. */
    private static int pixel(View icon, int x, int y) {
        Drawable drawable = ((ImageView) icon).getDrawable();
        Bitmap bitmap = Bitmap.createBitmap(24, 24, Bitmap.Config.ARGB_8888);
        // Drawn at 24 x 24 so each bitmap pixel is one viewport unit.
        drawable.setBounds(0, 0, 24, 24);
        drawable.draw(new Canvas(bitmap));
        return bitmap.getPixel(x, y);
    }

    @Test
    public void darkThemeIsStoredAndApplied() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // The first click turns the switch on, storing ThemeBlack and recolouring the screen at
        // once; the second stores ThemeWhite.
        settings.findViewById(R.id.switch_dark_mode).performClick();
        assertEquals("ThemeBlack", preferences.getString("LAST_SELECTED_APP_THEME", null));
        assertEquals(settings.getColor(R.color.main_bg_black),
                ((ColorDrawable) settings.findViewById(R.id.main_linear_layout).getBackground()).getColor());
        settings.findViewById(R.id.switch_dark_mode).performClick();
        assertEquals("ThemeWhite", preferences.getString("LAST_SELECTED_APP_THEME", null));

        // Back opens home tagged with FROM Settings.
        settings.onBackPressed();
        Intent home = shadowOf(settings).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("Settings", home.getStringExtra("FROM"));
    }

    @Test
    public void chosenColoursAreStoredShownAndRecolourTheController() {
        ConnectedService.showController();
        // The first child of the controller holds its buttons.
        LinearLayout buttons = (LinearLayout) ConnectedService.controller().getChildAt(0);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();

        // 0xFF336699 is the ARGB int that #FF336699 stands for, and the same value getInt returns.
        choose(settings, R.id.linear_bg_color, "#FF336699", DialogInterface.BUTTON_POSITIVE);
        assertEquals(0xFF336699, preferences.getInt("LAST_SELECTED_BACKGROUND_COLOR", 0));
        assertEquals(0xFF336699, swatch(settings, R.id.img_bg_color));
        // PorterDuffColorFilter compares colour and mode, so the buttons' background must carry
        // exactly this SRC_IN tint.
        assertEquals(new PorterDuffColorFilter(0xFF336699, PorterDuff.Mode.SRC_IN), buttons.getBackground().getColorFilter());

        choose(settings, R.id.linear_icon_color, "#FF102030", DialogInterface.BUTTON_POSITIVE);
        assertEquals(0xFF102030, preferences.getInt("LAST_SELECTED_ICON_COLOR", 0));
        assertEquals(0xFF102030, swatch(settings, R.id.img_icon_color));
        for (int i = 0; i < buttons.getChildCount(); i++) {
            // Point (12, 1) lies near the top edge, where every button icon shows the chosen icon
            // colour.
            assertEquals(0xFF102030, pixel(buttons.getChildAt(i), 12, 1));
        }
        // At (12, 6) the second button shows white on the dark 0xFF102030; after the light
        // 0xFFF0F0F0 below it turns black, so that detail contrasts with the icon colour.
        assertEquals(Color.WHITE, pixel(buttons.getChildAt(1), 12, 6));

        choose(settings, R.id.linear_icon_color, "#FFF0F0F0", DialogInterface.BUTTON_POSITIVE);
        assertEquals(Color.BLACK, pixel(buttons.getChildAt(1), 12, 6));

        // Cancelling with black typed in keeps the earlier background in storage and on the
        // swatch, and leaves the screen open.
        choose(settings, R.id.linear_bg_color, "#FF000000", DialogInterface.BUTTON_NEGATIVE);
        assertEquals(0xFF336699, preferences.getInt("LAST_SELECTED_BACKGROUND_COLOR", 0));
        assertEquals(0xFF336699, swatch(settings, R.id.img_bg_color));
        assertFalse(settings.isFinishing());
    }
}

/*
 * Shows a page inflated from info_fragment_3 and, once the view is created, picks the white or
 * black version of the image in image_info_3. The choice comes from the theme name stored in
 * shared preferences, so the image follows the current theme whenever the view is rebuilt.
 */
package comm.easyscroll.forreader.Fragments;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import comm.easyscroll.forreader.R;

import static android.content.Context.MODE_PRIVATE;
import static comm.easyscroll.forreader.Util.Constant.KEY_LAST_SELECTED_APP_THEME;
import static comm.easyscroll.forreader.Util.Constant.SHARE_PREFERENCE_NAME;

public class Fragment3 extends Fragment {
    View view;
    private SharedPreferences sharedPreferences;
    /**
     * The framework needs this public no-argument constructor to recreate the fragment.
     */
    public Fragment3() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.info_fragment_3, container, false);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        sharedPreferences = view.getContext().getSharedPreferences(SHARE_PREFERENCE_NAME, MODE_PRIVATE);
        // The default "ThemeWhite" applies when no theme has been saved yet. Any value that does
        // not match it, ignoring case, shows the black image.
        String theme = sharedPreferences.getString(KEY_LAST_SELECTED_APP_THEME, "ThemeWhite");

        ImageView imageView = view.findViewById(R.id.image_info_3);
        if (theme.equalsIgnoreCase("ThemeWhite")){
            imageView.setImageResource(R.drawable.info_3_bar_theme_white);
        } else {
            imageView.setImageResource(R.drawable.info_3_bar_theme_black);
        }
    }
}

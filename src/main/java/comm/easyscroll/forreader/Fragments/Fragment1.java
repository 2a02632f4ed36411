/*
 * Shows a page inflated from info_fragment_1 and, once the view exists, recolors its sub_info_txt
 * text to match the theme saved in the app's shared preferences. The theme is read again each time
 * the view is created, so a change of theme shows the next time the page is built.
 */
package comm.easyscroll.forreader.Fragments;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import comm.easyscroll.forreader.R;

import static android.content.Context.MODE_PRIVATE;
import static comm.easyscroll.forreader.Util.Constant.KEY_LAST_SELECTED_APP_THEME;
import static comm.easyscroll.forreader.Util.Constant.SHARE_PREFERENCE_NAME;

public class Fragment1 extends Fragment {
    View view;
    /**
     * The framework recreates fragments through a public no-argument constructor, so this one must
     * stay.
     */
    public Fragment1() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated without attaching it to the container, because the fragment manager
        // adds it itself.
        view = inflater.inflate(R.layout.info_fragment_1, container, false);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        SharedPreferences sharedPreferences = view.getContext().getSharedPreferences(SHARE_PREFERENCE_NAME, MODE_PRIVATE);
        // A missing key falls back to "ThemeWhite". The comparison ignores case, and any other
        // stored value gets the black sub-text color.
        String theme = sharedPreferences.getString(KEY_LAST_SELECTED_APP_THEME, "ThemeWhite");

        TextView subText = view.findViewById(R.id.sub_info_txt);
        if (theme.equalsIgnoreCase("ThemeWhite")){
            subText.setTextColor(view.getResources().getColor(R.color.sub_text_white));
        } else {
            subText.setTextColor(view.getResources().getColor(R.color.sub_text_black));
        }
    }
}

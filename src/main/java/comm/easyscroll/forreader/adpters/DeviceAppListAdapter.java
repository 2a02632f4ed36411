/*
 * Shows installed-app entries in a fast-scroll RecyclerView as rows with an icon, a name and an
 * on/off switch, in a white or dark theme. When selection is allowed, tapping a row flips the
 * entry's checked flag. The new flag is saved in shared preferences under the app's package name,
 * and the entry is handed to StorageUtils on a background AsyncTask. searchOperation swaps in a
 * filtered list and redraws every row.
 */
package comm.easyscroll.forreader.adpters;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import comm.easyscroll.forreader.R;
import comm.easyscroll.forreader.Util.Constant;
import comm.easyscroll.forreader.Util.StorageUtils;
import comm.easyscroll.forreader.activitiesonoff.AppsListActivity;
import comm.easyscroll.forreader.activitiesonoff.MainActivity;
import comm.easyscroll.forreader.models.DeviceApplicationsModel;

import java.util.ArrayList;

public class DeviceAppListAdapter extends RecyclerView.Adapter<DeviceAppListAdapter.MyViewHolder> implements FastScrollRecyclerView.SectionedAdapter {

    private Context context;
    private ArrayList<DeviceApplicationsModel> appList;
    /**
     * Compared case-insensitively with "ThemeWhite"; any other value, including a misspelled one,
     * gets the dark colours.
     */
    private String theme;
    private SharedPreferences sharedPreference;
    /**
     * One editor is kept for the adapter's lifetime and applied after each tap.
     */
    private SharedPreferences.Editor editor;
    /**
     * Fixed once in the constructor; when true, every row hides its switch.
     */
    private boolean isFromMainScreen;
    private boolean canSelect;

    public DeviceAppListAdapter(Context context, ArrayList<DeviceApplicationsModel> appList, String theme, boolean canSelect) {
        this.appList = appList;
        this.context = context;
        this.theme = theme;
        this.canSelect = canSelect;
        sharedPreference = context.getSharedPreferences(Constant.SHARE_PREFERENCE_NAME, Context.MODE_PRIVATE);
        editor = sharedPreference.edit();
        // For example, MainActivity gives true whatever canSelect is, while AppsListActivity with
        // canSelect true gives false, so the switch is shown.
        isFromMainScreen = context instanceof MainActivity || (context instanceof AppsListActivity && !canSelect);
    }

    @Override
    public String getSectionName(int position) {
        // Used as the fast-scroll bubble letter: the raw first character with its case unchanged.
        // charAt(0) throws on an empty app name.
        return String.valueOf(appList.get(position).getAppName().charAt(0));
    }

    private String getNameForItem(int position) {
        return String.format("Item %d", position + 1);
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.selected_app_list_items, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, final int position) {
        // Every themed property is set on each bind, because a recycled holder still carries the
        // colours and icon of the row it showed before.
        boolean isThemeWhite = theme.equalsIgnoreCase("ThemeWhite");
        if (isThemeWhite) {
            holder.linearParent.setBackgroundColor(context.getResources().getColor(R.color.main_bg_white));
            holder.txtAppName.setTextColor(context.getResources().getColor(R.color.colorBlack));
            holder.cardView.setBackgroundColor(context.getResources().getColor(R.color.main_bg_white));
            holder.list_divider.setBackgroundColor(context.getColor(R.color.divider_white));
            // The starting switch image comes from the model's checked flag, so it stays correct
            // after scrolling.
            holder.imgSelector.setImageResource(!appList.get(position).isChecked() ? R.drawable.white_switch_off : R.drawable.white_switch_on);
        } else {
            holder.linearParent.setBackgroundColor(context.getResources().getColor(R.color.main_bg_black));
            holder.txtAppName.setTextColor(context.getResources().getColor(R.color.colorWhite));
            holder.cardView.setBackgroundColor(context.getResources().getColor(R.color.main_bg_black));
            holder.list_divider.setBackgroundColor(context.getColor(R.color.divider_black));
            holder.imgSelector.setImageResource(!appList.get(position).isChecked() ? R.drawable.switch_off_for_black : R.drawable.white_switch_on);
        }

        holder.imgSelector.setVisibility(isFromMainScreen ? View.GONE : View.VISIBLE);

        // The icon stays null when the package is no longer installed, so the recycled row's old
        // icon is cleared rather than shown again.
        Drawable icon = null;
        try {
            icon = context.getPackageManager().getApplicationIcon(appList.get(position).getAppPackageName());
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        holder.imgAppIcon.setImageDrawable(icon);
        holder.txtAppName.setText(appList.get(position).getAppName());

        // canSelect is fixed for the adapter, so either every holder gets a listener or none does.
        if (canSelect) {
            holder.linearMain.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggles the flag on the shared model object, which is the same instance
                    // passed to storage below.
                    appList.get(position).setChecked(!appList.get(position).isChecked());
                    if (appList.get(position).isChecked()) {
                        holder.imgSelector.setImageResource(R.drawable.select);
                        // The preference key is the package name, and the value mirrors the new
                        // checked state.
                        editor.putBoolean(appList.get(position).getAppPackageName(), true);
                    } else {
                        if (theme.equalsIgnoreCase("ThemeWhite")) {
                            holder.imgSelector.setImageResource(R.drawable.white_switch_off);
                        } else {
                            holder.imgSelector.setImageResource(R.drawable.switch_off_for_black);
                        }
                        editor.putBoolean(appList.get(position).getAppPackageName(), false);
                    }
                    // apply() commits in memory at once and writes to disk asynchronously, so the
                    // click handler does not block.
                    editor.apply();
                    // The thread-pool executor lets storage calls from quick successive taps run
                    // concurrently instead of queuing on the serial default executor.
                    new AddApps().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, appList.get(position));
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return appList.size();
    }

    /**
     * Keeps the given list by reference, and notifyDataSetChanged rebinds every row against it.
     */
    public void searchOperation(ArrayList<DeviceApplicationsModel> searchedAppList) {
        this.appList = searchedAppList;
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        // The id equals the position, so it changes for an item whenever the list is filtered.
        return position;
    }


    /**
     * Stores the changed application in the background.
     */
    private class AddApps extends AsyncTask<DeviceApplicationsModel, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(DeviceApplicationsModel... deviceApplicationsModels) {
            // Stores only the first argument; the click handler always passes exactly one model.
            StorageUtils.getInstance().storeApplication(deviceApplicationsModels[0]);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
        }
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView txtAppName;
        public LinearLayout linearMain, linearParent;
        public ImageView imgAppIcon, imgSelector;
        public CardView cardView;
        private View list_divider;

        public MyViewHolder(View view) {
            super(view);
            imgAppIcon = view.findViewById(R.id.img_app_icon);
            txtAppName = view.findViewById(R.id.txt_app_name);
            imgSelector = view.findViewById(R.id.img_selector);
            linearMain = view.findViewById(R.id.linear_main);
            linearParent = view.findViewById(R.id.linear_main_item_layout);
            cardView = view.findViewById(R.id.card_view);
            // itemView is the same view passed to super, so this lookup matches the others.
            list_divider = itemView.findViewById(R.id.list_divider);
        }
    }
}

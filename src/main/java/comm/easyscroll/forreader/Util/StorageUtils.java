/*
 * Keeps the user's list of selected applications as one JSON array in shared preferences,
 * converted with Gson on every read and write. init must run with a Context before getInstance,
 * which otherwise throws. Each public method decodes the stored JSON again, so there is no
 * in-memory copy to go out of date, and every write replaces the whole array through the private
 * storeApplication. getAllApps also prunes entries whose packages are no longer installed and
 * saves the shorter list.
 */
package comm.easyscroll.forreader.Util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import comm.easyscroll.forreader.models.DeviceApplicationsModel;

import java.util.ArrayList;

public class StorageUtils {

    /**
     * Set only by init; calling init again replaces it with a fresh instance.
     */
    private static StorageUtils ourInstance;
    /**
     * Static and set together with the instance in init, so getAllApps can check which packages
     * are installed.
     */
    private static PackageManager packageManager;
    private Context context;
    private SharedPreferences preferences;


    private StorageUtils() {
    }

    public static void init(Context context) {
        ourInstance = new StorageUtils();
        ourInstance.context = context;
        ourInstance.preferences = context.getSharedPreferences(Constant.SHARE_PREFERENCE_NAME, Context.MODE_PRIVATE);
        packageManager = context.getPackageManager();
    }

    public static StorageUtils getInstance() {
        if (ourInstance == null)
            throw new RuntimeException("Please initialize StorageUtils first");
        return ourInstance;
    }

    /**
     * Toggles membership: an app already present, by the model's equals, is removed, and any other
     * app is appended and the list saved. When nothing is stored yet, the list is empty and the
     * model is simply added.
     */
    public void storeApplication(DeviceApplicationsModel model ) {
        ArrayList<DeviceApplicationsModel> arrayList = getApps();
        Log.e("songs",""+arrayList.size());
        if (arrayList.size() > 0) {
            if (arrayList.contains(model)) {
                removeApp(model);
            }else {
                arrayList.add(model);
                storeApplication(arrayList, true);
            }
        }else {
            arrayList.add(model);
            storeApplication(arrayList, true);

        }

    }

    /**
     * Serializes the full list and overwrites the stored JSON. apply() updates the in-memory
     * preferences at once and writes to disk in the background.
     */
    private void storeApplication(ArrayList<DeviceApplicationsModel> tempList, boolean commit) {
        SharedPreferences.Editor editor = preferences.edit();
        String jsonString = new Gson().toJson(tempList);
        editor.putString(Constant.KEY_SELECTED_APPLICATIONS, jsonString);
        editor.apply();
    }

    /**
     * Matches by package name rather than by equals, so every entry with the model's package is
     * dropped. For example, stored packages a, b, a with model a leave only b.
     */
    public void  removeApp(DeviceApplicationsModel model ) {
        ArrayList<DeviceApplicationsModel> tempList = getApps();
        ArrayList<DeviceApplicationsModel> tempList1 = new ArrayList<>();
        Log.e("listSize",tempList.size()+"");
        for (int i = 0; i <tempList.size() ; i++) {
            if (tempList.get(i).getAppPackageName().equals(model.getAppPackageName())) {


                Log.e("here123","hey");
            } else {

                tempList1.add(tempList.get(i));
            }
        }
        storeApplication(tempList1, true);
    }

    /**
     * Returns an empty list when nothing is stored, and also when any decoded entry is null. The
     * stored JSON itself is left unchanged.
     */
    public ArrayList<DeviceApplicationsModel> getApps() {
        Gson gson = new Gson();
        String jsonString = preferences.getString(Constant.KEY_SELECTED_APPLICATIONS, null);
        if (jsonString == null) {
            return new ArrayList<>();
        } else {
            ArrayList<DeviceApplicationsModel> list = gson.fromJson(jsonString, new TypeToken<ArrayList<DeviceApplicationsModel>>() {
            }.getType());
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i) == null) return new ArrayList<>();
            }
            return list;
        }
    }

    public ArrayList<DeviceApplicationsModel> getAllApps() {
        Gson gson = new Gson();
        String jsonString = preferences.getString(Constant.KEY_SELECTED_APPLICATIONS, null);
        if (jsonString == null) {
            return new ArrayList<>();
        } else {
            ArrayList<DeviceApplicationsModel> list = gson.fromJson(jsonString, new TypeToken<ArrayList<DeviceApplicationsModel>>() {
            }.getType());
            ArrayList<DeviceApplicationsModel> list1  = new ArrayList<>();
            for (int i = 0; i < list.size(); i++) {
                // Keeps only entries whose package is still installed.
                if (AppUtil.isPackageInstalled(list.get(i).getAppPackageName(), packageManager)){
                    list1.add(list.get(i));
                }
                if (list.get(i) == null) return new ArrayList<>();
            }
            // When some entries were dropped, the shorter list is written back so later reads no
            // longer see uninstalled apps. Either way the filtered list is returned.
            if (list1.size() < list.size()) {
                storeApplication(list1, true);
                return list1;
            }else {
                return list1;
            }

        }
    }

    /**
     * Checks membership with the model's equals against a freshly decoded list. It returns false
     * when nothing is stored or when the JSON decodes to null.
     */
    public boolean isApp( DeviceApplicationsModel model) {
        Log.e("fav","0");
        Gson gson = new Gson();
        String jsonString = preferences.getString(Constant.KEY_SELECTED_APPLICATIONS, null);
        if (jsonString == null) {
            Log.e("fav","1");
            return false;
        }
        ArrayList<DeviceApplicationsModel> list = gson.fromJson(jsonString, new TypeToken<ArrayList<DeviceApplicationsModel>>() {
        }.getType());
        if (list != null) {
            if (list.contains(model)) {
                return true;
            } else {
                return false;
            }

        }else {
            Log.e("fav","3");
            return false;
        }

    }

}

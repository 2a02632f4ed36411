package comm.easyscroll.forreader.models;

import java.util.Objects;

/**
 * One installed app in the lists. Gson stores lists of it field by field; two entries are the same
 * app when their package names are equal, which StorageUtils relies on to toggle an app.
 */
public class DeviceApplicationsModel {
    private String appName;
    private String appPackageName;
    private int appIcon;
    private boolean isChecked;

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getAppPackageName() {
        return appPackageName;
    }

    public void setAppPackageName(String appPackageName) {
        this.appPackageName = appPackageName;
    }

    public void setAppIcon(int appIcon) {
        this.appIcon = appIcon;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof DeviceApplicationsModel)) return false;
        return Objects.equals(appPackageName, ((DeviceApplicationsModel) o).appPackageName);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(appPackageName);
    }
}

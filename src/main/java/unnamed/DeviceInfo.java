/*
 * Holds a device's identity and settings values and stores them in SharedPreferences.
 * fromPreferences and saveTo use the same keys, so a saved object reads back the same.
 */
package unnamed;

import android.content.SharedPreferences;

public class DeviceInfo implements java.io.Serializable {
    public long deviceId;
    public long gmtOffset;
    public String locale;
    public int appVersionCode;
    public int os;
    public String carrierName;
    public String countryCode;

    public DeviceInfo(long deviceId, long gmtOffset, String locale, int appVersionCode, int osVersion, String carrierName, String countryCode) {
        this.deviceId = deviceId;
        this.gmtOffset = gmtOffset;
        this.locale = locale;
        this.appVersionCode = appVersionCode;
        this.os = osVersion;
        this.carrierName = carrierName;
        this.countryCode = countryCode;
    }

    public static DeviceInfo fromPreferences(SharedPreferences prefs) {
        // Missing keys give -1 for the id, version code and OS, 0 for the GMT offset, and empty
        // strings for the text fields.
        return new DeviceInfo(prefs.getLong("deviceId", -1L), prefs.getLong("gmtOffset", 0L), prefs.getString("locale", ""), prefs.getInt("appVersionCode", -1), prefs.getInt("OS", -1), prefs.getString("carrierName", ""), prefs.getString("countryCode", ""));
    }

    public int getAppVersionCode() {
        return this.appVersionCode;
    }

    public String getCarrierName() {
        return this.carrierName;
    }

    public String getCountryCode() {
        return this.countryCode;
    }

    public long getDeviceId() {
        return this.deviceId;
    }

    public long getGmtOffset() {
        return this.gmtOffset;
    }

    @Override
    public boolean equals(Object o) {
        if(!(o instanceof DeviceInfo)) {
            return false;
        } else {
            DeviceInfo deviceInfo = (DeviceInfo)o;
            // carrierName and countryCode are ignored, so two devices that differ only in those
            // fields compare equal.
            return this.deviceId == deviceInfo.deviceId && this.gmtOffset == deviceInfo.gmtOffset && this.locale.equals(deviceInfo.locale) && this.appVersionCode == deviceInfo.appVersionCode && this.os == deviceInfo.os;
        }
    }

    @Override
    public int hashCode() {
        // Each long is folded into an int by XOR-ing its high and low halves. hashCode uses the
        // same five fields as equals, so equal objects hash equal.
        int result = (int)(this.deviceId ^ (this.deviceId >>> 32));
        result = 31 * result + (int)(this.gmtOffset ^ (this.gmtOffset >>> 32));
        result = 31 * result + (this.locale == null ? 0 : this.locale.hashCode());
        result = 31 * result + this.appVersionCode;
        result = 31 * result + this.os;
        return result;
    }

    public String getLocale() {
        return this.locale;
    }

    public int getOs() {
        return this.os;
    }

    /**
     * Only writes to the editor. The caller must still apply or commit it. Note that os is stored
     * under the key "OS".
     */
    public void saveTo(SharedPreferences.Editor editor) {
        editor.putLong("deviceId", this.deviceId);
        editor.putLong("gmtOffset", this.gmtOffset);
        editor.putString("locale", this.locale);
        editor.putInt("appVersionCode", this.appVersionCode);
        editor.putInt("OS", this.os);
        editor.putString("carrierName", this.carrierName);
        editor.putString("countryCode", this.countryCode);
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }
}

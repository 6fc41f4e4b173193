/*
 * Opens an explainer page in WebViewActivity when the link is tapped, passing a localized title
 * and a POST parameter string that describes the device, OS, app build and screen orientation. The
 * values are concatenated as they are into a query-style string.
 */
package unnamed;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.view.View;

import com.belroria.blue.Blue;
import com.belroria.blue.R;
import com.belroria.blue.activity.WebViewActivity;

public class LearnMoreClickListener implements View.OnClickListener  {

    public final LearnMoreBinder binder;
    public final StringResolver strings;

    public LearnMoreClickListener(LearnMoreBinder activity, StringResolver strings) {
        this.binder = activity;
        this.strings = strings;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(binder.activity, WebViewActivity.class);
        intent.setData(Uri.parse("http://app.example//notifications-explained/"));
        intent.putExtra("TITLE", strings.getString("push_options", R.string.push_options));
        DeviceInfo deviceInfo = Blue.getDeviceInfo();
        // Cached device info is rebuilt when its app version code is zero or less, or differs from
        // the running build.
        if (deviceInfo.getAppVersionCode() <= 0 || deviceInfo.getAppVersionCode() != Blue.getBuild()) {
            deviceInfo = AccountReauthHelper.buildDeviceInfo();
        }
        String osVersion = "N/A";
        String appVersionString = "";
        String orientation = "undefined";
        // The lookups run in order, so a failure keeps the defaults of every value not yet
        // assigned; for example, if getPackageInfo throws, osVersion is already set but the app
        // version stays empty and the orientation stays "undefined".
        try {
            osVersion = Build.VERSION.RELEASE;
            appVersionString = binder.activity.getPackageManager().getPackageInfo(binder.activity.getPackageName(), 0).versionName;
            // Any orientation other than landscape or portrait keeps "undefined".
            switch (binder.activity.getResources().getConfiguration().orientation) {
                case Configuration.ORIENTATION_LANDSCAPE:
                    orientation = "landscape";
                    break;
                case Configuration.ORIENTATION_PORTRAIT:
                    orientation = "portrait";
                    break;
            }
        } catch (Exception e) {
            // the defaults above are sent instead
        }
        String params = "source=bm_droid&d_man=" + Build.MANUFACTURER
                + "&d_mod=" + Build.MODEL
                + "&d_prd=" + Build.PRODUCT
                + "&os_api=" + deviceInfo.getOs()
                + "&os_ver=" + osVersion
                + "&v_bld=" + deviceInfo.getAppVersionCode()
                + "&v_ver=" + appVersionString
                + "&or=" + orientation;
        intent.putExtra("EXTRA_POST_PARAMS", params);
        binder.activity.startActivity(intent);
    }
}

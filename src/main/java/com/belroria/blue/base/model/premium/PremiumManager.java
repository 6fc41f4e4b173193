package com.belroria.blue.base.model.premium;

import android.content.Intent;
import android.net.Uri;

import org.json.JSONObject;

import unnamed.AppContext;

/**
 * The user's premium state. No store or server is queried here: the user has no premium and no
 * owned subscription, and the basic free plan counts no daily use.
 */
public class PremiumManager {

    public static PremiumManager instance;

    public int dailyCount;
    public int dailyLimit;

    public static synchronized PremiumManager getInstance() {
        if (instance == null) {
            instance = new PremiumManager();
        }
        return instance;
    }

    public boolean hasPremium() {
        return false;
    }

    public int getDailyCount() {
        return dailyCount;
    }

    public int getDailyLimit() {
        return dailyLimit;
    }

    public boolean isCountryAllowedBasic() {
        return false;
    }

    /**
     * The subscription the server knows as owned, with its "plan_id"; null when there is none.
     */
    public JSONObject getOwnedServerSubscription() {
        return null;
    }

    /**
     * Opens the store's subscription page for this app.
     */
    public Intent getManageSubscriptionsIntent() {
        String packageName = AppContext.get().getPackageName();
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/account/subscriptions?package=" + packageName));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /**
     * The server's name of a feature code ("gem" gives "GEM"); an unknown code is passed as is.
     */
    public static String mapFeatureToServerEnum(String featureCode) {
        FeatureEnum feature = FeatureEnum.fromCode(featureCode);
        return feature != null ? feature.name() : featureCode;
    }
}

package com.belroria.blue.base.model.premium;

import android.content.Intent;
import android.net.Uri;

import com.belroria.blue.Blue;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import unnamed.AppContext;
import unnamed.Message2;

/**
 * The user's premium state: the store purchases that passed verification (BillingManager through
 * PurchaseVerifier) and the subscription record the server sends with its assistant answer.
 */
public class PremiumManager {

    public static PremiumManager instance;

    public int dailyCount;
    public int dailyLimit;
    public List<Message2> verifiedPurchases = new ArrayList<>();
    public JSONObject serverSubscription;

    public static synchronized PremiumManager getInstance() {
        if (instance == null) {
            instance = new PremiumManager();
        }
        return instance;
    }

    public boolean hasPremium() {
        return !verifiedPurchases.isEmpty() || getOwnedServerSubscription() != null;
    }

    public void setVerifiedPurchases(List<Message2> purchases) {
        verifiedPurchases = new ArrayList<>(purchases);
    }

    /**
     * The server's answer to the assistant check: its daily figures and its subscription record.
     */
    public void onServerState(JSONObject state) {
        dailyCount = state.optInt("dailyCount");
        dailyLimit = state.optInt("dailyLimit");
        serverSubscription = state.optJSONObject("subscription");
    }

    public int getDailyCount() {
        return dailyCount;
    }

    public int getDailyLimit() {
        return dailyLimit;
    }

    public boolean isCountryAllowedBasic() {
        return Blue.isGemCountryCodeAllowedBasic();
    }

    /**
     * The subscription the server knows as owned, with its "plan_id"; null when there is none.
     */
    public JSONObject getOwnedServerSubscription() {
        if (serverSubscription == null || serverSubscription.optString("plan_id").isEmpty()
                || !serverSubscription.optBoolean("owned")) {
            return null;
        }
        return serverSubscription;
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

package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * The user's consent to features that send mail content away (such as a summary). Consent is kept
 * per feature in the app's preferences; request asks once through a ConsentDialog and answers at
 * once when the feature was accepted before.
 */
public class FeatureConsent {
    public static final String PREFS_NAME = "feature_consent";
    public static FeatureConsent instance;

    /** The feature asked about last; markAccepted records the consent for it. */
    public String pendingFeature;

    public static synchronized FeatureConsent getInstance() {
        if (instance == null) {
            instance = new FeatureConsent();
        }
        return instance;
    }

    public SharedPreferences getPreferences() {
        Context context = AppContext.get();
        return context == null ? null : context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public boolean isAccepted(String feature) {
        SharedPreferences prefs = getPreferences();
        return prefs != null && feature != null && prefs.getBoolean(feature, false);
    }

    /** Records that the user accepted the feature asked about last. */
    public void markAccepted() {
        SharedPreferences prefs = getPreferences();
        if (prefs != null && pendingFeature != null) {
            prefs.edit().putBoolean(pendingFeature, true).apply();
        }
    }

    /**
     * Tells listener true at once for a feature accepted before. Otherwise the dialog asks; a
     * decline (or no activity to ask in) tells listener false and runs onDeclined.
     */
    public void request(Activity activity, final ConsentDialog.ResultListener listener, final Runnable onDeclined, String feature) {
        pendingFeature = feature;
        if (isAccepted(feature)) {
            listener.onResult(true);
            return;
        }
        if (activity == null || activity.isFinishing()) {
            listener.onResult(false);
            if (onDeclined != null) {
                onDeclined.run();
            }
            return;
        }
        ConsentDialog.show(activity, feature, new ConsentDialog.ResultListener() {
            @Override
            public void onResult(boolean accepted) {
                listener.onResult(accepted);
                if (!accepted && onDeclined != null) {
                    onDeclined.run();
                }
            }
        });
    }
}

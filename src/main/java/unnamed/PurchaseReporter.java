/*
 * Reports finished store purchases for the first configured mail account and records success or
 * failure in analytics. It can also block the app with a dialog. addPurchase builds a purchase
 * record, turns it into JSON and posts it through InfraBridge on the shared thread pool.
 * addPurchaseWithPlan sends a fuller record through a JavaScript call on the web view host and
 * then writes a local purchase log. Both return silently when the message is null or the first
 * account has no email.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;

import com.belroria.blue.Blue;
import com.belroria.blue.BluePreferences;
import com.belroria.blue.R;
import com.belroria.blue.base.model.umg.PurchasesViewEntity;

import java.util.List;

import org.apache.commons.lang.mutable.MutableObject;
import org.json.JSONException;

public class PurchaseReporter {
    /**
     * Does nothing with any of its arguments.
     */
    public static void ignoreResult(final boolean result, final SettingsSync.Callback callback, final boolean usingSimulation) {
    }

    /**
     * Ignores its arguments and always returns the default response.
     */
    public static ApiResponse2 defaultResult(final Boolean old, final Boolean isAdmin, final Boolean includedInPaidAppAccess, final MutableObject redirectTo) {
        return ApiResponse2.defaultResponse();
    }

    /**
     * m's product id list must not be empty, because its first entry is read both here and in the
     * background task.
     */
    public static void addPurchase(final Message2 m) {
        String message = "addPurchase " + m;
        if (m == null) {
            return;
        }

        String email = null;
        // Only the first account's email is used, even when there are several accounts.
        final List<MailAccount> accounts = BluePreferences.getPreferences(AppContext.get()).getAccounts();
        if (accounts != null && accounts.size() > 0) {
            final MailAccount account = accounts.get(0);
            if (account != null) {
                email = account.getEmail();
            }
        }
        if (StringUtils.isEmpty(email)) {
            return;
        }

        final PurchasesViewEntity purchase = new PurchasesViewEntity();
        purchase.setUid(Blue.getBlueUserId());
        purchase.setEmail(email);
        purchase.setBrand("AH");
        purchase.setdType(1);
        purchase.setBuild(Blue.getBuild());
        purchase.setPurchaseItemId((String) m.getProductIds().get(0));
        purchase.setOrigStoreResult(m.getOrigStoreResult());

        final String json = WebViewHost.toJson(purchase);
        String jsonMessage = "addPurchase " + json;
        // The network call runs on a pool thread, not on the caller's thread, and the outcome is
        // logged there.
        Blue.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                final ApiResponse2 result = InfraBridge.addPurchase(Blue.getBlueUserId(), json);
                // Only status 200 counts as success. Any other status is logged as a failure
                // together with the response's error.
                if (result.statusCode == 200) {
                    AnalyticsLogger.onPurchaseAdded((String) m.getProductIds().get(0));
                } else {
                    AnalyticsLogger.onPurchaseFailed((String) m.getProductIds().get(0), result.error);
                }
            }
        });
    }

    public static void addPurchaseWithPlan(final Message2 m, final Product pp) {
        String message = "addPurchase " + m;
        if (m == null) {
            return;
        }

        String email = null;
        final List<MailAccount> accounts = BluePreferences.getPreferences(AppContext.get()).getAccounts();
        if (accounts != null && accounts.size() > 0) {
            final MailAccount account = accounts.get(0);
            if (account != null) {
                email = account.getEmail();
            }
        }
        if (StringUtils.isEmpty(email)) {
            return;
        }

        // The JavaScript method path embeds the user id inside the app[...] selector.
        final String metheod = String.format("app['%s'].umg_applet.addPurchase", Integer.valueOf(Blue.getBlueUserId()));
        try {
            final PurchasesViewEntity purchase = new PurchasesViewEntity();
            purchase.setUid(Blue.getBlueUserId());
            purchase.setEmail(email);
            String emailMessage = "addPurchase email " + email;
            purchase.setBrand("AH");
            purchase.setdType(1);
            purchase.setBuild(Blue.getBuild());
            // This variant reads the purchase item id list instead of the product ids. That list
            // must not be empty.
            purchase.setPurchaseItemId((String) m.getPurchaseItemIdList().get(0));
            purchase.setOrigStoreResult(m.getOrigStoreResult());
            purchase.setCountryCode(GemManager.getCountryCode());
            // Without a product, the base plan and offer ids are left unset.
            if (pp != null) {
                purchase.setBasePlanId(pp.getBasePlanId());
                purchase.setOfferId(pp.getOfferId());
            }

            final String json = WebViewHost.toJson(purchase);
            String jsonMessage = "addPurchase " + json;
            String sendMessage = "addPurchase: " + json;
            WebViewHost.getInstance().getLoader().callJsStringified(new HttpClient2.ResponseListener() {
                @Override
                public void onResponse(int responseCode, String contents, String error) {
                    if (responseCode == 200) {
                        AnalyticsLogger.onPurchaseAdded((String) m.getPurchaseItemIdList().get(0));
                    } else {
                        AnalyticsLogger.onPurchaseFailed((String) m.getPurchaseItemIdList().get(0), error);
                    }
                }
            }, metheod, json, true);
            String calledMessage = "addPurchase: called " + json;
            // The log entry is written as soon as the call is issued, not after the response
            // arrives.
            PurchaseLogger.logPurchase((String) m.getPurchaseItemIdList().get(0), email, m.getOrigStoreResult());
        } catch (JSONException e) {
            AnalyticsLogger.logException(e);
        }
    }

    /**
     * Sets the force-lock flag before the dialog is shown. The dialog has no buttons and cannot be
     * cancelled, so back presses and outside touches do not close it.
     */
    public static void forceLockApp(final Context context) {
        Blue.setsShouldForceLockApp(true);

        final StringResolver strings = StringResolver.getInstance();
        new AlertDialog.Builder(context)
                .setTitle(strings.getString("force_lock_from_app_title", R.string.force_lock_from_app_title))
                .setMessage(strings.getFormattedString("force_lock_from_app_content",
                        R.string.force_lock_from_app_content, strings.getLocale()))
                .setCancelable(false)
                .show();
    }
}

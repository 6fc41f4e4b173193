/*
 * Turns a push-message bundle into a request describing a change to one mail message, then handles
 * it for the matching account. parse reads and validates the bundle fields, and findAccount looks
 * up the account by its registration id. process checks version, staging and account before
 * reporting the change to analytics.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;

import com.belroria.blue.Blue;
import com.belroria.blue.BluePreferences;
import com.belroria.blue.activity.MessageReference;

import java.util.List;

import org.json.JSONObject;

public class MailUpdateRequest {
    public final int accountId;
    public final String uid;
    public final boolean staging;
    public final long timestamp;
    /**
     * Defaults to 1 when the bundle's version is missing or unparsable; process ignores any
     * request above 1.
     */
    public int version;
    public Bundle extras;

    public MailUpdateRequest(int version, int accountId, String uid, boolean staging, long timestamp, Bundle extras) {
        this.version = version;
        this.accountId = accountId;
        this.uid = uid;
        this.staging = staging;
        this.timestamp = timestamp;
        this.extras = extras;
    }

    public static MailUpdateRequest parse(Bundle data) throws BundleParseException {
        int version = 1; //default
        try {
            // For example, a version of "2" parses to 2, while "abc" throws and leaves the default
            // 1.
            version = Integer.valueOf(data.getString("version", Integer.toString(1)));
        } catch (Exception ignore) {
            //version='1' by default
        }
        try {
            int accountId = Integer.valueOf(data.getString("accountId"));
            String mail = data.getString("mail");
            JSONObject jsonObject = new JSONObject(mail);
            String uid = jsonObject.getString("uid");
            String stagingRaw = data.getString("staging");
            boolean staging;
            // A missing or empty staging value counts as false; otherwise only a case-insensitive
            // "true" gives true.
            if (StringUtils.isEmpty(stagingRaw)) {
                staging = false;
            } else {
                staging = Boolean.parseBoolean(stagingRaw);
            }
            long timestamp = Long.valueOf(data.getString("timestamp"));
            // The whole bundle is kept as extras so it can be sent with the wrong-version report.
            return new MailUpdateRequest(version, accountId, uid, staging, timestamp, data);
        } catch (Exception e) {
            // Any failure, such as a missing accountId, malformed mail JSON or a non-numeric
            // timestamp, becomes a BundleParseException.
            throw new BundleParseException(e);
        }
    }

    public static boolean isModifiedEvent(String event) {
        boolean modified = false;
        // Returns true only for the exact string "mail.modified"; a null event gives false.
        modified = modified || "mail.modified".equals(event);
        modified = modified || "mail.modified".equals(event);
        return modified;
    }

    public final MailAccount findAccount(Context context, int accountId) {
        MailAccount[] accounts = BluePreferences.getPreferences(context).getAccountArray();
        if (accounts == null) {
            return null;
        }
        for (MailAccount account : accounts) {
            // Returns the first account whose registration id matches, or null when none does or
            // the array is null.
            if (account.getUserRegAccountId() == accountId) {
                return account;
            }
        }
        return null;
    }

    public void process(Context context) throws MessagingException {
        if (version > 1) {
            AnalyticsLogger.reportSystemPushWrongVersion(extras);
            return;
        }

        if (staging) {
            boolean debug = Blue.BLUE_DEBUG;
            return; //don't support staging by now
        }

        MailAccount account = findAccount(context, accountId);
        if (account == null) {
            AnalyticsLogger.reportFlagPushWrongAccount(accountId, staging, "unknown");
            return;
        }

        MailController mailController = MailController.getInstance(AppContext.getContext());
        MessageCollection cache = mailController.getMessageCache(account, null);
        if (cache != null) {
            List<MessageReference> messageReferences = cache.getMessageReferences();
            if (messageReferences != null) {
                for (MessageReference messageReference : messageReferences) {
                    if (uid.equals(messageReference.uid)) {
                        break;
                    }
                }
            }
        }

        // This report is sent for every request that passes the version, staging and account
        // checks.
        AnalyticsLogger.reportFlagChangePushReceived(Integer.toString(accountId), uid, account, staging, timestamp);
    }
}

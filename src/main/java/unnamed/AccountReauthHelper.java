/*
 * Drives re-authentication of mail accounts. A prompt dialog leads to launchAccountSetup, which
 * opens a Google, Office 365, Outlook or Yahoo OAuth screen, or else a password dialog;
 * finishReauth then marks the account valid, resyncs its inbox and clears the re-auth state.
 * Static fields carry state between these steps: reauthInProgress stops a second prompt for the
 * same account UUID, while reauthAccount and magicSyncMode hold the account being handled until
 * finishReauth resets them. The password path updates the server on an AsyncTask and reports to
 * the magic sync component and the event bus. Standalone helpers build device info and
 * installed-app and server-settings JSON, attach JSON request bodies, lazily create two
 * single-thread executors and guess a provider name from a string.
 */
package unnamed;

import org.greenrobot.eventbus.EventBus;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.belroria.blue.Blue;
import com.belroria.blue.BluePreferences;
import com.belroria.blue.R;
import com.belroria.blue.activity.setup.AccountSetupOAuthGoogleV2;
import com.belroria.blue.activity.setup.AccountSetupOAuthOffice365;
import com.belroria.blue.activity.setup.AccountSetupOAuthOutlook;
import com.belroria.blue.activity.setup.AccountSetupOAuthYahoo;
import com.belroria.blue.infra.models.InfraAccount;
import com.belroria.blue.infra.models.UserDetails;
import com.belroria.blue.webview.MagicSyncComponent;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helper class to handle reauthentication for accounts.
 */
public class AccountReauthHelper {

    /**
     * Lock for synchronizing resources.
     */
    public static final Object lock = new Object();

    /**
     * Map to track if a reauthentication is in progress for an account.
     */
    public static final Map<String, Boolean> reauthInProgress = new ConcurrentHashMap<>();

    /**
     * Executor for background tasks.
     */
    public static Executor executor;

    /**
     * Executor for single-thread background tasks.
     */
    public static Executor backgroundExecutor;

    /**
     * Account that is being reauthenticated.
     */
    public static MailAccount reauthAccount;

    /**
     * Indicates if magic sync mode is active.
     */
    public static boolean magicSyncMode;

    /**
     * Flag that is read and cleared by {@link #consumeInstalledAppsFlag()}.
     */
    public static final AtomicBoolean installedAppsPending = new AtomicBoolean(false);

    /**
     * Shows a reauthentication dialog for the given account.
     *
     * @param account         The account to reauthenticate.
     * @param isPush          Indicates if this is for push notifications.
     * @param forceReauth     Not used by this method.
     * @param fallbackContext Fallback context if activity holder is unavailable.
     */
    public static void showReauthDialog(MailAccount account, boolean isPush, boolean forceReauth,
                                        Context fallbackContext) {
        if (account == null) {
            return;
        }

        // Check if reauthentication is already in progress
        Boolean inProgress = reauthInProgress.get(account.getUuid());
        // The map holds no entry for an account that was never prompted, so only an explicit true
        // blocks the dialog; two calls for the same UUID therefore show one dialog until the flag
        // is removed.
        if (inProgress != null && inProgress) {
            return;
        }

        ActivityHolder holder = ActivityHolder.getInstance();
        // With no current activity the method returns before the flag is set, so a later call for
        // the same account can still prompt.
        if (holder == null || holder.getCurrentActivity() == null) {
            return;
        }

        WeakReference<Activity> activityRef = holder.getCurrentActivity();
        // The flag is set only after the activity check passes, so an early return leaves no entry
        // behind. In this class, the dialog's Cancel button removes it, and so does
        // clearReauthState, which skips suspended accounts.
        reauthInProgress.put(account.getUuid(), true);

        // Retrieve strings for the dialog
        String errorMessage = StringResolver.getInstance().getFormattedString("error_reauthenticate", R.string.error_reauthenticate);
        String message;
        String title;
        // Push wording fills in only the email, while the normal wording fills in both the email
        // and the resolved error text, and each variant has its own title.
        if (isPush) {
            message = StringResolver.getInstance().getFormattedString("reauth_account_for_push_text",
                    R.string.reauth_account_for_push_text, account.getEmail());
            title = StringResolver.getInstance().getString("reauthenticate_push_title",
                    R.string.reauthenticate_push_title);
        } else {
            message = StringResolver.getInstance().getFormattedString("reauth_account", R.string.reauth_account,
                    account.getEmail(), errorMessage);
            title = StringResolver.getInstance().getString("reauth_account_title",
                    R.string.reauth_account_title);
        }
        String actionText = StringResolver.getInstance().getString("reauth_account_action", R.string.reauth_account_action);

        // The activity behind the weak reference may already be collected; the dialog is then
        // built on fallbackContext instead.
        Activity activity = activityRef.get();
        new AlertDialog.Builder(activity != null ? activity : fallbackContext)
                .setMessage(message)
                .setTitle(title)
                .setNegativeButton(R.string.cancel, (dialog, which) -> reauthInProgress.remove(account.getUuid()))
                .setPositiveButton(actionText, (dialog, which) -> {
                    // The current activity is read again at click time, not taken from when the
                    // dialog opened, since the user may have moved on. If its referent is gone,
                    // startReauth gets null and launchAccountSetup returns without doing anything.
                    WeakReference<Activity> currentActivityRef = holder.getCurrentActivity();
                    if (currentActivityRef != null) {
                        startReauth(account, currentActivityRef.get(), false, false);
                    }
                    // Logged on every press, whether or not a setup screen was actually started.
                    AnalyticsLogger.logReauthenticatePressed();
                })
                .show();
    }

    /**
     * Initiates the reauthentication process for the given account.
     *
     * @param account     The account to reauthenticate.
     * @param activity    The activity initiating the reauthentication.
     * @param forceReauth Passed on to the setup launcher.
     * @param isPush      Passed on to the setup launcher.
     */
    public static void startReauth(MailAccount account, Activity activity, boolean forceReauth, boolean isPush) {
        startReauthWithOptions(account, activity, forceReauth, isPush, false, false);
    }

    /**
     * Starts reauthentication with specific options.
     *
     * @param account       The account to reauthenticate.
     * @param activity      The activity initiating the reauthentication.
     * @param forceReauth   Passed on to the setup launcher.
     * @param isPush        Passed on to the setup launcher.
     * @param isMagicSync   Passed on to the setup launcher.
     * @param magicSyncMode Stored as the current magic sync mode.
     */
    public static void startReauthWithOptions(MailAccount account, Activity activity, boolean forceReauth,
                                              boolean isPush, boolean isMagicSync, boolean magicSyncMode) {
        launchAccountSetup(account, activity, forceReauth, isPush, isMagicSync, magicSyncMode, false);
    }

    /**
     * Launches the appropriate setup activity based on the account provider.
     *
     * @param account       The account to reauthenticate.
     * @param activity      The activity initiating the reauthentication.
     * @param forceReauth   Not used by this method.
     * @param isPush        Not used by this method.
     * @param isMagicSync   Not used by this method.
     * @param magicSyncMode Stored as the current magic sync mode.
     * @param magicSyncFlow Indicates if the magic sync flow is used; the setup activity is then started for a result.
     */
    public static void launchAccountSetup(MailAccount account, Activity activity, boolean forceReauth,
                                          boolean isPush, boolean isMagicSync, boolean magicSyncMode,
                                          boolean magicSyncFlow) {
        if (account == null || activity == null) {
            return;
        }

        HashMap<String, Object> extras = new HashMap<>();
        // Both statics are set before any provider branch runs, including the password fallback,
        // and they stay set until finishReauth clears them.
        reauthAccount = account;
        AccountReauthHelper.magicSyncMode = magicSyncMode;

        // A login count of 0 or less gives true, for example a count of 0; it reaches
        // showPasswordDialog as its isReauth argument and then finishReauth.
        boolean useDefaultPassword = account.getLoginCount() <= 0;
        boolean isYahooAccount = account.isYahooOAuth();

        String oauthToken = null;

        // A Yahoo account with a stored OAuth token uses the Yahoo OAuth flow
        if (!isYahooAccount && "yahoo.com".equals(account.getDomain())) {
            String yahooToken = null;
            try {
                yahooToken = account.getOAuthToken();
            } catch (Exception ignored) {
            }
            if (!TextUtils.isEmpty(yahooToken)) {
                isYahooAccount = true;
            }
        }

        boolean isAolAccount = account.isAol();
        boolean useOffice365 = false;
        boolean useOutlook = false;
        // For Outlook or Office 365 provider accounts, any of a stored OAuth token, the OAuth flag
        // or an access token selects an OAuth screen. With none of them the account falls through
        // to the later checks and can end in the password dialog.
        if (account.getProvider() == InfraAccount.Provider.outlook || account.getProvider() == InfraAccount.Provider.office365) {
            try {
                oauthToken = account.getOAuthToken();
            } catch (Exception ignored) {
            }

            if (!TextUtils.isEmpty(oauthToken) || account.isOAuth() || !TextUtils.isEmpty(account.getAccessToken())) {
                // The domain decides between the two screens: outlook.com or exchange.com opens
                // the Outlook screen, and any other domain, such as example.org, opens the Office
                // 365 screen.
                if ("outlook.com".equals(account.getDomain()) || "exchange.com".equals(account.getDomain())) {
                    useOutlook = true;
                } else {
                    useOffice365 = true;
                }
            }
        }

        // Google OAuth is checked first, so it wins over the provider flags computed above.
        if (account.isGoogleOAuth()) {
            // Launch Google authentication
            Intent intent = new Intent(activity, AccountSetupOAuthGoogleV2.class);
            // With an empty email no extras are added at all, and the screen opens without an
            // account UUID.
            if (!TextUtils.isEmpty(account.getEmail())) {
                intent.putExtra("EXTRA_EMAIL", account.getEmail());
                // During the magic sync flow the reauthenticate extra is added only once Blue
                // reports magic sync finished.
                if (!magicSyncFlow || Blue.isMagicSyncFinished()) {
                    intent.putExtra("EXTRA_REAUTHENTICATE", true);
                }
                if (magicSyncFlow) {
                    intent.putExtra("magic_sync", true);
                }
                intent.putExtra("EXTRA_ACCOUNT", account.getUuid());
            }
            // In the magic sync flow each provider uses startActivityForResult with request code
            // 1211, so the calling activity gets the result; otherwise a plain start is used.
            if (magicSyncFlow) {
                activity.startActivityForResult(intent, 1211);
            } else {
                activity.startActivity(intent);
            }
        } else {
            if (isAolAccount) {
                // The result is not used
                "aol.com".equals(account.getDomain());
            }
            // The OAuth screens are tried in order Office 365, Outlook, Yahoo; an account that
            // matches none of them gets the password dialog.
            if (useOffice365) {
                // Launch Office 365 OAuth
                Intent intent = new Intent(activity, AccountSetupOAuthOffice365.class);
                intent.putExtra("EXTRA_REAUTHENTICATE", true);
                intent.putExtra("EXTRA_ACCOUNT", account.getUuid());
                intent.putExtra("EXTRA_EMAIL", account.getEmail());
                if (magicSyncFlow) {
                    intent.putExtra("magic_sync", true);
                }
                // A NullPointerException while starting the screen is logged under a provider tag
                // and not rethrown, which leaves the in-progress flag set.
                try {
                    if (magicSyncFlow) {
                        activity.startActivityForResult(intent, 1211);
                    } else {
                        activity.startActivity(intent);
                    }
                } catch (NullPointerException e) {
                    AnalyticsLogger.logException(e, "office_oauth");
                }
            } else if (useOutlook) {
                // Launch Outlook OAuth
                Intent intent = new Intent(activity, AccountSetupOAuthOutlook.class);
                intent.putExtra("EXTRA_REAUTHENTICATE", true);
                intent.putExtra("EXTRA_ACCOUNT", account.getUuid());
                intent.putExtra("EXTRA_EMAIL", account.getEmail());
                if (magicSyncFlow) {
                    intent.putExtra("magic_sync", true);
                }
                try {
                    if (magicSyncFlow) {
                        activity.startActivityForResult(intent, 1211);
                    } else {
                        activity.startActivity(intent);
                    }
                } catch (NullPointerException e) {
                    AnalyticsLogger.logException(e, "outlook_oauth");
                }
            } else if (isYahooAccount && "yahoo.com".equals(account.getDomain())) {
                // Launch Yahoo-specific OAuth
                Intent intent = new Intent(activity, AccountSetupOAuthYahoo.class);
                intent.putExtra("EXTRA_REAUTHENTICATE", true);
                intent.putExtra("EXTRA_ACCOUNT", account.getUuid());
                intent.putExtra("EXTRA_EMAIL", account.getEmail());
                if (magicSyncFlow) {
                    intent.putExtra("magic_sync", true);
                }
                try {
                    if (magicSyncFlow) {
                        activity.startActivityForResult(intent, 1211);
                    } else {
                        activity.startActivity(intent);
                    }
                } catch (NullPointerException e) {
                    AnalyticsLogger.logException(e, "yahoo_oauth");
                }
            } else {
                // Fall back to password-based authentication
                showPasswordDialog(account, activity, null, useDefaultPassword, extras, magicSyncMode, null, magicSyncFlow);
            }
        }
    }

    /**
     * Clears the reauthentication state for the given account.
     *
     * @param account The account to clear state for.
     */
    public static void clearReauthState(MailAccount account) {
        if (account == null) {
            return;
        }

        // Remove from reauth in-progress map unless the account is suspended
        if (!account.isSuspended()) {
            // Suspended accounts keep their in-progress flag, so showReauthDialog keeps returning
            // early for them until the dialog's Cancel removes it.
            reauthInProgress.remove(account.getUuid());
        }

        // Remove the in-app message stored under the account's key
        String messageKey = account.getUuid() + "/1";
        // The message key is the UUID followed by "/1", for example "abc" gives "abc/1".
        ActivityHolder holder = ActivityHolder.getInstance();
        InAppMessage message = holder.findMessage(messageKey);
        if (message != null) {
            holder.removeMessage(message);
        }
    }

    public static boolean needsDeviceUpdate(BluePreferences preferences) {
        return false;
    }

    public static void resetDeviceUpdateRetry(BluePreferences preferences) {
        // Nothing is changed unless the retry flag is on and hasAccountsNeedingRetry reports true
        // for the stored accounts.
        if (!Blue.isRetryDeviceUpdateSettings() || !hasAccountsNeedingRetry(preferences.getAccounts())) {
            return;
        }
        Blue.setRetryDeviceUpdateSettings(false);
        SharedPreferences.Editor editor = preferences.getSharedPreferences().edit();
        // Blue writes its settings into the editor, and commit then stores them synchronously on
        // the calling thread.
        Blue.save(editor);
        editor.commit();
    } // Resets the device update retry flag

    public static String buildInstalledAppsJson() {
        // Twitter and Facebook are checked through AppInstallChecker on the application context,
        // while the other apps are checked through UiUtils.
        boolean hasTwitter = AppInstallChecker.getInstance(AppContext.get()).isInstalled("com.twitter.android");
        boolean hasFacebook = AppInstallChecker.getInstance(AppContext.get()).isInstalled("com.facebook.katana");
        // Either of the two store package names counts as the Play Store being present.
        boolean hasPlayStore = UiUtils.isPackageInstalled("com.google.market") || UiUtils.isPackageInstalled("com.android.vending");
        boolean hasHuaweiAppMarket = UiUtils.isPackageInstalled("com.huawei.appmarket");
        boolean hasLinkedIn = UiUtils.isPackageInstalled("com.linkedin.android");
        boolean hasInstagram = UiUtils.isPackageInstalled("com.instagram.android");

        // Returns null when none of the six apps is installed, and then the sent flag is left
        // untouched.
        if (!hasInstagram && !hasTwitter && !hasFacebook && !hasPlayStore && !hasHuaweiAppMarket && !hasLinkedIn) {
            return null;
        }

        try {
            // The sent flag is set before the JSON is built, so it stays true even when a
            // JSONException makes the method return null.
            Blue.setInstalledAppsSent(true);
            JSONObject json = new JSONObject();
            JSONObject apps = new JSONObject();
            // Each installed app adds one short key set to true, and absent apps are left out. For
            // example, only the Play Store gives {"gp":true}.
            if (hasTwitter) {
                json.put("tw", true);
            }
            if (hasHuaweiAppMarket) {
                json.put("ag", true);
            }
            if (hasLinkedIn) {
                json.put("li", true);
            }
            if (hasFacebook) {
                json.put("fb", true);
            }
            if (hasPlayStore) {
                json.put("gp", true);
            }
            if (hasInstagram) {
                json.put("ig", true);
            }
            return json.toString();
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * The server base address that requests are built on.
     */
    public static String getBaseUrl() {
        return RequestConfig.DEFAULT_BASE_URL;
    }

    public static void attachJsonBody(org.apache.http.client.methods.HttpRequestBase request, JSONObject jsonBody)
            throws UnsupportedEncodingException {
        // Only requests that can carry an entity get the body; any other request type is returned
        // from unchanged, without an error.
        if (request instanceof org.apache.http.client.methods.HttpEntityEnclosingRequestBase) {
            org.apache.http.client.methods.HttpEntityEnclosingRequestBase enclosingRequest =
                    (org.apache.http.client.methods.HttpEntityEnclosingRequestBase) request;
            // The body is the JSON text encoded as UTF-8, and the content type is set to
            // application/json.
            StringEntity entity = new StringEntity(jsonBody.toString(), "UTF-8");
            entity.setContentType(new BasicHeader(org.apache.http.protocol.HTTP.CONTENT_TYPE, "application/json"));
            enclosingRequest.setEntity(entity);
        }
    }

    public static String getServerUri() {
        return Blue.getServerURI();
    }

    public static DeviceInfo buildDeviceInfo() {
        Context context = AppContext.get();
        BluePreferences preferences = BluePreferences.getPreferences(context);
        // A missing stored device id reads as -1, and that is sent as 0.
        long deviceId = preferences.getSharedPreferences().getLong("deviceId", -1);
        if (deviceId == -1) {
            deviceId = 0;
        }

        Calendar calendar = Calendar.getInstance();
        PackageManager packageManager = context.getPackageManager();
        String packageName = context.getPackageName();
        // The raw offset leaves out daylight saving and is truncated to whole hours; for example
        // +5:30 (19800000 ms) gives 5.
        long timezoneOffset = TimeUnit.HOURS.convert(calendar.getTimeZone().getRawOffset(), TimeUnit.MILLISECONDS);
        String language = Locale.getDefault().toString();
        // The version code stays -1 if the package manager cannot find this app's own package.
        int appVersionCode = -1;
        try {
            appVersionCode = packageManager.getPackageInfo(packageName, 0).versionCode;
        } catch (PackageManager.NameNotFoundException ignored) {
        }

        int apiLevel = Build.VERSION.SDK_INT;

        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // A stored real country code takes priority, and the network country from TelephonyManager
        // is used only when it is empty.
        String countryCode = !TextUtils.isEmpty(Blue.getRealCountryCode()) ? Blue.getRealCountryCode() :
                telephonyManager.getNetworkCountryIso();

        // The sixth argument is always an empty string.
        return new DeviceInfo(deviceId, timezoneOffset, language, appVersionCode, apiLevel, "", countryCode);
    }

    public static String buildServerSettingsJson(JSONObject serverResponse, JSONObject accountDetails) {
        try {
            // Both protocols.incoming and protocols.outgoing must be present; any missing object
            // or key throws JSONException, and the method then returns null.
            JSONObject incomingProtocolSettings = serverResponse.getJSONObject("protocols").getJSONObject("incoming");
            JSONObject outgoingProtocolSettings = serverResponse.getJSONObject("protocols").getJSONObject("outgoing");

            JSONObject settingsJson = new JSONObject();

            JSONObject incomingDetails = new JSONObject();
            // getString turns numeric values such as a port into strings, so every field is
            // written as text.
            incomingDetails.put("authentication", incomingProtocolSettings.getString("incoming_auth_type"))
                    .put("hostname", incomingProtocolSettings.getString("incoming_host"))
                    .put("port", incomingProtocolSettings.getString("incoming_port"))
                    .put("username", incomingProtocolSettings.getString("incoming_username"))
                    .put("type", incomingProtocolSettings.getString("incoming_protocol"))
                    .put("accountDetails", accountDetails)
                    .put("socketType", incomingProtocolSettings.getString("incoming_conn_security"));

            JSONObject outgoingDetails = new JSONObject();
            outgoingDetails.put("authentication", outgoingProtocolSettings.getString("outgoing_auth_type"))
                    .put("hostname", outgoingProtocolSettings.getString("outgoing_host"))
                    .put("port", outgoingProtocolSettings.getString("outgoing_port"))
                    .put("username", outgoingProtocolSettings.getString("outgoing_username"))
                    .put("type", outgoingProtocolSettings.getString("outgoing_protocol"))
                    .put("accountDetails", accountDetails)
                    .put("socketType", outgoingProtocolSettings.getString("outgoing_conn_security"));

            // The result has the shape {"incoming":{...},"outgoing":{...}}, and both sides share
            // the same accountDetails object.
            settingsJson.put("incoming", incomingDetails);
            settingsJson.put("outgoing", outgoingDetails);
            return settingsJson.toString();
        } catch (JSONException e) {
            return null;
        }
    }

    public static boolean hasAccountsNeedingRetry(Collection<MailAccount> accounts) {
        return false;
    }

    public static boolean hasAccountsToRefresh(Collection<MailAccount> accounts) {
        return false;
    }

    public static boolean matchAccounts(Map<String, SenderAccount> serverAccounts, Map<String, SenderAccount> localAccounts,
                                        List<MailAccount> validAccounts, Map<String, Set<String>> inactiveAccounts,
                                        boolean useLocal, String email) {
        return matchAccountMaps(serverAccounts, localAccounts, validAccounts, inactiveAccounts, null, useLocal, email);
    }

    public static boolean matchAccountMaps(Map<String, SenderAccount> serverAccounts, Map<String, SenderAccount> localAccounts,
                                           List<MailAccount> validAccountList, Map<String, Set<String>> inactiveAccountMap,
                                           Set<String> unused, boolean useLocal, String email) {
        return false;
    }

    public static boolean isEnabled(boolean mailEnabled, boolean newMailEnabled) {
        return true;
    }

    public static boolean appendAccountInfo(MailAccount account, StringBuilder sb, boolean includeDetails) {
        return false;
    }

    public static boolean appendAccountStatus(MailAccount account, StringBuilder sb, boolean includeDetails) {
        return false;
    }

    public static Executor getExecutor() {
        // Double-checked creation on the shared lock makes one single-thread executor on the first
        // call, so tasks on it run one at a time in submission order.
        if (executor == null) {
            synchronized (lock) {
                if (executor == null) {
                    executor = Executors.newSingleThreadExecutor();
                }
            }
        }
        return executor;
    }

    public static Executor getBackgroundExecutor() {
        // Kept apart from the main executor, so background tasks never queue behind its tasks,
        // though they too run one at a time.
        if (backgroundExecutor == null) {
            synchronized (lock) {
                if (backgroundExecutor == null) {
                    backgroundExecutor = Executors.newSingleThreadExecutor();
                }
            }
        }
        return backgroundExecutor;
    }

    public static MailAccount getReauthAccount() {
        return reauthAccount;
    }

    public static boolean isMagicSyncMode() {
        return magicSyncMode;
    }

    public static AtomicBoolean getInstalledAppsFlag() {
        return installedAppsPending;
    }

    public static boolean consumeInstalledAppsFlag() {
        AtomicBoolean pending = getInstalledAppsFlag();
        // getAndSet returns true and clears the flag in one atomic step, so after a set only one
        // caller, even among concurrent ones, sees true.
        return pending != null && pending.getAndSet(false);
    }

    public static void showPasswordDialog(MailAccount account, Activity activity, String reason, boolean isReauth,
                                          Map<String, Object> keys, boolean magic, String extra, boolean magicSync) {
        if (activity == null || account == null) {
            return;
        }

        // The dialog is built on the UI thread, so this method may be called from any thread.
        activity.runOnUiThread(() -> {
            EditText passwordInput = new EditText(activity);
            passwordInput.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
            passwordInput.setInputType(129);
            // The stored password is pre-filled only when it is not empty or whitespace only.
            if (!TextUtils.isEmpty(account.getPassword()) && !TextUtils.isEmpty(account.getPassword().trim())) {
                passwordInput.setText(account.getPassword());
            }

            StringResolver stringResolver = StringResolver.getInstance();
            new AlertDialog.Builder(activity)
                    .setTitle(stringResolver.getString("account_edit_password", R.string.account_edit_password))
                    .setView(passwordInput)
                    .setOnCancelListener(dialog -> {
                        // Dismissing with back reports failure to magic sync only in the magic
                        // sync flow, while the OK and Cancel buttons below report failure in every
                        // flow.
                        if (magicSync) {
                            MagicSyncComponent.deliverSuccess(activity, false);
                        }
                    })
                    .setPositiveButton(stringResolver.getString("okay_action", R.string.okay_action),
                            (dialog, which) -> {
                                // Missing text or an empty entry reports failure and closes the
                                // dialog without calling the server or clearing the re-auth state.
                                if (passwordInput == null || passwordInput.getText() == null) {
                                    MagicSyncComponent.deliverSuccess(activity, false);
                                    dialog.dismiss();
                                    return;
                                }

                                String enteredPassword = passwordInput.getText().toString();
                                if (TextUtils.isEmpty(enteredPassword)) {
                                    MagicSyncComponent.deliverSuccess(activity, false);
                                    dialog.dismiss();
                                    return;
                                }

                                // The progress dialog stays up until onPostExecute dismisses it,
                                // whatever the outcome.
                                final ProgressDialog progressDialog = ProgressDialog.show(activity,
                                        StringResolver.getInstance().getString("password_change_title", R.string.password_change_title),
                                        StringResolver.getInstance().getString("password_change_message", R.string.password_change_message));
                                new AsyncTask<Void, Void, Boolean>() {
                                    @Override
                                    public Boolean doInBackground(Void... params) {
                                        // The update sends the username from the account's stored
                                        // credentials with the new password, and it runs on the
                                        // thread pool rather than the UI thread.
                                        UserDetails userDetails = new UserDetails(account.getInfraAccount()._wireRep.credentials.username, enteredPassword);
                                        ApiResponse2 response = InfraBridge.updatePassword(account.getInfraId(), userDetails);
                                        boolean success = false;
                                        try {
                                            // Success is the body's "success" boolean. An
                                            // unparsable body or a missing key counts as failure,
                                            // and the response is then not delivered to magic
                                            // sync.
                                            success = new JSONObject(response.body).getBoolean("success");
                                            MagicSyncComponent.deliverResponse(activity, response);
                                        } catch (JSONException ignored) {
                                        }
                                        return success;
                                    }

                                    @Override
                                    public void onPostExecute(Boolean success) {
                                        // Runs on the UI thread after the server call, and it
                                        // takes the password path through to the end of the
                                        // re-auth state.
                                        progressDialog.dismiss();
                                        String message = success ?
                                                stringResolver.getString("password_change_success", R.string.password_change_success) :
                                                stringResolver.getString("password_change_failure", R.string.password_change_failure);

                                        boolean needsPasswordSupport = false;
                                        if (success) {
                                            // finishReauth runs first, so the state checks below
                                            // see the account as finishReauth left it, with
                                            // statics cleared and the inbox sync already
                                            // requested.
                                            finishReauth(account, activity, reason, isReauth, keys, magic, extra);
                                            // The OK handler already returned on empty input, so
                                            // this depends only on whether the account has an
                                            // OAuth token.
                                            needsPasswordSupport = TextUtils.isEmpty(account.getOAuthToken()) && !TextUtils.isEmpty(enteredPassword);
                                            if (needsPasswordSupport) {
                                                account.setStatus(MailAccount.StatusBarEvent.CHECKING_MAIL);
                                                MailAccount.AccountState state = account.getAccountState();
                                                if (state == MailAccount.AccountState.PERMANENT_AUTH_ERROR ||
                                                        state == MailAccount.AccountState.AUTHENTICATION_ERROR ||
                                                        state == MailAccount.AccountState.SERVER_REGISTRATION_ERROR) {
                                                    if (account.isSuspended()) {
                                                        ShortcutHelper.updateShortcuts(AppContext.get(), account, true);
                                                        AccountCacheManager.getInstance().remove(account);
                                                    }
                                                    account.setAccountState(MailAccount.AccountState.VALID);
                                                    Blue.sForceAccountsRefresh = true;
                                                    AnalyticsLogger.reportAccountStateChanged(account, state, MailAccount.AccountState.VALID, "Re-authenticated account", null);
                                                }
                                            }
                                            if (needsPasswordSupport) {
                                                MailController controller = MailController.getInstance(AppContext.get());
                                                controller.notifyAccountsChanged(Arrays.asList(account));
                                                controller.synchronizeMailbox(account, account.getInboxFolderName(), null, null);
                                            }
                                        }

                                        // State is cleared on both success and failure, so a later
                                        // prompt for the account can show again, unless the
                                        // account is suspended.
                                        AccountReauthHelper.clearReauthState(account);
                                        new AlertDialog.Builder(activity)
                                                .setTitle(stringResolver.getString("account_edit_password", R.string.account_edit_password))
                                                .setMessage(message)
                                                .setPositiveButton(stringResolver.getString("okay_action", R.string.okay_action),
                                                        (d, w) -> d.dismiss())
                                                .show();
                                        // Dismisses the password dialog only after the result
                                        // dialog is shown, and the event tells subscribers the
                                        // account has changed.
                                        dialog.dismiss();
                                        EventBus.getDefault().post(new AccountChangedEvent());
                                    }
                                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[]{null, null});
                            }).setNegativeButton(stringResolver.getString("cancel_action", R.string.cancel_action), (dialog, which) -> {
                                // Cancel clears the re-auth state and reports failure to magic
                                // sync in every flow.
                                dialog.dismiss();
                                AccountReauthHelper.clearReauthState(account);
                                MagicSyncComponent.deliverSuccess(activity, false);
                            }).show();
        });
    }

    public static boolean hasPendingChanges(MailAccount account) {
        return account.hasPendingChanges();
    }

    public static boolean hasMissingSetting(String setting, StringBuilder sb) {
        return false;
    }

    /**
     * Ends a re-authentication that the password dialog ran (whatever its outcome).
     */
    public static void finishReauth(MailAccount account) {
        // Uses the application context with the reason "password_dialog", isReauth true and no
        // schedule, extra or magic flag.
        finishReauth(account, AppContext.get(), "password_dialog", true, null, false, null);
    }

    public static void finishReauth(MailAccount account, Context context, String reason, boolean isReauth,
                                    Map<String, Object> schedule, boolean magic, String extra) {
        // A password dialog that added a new account has no account to re-authenticate.
        if (account == null) {
            return;
        }
        // The sticky post also reaches subscribers that register later, and a plain post of the
        // same event type follows once the state is updated.
        EventBus.getDefault().postSticky(new AccountChangedEvent());

        MailAccount.AccountState accountState = account.getAccountState();
        // Any of the three error states, or the account's own needsReauthentication, resets the
        // account to VALID and saves it. An account already valid skips this block, but it is
        // still synced and cleared below.
        if (accountState == MailAccount.AccountState.PERMANENT_AUTH_ERROR ||
                accountState == MailAccount.AccountState.AUTHENTICATION_ERROR ||
                accountState == MailAccount.AccountState.SERVER_REGISTRATION_ERROR ||
                account.needsReauthentication()) {
            // Suspended accounts also get their shortcuts updated and are removed from the account
            // cache before becoming valid.
            if (account.isSuspended()) {
                ShortcutHelper.updateShortcuts(context, account, true);
                AccountCacheManager.getInstance().remove(account);
            }
            account.setAccountState(MailAccount.AccountState.VALID);
            Blue.sForceAccountsRefresh = true;
            AnalyticsLogger.reportAccountStateChanged(account, accountState, MailAccount.AccountState.VALID, "Re-authenticated account", reason);
            account.save(BluePreferences.getPreferences(AppContext.get()));
        }

        // The sync is requested for every account that reaches this point, whatever its earlier
        // state.
        MailController controller = MailController.getInstance(AppContext.get());
        EventBus.getDefault().post(new AccountChangedEvent());
        controller.notifyAccountsChanged(Arrays.asList(account));
        controller.synchronizeMailbox(account, account.getInboxFolderName(), null, null);

        // The statics are reset last, so reauthAccount and magicSyncMode still hold this account's
        // values while the steps above run.
        clearReauthState(account);
        reauthAccount = null;
        magicSyncMode = false;
    }

    /**
     * Prompts the user to reauthenticate an account.
     *
     * @param account The account to reauthenticate.
     * @param context Fallback context if activity holder is unavailable.
     */
    public static void promptReauth(MailAccount account, Context context) {
        // Prompts with the non-push wording and forceReauth set to true.
        showReauthDialog(account, false, true, context);
    }

    public static void promptReauthPush(MailAccount account, Context context) {
        // Passes isPush as false, so this prompt also shows the non-push wording.
        showReauthPushDialog(account, false, context);
    }

    public static void showReauthPushDialog(MailAccount account, boolean isPush, Context context) {
        showReauthDialog(account, isPush, false, context);
    }

    public static String getDeviceId() {
        if (AppContext.get() == null) {
            return null;
        }

        // A value of -1 means not yet checked. The result is then worked out once from the model
        // and device names and stored as 1 or 0, so later calls skip this check.
        if (Blue.isSimulator() == -1) {
            String model = android.os.Build.MODEL;
            String device = android.os.Build.DEVICE;
            if ((model != null && model.equals("google_sdk")) ||
                    (device != null && device.startsWith("vbox86"))) {
                Blue.setIsSimulator(1);
            } else {
                Blue.setIsSimulator(0);
            }
        }

        // A device found to be a simulator, for example one with model "google_sdk", gets
        // "simulator" instead of the vendor id.
        if (Blue.isSimulator() == 1) {
            return "simulator";
        } else {
            return Blue.getDeviceVendorId();
        }
    }

    public static void handleValidationResponse(ApiResponse2 response, String accountId, Context context) {
        try {
            // Only a 200 status with a non-empty body is read; any other response leaves the
            // account state unchanged.
            if (response.statusCode == 200 && !TextUtils.isEmpty(response.body)) {
                JSONObject json = new JSONObject(response.body);
                // A false or missing "success" leaves the state unchanged, and a missing key
                // throws JSONException, which is ignored.
                if (json.getBoolean("success")) {
                    BluePreferences.getPreferences(context)
                            .getAccount(accountId)
                            .setAccountState(MailAccount.AccountState.VALID);
                }
            }
        } catch (JSONException ignored) {
        }
    }

    /**
     * Determines the provider name from the given string.
     *
     * @param accountId The string to inspect.
     * @return The provider name (e.g., "gmail", "icloud", "other").
     */
    public static String detectProviderName(String accountId) {
        // A null string gives "other".
        if (accountId == null) {
            return "other";
        }

        String provider = "other";
        // Checks run in this order and the first match wins. For example "outlook.office365.com"
        // gives "office365", because that check comes before the one for "outlook.com".
        if (accountId.contains("gmail.com")) {
            provider = "gmail";
        } else if (accountId.contains("mail.me.com")) {
            provider = "icloud";
        } else if (accountId.contains("office365.com")) {
            provider = "office365";
        } else if (accountId.contains("outlook.com")) {
            provider = "outlook";
        } else if (accountId.contains("aol.com")) {
            provider = "aol";
        } else if (accountId.contains("yahoo.com")) {
            provider = "yahoo";
        }

        return provider;
    }
}

/*
 * Implements the host side of many library callback interfaces in one class, routing each call to
 * app-wide services. Account questions read BluePreferences through AppContext.get(); analytics
 * calls go to AnalyticsLogger; exceptions go to Blue.notifyException; network questions go to
 * ConnectivityManager. No fields are kept, so every method reads the current singletons on each
 * call and calls need no order. Apart from isNetworkConnected, methods that reach AppContext.get()
 * do not check it for null, so they expect the application context to exist.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.http.SslCertificate;
import android.os.AsyncTask;

import com.belroria.blue.Blue;
import com.belroria.blue.BluePreferences;
import com.belroria.blue.R;
import com.belroria.blue.activity.MessageList;

import java.io.File;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class BlueHostCallbacks implements AccountCallbacks, Notice, ConnectivityCallbacks, ErrorCallback, SetupCallbacks, StorageCallbacks, Session, ModuleHost.Callbacks, AnalyticsCallbacks, NetworkInfoProvider, LabelProvider, MarkerInterface, ProgressListener {

    /**
     * The map is passed to Blue.notifyException as context alongside the exception.
     */
    @Override
    public void reportException(Exception ex, Map<String, String> stringStringMap) {
        Blue.notifyException(ex, stringStringMap);
    }

    @Override
    public ParsedEntry[] parseEntries(String text) {
        return EntryParser.parse(text);
    }

    /**
     * Runs each account's primary and secondary strip patterns, in account order, as regular
     * expressions over the message, deleting every match. For example, the pattern "--.*" turns
     * "hi --sig" into "hi ". An account with no patterns leaves the text unchanged.
     */
    @Override
    public String stripPatterns(String message) {
        for (MailAccount accountId : BluePreferences.getPreferences(AppContext.get()).getAccounts()) {
            // The try wraps one account at a time, so a pattern that replaceAll rejects skips only
            // that account's remaining pattern. Later accounts still apply theirs.
            try {
                String pattern = accountId.getStripPattern();
                if (!StringUtils.isEmpty(pattern)) {
                    message = message.replaceAll(pattern, "");
                }
                pattern = accountId.getSecondaryStripPattern();
                if (!StringUtils.isEmpty(pattern)) {
                    message = message.replaceAll(pattern, "");
                }
            } catch (Exception e) {
            }
        }
        return message;
    }

    /**
     * Any connected network counts, not just the active one. A missing context or any failure
     * while querying reports false.
     */
    @Override
    public boolean isNetworkConnected() {
        Context context = AppContext.get();

        if (context == null) return false;

        try {
            ConnectivityManager outerCM = (ConnectivityManager) AppContext.get().getSystemService(Context.CONNECTIVITY_SERVICE);
            for (NetworkInfo nw : outerCM.getAllNetworkInfo()) {
                if (nw != null && nw.getState() == NetworkInfo.State.CONNECTED) {
                    return true;
                }
            }
        } catch (Exception e) {}

        return false;
    }

    /**
     * The notice the message list asks before it syncs: active while a network is connected.
     */
    public boolean isActive() {
        return isNetworkConnected();
    }

    @Override
    public void syncAccounts() {
        AnalyticsLogger.syncAccounts();
    }
    
    @Override
    public void startAccountSetup(String email, String autodiscovery, String provider, String partner) {
        AnalyticsLogger.startAccountSetup(email, autodiscovery, provider, partner);
    }

    /**
     * The start, failure and progress callbacks for an account are no-ops here.
     */
    @Override
    public void onStart(AbstractAccount identity) {
    }

    @Override
    public void onFailure(AbstractAccount identity, String error) {
    }

    @Override
    public void onProgress(AbstractAccount identity, long messageId) {
    }

    /**
     * The report goes to Blue.notifyException with no extra context map.
     */
    @Override
    public void onError(Exception e) {
        String message = e.getMessage();
        Blue.notifyException(e, null);
    }


    /**
     * getDir returns a private app directory named by path and creates it if it does not exist.
     * The file itself is only named, not created.
     */
    @Override
    public File getCacheFile(String path, String fileName) {
        Context context = AppContext.get();
        File storageDir = context.getDir(path, Context.MODE_PRIVATE);
        return new File(storageDir + File.separator + fileName);
    }

    /**
     * Copies the available accounts into a new list typed as AccountEntry. A null list from
     * preferences gives an empty list rather than null.
     */
    @Override
    public List<AccountEntry> getAccountList() {
        List<MailAccount> list = BluePreferences.getPreferences(AppContext.get()).getAvailableAccounts();
        List<AccountEntry> result = new ArrayList();
        if (list != null){
            for (MailAccount id : list) {
                result.add(id);
            }
        }
        return result;
    }

    /**
     * Always returns null.
     */
    @Override
    public String getSessionId() {
        return null;
    }

    @Override
    public void removeAccount(String accountId) {
        AnalyticsLogger.removeAccount(accountId);
    }

    /**
     * Reauthentication runs on AsyncTask's shared thread pool, off the calling thread, only for an
     * account that is found and not VALID. Every other case shows the "valid" toast on the
     * activity.
     */
    @Override
    public void checkAccountStatus(String accountId, Activity activity) {

        MailAccount account = BluePreferences.getPreferences(AppContext.get()).getAccount(accountId);
        if(account != null && account.getAccountState() != MailAccount.AccountState.VALID) {
            AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> AccountReauthHelper.startReauthWithOptions(account, activity, false, false, false, true));
        } else {
            UiUtils.makeToast(activity, StringResolver.getInstance().getString("account_status_screen_valid_toast", R.string.account_status_screen_valid_toast), false).show();
        }
    }

    @Override
    public void restoreAccount(String accountId) {
        AnalyticsLogger.restoreAccount(accountId);
    }

    /**
     * A null result still reaches the logger, as a null payload with status code 0.
     */
    @Override
    public void handleResult(ResultPayload result){
        JSONObject payload = null;
        int resultCode = 0;
        if(result != null){
            payload = result.payload;
            resultCode = result.statusCode;
        }
        AnalyticsLogger.handleResult(payload,resultCode);
    }

    @Override
    public void recordVerifyResponse(SmsVerificationResult event) { AnalyticsLogger.handleEvent(event); }

    @Override
    public void recordEnteredCode(String code) {
        AnalyticsLogger.logSmsVerificationCodeSent(code);
    }

    @Override
    public void showMessage(String messageKey) {
        AnalyticsLogger.showMessage(messageKey);
    }
   
    /**
     * Returns the ConnectivityManager type of the active network, or -1 when no network is active.
     */
    @Override
    public int getActiveNetworkType() {
        int type = -1;
        ConnectivityManager cm = (ConnectivityManager) AppContext.get().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        if (ni != null)
            type = ni.getType();
        return type;
    }

    /**
     * Only POP3, IMAP and EWS map to a label. Any other store type returns the empty string.
     */
    @Override
    public String getAccountTypeLabel(Store.StoreType storeType) {
        String accountLabel = "";
        StringResolver rm = StringResolver.getInstance();
        switch(storeType) {
            case POP3: accountLabel = rm.getString("account_setup_account_type_pop_action",R.string.account_setup_account_type_pop_action); break;
            case IMAP: accountLabel = rm.getString("account_setup_account_type_imap_action",R.string.account_setup_account_type_imap_action); break;
            case EWS: accountLabel = rm.getString("account_setup_account_type_ews_action",R.string.account_setup_account_type_ews_action); break;
        }
        return accountLabel;
    }

    /**
     * An unknown account id does nothing. Otherwise the message list for that account's uuid is
     * started from the given activity.
     */
    @Override
    public void openMessageList(String accountId, Activity activity) {

        MailAccount id = BluePreferences.getPreferences(AppContext.get()).getAccount(accountId);
        if(id != null) {
            Intent i = MessageList.createIntent(activity, id.getUuid(), true);
            activity.startActivity(i);
        }
    }

    @Override
    public String getCertificateIssuer(X509Certificate certificate) {
        // The value comes from the certificate's issued-by field, read as its common name.
        SslCertificate sslCertificate = new SslCertificate(certificate);
        return sslCertificate.getIssuedBy().getCName();
    }
}

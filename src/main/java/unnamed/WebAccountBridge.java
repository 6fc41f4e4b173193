/*
 * Bridges a WebView page and native account and settings-sync code. Methods marked
 * @JavascriptInterface are called from the page, and results go back by evaluating
 * window.syncSettingsPromiseResolve(...) on the attached WebView. attach must run first: callJs
 * does nothing while activity is null, and several methods cast activity to MagicSyncComponent.
 * Network work runs on AsyncTask's thread pool or through listener callbacks, and callJs moves to
 * the UI thread before touching the WebView. getAllDevices stores per-device settings in
 * deviceSettingsMap, which syncSettingsClient later reads by uid.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.belroria.blue.Blue;
import com.belroria.blue.BluePreferences;
import com.belroria.blue.webview.MagicSyncComponent;

import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebAccountBridge {
    public Activity activity;
    public Context context;
    public WebView callJsFor;
    /**
     * Created lazily by getInstance. Each attach call replaces the context, WebView and activity
     * that every later call on it uses.
     */
    public static WebAccountBridge instance;
    public String pageType;
    /**
     * Filled by getAllDevices from the sync response grouped by uid. Each value is text that
     * syncSettingsClient parses as a JSON array.
     */
    public Map<Integer, String> deviceSettingsMap;
    /**
     * Both flags are copied into the shouldSkip extra by onFinish and reset to false there; only
     * syncSettingsClient sets shouldSkipSettings to true.
     */
    public boolean shouldSkipAddAccount = false;
    public boolean shouldSkipSettings = false;

    public static WebAccountBridge getInstance() {
        if (instance == null) {
            instance = new WebAccountBridge();
        }
        return instance;
    }

    /**
     * Fills in missing fields and returns the same object: display_name defaults to addr,
     * imap_host to domain, and id is always overwritten with -1. A JSONException, for example from
     * a missing addr, stops the filling at that step, so id may stay unset, but the object is
     * still returned.
     */
    public final JSONObject withDefaultAccountFields(JSONObject json) {
        try {
            if (!json.has("protocols_settings")) {
                json.put("protocols_settings", new JSONObject());
            }
            if (!json.has("display_name")) {
                json.put("display_name", json.getString("addr"));
            }
            if (!json.has("imap_host")) {
                json.put("imap_host", json.getString("domain"));
            }
            json.put("id", -1);
        } catch (JSONException ignore) {
        }
        return json;
    }

    @JavascriptInterface
    public void authAccount(String jsonString) {
        try {
            ((MagicSyncComponent) activity).setReauthInProgress(true);
            // The reauth flag is set before parsing, so bad JSON or a missing emailAddress still
            // leaves it set when the catch below runs.
            JSONObject ob = new JSONObject(jsonString);
            MailAccount mailAccount = null;
            String emailAddress = ob.getString("emailAddress");
            AnalyticsLogger.reportMagicSyncReauthClicked(emailAddress);
            BluePreferences bluePreferences = BluePreferences.getPreferences(context);
            // Matching is an exact, case-sensitive email comparison, and the first matching
            // account wins.
            for (MailAccount account : bluePreferences.getAccounts()) {
                if (account.getEmail().equals(emailAddress)) {
                    mailAccount = account;
                    break;
                }
            }
            if (mailAccount != null) {
                ((MagicSyncComponent) activity).setReauthAccount(mailAccount.getEmail());
                AccountReauthHelper.launchAccountSetup(mailAccount, activity, false, false, false, false, true);
            } else if (mailAccount == null) {
                // Unknown account: fill in default fields, then look it up in the full account list
                ob = withDefaultAccountFields(ob);
                // The second search runs over getAccountArray rather than getAccounts.
                for (MailAccount account : bluePreferences.getAccountArray()) {
                    if (account.getEmail().equals(emailAddress)) {
                        mailAccount = account;
                        break;
                    }
                }
                ((MagicSyncComponent) activity).setReauthAccount(mailAccount.getEmail());
                AccountReauthHelper.launchAccountSetup(mailAccount, activity, false, false, false, false, true);
            }
        } catch (Exception e) {
            // Any failure here is reported to the page as {success:false,error:true} by way of
            // resolveError.
            getInstance().resolveError("error:true");
            AnalyticsLogger.reportMagicSyncReauthResult(false, ((MagicSyncComponent) activity).getReauthAccount(), e);
        }
    }

    /**
     * Checks device connectivity first, then the last web library status. On failure it resolves
     * the page promise itself, with CONN_ERR102 when there is no network or CONN_ERR101 when the
     * status is not "online" (null included), and returns true so callers can simply return.
     */
    public final boolean hasConnectionError() throws JSONException {
        final boolean hasInternet = UiUtils.isNetworkAvailable(AppContext.getContext());
        if (!hasInternet) {
            JSONObject ob = errorJson("CONN_ERR102");
            callJs("syncSettingsPromiseResolve", ob.toString());
            return true;
        } else {
            String status = Blue.getLastWebLibStatus();
            if (!"online".equals(status)) {
                JSONObject json = errorJson("CONN_ERR101");
                callJs("syncSettingsPromiseResolve", json.toString());
                return true;
            }
        }
        return false;
    }

    /**
     * For "CONN_ERR101" this builds an object with success false and code "CONN_ERR101".
     */
    public final JSONObject errorJson(String errorCode) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("success", false);
        json.put("code", errorCode);
        return json;
    }

    @JavascriptInterface
    public void getAllDevices() {
        final HttpClient2.ResponseListener listener = new HttpClient2.ResponseListener() {
            @Override
            public void onResponse(int responseCode, final String responseString, String errorString) {

                // Both null and "[]" count as failure, but only null returns early. For "[]",
                // message becomes null and is still passed to filterGlobalSettings on the UI
                // thread.
                boolean failure = (responseString == null || responseString.equals("[]"));
                final String message = failure ? null : responseString;
                if (responseString == null) {
                    // This is a JavaScript object literal rather than strict JSON; that works
                    // because callJs evaluates it as script.
                    callJs("syncSettingsPromiseResolve", "{success:false}");
                    return;
                }

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (callJsFor != null) {
                            // Global settings go to the page as they are. When there are none, the
                            // page gets {success:true} and deviceSettingsMap keeps its previous
                            // value.
                            String globalSettings = AccountSettingsSync.filterGlobalSettings(message);
                            if (globalSettings == null || globalSettings.equals("[]")) {
                                callJs("syncSettingsPromiseResolve", "{success:true}");
                            } else {
                                // The grouped per-device entries are kept for syncSettingsClient,
                                // which looks them up by the uid the page sends back.
                                deviceSettingsMap = AccountSettingsSync.groupByUid(message);
                                callJs("syncSettingsPromiseResolve", globalSettings);
                            }
                        }
                    }
                });
            }
        };
        AccountSettingsSync.syncAllWith(listener);
    }

    /**
     * Re-parses the text so only a JSON object reaches the page. jsonString wins over
     * fallbackJson, and an invalid jsonString does not fall back. When parsing fails or both
     * arguments are null, nothing is sent and the page promise stays unresolved.
     */
    public final void resolveJson(String jsonString, String fallbackJson) {
        try {
            if (jsonString != null) {
                JSONObject jsonObject = new JSONObject(jsonString);
                callJs("syncSettingsPromiseResolve", jsonObject.toString());
            } else if (fallbackJson != null) {
                JSONObject jsonObject = new JSONObject(fallbackJson);
                callJs("syncSettingsPromiseResolve", jsonObject.toString());
            }
        } catch (JSONException ignore) {

        }
    }

    @JavascriptInterface
    public void handleLinkClick(String link) {
        try {
            if (activity != null) {
                AnalyticsLogger.reportLinkClicked(link);
                // Opens the link with an ACTION_VIEW intent. Failures such as no activity able to
                // handle it are swallowed, so the page gets no result.
                final Intent launchBrowser = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                activity.startActivity(launchBrowser);
            }
        } catch (Exception ignore) {

        }
    }

    /**
     * Must run before page calls arrive, because callJs needs both the activity and the WebView
     * and several methods cast activity to MagicSyncComponent.
     */
    public void attach(Context context, WebView webView, Activity activity) {
        this.context = context;
        this.callJsFor = webView;
        this.activity = activity;
    }

    public void cancel() {
        if (activity != null) {
            // A failed reauth is reported and the flag cleared only when a reauth was in progress.
            // The page is told the operation failed whenever an activity is attached.
            boolean cancelled = ((MagicSyncComponent) activity).isReauthInProgress();
            if (cancelled) {
                AnalyticsLogger.reportMagicSyncReauthResult(false, ((MagicSyncComponent) activity).getReauthAccount(), null);
                ((MagicSyncComponent) activity).setReauthInProgress(false);
            }
            callJs("syncSettingsPromiseResolve", "{success:false}");
        }
    }

    public void resolveError(final String errorString) {
        if (activity != null) {
            // errorString is inserted unchanged as extra object members; for example, "error:true"
            // gives {success:false,error:true}.
            callJs("syncSettingsPromiseResolve", String.format("{success:false,%s}", errorString));
        }
    }

    public final void callJs(final String fnName, final String jsArgs) {
        if (activity != null) {
            // Posting to the UI thread lets background callers use this method. The WebView is
            // checked when the Runnable runs, not when it is posted.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (callJsFor != null) {
                        // The call text is built by concatenation, so jsArgs must already be valid
                        // script. For example, fnName f with jsArgs {a:1} runs window.f({a:1});.
                        String jsString = "window." + fnName + "(" + jsArgs + ");";
                        callJsFor.evaluateJavascript(jsString, null);
                    }
                }
            });
        }
    }

    public void setPageType(String type) {
        this.pageType = type;
    }

    public final void checkUsername(final String username, final String email) {
        // Runs on AsyncTask's shared thread pool because the HTTP post blocks. The reply is the
        // server's JSON body with a status field added; for example, a 409 with body {} resolves
        // as {"status":409}.
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (hasConnectionError()) return;

                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("email", email);
                    jsonObject.put("username", username);
                    jsonObject.put("uid", Blue.getBlueUserId());
                    String url = "https://reg.sync-service.example/v3/validateUsername";
                    AnalyticsLogger.reportMagicSyncUsernameFlow("validateUsername start", username, email);
                    HttpResponse httpResponse = UiUtils.postJson(url, jsonObject.toString());

                    HttpEntity entity = httpResponse.getEntity();
                    int code = httpResponse.getStatusLine().getStatusCode();
                    String responseStr = EntityUtils.toString(entity);
                    // An empty body gives an object that holds only the status.
                    JSONObject responseJson = StringUtils.isEmpty(responseStr) ? new JSONObject() : new JSONObject(responseStr);
                    responseJson.put("status", code);
                    boolean success = code == 200;

                    // Success and failure resolve the page with the same body; the status field is
                    // what lets the page tell them apart.
                    if (entity != null && success) {
                        callJs("syncSettingsPromiseResolve", responseJson.toString());
                    } else if (entity != null && !success) {
                        callJs("syncSettingsPromiseResolve", responseJson.toString());
                    }
                } catch (Exception e) {
                    // Any failure, such as a network error or a non-JSON body, resolves the page
                    // with {success:false}.
                    callJs("syncSettingsPromiseResolve", "{success:false}");
                }
            }
        });
    }

    public final void submitUsernameVerification(final String username, final String email, final String pin) {
        // Follows the same request flow as checkUsername, with brand and pin added to the request.
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (hasConnectionError()) return;

                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("email", email);
                    jsonObject.put("username", username);
                    jsonObject.put("uid", Blue.getBlueUserId());
                    jsonObject.put("brand", "BL");
                    jsonObject.put("pin", pin);
                    String url = "https://reg.sync-service.example/v3/verifyUsername";
                    AnalyticsLogger.reportMagicSyncUsernameFlow("verifyUsername start", username, email);
                    HttpResponse httpResponse = UiUtils.postJson(url, jsonObject.toString());

                    HttpEntity entity = httpResponse.getEntity();
                    int code = httpResponse.getStatusLine().getStatusCode();
                    String responseStr = EntityUtils.toString(entity);
                    JSONObject responseJson = StringUtils.isEmpty(responseStr) ? new JSONObject() : new JSONObject(responseStr);
                    responseJson.put("status", code);
                    boolean success = code == 200;

                    if (entity != null) {
                        // Only a 200 status stores the username through MagicSyncComponent, and it
                        // is stored before the page is resolved.
                        if (success) MagicSyncComponent.setUsername(username);
                        callJs("syncSettingsPromiseResolve", responseJson.toString());
                    }
                } catch (Exception e) {
                    callJs("syncSettingsPromiseResolve", "{success:false}");
                }
            }
        });
    }

    @JavascriptInterface
    public void onBack() {
        if (activity != null) {
            // Closes the hosting activity without setting a result.
            activity.finish();
        }
    }

    @JavascriptInterface
    public void onFinish() {
        if (activity != null) {
            Intent intent = new Intent();
            // pageType must be set through setPageType first; any other value finishes the
            // activity with no result set. Result code 1212 marks the add-account page and 1213
            // the settings pages.
            if (pageType.equals("add_account")) {
                activity.setResult(1212, intent);
                intent.putExtra("shouldSkip", shouldSkipAddAccount);
                shouldSkipAddAccount = false;
            } else if (pageType.equals("settings") || pageType.equals("syncSettings")) {
                // Settings pages reuse the activity's launching intent as the result data instead
                // of a fresh one.
                intent = activity.getIntent();
                activity.setResult(1213, intent);
                intent.putExtra("shouldSkip", shouldSkipSettings);
                // The flag is reset after each finish, so a later page does not inherit it.
                shouldSkipSettings = false;
            }
            activity.finish();
        }
    }

    @JavascriptInterface
    public void requestSyncCode(final String jsonString) {
        // Runs the sync-code request off the UI thread. On success, analytics receive the returned
        // code. The page then gets the raw body, or {success:false} when the body is null.
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject jsonObject = new JSONObject(jsonString);
                    String userName = jsonObject.optString("username");
                    // Fall back to a placeholder when no username is given
                    if (StringUtils.isEmpty(userName)) userName = "asasasaa";

                    final ApiResponse2 response = InfraBridge.requestSyncDevices(Blue.getBlueUserId(), userName);
                    final String responseString = response.body;
                    if (response.error == null && responseString != null) {
                        JSONObject responseJson = new JSONObject(responseString);
                        // A body without a code field throws here and lands in the catch, which
                        // still resolves the page with {success:false}.
                        AnalyticsLogger.reportMagicSyncGenerate(true, responseJson.getString("code"), null, false);
                    } else {
                        AnalyticsLogger.reportMagicSyncGenerate(false, null, response.error, true);
                    }
                    resolveJson(responseString, "{success:false}");
                } catch (Exception e) {
                    e.toString();
                    resolveJson(null, "{success:false}");
                }
            }
        });
    }

    @JavascriptInterface
    public void requestUsername(String jsonString) {
        try {
            if (activity != null) {
                JSONObject json = new JSONObject(jsonString);
                // optString turns missing fields into empty strings. Parse errors are ignored, and
                // the page then gets no reply.
                String username = json.optString("username");
                String emailAddress = json.optString("emailAddress");
                checkUsername(username, emailAddress);
            }
        } catch (Exception ignore) {
        }
    }

    @JavascriptInterface
    public void requestVerifyCode(final String jsonString) {
        try {
            // The listener logs the outcome using the body's status field, then passes the body,
            // or the error text when there is no body, through resolveJson.
            HttpClient2.ResponseListener listener = new HttpClient2.ResponseListener() {
                @Override
                public void onResponse(int responseCode, String responseString, String errorString) {
                    try {
                        if (responseString != null) {
                            JSONObject json = new JSONObject(responseString);
                            boolean success = json.getInt("status") == 200;
                            AnalyticsLogger.reportMagicSyncVerifyCode(success, !success ? responseString : null, false);
                        } else {
                            AnalyticsLogger.reportMagicSyncVerifyCode(false, errorString, true);
                        }
                    } catch (JSONException ignore) {
                    }
                    // Runs even when the body could not be read as JSON; resolveJson then parses
                    // it again and sends nothing for invalid text.
                    resolveJson(responseString, errorString);
                }
            };
            // The connection check runs before parsing, so an offline device is reported even for
            // malformed input. A missing code or username is swallowed with no reply.
            if (hasConnectionError()) return;
            JSONObject json = new JSONObject(jsonString);
            String code = json.getString("code");
            String username = json.getString("username");
            SettingsSync.verifyCode(code, listener, username);
            AnalyticsLogger.reportMagicSyncVerifyCodeEntered(username, code);
        } catch (JSONException ignore) {
        }
    }

    @JavascriptInterface
    public void sendAnalytics(String analytics) {
        AnalyticsLogger.reportJsonEvent(analytics);
    }

    @JavascriptInterface
    public void syncSettingsClient(String uid) {
        if (activity != null) {
            try {
                JSONArray json = new JSONArray(deviceSettingsMap.get(Integer.valueOf(uid)));
                // Each element names an email and a category. accountSettings entries fetch
                // settings for that email, globalSettings entries fetch the global ones, and other
                // categories are ignored.
                for (int i = 0; i < json.length(); i++) {
                    // A failing entry is skipped, the others are still applied
                    try {
                        JSONObject json1 = json.getJSONObject(i);
                        String email = json1.getString("email");
                        String category = json1.getString("category");
                        if (category.equals("accountSettings")) {
                            final HttpClient2.ResponseListener resListener = new HttpClient2.ResponseListener() {
                                @Override
                                public void onResponse(int responseCode, String responseString, String errorString) {
                                    try {
                                        JSONObject json = new JSONObject(responseString);
                                        // Applying account settings successfully sends nothing to
                                        // the page; only failures resolve it with {success:false}.
                                        AccountSettingsSync.applyAccountSettings(context, json);
                                    } catch (final Exception err) {
                                        String message = "SyncSettings failed to apply the account settings" + errorString;
                                        callJs("syncSettingsPromiseResolve", "{success:false}");
                                    }
                                }
                            };
                            SettingsSync.fetchSettings(resListener, "accountSettings", email, Integer.valueOf(uid));
                        } else if (category.equals("globalSettings")) {
                            // Set as soon as a global entry is seen, whether or not the fetch
                            // succeeds; onFinish passes it back and clears it.
                            shouldSkipSettings = true;
                            final HttpClient2.ResponseListener responseListener = new HttpClient2.ResponseListener() {
                                @Override
                                public void onResponse(int responseCode, String responseString, String errorString) {
                                    try {
                                        JSONObject jsonResponse = new JSONObject(responseString);
                                        AccountSettingsSync.applyGlobalSettings(jsonResponse);
                                        // The Handler binds to the looper of the thread running
                                        // this callback. Success is reported three seconds after
                                        // the global settings are applied.
                                        Handler handler = new Handler();
                                        handler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                callJs("syncSettingsPromiseResolve", "{success:true}");
                                            }
                                        }, 3000L);
                                    } catch (Exception ignored) {
                                        callJs("syncSettingsPromiseResolve", "{success:false}");
                                    }
                                }
                            };
                            SettingsSync.fetchSettings(responseListener, "globalSettings", null, Integer.valueOf(uid));
                        }
                    } catch (Exception ignore) {
                    }
                }
            } catch (JSONException ignore) {
                // Only a malformed device array reaches here; failures of single entries are
                // dropped by the inner catch.
                callJs("syncSettingsPromiseResolve", "{success:false}");
            }
        }
    }

    @JavascriptInterface
    public void unlinkDeviceSettingsClient(String email) {
        try {
            if (hasConnectionError()) return;
            // The argument is parsed as a JSON object, and its integer uid field selects the
            // device to unlink.
            JSONObject json = new JSONObject(email);
            int uid = json.getInt("uid");

            SettingsSync.unlinkDevice(new HttpClient2.ResponseListener() {
                @Override
                public void onResponse(int responseCode, String responseString, String errorString) {
                    if (errorString != null) {
                        // Error text goes to the page unchanged as script. Otherwise, the body is
                        // forwarded only if it parses and has a boolean success field.
                        callJs("syncSettingsPromiseResolve", errorString);
                    } else {
                        try {
                            JSONObject json = new JSONObject(responseString);
                            json.getBoolean("success");
                            callJs("syncSettingsPromiseResolve", responseString);
                        } catch (Exception ignore) {
                            callJs("syncSettingsPromiseResolve", "{success:false}");
                        }
                    }
                }
            }, uid);
        } catch (JSONException ignore) {
        }
    }

    @JavascriptInterface
    public void verifyUsername(String jsonString) {
        try {
            if (activity != null) {
                // As in requestUsername, missing fields become empty strings. The request itself
                // runs asynchronously in submitUsernameVerification.
                JSONObject json = new JSONObject(jsonString);
                String emailAddress = json.optString("emailAddress");
                String pin = json.optString("pin");
                String username = json.optString("username");
                submitUsernameVerification(username, emailAddress, pin);
            }
        } catch (Exception ignore) {
        }
    }
}

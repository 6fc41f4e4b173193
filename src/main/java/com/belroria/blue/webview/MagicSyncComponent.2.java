package com.belroria.blue.webview;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.webkit.JavascriptInterface;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.belroria.blue.Blue;
import com.belroria.blue.BluePreferences;
import com.belroria.blue.R;
import com.belroria.blue.activity.setup.AccountSetupOAuthAOL;
import com.belroria.blue.activity.setup.AccountSetupOAuthOffice365;
import com.belroria.blue.activity.setup.AccountSetupOAuthOutlook;
import com.belroria.blue.activity.setup.AccountSetupOAuthYahoo;
import com.belroria.blue.infra.models.UserDetails;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AccountChangedEvent;
import unnamed.AccountReauthHelper;
import unnamed.AccountSettingsSync;
import unnamed.AnalyticsLogger;
import unnamed.ApiResponse2;
import unnamed.AppContext;
import unnamed.BroadcastHelper;
import unnamed.EventBus;
import unnamed.InfraBridge;
import unnamed.JsonSerializer;
import unnamed.MailAccount;
import unnamed.StringResolver;
import unnamed.StringUtils;
import unnamed.UiUtils;

public class MagicSyncComponent extends ComponentActivity  {

    public boolean globalSettingsApplied;
    public Map<Integer, String> stringsById;
    public String currentScenario;
    public BroadcastReceiver syncReceiver;


    public Map<String, String> accountKeysByEmail = new HashMap<>();

    /**
     * Methods marked with JavascriptInterface are called by the page on a WebView background
     * thread, not the UI thread. For that reason, any WebView or dialog work below goes through
     * runOnUiThread.
     */
    public class JsBridge {
        public MagicSyncComponent owner;

        public JsBridge(MagicSyncComponent owner) {
            this.owner = owner;
        }

        /**
         * Static entry points that let code outside the bridge run these instance methods.
         */
        public static void callPerformSync(JsBridge bridge) {
            bridge.performSync();
        }

        public static void callDeliverResult(JsBridge bridge, String body, String error) {
            bridge.deliverResult(body, error);
        }

        public static boolean callRejectIfOffline(JsBridge bridge) throws JSONException {
            return bridge.rejectIfOffline();
        }

        @JavascriptInterface
        public void onFinish(String data) {
            // With no owner there is no activity to close, so the call is ignored.
            if (owner != null) {
                owner.finish();
            }
        }

        @JavascriptInterface
        public void onExit(String data) {
            onFinish(data);
        }

        @JavascriptInterface
        public void onSubmit(String data) {
            onFinish(data);
        }

        /**
         * Closes the activity, the same as onFinish.
         */
        @JavascriptInterface
        public void onBack(String data) {
            if (owner != null) {
                owner.finish();
            }
        }

        @JavascriptInterface
        public void handleLinkClick(final String data) {

            String message = "handleLinkClick " + data;
            try {
                if (owner != null) {

                    AnalyticsLogger.logLinkClick(data);
                }
            } catch (Exception ex) {
            }

        }

        @JavascriptInterface
        public void verifyUsername(String data) {
            String message = "verifyUsername " + data;
            String username;
            String emailaddress;
            String pin;
            try {
                if (owner != null) {
                    JSONObject _JSON_data = getContent(data);
                    emailaddress = _JSON_data.optString("emailAddress");
                    pin = _JSON_data.optString("pin");
                    username = _JSON_data.optString("username");
                    verifyUsernameAndPin(username, emailaddress, pin);

                }
            } catch (Exception ex) {
            }

        }


        @JavascriptInterface
        public void validateUsername(String data) {
            String message = "validateUsername " + data;
            String emailaddress;
            String username;
            try {
                if (owner != null) {
                    JSONObject _JSON_data = getContent(data);
                    emailaddress = _JSON_data.optString("emailAddress");
                    username = _JSON_data.optString("username");
                    checkUsernameAvailability(username, emailaddress);
                }
            } catch (Exception ex) {
            }

        }


        @JavascriptInterface
        public void sendAnalytics(final String data) {

            String message = "sendAnalytics " + data;
            AnalyticsLogger.sendAnalytics(data);

        }

        @JavascriptInterface
        public void getAllDevices(final String data) {
            // The network call runs on the shared thread pool. Only the post back to the page
            // returns to the UI thread.
            Blue.getThreadPool().execute(new Runnable() {
                @Override
                public void run() {
                    ApiResponse2 response = InfraBridge.getAllSyncSettings();
                    String result;
                    // An empty body or "[]" posts a null result. A device list that comes back
                    // empty posts "{success:true}". Only a non-empty list refreshes stringsById,
                    // which syncSettingsClient reads later.
                    if (StringUtils.isEmpty(response.body) || response.body.equals("[]")) {
                        result = null;
                    } else {
                        result = AccountSettingsSync.toDeviceList(response.body);
                        if (result == null || result.equals("[]"))
                            result = "{success:true}";
                        else
                            stringsById = AccountSettingsSync.toSettingsByUid(response.body);
                    }
                    final String jsonObject = result;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            // The WebView can be gone by the time the request finishes, and then
                            // the result is dropped.
                            if (MagicSyncComponent.this.webView != null) {
                                MagicSyncComponent.postResult(MagicSyncComponent.this, jsonObject);
                            }
                        }
                    });

                }
            });

        }


        @JavascriptInterface
        public void syncSettingsClient(final String data) {

            String message = "syncSettingsClient " + data;
            try {
                // The uid is parsed on the calling thread. Malformed input ends the call without
                // posting any result.
                final int uid = getContent(data).getInt("uid");
                Blue.getThreadPool().execute(new Runnable() {
                    @Override
                    public void run() {
                        if (owner != null) {
                            try {
                                // Reads the list stored by getAllDevices for this uid, so that
                                // call must have filled stringsById in the same activity first.
                                JSONArray jsonArray = new JSONArray(
                                        stringsById.get(uid));
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    try {
                                        JSONObject jsonObject = jsonArray
                                                .getJSONObject(i);
                                        String email = jsonObject.getString("email");
                                        String category = jsonObject.getString("category");

                                        if (category.equals("accountSettings")) {
                                            ApiResponse2 response = InfraBridge.verifyUsername("accountSettings", email, uid);
                                            if (response.statusCode == 200) {
                                                AccountSettingsSync.applyAccountSettings(owner, new JSONObject(response.body));
                                            } else {
                                                String error = "SyncSettings failed to apply the account settings" + response.error;
                                                MagicSyncComponent.postResult(MagicSyncComponent.this, "{success:false}");
                                            }
                                        } else if (category.equals("globalSettings")) {
                                            // The flag is set before the request is sent, so it is
                                            // true even if the global settings request fails.
                                            globalSettingsApplied = true;
                                            ApiResponse2 response = InfraBridge.verifyUsername("globalSettings", null, uid);
                                            if (response.statusCode == 200) {
                                                AccountSettingsSync.applyGlobalSettings(new JSONObject(response.body));
                                            } else {
                                                String error = "SyncSettings failed to apply global settings " + response.error;
                                                MagicSyncComponent.postResult(MagicSyncComponent.this, "{success:false}");
                                            }
                                        }
                                        // Success is posted once per array entry, after that
                                        // entry's request has finished, on the UI thread.
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                MagicSyncComponent.postResult(MagicSyncComponent.this, "{success:true}");
                                            }
                                        });
                                    } catch (Exception ex) {

                                    }

                                }
                                // Returning here skips the final failure post. That post is
                                // reached only when the stored string cannot be parsed as an
                                // array.
                                return;

                            } catch (JSONException ex) {

                            }

                            MagicSyncComponent.postResult(MagicSyncComponent.this, "{success:false}");
                        }
                    }
                });
            } catch (JSONException ex) {

            }
        }

        @JavascriptInterface
        public void unlinkDeviceSettingsClient(final String data) {
            try {
                // The offline check comes before parsing, so an offline device gets CONN_ERR102
                // even for malformed input.
                if (rejectIfOffline())
                    return;
                final int uid = getContent(data).getInt("uid");
                Blue.getThreadPool().execute(new Runnable() {
                    @Override
                    public void run() {
                        ApiResponse2 response = InfraBridge.unlinkDevice(Blue.getUserId(), uid);
                        if (response.statusCode == 200) {
                            MagicSyncComponent.postResult(MagicSyncComponent.this, response.body);
                        } else {
                            MagicSyncComponent.postResult(MagicSyncComponent.this, response.error);
                        }
                    }
                });
            } catch (JSONException ex) {
                MagicSyncComponent.postResult(MagicSyncComponent.this, "{success:false}");
            }
        }


        @JavascriptInterface
        public void requestSyncCode(String data) {
            try {
                if (rejectIfOffline()) return;
                JSONObject _JSON_data = new JSONObject(data);
                AnalyticsLogger.logSyncCodeRequest();

                String message = "requestSyncCode " + data;
                Blue.getThreadPool().execute(new Runnable() {
                    @Override
                    public void run() {
                        performSync();
                    }
                });
            } catch (Exception ex) {
            }
        }


        @JavascriptInterface
        public void authAccount(String data) {
            String message = "authAccount " + data;
            try {
                JSONObject responseJson = new JSONObject(data);
                final String op_id = responseJson.getString("op_id");
                final JSONObject content = getContent(data);

                final String email = content.getString("addr");
                final String authType = content.getString("authType");
                final String hostType = content.getString("host_type");

                Blue.getThreadPool().execute(new Runnable() {

                    @Override
                    public void run() {
                        BluePreferences mPreferences = BluePreferences.getPreferences(owner);
                        MagicSyncComponent.applyPreferences(MagicSyncComponent.this, mPreferences);

                        // An email that already belongs to a local account starts
                        // re-authentication of that account instead of adding a new one. This
                        // depends on accountKeysByEmail having been filled by loadAccountKeys or
                        // buildAccountsJson.
                        if (accountKeysByEmail.containsKey(email)) {
                            String uuid = accountKeysByEmail.get(email);
                            AccountReauthHelper.launchAccountSetup(mPreferences.getAccount(uuid), owner,
                                    false, false, false, false, true);
                            return;
                        }

                        // Password-based accounts get the in-app dialog. A null account there
                        // means the address in content is added as a new account.
                        if (authType.equals("password")) {
                            MagicSyncComponent.promptPassword(MagicSyncComponent.this, null, content);
                            return;
                        }


                        Intent intent = null;

                        switch (hostType) {
                            case "gmail":
                                // Gmail is answered as unsupported by going straight through
                                // onActivityResult with RESULT_CANCELED. The page then gets
                                // {success:false}, or the raw "null" result if op_id is 1211.
                                Intent unsupportedResult = new Intent();
                                unsupportedResult.setAction("provider_not_supported");
                                onActivityResult(Integer.valueOf(op_id), RESULT_CANCELED, unsupportedResult);

                                return;
                            case "aol":
                                intent = new Intent(webView.getContext(), AccountSetupOAuthAOL.class);
                                break;
                            case "outlook":
                                intent = new Intent(webView.getContext(), AccountSetupOAuthOutlook.class);
                                break;
                            case "office365":
                                intent = new Intent(webView.getContext(), AccountSetupOAuthOffice365.class);
                                break;
                            case "yahoo":
                                intent = new Intent(webView.getContext(), AccountSetupOAuthYahoo.class);
                                break;
                        }
                        // The operation id is both the request code and the "request" extra, so
                        // the result can be matched to the call from either path. An unknown
                        // host_type starts no activity and posts nothing.
                        int operationID = Integer.parseInt(op_id);
                        if (intent != null) {
                            intent.putExtra("SHOULD_OPEN_OAUTH",true);
                            intent.putExtra("EXTRA_EMAIL", email);
                            intent.putExtra("request", operationID);
                            startActivityForResult(intent, operationID);
                        }
                    }
                });
            } catch (Exception ex) {
                // Only failures while parsing data on the calling thread reach this block.
                // Exceptions inside the background task are not caught here.
                MagicSyncComponent.postResult(MagicSyncComponent.this, "{success:false}");
                AnalyticsLogger.logAuthAccountResult(
                        false, MagicSyncComponent.getLastResult(MagicSyncComponent.this), ex);


            }

        }


        /**
         * Posts {"success":false,"code":"CONN_ERR102"} when there is no connection. Callers must
         * return as soon as this gives true, or the page gets a second answer.
         */
        public final boolean rejectIfOffline() throws JSONException {
            if (!UiUtils.isOnline(AppContext.get())) {
                MagicSyncComponent.postResult(MagicSyncComponent.this, errorJson("CONN_ERR102").toString());
                return true;
            }
            return false;
        }


        /**
         * Returns null when data is not valid JSON or has no "content" object. Callers that use
         * the result right away rely on their own catch blocks.
         */
        public final JSONObject getContent(String data) {
            JSONObject _JSON_data = null;
            JSONObject content = null;

            try {
                _JSON_data = new JSONObject(data);

                content = _JSON_data.getJSONObject("content");
                return content;
            } catch (JSONException ex) {
                return null;

            }

        }


        /**
         * Asks the server whether the username is free, off the UI thread. Any exception is
         * answered with {success:false}.
         */
        public final void checkUsernameAvailability(final String username, final String emailaddress) {
            Blue.getThreadPool().execute(new Runnable() {

                @Override
                public void run() {

                    try {
                        if (rejectIfOffline()) return;
                        AnalyticsLogger.logEvent("validateUsername start", username, emailaddress);
                        ApiResponse2 response = InfraBridge.validateUsername(username);
                        if (response.statusCode == 200) {
                            if (response.body != null) {
                                MagicSyncComponent.postResult(MagicSyncComponent.this, response.body);

                            } else {
                                MagicSyncComponent.postResult(MagicSyncComponent.this, response.error);

                            }
                        } else {
                            MagicSyncComponent.postResult(MagicSyncComponent.this, response.error);

                        }

                    } catch (Exception ex) {

                        MagicSyncComponent.postResult(MagicSyncComponent.this, "{success:false}");
                    }
                }
            });

        }

        /**
         * For example, errorJson("CONN_ERR102") gives {"success":false,"code":"CONN_ERR102"}.
         */
        public final JSONObject errorJson(String code) throws JSONException {
            JSONObject error = new JSONObject();
            error.put("success", false);
            error.put("code", code);
            return error;
        }


        /**
         * Checks the username against the email address off the UI thread. Any exception is
         * answered with {success:false}.
         */
        public final void verifyUsernameAndPin(final String username, final String emailaddress, final String pin) {
            Blue.getThreadPool().execute(new Runnable() {
                @Override
                public void run() {

                    try {
                        if (rejectIfOffline()) return;
                        AnalyticsLogger.logEvent("verifyUsername start", username, emailaddress);
                        ApiResponse2 response = InfraBridge.verifyUsernameAndEmail(username, emailaddress);
                        if (response.statusCode == 200) {
                            if (response.body != null) {
                                MagicSyncComponent.postResult(MagicSyncComponent.this, response.body);

                            } else {
                                MagicSyncComponent.postResult(MagicSyncComponent.this, response.error);
                            }
                        } else {
                            MagicSyncComponent.postResult(MagicSyncComponent.this, response.error);
                        }

                    } catch (Exception ex) {

                        MagicSyncComponent.postResult(MagicSyncComponent.this, "{success:false}");
                    }
                }
            });

        }

        @JavascriptInterface
        public void verifySyncCode(String data) {
            try {
                String message = "requestVerifyCode " + data;
                if (rejectIfOffline()) return;

                JSONObject _JSON_data = getContent(data);
                final String code = _JSON_data.getString("code");
                final String username = _JSON_data.getString("username");

                Blue.getThreadPool().execute(new Runnable() {

                    @Override
                    public void run() {
                        ApiResponse2 response = InfraBridge.requestJoinDevices(Blue.getUserId(), username, code);
                        try {
                            if (response.body != null) {
                                // Success comes from the "status" field inside the body, not the
                                // HTTP status of the response.
                                boolean didSuccess = new JSONObject(response.body).getInt("status") == 200;
                                AnalyticsLogger.logVerifySyncCodeResult(
                                        didSuccess,
                                        didSuccess ? null : response.body,
                                        false);
                            } else {
                                AnalyticsLogger.logVerifySyncCodeResult(
                                        false,
                                        response.error,
                                        true);
                            }
                        } catch (JSONException ex) {
                        }
                        // The page is answered only after the result has been logged. A body takes
                        // precedence over the error in deliverResult.
                        deliverResult(response.body, response.error);
                        AnalyticsLogger.logVerifySyncCode(username, code);
                    }
                });

            } catch (JSONException ex) {

            }

        }


        /**
         * Requests a sync code for the current user and sends the server body to the page.
         */
        public final void performSync() {
            try {
                String handle = null;
                if (StringUtils.isEmpty(handle)) {
                    handle = getSyncUsername();
                }
                ApiResponse2 response = InfraBridge.requestSyncDevices(Blue.getUserId(), handle);
                if (response.error == null && response.body != null) {
                    // A successful body must contain "code". Otherwise the JSONException path
                    // reports ex.toString() as the error.
                    AnalyticsLogger.logSyncCodeResult(true, new JSONObject(response.body).getString("code"), null, false);
                } else {
                    AnalyticsLogger.logSyncCodeResult(false, null, response.error, true);
                }
                // Only the body is passed, so a failed request without a body posts nothing from
                // here.
                deliverResult(response.body, null);
            } catch (Exception ex) {
                String error = ex.toString();
                deliverResult(null, error);
            }

        }


        /**
         * The body wins over the error. Both must be JSON objects. If the text cannot be parsed,
         * or both values are null, nothing is posted.
         */
        public final void deliverResult(String body, String error) {
            try {
                if (body != null) {
                    JSONObject response = new JSONObject(body);

                    MagicSyncComponent.postResult(MagicSyncComponent.this, response.toString());
                } else if (error != null) {
                    JSONObject parsedError = new JSONObject(error);

                    MagicSyncComponent.postResult(MagicSyncComponent.this, parsedError.toString());
                }
            } catch (JSONException ex) {
            }
        }


    }



    /**
     * Forwards every received broadcast to handleIntent. onDestroy unregisters this same receiver
     * instance.
     */
    public final void initSyncReceiver() {

        syncReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                handleIntent(MagicSyncComponent.this, intent);
            }
        };
    }

    public final void readScenario() {
        // With no "magic_sync_scenario" extra, the scenario defaults to "settings".
        currentScenario = getIntent().hasExtra("magic_sync_scenario") ? getIntent().getStringExtra("magic_sync_scenario") : "settings";
    }


    /**
     * When two accounts share an email, the later account's uuid replaces the earlier one.
     */
    public final void loadAccountKeys(BluePreferences mPreferences) {
        List<MailAccount> accounts = mPreferences.getAccounts();
        for (MailAccount account : accounts) {
            accountKeysByEmail.put(account.getEmail(), account.getUuid());
        }
    }

    public final void resolveSyncPromise(final String json) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (MagicSyncComponent.this.webView != null) {
                    String message = "syncSettingsPromiseResolve " + json;
                    // The payload goes through toScriptValue so the script always gets a valid
                    // JavaScript literal. For example, the lenient org.json parser turns
                    // "{success:false}" into {"success":false}, a null value becomes the literal
                    // null, and plain text becomes a quoted string.
                    MagicSyncComponent.this.webView.evaluateJavascript("window.syncSettingsPromiseResolve(" + toScriptValue(json) + ");", null);
                }
            }
        });
    }

    /**
     * Tries the text as a JSON object, then as an array, and quotes it only if both fail. This
     * keeps error messages that are not JSON from breaking the evaluated script.
     */
    private static String toScriptValue(String json) {
        if (json == null) {
            return "null";
        }
        try {
            return new JSONObject(json).toString();
        } catch (JSONException ex) {
        }
        try {
            return new JSONArray(json).toString();
        } catch (JSONException ex) {
        }
        return JSONObject.quote(json);
    }

    /**
     * The body is resolved only for a 200 status with a body. Otherwise the error string is
     * resolved, and toScriptValue quotes it if it is not JSON.
     */
    public final void resolveResponse(ApiResponse2 response) {
        try {
            if (response.statusCode == 200) {
                if (response.body != null) {
                    resolveSyncPromise(response.body);
                } else {
                    resolveSyncPromise(response.error);
                }
            } else {
                resolveSyncPromise(response.error);
            }
        } catch (Exception ex) {
            resolveSyncPromise("{success:false}");
        }
    }

    /**
     * A non-null account gets its password updated. A null account adds the address in content's
     * "addr" as a new account. Cancel, the negative button and an empty password all post
     * {success:false}.
     */
    public final void showPasswordDialog(final MailAccount account, final JSONObject content) {
        final StringResolver strings = StringResolver.getInstance();
        final MagicSyncComponent activity = this;
        // AlertDialog must be built on the UI thread, and this method can be called from a pool
        // thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final EditText passwordInput = new EditText(activity);
                passwordInput.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                // The password variation masks the typed characters.
                passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                new AlertDialog.Builder(activity)
                        .setTitle(strings.getString("account_edit_password", R.string.account_edit_password))
                        .setView(passwordInput)
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                MagicSyncComponent.postResult(MagicSyncComponent.this, "{success:false}");
                            }
                        })
                        .setPositiveButton(strings.getString("okay_action", R.string.okay_action),
                                new DialogInterface.OnClickListener() {
                            @Override
                            @SuppressLint("StaticFieldLeak")
                            public void onClick(final DialogInterface dialog, int which) {
                                if (passwordInput != null && passwordInput.getText() != null) {
                                    final String password = passwordInput.getText().toString();
                                    if (StringUtils.isEmpty(password)) {
                                        MagicSyncComponent.postResult(MagicSyncComponent.this, "{success:false}");
                                        dialog.dismiss();
                                        return;
                                    }
                                    final ProgressDialog progress = ProgressDialog.show(activity,
                                            StringResolver.getInstance().getString("password_change_title", R.string.password_change_title),
                                            StringResolver.getInstance().getString("password_change_message", R.string.password_change_message));
                                    // THREAD_POOL_EXECUTOR lets this task run in parallel instead
                                    // of queuing behind other AsyncTasks on the default serial
                                    // executor.
                                    new AsyncTask<Void, Void, Boolean>() {
                                        @Override
                                        public Boolean doInBackground(Void... params) {
                                            ApiResponse2 response;
                                            if (account != null) {
                                                UserDetails details = new UserDetails(
                                                        account.getServerSettings()._wireRep.credentials.username, password);
                                                response = InfraBridge.updatePassword(account.getUuid(), details);
                                            } else {
                                                JSONObject request = null;
                                                try {
                                                    request = new JSONObject().put("emailAddress", content.getString("addr"))
                                                            .put("password", password);
                                                } catch (JSONException ex) {
                                                }
                                                response = InfraBridge.addAccount(request.toString(), "other",
                                                        AccountReauthHelper.getHostInfo(content, request));
                                            }
                                            // The server response is sent to the page before the
                                            // success flag is read. The flag only picks the
                                            // message shown in the result dialog.
                                            MagicSyncComponent.deliverResponse(MagicSyncComponent.this, response);
                                            Boolean success = Boolean.FALSE;
                                            try {
                                                if (response.body != null) {
                                                    // The flag comes from the "success" field of the
                                                    // body. A missing or unparsable body counts as
                                                    // failure.
                                                    success = new JSONObject(response.body).getBoolean("success");
                                                }
                                            } catch (JSONException ex) {
                                            }
                                            return success;
                                        }

                                        @Override
                                        public void onPostExecute(Boolean success) {
                                            progress.dismiss();
                                            String resultMessage = success.booleanValue()
                                                    ? strings.getString("password_change_success", R.string.password_change_success)
                                                    : strings.getString("password_change_failure", R.string.password_change_failure);
                                            // Re-authentication is finished whether the update
                                            // succeeded or failed, and the same happens on the
                                            // negative button.
                                            AccountReauthHelper.finishReauth(account);
                                            new AlertDialog.Builder(activity)
                                                    .setTitle(strings.getString("account_edit_password", R.string.account_edit_password))
                                                    .setMessage(resultMessage)
                                                    .setPositiveButton(strings.getString("okay_action", R.string.okay_action),
                                                            new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface resultDialog, int resultWhich) {
                                                            resultDialog.dismiss();
                                                        }
                                                    }).show();
                                            // The password dialog is closed only after the
                                            // background request has finished and the result
                                            // dialog is shown.
                                            dialog.dismiss();
                                            // Listeners get AccountChangedEvent after every
                                            // attempt, successful or not.
                                            EventBus.getDefault().post(new AccountChangedEvent());
                                        }
                                    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null, null);
                                    return;
                                }
                                MagicSyncComponent.postResult(MagicSyncComponent.this, "{success:false}");
                                dialog.dismiss();
                            }
                        })
                        .setNegativeButton(strings.getString("cancel_action", R.string.cancel_action),
                                new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                AccountReauthHelper.finishReauth(account);
                                MagicSyncComponent.postResult(MagicSyncComponent.this, "{success:false}");
                            }
                        }).show();
            }
        });
    }

    /**
     * Building the list also refreshes accountKeysByEmail, so authAccount can later recognise
     * these addresses. Each entry starts with an empty "problems" array.
     */
    public final JSONArray buildAccountsJson() {
        List<MailAccount> accounts = BluePreferences.getPreferences(this).getAccounts();
        JSONArray array = new JSONArray();

        try {
            for (MailAccount account : accounts) {
                accountKeysByEmail.put(account.getEmail(), account.getUuid());

                JSONObject itemJson = new JSONObject().put("emailAddress", account.getEmail()).put("problems", new JSONArray());
                array.put(itemJson);

            }

        } catch (JSONException ignoreJSONErrors) {
            //should not happen
            return array;
        }
        return array;
    }


    /**
     * RESULT_OK is handled only for the "retrieve_user_details" action, and other OK actions post
     * nothing. A non-OK result with request code 1211 forwards the "response" or "error" extra.
     * Every other non-OK result resolves the page with {success:false}.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (data.getAction().equals("retrieve_user_details")) {
                handleRequestResult(requestCode, data);

            }
        } else if (requestCode == 1211) {
            String result = null;
            if (data != null) {
                if (data.hasExtra("response"))
                    result = data.getStringExtra("response");
                else if (data.hasExtra("error"))
                    result = data.getStringExtra("error");
                final String response = toScriptValue(result);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (MagicSyncComponent.this.webView != null) {
                            MagicSyncComponent.this.webView.evaluateJavascript("window.syncSettingsPromiseResolve(" + response + ");", null);

                        }
                    }
                });
            }
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (MagicSyncComponent.this.webView != null) {
                        MagicSyncComponent.this.webView.evaluateJavascript("window.syncSettingsPromiseResolve({success:false});", null);
                    }
                }
            });
        }
    }

    public final void handleIntentResult(Intent data) {
        // A missing "request" extra defaults to 0, which takes the account-setup branch in
        // handleRequestResult.
        int requestId = data.getIntExtra("request", 0);
        handleRequestResult(requestId, data);
    }

    public final void handleRequestResult(int requestId, Intent data) {
        // Request 1211 carries a ready response or error string. Any other id is treated as a
        // finished account setup whose UserDetails are serialized and sent to addAccount.
        if (requestId == 1211) {
            String result = null;
            if (data != null) {
                if (data.hasExtra("response"))
                    result = data.getStringExtra("response");
                else if (data.hasExtra("error"))
                    result = data.getStringExtra("error");
                final String response = toScriptValue(result);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (MagicSyncComponent.this.webView != null) {
                            MagicSyncComponent.this.webView.evaluateJavascript("window.syncSettingsPromiseResolve(" + response + ");", null);

                        }
                    }
                });
            }
        } else {
            try {
                JsonSerializer mJsonSerializer = new JsonSerializer();

                UserDetails mUserDetails = (UserDetails) data.getSerializableExtra("user_details");

                JSONObject jsonObject = new JSONObject();
                jsonObject.put("success", true);
                JSONObject jsonObjectIUserDetails = new JSONObject(
                        mJsonSerializer.toJson(mUserDetails, UserDetails.class));
                jsonObject.put("accountDetails", jsonObjectIUserDetails);
                // optString on a nested object returns its JSON text, so accountDetails is the
                // serialized UserDetails string.
                final String accountDetails = jsonObject.optString("accountDetails");
                final String accountType = jsonObject.optString("accountType");
                final String host_info = jsonObject.optString("host_info");

                Blue.getThreadPool().execute(new Runnable() {
                    @Override
                    public void run() {
                        InfraBridge.addAccount(accountDetails, accountType, host_info);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (MagicSyncComponent.this.webView != null) {
                                    MagicSyncComponent.this.webView.evaluateJavascript("window.syncSettingsPromiseResolve({success:true});", null);

                                }

                            }
                        });


                    }
                });

            } catch (JSONException ex) {
            }
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.initWebPage("magic_sync",
                buildSyncScript()
                , "leftHeaderClick", new JsBridge(this), R.layout.web_view_page);
        super.onCreate(savedInstanceState);
        setupWebView();

        initSyncReceiver();
    }

    @Override
    public void onDestroy() {
        // The receiver is unregistered before the superclass teardown runs.
        BroadcastHelper.getInstance(this).unregisterReceiver(syncReceiver);
        super.onDestroy();
    }

}

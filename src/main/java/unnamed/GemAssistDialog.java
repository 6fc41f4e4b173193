/*
 * Shows a dialog whose WebView runs a bundled HTML page and passes operations between that page
 * and native code. When the view is created, loadGemData reads the serialized GemData and node
 * type from the fragment arguments and asks GemManager to load the page with a JsBridge. Window
 * size and gravity follow displayState and are reapplied on resume, on configuration change and on
 * refresh requests. StoreListener callbacks handle store and purchase events; purchase results are
 * parsed on a background pool by an ApiCallback subclass and posted back to the page through
 * sendResponseToJs.
 */
package unnamed;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;

import com.belroria.blue.Blue;
import com.belroria.blue.BluePreferences;
import com.belroria.blue.R;

import org.apache.commons.lang.StringEscapeUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class GemAssistDialog extends BaseDialogFragment implements StoreListener {

    /**
     * Copied from GemData in loadGemData and passed on when the premium dialog is shown in
     * onItemClicked.
     */
    public String sessionId;

    /**
     * Receives the text and subject in onItemPurchased; may stay null, in which case nothing is
     * delivered.
     */
    public ComposeListener listener;

    /**
     * Replaced in loadGemData; it decides whether the keyboard is raised on creation and which
     * limit action onItemClicked reports.
     */
    public NodeType nodeType = NodeType.GENERATIVE;

    public WebView webView;

    public boolean autoTranslate;

    public enum DisplayState {
        EXPANDED,
        MINIMIZED
    }

    public enum NodeType {
        GENERATIVE,
        SUMMARIZE,
        TRANSLATE
    }

    public int gravity = Gravity.CENTER;

    /**
     * Set in loadGemData (EXPANDED only for a new draft) and read by updateWindowSize;
     * onRefreshRequested switches it to EXPANDED.
     */
    public DisplayState displayState = DisplayState.MINIMIZED;

    public boolean isExistingDraft = false;

    /**
     * The constructor does all the work: creating an instance parses the message at once and
     * schedules processResponse on AsyncTask's thread pool. A JSON parse failure is thrown before
     * opId is assigned, so in that case nothing is sent to the page.
     */
    public abstract class ApiCallback {
        public ApiCallback(String messageData) {
            String opId = null;

            try {
                JSONObject json = new JSONObject(messageData);

                // Extract op_id first so we can send an error response if anything fails
                opId = json.optString("op_id");
                json.optString("content");
                JSONObject content = json.optJSONObject("content");
                // The nested "content" object is used when present, otherwise the whole message;
                // for {"op_id":7,"content":{"res":{}}} data is {"res":{}}.
                JSONObject data = content != null ? content : json;

                final String finalOpId = opId;

                // Execute the heavy work on background thread
                AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Any returned value goes to sendResponseToJs as a success, and any
                            // thrown exception goes to reportError, which the page receives as
                            // status 400.
                            Object result = processResponse(data, finalOpId);
                            sendResponseToJs(finalOpId, result, null);
                        } catch (Exception e) {
                            reportError(e, finalOpId);
                        }
                    }
                });

            } catch (Exception e) {
                // Catch errors from the initial setup (like JSON parsing)
                if (opId != null) {
                    reportError(e, opId);
                }
            }
        } // end constructor

        // Must return result
        public abstract Object processResponse(JSONObject data, String opId) throws Exception;

        // Sends the error back to the page
        public void reportError(Exception  e, String opId) {
            sendResponseToJs(opId, null, e);
        }
    }

    /**
     * The drawable is mutated before it is tinted, so changing its color does not alter other
     * drawables loaded from the same resource.
     */
    public final void applyWindowStyling() {

        updateWindowSize();

        GradientDrawable drawable = (GradientDrawable) getResources()
                .getDrawable(R.drawable.compose_assist_background);
        drawable.mutate();

        // The WebView is made transparent so the rounded, theme-tinted window background shows
        // through it.
        webView.setBackgroundColor(Color.TRANSPARENT);
        drawable.setColor(ThemeSettings.getInstance().isDarkTheme ? Color.parseColor("#1E1E1E") : Color.parseColor("#FFFFFF"));

        getDialog().getWindow().setBackgroundDrawable(drawable);
    }

    public final void focusAndShowKeyboard() {
        webView.requestFocus();

        // The keyboard request runs 300 ms after focus is requested, on the WebView's message
        // queue.
        webView.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager)
                        getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(getWebView(GemAssistDialog.this), 0);
            }
        }, 300L);
    }

    public interface ComposeListener {
        void onCompose(String body, String subject);
    }

    @Override
    public int getThemeResId() {
         return R.style.GemDialog_FullWidth;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getDialog().getWindow().getAttributes().windowAnimations = R.style.ComposeAssistDialog;
        // Only the generative node raises the keyboard on creation.
        if(nodeType == NodeType.GENERATIVE) focusAndShowKeyboard();
        // Applied to the host activity's window: the keyboard starts visible and the layout
        // resizes to make room for it.
        getActivity().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    /**
     * Requires fragment arguments with a GemData under "gem_data", and requires webView to be
     * assigned already. Any action other than "new" counts as an existing draft, which starts
     * MINIMIZED.
     */
    public void loadGemData() {
        Bundle args = getArguments();
        GemData gemData  = (GemData) args.getSerializable("gem_data");

        sessionId = gemData.sessionId;
        autoTranslate = gemData.autoTranslate;
        isExistingDraft = !gemData.action.equals("new");
        nodeType = ((NodeType) args.getSerializable("gem_node") );
        displayState = isExistingDraft ? DisplayState.MINIMIZED : DisplayState.EXPANDED;

        // A missing "gem_node" argument leaves nodeType null, so it falls back to GENERATIVE
        // before the switch.
        if (nodeType == null) nodeType = NodeType.GENERATIVE;

        // All three node types fall through to the same load; only the bridge function name
        // differs, and it is "translate" only when the action is exactly "translate".
        switch (nodeType) {
            case TRANSLATE:

            case SUMMARIZE:

            case GENERATIVE:

                String functionName = gemData.action.equals("translate") ? "translate" : "textCompletion";

                GemManager.getInstance().loadComposeWebView(
                        this.getContext(),
                        webView,
                        new JsBridge(this, functionName),
                        "advanced_compose",
                        "essence_assist_index.html",
                        gemData,
                        nodeType
                );
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout that hosts the WebView
        return inflater.inflate(R.layout.react_theme_dialog_fragment, container, false);
    }

    public static WebView getWebView(GemAssistDialog instance) {
        return instance.webView;
    }

    public static void refreshWindow(GemAssistDialog instance) {
        instance.applyWindowStyling();
    }

    /**
     * EXPANDED fills the screen anchored at the bottom. MINIMIZED is full width and centred, with
     * a fixed height of 375 dp for an existing draft or 320 dp for a new one.
     */
    public final void updateWindowSize() {
        switch (displayState) {

            case EXPANDED:

                gravity = Gravity.BOTTOM;
                getDialog().getWindow().setLayout(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                );
                break;

            case MINIMIZED:
                getDialog().getWindow().setLayout(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                );
                gravity = Gravity.CENTER;
                int heightPx = UiUtils.dpToPx(
                        isExistingDraft ? 375.0f : 320.0f   // dp height for each mode
                );

                // This pixel height replaces the WRAP_CONTENT height that setLayout has just set.
                getDialog().getWindow().getAttributes().height = heightPx;

                break;
        } // end switch statement

        getDialog().getWindow().setGravity(gravity);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // webView must be assigned here, before loadGemData hands it to GemManager.
        webView = (WebView) view.findViewById(R.id.wv_react_dialog);

        loadGemData();

        webView.requestFocus(163);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(2, R.style.GemDialog_FullWidth);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Ensure correct size when resuming
        applyWindowStyling();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Update size and gravity
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            applyWindowStyling();
        } else {
            applyWindowStyling();
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        AnalyticsLogger.logPremiumGemComponentCancel();
    }


    /**
     * Converts the outcome into JavaScript literals. An ApiResponse2 is checked first, so an
     * exception passed along with it is ignored. A non-200 response becomes status 400 with the
     * parsed error; a 200 response yields the parsed body. An exception becomes a quoted
     * "SimpleName: message" string, for example 'IOException: x'. Any other data is inserted raw
     * or quoted depending on UiUtils.isJsonValue. With no data and no exception, status is 200 and
     * both fields are undefined.
     */
    public void sendResponseToJs(String opId, Object data, Exception e) {
        try {
            int status = 200;
            String result = "undefined";
            String error = "undefined";

            if (data instanceof ApiResponse2) {
                ApiResponse2 resp = (ApiResponse2) data;
                if (resp.statusCode != 200) {
                    status = 400;
                    if (resp.error != null) {
                        error = "JSON.parse('" + StringEscapeUtils.escapeJavaScript(resp.error) + "')";
                    }
                } else {
                    result = resp.body != null
                            ? "JSON.parse('" + StringEscapeUtils.escapeJavaScript(resp.body) + "')"
                            : "undefined";
                }
            } else if (e != null) {
                status = 400;
                error = "'" + StringEscapeUtils.escapeJavaScript(
                        e.getClass().getSimpleName() + ": " + e.getMessage()
                ) + "'";
            } else if (data != null) {
                result = UiUtils.isJsonValue(data)
                        ? data.toString()
                        : "'" + StringEscapeUtils.escapeJavaScript(data.toString()) + "'";
            }

            // Make final copies for the runnable
            final String finalOpId = toJsOpId(opId);
            final String finalResult = result;
            final String finalError = error;
            final int finalStatus = status;

            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // For op id 7 and the result 'ok' the script is
                    // window.receivedNativeResponse(JSON.stringify({op_id:7, result: 'ok', error:
                    // undefined, status: 200})); JSON.stringify drops the undefined error key.
                    String emitScript = String.format(
                            "window.receivedNativeResponse(JSON.stringify({op_id:%s, result: %s, error: %s, status: %s}))",
                            finalOpId, finalResult, finalError, finalStatus
                    );
                    getWebView(GemAssistDialog.this)
                            .evaluateJavascript(emitScript, null);
                }
            });
        } catch (Exception ex) {
            // Silently ignore send failures
        }
    }

    /**
     * Numeric ids pass unquoted ("42" stays 42, "-1.5e3" stays -1.5e3), other ids become escaped
     * quoted strings ("abc" becomes 'abc'), and null becomes the literal null.
     */
    private static String toJsOpId(String opId) {
        if (opId == null) {
            return "null";
        }
        if (opId.matches("-?\\d+(\\.\\d+)?([eE][+-]?\\d+)?")) {
            return opId;
        }
        return "'" + StringEscapeUtils.escapeJavaScript(opId) + "'";
    }

    public void setListener(ComposeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onStoreClosed() {
        dismiss();
    }

    @Override
    public void onStoreDismissed() {
        GemManager.showGemIntroDialog(getActivity(), "intro", PremiumPopupDialogFragment.PopupMode.INTRO, null);
    }

    @Override
    public void onStoreReady() {
        GemManager.showGemIntroDialog(getActivity(), "info", PremiumPopupDialogFragment.PopupMode.INFO, null);
    }

    /**
     * Expects JSON holding a "content" object with an optional rateExceeded flag. If parsing
     * fails, the premium dialog is skipped, but the dialog is still dismissed.
     */
    @Override
    public void onItemClicked(final String item) {
        FragmentActivity activity = getActivity();
        try {
            JSONObject content = new JSONObject(item);
            JSONObject innerContent = content.getJSONObject("content");
            boolean rateLimitExceeded = innerContent.optBoolean("rateExceeded");

            // A generative node, and any other type, keeps the generate limit action.
            String action = "gem_generate_limit";
            if( nodeType == NodeType.SUMMARIZE )   action = "gem_summarize_limit";
            else if (nodeType == NodeType.TRANSLATE) action = "gem_translate_limit";

            GemManager.getInstance().showPremiumDialogWithHighlight(activity, sessionId, action, rateLimitExceeded, autoTranslate);

        } catch (JSONException e) { }

        dismiss();
    }

    /**
     * The purchased text goes to the listener first; the dialog is then dismissed through
     * onStoreClosed.
     */
    @Override
    public void onItemPurchased(String text, String subject) {
        Logger4.debug("Text is %s subject is %s", text, subject);
        if(listener != null) listener.onCompose(text, subject);

        onStoreClosed();
    }

    @Override
    public void onPurchaseResult(final int responseCode, final String messageData, String opId) {

        // Only response code 200 counts as success; any other code takes the "err" path below.
        final boolean success = responseCode == 200;

        // The op id sent back to the page is the op_id read from messageData.
        new ApiCallback(messageData) {
            @Override
            public Object processResponse(JSONObject data, String opId) throws Exception {
                // This runs on background thread
                // Build the response object to return
                JSONObject responseData = new JSONObject();

                // On failure, err.msg_data.data is returned as the result. A missing key throws
                // JSONException, which becomes a status 400 error.
                if (!success) {
                    JSONObject error = data.getJSONObject("err");
                    JSONObject errorData = error.getJSONObject("msg_data");
                    return errorData.getJSONObject("data");
                }
                else {
                    JSONObject res = data.getJSONObject("res");
                    JSONObject msgData = res.getJSONObject("msg_data");

                    // Without a "data" key, an empty object is returned.
                    if(msgData.has("data")) {

                        JSONObject innerData = msgData.getJSONObject("data")
                                .getJSONObject("result");

                        String compose = innerData.optString("text");
                        String subj = innerData.optString("subject");

                        // optString gives an empty string for a missing key, so text and subject
                        // are always put, possibly empty.
                        if(compose != null) responseData.put("text", compose);
                        if(subj != null) responseData.put("subject", subj);
                    }
                    return responseData;
                }
            }
        };
    }

    /**
     * The error text is placed on the clipboard, labelled with the resolved "summary_action"
     * string.
     */
    @Override
    public void onPurchaseError(String error) {

        // Copy to clipboard
        ClipboardManager clipboard = (ClipboardManager)
                getActivity().getSystemService(Context.CLIPBOARD_SERVICE);

        ClipData clip = ClipData.newPlainText(
                StringResolver.getInstance().getString("summary_action", R.string.summary_action),
                error
        );
        clipboard.setPrimaryClip(clip);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        BluePreferences prefs = BluePreferences.getPreferences(getContext());
        // Blue's state is written and committed synchronously as the fragment is destroyed.
        final SharedPreferences.Editor edit = prefs.getSharedPreferences().edit();
        Blue.save(edit);
        edit.commit();

    }

    @Override
    public void onRefreshRequested() {
        displayState = DisplayState.EXPANDED;
        // The state change is immediate, but the resize and restyle are posted to the UI thread
        // because they touch the dialog window.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                refreshWindow(GemAssistDialog.this);
            }
        });
    }
}

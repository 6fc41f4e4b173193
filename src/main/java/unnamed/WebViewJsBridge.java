/*
 * Builds JavaScript call strings and runs them in the web view inherited from HttpClient2. callJs
 * and its variants turn a method name and JSON data into "method(args)", adding an op id from
 * getCallbackId when one is issued. evaluateScript sends the text only when the bridge is ready.
 * On KitKat and later, scripts pass through a queue that flushScripts drains on the main thread;
 * older releases load them as javascript: URLs.
 */
package unnamed;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class WebViewJsBridge extends HttpClient2 {

    /**
     * Scripts waiting for evaluation, guarded by the instance lock.
     */
    public List<String> pendingScripts = new ArrayList<>();
    /**
     * Bound to the looper of the constructing thread, which is where queued flushes run.
     */
    public Handler handler = new Handler();

    public WebViewJsBridge() {
        super("app");
    }

    /**
     * Sends the scripts into the loader's web view from now on; without a web view the bridge
     * stays detached.
     */
    public void attach(SharedWebViewLoader loader) {
        setWebView(loader.getWebView());
    }

    @Override
    public int getCallbackId(ResponseListener callback) {
        return super.getCallbackId(callback);
    }

    public synchronized void enqueueScript(final String script) {
        // Only the add that finds the queue empty schedules a flush; later scripts join that
        // batch. On the main thread the flush runs immediately. Elsewhere it is posted to the
        // front of the handler's queue.
        boolean shouldFlush = pendingScripts.isEmpty();
        pendingScripts.add(script);
        if (shouldFlush) {
            if (Looper.getMainLooper().isCurrentThread()) {
                flushScripts();
                return;
            }
            handler.postAtFrontOfQueue(new Runnable() {
                @Override
                public void run() {
                    flushScripts();
                }
            });
        }
    }

    public void evaluateScript(String script) {
        try {
            if (ready) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    enqueueScript(script);
                } else {
                    webView.loadUrl("javascript:" + script);
                }
            }
        } catch (Exception e) {
            Logger4.logError(e);
        }
    }

    public void callJs(ResponseListener context, String method, String data) throws JSONException {
        callJsStringified(context, method, data, false);
    }

    public void callJsStringified(ResponseListener context, String method, String data, boolean sendAsString) throws JSONException {
        callJsWithOpId(context, method, data, sendAsString, false);
    }

    public void callJsWithOpId(ResponseListener context, String method, String data, boolean sendAsString, boolean withOpId) throws JSONException {
        callJsRaw(context, method, data, sendAsString, withOpId, false);
    }

    /**
     * If getCallbackId fails, the call is dropped silently. For example, method "f", data {"a":1}
     * and op id 7 with all flags false produce f('...') whose JSON holds a and op_id 7. With
     * withOpId set, the id is passed as a second quoted argument instead of inside the data.
     */
    public void callJsRaw(ResponseListener context, String method, String data, boolean sendAsString, boolean withOpId, boolean rawData) throws JSONException {
        int _opId;
        try {
            _opId = this.getCallbackId(context);
        } catch (Exception e) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        sb.append(method).append("(");
        // An op id of -1 or below leaves data untouched. Otherwise non-empty data must parse as a
        // JSON object, or a JSONException propagates to the caller.
        if (_opId > -1) {
            JSONObject jo = null;
            if (!StringUtils.isEmpty(data)) {
                jo = new JSONObject(data);
            }
            if (jo == null) {
                jo = new JSONObject();
            }
            if (!withOpId) {
                jo.put("op_id", _opId);
            }
            data = jo.toString();
        }
        if (!StringUtils.isEmpty(data)) {
            if (sendAsString) {
                sb.append("JSON.stringify(").append(data).append(")");
            } else if (rawData) {
                sb.append(data);
            } else {
                // Backslashes are doubled before single quotes are escaped, so the data survives
                // as a single-quoted JavaScript string literal.
                sb.append("'").append(data.replace("\\", "\\\\").replace("'", "\\'")).append("'");
            }
            if (withOpId) {
                sb.append(", '").append(_opId).append("'");
            }
        }
        evaluateScript(sb.append(")").toString());
    }

    public void callJsWithoutContext(String method, String data) throws JSONException {
        callJs(null, method, data);
    }

    public synchronized void flushScripts() {
        // Evaluates the scripts in insertion order without a result callback, then empties the
        // queue.
        for (String script : pendingScripts) {
            webView.evaluateJavascript(script, null);
        }
        pendingScripts.clear();
    }

    public void sendAnalytics(String category, String eventCategory, String eventAction, String eventCount) {
        // The literal action "undefined" is passed as the JavaScript value undefined; other
        // actions are single-quoted. eventCount is inserted as raw script text.
        String action = "'" + eventAction + "'";
        evaluateScript("window.sendAnalytics('" + category + "', '" + eventCategory + "', " + (eventAction.equals("undefined") ? "undefined" : action) + ", " + eventCount + ");");
    }

    public void sendAnalyticsHttp(String category, String eventCategory, String eventAction, String eventCount) {
        String action = "'" + eventAction + "'";
        // eventCount is spread into the object literal, so it has to be a JavaScript object
        // expression.
        evaluateScript(String.format("window.sendAnalyticsHTTP({level: '%s', event:'%s', message: %s, ...%s})", category, eventCategory, eventAction.equals("undefined") ? "undefined" : action, eventCount));
    }
}

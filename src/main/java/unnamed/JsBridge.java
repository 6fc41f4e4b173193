/*
 * Methods marked @JavascriptInterface receive JSON strings from a WebView page and route them to a
 * StoreListener host or to GemManager. getTextSuggestions and reportInappropriate both go through
 * sendSuggestionRequest. That method builds a request envelope, sends it through InfraBridge on a
 * background task and returns the reply to host.onPurchaseResult. Most handlers swallow JSON
 * errors, so malformed input from the page results in no call at all.
 */
package unnamed;

import android.webkit.JavascriptInterface;

import com.belroria.blue.Blue;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class JsBridge {
    /**
     * Receives every routed callback; set once by the constructor.
     */
    public StoreListener host;
    /**
     * The constructor overwrites this default. getTextSuggestions sends the stored value as
     * methodType.
     */
    public String suggestionMethod = "textCompletion";
    
    public JsBridge(StoreListener host, String method) {
        this.host = host;
        suggestionMethod = method;
    }

    public final void sendSuggestionRequest(String content, String method) throws UnsupportedEncodingException, JSONException {

        // optInt yields 0 when op_id is missing. The value is echoed in the reply so the page can
        // match it to its request.
        int opId = new JSONObject(content).optInt("op_id");
        // The host notice and the GemManager counters run before "content" is read. They still
        // happen when getJSONObject below throws for a missing content object.
        host.onRefreshRequested();
        GemManager manager = GemManager.getInstance();
        manager.trackRequest();
        manager.refreshDailyCount();
        manager.updateUsage();
        String logLine = "getTextSuggestions:" + content;

        JSONObject contentObj = new JSONObject(content).getJSONObject("content");
        contentObj.put("lang", Blue.getCurrentLocalLang());
        // The envelope is {noEncryption:false, to, options:{msg_type, msg_subtype},
        // data:{methodType, methodData}, timeout:35}, and encoding is added once the fields are
        // encoded.
        JSONObject payload = new JSONObject();
        payload.put("noEncryption", false);
        JSONObject options = new JSONObject();
        JSONObject jsonData = new JSONObject();
        options.put("msg_type", 7);
        options.put("msg_subtype", 703);
        payload.put("to", "assist_servlet");
        jsonData.put("methodType", method);
        jsonData.put("methodData", contentObj);
        payload.put("options", options);
        payload.put("data", jsonData);
        payload.put("timeout", 35);
                    
        JSONObject dataObj = payload.getJSONObject("data");
        JSONObject methodDataObj = dataObj.getJSONObject("methodData");
        String suggestionText = methodDataObj.optString("text");
        String context = methodDataObj.optString("context");
        // URLEncoder writes spaces as "+", so they are rewritten to "%20". For example, "hi there"
        // becomes "hi%20there". A missing text or context encodes as the empty string.
        String encodedContext = URLEncoder.encode(context, "UTF-8").replace("+", "%20");
        suggestionText = URLEncoder.encode(suggestionText, "UTF-8").replace("+", "%20");
                    
        methodDataObj.put("text", suggestionText);
        methodDataObj.put("plat", 1);
        methodDataObj.put("context", encodedContext);
        dataObj.put("methodData", methodDataObj);
        payload.put("data", dataObj);
        payload.put("encoding", "urlEncoded");
                    
        JSONObject requestObj = new JSONObject();
        requestObj.put("payload", payload);
        // The reply reaches the host only when it has a body. That body is re-parsed as JSON so
        // op_id can be added.
        AsyncTasks.execute(() -> {
            ApiResponse2 response = InfraBridge.sendRequest(requestObj.toString());
            Logger4.debug("RTEAdvancedVBridge %s", response.toString());
            if(response.body != null) {
                JSONObject output = new JSONObject(response.body);
                output.put("op_id", opId);
                response.body = output.toString();
                host.onPurchaseResult(response.statusCode, response.body, response.error);
            }
        });
    }
    
    /**
     * Passes the "content" string of the JSON to host.onPurchaseError; malformed JSON is ignored.
     */
    @JavascriptInterface
    public void copyText(String s) {
        try {
            String logLine = "copyText: " + s;
            JSONObject obj = new JSONObject(s);
            String err = obj.optString("content");
            host.onPurchaseError(err);
        } catch(JSONException jex) {}
    }
    
    /**
     * Uses the method name given to the constructor.
     */
    @JavascriptInterface
    public void getTextSuggestions(String content) throws JSONException, UnsupportedEncodingException {
        sendSuggestionRequest(content, suggestionMethod);
    }
    
    /**
     * Each of these one-line handlers ignores its content and signals the host: close, ready or
     * dismissed.
     */
    @JavascriptInterface
    public void handleClose(String content) {
        String logLine = "handleClose:" + content;
        host.onStoreClosed();
    }
    
    /**
     * The raw, unparsed content string is passed to host.onItemClicked.
     */
    @JavascriptInterface
    public void handleGemDailyOver(String content) {
        String logLine = "handleGemDailyOver:" + content;
        host.onItemClicked(content);
    }
    
    /**
     * Any exception from GemManager is swallowed.
     */
    @JavascriptInterface
    public void handleGemPremiumBlocker(String content) {
        try {
            String logLine = "handleGemPremiumBlocker: " + content;
            GemManager.getInstance().freezeGemPremiumBlocker();
        } catch(Exception ex) {
        }
    }
    
    @JavascriptInterface
    public void openInfo(String content) {
        String logLine = "openInfo:" + content;
        host.onStoreReady();
    }
    
    @JavascriptInterface
    public void openIntro(String content) {
        String logLine = "openIntro:" + content;
        host.onStoreDismissed();
    }
    
    /**
     * Passes the text and subject from the nested content object to host.onItemPurchased, then
     * closes through handleClose. A missing content object stops before both calls.
     */
    @JavascriptInterface
    public void replaceEditorValue(String content) {
        String logLine = "replaceEditorValue: " + content;

        try {
            JSONObject json = new JSONObject(content);
            JSONObject nested = json.getJSONObject("content");
            String sText = nested.optString("text");
            String subject = nested.optString("subject");
            host.onItemPurchased(sText, subject);
            handleClose(content);
        } catch(JSONException jex) {
        }
    }
    
    /**
     * Same request path as suggestions, with methodType "report"; errors are swallowed.
     */
    @JavascriptInterface
    public void reportInappropriate(String content) {
        String logLine = "reportInappropriate:" + content;
        try {
            sendSuggestionRequest(content, "report");
        } catch(UnsupportedEncodingException | JSONException jex) {
        }
    }
    
    /**
     * Only event and data from the content object are sent; missing keys become empty strings.
     */
    @JavascriptInterface
    public void sendAnalytics(String content) {
        String logLine = "sendAnalytics:" + content;
        try {
            String event, type, data;
            JSONObject obj = new JSONObject(content);
            JSONObject contentObj = obj.getJSONObject("content");
            event = contentObj.optString("event");
            type = contentObj.optString("type");
            data = contentObj.optString("data");
            AnalyticsLogger.sendEvent(event, data);
        } catch(JSONException jex) {
        }
    }
    
    /**
     * optInt yields 0 when "content" is missing or not numeric, and 0 is then stored as the count.
     */
    @JavascriptInterface
    public void setGemDailyCount(String content) {
        String logLine = "setGemDailyCount:" + content;
        try {
            JSONObject obj = new JSONObject(content);
            int count = obj.optInt("content");
            GemManager.getInstance().setDailyGeneratedCount(count);
        } catch(JSONException jex) {
        }
    }

    /**
     * Stores the content object as JSON text. Any failure, including a missing content object,
     * clears the remembered options by storing null.
     */
    @JavascriptInterface
    public void storeGemOptions(String content) {
        try {
            String logLine = "storeGemOptions: " + content;
            JSONObject obj = new JSONObject(content);
            obj = obj.getJSONObject("content");
            String toSave = obj.toString();
            GemManager.RememberedOptions.setRememberedOptions(toSave);
        } catch(Exception ex) {
            GemManager.RememberedOptions.setRememberedOptions(null);
        }
    }
}

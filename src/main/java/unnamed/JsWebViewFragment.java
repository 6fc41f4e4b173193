/*
 * Base fragment that shows index.html from an asset folder in a WebView and links the page to
 * native code. Options are set first, then onCreateView inflates the layout and initWebView loads
 * the page, enables JavaScript and exposes the bridge object as AndroidInterface. When loading
 * finishes, the pending script runs and the onPageLoaded hook is called. Page requests are handled
 * by JsOperation subclasses on a thread pool, and sendNativeResponse answers through
 * window.receivedNativeResponse.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.belroria.blue.Blue;
import com.belroria.blue.R;

import java.io.InputStream;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringEscapeUtils;
import org.json.JSONObject;

public abstract class JsWebViewFragment extends Fragment {

    public ProgressBar progressBar;
    public WebView webView;
    public String nativeBackName = "nativeBack";
    public boolean pageLoaded;
    public String pendingScript;
    /**
     * Read in onCreateView, so it must be set before the view is created; the layout needs views
     * with ids loading_progress and webview.
     */
    public int layoutResId = R.layout.web_view_page;
    /**
     * Folder under the app assets that holds index.html; it is also appended to the base URL.
     */
    public String assetDir;
    /**
     * Exposed to page scripts as window.AndroidInterface; set it before the view is created.
     */
    public Object jsInterface;

    public StringBuilder newStringBuilder(){
        return new StringBuilder();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A restored instance pops the top back-stack entry instead of rebuilding its page.
        if (savedInstanceState != null) {
            getFragmentManager().popBackStack();
        }

    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View _view = inflater.inflate(layoutResId, container, false);
        progressBar = (ProgressBar) _view.findViewById(R.id.loading_progress);
        webView = (WebView) _view.findViewById(R.id.webview);
        // initWebView uses webView, so it runs only after both view lookups.
        initWebView();
        return _view;
    }

    public void setFullSizeLayout() {
        // -1 is MATCH_PARENT for both width and height, so the WebView fills its parent.
        FrameLayout.LayoutParams _paramsLp = new FrameLayout.LayoutParams(-1, -1);
        _paramsLp.setMargins(0, 0, 0, 0);
        webView.setLayoutParams(
                _paramsLp);
    }

    public void setPendingScript(String pendingScript) {
        this.pendingScript = pendingScript;
    }

    public void setJsInterface(Object jsInterface) {
        this.jsInterface = jsInterface;
    }

    public void setNativeBackName(String nativeBackName) {
        this.nativeBackName = nativeBackName;
    }

    public void setLayoutResId(int layoutResId) {
        this.layoutResId = layoutResId;
    }

    public void setAssetDir(String assetDir) {
        this.assetDir = assetDir;
    }

    /**
     * Must run before onCreateView, because the layout id, asset folder and bridge object are read
     * while the view is built.
     */
    public void configure(final String assetDir, final String pendingScript, final String nativeBackName, final Object jsInterface,
                          int layoutResId) {
        setAssetDir(assetDir);
        setJsInterface(jsInterface);
        setPendingScript(pendingScript);
        setLayoutResId(layoutResId);
        setNativeBackName(nativeBackName);
    }

    public final void prepareWebView() {

    }

    /**
     * Hook for subclasses; called after the pending script has been evaluated.
     */
    public void onPageLoaded() {

    }

    @SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled"})
    public final void initWebView(){
        // Any exception, for example when assetDir/index.html cannot be opened, is caught and
        // ignored, so the WebView stays empty.
        try {
            prepareWebView();
            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(final WebView view, final int newProgress) {
                    super.onProgressChanged(view, newProgress);
                    // At 100 the bar is hidden and the page is shown; any other value, such as 40,
                    // shows the bar at that progress.
                    if (newProgress == 100) {
                        getProgressBar(JsWebViewFragment.this).setVisibility(View.GONE);
                        webView.setVisibility(View.VISIBLE);
                    } else {
                        getProgressBar(JsWebViewFragment.this).setVisibility(View.VISIBLE);
                        getProgressBar(JsWebViewFragment.this).setProgress(newProgress);
                    }
                }
            });
            InputStream pageStream = AppContext.getContext().getAssets()
                    .open(assetDir+"/index.html");
            if (pageStream != null) {
                String html;
                try {
                    html = IOUtils.toString(pageStream);
                } finally {
                    // The stream is closed even if reading fails.
                    IOUtils.closeQuietly(pageStream);
                }
                if (html != null) {
                    webView.loadDataWithBaseURL("file:///" +
                            "android_asset/" + assetDir, html, "text/html", "UTF-8", null);
                    webView.getSettings().setJavaScriptEnabled(true);
                    webView.addJavascriptInterface(jsInterface, "AndroidInterface");
                    /* Disable zoom controls */
                    webView.getSettings().setDisplayZoomControls(false);
                    webView.setWebViewClient(new WebViewClient() {
                        @Override
                        public void onPageFinished(WebView view, String url) {
                            // Order matters: the page is marked loaded, then pendingScript runs,
                            // then the subclass hook is called.
                            JsWebViewFragment.this.pageLoaded = true;
                            evaluatePendingScript();
                            onPageLoaded();
                        }
                    });
                }
            }

        } catch (Exception ex) {
        }
    }
    public static ProgressBar getProgressBar(JsWebViewFragment fragment) {
        return fragment.progressBar;
    }

    public void evaluateJavascript(final String script) {
        String _evaluate = "evaluate: "+script;
        // Posting to the WebView's thread lets worker threads running JsOperation call this;
        // results are discarded because the callback is null.
        webView.post(new Runnable() {
            @Override
            public void run() {
                webView.evaluateJavascript(script, null);

            }
        });
    }

    public final void evaluatePendingScript() {
        try {
            // Called directly from onPageFinished; any exception is caught and ignored.
            webView.evaluateJavascript(pendingScript, null);
        }catch (Exception ex){
        }
    }
    /* Passes the outcome of a native operation back to the page's receivedNativeResponse handler. */
    public void sendNativeResponse(String opId, Object result, Exception error){
        try {
            String _result = "undefined";
            String _error = "undefined";
            int status = 200;
            // For an ApiResponse2, status 200 sends its body as the result, and any other code
            // sends status 400 with its error; both are parsed as JSON in the page.
            if (result instanceof ApiResponse2) {

                ApiResponse2 _response = (ApiResponse2) result;
                if (_response.statusCode != 200) {

                    status = 400;
                    if (_response.error != null) {
                        _error = "JSON.parse('" + StringEscapeUtils.escapeJavaScript(
                                _response.error) + "')";
                    }
                } else {
                    if (_response.body != null) {
                        _result = "JSON.parse('" + StringEscapeUtils.escapeJavaScript(
                                _response.body) + "')";

                    }
                }
            } else {
                // Without an ApiResponse2, an error wins: status 400, with the error sent as
                // quoted text such as 'IOException: timeout'.
                if (error != null) {
                    status = 400;
                    _error = "'" + StringEscapeUtils.escapeJavaScript(error.getClass().getSimpleName()+": "+
                            error.getMessage()) + "'";
                } else {
                    if (result == null) {
                    } else {
                        // A null result with no error leaves result undefined and status 200;
                        // plain values keep numbers and booleans unquoted through toJsLiteral.
                        if( UiUtils.isPlainValue(result) ){
                            _result = toJsLiteral(result.toString());
                        }
                        else{
                            _result = "'"+StringEscapeUtils.escapeJavaScript(result
                                    .toString())+"'";
                        }
                    }
                }
            }
            // For example: window.receivedNativeResponse(JSON.stringify({op_id:'a1', result: 5,
            // error: undefined, status: 200})); JSON.stringify drops the undefined error field.
            evaluateJavascript(String.format(
                    "window.receivedNativeResponse(JSON.stringify({op_id:%s, result: %s, error: %s, status: %s}))",
                    toJsLiteral(opId), _result, _error, status));
        }
        catch (Exception ex){
        }
    }

    /**
     * Numeric text and true, false and null stay unquoted, and everything else is escaped and
     * quoted: "-1.5e3" stays -1.5e3, "abc" becomes 'abc', and an op id "42" reaches the page as a
     * number.
     */
    private static String toJsLiteral(String value) {
        if (value == null) {
            return "null";
        }
        if (value.matches("-?\\d+(\\.\\d+)?([eE][+-]?\\d+)?|true|false|null")) {
            return value;
        }
        return "'" + StringEscapeUtils.escapeJavaScript(value) + "'";
    }
    /**
     * Creating an instance parses one page request and starts it on the thread pool; the
     * constructor does all the work.
     */
    public abstract class JsOperation{
        public JsOperation(String evalutedArg) {
            String opId = null;
            try {
                JSONObject o = new JSONObject(evalutedArg);
                final String method = o.optString("op_id");
                final String _opId = method;
                opId = _opId;
                String _content = o.optString("content");


                // An object content becomes params; any other content is wrapped as its string
                // form, so a missing content gives {"value":""}.
                final JSONObject params = o.optJSONObject("content");
                final JSONObject _params = params != null? params: new JSONObject().put("value", _content);

                // execute3 runs on a pool thread, and its result or exception is sent back under
                // the same op id.
                Blue.getThreadPool().execute(new Runnable() {
                    @Override
                    public void run() {
                        try {

                            sendNativeResponse(_opId,  execute3(_params, _opId), null);
                        } catch (Exception e) {
                            reportError(e, _opId);
                        }
                    }
                });
            }catch (Exception ex){
                // Only a JSON parse failure leaves opId null and sends nothing; a missing op_id
                // reads as an empty string.
                if(opId !=null){
                    reportError(ex, opId);
                }
            }
        }
        public void reportError(Exception ex, String opId){
            sendNativeResponse(opId,null, ex);
        }
        /**
         * Performs one request off the UI thread; sendNativeResponse encodes the returned value.
         */
        public abstract Object execute3(JSONObject params, String opId) throws Exception;
    }
}

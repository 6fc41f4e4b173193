package unnamed;

import android.webkit.WebView;

import java.util.HashMap;
import java.util.Map;

/**
 * Base of a bridge that sends requests into a web view and gets the answers back by callback id:
 * getCallbackId keeps the listener under a new id, and the answer for that id is handed to it once.
 */
public class HttpClient2 {

    public interface ResponseListener {
        void onResponse(int status, String result, String error);
    }

    public final String name;
    public boolean ready;
    public WebView webView;
    public final Map<Integer, ResponseListener> callbacks = new HashMap<>();
    public int nextCallbackId;

    public HttpClient2(String name) {
        this.name = name;
    }

    /**
     * A new id for the listener, or -1 for no listener.
     */
    public synchronized int getCallbackId(ResponseListener callback) {
        if (callback == null) {
            return -1;
        }
        int id = nextCallbackId++;
        callbacks.put(id, callback);
        return id;
    }

    /**
     * Hands the answer to the listener kept under id and forgets it; an unknown id is ignored.
     */
    public void deliverResponse(int id, int status, String result, String error) {
        ResponseListener listener;
        synchronized (this) {
            listener = callbacks.remove(id);
        }
        if (listener != null) {
            listener.onResponse(status, result, error);
        }
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public void setWebView(WebView webView) {
        this.webView = webView;
    }
}

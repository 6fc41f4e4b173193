/*
 * Stand-in for the app's mail engine page (assets server/index.html), which this build does not
 * ship and which Robolectric's web view could not run. SharedWebViewLoader puts it in the page's
 * place when the page is missing. It reads each script the app sends into the page, runs the call
 * it names against its own store (MailStore, AppletCalls) and answers the way the page does: a
 * promise's answer through JsBridge2.resolvePromise, events through the page's interfaces
 * (JsBridge2's @JavascriptInterface methods). It speaks no IMAP, SMTP or Exchange: mail enters it
 * through deliver() and through the messages the app sends.
 */
package com.belroria.blue.server;

import android.content.Context;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Method;
import java.util.ArrayDeque;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EnginePage extends WebView {
    /** What a call handler returns for a call that it does not know; such a call fails. */
    public static final Object UNHANDLED = new Object();

    private static final Pattern PROMISE =
            Pattern.compile("(?:window\\.)?waitForPromise(?:Stringified)?\\((.*),\\s*(-?\\d+)\\)", Pattern.DOTALL);
    /** The answer id that a call sent without a promise carries in its argument (WebViewJsBridge.callJsRaw). */
    private static final Pattern OP_ID = Pattern.compile("\"op_id\"\\s*:\\s*(\\d+)");

    private static volatile EnginePage current;

    /** An answer with a status of its own, for a call whose caller reads more than success or failure. */
    public static class Answer {
        public final int status;
        public final Object body;

        public Answer(int status, Object body) {
            this.status = status;
            this.body = body;
        }
    }

    public final MailStore store = new MailStore(this);
    /** The objects the app added to the page, by the name the page knows them under. */
    public final Map<String, Object> interfaces = new ConcurrentHashMap<>();
    /** The page's one script thread: calls run on it in the order they arrive. */
    public final ExecutorService thread = Executors.newSingleThreadExecutor();

    public EnginePage(Context context) {
        super(context);
    }

    /** The engine page that the app loaded last, or null before the app has loaded one. */
    public static EnginePage get() {
        return current;
    }

    /**
     * Delivers raw RFC 822 mail to the account at the given address, as a mail server would; the
     * app hears of it the way the page reports new mail. False when no account has that address.
     */
    public static boolean deliver(String rawMessage, String toAddress) {
        EnginePage page = current;
        return page != null && page.store.deliver(rawMessage, toAddress);
    }

    @Override
    public void addJavascriptInterface(Object object, String name) {
        super.addJavascriptInterface(object, name);
        interfaces.put(name, object);
    }

    @Override
    public void loadUrl(String url) {
        super.loadUrl(url);
        current = this;
        thread.execute(store::boot);
    }

    @Override
    public void evaluateJavascript(final String script, ValueCallback<String> resultCallback) {
        super.evaluateJavascript(script, resultCallback);
        thread.execute(() -> run(script));
    }

    public void run(String script) {
        String text = script.trim();
        if (text.endsWith(";")) {
            text = text.substring(0, text.length() - 1).trim();
        }
        Matcher promise = PROMISE.matcher(text);
        Matcher op = OP_ID.matcher(text);
        boolean waited = promise.matches();
        if (!waited && !op.find()) {
            try {
                call(text);
            } catch (Exception e) {
                // A failed call without a promise has no one to tell, as on the page.
            }
            return;
        }
        int id = Integer.parseInt(waited ? promise.group(2) : op.group(1));
        try {
            Object result = call(waited ? promise.group(1).trim() : text);
            int status = result instanceof Answer ? ((Answer) result).status : 200;
            Object body = result instanceof Answer ? ((Answer) result).body : result;
            callApp("resolvePromise", id, status, body == null ? null : body.toString(), null);
        } catch (Exception e) {
            // The page's errors are JSON: the app hands them on to its applet pages as JSON.parse('...').
            callApp("resolvePromise", id, 400, null, "{\"success\":false,\"error\":" + JSONObject.quote(String.valueOf(e.getMessage())) + "}");
        }
    }

    /**
     * Runs one call such as abstractionBridge.openFolder("0.0", 50, {filter: null}, "default"):
     * the name is the identifier before the argument list, the arguments are read as JSON.
     */
    public Object call(String expression) throws Exception {
        int open = expression.indexOf('(');
        int close = expression.lastIndexOf(')');
        if (open < 0 || close < open) {
            return null;
        }
        String target = expression.substring(0, open).trim();
        String name = target.substring(target.lastIndexOf('.') + 1);
        String argText = expression.substring(open + 1, close).trim();
        if (argText.startsWith("JSON.stringify(") && argText.endsWith(")")) {
            // The handlers read a stringified object as the object itself.
            argText = argText.substring(15, argText.length() - 1);
        }
        if (argText.contains("...{")) {
            argText = spread(argText);
        }
        JSONArray args = argText.isEmpty() ? new JSONArray() : new JSONArray("[" + argText + "]");
        Object result = store.call(name, args);
        if (result == UNHANDLED) {
            result = AppletCalls.handle(this, target, args);
        }
        if (result == UNHANDLED) {
            // As on a page without that function: the call fails and its promise is rejected.
            throw new UnsupportedOperationException(target + " is not a function");
        }
        return result;
    }

    /** The text with each object spread ...{a, b} outside a string replaced by its members a, b. */
    public static String spread(String text) {
        StringBuilder out = new StringBuilder();
        ArrayDeque<Boolean> braces = new ArrayDeque<>();
        char quote = 0;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (quote != 0) {
                out.append(c);
                if (c == '\\' && i + 1 < text.length()) {
                    out.append(text.charAt(++i));
                } else if (c == quote) {
                    quote = 0;
                }
                continue;
            }
            if (text.startsWith("...{", i)) {
                braces.push(true);
                i += 3;
                continue;
            }
            if (c == '"' || c == '\'') {
                quote = c;
            } else if (c == '{') {
                braces.push(false);
            } else if (c == '}' && !braces.isEmpty() && braces.pop()) {
                continue;
            }
            out.append(c);
        }
        return out.toString();
    }

    /** Calls a method of an object that the app added to the page, as the page's script does. */
    public void callApp(String method, Object... args) {
        for (Object target : interfaces.values()) {
            for (Method m : target.getClass().getMethods()) {
                if (m.getName().equals(method) && m.getParameterTypes().length == args.length) {
                    try {
                        m.invoke(target, args);
                    } catch (Exception e) {
                        throw new IllegalStateException(method, e);
                    }
                    return;
                }
            }
        }
    }
}

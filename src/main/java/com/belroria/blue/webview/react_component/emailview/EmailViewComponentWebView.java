/*
 * WebView that shows one email, or an event invite page, through a bundled web app driven by
 * injected JavaScript. Setters store the message JSON, body, meeting data and account, and most of
 * them rebuild and inject an init script that fills window.emailView and then calls its init().
 * Scripts run only once the page is marked loaded. Before that, they are queued in
 * pendingJavascript, a load is requested if none is in progress, and the queue is run when the
 * page finishes. A JsBridge object answers calls from the page: it opens links and sends
 * invitation or ICS replies on a background pool, then posts a result toast back to the UI thread.
 */
package com.belroria.blue.webview.react_component.emailview;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Base64;
import android.view.MotionEvent;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.belroria.blue.Blue;
import com.belroria.blue.BluePreferences;
import com.belroria.blue.R;
import com.belroria.blue.infra.models.InfraMessage;
import com.belroria.blue.webview.react_component.ComponentCustomWebView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppContext;
import unnamed.ApiResponse2;
import unnamed.InfraBridge;
import com.google.gson.Gson;
import unnamed.Logger4;
import unnamed.MailAccount;
import unnamed.StringResolver;
import unnamed.StringUtils;
import unnamed.ThemeSettings;
import unnamed.UiUtils;
import unnamed.WebViewManager;

public class EmailViewComponentWebView extends ComponentCustomWebView {

    public MailAccount account;
    /**
     * Message body, handed to the page as contentUri or content64 by buildInitScript and as an
     * escaped template string by loadEventInvite; stays "" until setContent gets a non-empty
     * value.
     */
    public String content = "";
    /**
     * Shared by all instances; used only to turn an InfraMessage into the JSON kept in emailJson.
     */
    public static Gson messageSerializer = new Gson();
    /**
     * Raw message JSON, pasted unquoted into the init script and parsed again by the bridge reply
     * methods for accountId and id; "{}" means nothing was set.
     */
    public String emailJson = "{}";

    public String icsContent = null;
    public JsBridge jsBridge;
    /**
     * Scripts requested before the page is marked loaded, kept in request order until
     * flushPendingJs runs them.
     */
    public List<String> pendingJavascript = Collections.synchronizedList(new ArrayList<>());

    /**
     * When non-null, pasted as window.emailView.invitationData; invitationId is the message id
     * that replyInvitation sends with the reply.
     */
    public String meetingRequest = null;
    public String invitationId = null;

    /**
     * Optional; every scroll and drag callback is skipped while it is null.
     */
    public ScrollListener scrollListener;

    public interface ScrollListener {
        void onScrolledUp();
        void onScrolledDown();
        void onDragStateChanged(boolean isDragging);
    }

    public EmailViewComponentWebView(Context context) {
        super(context);
    }

    /**
     * Runs the script only when isLoaded(). Otherwise it queues the script and, unless a load is
     * already marked in progress, asks WebViewManager to load the email view page, so setters may
     * be called before the page exists. The result callback is not kept for queued scripts, so
     * those run later without one.
     */
    @Override
public void evaluateJavascript(String script, ValueCallback<String> resultCallback) {
    if (isLoaded()) {
        super.evaluateJavascript(script, resultCallback);
    } else {
        if (!isLoadingInProgress()) {
            WebViewManager.getInstance().loadEmailView(getContext(), this);
        }
        pendingJavascript.add(script);
    }
}

    /**
     * Called after each setter that changes what the page shows; like any script it is queued
     * until the page loads.
     */
    public final void injectInitScript() {
        evaluateJavascript(buildInitScript(), null);
    }

    /**
     * Builds one JavaScript string that assigns the window.emailView fields and ends with
     * window.emailView.init(), so init runs only after all data is in place; any exception while
     * building returns null instead of a script.
     */
    public String buildInitScript() {
        StringBuilder stringBuilder = new StringBuilder();
        boolean isDarkMode = ThemeSettings.getInstance().darkTheme;

        final Blue.Theme theme = Blue.getBlueMessageViewThemeSetting();

        // ignore dark mode if the message view theme is light
        if (isDarkMode && theme.equals(Blue.Theme.LIGHT)) {
            isDarkMode = false;
        }

        StringResolver stringResolver = StringResolver.getInstance();
        try {
            boolean areBodyDownloaded = false;
            // bodyIsDownloaded is read from the message JSON first; "{}", a missing key or
            // unparseable JSON leaves it false.
            if (emailJson != null && !emailJson.equals("{}")) {
                try {
                    JSONObject emailJsonTemp = new JSONObject(emailJson);
                    areBodyDownloaded = emailJsonTemp.optBoolean("bodyIsDownloaded");
                }catch (JSONException e) {
                    // NO OP
                }
            }

            String content = this.content;
            String variableName = "content";
            String value = null;
            // A non-empty body is URL-encoded into contentUri, e.g. "a b+c" becomes "a%20b%2Bc";
            // if UTF-8 encoding throws it falls back to Base64 in content64, and an empty body
            // sets neither variable.
            if (!StringUtils.isEmpty(content)) {
                try {
                    variableName = "contentUri";
                    value = encodeUrl(content);
                } catch (UnsupportedEncodingException unsupportedEncodingException) {
                    variableName = "content64";
                    value = encodeBase64(content);
                }
            }
            stringBuilder.append("window.isMobile = true;");
            if (!StringUtils.isEmpty(value)) {
                // The value sits inside a JS template literal; URL-encoded or Base64 text contains
                // no backtick, and the line breaks Base64.DEFAULT adds are allowed inside a
                // template literal.
                stringBuilder.append("window.emailView." + String.format("%s = `%s`;", variableName, value));
            }
            stringBuilder.append("window.emailView.message = ");
            // emailJson goes in as a raw object literal, so it must be valid JSON; the attachments
            // assignment below has to follow it, or the message assignment would replace the
            // emptied list.
            stringBuilder.append(emailJson);
            stringBuilder.append(";");
            stringBuilder.append("window.emailView.message.attachments = []"); // disable attachments
            stringBuilder.append(";");
            stringBuilder.append("window.emailView.isDev = false");
            stringBuilder.append(";");
            stringBuilder.append("window.emailView.isFromChat = false");
            stringBuilder.append(";");
            stringBuilder.append("window.emailView.autoDownloadTrackingImages = true");
            stringBuilder.append(";");
            stringBuilder.append("window.emailView.preventImageInvert = true");
            stringBuilder.append(";");
            stringBuilder.append("window.emailView.isMiniMode = true");
            stringBuilder.append(";");
            stringBuilder.append("window.emailView.hideEmailHeader = true");
            stringBuilder.append(";");
            if (meetingRequest != null) {
                stringBuilder.append("window.emailView.invitationData = ");
                stringBuilder.append(meetingRequest);
                stringBuilder.append(";");
            }
            stringBuilder.append("window.emailView.hideSubject = true");
            stringBuilder.append(";");
            stringBuilder.append("window.emailView.hideHeader = true");
            stringBuilder.append(";");
            stringBuilder.append("window.emailView.isDarkMode =");
            stringBuilder.append(isDarkMode);
            stringBuilder.append(";");
            stringBuilder.append("window.emailView.brandName =\"");
            stringBuilder.append(stringResolver.getBrandName());
            stringBuilder.append("\";");
            stringBuilder.append("window.emailView.translationsObject = ");
            stringBuilder.append(buildTranslations());
            stringBuilder.append(";");
            // settings_show_pictures is true only for PictureMode.ALWAYS; with no account the
            // userAccount object is not set at all.
            if (this.account != null) {
                stringBuilder.append(String.format("window.emailView.userAccount = {settings_show_pictures:%b};", MailAccount.PictureMode.ALWAYS == this.account.getShowPicturesMode()));
            }
            // Set again on the final message object after all other fields; when the flag read
            // earlier was false nothing is added.
            if (areBodyDownloaded) {
                stringBuilder.append("window.emailView.message.bodyIsDownloaded = true;");
            }
            stringBuilder.append("window.emailView.init();");
            return stringBuilder.toString();
        } catch (Exception exception) {
            return null;
        }
    }

    /**
     * Takes each key from R.array.email_view_component_keys, finds the string resource of the same
     * name and resolves its text through StringResolver, returning key-to-text pairs. A key whose
     * lookup throws is skipped so the rest still load; getIdentifier returns 0 for a name with no
     * resource.
     */
    public final JSONObject buildTranslations() {
        StringResolver stringResolver = StringResolver.getInstance();
        JSONObject returnedJsonObject = new JSONObject();
        Resources resources = AppContext.get().getResources();
        String[] keys = resources.getStringArray(R.array.email_view_component_keys);
        String packageName = AppContext.get().getPackageName();
        for (String key : keys) {
            try {
                int labelId = resources.getIdentifier(key, "string", packageName);
                returnedJsonObject.put(key, stringResolver.getString(key, labelId));
            } catch (Exception ignored) {}
        }
        return returnedJsonObject;
    }


    /**
     * Escapes a string for inclusion into a template's expression.
     * @param template The template string to escape
     * @return The escaped string
     */
    public final String escapeTemplate(String template) {
        // Order matters: backslash-u, dollar and backtick become HTML entities first, and only
        // then are the remaining backslashes doubled, so the backslash-u entity is not touched.
        // For example a`b$c becomes a&#96;b&#36;c, and a single backslash becomes two.
        return template
                .replace("`", "&#96;")
                .replace("\\u", "&#92u")
                .replace("$", "&#36;")
                .replace("\\", "\\\\");
    }

    public String getContent() {
        return this.content;
    }

    public final String encodeBase64(String content) {
        // Takes the bytes in the platform default charset; Base64.DEFAULT inserts line breaks into
        // longer output.
        return Base64.encodeToString(content.getBytes(), Base64.DEFAULT);
    }

    @Override
    public void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        if (scrollListener != null) {
            scrollListener.onDragStateChanged(true);
        }
        Logger4.debug("ScrollX is %s scrollY %s", scrollX, scrollY);
        if (scrollListener != null) {
            if (scrollY >= 400) {
                this.scrollListener.onScrolledDown();
            } else {
                this.scrollListener.onScrolledUp();
            }
        }
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (scrollListener != null) {
                scrollListener.onDragStateChanged(false);
            }
        }
        return true;
    }

    public final String encodeUrl(String content) throws UnsupportedEncodingException {
        // URLEncoder writes spaces as plus signs, which a URI decoder keeps as literal pluses;
        // swapping them for %20 keeps spaces, while a real plus is already %2B.
        return URLEncoder.encode(content, "UTF-8").replace("+", "%20");
    }

    /**
     * Must run after setLoaded(true), so each script executes at once instead of being queued
     * again into the list being iterated; the list is cleared only after the loop.
     */
    public void flushPendingJs() {
        for (String js : pendingJavascript) {
            evaluateJavascript(js, null);
        }
        pendingJavascript.clear();
    }

    /**
     * Created on first use and reused on later calls, so each page loaded through this view gets
     * the same bridge object.
     */
    public JsBridge getJsBridge() {
        if (jsBridge == null) {
            jsBridge = new JsBridge(getContext());
        }
        return jsBridge;
    }

    public class JsBridge {

        public Context context;

        public JsBridge(Context context) {
            this.context = context;
        }

        @JavascriptInterface
        public void useMessageTags(String message) {
        }

        @JavascriptInterface
        public void clientLogger(String message) {
            String toastString = "clientLogger" + message;
        }

        @JavascriptInterface
        public void openUrl(String urlToOpen) {
            String toastString = "openUrl" + urlToOpen;
            try {
                JSONObject jsonObject = new JSONObject(urlToOpen);
                JSONObject content = jsonObject.getJSONObject("content");
                String url = content.optString("url");
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                browserIntent.addCategory(Intent.CATEGORY_BROWSABLE);
                browserIntent.setComponent(null);
                browserIntent.setSelector(null);
                if (context != null) {
                    context.startActivity(browserIntent);
                }
            } catch( JSONException e ) {
                // NO OP
            }
        }

        @JavascriptInterface
        public void replyInvitation(String response) {
            String toast = "replyInvitation: " + response;
            // The network reply runs on the shared thread pool. Account id and message id come
            // from emailJson, the status from content.status in the page's JSON, and invitationId
            // from setMeetingInvitation. An unknown account ends silently, and any status code
            // other than 200 shows the failure toast.
            Blue.getThreadPool().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        String meeetingInvite = meetingRequest;
                        JSONObject jsonObject = new JSONObject(emailJson);
                        String accountId = jsonObject.optString("accountId");
                        String messageId = jsonObject.optString("id");
                        final MailAccount account = BluePreferences.getPreferences(getContext()).getAccount(accountId);
                        if (account == null) {
                            return;
                        }
                        JSONObject jsonObjectResponse = new JSONObject(response);
                        JSONObject content = jsonObjectResponse.getJSONObject("content");
                        String status = content.getString("status");
                        ApiResponse2 res = InfraBridge.replyToInvitation(account.getEmail(), invitationId, status, messageId, StringResolver.getInstance().getBrandName());
                        String message = null;
                        if(res.statusCode != 200) {
                            message = StringResolver.getInstance().getString("ics_meeting_respond_failed_toast",R.string.ics_meeting_respond_failed_toast);
                        } else {
                            String successToast = "replied successfully: " + response;
                            message = StringResolver.getInstance().getString("ics_meeting_responded_toast", R.string.ics_meeting_responded_toast);
                        }
                        // Runs on a pool thread; showToast posts to the view, so the toast is
                        // built on the UI thread.
                        showResultToast(EmailViewComponentWebView.this, message);
                    } catch (JSONException e) {
                        // NO OP
                    }
                }
            });
        }

        @JavascriptInterface
        public void icsAction(String action) {
            String toast = "icsAction: " + action;
            // Same flow as replyInvitation, but it sends the stored ICS text and the action string
            // as given, with the message id as the event id.
            Blue.getThreadPool().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject jsonObject = new JSONObject(emailJson);
                        String accountId = jsonObject.optString("accountId");
                        String eventId = jsonObject.optString("id");
                        MailAccount account = BluePreferences.getPreferences(getContext()).getAccount(accountId);
                        if (account == null) {
                            return;
                        }
                        ApiResponse2 res = InfraBridge.respondToIcs(account.getEmail(), getIcsContent(EmailViewComponentWebView.this), action, eventId, StringResolver.getInstance().getBrandName());
                        String message = null;
                        if(res.statusCode != 200) {
                            message = StringResolver.getInstance().getString("ics_meeting_respond_failed_toast",R.string.ics_meeting_respond_failed_toast);
                        } else {
                            String successToast = "replied successfully: " + action;
                            message = StringResolver.getInstance().getString("ics_meeting_responded_toast", R.string.ics_meeting_responded_toast);
                        }
                        showResultToast(EmailViewComponentWebView.this, message);
                    } catch (JSONException e) {
                        // NO OP
                    }
                }
            });
        }

        @JavascriptInterface
        public void sendAnalyticsUsingPost(String message) {
        }
    }

    public void setAccount(MailAccount account) {
        this.account = account;
    }

    public void setContent(String content) {
        // An empty value keeps the previous body, yet the init script is still rebuilt and
        // injected.
        if (!StringUtils.isEmpty(content)) {
            this.content = content;
        }
        injectInitScript();
    }

    public void setEmailJson(InfraMessage message) {
        // Serializes with the shared Gson and reinjects; the String overload at the end only
        // stores the value and does not reinject.
        this.emailJson = messageSerializer.toJson(message);
        injectInitScript();
    }

    public static String getIcsContent(EmailViewComponentWebView view) {
        return view.icsContent;
    }

    public void setIcs(String ics) {
        this.icsContent = ics;
    }

    public void setMeetingRequest(String meetingRequest) {
        this.meetingRequest = meetingRequest;
    }

    public void setWebViewScrollListener(ScrollListener listener) {
        this.scrollListener = listener;
    }

    public EmailViewComponentWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadEventInvite(final String invitationArg, String ics) {
        // Marked not loaded first, so scripts requested while the invite page loads are queued
        // rather than run against the old page. The ICS text is stored before loading, ready for
        // icsAction.
        setLoaded(false);
        setIcs(ics);
        WebViewManager.getInstance().loadAssetPage( getContext(), this, getJsBridge(), "event_invite", "index.html", new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Order: mark loaded, run the queued scripts, call the page's init with the invite
                // argument as raw JS and the body escaped for a template literal, then inject the
                // email-view init script.
                setLoaded(true);
                flushPendingJs();
                String escapedString = escapeTemplate(getContent());
                evaluateJavascript(String.format("init(%s, `%s`)", invitationArg, escapedString), null);
                refreshEmailViewOf(EmailViewComponentWebView.this);
            }
        });
    }

    public static void refreshEmailViewOf(EmailViewComponentWebView emailViewComponentWebView) {
        emailViewComponentWebView.injectInitScript();
    }


    public void setMeetingInvitation(String meetingRequest, String msgId) {
        // invitationId is what replyInvitation sends; the meeting JSON becomes invitationData in
        // the rebuilt init script.
        this.invitationId = msgId;
        setMeetingRequest(meetingRequest);
        injectInitScript();
    }

    public static void showResultToast(EmailViewComponentWebView view, String message) {
        view.showToast(message);
    }

    public static String escapeTemplateOf(EmailViewComponentWebView eventInviteWebView, String content) {
        return eventInviteWebView.escapeTemplate(content);
    }

    public final void showToast (String message) {
        // Posts to the view's message queue, so the toast is created on the UI thread even when
        // called from the bridge's pool threads.
        post(new Runnable() {
            @Override
            public void run() {
                UiUtils.makeToast(getContext(), message, false).show();
            }
        });
    }

    public void setEmailJson(String emailJson) {
        // Only stores the JSON; the page sees it at the next injectInitScript.
        this.emailJson = emailJson;
    }
}

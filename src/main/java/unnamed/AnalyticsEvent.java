package unnamed;

import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One analytics event: a name, a log level, an event group and the fields that go out with it.
 * An always-send event passes the level filter; an immediate one is flushed as soon as it is
 * tracked.
 */
public class AnalyticsEvent {

    public static final String TAG = "AnalyticsEvent";

    /**
     * Host hooks; when set, error texts are cleaned through them before they are stored.
     */
    public static AnalyticsCallbacks callbacks;

    public final String name;
    public final LogLevel logLevel;
    public final int groupId;
    public final long timestamp;
    public final Map<String, Object> fields = new LinkedHashMap<>();
    public boolean alwaysSend;
    public boolean immediate;
    public String sessionId;
    public int retryCount;

    public AnalyticsEvent(String name, LogLevel logLevel, int groupId) {
        this.name = name;
        this.logLevel = logLevel;
        this.groupId = groupId;
        this.timestamp = System.currentTimeMillis();
    }

    public String getName() {
        return name;
    }

    public LogLevel getLogLevel() {
        return logLevel;
    }

    public int getGroupId() {
        return groupId;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public Map<String, Object> getFields() {
        return fields;
    }

    public Object get(String key) {
        return fields.get(key);
    }

    public AnalyticsEvent put(String key, Object value) {
        fields.put(key, value);
        return this;
    }

    /**
     * Records the error's type, message and stack trace. A null error adds nothing.
     */
    public AnalyticsEvent putError(Throwable error) {
        if (error == null) {
            return this;
        }
        fields.put("exception_type", error.getClass().getName());
        fields.put("exception_message", clean(error.getMessage()));
        fields.put("stack_trace", clean(stackTraceOf(error)));
        Throwable cause = error.getCause();
        if (cause != null && cause != error) {
            fields.put("cause_type", cause.getClass().getName());
            fields.put("cause_message", clean(cause.getMessage()));
        }
        return this;
    }

    /**
     * Adds how long the main thread was stuck and its state when the hang was seen.
     */
    public AnalyticsEvent addAnrInfo(AnrException e) {
        if (e != null) {
            fields.put("anr_duration_in_ms", e.getDurationMs());
            fields.put("main_thread_state", e.getMainThreadState());
        }
        return this;
    }

    public boolean isAlwaysSend() {
        return alwaysSend;
    }

    public void setAlwaysSend(boolean alwaysSend) {
        this.alwaysSend = alwaysSend;
    }

    public boolean isImmediate() {
        return immediate;
    }

    public void setImmediate(boolean immediate) {
        this.immediate = immediate;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public void printDebug() {
        Log.d(TAG, toString());
    }

    @Override
    public String toString() {
        return name + " " + fields;
    }

    /**
     * A short text for an error: its simple class name and, when it has one, its message.
     */
    public static String describe(Throwable error) {
        if (error == null) {
            return null;
        }
        String message = error.getMessage();
        String type = error.getClass().getSimpleName();
        return message == null || message.isEmpty() ? type : type + ": " + clean(message);
    }

    public static String stackTraceOf(Throwable error) {
        StringWriter out = new StringWriter();
        error.printStackTrace(new PrintWriter(out));
        return out.toString();
    }

    public static String clean(String text) {
        AnalyticsCallbacks hooks = callbacks;
        if (text == null || hooks == null) {
            return text;
        }
        try {
            return hooks.stripPatterns(text);
        } catch (RuntimeException e) {
            return text;
        }
    }
}

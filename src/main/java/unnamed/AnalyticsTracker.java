package unnamed;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Numbers tracked events, stamps them with the device and app details, queues them and sends
 * them in batches through the sender. A sent event leaves the queue; a failed one stays for the
 * next flush. Events below the log level are dropped unless they are marked always-send.
 */
public class AnalyticsTracker {

    public enum SendErrorSource {
        SENT_SOURCE_HTTP,
        SENT_SOURCE_STORE
    }

    public final Context context;
    public final String deviceId;
    public final long userId;
    public final String locale;
    public final int os;
    public final int appBuild;
    public final String appVersionName;
    public final long appDeviceId;
    public final String productName;
    public final String moduleName;
    public final BaseSender sender;
    public final LogSink sink;
    public final AnalyticsEventStore store;
    public final DelayedFlusher flusher;
    public final String docType;
    public final String country;
    public final long sessionTs = System.currentTimeMillis();

    public final LinkedHashMap<String, HashMap<String, Object>> queue = new LinkedHashMap<>();
    public long sequence;
    public long lastSequence = -1;
    public int batchSize = 150;
    public int maxPending = -1;
    public long maxAgeMs = -1;
    public LogLevel logLevel;

    public AnalyticsTracker(Context context, String deviceId, long userId, String locale, int os, int appBuild,
                            String appVersionName, long appDeviceId, String productName, String moduleName,
                            BaseSender sender, LogSink sink, AnalyticsEventStore store, DelayedFlusher flusher,
                            long sequenceNumber, String docType, String country) {
        this.context = context;
        this.deviceId = deviceId;
        this.userId = userId;
        this.locale = locale;
        this.os = os;
        this.appBuild = appBuild;
        this.appVersionName = appVersionName;
        this.appDeviceId = appDeviceId;
        this.productName = productName;
        this.moduleName = moduleName;
        this.sender = sender;
        this.sink = sink;
        this.store = store;
        this.flusher = flusher;
        this.sequence = sequenceNumber;
        this.docType = docType;
        this.country = country;
    }

    /**
     * Queues the event with the next sequence number; flushes when the batch is full or the event
     * is immediate.
     */
    public void track(AnalyticsEvent event) {
        if (event == null) {
            return;
        }
        LogLevel min = logLevel;
        LogLevel level = event.getLogLevel();
        if (!event.isAlwaysSend() && min != null && level != null && level.getValue() < min.getValue()) {
            return;
        }
        boolean flushNow;
        synchronized (queue) {
            long seq = ++sequence;
            HashMap<String, Object> data = new HashMap<>(event.getFields());
            data.put("name", event.getName());
            data.put("type", docType);
            data.put("group_id", event.getGroupId());
            data.put("level", level != null ? level.getValue() : null);
            data.put("seq", seq);
            data.put("session_ts", sessionTs);
            data.put("ts", event.getTimestamp());
            data.put("session_id", event.getSessionId());
            data.put("retry", event.getRetryCount());
            data.put("device_id", deviceId);
            data.put("user_id", userId);
            data.put("locale", locale);
            data.put("os", os);
            data.put("app_build", appBuild);
            data.put("app_version", appVersionName);
            data.put("app_device_id", appDeviceId);
            data.put("product", productName);
            data.put("module", moduleName);
            data.put("country", country);
            queue.put(sessionTs + "_" + seq, data);
            trim();
            flushNow = event.isImmediate() || queue.size() >= batchSize;
        }
        if (flushNow) {
            flush();
        }
    }

    /**
     * Puts back an event saved earlier as JSON, under its saved key.
     */
    public void restoreEvent(String key, String json, Boolean restored, int groupId, int level) {
        try {
            JSONObject obj = new JSONObject(json);
            HashMap<String, Object> data = new HashMap<>();
            Iterator<String> keys = obj.keys();
            while (keys.hasNext()) {
                String k = keys.next();
                data.put(k, obj.get(k));
            }
            if (!data.containsKey("group_id")) {
                data.put("group_id", groupId);
            }
            if (!data.containsKey("level")) {
                data.put("level", level);
            }
            data.put("restored", Boolean.TRUE.equals(restored));
            synchronized (queue) {
                queue.put(key, data);
                trim();
            }
        } catch (Exception ignored) {
            // An entry that is not valid JSON is dropped.
        }
    }

    /**
     * Sends every queued event; each one leaves the queue once the sender confirms it.
     */
    public void flush() {
        List<Map.Entry<String, HashMap<String, Object>>> batch;
        synchronized (queue) {
            batch = new ArrayList<>(queue.entrySet());
        }
        for (Map.Entry<String, HashMap<String, Object>> entry : batch) {
            final String key = entry.getKey();
            final HashMap<String, Object> data = entry.getValue();
            if (sender == null) {
                return;
            }
            // The outcome is judged by whether an error source comes with the id: JsonHttpSender
            // passes one only when a send fails, whichever of the two names carries it.
            sender.send(key, data, new ResultCallback2() {
                public void onSuccess(String docId) {
                    synchronized (queue) {
                        queue.remove(key);
                        Object seq = data.get("seq");
                        if (seq instanceof Number && ((Number) seq).longValue() > lastSequence) {
                            lastSequence = ((Number) seq).longValue();
                        }
                    }
                }

                public void onFailure(String docId, SendErrorSource source) {
                    // Stays queued for the next flush.
                }

                public void onSuccess(String docId, SendErrorSource source) {
                    onFailure(docId, source);
                }

                public void onFailure(String docId) {
                    onSuccess(docId);
                }
            });
        }
    }

    /**
     * Drops entries past the age limit, then the oldest ones past the pending limit.
     */
    public void trim() {
        synchronized (queue) {
            if (maxAgeMs > 0) {
                long oldest = System.currentTimeMillis() - maxAgeMs;
                Iterator<Map.Entry<String, HashMap<String, Object>>> it = queue.entrySet().iterator();
                while (it.hasNext()) {
                    Object ts = it.next().getValue().get("ts");
                    if (ts instanceof Number && ((Number) ts).longValue() < oldest) {
                        it.remove();
                    }
                }
            }
            if (maxPending > 0) {
                Iterator<String> it = queue.keySet().iterator();
                while (queue.size() > maxPending && it.hasNext()) {
                    it.next();
                    it.remove();
                }
            }
        }
    }

    public int getQueueSize() {
        synchronized (queue) {
            return queue.size();
        }
    }

    public void setPendingValue(int maxPending) {
        this.maxPending = maxPending;
        trim();
    }

    public void setBatchSize(int batchSize) {
        this.batchSize = batchSize > 0 ? batchSize : 1;
    }

    public void setLogLevel(LogLevel logLevel) {
        this.logLevel = logLevel;
    }

    public void setMaxAge(long days) {
        this.maxAgeMs = days > 0 ? days * 24L * 60 * 60 * 1000 : -1;
        trim();
    }

    public long getCurrentSequence() {
        synchronized (queue) {
            return sequence;
        }
    }

    public long getLastSequence() {
        synchronized (queue) {
            return lastSequence;
        }
    }
}

/*
 * Reads a push message that answers a ping and records it. parse takes the ping id and three
 * timestamps from the bundle's JSON strings and plain values. handle zero-fills any missing times,
 * logs the pong through AnalyticsLogger and, when the id matches Blue's last ping id, also stores
 * the time the pong arrived and commits Blue's settings to shared preferences.
 */
package unnamed;

import android.content.SharedPreferences;
import android.os.Bundle;

import com.belroria.blue.Blue;
import com.belroria.blue.BluePreferences;

import org.json.JSONObject;

public class PushPongRequest {
    public String pingId;
    public Long requestTs;
    public Long receiveTs;
    public Long processingTs;
    public String extras;

    public PushPongRequest(int v, String id, Long ts, Long requestReceiveTs, Long processingTs, String extras) {
        this.pingId = id;
        this.requestTs = ts;
        this.receiveTs = requestReceiveTs;
        this.processingTs = processingTs;
        this.extras = extras;
    }

    /**
     * A missing or malformed "request" or "processing", a missing key or a non-numeric time all
     * end in BundleParseException; an unreadable "v" just keeps 1.
     */
    public static PushPongRequest parse(Bundle b) throws BundleParseException {
        int v = 1;

        try {
            v = Integer.valueOf(b.getString("v", Integer.toString(v)));
        } catch (Exception ignored) {}

        try {
            String jsonReq = b.getString("request");
            JSONObject requestJson = new JSONObject(jsonReq);
            String requestId = requestJson.getString("id");
            String requestTsStr = requestJson.getString("ts");
            // A time that StringUtils.isEmpty accepts becomes null instead of failing parseLong.
            requestTsStr = StringUtils.isEmpty(requestTsStr) ? null : requestTsStr;
            Long ts = requestTsStr == null ? null : Long.parseLong(requestTsStr);

            String jsonProcessing = b.getString("processing");
            JSONObject processingJson = new JSONObject(jsonProcessing);
            String reqReceiveTsStr = processingJson.getString("request_receive_ts");
            reqReceiveTsStr = StringUtils.isEmpty(reqReceiveTsStr) ? null : reqReceiveTsStr;
            Long reqReceiveTs = reqReceiveTsStr == null ? null : Long.parseLong(reqReceiveTsStr);

            // The processing time comes from the bundle's own "ts", not from the JSON.
            String requestProcessingTsStr = b.getString("ts");
            requestProcessingTsStr = StringUtils.isEmpty(requestProcessingTsStr) ? null : requestProcessingTsStr;
            Long pongTs = requestProcessingTsStr == null ? null : Long.parseLong(requestProcessingTsStr);

            // Extras come from "gc" and default to an empty string.
            String cc = b.getString("gc", "");
            return new PushPongRequest(v, requestId, ts, reqReceiveTs, pongTs, cc);
        } catch (Exception ex) {
            throw new BundleParseException(ex);
        }
    }

    public static boolean isPushPong(String action) {
        return "request_push_pong".equals(action);
    }

    public void handle() throws MessagingException {
        // Missing times are logged as 0.
        this.requestTs = requestTs == null ? 0 : requestTs;
        this.receiveTs = receiveTs == null ? 0 : receiveTs;
        this.processingTs = processingTs == null ? 0 : processingTs;

        // The session clock is used first, and a non-positive value falls back to the device
        // clock.
        long pongReceivedTS = SessionProvider.getInstance().getCurrentTimeMillis();
        if (pongReceivedTS <= 0) {
            pongReceivedTS = System.currentTimeMillis();
        }

        long requestIdLong = 0L;
        // A non-numeric id leaves 0, which never counts as the last ping.
        try {
            requestIdLong = Long.parseLong(pingId);
        } catch (Exception ex) {}

        if (requestIdLong > 0 && Blue.getLastGcmPingRequestId() == requestIdLong) {
            // Pong from our last ping
            AnalyticsLogger.logPong(pingId, requestTs, true, pongReceivedTS, processingTs, receiveTs, extras);

            // Update last pong received time
            Blue.setLastGcmPongReceivedTS(pongReceivedTS);

            // commit writes the editor's changes synchronously, so the stored pong time is on disk
            // before handle returns.
            SharedPreferences prefs = BluePreferences.getPreferences(AppContext.get()).getSharedPreferences();
            SharedPreferences.Editor editor = prefs.edit();
            Blue.save(editor);
            editor.commit();

        } else {
            // Pong for some other ping request
            AnalyticsLogger.logOtherPong(pingId, requestTs, pongReceivedTS, processingTs, receiveTs, extras);
        }
    }
}

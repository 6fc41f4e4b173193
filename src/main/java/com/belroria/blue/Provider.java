package com.belroria.blue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A mail provider as the server describes it, with the protocol messages it may send: texts the
 * provider returns for known sync errors, which the status bar shows instead of a generic error.
 */
public class Provider {
    public final long id;
    public final String name;
    public final ProtocolMessage[] protocolMessages;

    public static class ProtocolMessage {
        public final long id;
        public final String message;

        public ProtocolMessage(long id, String message) {
            this.id = id;
            this.message = message;
        }
    }

    public Provider(long id, String name, ProtocolMessage[] protocolMessages) {
        this.id = id;
        this.name = name;
        this.protocolMessages = protocolMessages;
    }

    public ProtocolMessage[] getProtocolMessages() {
        return protocolMessages;
    }

    /** Reads {"name": ..., "protocolMessages": [{"id": ..., "message": ...}, ...]}. */
    public static Provider fromJson(long id, String json) throws JSONException {
        JSONObject object = new JSONObject(json);
        JSONArray array = object.optJSONArray("protocolMessages");
        ProtocolMessage[] messages = new ProtocolMessage[array != null ? array.length() : 0];
        for (int i = 0; i < messages.length; i++) {
            JSONObject item = array.getJSONObject(i);
            messages[i] = new ProtocolMessage(item.getLong("id"), item.optString("message", null));
        }
        return new Provider(id, object.optString("name", null), messages);
    }
}

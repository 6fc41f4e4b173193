package com.google.android.gms.auth.api.signin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for Google Play services' GoogleSignInOptions (play-services-auth). No sign-in server is
 * reached: the options are the scopes and server client id a sign-in asked for, stored and read
 * back as JSON beside the account.
 */
public class GoogleSignInOptions {
    public final List<String> scopes;
    public final String serverClientId;

    public GoogleSignInOptions(List<String> scopes, String serverClientId) {
        this.scopes = Collections.unmodifiableList(new ArrayList<String>(scopes));
        this.serverClientId = serverClientId;
    }

    public List<String> getScopes() {
        return scopes;
    }

    public String getServerClientId() {
        return serverClientId;
    }

    public String toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("scopes", new JSONArray(scopes));
            json.putOpt("serverClientId", serverClientId);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json.toString();
    }

    /** Returns null for a null or malformed string. */
    public static GoogleSignInOptions fromJson(String text) {
        if (text == null) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(text);
            JSONArray array = json.optJSONArray("scopes");
            List<String> scopes = new ArrayList<String>();
            for (int i = 0; array != null && i < array.length(); i++) {
                scopes.add(array.getString(i));
            }
            return new GoogleSignInOptions(scopes, json.optString("serverClientId", null));
        } catch (JSONException e) {
            return null;
        }
    }
}

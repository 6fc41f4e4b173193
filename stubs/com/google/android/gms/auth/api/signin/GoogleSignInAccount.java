package com.google.android.gms.auth.api.signin;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for Google Play services' GoogleSignInAccount (play-services-auth). No sign-in server is
 * reached: the account is a plain record of what a sign-in returned, and it can be stored and read
 * back as JSON so that a saved sign-in survives a restart.
 */
public class GoogleSignInAccount {
    public final String id;
    public final String email;
    public final String displayName;
    public final String idToken;

    public GoogleSignInAccount(String id, String email, String displayName, String idToken) {
        this.id = id;
        this.email = email;
        this.displayName = displayName;
        this.idToken = idToken;
    }

    public String getId() {
        return id;
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getIdToken() {
        return idToken;
    }

    public String toJson() {
        JSONObject json = new JSONObject();
        try {
            json.putOpt("id", id);
            json.putOpt("email", email);
            json.putOpt("displayName", displayName);
            json.putOpt("idToken", idToken);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json.toString();
    }

    /** Returns null for a null or malformed string. */
    public static GoogleSignInAccount fromJson(String text) {
        if (text == null) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(text);
            return new GoogleSignInAccount(json.optString("id", null), json.optString("email", null),
                    json.optString("displayName", null), json.optString("idToken", null));
        } catch (JSONException e) {
            return null;
        }
    }
}

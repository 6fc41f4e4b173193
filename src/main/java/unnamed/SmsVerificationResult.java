package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The server's answer to a phone verification code: the HTTP-style response code (202 verified,
 * 403 wrong code, ...), whether a confirming SMS was sent, the attempts left and the id of a user
 * the verification created.
 */
public class SmsVerificationResult {
    public int responseCode;
    public boolean smsSent;
    public int attemptsLeft;
    public long newUserId;

    public SmsVerificationResult() {
    }

    public SmsVerificationResult(int responseCode) {
        this.responseCode = responseCode;
    }

    /**
     * Reads the fields of the answer body (keys sms_sent, remaining_attempts, new_user_id); a body
     * that is not JSON leaves them at their defaults.
     */
    public static SmsVerificationResult fromResponse(int responseCode, String body) {
        SmsVerificationResult result = new SmsVerificationResult(responseCode);
        if (body != null) {
            try {
                JSONObject json = new JSONObject(body);
                result.smsSent = json.optBoolean("sms_sent", false);
                result.attemptsLeft = json.optInt("remaining_attempts", 0);
                result.newUserId = json.optLong("new_user_id", 0L);
            } catch (JSONException ignored) {
            }
        }
        return result;
    }

    public JSONObject toJson() {
        try {
            JSONObject json = new JSONObject();
            json.put("response_code", responseCode);
            json.put("sms_sent", smsSent);
            json.put("remaining_attempts", attemptsLeft);
            json.put("new_user_id", newUserId);
            return json;
        } catch (JSONException e) {
            return null;
        }
    }
}

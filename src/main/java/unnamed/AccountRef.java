/*
 * Converts an account reference to and from a JSON object holding a single "account_uuid" string.
 * The static fromJson and toJson do the conversion, using the getter and setter.
 */
package unnamed;

import org.json.JSONObject;

/**
 * Reference to an account by its UUID.
 */
public class AccountRef {
    public String accountUuid;

    public static AccountRef fromJson(JSONObject json) {
        try {
            AccountRef accountRef = new AccountRef();
            accountRef.setAccountUuid(json.getString("account_uuid"));
            return accountRef;
        } catch (Exception e) {
            // A missing key or a null argument makes the code throw, so the caller gets null
            // instead of an exception.
            return null;
        }
    }

    public static JSONObject toJson(AccountRef accountRef) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("account_uuid", accountRef.getAccountUuid());
            return jsonObject;
        } catch (Exception e) {
            return null;
        }
    }

    public String getAccountUuid() {
        return accountUuid;
    }

    public void setAccountUuid(String accountUuid) {
        this.accountUuid = accountUuid;
    }

}

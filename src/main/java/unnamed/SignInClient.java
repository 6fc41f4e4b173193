package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;

/**
 * Keeps the signed-in account and the options it signed in with, in memory and in the app's
 * preferences, so they outlive the process.
 */
public class SignInClient {

    public static final String PREFS_NAME = "sign_in_storage";
    public static final String KEY_ACCOUNT = "signed_in_account";
    public static final String KEY_OPTIONS = "signed_in_options";

    public static SignInClient instance;

    public final SharedPreferences preferences;
    public GoogleSignInAccount account;
    public GoogleSignInOptions options;

    public SignInClient(Context context) {
        preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized SignInClient getInstance(Context context) {
        if (instance == null) {
            instance = new SignInClient(context.getApplicationContext());
        }
        return instance;
    }

    public synchronized GoogleSignInAccount loadAccount() {
        String json = preferences.getString(KEY_ACCOUNT, null);
        account = json != null ? GoogleSignInAccount.fromJson(json) : null;
        return account;
    }

    public synchronized GoogleSignInOptions loadOptions() {
        String json = preferences.getString(KEY_OPTIONS, null);
        options = json != null ? GoogleSignInOptions.fromJson(json) : null;
        return options;
    }

    public synchronized void save(GoogleSignInAccount account, GoogleSignInOptions options) {
        this.account = account;
        this.options = options;
        preferences.edit()
                .putString(KEY_ACCOUNT, account != null ? account.toJson() : null)
                .putString(KEY_OPTIONS, options != null ? options.toJson() : null)
                .apply();
    }

    public synchronized void clear() {
        account = null;
        options = null;
        preferences.edit().remove(KEY_ACCOUNT).remove(KEY_OPTIONS).apply();
    }
}

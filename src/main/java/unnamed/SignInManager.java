/*
 * Keeps one process-wide SignInManager whose SignInClient loads the stored account and then the
 * options when it is constructed. disconnect clears the client, and saveAccount stores an account
 * together with its options. The static accessors lock on the class, while the instance methods
 * lock on the manager.
 */
package unnamed;

import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;

public final class SignInManager {

    public static SignInManager instance;

    public SignInClient client;

    public synchronized static SignInManager getInstance(Context context) {
        // Converts to the application context before creating the singleton, so the shared
        // instance does not hold a short-lived context.
        return getOrCreate(context.getApplicationContext());
    }

    public static synchronized SignInManager getOrCreate(Context context) {
        // If the singleton instance hasn't been initialized yet
        if (instance == null) {
            // Create a new singleton instance
            instance = new SignInManager(context);
        }
        // Return the singleton instance
        return instance;
    }

    public SignInManager(Context context) {
        client = SignInClient.getInstance(context);
        // The account is loaded before the options, and both are loaded before the constructor
        // returns.
        client.loadAccount();
        client.loadOptions();
    }

    public final synchronized void disconnect() {
        client.clear();
    }

    public final synchronized void saveAccount(GoogleSignInOptions options, GoogleSignInAccount account) {
        // The argument order is reversed here: the client takes the account first and the options
        // second.
        client.save(account, options);
    }
}

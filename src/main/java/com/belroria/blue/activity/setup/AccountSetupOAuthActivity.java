package com.belroria.blue.activity.setup;

import android.content.Intent;
import android.os.Bundle;

import com.belroria.blue.Blue;
import com.belroria.blue.BluePreferences;
import com.belroria.blue.activity.BlueActivity;
import com.belroria.blue.infra.models.UserDetails;
import com.belroria.blue.signin.ProviderSignIn;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AccountReauthHelper;
import unnamed.ApiResponse2;
import unnamed.InfraBridge;
import unnamed.MailAccount;

/**
 * Base of the OAuth sign-in screens: the account address comes in {@link #EXTRA_EMAIL} and the
 * screen is titled with the provider's name. The provider's sign-in gives a token for the address.
 * A new account answers its caller with the user details (action "retrieve_user_details", extra
 * "user_details", and the caller's "request"); a re-authentication ({@link #EXTRA_REAUTHENTICATE}
 * with {@link #EXTRA_ACCOUNT}) sends the token to the engine and answers with the engine's reply
 * (extra "response"). A sign-in that is refused or left unfinished answers RESULT_CANCELED.
 */
public abstract class AccountSetupOAuthActivity extends BlueActivity {
    public static final String EXTRA_EMAIL = "EXTRA_EMAIL";
    public static final String EXTRA_ACCOUNT = "EXTRA_ACCOUNT";
    public static final String EXTRA_REAUTHENTICATE = "EXTRA_REAUTHENTICATE";
    public static final String ACTION_USER_DETAILS = "retrieve_user_details";

    public String email;

    public abstract String getProviderName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            email = intent.getStringExtra(EXTRA_EMAIL);
        }
        setTitle(getProviderName());
        setResult(RESULT_CANCELED);
        if (email == null || savedInstanceState != null) {
            finish();
            return;
        }
        ProviderSignIn.signIn(this, getProviderName(), email, new ProviderSignIn.Callback() {
            @Override
            public void onSignedIn(String address, String token) {
                onToken(new UserDetails(address, token));
            }

            @Override
            public void onRefused(String error) {
                setResult(RESULT_CANCELED, new Intent().putExtra("error", error));
                finish();
            }
        });
    }

    public void onToken(final UserDetails details) {
        final Intent result = new Intent(ACTION_USER_DETAILS)
                .putExtra("request", getIntent().getIntExtra("request", 0));
        if (!getIntent().getBooleanExtra(EXTRA_REAUTHENTICATE, false)) {
            setResult(RESULT_OK, result.putExtra("user_details", details));
            finish();
            return;
        }
        final MailAccount account = BluePreferences.getPreferences(this).getAccount(getIntent().getStringExtra(EXTRA_ACCOUNT));
        if (account == null) {
            finish();
            return;
        }
        Blue.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                ApiResponse2 response = InfraBridge.authenticateAccount(account.getInfraId(), details);
                boolean signedIn = false;
                try {
                    signedIn = response.body != null && new JSONObject(response.body).optBoolean("success");
                } catch (JSONException e) {
                    // an answer that is not JSON is a failed sign-in
                }
                final boolean success = signedIn;
                result.putExtra(response.body != null ? "response" : "error", response.body != null ? response.body : response.error);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (success) {
                            AccountReauthHelper.finishReauth(account);
                        }
                        setResult(success ? RESULT_OK : RESULT_CANCELED, result);
                        finish();
                    }
                });
            }
        });
    }
}

package com.belroria.blue.activity.setup;

import android.content.Intent;
import android.os.Bundle;

import com.belroria.blue.activity.BlueActivity;

/**
 * Base of the OAuth sign-in screens: the account address comes in {@link #EXTRA_EMAIL} and the
 * screen is titled with the provider's name. A sign-in that is left unfinished answers
 * RESULT_CANCELED.
 */
public abstract class AccountSetupOAuthActivity extends BlueActivity {
    public static final String EXTRA_EMAIL = "email";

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
    }
}

package com.belroria.blue.activity.setup;

/**
 * Signs in to a Google account through its OAuth page.
 */
public class AccountSetupOAuthGoogleV2 extends AccountSetupOAuthActivity {
    @Override
    public String getProviderName() {
        return "Google";
    }
}

package com.belroria.blue.activity.setup;

/**
 * Signs in to a Yahoo account through its OAuth page.
 */
public class AccountSetupOAuthYahoo extends AccountSetupOAuthActivity {
    @Override
    public String getProviderName() {
        return "Yahoo";
    }
}

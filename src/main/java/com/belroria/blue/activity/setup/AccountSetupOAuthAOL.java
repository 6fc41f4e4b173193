package com.belroria.blue.activity.setup;

/**
 * Signs in to a AOL account through its OAuth page.
 */
public class AccountSetupOAuthAOL extends AccountSetupOAuthActivity {
    @Override
    public String getProviderName() {
        return "AOL";
    }
}

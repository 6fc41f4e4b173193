package com.belroria.blue.activity.setup;

/**
 * Signs in to a Outlook account through its OAuth page.
 */
public class AccountSetupOAuthOutlook extends AccountSetupOAuthActivity {
    @Override
    public String getProviderName() {
        return "Outlook";
    }
}

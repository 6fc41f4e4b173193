package com.belroria.blue.activity.setup;

/**
 * Signs in to a Office 365 account through its OAuth page.
 */
public class AccountSetupOAuthOffice365 extends AccountSetupOAuthActivity {
    @Override
    public String getProviderName() {
        return "Office 365";
    }
}

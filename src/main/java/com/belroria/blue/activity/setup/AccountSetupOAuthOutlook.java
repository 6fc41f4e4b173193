package com.belroria.blue.activity.setup;

public class AccountSetupOAuthOutlook extends android.support.v7.app.AppCompatActivity {
}

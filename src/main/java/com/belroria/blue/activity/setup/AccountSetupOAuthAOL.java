package com.belroria.blue.activity.setup;

public class AccountSetupOAuthAOL extends android.support.v7.app.AppCompatActivity {
}

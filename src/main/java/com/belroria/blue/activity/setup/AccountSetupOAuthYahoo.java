package com.belroria.blue.activity.setup;

public class AccountSetupOAuthYahoo extends android.support.v7.app.AppCompatActivity {
}

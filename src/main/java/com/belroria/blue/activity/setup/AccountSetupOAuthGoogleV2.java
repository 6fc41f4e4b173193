package com.belroria.blue.activity.setup;

public class AccountSetupOAuthGoogleV2 extends android.support.v7.app.AppCompatActivity {
}

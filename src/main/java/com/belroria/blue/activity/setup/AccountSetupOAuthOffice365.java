package com.belroria.blue.activity.setup;

public class AccountSetupOAuthOffice365 extends android.support.v7.app.AppCompatActivity {
}

package com.belroria.blue.activity;

public class UpgradeActivity extends android.support.v7.app.AppCompatActivity {
}

package com.belroria.blue.activity;

public class NotificationSettingsActivity extends android.support.v7.app.AppCompatActivity {
}

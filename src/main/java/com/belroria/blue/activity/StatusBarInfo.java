package com.belroria.blue.activity;

public class StatusBarInfo extends android.support.v7.app.AppCompatActivity {
}

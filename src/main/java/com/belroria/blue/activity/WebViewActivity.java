package com.belroria.blue.activity;

public class WebViewActivity extends android.support.v7.app.AppCompatActivity {
}

package com.belroria.blue.activity;

public class BlueFragmentActivity extends android.support.v7.app.AppCompatActivity {
}

package com.belroria.blue.activity;

public class BlueActivity extends android.support.v7.app.AppCompatActivity {
}

package com.belroria.blue.activity;

public class MessageActivity extends android.support.v7.app.AppCompatActivity {
}

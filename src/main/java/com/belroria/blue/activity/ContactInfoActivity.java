package com.belroria.blue.activity;

public class ContactInfoActivity extends android.support.v7.app.AppCompatActivity {
}

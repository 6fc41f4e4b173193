package com.belroria.blue.activity;

public class Search extends android.support.v7.app.AppCompatActivity {
}

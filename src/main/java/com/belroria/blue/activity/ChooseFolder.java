package com.belroria.blue.activity;

public class ChooseFolder extends android.support.v7.app.AppCompatActivity {
}

package com.belroria.blue.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.belroria.blue.Blue;

/**
 * Base of the app's activities: each is shown in the theme the user picked.
 */
public class BlueActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(Blue.getBlueThemeResourceId());
        super.onCreate(savedInstanceState);
    }
}

package com.belroria.uiselector;

import android.support.v7.app.AppCompatActivity;

/**
 * Empty class
 */
public class RadioPreviewActivity extends AppCompatActivity {
}

package com.belroria.uiselector;

import android.support.v7.app.ActionBarActivity;

/**
 * Empty class
 */
public class RadioPreviewActivity extends ActionBarActivity {
}

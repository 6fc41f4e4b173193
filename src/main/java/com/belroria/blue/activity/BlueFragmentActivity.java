package com.belroria.blue.activity;

/**
 * Base of the app's activities that host fragments; themed like {@link BlueActivity}.
 */
public class BlueFragmentActivity extends BlueActivity {
}

package com.belroria.uiselector;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.widget.FrameLayout;

import unnamed.RadioPreviewFragment;

/**
 * Hosts {@link RadioPreviewFragment}, which reads its choices from this activity's extras and
 * answers the index picked when the Up button is pressed.
 */
public class RadioPreviewActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        root.setId(com.belroria.blue.R.id.root);
        setContentView(root);
        ActionBar bar = getSupportActionBar();
        if (bar != null) {
            bar.setDisplayHomeAsUpEnabled(true);
        }
        if (savedInstanceState == null) {
            RadioPreviewFragment fragment = new RadioPreviewFragment();
            fragment.setHasOptionsMenu(true);
            getSupportFragmentManager().beginTransaction().add(root.getId(), fragment).commit();
        }
    }
}

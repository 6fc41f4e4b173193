package com.belroria.blue.activity.about;

import android.os.Bundle;
import android.widget.TextView;

import com.belroria.blue.activity.BlueActivity;

/**
 * Explains the clustering of the message list; started for a result, it answers OK when the user
 * has read it.
 */
public class ClusterAboutActivity extends BlueActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new TextView(this));
        setResult(RESULT_OK);
    }
}

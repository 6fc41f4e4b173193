package com.belroria.blue.activity;

import android.os.Bundle;

/**
 * Shows one message on its own, outside the list; the message comes in {@link #EXTRA_MESSAGE}.
 */
public class MessageActivity extends BlueFragmentActivity {
    public static final String EXTRA_MESSAGE = "message";

    public MessageReference messageReference;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent() != null) {
            messageReference = getIntent().getParcelableExtra(EXTRA_MESSAGE);
        }
    }
}

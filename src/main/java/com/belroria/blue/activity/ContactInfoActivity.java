package com.belroria.blue.activity;

import android.os.Bundle;

/**
 * Shows what the app knows about one contact. The address and name come as extras.
 */
public class ContactInfoActivity extends BlueFragmentActivity {
    public static final String EXTRA_MAIL_ADDRESS = "ContactInfoFragment2.mail_address_arg";
    public static final String EXTRA_DISPLAY_NAME = "ContactInfoFragment2.display_name_arg";

    public String mailAddress;
    public String displayName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent() != null) {
            mailAddress = getIntent().getStringExtra(EXTRA_MAIL_ADDRESS);
            displayName = getIntent().getStringExtra(EXTRA_DISPLAY_NAME);
            setTitle(displayName != null ? displayName : mailAddress);
        }
    }
}

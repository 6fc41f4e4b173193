package com.belroria.blue.activity;

import android.os.Bundle;
import android.widget.FrameLayout;

import com.belroria.blue.R;

import unnamed.ContactInfoFragment2;

/**
 * Shows what the app knows about one contact (ContactInfoFragment2). The address and name come as
 * extras, with the account's uuid and the contact's id when known.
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
        FrameLayout container = new FrameLayout(this);
        container.setId(R.id.container_framelayout);
        setContentView(container);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.container_framelayout, ContactInfoFragment2.newInstance(mailAddress,
                    displayName, getIntent().getStringExtra(ContactInfoFragment2.ACCOUNT_UUID_ARG),
                    getIntent().getLongExtra(ContactInfoFragment2.CONTACT_ID_ARG, 0))).commitNow();
        }
    }
}

package com.belroria.blue.activity;

import static org.junit.Assert.assertEquals;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.belroria.blue.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.ContactInfoFragment2;

@RunWith(RobolectricTestRunner.class)
public class ContactInfoActivityTest {
    @Test
    public void contactCardOffersAddAndCopiesTheAddress() {
        Context app = RuntimeEnvironment.getApplication();
        // As the people screen opens it for an address.
        Intent intent = new Intent(app, ContactInfoActivity.class)
                .putExtra(ContactInfoFragment2.MAIL_ADDRESS_ARG, "alice@example.com")
                .putExtra(ContactInfoFragment2.DISPLAY_NAME_ARG, "Alice");
        ContactInfoActivity activity = Robolectric.buildActivity(ContactInfoActivity.class, intent).setup().get();
        TextView add = activity.findViewById(R.id.contact_info_add_to_contact);
        assertEquals(app.getString(R.string.contact_info_add_action), add.getText().toString());
        activity.findViewById(R.id.contact_info_copy_contact).performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("alice@example.com", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }
}

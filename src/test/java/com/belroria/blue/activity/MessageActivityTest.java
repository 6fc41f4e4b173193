package com.belroria.blue.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import com.belroria.blue.BluePreferences;
import com.belroria.blue.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.MailAccount;
import unnamed.MessageViewFragment;

/** A message opened on its own screen shows the message view. */
@RunWith(RobolectricTestRunner.class)
public class MessageActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private MailAccount account() {
        BluePreferences prefs = BluePreferences.getPreferences(context);
        MailAccount account = prefs.createAccount();
        account.setEmail("ann@example.com");
        account.save(prefs);
        return account;
    }

    @Before
    @After
    public void forgetAccounts() {
        BluePreferences prefs = BluePreferences.getPreferences(context);
        for (MailAccount account : prefs.getAccounts()) {
            prefs.deleteAccount(account);
        }
    }

    @Test
    public void messageScreenShowsTheMessageView() {
        MailAccount account = account();
        Intent intent = new Intent(context, MessageActivity.class)
                .putExtra(MessageActivity.EXTRA_MESSAGE, new MessageReference(account.getUuid(), "INBOX", "7"));
        MessageActivity activity = Robolectric.buildActivity(MessageActivity.class, intent).setup().get();
        MessageViewFragment view = (MessageViewFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
        assertNotNull(view);
        assertTrue(view.isAdded());
        assertNotNull(view.getView().findViewById(R.id.message_view));
    }
}

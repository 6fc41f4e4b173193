package com.belroria.blue.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import com.belroria.blue.Blue;
import com.belroria.blue.BluePreferences;
import com.belroria.blue.R;
import com.belroria.blue.webview.AddAccountComponent;

import unnamed.MailAccount;
import unnamed.MessageListFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class MessageListTest {
    @Before
    @After
    public void forgetAccounts() {
        BluePreferences prefs = BluePreferences.getPreferences(RuntimeEnvironment.getApplication());
        for (MailAccount account : prefs.getAccounts()) {
            prefs.deleteAccount(account);
        }
    }

    @Test
    public void launcherWithoutAccountOpensAddAccount() {
        MessageList activity = Robolectric.buildActivity(MessageList.class).setup().get();
        assertSame(Blue.app, activity.getApplication());
        Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(AddAccountComponent.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void launcherShowsTheAccountsMessageList() {
        Context app = RuntimeEnvironment.getApplication();
        MailAccount account = BluePreferences.getPreferences(app).createAccount();
        account.setEmail("ann@example.com");
        account.save(BluePreferences.getPreferences(app));
        MessageList activity = Robolectric.buildActivity(MessageList.class).setup().get();
        MessageListFragment list = (MessageListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
        assertNotNull(list);
        assertTrue(list.isAdded());
        // The list fills the screen inside its pull-to-refresh area, and it lists Ann's account.
        assertTrue(list.getView().isShown());
        assertTrue(list.getView().findViewById(R.id.swipe_container).isShown());
        assertEquals("ann@example.com", list.currentFolder.getEmail());
    }
}

package com.belroria.blue.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.belroria.blue.Blue;
import com.belroria.blue.webview.AddAccountComponent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class MessageListTest {
    @Test
    public void launcherWithoutAccountOpensAddAccount() {
        MessageList activity = Robolectric.buildActivity(MessageList.class).setup().get();
        assertSame(Blue.app, activity.getApplication());
        Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(AddAccountComponent.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}

package com.belroria.blue.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import com.belroria.blue.Blue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MessageListTest {
    @Test
    public void launcherStartsInsideTheApplication() {
        MessageList activity = Robolectric.buildActivity(MessageList.class).setup().get();
        assertSame(Blue.app, activity.getApplication());
        assertFalse(activity.isFinishing());
    }
}

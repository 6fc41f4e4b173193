package com.belroria.blue.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.ImageView;

import com.belroria.blue.Blue;
import com.belroria.blue.BluePreferences;
import com.belroria.blue.R;
import com.belroria.blue.server.EngineTestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.MailAccount;

@RunWith(RobolectricTestRunner.class)
public class UpgradeActivityTest {
    @After
    public void forget() {
        EngineTestSupport.reset();
        Blue.setRequiresWhatsNewDialog(false);
        BluePreferences prefs = BluePreferences.getPreferences(RuntimeEnvironment.getApplication());
        for (MailAccount account : prefs.getAccounts()) {
            prefs.deleteAccount(account);
        }
    }

    @Test
    public void launcherWithTheWhatsNewFlagShowsWhatsNewAndATapClosesIt() {
        Context app = RuntimeEnvironment.getApplication();
        MailAccount account = BluePreferences.getPreferences(app).createAccount();
        account.setEmail("ann@example.com");
        account.save(BluePreferences.getPreferences(app));
        Blue.setRequiresWhatsNewDialog(true);
        MessageList list = Robolectric.buildActivity(MessageList.class).create().get();
        Intent upgrade = shadowOf(list).getNextStartedActivity();
        assertEquals(UpgradeActivity.class.getName(), upgrade.getComponent().getClassName());

        UpgradeActivity activity = Robolectric.buildActivity(UpgradeActivity.class, upgrade).setup().get();
        ImageView image = activity.findViewById(R.id.image);
        assertTrue(image.isShown());
        assertTrue(image.getDrawable() != null);
        ((android.view.View) image.getParent()).performClick();
        assertFalse(Blue.getRequiresWhatsNewDialog());
        assertTrue(activity.isFinishing());
        assertEquals(MessageList.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}

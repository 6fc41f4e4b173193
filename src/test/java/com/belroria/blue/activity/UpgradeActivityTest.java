package com.belroria.blue.activity;

import static com.belroria.blue.server.EngineTestSupport.offMain;
import static com.belroria.blue.server.EngineTestSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;

import com.belroria.blue.Blue;
import com.belroria.blue.BluePreferences;
import com.belroria.blue.R;
import com.belroria.blue.server.EngineTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.AppBootstrap;
import unnamed.InfraBridge;
import unnamed.MailAccount;

@RunWith(RobolectricTestRunner.class)
public class UpgradeActivityTest {
    @Before
    public void startAsANewProcess() {
        // Statics outlive a test: an earlier test may have left its program started.
        EngineTestSupport.reset();
        AppBootstrap.startup();
    }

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
        Robolectric.buildActivity(MessageList.class).setup();
        settle();
        offMain(() -> InfraBridge.addAccount("{emailAddress: 'ann@example.com', password: 'secret'}", "other", "{}"));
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

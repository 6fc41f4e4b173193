package com.belroria.blue.activity;

import static com.belroria.blue.server.EngineTestSupport.offMain;
import static com.belroria.blue.server.EngineTestSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.belroria.blue.BluePreferences;
import com.belroria.blue.R;
import com.belroria.blue.server.EnginePage;
import com.belroria.blue.server.EngineTestSupport;
import com.belroria.blue.server.MailStore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import unnamed.InfraBridge;
import com.belroria.blue.infra.InfraUtils;
import unnamed.LaterOptionsFragment;
import unnamed.MailAccount;

/** MessageList hosts the fragments that its list, drawer and intents open. */
@RunWith(RobolectricTestRunner.class)
public class MessageListHostTest {
    @After
    public void forgetProgram() {
        EngineTestSupport.reset();
    }

    /** The program has started once, and the engine holds these accounts. */
    static void accounts(String... emails) {
        Robolectric.buildActivity(MessageList.class).setup();
        settle();
        for (String email : emails) {
            offMain(() -> InfraBridge.addAccount("{emailAddress: '" + email + "', password: 'pw'}", "other", "{}"));
        }
    }

    static void deliver(String to, String subject, String date) {
        assertTrue(EnginePage.deliver("From: Cy <cy@example.com>\r\nTo: " + to + "\r\nSubject: " + subject + "\r\nDate: " + date
                + "\r\n\r\nText of " + subject + "\r\n", to));
        settle();
    }

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    static MailAccount account(int index) {
        return BluePreferences.getPreferences(context()).getAccounts().get(index);
    }

    @Test
    public void theLaterOptionsIntentSnoozesToTomorrow() {
        accounts("ann@example.com");
        deliver("ann@example.com", "Lunch", "Mon, 14 Dec 2026 09:00:00 +0000");
        MailStore.Message mail = EnginePage.get().store.messages.get(0);
        MailAccount ann = account(0);
        ArrayList<MessageReference> messages = new ArrayList<>();
        messages.add(new MessageReference(ann.getUuid(), InfraUtils.getInboxFolderId(ann), mail.id));
        MessageList activity = Robolectric.buildActivity(MessageList.class,
                MessageList.createLaterOptionsIntent(context(), ann, messages)).setup().get();
        settle();
        Fragment options = activity.getSupportFragmentManager().findFragmentByTag(MessageList.LATER_OPTIONS_TAG);
        TextView tomorrow = options.getView().findViewById(R.id.later_option_tomorrow_txt);
        assertTrue(tomorrow.isShown());
        options.getView().findViewById(R.id.later_option_tomorrow).performClick();
        settle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(MessageList.LATER_OPTIONS_TAG));
        assertEquals(LaterOptionsFragment.getTomorrowMorningCalendar().getTimeInMillis() / 1000, mail.specialFolder / 1000);
    }
}

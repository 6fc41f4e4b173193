package com.belroria.blue.activity;

import static com.belroria.blue.server.EngineTestSupport.offMain;
import static com.belroria.blue.server.EngineTestSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.belroria.blue.BluePreferences;
import com.belroria.blue.R;
import com.belroria.blue.server.EngineTestSupport;
import com.belroria.blue.server.MailStore;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.MailAccount;

/** Writing, answering and forwarding mail from the compose screen, through the engine stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MessageComposeTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private MessageList list;
    private MailAccount ann;

    @Before
    public void start() {
        list = Robolectric.buildActivity(MessageList.class).setup().get();
        settle();
        for (String who : new String[]{"ann", "bob"}) {
            offMain(() -> unnamed.InfraBridge.addAccount("{emailAddress: '" + who + "@example.com', password: 'pw'}", "other", "{}"));
        }
        ann = BluePreferences.getPreferences(context).getAccounts().get(0);
    }

    @After
    public void forget() {
        BluePreferences prefs = BluePreferences.getPreferences(context);
        for (MailAccount account : prefs.getAccounts()) {
            prefs.deleteAccount(account);
        }
        EngineTestSupport.reset();
    }

    private static MailStore store() {
        return EngineTestSupport.page().store;
    }

    private static List<MailStore.Message> in(String email, String folderType) {
        List<MailStore.Message> found = new ArrayList<>();
        for (MailStore.Account account : store().accounts.values()) {
            if (account.email.equals(email)) {
                String folderId = store().special(account, folderType).id;
                for (MailStore.Message m : store().messages) {
                    if (folderId.equals(m.folderId)) {
                        found.add(m);
                    }
                }
            }
        }
        return found;
    }

    /** Runs the background work of the screen until the check holds (or fails after a while). */
    private static void waitFor(java.util.concurrent.Callable<Boolean> check) throws Exception {
        for (int i = 0; i < 100 && !check.call(); i++) {
            settle();
        }
        assertTrue(check.call());
    }

    private static MessageCompose open(Intent intent) {
        MessageCompose compose = Robolectric.buildActivity(MessageCompose.class, intent).setup().get();
        settle();
        return compose;
    }

    @Test
    public void aNewMessageWithABoldWordIsSentToTwoAddresses() throws Exception {
        list.onOpenCompose(true);
        MessageCompose compose = open(shadowOf(list).getNextStartedActivity());
        compose.toView.setText("bob@example.com, Carol <carol@example.com>");
        compose.subjectView.setText("Lunch");
        compose.holder.getEditor().setText("Meet at noon");
        compose.holder.getEditor().setSelection(8, 12);
        compose.holder.getOpenToolbarButton().performClick();
        compose.findViewById(R.id.toolbar_bold).performClick();
        shadowOf(compose).clickMenuItem(R.id.compose_send);
        assertTrue(compose.isFinishing());
        waitFor(() -> in("ann@example.com", "sent").size() == 1);
        MailStore.Message sent = in("ann@example.com", "sent").get(0);
        assertEquals("Lunch", sent.subject);
        assertEquals(2, sent.to.length());
        assertTrue(sent.body, sent.body.contains("<b>noon</b>"));
        assertEquals("Lunch", in("bob@example.com", "inbox").get(0).subject);
    }
}

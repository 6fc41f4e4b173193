package unnamed;

import static com.belroria.blue.server.EngineTestSupport.offMain;
import static com.belroria.blue.server.EngineTestSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import com.belroria.blue.R;
import com.belroria.blue.activity.MessageList;
import com.belroria.blue.server.EnginePage;
import com.belroria.blue.server.EngineTestSupport;
import com.belroria.blue.server.MailStore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The drawer's people view lists who wrote; a row's spam action sends its mail to Junk. */
@RunWith(RobolectricTestRunner.class)
public class PeopleAndSpamTest {
    @After
    public void forgetProgram() {
        EngineTestSupport.reset();
        ConversationListStore.instances.clear();
        MessageListCache.instances.clear();
        FilterRuleRegistry.rulesByAccount.clear();
    }

    static MessageList start(String... mail) {
        Robolectric.buildActivity(MessageList.class).setup();
        settle();
        offMain(() -> InfraBridge.addAccount("{emailAddress: 'ann@example.com', password: 'pw'}", "other", "{}"));
        for (int i = 0; i < mail.length; i += 2) {
            assertTrue(EnginePage.deliver("From: " + mail[i] + "\r\nTo: ann@example.com\r\nSubject: " + mail[i + 1]
                    + "\r\nDate: Mon, 14 Dec 2026 0" + i + ":00:00 +0000\r\n\r\nText of " + mail[i + 1] + "\r\n", "ann@example.com"));
            settle();
        }
        MessageList activity = Robolectric.buildActivity(MessageList.class).setup().get();
        settle();
        return activity;
    }

    static ListView list(MessageList activity) {
        return ((MessageListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container)).listView;
    }

    static String text(ListView list, int row, int id) {
        return ((TextView) list.getAdapter().getView(list.getHeaderViewsCount() + row, null, list)
                .findViewById(id)).getText().toString();
    }

    @Test
    public void thePeopleViewListsEachSenderOnceAndASendersRowShowsTheirMail() {
        MessageList activity = start("Cy <cy@example.com>", "Lunch", "Di <di@example.com>", "Plans",
                "Cy <cy@example.com>", "Dinner");
        AccountFolderFragment drawer = (AccountFolderFragment) activity.getSupportFragmentManager().findFragmentByTag(MessageList.DRAWER_TAG);
        drawer.getView().findViewById(R.id.drawer_people).performClick();
        settle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof PeopleFragment);
        ListView people = list(activity);
        assertEquals(2, people.getCount() - people.getHeaderViewsCount() - people.getFooterViewsCount());
        assertEquals("Cy", text(people, 0, R.id.sender));
        assertEquals("Di", text(people, 1, R.id.sender));
        // Cy's row opens the list of Cy's mail.
        int row = people.getHeaderViewsCount();
        people.performItemClick(people.getAdapter().getView(row, null, people), row, people.getItemIdAtPosition(row));
        settle();
        MessageList cy = Robolectric.buildActivity(MessageList.class, org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity()).setup().get();
        settle();
        ListView mail = list(cy);
        assertEquals(2, mail.getCount() - mail.getHeaderViewsCount() - mail.getFooterViewsCount());
        assertTrue(text(mail, 0, R.id.subject).startsWith("Dinner"));
        assertTrue(text(mail, 1, R.id.subject).startsWith("Lunch"));
    }

    @Test
    public void aRowsSpamActionMovesItsMailToJunk() {
        MessageList activity = start("Spammer <win@prize.example>", "You won");
        ListView inbox = list(activity);
        android.view.View row = inbox.getChildAt(inbox.getHeaderViewsCount());
        inbox.showContextMenuForChild(row);
        settle();
        android.app.AlertDialog menu = (android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestDialog();
        ListView items = menu.getListView();
        MailStore store = EnginePage.get().store;
        assertEquals("inbox", store.folderById(store.messages.get(0).folderId).type);
        String spam = StringResolver.getInstance().getString("mark_as_spam_action", R.string.mark_as_spam_action);
        for (int i = 0; i < items.getCount(); i++) {
            if (spam.equals(String.valueOf(((android.view.MenuItem) items.getItemAtPosition(i)).getTitle()))) {
                items.performItemClick(items.getAdapter().getView(i, null, items), i, i);
            }
        }
        settle();
        android.app.Dialog ask = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ask.findViewById(R.id.mark_as_spam_address).performClick();
        settle();
        MailStore.Message mail = store.messages.get(0);
        assertEquals("junk", store.folderById(mail.folderId).type);
        // The list's loader reloads on its own thread.
        for (int i = 0; i < 500 && inbox.getCount() - inbox.getHeaderViewsCount() - inbox.getFooterViewsCount() > 0; i++) {
            android.os.SystemClock.sleep(20);
            settle();
        }
        assertEquals(0, inbox.getCount() - inbox.getHeaderViewsCount() - inbox.getFooterViewsCount());
    }
}

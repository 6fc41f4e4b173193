package unnamed;

import static com.belroria.blue.server.EngineTestSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.MailListActionsTest.subjects;
import static unnamed.MailListJobsTest.accounts;
import static unnamed.MailListJobsTest.deliver;
import static unnamed.MailListJobsTest.findBody;
import static unnamed.MailListJobsTest.launch;
import static unnamed.MailListJobsTest.listOf;
import static unnamed.MailListJobsTest.rowText;

import android.os.SystemClock;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belroria.blue.BluePreferences;
import com.belroria.blue.R;
import com.belroria.blue.activity.MessageList;
import com.belroria.blue.server.EnginePage;
import com.belroria.blue.server.EngineTestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class MailStartsTest {
    @After
    public void forgetProgram() {
        EngineTestSupport.reset();
    }

    static void tap(ListView list, int row) {
        int position = list.getHeaderViewsCount() + row;
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
        settle();
    }

    static View reader(MessageList activity) {
        SwipeMessageFragment reader = (SwipeMessageFragment) activity.getSupportFragmentManager().findFragmentByTag(MessageList.SWIPE_TAG);
        return reader.getCurrentMessageView().getView().findViewById(R.id.message_view);
    }

    static String shown(MessageList activity, int id) {
        return ((TextView) reader(activity).findViewById(id)).getText().toString();
    }

    /** The body the reader shows for the message it opened. */
    static String readerBody(MessageList activity) {
        return Shadows.shadowOf(findBody(reader(activity))).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void aThreadOpensWithItsMessages() {
        accounts("ann@example.com");
        assertTrue(EnginePage.deliver("From: Bob <bob@example.com>\r\nTo: ann@example.com\r\nSubject: Lunch\r\n"
                + "Message-ID: <1@example.com>\r\nDate: Mon, 14 Dec 2026 09:00:00 +0000\r\n\r\nAt noon?\r\n", "ann@example.com"));
        assertTrue(EnginePage.deliver("From: Cy <cy@example.com>\r\nTo: ann@example.com\r\nSubject: Re: Lunch\r\n"
                + "Message-ID: <2@example.com>\r\nIn-Reply-To: <1@example.com>\r\nReferences: <1@example.com>\r\n"
                + "Date: Mon, 14 Dec 2026 10:00:00 +0000\r\n\r\nYes, noon\r\n", "ann@example.com"));
        settle();
        MessageList activity = launch();
        ListView inbox = listOf(activity);
        assertEquals(1, inbox.getCount() - inbox.getHeaderViewsCount());
        tap(inbox, 0);
        // The thread lists its messages, newest first (the default sort); a message opens in the reader.
        ListView thread = listOf(activity);
        for (int i = 0; i < 500 && (thread == inbox || thread.getCount() - thread.getFooterViewsCount() < 2); i++) {
            SystemClock.sleep(20);
            settle();
            thread = listOf(activity);
        }
        assertEquals("Cy", rowText(thread, 0, R.id.sender).getText().toString());
        assertEquals("Bob", rowText(thread, 1, R.id.sender).getText().toString());
        tap(thread, 0);
        com.belroria.blue.activity.MessageListHostTest.shownSubject((SwipeMessageFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(MessageList.SWIPE_TAG), "Re: Lunch");
        assertEquals("Re: Lunch", shown(activity, R.id.subject));
        assertEquals("Cy", shown(activity, R.id.from));
        assertTrue(readerBody(activity).contains("Yes, noon"));
        // Swiping on shows the thread's first message.
        SwipeMessageFragment swipe = (SwipeMessageFragment) activity.getSupportFragmentManager().findFragmentByTag(MessageList.SWIPE_TAG);
        swipe.viewPager.setCurrentItem(swipe.viewPager.getCurrentItem() + 1);
        assertEquals("Lunch", com.belroria.blue.activity.MessageListHostTest.shownSubject(swipe, "Lunch"));
        // Back from the reader shows the thread again.
        activity.onBackPressed();
        settle();
        ListView back = listOf(activity);
        assertEquals(2, back.getCount() - back.getHeaderViewsCount() - back.getFooterViewsCount());
    }

    static org.robolectric.android.controller.ActivityController<MessageList> start(android.content.Intent intent) {
        org.robolectric.android.controller.ActivityController<MessageList> activity = Robolectric.buildActivity(MessageList.class, intent).setup();
        settle();
        return activity;
    }

    @Test
    public void anAccountShortcutAndANotificationsFolderOpenTheirLists() {
        accounts("ann@example.com", "bob@example.com");
        deliver("Cy <cy@example.com>", "ann@example.com", "For Ann", "Mon, 14 Dec 2026 09:00:00 +0000", "Hi Ann");
        deliver("Cy <cy@example.com>", "bob@example.com", "For Bob", "Tue, 15 Dec 2026 09:00:00 +0000", "Hi Bob");
        android.content.Context context = org.robolectric.RuntimeEnvironment.getApplication();
        BluePreferences prefs = BluePreferences.getPreferences(context);
        // The launcher shortcut of the second account opens its inbox, not the unified one.
        org.robolectric.android.controller.ActivityController<MessageList> bob = start(ShortcutHelper.createAccountShortcut(context, prefs.getAccountByEmail("bob@example.com")).getIntent());
        assertEquals("Inbox (1)", bob.get().getTitle().toString());
        assertEquals("For Bob", subjects(listOf(bob.get())));
        bob.pause().stop().destroy();
        // A notification opens the list of its folder, here the first account's inbox.
        MailAccount annAccount = prefs.getAccountByEmail("ann@example.com");
        MessageList ann = start(MailController.getInstance(context).buildNotificationIntent(context, annAccount,
                com.belroria.blue.infra.InfraUtils.getInboxFolderId(annAccount), true, false).editIntentAt(0)).get();
        assertEquals("For Ann", subjects(listOf(ann)));
    }
}

package unnamed;

import static com.belroria.blue.server.EngineTestSupport.offMain;
import static com.belroria.blue.server.EngineTestSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.belroria.blue.activity.MessageList;
import com.belroria.blue.server.EnginePage;
import com.belroria.blue.server.EngineTestSupport;
import com.belroria.blue.server.MailStore;
import com.belroria.blue.webview.react_component.emailview.EmailViewComponentWebView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class InvitationAndShareTest {
    @After
    public void forgetProgram() {
        EngineTestSupport.reset();
        ConversationListStore.instances.clear();
        MessageListCache.instances.clear();
    }

    static final String INVITE = "From: Olga <olga@example.com>\r\nTo: ann@example.com\r\nSubject: Team meeting\r\n"
            + "Date: Tue, 15 Dec 2026 09:00:00 +0000\r\nMIME-Version: 1.0\r\n"
            + "Content-Type: multipart/mixed; boundary=\"b\"\r\n\r\n"
            + "--b\r\nContent-Type: text/plain\r\n\r\nPlease come.\r\n"
            + "--b\r\nContent-Type: text/calendar; method=REQUEST; name=\"invite.ics\"\r\n\r\n"
            + "BEGIN:VCALENDAR\r\nPRODID:-//Example//EN\r\nVERSION:2.0\r\nMETHOD:REQUEST\r\nBEGIN:VEVENT\r\n"
            + "UID:1@example.com\r\nDTSTAMP:20261215T090000Z\r\nDTSTART:20261218T100000Z\r\nDTEND:20261218T110000Z\r\n"
            + "SUMMARY:Team meeting\r\nLOCATION:Room 4\r\nORGANIZER:mailto:olga@example.com\r\n"
            + "ATTENDEE:mailto:ann@example.com\r\nEND:VEVENT\r\nEND:VCALENDAR\r\n--b--\r\n";

    /** The program shows the inbox's only row open in the reader and returns the reader's view. */
    static View openOnlyMessage(MessageList activity, String subject) {
        ListView list = MailListJobsTest.listOf(activity);
        int row = list.getHeaderViewsCount();
        list.performItemClick(list.getAdapter().getView(row, null, list), row, list.getItemIdAtPosition(row));
        settle();
        SwipeMessageFragment reader = (SwipeMessageFragment) activity.getSupportFragmentManager().findFragmentByTag(MessageList.SWIPE_TAG);
        com.belroria.blue.activity.MessageListHostTest.shownSubject(reader, subject);
        return reader.getCurrentMessageView().getView();
    }

    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void acceptOnTheInvitationCardRepliesToTheOrganizer() {
        MailListJobsTest.accounts("ann@example.com");
        assertTrue(EnginePage.deliver(INVITE, "ann@example.com"));
        settle();
        EmailViewComponentWebView card = find(openOnlyMessage(MailListJobsTest.launch(), "Team meeting"), EmailViewComponentWebView.class);
        assertNotNull(card);
        Object page = Shadows.shadowOf(card).getJavascriptInterface("AndroidInterface");
        ((EmailViewComponentWebView.JsBridge) page).replyInvitation("{\"content\":{\"status\":\"accepted\"}}");
        MailStore store = EngineTestSupport.page().store;
        MailStore.Message reply = null;
        for (int i = 0; i < 500 && reply == null; i++) {
            SystemClock.sleep(20);
            settle();
            for (MailStore.Message m : new java.util.ArrayList<>(store.messages)) {
                reply = m.subject.equals("Accepted: Team meeting") ? m : reply;
            }
        }
        assertNotNull(reply);
        assertEquals(store.special(store.account("ann@example.com"), "sent").id, reply.folderId);
        assertTrue(reply.to.toString().contains("olga@example.com"));
    }

    @Test
    public void shareInTheReaderStartsSharingTheMessage() {
        MailListJobsTest.accounts("ann@example.com");
        MailListJobsTest.deliver("Cy <cy@example.com>", "ann@example.com", "Invoice 42", "Tue, 15 Dec 2026 09:00:00 +0000", "Please pay");
        MessageList activity = MailListJobsTest.launch();
        openOnlyMessage(activity, "Invoice 42");
        com.belroria.blue.Blue.setsShouldShowShareDialogExplainForFirstTime(false);
        android.view.Menu menu = Shadows.shadowOf(activity).getOptionsMenu();
        assertTrue(menu.findItem(com.belroria.blue.R.id.share_more_email).isVisible());
        menu.performIdentifierAction(com.belroria.blue.R.id.share_more_email, 0);
        settle();
        // The engine's link to the message reaches the chooser.
        ShareChooser chooser = null;
        for (int i = 0; i < 500 && chooser == null; i++) {
            SystemClock.sleep(20);
            settle();
            chooser = (ShareChooser) activity.getSupportFragmentManager().findFragmentByTag(ShareChooser.TAG);
        }
        assertNotNull(chooser);
        assertTrue(chooser.body.startsWith("file:"));
    }

    @Test
    public void theInvitationCardLoadsItsPageAndItsScriptsReachIt() {
        MailListJobsTest.accounts("ann@example.com");
        assertTrue(EnginePage.deliver(INVITE, "ann@example.com"));
        settle();
        EmailViewComponentWebView card = find(openOnlyMessage(MailListJobsTest.launch(), "Team meeting"), EmailViewComponentWebView.class);
        assertNotNull(card);
        // The reader shows the card's page under its URL; the page reports it finished, and the
        // card's scripts reach it.
        assertEquals("file:///android_asset/event_invite/index.html", card.getUrl());
        org.robolectric.shadows.ShadowWebView page = Shadows.shadowOf(card);
        page.getWebViewClient().onPageFinished(card, card.getUrl());
        settle();
        assertTrue(card.isLoaded());
        assertTrue(page.getLastEvaluatedJavascript(), page.getLastEvaluatedJavascript().contains("Team meeting"));
    }

    @Test
    public void shareAfterTheExplanationStartsTheChooser() {
        MailListJobsTest.accounts("ann@example.com");
        MailListJobsTest.deliver("Cy <cy@example.com>", "ann@example.com", "Invoice 42", "Tue, 15 Dec 2026 09:00:00 +0000", "Please pay");
        MessageList activity = MailListJobsTest.launch();
        openOnlyMessage(activity, "Invoice 42");
        com.belroria.blue.Blue.setsShouldShowShareDialogExplainForFirstTime(true);
        Shadows.shadowOf(activity).getOptionsMenu().performIdentifierAction(com.belroria.blue.R.id.share_more_email, 0);
        settle();
        android.app.AlertDialog explanation = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(explanation.isShowing());
        explanation.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        EngineTestSupport.await(() -> activity.getSupportFragmentManager().findFragmentByTag(ShareChooser.TAG) != null);
        ShareChooser chooser = (ShareChooser) activity.getSupportFragmentManager().findFragmentByTag(ShareChooser.TAG);
        assertTrue(chooser.body.startsWith("file:"));
        // Its last entry starts the system's app chooser with the link.
        while (Shadows.shadowOf(activity).getNextStartedActivity() != null) {
        }
        ListView apps = ((android.support.v7.app.AlertDialog) chooser.getDialog()).getListView();
        int last = apps.getCount() - 1;
        apps.performItemClick(apps.getAdapter().getView(last, null, apps), last, last);
        settle();
        android.content.Intent started = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(android.content.Intent.ACTION_CHOOSER, started.getAction());
        assertEquals(chooser.body, ((android.content.Intent) started.getParcelableExtra(android.content.Intent.EXTRA_INTENT))
                .getStringExtra(android.content.Intent.EXTRA_TEXT));
    }
}

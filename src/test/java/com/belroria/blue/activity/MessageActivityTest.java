package com.belroria.blue.activity;

import static com.belroria.blue.server.EngineTestSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import com.belroria.blue.BluePreferences;
import com.belroria.blue.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.ArrayList;

import android.content.DialogInterface;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.belroria.blue.server.EnginePage;
import com.belroria.blue.server.EngineTestSupport;
import com.belroria.blue.server.MailStore;
import unnamed.SwipeMessageFragment;

import unnamed.MailAccount;
import unnamed.MessageViewFragment;

/** A message opened on its own screen shows the message view. */
@RunWith(RobolectricTestRunner.class)
public class MessageActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private MailAccount account() {
        BluePreferences prefs = BluePreferences.getPreferences(context);
        MailAccount account = prefs.createAccount();
        account.setEmail("ann@example.com");
        account.save(prefs);
        return account;
    }

    @Before
    @After
    public void forgetAccounts() {
        BluePreferences prefs = BluePreferences.getPreferences(context);
        for (MailAccount account : prefs.getAccounts()) {
            prefs.deleteAccount(account);
        }
    }

    @Test
    public void messageScreenShowsTheMessageView() {
        MailAccount account = account();
        Intent intent = new Intent(context, MessageActivity.class)
                .putExtra(MessageActivity.EXTRA_MESSAGE, new MessageReference(account.getUuid(), "INBOX", "7"));
        MessageActivity activity = Robolectric.buildActivity(MessageActivity.class, intent).setup().get();
        MessageViewFragment view = (MessageViewFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
        assertNotNull(view);
        assertTrue(view.isAdded());
        assertNotNull(view.getView().findViewById(R.id.message_view));
    }

    @After
    public void forgetProgram() {
        com.belroria.blue.server.EngineTestSupport.reset();
        unnamed.ConversationListStore.instances.clear();
        unnamed.MessageListCache.instances.clear();
    }

    /** The launcher's inbox with these mails (the newest first), its first row open in the reader. */
    static MessageList openFirst(String... subjects) {
        MessageListHostTest.accounts("ann@example.com");
        for (int i = 0; i < subjects.length; i++) {
            MessageListHostTest.deliver("ann@example.com", subjects[i], "Tue, 15 Dec 2026 0" + i + ":00:00 +0000");
        }
        return openFirstRow(subjects[subjects.length - 1]);
    }

    /** The launcher's inbox, its first row (with this subject) open in the reader. */
    static MessageList openFirstRow(String subject) {
        MessageList activity = Robolectric.buildActivity(MessageList.class).setup().get();
        settle();
        ListView list = MessageListHostTest.listOf(activity);
        int row = list.getHeaderViewsCount();
        list.performItemClick(list.getAdapter().getView(row, null, list), row, list.getItemIdAtPosition(row));
        settle();
        assertEquals(subject, MessageListHostTest.shownSubject(swiper(activity), subject));
        return activity;
    }

    static SwipeMessageFragment swiper(MessageList activity) {
        return (SwipeMessageFragment) activity.getSupportFragmentManager().findFragmentByTag(MessageList.SWIPE_TAG);
    }

    /** The action bar's icon for the id, as the user sees it. */
    static View actionIcon(MessageList activity, int id) {
        Menu menu = Shadows.shadowOf(activity).getOptionsMenu();
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).getItemId() == id && menu.getItem(i).isVisible() && menu.getItem(i).getActionView() != null) {
                return ((ViewGroup) menu.getItem(i).getActionView()).getChildAt(0);
            }
        }
        return null;
    }

    /** The overflow menu's entry for the id. */
    static MenuItem menuEntry(MessageList activity, int id) {
        Menu menu = Shadows.shadowOf(activity).getOptionsMenu();
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).getItemId() == id && menu.getItem(i).getActionView() == null) {
                return menu.getItem(i);
            }
        }
        return null;
    }

    /** Taps the overflow menu's entry for the id. */
    static void tapEntry(MessageList activity, int id) {
        Menu menu = Shadows.shadowOf(activity).getOptionsMenu();
        ((android.support.v7.view.menu.MenuBuilder) menu).performItemAction(menuEntry(activity, id), 0);
        settle();
    }

    static String folderOf(String subject) {
        MailStore store = EnginePage.get().store;
        for (MailStore.Message m : new ArrayList<>(store.messages)) {
            if (m.subject.equals(subject)) {
                return store.folderById(m.folderId).name;
            }
        }
        return null;
    }

    static void confirm() {
        android.app.Dialog ask = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        if (ask instanceof android.app.AlertDialog) {
            ((android.app.AlertDialog) ask).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        } else {
            ((android.support.v7.app.AlertDialog) ask).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        settle();
    }

    @Test
    public void archiveFromTheReadersActionBarAndItsMenuMovesTheMail() {
        MessageList activity = openFirst("Lunch", "Invoice 42");
        actionIcon(activity, R.id.archive).performClick();
        settle();
        confirm();
        EngineTestSupport.await(() -> "Archive".equals(folderOf("Invoice 42")));
        // The other mail, through the menu's entry.
        ListView list = MessageListHostTest.listOf(activity);
        int row = list.getHeaderViewsCount();
        list.performItemClick(list.getAdapter().getView(row, null, list), row, list.getItemIdAtPosition(row));
        settle();
        assertEquals("Lunch", MessageListHostTest.shownSubject(swiper(activity), "Lunch"));
        tapEntry(activity, R.id.archive);
        settle();
        confirm();
        EngineTestSupport.await(() -> "Archive".equals(folderOf("Lunch")));
    }

    @Test
    public void deleteAndSpamFromTheReaderMoveTheMail() {
        MessageList activity = openFirst("Lunch", "Invoice 42");
        actionIcon(activity, R.id.delete).performClick();
        settle();
        if (com.belroria.blue.Blue.showDeleteConfirm()) {
            confirm();
        }
        EngineTestSupport.await(() -> "Trash".equals(folderOf("Invoice 42")));
        ListView list = MessageListHostTest.listOf(activity);
        int row = list.getHeaderViewsCount();
        list.performItemClick(list.getAdapter().getView(row, null, list), row, list.getItemIdAtPosition(row));
        settle();
        assertEquals("Lunch", MessageListHostTest.shownSubject(swiper(activity), "Lunch"));
        actionIcon(activity, R.id.spam).performClick();
        settle();
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.mark_as_spam_address).performClick();
        settle();
        EngineTestSupport.await(() -> "Junk".equals(folderOf("Lunch")));
    }

    /** The compose screen that the reader started last, once it shows the subject. */
    static MessageCompose composeStarted(MessageList activity, String subject) {
        Intent started = Shadows.shadowOf(activity).getNextStartedActivity();
        while (started != null && !MessageCompose.class.getName().equals(started.getComponent().getClassName())) {
            started = Shadows.shadowOf(activity).getNextStartedActivity();
        }
        assertNotNull(started);
        MessageCompose compose = Robolectric.buildActivity(MessageCompose.class, started).setup().get();
        EngineTestSupport.await(() -> subject.equals(compose.subjectView.getText().toString()));
        return compose;
    }

    @Test
    public void replyAndReplyAllFromTheReaderOpenTheComposeScreenFilled() {
        MessageListHostTest.accounts("ann@example.com");
        assertTrue(EnginePage.deliver("From: Alice <alice@example.com>\r\nTo: ann@example.com, dave@example.com\r\n"
                + "Subject: Plans\r\nDate: Tue, 15 Dec 2026 09:00:00 +0000\r\n\r\nSee you Friday\r\n", "ann@example.com"));
        settle();
        MessageList activity = openFirstRow("Plans");
        while (Shadows.shadowOf(activity).getNextStartedActivity() != null) {
        }
        actionIcon(activity, R.id.reply).performClick();
        MessageCompose reply = composeStarted(activity, "Re: Plans");
        assertEquals("Alice <alice@example.com>", reply.toView.getText().toString());
        assertTrue(reply.holder.getEditor().getText().toString().contains("See you Friday"));
        // The reply button's menu: its first entry answers all.
        SwipeMessageFragment swipe = swiper(activity);
        swipe.fabMenu.button.performClick();
        swipe.fabMenu.itemList.getChildAt(0).performClick();
        MessageCompose all = composeStarted(activity, "Re: Plans");
        EngineTestSupport.await(() -> all.ccView.getText().toString().contains("dave@example.com"));
        assertEquals("Alice <alice@example.com>", all.toView.getText().toString());
    }

    static void collect(View view, Class<?> type, java.util.List<View> found) {
        if (type.isInstance(view)) {
            found.add(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collect(((ViewGroup) view).getChildAt(i), type, found);
        }
    }

    @Test
    public void aMailsTwoAttachmentsShowAndOneIsSavedInThePickedFolder() throws Exception {
        MessageListHostTest.accounts("ann@example.com");
        assertTrue(EnginePage.deliver("From: Alice <alice@example.com>\r\nTo: ann@example.com\r\nSubject: Report\r\n"
                + "Date: Tue, 15 Dec 2026 09:00:00 +0000\r\nContent-Type: multipart/mixed; boundary=XX\r\n\r\n"
                + "--XX\r\nContent-Type: text/plain\r\n\r\nAttached.\r\n"
                + "--XX\r\nContent-Type: text/plain; name=report.txt\r\nContent-Disposition: attachment; filename=report.txt\r\n\r\nFigures.\r\n"
                + "--XX\r\nContent-Type: text/csv; name=sums.csv\r\nContent-Disposition: attachment; filename=sums.csv\r\n\r\n1,2\r\n"
                + "--XX--\r\n", "ann@example.com"));
        settle();
        MessageList activity = openFirstRow("Report");
        java.util.List<View> shown = new ArrayList<>();
        collect(swiper(activity).getCurrentMessageView().getView(), com.belroria.blue.view.AttachmentView.class, shown);
        assertEquals(2, shown.size());
        assertTrue(shown.get(0).isShown());
        com.belroria.blue.view.AttachmentView report = (com.belroria.blue.view.AttachmentView) shown.get(0);
        assertEquals("report.txt", report.name);
        // A long press saves it: the user agrees, and picks a folder.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.READ_EXTERNAL_STORAGE);
        while (Shadows.shadowOf(activity).getNextStartedActivity() != null) {
        }
        report.performLongClick();
        settle();
        android.app.AlertDialog ask = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        Intent pick = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(com.belroria.blue.folderexplorer.ActivityFolderExplorer.class.getName(), pick.getComponent().getClassName());
        java.io.File folder = new java.io.File(android.os.Environment.getExternalStorageDirectory(), "Reports");
        assertTrue(folder.mkdirs());
        com.belroria.blue.folderexplorer.ActivityFolderExplorer picker = Robolectric.buildActivity(
                com.belroria.blue.folderexplorer.ActivityFolderExplorer.class, pick).setup().get();
        ListView folders = picker.findViewById(unnamed.ViewIds.folder_explorer_device_lv);
        int at = 0;
        while (!"Reports".equals(((java.io.File) folders.getItemAtPosition(at)).getName())) {
            at++;
        }
        folders.performItemClick(folders.getAdapter().getView(at, null, folders), at, at);
        picker.findViewById(unnamed.ViewIds.folder_explorer_save_here_button).performClick();
        assertTrue(picker.isFinishing());
        Shadows.shadowOf(activity).receiveResult(pick, Shadows.shadowOf(picker).getResultCode(), Shadows.shadowOf(picker).getResultIntent());
        java.io.File saved = new java.io.File(folder, "report.txt");
        EngineTestSupport.await(saved::exists);
        assertEquals("Figures.", org.apache.commons.io.FileUtils.readFileToString(saved, "UTF-8").trim());
    }

    @Test
    public void aMailOpenedInTheReaderIsReadInTheEngineAndTheList() {
        MessageList activity = openFirst("Lunch", "Invoice");
        MailStore store = EnginePage.get().store;
        EngineTestSupport.await(() -> store.messages.get(1).read);
        assertFalse(store.messages.get(0).read);
        activity.onBackPressed();
        settle();
        ListView list = MessageListHostTest.listOf(activity);
        android.widget.TextView first = list.getAdapter().getView(list.getHeaderViewsCount(), null, list).findViewById(R.id.subject);
        assertEquals(0, ((android.text.Spanned) first.getText()).getSpans(0, first.length(), android.text.style.StyleSpan.class).length);
    }

    @Test
    public void aMailWithListUnsubscribeShowsTheButtonWhichUnsubscribes() {
        MessageListHostTest.accounts("ann@example.com");
        assertTrue(EnginePage.deliver("From: News <news@example.com>\r\nTo: ann@example.com\r\nSubject: Weekly\r\n"
                + "List-Unsubscribe: <mailto:leave@example.com>\r\nDate: Tue, 15 Dec 2026 09:00:00 +0000\r\n\r\nNews\r\n", "ann@example.com"));
        MessageListHostTest.deliver("ann@example.com", "Lunch", "Mon, 14 Dec 2026 09:00:00 +0000");
        MessageList activity = openFirstRow("Weekly");
        com.belroria.blue.view.SingleMessageView shown = swiper(activity).getCurrentMessageView().getView().findViewById(R.id.message_view);
        EngineTestSupport.await(() -> shown.unsubscribeButton.isShown());
        shown.unsubscribeButton.performClick();
        settle();
        assertEquals("Unsubscribe ann@example.com from this sender?",
                Shadows.shadowOf((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getMessage().toString());
        confirm();
        EngineTestSupport.await(() -> "Unsubscribed".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        assertNull(EnginePage.get().store.messages.get(0).listUnsubscribe);
        // The next mail has no such header.
        swiper(activity).viewPager.setCurrentItem(swiper(activity).viewPager.getCurrentItem() + 1);
        assertEquals("Lunch", MessageListHostTest.shownSubject(swiper(activity), "Lunch"));
        com.belroria.blue.view.SingleMessageView next = swiper(activity).getCurrentMessageView().getView().findViewById(R.id.message_view);
        assertFalse(next.unsubscribeButton.isShown());
    }

    /** A draft to Bob and Cy planned for tomorrow (else for today's date, that is now), from the launcher's compose button. */
    static MessageList planDraft(boolean tomorrow) {
        MessageListHostTest.accounts("ann@example.com");
        MessageList activity = Robolectric.buildActivity(MessageList.class).setup().get();
        settle();
        while (Shadows.shadowOf(activity).getNextStartedActivity() != null) {
        }
        activity.onOpenCompose(true);
        MessageCompose compose = Robolectric.buildActivity(MessageCompose.class, Shadows.shadowOf(activity).getNextStartedActivity()).setup().get();
        settle();
        compose.toView.setText("bob@example.com, cy@example.com");
        compose.subjectView.setText("Later");
        Shadows.shadowOf(compose).clickMenuItem(R.id.compose_send_later);
        settle();
        compose.findViewById(tomorrow ? R.id.later_option_tomorrow : R.id.later_option_date).performClick();
        settle();
        if (!tomorrow) {
            ((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        EngineTestSupport.await(() -> !com.belroria.blue.service.ScheduleSendAlarmReceiver.prefs(context()).getAll().isEmpty());
        return activity;
    }

    /** The drafts folder's first row open in the reader. */
    static void openDraft(MessageList activity) {
        MessageListHostTest.pick(activity, "ann@example.com", "Drafts");
        ListView list = MessageListHostTest.listOf(activity);
        int row = list.getHeaderViewsCount();
        list.performItemClick(list.getAdapter().getView(row, null, list), row, list.getItemIdAtPosition(row));
        settle();
        assertEquals("Later", MessageListHostTest.shownSubject(swiper(activity), "Later"));
        EngineTestSupport.await(() -> Shadows.shadowOf(activity).getOptionsMenu().findItem(R.id.send_again).isVisible());
    }

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** The time the draft is planned for (the one draft planned). */
    static long plannedTime() {
        return (Long) com.belroria.blue.service.ScheduleSendAlarmReceiver.prefs(context()).getAll().values().iterator().next();
    }

    @Test
    public void aDraftToBeSentLaterOffersSendAgainAndSendLaterInTheReader() {
        MessageList activity = planDraft(true);
        openDraft(activity);
        // The time is still to come: sending again waits, another time can be picked.
        Menu menu = Shadows.shadowOf(activity).getOptionsMenu();
        assertFalse(menu.findItem(R.id.send_again).isEnabled());
        assertTrue(menu.findItem(R.id.send_later).isVisible());
        assertTrue(menu.findItem(R.id.send_later).isEnabled());
        actionIcon(activity, R.id.send_later).performClick();
        settle();
        activity.findViewById(R.id.later_option_next_week).performClick();
        settle();
        EngineTestSupport.await(() -> plannedTime() / 1000 == unnamed.LaterOptionsFragment.getNextWeekCalendar().getTimeInMillis() / 1000);
        assertEquals("Drafts", folderOf("Later"));
    }

    @Test
    public void aDraftWhoseTimeHasPassedPlannedForNextWeekWaitsAgainInTheReader() throws Exception {
        MessageList activity = planDraft(false);
        openDraft(activity);
        actionIcon(activity, R.id.send_later).performClick();
        settle();
        activity.findViewById(R.id.later_option_next_week).performClick();
        // The reader saves the time in the background, before the next frame redraws the menu.
        for (int i = 0; i < 500 && plannedTime() / 1000 != unnamed.LaterOptionsFragment.getNextWeekCalendar().getTimeInMillis() / 1000; i++) {
            Thread.sleep(20);
        }
        settle();
        // Its new time is still to come: sending again waits.
        assertFalse(Shadows.shadowOf(activity).getOptionsMenu().findItem(R.id.send_again).isEnabled());
    }

    @Test
    public void aDraftWhoseTimeHasPassedIsSentAgainFromTheReader() {
        MessageList activity = planDraft(false);
        // Its time has come, but the alarm has not.
        openDraft(activity);
        assertTrue(Shadows.shadowOf(activity).getOptionsMenu().findItem(R.id.send_again).isEnabled());
        actionIcon(activity, R.id.send_again).performClick();
        EngineTestSupport.await(() -> "Sent".equals(folderOf("Later")));
        assertTrue(com.belroria.blue.service.ScheduleSendAlarmReceiver.prefs(context()).getAll().isEmpty());
    }
}

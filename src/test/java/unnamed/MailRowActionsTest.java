package unnamed;

import static com.belroria.blue.server.EngineTestSupport.offMain;
import static com.belroria.blue.server.EngineTestSupport.settle;
import static org.junit.Assert.assertEquals;
import static unnamed.MailListActionsTest.inbox;
import static unnamed.MailListActionsTest.subjects;
import static unnamed.MailListActionsTest.until;
import static unnamed.MailListJobsTest.launch;
import static unnamed.MailListJobsTest.listOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.alexandrius.accordionswipelayout.library.SwipeLayout;
import com.belroria.blue.R;
import com.belroria.blue.activity.ChooseFolder;
import com.belroria.blue.activity.MessageList;
import com.belroria.blue.server.EnginePage;
import com.belroria.blue.server.MailStore;
import com.views.swipebtn.SwipeBaseActionView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MailRowActionsTest {
    @org.junit.Before
    public void freshProgram() {
        new MailListActionsTest().freshProgram();
    }

    @After
    public void forgetProgram() {
        new MailListActionsTest().forgetProgram();
    }

    static String folderOf(String subject) {
        MailStore store = EnginePage.get().store;
        for (MailStore.Message m : store.messages) {
            if (m.subject.equals(subject)) {
                return m.folderId;
            }
        }
        return null;
    }

    static void touch(View view, int action, float x) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, 10f, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void swipingARowLeftShowsArchiveWhichArchivesTheConversation() {
        inbox();
        MessageList activity = launch();
        ListView list = listOf(activity);
        // The row on screen for "Lunch", the second one.
        SwipeLayout row = (SwipeLayout) list.getChildAt(list.getHeaderViewsCount() + 1).findViewById(R.id.message_list_item_swipe);
        touch(row, MotionEvent.ACTION_DOWN, 300f);
        touch(row, MotionEvent.ACTION_MOVE, 280f);
        touch(row, MotionEvent.ACTION_MOVE, 260f);
        touch(row, MotionEvent.ACTION_UP, 260f);
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        // Slid part way, the row stays open on its menu: archive first, by default.
        assertEquals(View.VISIBLE, row.rightActions.getVisibility());
        SwipeBaseActionView archiveButton = (SwipeBaseActionView) row.rightActions.getChildAt(0);
        assertEquals(com.belroria.blue.Blue.SwipeMenuAction.ARCHIVE, archiveButton.getAction());
        archiveButton.performClick();
        // The row slides back; then the app asks before it archives.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        android.app.AlertDialog ask = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ask.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        until(() -> subjects(list).equals("Invoice 42"));
        assertEquals("Invoice 42", subjects(list));
        String archive = EnginePage.get().store.special(EnginePage.get().store.accounts.get("0"), "archive").id;
        assertEquals(archive, folderOf("Lunch"));
    }

    static MessageViewFragment reader(MessageList activity) {
        SwipeMessageFragment swipe = (SwipeMessageFragment) activity.getSupportFragmentManager().findFragmentByTag(MessageList.SWIPE_TAG);
        return swipe == null ? null : swipe.getCurrentMessageView();
    }

    @Test
    public void theReaderMovesTheMessageToThePickedFolder() {
        inbox();
        offMain(() -> InfraBridge.createFolder("0", "Projects"));
        MessageList activity = launch();
        ListView list = listOf(activity);
        int row = list.getHeaderViewsCount();
        list.performItemClick(list.getAdapter().getView(row, null, list), row, list.getItemIdAtPosition(row));
        until(() -> reader(activity) != null && reader(activity).message != null);
        // What the first run started (adding the account) is past.
        while (Shadows.shadowOf(activity).getNextStartedActivity() != null) {
        }
        // The move action of the page shown opens the folder picker.
        android.view.Menu menu = Shadows.shadowOf(activity).getOptionsMenu();
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).getItemId() == R.id.move && menu.getItem(i).isVisible()) {
                ((android.view.ViewGroup) menu.getItem(i).getActionView()).getChildAt(0).performClick();
            }
        }
        settle();
        Intent pick = Shadows.shadowOf(activity).getNextStartedActivity();
        ChooseFolder picker = Robolectric.buildActivity(ChooseFolder.class, pick).setup().get();
        // The account's folders but the inbox the mail is in and drafts.
        ListView folders = (ListView) ((android.view.ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(5, folders.getCount());
        assertEquals("Projects", folders.getItemAtPosition(4));
        folders.performItemClick(null, 4, 4);
        Shadows.shadowOf(activity).receiveResult(pick, Shadows.shadowOf(picker).getResultCode(), Shadows.shadowOf(picker).getResultIntent());
        until(() -> subjects(list).equals("Lunch"));
        assertEquals("Lunch", subjects(list));
        assertEquals("Projects", EnginePage.get().store.folderById(folderOf("Invoice 42")).name);
    }

    /** Bob's "Lunch" and Cy's answer, one thread in the inbox, on the launcher's list. */
    static MessageList threadListed() {
        MailListJobsTest.accounts("ann@example.com");
        EnginePage.deliver("From: Bob <bob@example.com>\r\nTo: ann@example.com\r\nSubject: Lunch\r\n"
                + "Message-ID: <1@example.com>\r\nDate: Mon, 14 Dec 2026 09:00:00 +0000\r\n\r\nAt noon?\r\n", "ann@example.com");
        EnginePage.deliver("From: Cy <cy@example.com>\r\nTo: ann@example.com\r\nSubject: Re: Lunch\r\n"
                + "Message-ID: <2@example.com>\r\nIn-Reply-To: <1@example.com>\r\nReferences: <1@example.com>\r\n"
                + "Date: Mon, 14 Dec 2026 10:00:00 +0000\r\n\r\nYes, noon\r\n", "ann@example.com");
        settle();
        return launch();
    }

    /** Slides the list's first row part way left and taps its first button, archive; returns the group question. */
    static android.app.Dialog archiveFirstRowBySwipe(ListView list) {
        SwipeLayout row = (SwipeLayout) list.getChildAt(list.getHeaderViewsCount()).findViewById(R.id.message_list_item_swipe);
        touch(row, MotionEvent.ACTION_DOWN, 300f);
        touch(row, MotionEvent.ACTION_MOVE, 280f);
        touch(row, MotionEvent.ACTION_MOVE, 260f);
        touch(row, MotionEvent.ACTION_UP, 260f);
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        row.rightActions.getChildAt(0).performClick();
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        return org.robolectric.shadows.ShadowDialog.getLatestDialog();
    }

    @Test
    public void applyingAMoveToTheWholeThreadOpensTheFolderPicker() {
        MessageList activity = threadListed();
        while (Shadows.shadowOf(activity).getNextStartedActivity() != null) {
        }
        MailListActionsTest.contextAction(listOf(activity), 0, StringResolver.getInstance().getString("move_action", R.string.move_action));
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.confirmation_positive_btn).performClick();
        settle();
        Intent pick = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(ChooseFolder.class.getName(), pick.getComponent().getClassName());
    }

    @Test
    public void applyingASwipedArchiveToThisMessageOnlyArchivesAndDeletesNothing() {
        MessageList activity = threadListed();
        ListView list = listOf(activity);
        android.app.Dialog ask = archiveFirstRowBySwipe(list);
        ask.findViewById(R.id.confirmation_negative_btn).performClick();
        settle();
        until(() -> subjects(list).isEmpty());
        assertEquals("", subjects(list));
        String archive = EnginePage.get().store.special(EnginePage.get().store.accounts.get("0"), "archive").id;
        assertEquals(archive, folderOf("Re: Lunch"));
    }

    @Test
    public void applyingASwipedArchiveToTheWholeGroupArchivesBothMessagesOfTheThread() {
        MessageList activity = threadListed();
        ListView list = listOf(activity);
        archiveFirstRowBySwipe(list).findViewById(R.id.confirmation_positive_btn).performClick();
        settle();
        until(() -> subjects(list).isEmpty());
        String archive = EnginePage.get().store.special(EnginePage.get().store.accounts.get("0"), "archive").id;
        assertEquals(archive, folderOf("Lunch"));
        assertEquals(archive, folderOf("Re: Lunch"));
    }

    @Test
    public void confirmingTheGroupDeleteOfAThreadRowMovesBothMessagesToTrash() {
        MessageList activity = threadListed();
        ListView list = listOf(activity);
        MailListActionsTest.contextAction(list, 0, "Delete conversation");
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.confirmation_positive_btn).performClick();
        settle();
        until(() -> subjects(list).isEmpty());
        String trash = EnginePage.get().store.special(EnginePage.get().store.accounts.get("0"), "trash").id;
        assertEquals(trash, folderOf("Lunch"));
        assertEquals(trash, folderOf("Re: Lunch"));
    }

    @Test
    public void aRowsMenuOpensInTheUnifiedInbox() {
        MailListJobsTest.accounts("ann@example.com", "bea@example.com");
        MailListJobsTest.deliver("Bob <bob@example.com>", "ann@example.com", "Lunch", "Mon, 14 Dec 2026 09:00:00 +0000", "At noon?");
        ListView list = listOf(launch());
        list.showContextMenuForChild(list.getChildAt(list.getHeaderViewsCount()));
        settle();
        assertEquals(true, org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getListView().getCount() > 0);
    }

    @Test
    public void tappingARowOpensThatRowsMessage() {
        inbox();
        MessageList activity = launch();
        ListView list = listOf(activity);
        // A tap anywhere on the row for "Lunch", the second one, opens Lunch.
        MailListActionsTest.fragmentOf(activity).itemClickHandler.onClick(list.getChildAt(list.getHeaderViewsCount() + 1).findViewById(R.id.subject));
        until(() -> reader(activity) != null && reader(activity).message != null);
        assertEquals("Lunch", reader(activity).message.getSubject());
    }
}

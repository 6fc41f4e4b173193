package com.belroria.blue.activity;

import static com.belroria.blue.server.EngineTestSupport.offMain;
import static com.belroria.blue.server.EngineTestSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.TextView;
import android.os.SystemClock;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.belroria.blue.BluePreferences;
import com.belroria.blue.R;
import com.belroria.blue.server.EnginePage;
import com.belroria.blue.server.EngineTestSupport;
import com.belroria.blue.server.MailStore;
import com.belroria.blue.webview.react_component.calendar.CalendarComponentActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.ArrayList;

import unnamed.AccountAuthenticatorBinder;
import unnamed.AccountFolderFragment;
import unnamed.ConversationListStore;
import unnamed.FilterRuleRegistry;
import unnamed.FolderManagementFragment;
import unnamed.FragmentInfo;
import unnamed.InfraBridge;
import unnamed.LaterBoardFragment;
import com.belroria.blue.infra.InfraUtils;
import unnamed.LaterOptionsFragment;
import unnamed.MailAccount;
import unnamed.MailController;
import unnamed.BaseAccount;
import unnamed.MessageListCache;
import unnamed.MessageListFragment;
import unnamed.NotificationCenterFragment;
import unnamed.SpamRuleListFragment;
import unnamed.StringResolver;
import unnamed.SwipeMessageFragment;

/** MessageList hosts the fragments that its list, drawer and intents open. */
@RunWith(RobolectricTestRunner.class)
public class MessageListHostTest {
    @After
    public void forgetProgram() {
        EngineTestSupport.reset();
        // The next test's engine gives its mail the same ids: the lists shown here are forgotten.
        ConversationListStore.instances.clear();
        MessageListCache.instances.clear();
        FilterRuleRegistry.rulesByAccount.clear();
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

    @Test
    public void aTurnedScreenDoesNotAskTheMovesFolderAgainAndStillMoves() {
        accounts("ann@example.com");
        deliver("ann@example.com", "Lunch", "Mon, 14 Dec 2026 09:00:00 +0000");
        MailStore.Message mail = EnginePage.get().store.messages.get(0);
        MailAccount ann = account(0);
        ArrayList<MessageReference> messages = new ArrayList<>();
        messages.add(new MessageReference(ann.getUuid(), InfraUtils.getInboxFolderId(ann), mail.id));
        while (Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
        }
        org.robolectric.android.controller.ActivityController<MessageList> list = Robolectric.buildActivity(MessageList.class,
                MessageList.createMoveIntent(context(), ann, messages)).setup();
        settle();
        Intent choose = Shadows.shadowOf(list.get()).getNextStartedActivity();
        assertEquals(ChooseFolder.class.getName(), choose.getComponent().getClassName());
        list.recreate();
        settle();
        assertNull(Shadows.shadowOf(list.get()).getNextStartedActivity());
        Shadows.shadowOf(list.get()).receiveResult(choose, android.app.Activity.RESULT_OK, new Intent()
                .putExtra(ChooseFolder.EXTRA_ACCOUNT, ann.getUuid()).putExtra(ChooseFolder.EXTRA_NEW_FOLDER, "Archive"));
        settle();
        assertEquals(InfraUtils.getFolder(ann, "Archive").getInfraFolderId(), mail.folderId);
    }

    static ListView listOf(MessageList activity) {
        return ((MessageListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container)).listView;
    }

    static String rowSubject(ListView list, int row) {
        return ((TextView) list.getAdapter().getView(list.getHeaderViewsCount() + row, null, list)
                .findViewById(R.id.subject)).getText().toString();
    }

    static int rows(ListView list) {
        return list.getCount() - list.getHeaderViewsCount();
    }

    /** Taps the view as a finger would. */
    static void tap(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        settle();
    }

    /** Picks the account (by address, or the unified entry for null) and then the folder in the drawer. */
    static void pick(MessageList activity, String email, String folder) {
        Shadows.shadowOf(activity).clickMenuItem(android.R.id.home);
        settle();
        assertTrue(((DrawerLayout) activity.findViewById(R.id.drawer)).isDrawerOpen(GravityCompat.START));
        AccountFolderFragment drawer = (AccountFolderFragment) activity.getSupportFragmentManager().findFragmentByTag(MessageList.DRAWER_TAG);
        RecyclerView accounts = drawer.getView().findViewById(R.id.account_list);
        for (int i = 0; i < accounts.getChildCount(); i++) {
            BaseAccount item = (BaseAccount) drawer.accountFragment.accountAdapter.getItem(accounts.getChildAdapterPosition(accounts.getChildAt(i)));
            if (email == null ? !(item instanceof MailAccount) : email.equals(item.getEmail())) {
                tap(accounts.getChildAt(i));
                break;
            }
        }
        ListView folders = drawer.folderFragment.getListView();
        int row = drawer.folderFragment.folderNames.indexOf(folder);
        folders.performItemClick(folders.getAdapter().getView(row, null, folders), row, row);
        settle();
        assertFalse(((DrawerLayout) activity.findViewById(R.id.drawer)).isDrawerOpen(GravityCompat.START));
    }

    @Test
    public void theDrawerSwitchesAccountOpensTheUnifiedInboxAndAFolder() {
        accounts("ann@example.com", "bob@example.com");
        deliver("ann@example.com", "For Ann", "Mon, 14 Dec 2026 09:00:00 +0000");
        deliver("bob@example.com", "For Bob", "Tue, 15 Dec 2026 09:00:00 +0000");
        deliver("ann@example.com", "Old invoice", "Sun, 13 Dec 2026 09:00:00 +0000");
        MailStore store = EnginePage.get().store;
        MailStore.Message old = store.messages.get(2);
        store.moveTo(java.util.Collections.singletonList(old), "archive");
        MessageList activity = Robolectric.buildActivity(MessageList.class).setup().get();
        settle();

        pick(activity, "bob@example.com", "Inbox");
        assertEquals(3, ((AccountFolderFragment) activity.getSupportFragmentManager().findFragmentByTag(MessageList.DRAWER_TAG))
                .accountFragment.accountAdapter.getItemCount());
        assertEquals(1, rows(listOf(activity)));
        assertEquals("For Bob", rowSubject(listOf(activity), 0));

        pick(activity, null, "Inbox");
        assertEquals(2, rows(listOf(activity)));

        pick(activity, "ann@example.com", "Archive");
        assertEquals(1, rows(listOf(activity)));
        assertEquals("Old invoice", rowSubject(listOf(activity), 0));
    }

    /** The subject that the message view on the screen shows. */
    /** The subject that the swiper shows once its page has loaded the expected message (or the last one seen). */
    public static String shownSubject(SwipeMessageFragment swipe, String expected) {
        String subject = null;
        for (int i = 0; i < 500 && !expected.equals(subject); i++) {
            settle();
            SystemClock.sleep(20);
            View page = swipe.getCurrentMessageView() == null ? null : swipe.getCurrentMessageView().getView();
            View shown = page == null ? null : page.findViewById(R.id.message_view);
            subject = shown == null ? null : ((TextView) shown.findViewById(R.id.subject)).getText().toString();
        }
        return subject;
    }

    /** Ann's inbox, with two mails, on the launcher's list. */
    static MessageList annWithLunchAndInvoice() {
        accounts("ann@example.com");
        deliver("ann@example.com", "Lunch", "Mon, 14 Dec 2026 09:00:00 +0000");
        deliver("ann@example.com", "Invoice 42", "Tue, 15 Dec 2026 09:00:00 +0000");
        MessageList activity = Robolectric.buildActivity(MessageList.class).setup().get();
        settle();
        return activity;
    }

    @Test
    public void swipingShowsTheNextMessage() {
        MessageList activity = annWithLunchAndInvoice();
        ListView list = listOf(activity);
        int row = list.getHeaderViewsCount();
        list.performItemClick(list.getAdapter().getView(row, null, list), row, list.getItemIdAtPosition(row));
        settle();
        SwipeMessageFragment swipe = (SwipeMessageFragment) activity.getSupportFragmentManager().findFragmentByTag(MessageList.SWIPE_TAG);
        assertEquals("Invoice 42", shownSubject(swipe, "Invoice 42"));
        swipe.viewPager.setCurrentItem(swipe.viewPager.getCurrentItem() + 1);
        assertEquals("Lunch", shownSubject(swipe, "Lunch"));
        // Back returns to the list, which reloads its rows.
        activity.onBackPressed();
        settle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(MessageList.SWIPE_TAG));
        assertTrue(listOf(activity).isShown());
    }

    /** Long-presses the list's first row and picks the item of its menu. */
    static void rowMenu(MessageList activity, int item) {
        ListView list = listOf(activity);
        list.showContextMenuForChild(list.getChildAt(list.getHeaderViewsCount()));
        android.app.Dialog menu = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ListView items = ((android.app.AlertDialog) menu).getListView();
        for (int i = 0; i < items.getCount(); i++) {
            if (((android.view.MenuItem) items.getItemAtPosition(i)).getItemId() == item) {
                items.performItemClick(items.getAdapter().getView(i, null, items), i, i);
            }
        }
        settle();
    }

    @Test
    public void theRowsMenuAnswersAndForwardsInTheComposeScreen() {
        MessageList activity = annWithLunchAndInvoice();
        int[] items = { R.id.reply, R.id.reply_all, R.id.forward, R.id.quick_reply };
        MessageCompose.Action[] actions = { MessageCompose.Action.REPLY, MessageCompose.Action.REPLY_ALL, MessageCompose.Action.FORWARD,
                MessageCompose.Action.REPLY };
        while (Shadows.shadowOf(activity).getNextStartedActivity() != null) {
        }
        for (int i = 0; i < items.length; i++) {
            rowMenu(activity, items[i]);
            Intent compose = Shadows.shadowOf(activity).getNextStartedActivity();
            assertEquals(MessageCompose.class.getName(), compose.getComponent().getClassName());
            assertEquals(actions[i], compose.getSerializableExtra(MessageCompose.EXTRA_ACTION));
        }
    }

    @Test
    public void backAfterAFingerDragInTheReaderShowsTheList() {
        MessageList activity = annWithLunchAndInvoice();
        ListView list = listOf(activity);
        int headers = list.getHeaderViewsCount();
        for (int row = 0; row < 2; row++) {
            list.performItemClick(list.getAdapter().getView(headers + row, null, list), headers + row, list.getItemIdAtPosition(headers + row));
            settle();
            SwipeMessageFragment swipe = (SwipeMessageFragment) activity.getSupportFragmentManager().findFragmentByTag(MessageList.SWIPE_TAG);
            shownSubject(swipe, row == 0 ? "Invoice 42" : "Lunch");
            swipe.viewPager.beginFakeDrag();
            swipe.viewPager.fakeDragBy(-40);
            swipe.viewPager.endFakeDrag();
            settle();
            activity.onBackPressed();
            settle();
            assertTrue(list.isShown());
            assertEquals(headers, list.getHeaderViewsCount());
        }
    }

    static TextView findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = findText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void theDrawersReorderOpensTheAccountOrderAndListsTheNewOrder() {
        accounts("ann@example.com", "bob@example.com");
        MessageList activity = Robolectric.buildActivity(MessageList.class).setup().get();
        settle();
        Shadows.shadowOf(activity).clickMenuItem(android.R.id.home);
        settle();
        AccountFolderFragment drawer = (AccountFolderFragment) activity.getSupportFragmentManager().findFragmentByTag(MessageList.DRAWER_TAG);
        String reorder = StringResolver.getInstance().resolve("settings_re_order_accounts", R.string.settings_re_order_accounts);
        ((View) findText(drawer.getView(), reorder).getParent()).performClick();
        Intent order = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(AccountReorderActivity.class.getName(), order.getComponent().getClassName());
        // The order screen keeps bob before ann and answers OK.
        BluePreferences.getPreferences(context()).saveAccountOrder(java.util.Arrays.asList(account(1), account(0)));
        Shadows.shadowOf(activity).receiveResult(order, android.app.Activity.RESULT_OK, null);
        settle();
        assertEquals("bob@example.com", ((BaseAccount) drawer.accountFragment.accountAdapter.getItem(1)).getEmail());
        assertEquals("ann@example.com", ((BaseAccount) drawer.accountFragment.accountAdapter.getItem(2)).getEmail());
    }

    @Test
    public void theDrawersMoreButtonOpensAndClosesItsList() {
        accounts("ann@example.com");
        MessageList activity = Robolectric.buildActivity(MessageList.class).setup().get();
        settle();
        Shadows.shadowOf(activity).clickMenuItem(android.R.id.home);
        settle();
        AccountFolderFragment drawer = (AccountFolderFragment) activity.getSupportFragmentManager().findFragmentByTag(MessageList.DRAWER_TAG);
        drawer.popupMenu.button.performClick();
        assertTrue(drawer.popupMenu.itemList.isShown());
        drawer.popupMenu.button.performClick();
        assertFalse(drawer.popupMenu.itemList.isShown());
    }

    @Test
    public void anAccountThatLostItsSignInAsksForThePasswordFromTheDrawer() {
        accounts("ann@example.com", "bob@example.com");
        account(0).setAccountState(MailAccount.AccountState.AUTHENTICATION_ERROR);
        MessageList activity = Robolectric.buildActivity(MessageList.class).setup().get();
        settle();
        Shadows.shadowOf(activity).clickMenuItem(android.R.id.home);
        settle();
        AccountFolderFragment drawer = (AccountFolderFragment) activity.getSupportFragmentManager().findFragmentByTag(MessageList.DRAWER_TAG);
        RecyclerView accounts = drawer.getView().findViewById(R.id.account_list);
        tap(accounts.getChildAt(1));
        android.app.AlertDialog dialog = (android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(StringResolver.getInstance().getString("account_edit_password", R.string.account_edit_password),
                Shadows.shadowOf(dialog).getTitle().toString());
    }

    /** The fragment that GenericActivity shows for the intent. */
    static Class<?> shownIn(Intent intent) {
        return ((FragmentInfo) ((java.util.ArrayList<?>) intent.getSerializableExtra(GenericActivity.EXTRA_FRAGMENTS)).get(0)).getFragmentClass();
    }

    static Bundle argumentsOf(Intent intent) {
        return intent.<Bundle>getParcelableArrayListExtra(GenericActivity.EXTRA_FRAGMENT_ARGUMENTS).get(0);
    }

    @Test
    public void theDrawerOpensTheCalendarTasksAndUpdatesOfTheAccount() {
        accounts("ann@example.com");
        String ann = account(0).getUuid();
        MessageList activity = Robolectric.buildActivity(MessageList.class).setup().get();
        settle();
        AccountFolderFragment drawer = (AccountFolderFragment) activity.getSupportFragmentManager().findFragmentByTag(MessageList.DRAWER_TAG);
        drawer.getView().findViewById(R.id.drawer_calendar).performClick();
        Intent calendar = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(CalendarComponentActivity.class.getName(), calendar.getComponent().getClassName());
        assertEquals(ann, calendar.getStringExtra(CalendarComponentActivity.EXTRA_ACCOUNT));
        drawer.getView().findViewById(R.id.drawer_tasks).performClick();
        Intent tasks = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(LaterBoardFragment.class, shownIn(tasks));
        assertEquals(ann, argumentsOf(tasks).getString(LaterBoardFragment.ARG_ACCOUNT));
        drawer.getView().findViewById(R.id.drawer_updates).performClick();
        Intent updates = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(NotificationCenterFragment.class, shownIn(updates));
        assertEquals(ann, argumentsOf(updates).getString("notification_mAccount"));
    }

    /** Nothing in the code opens the spam rule list: it starts by the intent that the README names. */
    @Test
    public void theSpamRuleListShowsTheBlockedSender() {
        accounts("ann@example.com");
        MailAccount ann = account(0);
        MailController.getInstance(context()).addRuleInBackground(ann, "spam@junk.example", ann.getInboxFolderName(), "Junk", 0);
        settle();
        GenericActivity rules = Robolectric.buildActivity(GenericActivity.class, GenericActivity.createIntent(context(),
                SpamRuleListFragment.class, SpamRuleListFragment.newArguments(ann.getEmail(), 0), "Spam")).setup().get();
        settle();
        ListView list = rules.findViewById(android.R.id.list);
        assertEquals("spam@junk.example", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.contact_address)).getText().toString());
    }

    @Test
    public void addingAnAccountFromTheSystemsSettingsOpensAccountSetUp() {
        accounts("ann@example.com", "bob@example.com");
        Intent add = new AccountAuthenticatorBinder(context()).addAccount(null, context().getPackageName(), null, null, new Bundle())
                .getParcelable(android.accounts.AccountManager.KEY_INTENT);
        while (Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
        }
        MessageList activity = Robolectric.buildActivity(MessageList.class, add).setup().get();
        settle();
        Intent started = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(com.belroria.blue.webview.AddAccountComponent.class.getName(), started.getComponent().getClassName());
    }

    /** Taps the folder's row (the last row, New folder, for null) and answers its dialog: the name, or Delete for null. */
    static void answer(FolderManagementFragment management, String folder, String name) {
        ListView list = management.getListView();
        if (folder == null) {
            list.getAdapter().getView(list.getCount() - 1, null, list).performClick();
        } else {
            int row = management.folderNames.indexOf(folder);
            list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        }
        android.app.AlertDialog dialog = (android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestDialog();
        if (name != null) {
            ((android.widget.EditText) Shadows.shadowOf(dialog).getView()).setText(name);
        }
        dialog.getButton(name != null ? android.content.DialogInterface.BUTTON_POSITIVE : android.content.DialogInterface.BUTTON_NEUTRAL).performClick();
        settle();
    }

    /** The drawer's more button opens folder management. */
    static FolderManagementFragment folderManagement() {
        MessageList activity = Robolectric.buildActivity(MessageList.class).setup().get();
        settle();
        Shadows.shadowOf(activity).clickMenuItem(android.R.id.home);
        settle();
        AccountFolderFragment drawer = (AccountFolderFragment) activity.getSupportFragmentManager().findFragmentByTag(MessageList.DRAWER_TAG);
        String manage = StringResolver.getInstance().resolve("account_settings_folder_management_v3", R.string.account_settings_folder_management_v3);
        ((View) findText(drawer.getView(), manage).getParent()).performClick();
        Intent folders = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(FolderManagementFragment.class, shownIn(folders));
        GenericActivity screen = Robolectric.buildActivity(GenericActivity.class, folders).setup().get();
        return (FolderManagementFragment) screen.getSupportFragmentManager().getFragments().get(0);
    }

    @Test
    public void folderManagementCreatesRenamesAndDeletesTheAccountsFolders() {
        accounts("ann@example.com");
        FolderManagementFragment management = folderManagement();
        assertTrue(management.folderNames.contains("Inbox"));
        answer(management, null, "Projects");
        answer(management, null, "Clients");
        EngineTestSupport.await(() -> management.folderNames.contains("Projects") && management.folderNames.contains("Clients"));
        answer(management, "Projects", "Plans");
        answer(management, "Clients", null);
        EngineTestSupport.await(() -> management.folderNames.contains("Plans") && !management.folderNames.contains("Projects")
                && !management.folderNames.contains("Clients"));
        // The inbox stays: the engine refuses, and the user is told why.
        answer(management, "Inbox", null);
        EngineTestSupport.await(() -> "a special folder stays".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        assertTrue(management.folderNames.contains("Inbox"));
    }

    @Test
    public void aFolderWithABlankNameIsRefusedAndTheUserToldWhy() {
        accounts("ann@example.com");
        FolderManagementFragment management = folderManagement();
        int folders = management.folderNames.size();
        for (String name : new String[] { "", "  " }) {
            org.robolectric.shadows.ShadowToast.reset();
            answer(management, null, name);
            EngineTestSupport.await(() -> "a folder needs a name".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
            assertEquals("a folder needs a name", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
            assertEquals(folders, management.folderNames.size());
        }
    }
}

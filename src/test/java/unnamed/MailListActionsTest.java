package unnamed;

import static com.belroria.blue.server.EngineTestSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.MailListJobsTest.accounts;
import static unnamed.MailListJobsTest.deliver;
import static unnamed.MailListJobsTest.launch;
import static unnamed.MailListJobsTest.listOf;
import static unnamed.MailListJobsTest.rowText;

import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.ListView;

import com.belroria.blue.R;
import com.belroria.blue.activity.MessageList;
import com.belroria.blue.server.EnginePage;
import com.belroria.blue.server.EngineTestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class MailListActionsTest {
    /**
     * A new process loads its engine page afresh: a program that a test of another class started
     * (its page belongs to that test's application) is forgotten and this application starts anew.
     */
    @org.junit.Before
    public void freshProgram() {
        WebViewHost.getInstance().retryCount = 0;
        EnginePage page = EnginePage.get();
        if (page != null && page.getContext().getApplicationContext() != org.robolectric.RuntimeEnvironment.getApplication()) {
            EngineTestSupport.reset();
            org.robolectric.RuntimeEnvironment.getApplication().onCreate();
        }
    }

    @After
    public void forgetProgram() {
        EngineTestSupport.reset();
        // The network the monitor saw goes with the device.
        ConnectivityMonitor.currentState = new ConnectivityMonitor.InternetConnectionState("offline", false, UiUtils.NetworkState.NO_NETWORK_AVAILABLE);
        com.belroria.blue.activity.Search.searchActive = false;
        FilterRuleRegistry.rulesByAccount.clear();
    }

    static MessageListFragment fragmentOf(MessageList activity) {
        return (MessageListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    static String subjects(ListView list) {
        StringBuilder text = new StringBuilder();
        for (int row = 0; row < list.getCount() - list.getHeaderViewsCount(); row++) {
            text.append(text.length() == 0 ? "" : ",").append(rowText(list, row, R.id.subject).getText());
        }
        return text.toString();
    }

    /** The device has a working network, and the app's monitor has seen it. */
    static void online(android.content.Context context) {
        android.net.ConnectivityManager cm = context.getSystemService(android.net.ConnectivityManager.class);
        android.net.NetworkCapabilities caps = org.robolectric.shadows.ShadowNetworkCapabilities.newInstance();
        Shadows.shadowOf(caps).addTransportType(android.net.NetworkCapabilities.TRANSPORT_WIFI);
        Shadows.shadowOf(caps).addCapability(android.net.NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        Shadows.shadowOf(caps).addCapability(android.net.NetworkCapabilities.NET_CAPABILITY_INTERNET);
        Shadows.shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
        ConnectivityMonitor.getInstance().refreshState(context);
    }

    /** Waits up to a few seconds for what the app does off the main thread. */
    static void until(java.util.function.BooleanSupplier done) {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            settle();
            android.os.SystemClock.sleep(150);
        }
        settle();
    }

    static void inbox() {
        accounts("ann@example.com");
        deliver("Bob <bob@example.com>", "ann@example.com", "Lunch", "Mon, 14 Dec 2026 09:00:00 +0000", "At noon?");
        deliver("Cy <cy@example.com>", "ann@example.com", "Invoice 42", "Tue, 15 Dec 2026 09:00:00 +0000", "Please pay");
    }

    /** The inbox with a third mail (News from Dee), on the launcher's list. */
    static MessageList threeRowsListed() {
        inbox();
        deliver("Dee <dee@example.com>", "ann@example.com", "News", "Wed, 16 Dec 2026 09:00:00 +0000", "Fresh");
        return launch();
    }

    @Test
    public void pullToRefreshAsksTheEngineAndShowsNewMail() throws Exception {
        inbox();
        MessageList activity = launch();
        MessageListFragment fragment = fragmentOf(activity);
        // The mail reaches the server unseen: the open list hears of it only when it asks.
        java.util.Map<String, com.belroria.blue.server.MailStore.View> open = new java.util.HashMap<>(EnginePage.get().store.views);
        EnginePage.get().store.views.clear();
        deliver("Dee <dee@example.com>", "ann@example.com", "News", "Wed, 16 Dec 2026 09:00:00 +0000", "Fresh");
        EnginePage.get().store.views.putAll(open);
        assertEquals("Invoice 42,Lunch", subjects(listOf(activity)));
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        // A pull ends with the spinner shown and the layout's listener told.
        fragment.swipeRefreshLayout.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(fragment.swipeRefreshLayout)).onRefresh();
        settle();
        // Offline: only what is downloaded can be read, and the spinner stops.
        assertEquals("No network. Only downloaded messages can be read.", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertFalse(fragment.swipeRefreshLayout.isRefreshing());
        online(activity);
        fragment.swipeRefreshLayout.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(fragment.swipeRefreshLayout)).onRefresh();
        // The sync runs on the controller's thread.
        until(() -> !subjects(listOf(activity)).startsWith("Invoice") && !fragment.swipeRefreshLayout.isRefreshing());
        assertEquals("News,Invoice 42,Lunch", subjects(listOf(activity)));
        assertFalse(fragment.swipeRefreshLayout.isRefreshing());
        // A second pull ends too, however soon it follows.
        EnginePage.get().store.views.clear();
        deliver("Eve <eve@example.com>", "ann@example.com", "Later", "Thu, 17 Dec 2026 09:00:00 +0000", "Again");
        EnginePage.get().store.views.putAll(open);
        fragment.swipeRefreshLayout.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(fragment.swipeRefreshLayout)).onRefresh();
        until(() -> subjects(listOf(activity)).startsWith("Later") && !fragment.swipeRefreshLayout.isRefreshing());
        assertEquals("Later,News,Invoice 42,Lunch", subjects(listOf(activity)));
        assertFalse(fragment.swipeRefreshLayout.isRefreshing());
    }

    @Test
    public void unreadAndFlaggedFiltersShowTheirMail() {
        inbox();
        // On the server, "Lunch" was read and flagged elsewhere.
        EnginePage.get().store.messages.get(0).read = true;
        EnginePage.get().store.messages.get(0).starred = true;
        MessageList activity = launch();
        ListView list = listOf(activity);
        // The action bar's title spinner opens on the accounts and the filters: 1 is unread, 2 flagged, 0 all.
        android.widget.Spinner title = spinnerIn(activity.getWindow().getDecorView());
        assertEquals("Inbox (2)", ((android.widget.TextView) title.getAdapter().getView(0, null, title).findViewById(R.id.titleTxt)).getText().toString());
        ListView filters = ((com.belroria.blue.view.DropDownAccountFilter) title.getAdapter().getDropDownView(0, null, title)).filterList;
        filters.performItemClick(null, 2, 2);
        settle();
        assertEquals("Lunch", subjects(list));
        filters.performItemClick(null, 1, 1);
        settle();
        assertEquals("Invoice 42", subjects(list));
        filters.performItemClick(null, 0, 0);
        settle();
        assertEquals("Invoice 42,Lunch", subjects(list));
    }

    static android.widget.Spinner spinnerIn(android.view.View view) {
        if (view instanceof android.widget.Spinner) {
            return (android.widget.Spinner) view;
        }
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            android.widget.Spinner found = spinnerIn(((android.view.ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void eachSearchListsItsOwnResults() {
        inbox();
        MessageList list = launch();
        // One result; a search row leads with the subject, then the text.
        ListView found = search(list, "invoice");
        assertEquals(1, found.getCount() - found.getHeaderViewsCount());
        assertEquals("Invoice 42", rowText(found, 0, R.id.sender).getText().toString());
        found = search(list, "lunch");
        assertEquals(1, found.getCount() - found.getHeaderViewsCount());
        assertEquals("Lunch", rowText(found, 0, R.id.sender).getText().toString());
        found = search(list, "zzz");
        assertEquals(0, found.getCount() - found.getHeaderViewsCount());
    }

    /** The list's search opens the system's search box, which hands the typed text to the search screen. */
    static ListView search(MessageList list, String query) {
        fragmentOf(list).openSearch();
        android.content.Intent search = Shadows.shadowOf(list).getNextStartedActivity();
        search.setAction(android.content.Intent.ACTION_SEARCH).putExtra(android.app.SearchManager.QUERY, query);
        MessageList results = org.robolectric.Robolectric.buildActivity(com.belroria.blue.activity.Search.class, search).setup().get();
        settle();
        return listOf(results);
    }

    /** Ticks the rows' check boxes, as a user does to select them. */
    static void select(ListView list, int... rows) {
        for (int row : rows) {
            list.getAdapter().getView(list.getHeaderViewsCount() + row, null, list).findViewById(R.id.selected_checkbox).performClick();
        }
        settle();
    }

    /** Taps a button of the selection's bar. */
    static void act(MessageListFragment fragment, int button) {
        fragment.getView().findViewById(button).performClick();
        settle();
    }

    @Test
    public void archivingTwoSelectedRowsMovesThemToArchiveAndUndoBringsThemBack() {
        MessageList activity = threeRowsListed();
        MessageListFragment fragment = fragmentOf(activity);
        ListView list = listOf(activity);
        // The selection's bar waits below the list and slides up once rows are selected.
        android.view.View bar = fragment.getView().findViewById(R.id.edit_bottom_bar);
        assertTrue(bar.getTranslationY() > 0);
        select(list, 0, 2);
        EngineTestSupport.await(() -> bar.getTranslationY() == 0);
        assertTrue(bar.isShown());
        act(fragment, R.id.menu_archive_btn);
        until(() -> subjects(list).equals("Invoice 42"));
        assertEquals("Invoice 42", subjects(list));
        String archive = EnginePage.get().store.special(EnginePage.get().store.accounts.get("0"), "archive").id;
        assertEquals(archive, EnginePage.get().store.messages.get(0).folderId);
        // The undo bar at the foot of the screen moves them back.
        android.view.View undo = activity.findViewById(android.R.id.content).findViewWithTag(com.cocosw.undobar.UndoBarController.TAG);
        ((android.view.ViewGroup) undo).getChildAt(1).performClick();
        until(() -> subjects(list).equals("News,Invoice 42,Lunch"));
        assertEquals("News,Invoice 42,Lunch", subjects(list));
    }
    @Test
    public void anActionThroughTheBarEndsTheSelectionARefreshKeepsItAndDeleteMovesToTrash() {
        MessageList activity = threeRowsListed();
        MessageListFragment fragment = fragmentOf(activity);
        ListView list = listOf(activity);
        com.belroria.blue.server.MailStore store = EnginePage.get().store;
        select(list, 0, 2);
        act(fragment, R.id.mark_as_read);
        until(() -> store.messages.get(0).read && store.messages.get(2).read);
        assertFalse(store.messages.get(1).read);
        assertTrue(fragment.actionMode == null && fragment.selectedIds.isEmpty());
        // A refresh while two rows are picked keeps those two.
        select(list, 0, 1);
        fragment.refreshView();
        settle();
        assertEquals(2, fragment.selectedIds.size());
        act(fragment, R.id.menu_delete_btn);
        ((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        until(() -> subjects(list).equals("Lunch"));
        assertEquals("Lunch", subjects(list));
        String trash = store.special(store.accounts.get("0"), "trash").id;
        assertEquals(trash, store.messages.get(1).folderId);
        assertEquals(trash, store.messages.get(2).folderId);
        assertTrue(fragment.actionMode == null);
    }

    @Test
    public void confirmingTheArchiveOfPickedRowsArchivesThemAndDeletesNone() {
        MessageList activity = threeRowsListed();
        MessageListFragment fragment = fragmentOf(activity);
        ListView list = listOf(activity);
        com.belroria.blue.server.MailStore store = EnginePage.get().store;
        select(list, 0, 2);
        fragment.showDialog(4);
        settle();
        ((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        until(() -> subjects(list).equals("Invoice 42"));
        String archive = store.special(store.accounts.get("0"), "archive").id;
        assertEquals(archive, store.messages.get(0).folderId);
        assertEquals(archive, store.messages.get(2).folderId);
    }

    @Test
    public void markingARowDoneMarksItRead() {
        inbox();
        MessageList activity = launch();
        MessageListFragment fragment = fragmentOf(activity);
        com.belroria.blue.server.MailStore store = EnginePage.get().store;
        // "Invoice 42" is the first row; the app's tracker is up, as after any start.
        assertTrue(com.belroria.blue.Blue.app.getAppTracker() != null);
        assertFalse(store.messages.get(1).read);
        fragment.markMessageDone(fragment.getMessage(0));
        until(() -> store.messages.get(1).read);
        assertTrue(store.messages.get(1).read);
        assertFalse(store.messages.get(0).read);
    }

    @Test
    public void theBarsDeleteCountsEachPickedRowOnce() {
        MessageList activity = threeRowsListed();
        MessageListFragment fragment = fragmentOf(activity);
        select(listOf(activity), 0, 2);
        act(fragment, R.id.menu_delete_btn);
        android.app.AlertDialog asked = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertEquals("Delete 2 messages?", Shadows.shadowOf(asked).getMessage().toString());
        asked.getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
        select(listOf(activity), 1);
        act(fragment, R.id.menu_delete_btn);
        asked = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertEquals("Delete 3 messages?", Shadows.shadowOf(asked).getMessage().toString());
    }

    @Test
    public void spamByAddressSendsTheSendersNextMailToJunk() {
        inbox();
        MessageList activity = launch();
        ListView list = listOf(activity);
        // Bob's "Lunch" is the second row; its context menu marks it as spam.
        list.showContextMenuForChild(list.getChildAt(list.getHeaderViewsCount() + 1));
        settle();
        android.app.AlertDialog menu = (android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestDialog();
        ListView items = menu.getListView();
        String spam = StringResolver.getInstance().getString("mark_as_spam_action", R.string.mark_as_spam_action);
        for (int i = 0; i < items.getCount(); i++) {
            if (spam.equals(String.valueOf(((android.view.MenuItem) items.getItemAtPosition(i)).getTitle()))) {
                items.performItemClick(items.getAdapter().getView(i, null, items), i, i);
            }
        }
        settle();
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.mark_as_spam_address).performClick();
        com.belroria.blue.server.MailStore store = EnginePage.get().store;
        EngineTestSupport.await(() -> !store.accounts.get("0").rules.isEmpty());
        deliver("Bob <bob@example.com>", "ann@example.com", "Lunch again", "Wed, 16 Dec 2026 09:00:00 +0000", "Today?");
        deliver("Dee <dee@example.com>", "ann@example.com", "News", "Wed, 16 Dec 2026 10:00:00 +0000", "Fresh");
        String junk = store.special(store.accounts.get("0"), "junk").id;
        assertEquals(junk, store.messages.get(2).folderId);
        assertEquals(store.special(store.accounts.get("0"), "inbox").id, store.messages.get(3).folderId);
        until(() -> subjects(list).equals("News,Invoice 42"));
        assertEquals("News,Invoice 42", subjects(list));
    }

    /** Opens the row's context menu and picks the action with this title. */
    static void contextAction(ListView list, int row, String title) {
        list.showContextMenuForChild(list.getChildAt(list.getHeaderViewsCount() + row));
        settle();
        ListView items = ((android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestDialog()).getListView();
        for (int i = 0; i < items.getCount(); i++) {
            if (title.equals(String.valueOf(((android.view.MenuItem) items.getItemAtPosition(i)).getTitle()))) {
                items.performItemClick(items.getAdapter().getView(i, null, items), i, i);
            }
        }
        settle();
    }

    @Test
    public void theMoreMenuOffersFlagForPickedRowsInTheInbox() {
        MessageList activity = threeRowsListed();
        MessageListFragment fragment = fragmentOf(activity);
        select(listOf(activity), 0);
        act(fragment, R.id.menu_more_btn);
        android.view.Menu menu = org.robolectric.shadows.ShadowPopupMenu.getLatestPopupMenu().getMenu();
        assertTrue(menu.findItem(R.id.flag).isVisible());
    }
}

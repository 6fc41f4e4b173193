package unnamed;

import static com.belroria.blue.server.EngineTestSupport.offMain;
import static com.belroria.blue.server.EngineTestSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.belroria.blue.BluePreferences;
import com.belroria.blue.R;
import com.belroria.blue.activity.MessageActivity;
import com.belroria.blue.activity.MessageList;
import com.belroria.blue.server.EnginePage;
import com.belroria.blue.view.MessageWebView;
import com.belroria.blue.server.EngineTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MailListJobsTest {
    @After
    public void forgetProgram() {
        EngineTestSupport.reset();
        // A thread's lists stay in the process's caches.
        ConversationListStore.instances.clear();
        MessageListCache.instances.clear();
        // The assistant's day count and the threads' order are kept in the process.
        com.belroria.blue.Blue.setGemGeneratedPerDay(0);
        com.belroria.blue.Blue.setConversationSort(MessageList.ConversationSort.NEWEST_ON_TOP);
        ActivityHolder.getInstance().messages.clear();
        // A new process loads its engine page afresh; the host counts load attempts per process.
    }

    /** The program has started once, and the engine holds these accounts (ann is "0", bob "1"). */
    static void accounts(String... emails) {
        Robolectric.buildActivity(MessageList.class).setup();
        settle();
        for (String email : emails) {
            offMain(() -> InfraBridge.addAccount("{emailAddress: '" + email + "', password: 'pw'}", "other", "{}"));
        }
    }

    static void deliver(String from, String to, String subject, String date, String body) {
        assertTrue(EnginePage.deliver("From: " + from + "\r\nTo: " + to + "\r\nSubject: " + subject + "\r\nDate: " + date
                + "\r\n\r\n" + body + "\r\n", to));
        settle();
    }

    static MessageList launch() {
        MessageList activity = Robolectric.buildActivity(MessageList.class).setup().get();
        settle();
        return activity;
    }

    static ListView listOf(MessageList activity) {
        return ((MessageListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container)).listView;
    }

    static TextView rowText(ListView list, int row, int id) {
        return list.getAdapter().getView(list.getHeaderViewsCount() + row, null, list).findViewById(id);
    }

    static boolean bold(TextView text) {
        return ((android.text.Spanned) text.getText()).getSpans(0, text.length(), StyleSpan.class).length > 0;
    }

    @Test
    public void launcherShowsTheInboxRows() {
        accounts("ann@example.com");
        deliver("Bob <bob@example.com>", "ann@example.com", "Lunch", "Mon, 14 Dec 2026 09:00:00 +0000", "At noon?");
        deliver("Cy <cy@example.com>", "ann@example.com", "Invoice 42", "Tue, 15 Dec 2026 09:00:00 +0000", "Please pay");
        MessageList activity = launch();
        // The newest first, unread in bold.
        ListView list = listOf(activity);
        assertEquals("Inbox (2)", activity.getTitle().toString());
        assertEquals(2, list.getCount() - list.getHeaderViewsCount());
        assertEquals("Cy", rowText(list, 0, R.id.sender).getText().toString());
        assertEquals("Invoice 42", rowText(list, 0, R.id.subject).getText().toString());
        assertEquals("Please pay", rowText(list, 0, R.id.preview).getText().toString());
        assertTrue(bold(rowText(list, 0, R.id.subject)));
        assertEquals("Lunch", rowText(list, 1, R.id.subject).getText().toString());
        assertTrue(bold(rowText(list, 1, R.id.subject)));
        assertFalse(rowText(list, 1, R.id.date).getText().toString().isEmpty());
    }

    @Test
    public void withTwoAccountsTheLauncherShowsTheUnifiedInbox() {
        accounts("ann@example.com", "bob@example.com");
        deliver("Cy <cy@example.com>", "ann@example.com", "For Ann", "Mon, 14 Dec 2026 09:00:00 +0000", "Hi Ann");
        deliver("Cy <cy@example.com>", "bob@example.com", "For Bob", "Tue, 15 Dec 2026 09:00:00 +0000", "Hi Bob");
        MessageList activity = launch();
        ListView list = listOf(activity);
        assertEquals("Inbox", activity.getTitle().toString());
        assertEquals(2, list.getCount() - list.getHeaderViewsCount());
        // The unified list is compact: the subject line carries the preview too.
        assertTrue(rowText(list, 0, R.id.subject).getText().toString().startsWith("For Bob"));
        assertTrue(rowText(list, 1, R.id.subject).getText().toString().startsWith("For Ann"));
    }

    @Test
    public void aRowOpensTheMessageInTheReader() {
        accounts("ann@example.com");
        deliver("Cy <cy@example.com>", "ann@example.com", "Invoice 42", "Tue, 15 Dec 2026 09:00:00 +0000", "Please pay");
        MessageList activity = launch();
        ListView list = listOf(activity);
        int row = list.getHeaderViewsCount();
        list.performItemClick(list.getAdapter().getView(row, null, list), row, list.getItemIdAtPosition(row));
        settle();
        SwipeMessageFragment reader = (SwipeMessageFragment) activity.getSupportFragmentManager().findFragmentByTag(MessageList.SWIPE_TAG);
        assertEquals("Invoice 42", com.belroria.blue.activity.MessageListHostTest.shownSubject(reader, "Invoice 42"));
        View shown = reader.getCurrentMessageView().getView().findViewById(R.id.message_view);
        assertEquals("Cy", ((TextView) shown.findViewById(R.id.from)).getText().toString());
        assertTrue(((com.belroria.blue.view.SingleMessageView) shown).getMessageHeader().dateView.getText().toString().startsWith("Dec 15, 2026"));
        MessageWebView body = findBody(shown);
        assertTrue(Shadows.shadowOf(body).getLastLoadDataWithBaseURL().data.contains("Please pay"));
    }

    @Test
    public void theSystemsAddAccountIntentWithNoAccountOpensAccountSetUp() throws Exception {
        org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions("android.permission.ACCOUNT_MANAGER");
        android.os.IBinder binder = Robolectric.buildService(com.belroria.blue.ics.Accounts.AuthenticatorService.class).create().get()
                .onBind(new Intent("android.accounts.AccountAuthenticator"));
        final android.os.Bundle[] result = {null};
        android.accounts.IAccountAuthenticatorResponse response = new android.accounts.IAccountAuthenticatorResponse.Stub() {
            public void onResult(android.os.Bundle value) { result[0] = value; }
            public void onRequestContinued() { }
            public void onError(int code, String message) { }
        };
        android.accounts.IAccountAuthenticator.Stub.asInterface(binder).addAccount(response, "com.belroria.blue", null, null, new android.os.Bundle());
        Intent open = result[0].getParcelable(android.accounts.AccountManager.KEY_INTENT);
        MessageList list = Robolectric.buildActivity(MessageList.class, open).setup().get();
        settle();
        assertEquals(com.belroria.blue.webview.AddAccountComponent.class.getName(),
                Shadows.shadowOf(list).getNextStartedActivity().getComponent().getClassName());
        assertTrue(list.isFinishing());
    }

    /** A thread of two messages (Bob's, then Cy's reply) shown from the launcher's inbox. */
    static MessageList openThread() {
        return openThread("Bob <bob@example.com>");
    }

    /** A thread of two messages (the first from the given sender, then Cy's reply) shown from the launcher's inbox. */
    static MessageList openThread(String firstFrom) {
        accounts("ann@example.com");
        assertTrue(EnginePage.deliver("From: " + firstFrom + "\r\nTo: ann@example.com\r\nSubject: Lunch\r\n"
                + "Message-ID: <1@example.com>\r\nDate: Mon, 14 Dec 2026 09:00:00 +0000\r\n\r\nAt noon?\r\n", "ann@example.com"));
        assertTrue(EnginePage.deliver("From: Cy <cy@example.com>\r\nTo: ann@example.com\r\nSubject: Re: Lunch\r\n"
                + "Message-ID: <2@example.com>\r\nIn-Reply-To: <1@example.com>\r\nReferences: <1@example.com>\r\n"
                + "Date: Mon, 14 Dec 2026 10:00:00 +0000\r\n\r\nYes, noon\r\n", "ann@example.com"));
        settle();
        MessageList activity = launch();
        ListView inbox = listOf(activity);
        MailStartsTest.tap(inbox, 0);
        EngineTestSupport.await(() -> listOf(activity) != inbox && senders(listOf(activity)).split(",").length == 2);
        return activity;
    }

    static String senders(ListView list) {
        StringBuilder text = new StringBuilder();
        for (int row = 0; row < list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount(); row++) {
            text.append(text.length() == 0 ? "" : ",").append(rowText(list, row, R.id.sender).getText());
        }
        return text.toString();
    }

    static TextView text(View row, int id) {
        return (TextView) row.findViewById(id);
    }

    @Test
    public void aThreadRowShowsOneReadChip() {
        MessageList activity = openThread();
        ListView list = listOf(activity);
        View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        // The default look is the elegant chip, not its old variant.
        assertEquals(View.VISIBLE, row.findViewById(R.id.chip_elegant).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.chip_elegant_old).getVisibility());
    }

    @Test
    public void aThreadRowReusedForAnotherMessageKeepsThatMessagesText() {
        MessageList activity = openThread("Ann <ann@example.com>");
        ListView list = listOf(activity);
        ConversationAdapter adapter = (ConversationAdapter) ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        int own = -1;
        int other = -1;
        for (int i = 0; i < adapter.getCount(); i++) {
            if ("ann@example.com".equals(((ConversationMessageItem) adapter.getItem(i)).getFromAddress())) {
                own = i;
            } else {
                other = i;
            }
        }
        // Ann's own message failed to send.
        com.belroria.blue.infra.models.InfraMessage sent = MessageListCache.findMessage(((ConversationItems.ConversationMessageItem) adapter.getItem(own)).uid);
        sent.draftInfo = new com.belroria.blue.infra.models.InfraMessage.DraftInfo();
        sent.draftInfo.sendProblems = new com.belroria.blue.infra.models.InfraMessage.SendProblems();
        sent.draftInfo.sendProblems.state = "error";
        io.reactivex.schedulers.TestScheduler timers = new io.reactivex.schedulers.TestScheduler();
        io.reactivex.plugins.RxJavaPlugins.setComputationSchedulerHandler(scheduler -> timers);
        try {
            // Ann's row is scrolled off at once and its view shows Cy's reply.
            View row = adapter.getView(own, null, list);
            View reused = adapter.getView(other, row, list);
            String sender = text(reused, R.id.sender).getText().toString();
            String subject = text(reused, R.id.subject).getText().toString();
            timers.advanceTimeBy(10, java.util.concurrent.TimeUnit.SECONDS);
            ShadowLooper.idleMainLooper(10, java.util.concurrent.TimeUnit.SECONDS);
            assertEquals(sender, text(reused, R.id.sender).getText().toString());
            assertEquals(subject, text(reused, R.id.subject).getText().toString());
        } finally {
            io.reactivex.plugins.RxJavaPlugins.reset();
        }
    }

    @Test
    public void aThreadRowReboundToAnotherMessageAtTheSamePlaceKeepsThatMessagesSender() {
        MessageList activity = openThread("Ann <ann@example.com>");
        ListView list = listOf(activity);
        // Frames run only as the clock goes on, so the fade below lasts its 5 s.
        org.robolectric.shadows.ShadowChoreographer.setPaused(true);
        // Ann's own message, second with the newest on top, starts its fade in this row.
        int own = list.getHeaderViewsCount() + 1;
        View row = list.getAdapter().getView(own, null, list);
        assertTrue(text(row, R.id.sender).getText().toString().contains("(ann@example.com)"));
        activity.findViewById(R.id.message_list_item_header).findViewById(R.id.conv_sort_btn).performClick();
        EngineTestSupport.await(() -> senders(list).startsWith(" (ann@example.com)"));
        // The turned-around list shows Cy's reply in the same place and the same row.
        View reused = list.getAdapter().getView(own, row, list);
        assertEquals("Cy", text(reused, R.id.sender).getText().toString());
        ShadowLooper.idleMainLooper(5, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals("Cy", text(reused, R.id.sender).getText().toString());
    }

    @Test
    public void theThreadsSortButtonTurnsItsOrderAround() {
        MessageList activity = openThread();
        // "Newest on top" is the setting a new user has.
        assertEquals("Cy,Bob", senders(listOf(activity)));
        View sort = activity.findViewById(R.id.message_list_item_header).findViewById(R.id.conv_sort_btn);
        sort.performClick();
        EngineTestSupport.await(() -> senders(listOf(activity)).equals("Bob,Cy"));
        sort.performClick();
        EngineTestSupport.await(() -> senders(listOf(activity)).equals("Cy,Bob"));
    }

    @Test
    public void theThreadsGemMenuOffersTheSummaryWhichAsksConsentAndShowsAnUnpaidUserThePremiumPopup() {
        MessageList activity = openThread();
        activity.findViewById(R.id.message_list_item_header).findViewById(R.id.gem_action).performClick();
        settle();
        android.widget.PopupMenu popup = org.robolectric.shadows.ShadowPopupMenu.getLatestPopupMenu();
        android.view.MenuItem summary = popup.getMenu().findItem(R.id.gem_summarize_conv);
        assertTrue(summary.isVisible());
        Shadows.shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(summary);
        settle();
        // The message text leaves the device only once the user allows it.
        android.app.AlertDialog consent = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        consent.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        GemAssistDialog assistant = (GemAssistDialog) activity.getSupportFragmentManager().findFragmentByTag("myapp:tag");
        assertEquals(GemAssistDialog.NodeType.SUMMARIZE, assistant.getArguments().getSerializable("gem_node"));
        String lines = ((GemData) assistant.getArguments().getSerializable("gem_data")).summarizeContext;
        assertTrue(lines, lines.contains("Bob") && lines.contains("At noon?") && lines.contains("Cy") && lines.contains("Yes, noon"));
        // The assistant's page, once loaded, is told the user owns no subscription and has no requests left,
        // and so hands the summary to the app as over the day's limit: the premium popup shows.
        org.robolectric.shadows.ShadowWebView page = Shadows.shadowOf(assistant.webView);
        page.getWebViewClient().onPageFinished(assistant.webView, page.getLastLoadedUrl());
        settle();
        String init = page.getLastEvaluatedJavascript();
        assertTrue(init, init.contains("isGEMSubscribed = false;") && init.contains("gemDailyLimit = 0;") && init.contains("gem_summarize"));
        ((JsBridge) page.getJavascriptInterface("AndroidInterface")).handleGemDailyOver("{\"content\": {\"rateExceeded\": true}}");
        settle();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("premium:themes"));
        // The page keeps the day's count in the app (two requests): the next summary's page is told it.
        ((JsBridge) page.getJavascriptInterface("AndroidInterface")).setGemDailyCount("{\"content\": 2}");
        assistant.dismiss();
        Shadows.shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(summary);
        settle();
        GemAssistDialog again = (GemAssistDialog) activity.getSupportFragmentManager().findFragmentByTag("myapp:tag");
        org.robolectric.shadows.ShadowWebView next = Shadows.shadowOf(again.webView);
        next.getWebViewClient().onPageFinished(again.webView, next.getLastLoadedUrl());
        settle();
        init = next.getLastEvaluatedJavascript();
        assertTrue(init, again != assistant && init.contains("gemDailyCount = 2;") && init.contains("isGEMSubscribed = false;"));
    }

    @Test
    public void theListsComposeActionOpensANewMailFromItsAccount() {
        accounts("ann@example.com");
        MessageList activity = launch();
        android.view.MenuItem compose = Shadows.shadowOf(activity).getOptionsMenu().findItem(R.id.compose);
        assertTrue(compose.isVisible());
        // What the launcher start opened besides the list (the onboarding) is left aside.
        while (Shadows.shadowOf(activity).getNextStartedActivity() != null) {
        }
        activity.onMenuItemSelected(android.view.Window.FEATURE_OPTIONS_PANEL, compose);
        Intent started = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(com.belroria.blue.activity.MessageCompose.class.getName(), started.getComponent().getClassName());
        assertEquals(com.belroria.blue.activity.MessageCompose.Action.COMPOSE, started.getSerializableExtra(com.belroria.blue.activity.MessageCompose.EXTRA_ACTION));
        assertEquals(BluePreferences.getPreferences(activity).getAccountByEmail("ann@example.com").getUuid(),
                started.getStringExtra(com.belroria.blue.activity.MessageCompose.EXTRA_ACCOUNT));
    }

    static MessageWebView findBody(View view) {
        if (view instanceof MessageWebView) {
            return (MessageWebView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            MessageWebView found = findBody(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The banner above the list once the list is opened anew; null when it shows none. */
    static com.belroria.blue.systemmsg.views.SystemMsgView banner() {
        MessageListFragment list = (MessageListFragment) launch().getSupportFragmentManager().findFragmentById(R.id.container);
        return list.systemMsgView != null && list.systemMsgView.getParent() != null ? list.systemMsgView : null;
    }

    @Test
    public void theInAppBannerGoesToTheNextMessageAndLaterBringsItBackAfterItsTime() {
        ActivityHolder.getInstance().messages.clear();
        accounts("ann@example.com");
        // Two system messages pushed, as the push service delivers them; the first offers Later for an hour.
        Robolectric.buildService(com.belroria.blue.gcm.GcmIntentService.class).create().get().onHandleWork(new Intent()
                .putExtra("id", "61").putExtra("subtype", "1").putExtra("subject", "Dark mode").putExtra("text", "Try it")
                .putExtra("secondary_button_type", "snooze").putExtra("secondary_button_text", "Later")
                .putExtra("secondary_button_snooze", "3600"));
        Robolectric.buildService(com.belroria.blue.gcm.GcmIntentService.class).create().get().onHandleWork(new Intent()
                .putExtra("id", "62").putExtra("subtype", "2").putExtra("subject", "Invite friends").putExtra("text", "Share")
                .putExtra("main_button_type", "link").putExtra("main_button_text", "Open")
                .putExtra("main_button_url", "https://localhost/invite"));

        com.belroria.blue.systemmsg.views.SystemMsgView shown = banner();
        assertEquals("Dark mode", shown.titleView.getText().toString());
        java.util.concurrent.ThreadPoolExecutor actions = (java.util.concurrent.ThreadPoolExecutor) android.os.AsyncTask.THREAD_POOL_EXECUTOR;
        long done = actions.getCompletedTaskCount();
        shown.secondaryButton.performClick();
        EngineTestSupport.await(() -> actions.getCompletedTaskCount() > done);
        shown = banner();
        assertEquals("Invite friends", shown.titleView.getText().toString());
        shown.primaryButton.performClick();
        assertNull(banner());
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.HOURS);
        assertEquals("Dark mode", banner().titleView.getText().toString());
    }

    /** A system message pushed as the push service delivers it, with its buttons' extras in pairs. */
    static void pushBanner(String id, String subtype, String subject, String... buttons) {
        Intent push = new Intent().putExtra("id", id).putExtra("subtype", subtype).putExtra("subject", subject).putExtra("text", subject);
        for (int i = 0; i < buttons.length; i += 2) {
            push.putExtra(buttons[i], buttons[i + 1]);
        }
        Robolectric.buildService(com.belroria.blue.gcm.GcmIntentService.class).create().get().onHandleWork(push);
    }

    @Test
    public void laterOnTheFirstOfThreeBannersShowsTheSecondNext() {
        accounts("ann@example.com");
        pushBanner("71", "12", "Dark mode", "secondary_button_type", "snooze", "secondary_button_text", "Later", "secondary_button_snooze", "3600");
        pushBanner("72", "33", "Invite friends", "third_button_text", "Not now");
        pushBanner("73", "55", "Rate us", "third_button_text", "Not now");
        java.util.concurrent.ThreadPoolExecutor actions = (java.util.concurrent.ThreadPoolExecutor) android.os.AsyncTask.THREAD_POOL_EXECUTOR;
        long done = actions.getCompletedTaskCount();
        banner().secondaryButton.performClick();
        EngineTestSupport.await(() -> actions.getCompletedTaskCount() > done);
        assertEquals("Invite friends", banner().titleView.getText().toString());
    }

    @Test
    public void notNowWithTheListOnScreenShowsTheNextBannerThere() {
        accounts("ann@example.com");
        pushBanner("72", "33", "Invite friends", "third_button_text", "Not now");
        pushBanner("73", "55", "Rate us", "third_button_text", "Not now");
        com.belroria.blue.systemmsg.views.SystemMsgView shown = banner();
        assertEquals("Invite friends", shown.titleView.getText().toString());
        shown.closeButton.performClick();
        assertEquals("Rate us", shown.titleView.getText().toString());
        assertEquals("Rate us", shown.systemMsg.getTitle());
    }
}

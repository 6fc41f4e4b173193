package com.belroria.blue.service;

import static com.belroria.blue.server.EngineTestSupport.offMain;
import static com.belroria.blue.server.EngineTestSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.appwidget.AppWidgetManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import com.belroria.blue.Blue;
import com.belroria.blue.BluePreferences;
import com.belroria.blue.R;
import com.belroria.blue.activity.ChooseFolder;
import com.belroria.blue.activity.MessageCompose;
import com.belroria.blue.activity.MessageList;
import com.belroria.blue.activity.NotificationActionActivity;
import com.belroria.blue.provider.UnreadWidgetProvider;
import com.belroria.blue.activity.MessageReference;
import com.belroria.blue.server.EnginePage;
import com.belroria.blue.server.EngineTestSupport;
import com.belroria.blue.server.MailStore;
import com.bluewidget.WidgetProvider;
import com.bluewidget.WidgetService;

import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import unnamed.InfraBridge;
import unnamed.LaterOptionsFragment;
import unnamed.MailAccount;
import unnamed.MailController;
import unnamed.MessageCache;

/**
 * Mail delivered to the engine posts the new-mail notification, and its actions work on the mail;
 * the widgets list and count it; new mail starts pseudo-push; the engine hears when the network
 * goes.
 */
@RunWith(RobolectricTestRunner.class)
public class NewMailNotificationTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private MailAccount ann;
    private NotificationManager manager;

    @Before
    public void annHasAnInboxAndLeftTheApp() {
        // A new process starts with polling off; the flag is a static that outlives a test.
        Blue.setIsPseudoPushRunning(false);
        ProgramStart.ensureStarted();
        Robolectric.buildActivity(MessageList.class).setup();
        settle();
        offMain(() -> InfraBridge.addAccount("{emailAddress: 'ann@example.com', password: 'secret'}", "other", "{}"));
        ann = BluePreferences.getPreferences(context).getAccounts().get(0);
        // Ann turned her quiet time (23:00 to 07:00 by default) off, so the tests pass at any hour.
        ann.setQuietTimeFrom(null);
        ann.save(BluePreferences.getPreferences(context));
        Blue.handleVisit(context, true, System.currentTimeMillis());
        manager = context.getSystemService(NotificationManager.class);
    }

    @After
    public void forgetProgram() {
        if (ann != null) {
            MessageCache.getInstance(context).clear(ann.getAccountNumber());
        }
        // The controller keeps the application it was made with; a new process makes it anew.
        MailController.inst = null;
        ProgramStart.forget();
    }

    private MailStore store() {
        return EngineTestSupport.page().store;
    }

    private void deliver(String from, String subject) throws Exception {
        EnginePage.deliver("From: " + from + "\r\nTo: ann@example.com\r\nCc: carl@example.com\r\nSubject: " + subject
                + "\r\n\r\nSee you.\r\n", "ann@example.com");
        settle();
    }

    /** Lets the app's background work run until the condition holds (ten seconds at most). */
    private static void waitFor(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500 && !condition.call(); i++) {
            settle();
        }
    }

    /** The refs of the messages that the posted notification stands for (its archive action's). */
    private ArrayList<MessageReference> notifiedMessages() {
        Notification posted = Shadows.shadowOf(manager).getNotification(ann.getAccountNumber());
        Intent archive = Shadows.shadowOf(posted.actions[0].actionIntent).getSavedIntent();
        return archive.getParcelableArrayListExtra("messages");
    }

    /** A notification button aimed at the receiver: it dismisses, then the queued job does the work. */
    private void pressInBackground(Intent intent) {
        new NotificationActionService.NotificationActionServiceReceiver().onReceive(context, intent);
        NotificationActionJobService job = Robolectric.buildService(NotificationActionJobService.class).create().get();
        offMain(() -> {
            job.onHandleWork(intent);
            return null;
        });
    }

    /** A notification button aimed at the activity, which hands the action to the service. */
    private void pressInFront(PendingIntent pending) {
        Robolectric.buildActivity(NotificationActionActivity.class, Shadows.shadowOf(pending).getSavedIntent()).setup();
        Intent work;
        do {
            work = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (!work.getComponent().getClassName().equals(NotificationActionService.class.getName()));
        final Intent action = work;
        NotificationActionService service = Robolectric.buildService(NotificationActionService.class, action).create().get();
        offMain(() -> {
            service.onHandleIntent(action);
            return null;
        });
    }

    @Test
    public void deliveredMailPostsOneNotificationForBothMessages() throws Exception {
        deliver("Bob <bob@example.com>", "Lunch");
        deliver("Dora <dora@example.com>", "Tickets");
        Notification posted = Shadows.shadowOf(manager).getNotification(ann.getAccountNumber());
        assertEquals("2 new messages", posted.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(2, notifiedMessages().size());
    }

    @Test
    public void replyAllOpensTheComposeScreenOverTheListOnTheMessage() throws Exception {
        deliver("Bob <bob@example.com>", "Lunch");
        MessageReference lunch = notifiedMessages().get(0);
        pressInFront(NotificationActionService.createReplyPendingIntent(context, ann, lunch, true, ann.getAccountNumber(), 0));

        final Intent[] started = new Intent[2];
        waitFor(() -> {
            for (Intent next; (next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                started[0] = next.hasExtra("source_message_thread") ? next : started[0];
                started[1] = next.getComponent().getClassName().equals(MessageCompose.class.getName()) ? next : started[1];
            }
            return started[1] != null;
        });
        Intent list = started[0];
        Intent compose = started[1];
        assertEquals(MessageList.class.getName(), list.getComponent().getClassName());
        assertEquals(MessageCompose.Action.REPLY_ALL, compose.getSerializableExtra(MessageCompose.EXTRA_ACTION));
        assertEquals(lunch, list.getParcelableExtra("source_message"));
        MessageReference replied = compose.getParcelableExtra(MessageCompose.EXTRA_MESSAGE_REFERENCE);
        assertTrue("the reply is on Bob's message or its conversation", lunch.uid.startsWith(replied.uid));
    }

    @Test
    public void spamMovesTheMessageToJunk() throws Exception {
        deliver("Bob <bob@example.com>", "Lunch");
        pressInFront(NotificationActionService.createSpamPendingIntent(context, ann, notifiedMessages().get(0), ann.getAccountNumber(), 0));
        final Intent[] list = new Intent[1];
        waitFor(() -> {
            for (Intent next; (next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                list[0] = next.getComponent().getClassName().equals(MessageList.class.getName()) ? next : list[0];
            }
            return list[0] != null;
        });
        Robolectric.buildActivity(MessageList.class, list[0]).setup();
        waitFor(() -> store().special(store().account("0"), "junk").id.equals(store().messages.get(0).folderId));
        assertEquals(store().special(store().account("0"), "junk").id, store().messages.get(0).folderId);
    }

    @Test
    public void unreadWidgetShowsTheInboxUnreadCount() throws Exception {
        deliver("Bob <bob@example.com>", "Lunch");
        deliver("Dora <dora@example.com>", "Tickets");
        AppWidgetManager widgets = AppWidgetManager.getInstance(context);
        int widget = Shadows.shadowOf(widgets).createWidget(UnreadWidgetProvider.class, android.R.layout.simple_list_item_1);
        new UnreadWidgetProvider().onUpdate(context, widgets, new int[]{widget});
        TextView count = Shadows.shadowOf(widgets).getViewFor(widget).findViewById(android.R.id.text1);
        assertEquals("2", count.getText().toString());
    }

    @Test
    public void listWidgetShowsTheInboxRowsNewestFirst() throws Exception {
        deliver("Bob <bob@example.com>", "Lunch");
        deliver("Dora <dora@example.com>", "Tickets");
        AppWidgetManager widgets = AppWidgetManager.getInstance(context);
        int widget = Shadows.shadowOf(widgets).createWidget(WidgetProvider.class, R.layout.widget_message_list);
        new WidgetProvider().onUpdate(context, widgets, new int[]{widget});

        RemoteViewsService.RemoteViewsFactory rows = Robolectric.buildService(WidgetService.class).create().get()
                .onGetViewFactory(WidgetService.createIntent(context, widget));
        rows.onCreate();
        offMain(() -> {
            rows.onDataSetChanged();
            return null;
        });
        assertEquals(2, rows.getCount());
        View first = rows.getViewAt(0).apply(context, new FrameLayout(context));
        assertEquals("Dora", ((TextView) first.findViewById(R.id.widget_sender)).getText().toString());
        assertEquals("Tickets", ((TextView) first.findViewById(R.id.widget_subject)).getText().toString());
    }

    @Test
    public void losingTheNetworkIsToldToTheEngine() {
        ConnectivityManager network = context.getSystemService(ConnectivityManager.class);
        NetworkCapabilities online = ShadowNetworkCapabilities.newInstance();
        Shadows.shadowOf(online).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        Shadows.shadowOf(network).setNetworkCapabilities(network.getActiveNetwork(), online);
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        settle();
        Shadows.shadowOf(network).setActiveNetworkInfo(null);
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        settle();
        assertEquals("{\"isOnline\":false,\"connectivity\":0}", String.valueOf(store().device.get("setNetworkState")));
    }

    @Test
    public void newMailStartsPseudoPushWhosePollingRefreshesTheInbox() throws Exception {
        deliver("Bob <bob@example.com>", "Lunch");
        Intent started;
        do {
            started = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (!MailService.class.getName().equals(started.getComponent().getClassName()));
        assertTrue(Blue.isPseudoPushRunning());
        assertTrue(BluePreferences.getPreferences(context).getAccount(ann.getUuid()).isPseudoPushActive());

        Robolectric.buildService(MailService.class, started).create().startCommand(0, 1);
        Robolectric.buildService(MailService.class).create()
                .withIntent(MailService.createIntent(context, MailService.ACTION_CHECK, null)).startCommand(0, 2);
        waitFor(() -> String.valueOf(Shadows.shadowOf(EngineTestSupport.page()).getLastEvaluatedJavascript())
                .contains("pullToRefresh(\"0.0\")"));
        assertTrue(Shadows.shadowOf(EngineTestSupport.page()).getLastEvaluatedJavascript().contains("pullToRefresh(\"0.0\")"));
    }

    @Test
    public void readAllArchiveAllAndLaterWorkOnBothNotifiedMessages() throws Exception {
        Robolectric.buildActivity(MessageList.class).setup();
        settle();
        deliver("Bob <bob@example.com>", "Lunch");
        deliver("Dora <dora@example.com>", "Tickets");
        ArrayList<MessageReference> both = notifiedMessages();

        pressInBackground(Shadows.shadowOf(NotificationActionService.createReadAllPendingIntent(context, ann, both,
                ann.getAccountNumber(), 0)).getSavedIntent());
        waitFor(() -> store().messages.get(0).read && store().messages.get(1).read);
        assertTrue(store().messages.get(0).read && store().messages.get(1).read);

        pressInBackground(Shadows.shadowOf(NotificationActionService.createArchiveAllPendingIntent(context, ann, both,
                ann.getAccountNumber(), 0)).getSavedIntent());
        waitFor(() -> store().messages.get(0).folderId.equals("0.3") && store().messages.get(1).folderId.equals("0.3"));
        assertEquals("0.3", store().messages.get(0).folderId);
        assertEquals("0.3", store().messages.get(1).folderId);

        long later = LaterOptionsFragment.getDefaultSnoozeCalendar().getTimeInMillis();
        pressInBackground(Shadows.shadowOf(NotificationActionService.createLaterAllPendingIntent(context, ann, both,
                ann.getAccountNumber(), 0)).getSavedIntent());
        ArrayList<Long> reminders = new ArrayList<>();
        waitFor(() -> {
            reminders.clear();
            for (ShadowAlarmManager.ScheduledAlarm alarm : Shadows.shadowOf(context.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
                if (ScheduleSendAlarmReceiver.ACTION_REMINDER.equals(Shadows.shadowOf(alarm.operation).getSavedIntent().getAction())) {
                    reminders.add(alarm.triggerAtTime / 60000);
                }
            }
            return reminders.size() == 2;
        });
        assertEquals(java.util.Arrays.asList(later / 60000, later / 60000), reminders);
    }

    @Test
    public void theSnoozeReminderNamesEachMailThatComesBack() throws Exception {
        deliver("Bob <bob@example.com>", "Lunch");
        deliver("Dora <dora@example.com>", "Tickets");
        pressInBackground(Shadows.shadowOf(NotificationActionService.createLaterAllPendingIntent(context, ann, notifiedMessages(),
                ann.getAccountNumber(), 0)).getSavedIntent());
        ShadowAlarmManager alarms = Shadows.shadowOf(context.getSystemService(AlarmManager.class));
        waitFor(() -> alarms.getScheduledAlarms().stream().filter(alarm -> ScheduleSendAlarmReceiver.ACTION_REMINDER.equals(
                Shadows.shadowOf(alarm.operation).getSavedIntent().getAction())).count() == 2);
        // Their time comes: each alarm goes off.
        alarms.getScheduledAlarms().forEach(alarms::fireAlarm);
        settle();
        ArrayList<String> titles = new ArrayList<>();
        for (Notification posted : Shadows.shadowOf(manager).getAllNotifications()) {
            titles.add(posted.extras.getString(Notification.EXTRA_TITLE));
        }
        assertTrue(titles.toString(), titles.contains("Lunch") && titles.contains("Tickets"));
    }

    @Test
    public void laterSnoozesBothNotifiedMailsOutOfTheInbox() throws Exception {
        MessageList activity = Robolectric.buildActivity(MessageList.class).setup().get();
        settle();
        deliver("Bob <bob@example.com>", "Lunch");
        deliver("Dora <dora@example.com>", "Tickets");
        ListView list = ((unnamed.MessageListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container)).listView;
        EngineTestSupport.await(() -> list.getCount() - list.getHeaderViewsCount() == 2);

        long later = LaterOptionsFragment.getDefaultSnoozeCalendar().getTimeInMillis();
        pressInBackground(Shadows.shadowOf(NotificationActionService.createLaterAllPendingIntent(context, ann, notifiedMessages(),
                ann.getAccountNumber(), 0)).getSavedIntent());
        EngineTestSupport.await(() -> store().messages.get(0).specialFolder / 60000 == later / 60000 && store().messages.get(1).specialFolder / 60000 == later / 60000);
        EngineTestSupport.await(() -> list.getCount() - list.getHeaderViewsCount() == 0);
    }

    @Test
    public void quickReplyTypedInTheNotificationIsSentToTheSender() throws Exception {
        java.util.List<Blue.SwipeMenuAction> actions = Blue.getNotificationViewActions();
        Blue.setNotificationViewActions(java.util.Arrays.asList(Blue.SwipeMenuAction.ARCHIVE, Blue.SwipeMenuAction.QUICK_REPLY));
        try {
            deliver("Bob <bob@example.com>", "Lunch");
        } finally {
            Blue.setNotificationViewActions(actions);
        }
        // The system puts what was typed in the button's text field into the intent it sends.
        Notification.Action quickReply = Shadows.shadowOf(manager).getNotification(ann.getAccountNumber()).actions[1];
        assertEquals("Quick reply", quickReply.title.toString());
        Bundle typed = new Bundle();
        typed.putCharSequence(quickReply.getRemoteInputs()[0].getResultKey(), "On my way");
        Intent fillIn = new Intent();
        android.app.RemoteInput.addResultsToIntent(quickReply.getRemoteInputs(), fillIn, typed);
        quickReply.actionIntent.send(context, 0, fillIn);
        java.util.List<Intent> sent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        pressInBackground(sent.get(sent.size() - 1));
        waitFor(() -> store().messages.size() > 1 && store().messages.get(1).body.contains("On my way"));

        MailStore.Message reply = store().messages.get(1);
        assertEquals("On my way", reply.body.trim());
        assertEquals("Re: Lunch", reply.subject);
        assertEquals("bob@example.com", reply.to.getJSONObject(0).getString("address"));
    }

    @Test
    public void oneMailOffersArchiveDeleteAndReplyAndDeleteMovesItToTrash() throws Exception {
        deliver("Bob <bob@example.com>", "Lunch");
        Notification posted = Shadows.shadowOf(manager).getNotification(ann.getAccountNumber());
        ArrayList<String> buttons = new ArrayList<>();
        for (Notification.Action action : posted.actions) {
            buttons.add(action.title.toString());
        }
        assertEquals(java.util.Arrays.asList("Archive", "Delete", "Reply"), buttons);

        Intent delete = Shadows.shadowOf(posted.actions[1].actionIntent).getSavedIntent();
        NotificationActionService service = Robolectric.buildService(NotificationActionService.class, delete).create().get();
        offMain(() -> {
            service.onHandleIntent(delete);
            return null;
        });
        String trash = store().special(store().account("0"), "trash").id;
        EngineTestSupport.await(() -> trash.equals(store().messages.get(0).folderId));
    }
    /** The list that a notification's action opened, started as Android starts it. */
    private MessageList openedList() throws Exception {
        final Intent[] list = new Intent[1];
        waitFor(() -> {
            for (Intent next; (next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                list[0] = next.getComponent().getClassName().equals(MessageList.class.getName()) ? next : list[0];
            }
            return list[0] != null;
        });
        MessageList activity = Robolectric.buildActivity(MessageList.class, list[0]).setup().get();
        settle();
        return activity;
    }

    /** The last intent the activity started for the given screen. */
    private static Intent lastStarted(android.app.Activity activity, Class<?> screen) {
        Intent found = null;
        for (Intent next; (next = Shadows.shadowOf(activity).getNextStartedActivity()) != null; ) {
            found = next.getComponent().getClassName().equals(screen.getName()) ? next : found;
        }
        return found;
    }

    @Test
    public void moveSendsBothNotifiedMailsToThePickedFolder() throws Exception {
        deliver("Bob <bob@example.com>", "Lunch");
        deliver("Dora <dora@example.com>", "Tickets");
        pressInFront(NotificationActionService.createMoveAllPendingIntent(context, ann, notifiedMessages(), ann.getAccountNumber(), 0));
        MessageList activity = openedList();
        Intent pick = lastStarted(activity, ChooseFolder.class);
        ChooseFolder picker = Robolectric.buildActivity(ChooseFolder.class, pick).setup().get();
        ListView folders = (ListView) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < folders.getCount(); i++) {
            if ("Archive".equals(folders.getItemAtPosition(i))) {
                folders.performItemClick(null, i, i);
            }
        }
        Shadows.shadowOf(activity).receiveResult(pick, Shadows.shadowOf(picker).getResultCode(), Shadows.shadowOf(picker).getResultIntent());
        String archive = store().special(store().account("0"), "archive").id;
        EngineTestSupport.await(() -> archive.equals(store().messages.get(0).folderId) && archive.equals(store().messages.get(1).folderId));
    }
    @Test
    public void inAppQuickReplyOpensAReplyToTheSenderWithTheQuote() throws Exception {
        deliver("Bob <bob@example.com>", "Lunch");
        pressInFront(NotificationActionService.createAppQuickReplyPendingIntent(context, ann, notifiedMessages().get(0), ann.getAccountNumber(), 0));
        MessageList activity = openedList();
        Intent started = lastStarted(activity, MessageCompose.class);
        MessageCompose compose = Robolectric.buildActivity(MessageCompose.class, started).setup().get();
        EngineTestSupport.await(() -> "Re: Lunch".equals(compose.subjectView.getText().toString()));
        assertEquals("Bob <bob@example.com>", compose.toView.getText().toString());
        assertTrue(compose.holder.getEditor().getText().toString().contains("See you."));
    }
    @Test
    public void aListWidgetRowsTapOpensItsMessage() throws Exception {
        // Robolectric keeps one instance of each manifest receiver: two widget updates queued for it
        // before the looper runs would finish one broadcast twice. The test updates its widget itself.
        for (org.robolectric.shadows.ShadowApplication.Wrapper wrapper
                : Shadows.shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            if (wrapper.broadcastReceiver instanceof android.appwidget.AppWidgetProvider) {
                context.unregisterReceiver(wrapper.broadcastReceiver);
            }
        }
        deliver("Bob <bob@example.com>", "Lunch");
        deliver("Dora <dora@example.com>", "Tickets");
        AppWidgetManager widgets = AppWidgetManager.getInstance(context);
        int widget = Shadows.shadowOf(widgets).createWidget(WidgetProvider.class, R.layout.widget_message_list);
        new WidgetProvider().onUpdate(context, widgets, new int[]{widget});
        RemoteViewsService.RemoteViewsFactory rows = Robolectric.buildService(WidgetService.class).create().get()
                .onGetViewFactory(WidgetService.createIntent(context, widget));
        rows.onCreate();
        offMain(() -> {
            rows.onDataSetChanged();
            return null;
        });

        // The launcher's list: a tap on the first row (Dora's) sends the widget's intent with the row's fill-in.
        while (Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
        }
        ListView list = Shadows.shadowOf(widgets).getViewFor(widget).findViewById(android.R.id.list);
        ArrayList<View> shown = new ArrayList<>();
        for (int i = 0; i < rows.getCount(); i++) {
            android.widget.RemoteViews row = rows.getViewAt(i);
            row.addFlags(android.widget.RemoteViews.FLAG_WIDGET_IS_COLLECTION_CHILD);
            shown.add(row.apply(context, list));
        }
        list.setAdapter(new android.widget.BaseAdapter() {
            public int getCount() {
                return shown.size();
            }

            public Object getItem(int position) {
                return shown.get(position);
            }

            public long getItemId(int position) {
                return position;
            }

            public View getView(int position, View convertView, ViewGroup parent) {
                return shown.get(position);
            }
        });
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent tapped = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        MessageList activity = Robolectric.buildActivity(MessageList.class, tapped).setup().get();
        EngineTestSupport.await(() -> reader(activity) != null && reader(activity).message != null);
        assertEquals("Tickets", reader(activity).message.getSubject());
    }

    private static unnamed.MessageViewFragment reader(MessageList activity) {
        unnamed.SwipeMessageFragment swipe = (unnamed.SwipeMessageFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(MessageList.SWIPE_TAG);
        return swipe == null ? null : swipe.getCurrentMessageView();
    }
}

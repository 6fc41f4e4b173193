package com.belroria.blue.activity;

import static com.belroria.blue.server.EngineTestSupport.offMain;
import static com.belroria.blue.server.EngineTestSupport.await;
import static com.belroria.blue.server.EngineTestSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.belroria.blue.BluePreferences;
import com.belroria.blue.R;
import com.belroria.blue.server.AppletCalls;
import com.belroria.blue.server.EnginePage;
import com.belroria.blue.server.EngineTestSupport;
import com.belroria.blue.server.MailStore;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import unnamed.AbstractThread;
import unnamed.Address;
import unnamed.ContactInfoFragment;
import unnamed.CalendarWebController;
import unnamed.ContactsWebController;
import unnamed.KanbanController;
import unnamed.InfraBridge;
import unnamed.MailAccount;

@RunWith(RobolectricTestRunner.class)
public class AccountGapsTest {
    @Before
    public void startAsANewProcess() {
        EngineTestSupport.startAnew();
    }

    @After
    public void forgetProgram() {
        EngineTestSupport.reset();
        // The cleaners' page views are singletons' and would stay loaded for the next program.
        CalendarWebController.getInstance().webView = null;
        ContactsWebController.getInstance().webView = null;
        KanbanController.getInstance().webView = null;
    }

    static List<MailAccount> accounts() {
        return BluePreferences.getPreferences(RuntimeEnvironment.getApplication()).getAccounts();
    }

    static MailAccount addAccount(String email) {
        offMain(() -> InfraBridge.addAccount("{emailAddress: '" + email + "', password: 'secret'}", "other", "{}"));
        for (MailAccount account : accounts()) {
            if (email.equals(account.getEmail())) {
                return account;
            }
        }
        throw new AssertionError(email);
    }

    @Test
    public void aRemovedAccountLeavesTheListWithItsCalendarContactsAndTasks() {
        Robolectric.buildActivity(MessageList.class).setup();
        settle();
        MailAccount ann = addAccount("ann@example.com");
        MailAccount bob = addAccount("bob@example.com");
        // What the message list's inbox answer does (JsBridge2), until the list opens its folder in the engine.
        InfraBridge.notifyAccountReady(ann.getInfraAccountId());
        for (MailAccount account : new MailAccount[] {ann, bob}) {
            String id = account.getInfraAccountId();
            offMain(() -> InfraBridge.addCalendarEvent(id, id + ":calendar", "{title: 'Lunch', start: 1, end: 2}"));
            offMain(() -> InfraBridge.createContact(id, "{name: 'Cy', email: 'cy@example.com'}"));
            offMain(() -> InfraBridge.getTagsOrder(id));
        }
        AppletCalls.columns.get(ann.getInfraAccountId()).put("Someday");
        // Only an account that needs a new sign-in offers its remove button.
        ann.setAccountState(MailAccount.AccountState.AUTHENTICATION_ERROR);
        ann.save(BluePreferences.getPreferences(RuntimeEnvironment.getApplication()));

        AccountReorderActivity activity = Robolectric.buildActivity(AccountReorderActivity.class,
                new Intent().putExtra(AccountReorderActivity.EXTRA_ACCOUNT_STATUS, true)).setup().get();
        ListView list = activity.statusList;
        assertEquals(2, list.getAdapter().getCount());
        View annRow = list.getAdapter().getView(0, null, list);
        assertEquals("Please sign in again", ((TextView) annRow.findViewById(R.id.emails)).getText().toString());
        assertEquals(View.GONE, list.getAdapter().getView(1, null, list).findViewById(R.id.remove).getVisibility());
        annRow.findViewById(R.id.remove).performClick();

        await(() -> accounts().size() == 1 && list.getAdapter().getCount() == 1);
        // The cleaners' pages finish loading, as the web view reports it.
        for (WebView web : new WebView[] {CalendarWebController.getInstance().webView,
                ContactsWebController.getInstance().webView, KanbanController.getInstance().webView}) {
            await(() -> shadowOf(web).getWebViewClient() != null);
            shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        }
        await(() -> AppletCalls.events.size() == 1 && AppletCalls.contacts.size() == 1
                && !String.valueOf(AppletCalls.columns.get(ann.getInfraAccountId())).contains("Someday"));
        assertEquals("bob@example.com", accounts().get(0).getEmail());
        for (JSONObject event : AppletCalls.events.values()) {
            assertEquals(bob.getInfraAccountId(), event.optString("accountId"));
        }
        assertEquals(bob.getInfraAccountId(), AppletCalls.contacts.get(0).optString("owner"));
    }

    @Test
    public void aSenderBlockedOnItsProfileHasItsLaterMailInJunk() {
        MessageList messageList = Robolectric.buildActivity(MessageList.class).setup().get();
        settle();
        MailAccount ann = addAccount("ann@example.com");
        InfraBridge.notifyAccountReady(ann.getInfraAccountId());
        settle();
        AbstractThread bob = new AbstractThread(AbstractThread.Type.EMAIL);
        bob.setAddresses(new Address[] {new Address("bob@example.com", "Bob")});

        GenericActivity profile = Robolectric.buildActivity(GenericActivity.class,
                ContactInfoFragment.createIntent(messageList, ann, bob)).setup().get();
        Menu menu = shadowOf(profile).getOptionsMenu();
        assertEquals("Block sender", menu.findItem(R.id.contact_info_delete_menu).getTitle().toString());
        profile.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(R.id.contact_info_delete_menu));
        assertEquals("Unblock sender", menu.findItem(R.id.contact_info_delete_menu).getTitle().toString());
        shadowOf(profile).clickMenuItem(android.R.id.home);
        settle();
        assertTrue(profile.isFinishing());

        EnginePage.deliver("From: Bob <bob@example.com>\r\nTo: ann@example.com\r\nSubject: Hi\r\n\r\nHello\r\n", "ann@example.com");
        EnginePage.deliver("From: Cy <cy@example.com>\r\nTo: ann@example.com\r\nSubject: Hey\r\n\r\nHello\r\n", "ann@example.com");
        MailStore store = EngineTestSupport.page().store;
        MailStore.Account engineAnn = store.account(ann.getInfraAccountId());
        for (MailStore.Message m : store.messages) {
            String expected = m.subject.equals("Hi") ? "junk" : "inbox";
            assertEquals(m.subject, store.special(engineAnn, expected).id, m.folderId);
        }
        assertEquals(2, store.messages.size());
    }

    /** Ann's profile of Bob, opened as the contact screens open it. */
    static ActivityController<GenericActivity> openBobsProfile() {
        MessageList messageList = Robolectric.buildActivity(MessageList.class).setup().get();
        settle();
        MailAccount ann = addAccount("ann@example.com");
        InfraBridge.notifyAccountReady(ann.getInfraAccountId());
        settle();
        AbstractThread bob = new AbstractThread(AbstractThread.Type.EMAIL);
        bob.setAddresses(new Address[] {new Address("bob@example.com", "Bob")});
        return Robolectric.buildActivity(GenericActivity.class, ContactInfoFragment.createIntent(messageList, ann, bob)).setup();
    }

    @Test
    public void aProfileLeftWithBackHearsNoMoreEvents() {
        ActivityController<GenericActivity> profile = openBobsProfile();
        ContactInfoFragment fragment = (ContactInfoFragment) profile.get().getSupportFragmentManager()
                .findFragmentById(R.id.container_framelayout);
        assertTrue(EventBus.getDefault().isRegistered(fragment));

        profile.get().onBackPressed();
        profile.pause().stop().destroy();
        assertFalse(EventBus.getDefault().isRegistered(fragment));
    }

    /** The phone's contacts, slow to answer about Bob: he has a phone number. */
    public static class SlowContacts extends ContentProvider {
        static final CountDownLatch asked = new CountDownLatch(1);
        static final CountDownLatch answer = new CountDownLatch(1);

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(projection);
            if (uri.equals(ContactsContract.CommonDataKinds.Email.CONTENT_URI) && "bob@example.com".equals(args[0])) {
                asked.countDown();
                try {
                    answer.await(10, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
                cursor.addRow(new Object[] {"7"});
            } else if (uri.equals(ContactsContract.CommonDataKinds.Phone.CONTENT_URI) && "7".equals(args[0])) {
                cursor.addRow(new Object[] {"555 0100"});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void aProfileClosedBeforeItsPhoneLookupEndsDoesNotCrash() throws Exception {
        Robolectric.buildContentProvider(SlowContacts.class).create(ContactsContract.AUTHORITY);
        final List<Throwable> crashes = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // Records what the profile's own threads throw, as a crash of the program.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
            for (StackTraceElement at : e.getStackTrace()) {
                if (at.getClassName().startsWith(ContactInfoFragment.class.getName())) {
                    crashes.add(e);
                    return;
                }
            }
        });
        try {
            ActivityController<GenericActivity> profile = openBobsProfile();
            final ContactInfoFragment fragment = (ContactInfoFragment) profile.get().getSupportFragmentManager()
                    .findFragmentById(R.id.container_framelayout);
            assertTrue(SlowContacts.asked.await(10, TimeUnit.SECONDS));
            profile.get().onBackPressed();
            profile.pause().stop().destroy();

            SlowContacts.answer.countDown();
            await(() -> !crashes.isEmpty() || fragment.callTextView.getText().toString().contains("555 0100"));
            assertEquals(new ArrayList<Throwable>(), crashes);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }
}

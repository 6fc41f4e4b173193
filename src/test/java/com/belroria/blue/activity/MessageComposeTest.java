package com.belroria.blue.activity;

import static com.belroria.blue.server.EngineTestSupport.offMain;
import static com.belroria.blue.server.EngineTestSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.app.AlertDialog;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.URLSpan;
import android.widget.EditText;
import android.widget.Spinner;

import com.onegravity.rteditor.RTEditText;
import com.onegravity.rteditor.spans.IntendationSpan;

import com.belroria.blue.Blue;
import com.belroria.blue.BluePreferences;
import com.belroria.blue.R;
import com.belroria.blue.server.EngineTestSupport;
import com.belroria.blue.server.MailStore;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.content.DialogInterface;

import com.belroria.blue.infra.models.InfraMessage;
import com.belroria.blue.server.EnginePage;
import com.belroria.blue.service.ScheduleSendAlarmReceiver;


import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

import unnamed.BulletSpan;
import unnamed.ContactSuggestionAdapter;
import unnamed.LinkDialogFragment;
import unnamed.SignatureFooterDialog;
import unnamed.DatePickerFragment;
import unnamed.FrameDrawable;
import unnamed.LocalStore;
import unnamed.JsBridge2;
import unnamed.MailAccount;

/** Writing, answering and forwarding mail from the compose screen, through the engine stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MessageComposeTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private MessageList list;
    private MailAccount ann;

    /** The first test starts a new program too, whatever the tests before left behind. */
    @BeforeClass
    public static void forgetEarlierPrograms() {
        EngineTestSupport.reset();
    }

    @Before
    public void start() {
        list = Robolectric.buildActivity(MessageList.class).setup().get();
        settle();
        for (String who : new String[]{"ann", "bob"}) {
            offMain(() -> unnamed.InfraBridge.addAccount("{emailAddress: '" + who + "@example.com', password: 'pw'}", "other", "{}"));
        }
        ann = BluePreferences.getPreferences(context).getAccounts().get(0);
    }

    @After
    public void forget() {
        BluePreferences prefs = BluePreferences.getPreferences(context);
        for (MailAccount account : prefs.getAccounts()) {
            prefs.deleteAccount(account);
        }
        EngineTestSupport.reset();
    }

    private static MailStore store() {
        return EngineTestSupport.page().store;
    }

    private static List<MailStore.Message> in(String email, String folderType) {
        List<MailStore.Message> found = new ArrayList<>();
        for (MailStore.Account account : store().accounts.values()) {
            if (account.email.equals(email)) {
                String folderId = store().special(account, folderType).id;
                for (MailStore.Message m : store().messages) {
                    if (folderId.equals(m.folderId)) {
                        found.add(m);
                    }
                }
            }
        }
        return found;
    }

    /** Runs the background work of the screen until the check holds (or fails after a while). */
    private static void waitFor(java.util.concurrent.Callable<Boolean> check) throws Exception {
        for (int i = 0; i < 500 && !check.call(); i++) {
            settle();
        }
        assertTrue(check.call());
    }

    /** The message as the list holds it: the engine's item in the account's store. */
    private static LocalStore.MessageRecord record(MailStore.Message m) throws Exception {
        return JsBridge2.gson.fromJson(store().messageJson(m).toString(), InfraMessage.class).toLocalMessage();
    }

    private static MailStore.Message delivered(String raw) throws Exception {
        assertTrue(EnginePage.deliver(raw, "ann@example.com"));
        settle();
        List<MailStore.Message> inbox = in("ann@example.com", "inbox");
        return inbox.get(inbox.size() - 1);
    }

    private static MessageCompose open(Intent intent) {
        MessageCompose compose = Robolectric.buildActivity(MessageCompose.class, intent).setup().get();
        settle();
        return compose;
    }

    @Test
    public void aNewMessageWithABoldWordIsSentToTwoAddresses() throws Exception {
        list.onOpenCompose(true);
        MessageCompose compose = open(shadowOf(list).getNextStartedActivity());
        compose.toView.setText("bob@example.com, Carol <carol@example.com>");
        compose.subjectView.setText("Lunch");
        compose.holder.getEditor().setText("Meet at noon");
        compose.holder.getEditor().setSelection(8, 12);
        compose.holder.getOpenToolbarButton().performClick();
        compose.findViewById(R.id.toolbar_bold).performClick();
        shadowOf(compose).clickMenuItem(R.id.compose_send);
        assertTrue(compose.isFinishing());
        waitFor(() -> in("ann@example.com", "sent").size() == 1);
        MailStore.Message sent = in("ann@example.com", "sent").get(0);
        assertEquals("Lunch", sent.subject);
        assertEquals(2, sent.to.length());
        assertTrue(sent.body, sent.body.contains("<b>noon</b>"));
        assertEquals("Lunch", in("bob@example.com", "inbox").get(0).subject);
    }

    @Test
    public void theSentMailKeepsTheBulletsIndentAndFontOfTheToolbar() throws Exception {
        list.onOpenCompose(true);
        MessageCompose compose = open(shadowOf(list).getNextStartedActivity());
        compose.toView.setText("bob@example.com");
        compose.subjectView.setText("Shopping");
        RTEditText editor = compose.holder.getEditor();
        editor.setText("Milk\nBread\nThanks");
        compose.holder.getOpenToolbarButton().performClick();
        editor.setSelection(0);
        compose.findViewById(R.id.toolbar_bullet).performClick();
        editor.setSelection(5);
        compose.findViewById(R.id.toolbar_bullet).performClick();
        editor.setSelection(11, 17);
        compose.findViewById(R.id.toolbar_indent).performClick();
        pick(compose.holder.getFontSpinner(), 5);
        shadowOf(compose).clickMenuItem(R.id.compose_send);
        waitFor(() -> in("bob@example.com", "inbox").size() == 1);
        String body = in("bob@example.com", "inbox").get(0).body;
        assertTrue(body, body.contains("<ul><li>Milk</li><li>Bread</li></ul>"));
        assertTrue(body, body.contains("<div style=\"margin-left:28px;\"><span style=\"font-family:Verdana;\">Thanks</span></div>"));
    }

    @Test
    public void aReplyQuotesTheSenderAndReplyAllAddsTheOtherRecipients() throws Exception {
        LocalStore.MessageRecord message = record(delivered("From: Alice <alice@example.com>\r\nTo: ann@example.com, dave@example.com\r\n"
                + "Subject: Plans\r\n\r\nSee you Friday\r\n"));
        list.onReply(message);
        MessageCompose reply = open(shadowOf(list).getNextStartedActivity());
        waitFor(() -> "Re: Plans".equals(reply.subjectView.getText().toString()));
        assertEquals("Alice <alice@example.com>", reply.toView.getText().toString());
        assertTrue(reply.holder.getEditor().getText().toString().contains("See you Friday"));
        assertEquals("", reply.ccView.getText().toString());

        list.onReplyAll(message);
        MessageCompose all = open(shadowOf(list).getNextStartedActivity());
        waitFor(() -> all.ccView.getText().toString().contains("dave@example.com"));
        assertEquals("Alice <alice@example.com>", all.toView.getText().toString());
    }

    @Test
    public void aForwardKeepsTheAttachments() throws Exception {
        MailStore.Message original = delivered("From: alice@example.com\r\nTo: ann@example.com\r\nSubject: Report\r\n"
                + "Content-Type: multipart/mixed; boundary=XX\r\n\r\n--XX\r\nContent-Type: text/plain\r\n\r\nAttached.\r\n"
                + "--XX\r\nContent-Type: text/plain; name=report.txt\r\nContent-Disposition: attachment; filename=report.txt\r\n\r\n"
                + "Figures.\r\n--XX--\r\n");
        list.onForward(record(original), true);
        MessageCompose forward = open(shadowOf(list).getNextStartedActivity());
        waitFor(() -> "Fwd: Report".equals(forward.subjectView.getText().toString()));
        assertEquals("report.txt", forward.attachmentsView.getText().toString());
        forward.toView.setText("bob@example.com");
        shadowOf(forward).clickMenuItem(R.id.compose_send);
        waitFor(() -> in("bob@example.com", "inbox").size() == 1);
        MailStore.Message received = in("bob@example.com", "inbox").get(0);
        assertEquals("Fwd: Report", received.subject);
        assertEquals("report.txt", received.attachments.getJSONObject(0).getString("name"));
        // The reader said no to taking the attachments along: the forward lists none.
        list.onForward(record(original), false);
        MessageCompose inline = open(shadowOf(list).getNextStartedActivity());
        waitFor(() -> "Fwd: Report".equals(inline.subjectView.getText().toString()));
        assertEquals("", inline.attachmentsView.getText().toString());
    }

    @Test
    public void withPlainTextOnlyTheAssistantsTextIsSent() throws Exception {
        SharedPreferences prefs = BluePreferences.getPreferences(context).getSharedPreferences();
        prefs.edit().putBoolean("sendPlainTextOnly", true).commit();
        Blue.load(prefs);
        try {
            list.onOpenCompose(true);
            MessageCompose compose = open(shadowOf(list).getNextStartedActivity());
            compose.onCompose("Dear Bob, the meeting moves to Monday.", "Meeting");
            compose.toView.setText("bob@example.com");
            shadowOf(compose).clickMenuItem(R.id.compose_send);
            waitFor(() -> in("bob@example.com", "inbox").size() == 1);
            MailStore.Message received = in("bob@example.com", "inbox").get(0);
            assertEquals("Meeting", received.subject);
            assertTrue(received.body, received.body.contains("Dear Bob, the meeting moves to Monday."));
        } finally {
            prefs.edit().putBoolean("sendPlainTextOnly", false).commit();
            Blue.load(prefs);
        }
    }

    @Test
    public void typingPartOfANameSuggestsTheAddressesTheEngineKnows() throws Exception {
        delivered("From: Alice <alice@example.com>\r\nTo: ann@example.com\r\nSubject: Hi\r\n\r\nHello\r\n");
        list.onOpenCompose(true);
        MessageCompose compose = open(shadowOf(list).getNextStartedActivity());
        compose.toView.append("ali");
        ContactSuggestionAdapter suggestions = (ContactSuggestionAdapter) compose.toView.getAdapter();
        waitFor(() -> suggestions.getCount() > 0);
        assertEquals(1, suggestions.getCount());
        assertEquals("alice@example.com", suggestions.getItem(0).getDestination());
    }

    @Test
    public void leavingTheScreenKeepsADraft() throws Exception {
        // A screen left with nothing written keeps nothing.
        list.onOpenCompose(true);
        Robolectric.buildActivity(MessageCompose.class, shadowOf(list).getNextStartedActivity()).setup().pause().stop();
        settle();
        assertEquals(0, in("ann@example.com", "drafts").size());
        list.onOpenCompose(true);
        ActivityController<MessageCompose> screen = Robolectric.buildActivity(MessageCompose.class, shadowOf(list).getNextStartedActivity()).setup();
        screen.get().toView.setText("bob@example.com");
        screen.get().subjectView.setText("Unfinished");
        screen.pause().stop();
        waitFor(() -> in("ann@example.com", "drafts").size() == 1 && "Unfinished".equals(in("ann@example.com", "drafts").get(0).subject));
        assertEquals(0, in("ann@example.com", "sent").size());
    }

    private static ShadowAlarmManager.ScheduledAlarm sendAlarm(AlarmManager alarms) {
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            if (ScheduleSendAlarmReceiver.ACTION_SEND_SCHEDULED.equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                return alarm;
            }
        }
        return null;
    }

    @Test
    public void sendLaterSetsAnAlarmAtThePickedTimeAndTheAlarmSendsTheDraft() throws Exception {
        list.onOpenCompose(true);
        MessageCompose compose = open(shadowOf(list).getNextStartedActivity());
        compose.toView.setText("bob@example.com");
        compose.subjectView.setText("Later");
        shadowOf(compose).clickMenuItem(R.id.compose_send_later);
        settle();
        // Today picked in the date picker: the message goes when the alarm comes, at this time of day.
        compose.findViewById(R.id.later_option_date).performClick();
        settle();
        DatePickerFragment picker = (DatePickerFragment) compose.getSupportFragmentManager().findFragmentByTag("datePicker");
        long before = System.currentTimeMillis();
        ((DatePickerDialog) picker.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        waitFor(() -> sendAlarm(alarms) != null);
        long after = System.currentTimeMillis();
        ShadowAlarmManager.ScheduledAlarm alarm = sendAlarm(alarms);
        assertTrue(alarm.getTriggerAtMs() >= before && alarm.getTriggerAtMs() <= after);
        assertEquals("Later", in("ann@example.com", "drafts").get(0).subject);
        assertEquals(0, in("bob@example.com", "inbox").size());

        new ScheduleSendAlarmReceiver().onReceive(context, shadowOf(alarm.operation).getSavedIntent());
        waitFor(() -> in("bob@example.com", "inbox").size() == 1);
        assertEquals("Later", in("ann@example.com", "sent").get(0).subject);
    }

    @Test
    public void sendLaterSetsNoAlarmWhenTheDraftCannotBeBuilt() throws Exception {
        BluePreferences prefs = BluePreferences.getPreferences(context);
        MailAccount offline = prefs.createAccount();
        offline.setEmail("cy@example.com");
        offline.save(prefs);
        MessageCompose.startCompose(list, offline, "bob@example.com");
        MessageCompose compose = open(shadowOf(list).getNextStartedActivity());
        shadowOf(compose).clickMenuItem(R.id.compose_send_later);
        settle();
        compose.findViewById(R.id.later_option_tomorrow).performClick();
        for (int i = 0; i < 5; i++) {
            settle();
        }
        assertTrue(ScheduleSendAlarmReceiver.prefs(context).getAll().isEmpty());
        assertEquals(null, sendAlarm((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)));
    }

    @Test
    public void aMessageWithoutRecipientsIsNotSent() throws Exception {
        list.onOpenCompose(true);
        MessageCompose compose = open(shadowOf(list).getNextStartedActivity());
        compose.subjectView.setText("Nobody");
        shadowOf(compose).clickMenuItem(R.id.compose_send);
        waitFor(() -> in("ann@example.com", "drafts").size() == 1);
        settle();
        assertEquals(0, in("ann@example.com", "sent").size());
    }

    @Test
    public void aMailtoLinkOpensTheScreenToItsAddress() {
        Intent link = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:bob@example.com?subject=Hello"));
        link.setClassName(context, MessageCompose.class.getName());
        MessageCompose compose = open(link);
        assertEquals("bob@example.com", compose.toView.getText().toString());
        assertEquals("Hello", compose.subjectView.getText().toString());
    }

    @Test
    public void theFormattingToolsChangeTheTextAndTakingOutTheFooterAsksAboutIt() throws Exception {
        list.onOpenCompose(true);
        MessageCompose compose = open(shadowOf(list).getNextStartedActivity());
        RTEditText editor = compose.holder.getEditor();
        assertTrue(editor.getText().toString().endsWith(compose.footer));
        editor.setText("Hello world");
        settle();
        SignatureFooterDialog footer = (SignatureFooterDialog) compose.getSupportFragmentManager().findFragmentByTag("footer");
        footer.dismissButton.performClick();
        assertFalse(BluePreferences.getPreferences(context).getAccount(ann.getUuid()).isEnableSignatureFooter());

        compose.holder.getOpenToolbarButton().performClick();
        editor.setSelection(0, 11);
        pick(compose.holder.getSizeSpinner(), 4);
        editor.setSelection(0, 5);
        pick(compose.holder.getSizeSpinner(), 1);
        // "Hello" takes the new size, " world" keeps the old one from its first character on.
        AbsoluteSizeSpan[] sizes = editor.getText().getSpans(0, 11, AbsoluteSizeSpan.class);
        assertEquals(2, sizes.length);
        for (AbsoluteSizeSpan size : sizes) {
            assertEquals(size.getSize() == 12 ? 0 : 5, editor.getText().getSpanStart(size));
        }
        compose.findViewById(R.id.toolbar_bullet).performClick();
        assertEquals(1, editor.getText().getSpans(0, 11, BulletSpan.class).length);
        compose.findViewById(R.id.toolbar_indent).performClick();
        assertTrue(editor.getText().getSpans(0, 11, IntendationSpan.class)[0].getValue() > 0);

        editor.setSelection(6, 11);
        compose.findViewById(R.id.toolbar_link).performClick();
        settle();
        LinkDialogFragment link = (LinkDialogFragment) compose.getFragmentManager().findFragmentByTag("link");
        AlertDialog dialog = (AlertDialog) link.getDialog();
        ((EditText) dialog.findViewById(R.id.linkURL)).setText("https://example.com/world");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals("https://example.com/world", editor.getText().getSpans(6, 11, URLSpan.class)[0].getURL());

        editor.getText().append("!");
        compose.findViewById(R.id.toolbar_undo).performClick();
        assertEquals("Hello world", editor.getText().toString());
        compose.findViewById(R.id.toolbar_redo).performClick();
        assertEquals("Hello world!", editor.getText().toString());

        // The writing assistant first explains itself; it does not open before its access check.
        compose.holder.getImageView().performClick();
        settle();
        assertNotNull(compose.getSupportFragmentManager().findFragmentByTag("premium:intro"));
        assertEquals(null, compose.getSupportFragmentManager().findFragmentByTag("gem"));
    }

    @Test
    public void theAssistantButtonsFirstUseAnimationStopsAfterItsLoopsAndPlaysThemAgainWhenRestarted() {
        Blue.setGemClickedThisSession(false);
        list.onOpenCompose(true);
        MessageCompose compose = open(shadowOf(list).getNextStartedActivity());
        FrameDrawable animation = (FrameDrawable) compose.holder.getImageView().getDrawable();
        List<Integer> loops = new ArrayList<>();
        animation.addFrameListener(loops::add);
        for (int round = 0; round < 2; round++) {
            // The screen starts it, and a start after it stopped plays it again: its first frame
            // ends no loop, its last loop stops it.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            assertTrue(loops.isEmpty());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            assertEquals(java.util.Arrays.asList(1, 2, 3), loops);
            assertFalse(animation.isRunning());
            loops.clear();
            animation.start();
        }
    }

    private static void pick(Spinner spinner, int position) {
        spinner.setSelection(position);
        spinner.getOnItemSelectedListener().onItemSelected(spinner, null, position, 0);
    }
}

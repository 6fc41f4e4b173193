package com.belroria.blue.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.MailTo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.StyleSpan;
import android.text.style.TypefaceSpan;
import android.text.style.URLSpan;
import android.text.util.Rfc822Tokenizer;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.MultiAutoCompleteTextView;
import android.widget.Spinner;
import android.widget.TextView;

import com.belroria.blue.BluePreferences;
import com.belroria.blue.Blue;
import com.belroria.blue.R;
import com.belroria.blue.activity.misc.Attachment;
import com.belroria.blue.infra.InfraComposeAttachment;
import com.belroria.blue.infra.models.Contact;
import com.belroria.blue.infra.models.InfraAttachment;
import com.belroria.blue.infra.models.InfraMessage;
import com.onegravity.rteditor.RTEditText;
import com.onegravity.rteditor.toolbar.HorizontalRTToolbar;
import com.onegravity.rteditor.toolbar.spinner.OpenToolBarImageView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import unnamed.Address;
import unnamed.BulletSpan;
import unnamed.ComposeViewHolder;
import unnamed.ContactSuggestionAdapter;
import unnamed.FontListAdapter;
import unnamed.FontLoader;
import unnamed.FontSizeSpanStyle;
import unnamed.LocalStore;
import unnamed.GemAssistDialog;
import unnamed.GemData;
import unnamed.GemManager;
import unnamed.IndentationApplier;
import unnamed.InfraBridge;
import unnamed.LaterOptionsFragment;
import unnamed.LinkDialogFragment;
import unnamed.MailAccount;
import unnamed.MailController;
import unnamed.MessageBuilder;
import unnamed.MessageItem;
import unnamed.MessagingException;
import unnamed.MessagingListener;
import unnamed.MimeUtility;
import unnamed.SelectionRange;
import unnamed.SignatureFooterDialog;
import unnamed.SpannedHtmlConverter;
import unnamed.StringIdTable;
import unnamed.StringResolver;
import unnamed.UiUtils;
import unnamed.UndoManager;

/**
 * Writes a new message, a reply or a forward. A message that answers or forwards another starts
 * from the draft that the engine builds from it (MailController.loadDraftForCompose); sending
 * builds the message and hands it to MailController.sendOrScheduleDraft, and leaving the screen
 * keeps it as a draft.
 */
public class MessageCompose extends AppCompatActivity implements SignatureFooterDialog.ChoiceListener,
        LaterOptionsFragment.LaterOptionListener, GemAssistDialog.ComposeListener {
    public static final String EXTRA_ACCOUNT = "account";
    public static final String EXTRA_MESSAGE_REFERENCE = "message_reference";
    public static final String EXTRA_ACTION = "compose_action";
    public static final String EXTRA_TO = "to";
    public static final String EXTRA_CC = "cc";
    public static final String EXTRA_BODY = "body";
    public static final String EXTRA_THREAD_ID = "thread_id";
    public static final String EXTRA_AS_ATTACHMENT = "as_attachment";

    /** The font sizes of the size picker, in pixels; the first one takes the size away. */
    public static final String[] FONT_SIZES = {"-", "12", "14", "18", "24", "32"};

    /** What the compose screen starts from. */
    public enum Action {
        COMPOSE,
        REPLY,
        REPLY_ALL,
        FORWARD,
        EDIT_DRAFT,
        /** A new message built again from a sent one. */
        SEND_AGAIN,
        /** A new message to the sender, without the quoted text. */
        BLANK_REPLY
    }

    /** The kind of answer picked from a notification. */
    public enum ReplyType {
        REPLY,
        REPLY_ALL,
        FORWARD
    }

    public enum BodyFormat {
        TEXT,
        HTML
    }

    public Action action = Action.COMPOSE;
    public String accountUuid;
    public MessageReference messageReference;
    public String to;
    public String cc;
    public String body;
    public long threadId;

    public MailAccount account;
    public ComposeViewHolder holder;
    public MultiAutoCompleteTextView toView;
    public MultiAutoCompleteTextView ccView;
    public MultiAutoCompleteTextView bccView;
    public EditText subjectView;
    public TextView attachmentsView;
    /** The engine's id of the draft this message is kept as; null until it has one. */
    public volatile String draftId;
    public final List<Attachment> attachments = new ArrayList<>();
    public final UndoManager undoManager = new UndoManager();
    public String footer;
    public boolean footerAsked;
    public boolean sent;
    public int fontPosition;
    public int sizePosition;
    public int linkStart;
    public int linkEnd;

    /** A new message of the account to the given address. */
    public static void startCompose(Context context, MailAccount account, String to) {
        context.startActivity(createComposeIntent(context, account, to, 0L));
    }

    /** A new message to the address, in the thread of the people view it was started from. */
    public static void actionComposeTo(Context context, MailAccount account, String to, long threadId) {
        context.startActivity(createComposeIntent(context, account, to, threadId));
    }

    private static Intent createComposeIntent(Context context, MailAccount account, String to, long threadId) {
        Intent intent = new Intent(context, MessageCompose.class);
        if (account != null) {
            intent.putExtra(EXTRA_ACCOUNT, account.getUuid());
        }
        intent.putExtra(EXTRA_ACTION, Action.COMPOSE);
        intent.putExtra(EXTRA_TO, to);
        intent.putExtra(EXTRA_THREAD_ID, threadId);
        return intent;
    }

    /** A reply (to all with replyAll) to the message; the given text, recipients and intent flags come along. */
    public static Intent createReplyIntent(Context context, MailAccount account, MessageItem message, boolean replyAll,
            String body, String to, String cc, int flags) {
        Intent intent = createMessageIntent(context, account, message, replyAll ? Action.REPLY_ALL : Action.REPLY, body, flags);
        intent.putExtra(EXTRA_TO, to);
        intent.putExtra(EXTRA_CC, cc);
        return intent;
    }

    /** A forward of the message, inline or as an attachment. */
    public static Intent createForwardIntent(Context context, MailAccount account, MessageItem message, String body,
            boolean asAttachment, int flags) {
        Intent intent = createMessageIntent(context, account, message, Action.FORWARD, body, flags);
        intent.putExtra(EXTRA_AS_ATTACHMENT, asAttachment);
        return intent;
    }

    /** A new message to the sender of the message, without its quoted text. */
    public static Intent createBlankReplyIntent(Context context, MailAccount account, MessageItem message) {
        return createMessageIntent(context, account, message, Action.BLANK_REPLY, null, 0);
    }

    private static Intent createMessageIntent(Context context, MailAccount account, MessageItem message, Action action,
            String body, int flags) {
        Intent intent = new Intent(context, MessageCompose.class);
        if (account != null) {
            intent.putExtra(EXTRA_ACCOUNT, account.getUuid());
        }
        intent.putExtra(EXTRA_MESSAGE_REFERENCE, MessageReference.fromMessage(message));
        intent.putExtra(EXTRA_ACTION, action);
        intent.putExtra(EXTRA_BODY, body);
        intent.addFlags(flags);
        return intent;
    }

    /** The text of the message in the asked format; the other format when the message lacks it. */
    public static String getTextBody(MessageItem message, BodyFormat format) throws MessagingException {
        String wanted = format == BodyFormat.HTML ? "text/html" : "text/plain";
        String other = format == BodyFormat.HTML ? "text/plain" : "text/html";
        String text = MimeUtility.getTextFromPart(MimeUtility.findFirstPartByMimeType(message, wanted));
        if (text == null) {
            text = MimeUtility.getTextFromPart(MimeUtility.findFirstPartByMimeType(message, other));
        }
        return text;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            accountUuid = intent.getStringExtra(EXTRA_ACCOUNT);
            messageReference = intent.getParcelableExtra(EXTRA_MESSAGE_REFERENCE);
            Action requested = (Action) intent.getSerializableExtra(EXTRA_ACTION);
            if (requested != null) {
                action = requested;
            }
            to = intent.getStringExtra(EXTRA_TO);
            cc = intent.getStringExtra(EXTRA_CC);
            body = intent.getStringExtra(EXTRA_BODY);
            threadId = intent.getLongExtra(EXTRA_THREAD_ID, 0L);
            // A mailto: link (SENDTO or VIEW) names the recipients, and may name subject and text.
            if (intent.getData() != null && MailTo.isMailTo(intent.getData().toString())) {
                MailTo mailTo = MailTo.parse(intent.getData().toString());
                to = mailTo.getTo();
                cc = mailTo.getCc();
                body = mailTo.getBody();
            }
        }
        BluePreferences prefs = BluePreferences.getPreferences(this);
        if (accountUuid == null && messageReference != null) {
            accountUuid = messageReference.accountUuid;
        }
        account = accountUuid != null ? prefs.getAccount(accountUuid) : null;
        if (account == null) {
            account = prefs.getDefaultAccount();
        }
        if (account == null) {
            // Without an account there is nothing to write from.
            finish();
            return;
        }
        setContentView(R.layout.message_compose);
        bindViews();
        toView.setText(to);
        ccView.setText(cc);
        if (intent != null && intent.getData() != null && MailTo.isMailTo(intent.getData().toString())) {
            subjectView.setText(MailTo.parse(intent.getData().toString()).getSubject());
        }
        footer = account.isEnableSignatureFooter() ? StringResolver.getInstance().getFormattedString(
                "signature_title_v2", R.string.signature_title_v2, StringResolver.getInstance().getAppName()) : null;
        setBody(body, null);
        holder.getEditor().addTextChangedListener(new EditRecorder());
        if (messageReference != null) {
            loadDraft();
        }
    }

    public final void bindViews() {
        toView = (MultiAutoCompleteTextView) findViewById(R.id.compose_to);
        ccView = (MultiAutoCompleteTextView) findViewById(R.id.compose_cc);
        bccView = (MultiAutoCompleteTextView) findViewById(R.id.compose_bcc);
        for (MultiAutoCompleteTextView field : new MultiAutoCompleteTextView[]{toView, ccView, bccView}) {
            field.setAdapter(new ContactSuggestionAdapter(this, account));
            field.setTokenizer(new Rfc822Tokenizer());
        }
        subjectView = (EditText) findViewById(R.id.compose_subject);
        attachmentsView = (TextView) findViewById(R.id.compose_attachments);
        Spinner fontSpinner = (Spinner) findViewById(R.id.toolbar_font_spinner);
        Spinner sizeSpinner = (Spinner) findViewById(R.id.toolbar_size_spinner);
        FontListAdapter fonts = new FontListAdapter(FontLoader.lob, this, true);
        FontListAdapter sizes = new FontListAdapter(FONT_SIZES, this, false);
        fontSpinner.setAdapter(fonts);
        sizeSpinner.setAdapter(sizes);
        holder = new ComposeViewHolder(0, (ImageView) findViewById(R.id.compose_gem), null,
                (RTEditText) findViewById(R.id.compose_body), (EditText) findViewById(R.id.compose_plain_text), null,
                (HorizontalRTToolbar) findViewById(R.id.compose_toolbar), fontSpinner, sizeSpinner, fonts, sizes,
                (OpenToolBarImageView) findViewById(R.id.compose_open_toolbar), null, null,
                (ViewGroup) findViewById(R.id.compose_panel));
        if (Blue.isSendPlainTextOnly()) {
            holder.getEditor().setVisibility(View.GONE);
            holder.getTextField().setVisibility(View.VISIBLE);
            holder.getOpenToolbarButton().setVisibility(View.GONE);
        }
        holder.getOpenToolbarButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HorizontalRTToolbar toolbar = holder.getToolbar();
                toolbar.setVisibility(toolbar.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            }
        });
        fontSpinner.setOnItemSelectedListener(new PickerListener(true));
        sizeSpinner.setOnItemSelectedListener(new PickerListener(false));
        View.OnClickListener tools = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onToolClicked(v.getId());
            }
        };
        ViewGroup toolbar = holder.getToolbar();
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (!(toolbar.getChildAt(i) instanceof Spinner)) {
                toolbar.getChildAt(i).setOnClickListener(tools);
            }
        }
        GemManager.getInstance().setupGemButton(holder.getImageView(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAssistant();
            }
        }, getResources());
    }

    /** The text typed (or handed in) above the quoted text of the draft, then the sent-from footer. */
    public final void setBody(String typed, String quotedHtml) {
        SpannableStringBuilder text = new SpannableStringBuilder(typed != null ? typed : "");
        if (footer != null) {
            text.append("\n\n").append(footer);
        }
        if (quotedHtml != null) {
            text.append("\n\n").append(Html.fromHtml(quotedHtml));
        }
        if (Blue.isSendPlainTextOnly()) {
            holder.getTextField().setText(text.toString());
        } else {
            holder.getEditor().setText(text);
        }
    }

    /** Asks the engine for the draft of the reply, forward or edited draft, and fills the screen from it. */
    public final void loadDraft() {
        final MailController controller = MailController.getInstance(this);
        final Action draftAction = action;
        final boolean asAttachment = draftAction == Action.FORWARD
                && getIntent().getBooleanExtra(EXTRA_AS_ATTACHMENT, true);
        controller.runInBackground(new Runnable() {
            @Override
            public void run() {
                controller.loadDraftForCompose(account, messageReference.folderName, messageReference.uid,
                        new DraftListener(), draftAction, asAttachment, true);
            }
        });
    }

    public class DraftListener extends MessagingListener {
        @Override
        public void onMessageCreated(MailAccount account, String folder, String sourceUid, String newUid) {
            draftId = newUid;
        }

        @Override
        public void onLoadMessageHeadersAvailable(MailAccount account, String folder, String uid, MessageItem message) {
            final InfraMessage draft = ((LocalStore.MessageRecord) message).getInfraMessage();
            final String quoted = ((LocalStore.MessageRecord) message).getContent();
            if (draft == null) {
                return;
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showDraft(draft, quoted);
                }
            });
        }

        @Override
        public void onLoadMessageFailed(MailAccount account, String folder, String uid, Throwable t) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    UiUtils.makeToast(MessageCompose.this, String.valueOf(t.getMessage()), false).show();
                }
            });
        }
    }

    public final void showDraft(InfraMessage draft, String quoted) {
        if (TextUtils.isEmpty(toView.getText())) {
            toView.setText(joinContacts(draft.to));
        }
        if (TextUtils.isEmpty(ccView.getText())) {
            ccView.setText(joinContacts(draft.cc));
        }
        subjectView.setText(draft.subject);
        holder.getEditor().ignoreTextChanges();
        setBody(body, quoted);
        holder.getEditor().registerTextChanges();
        StringBuilder names = new StringBuilder();
        for (InfraAttachment attachment : draft.attachments) {
            InfraComposeAttachment kept = new InfraComposeAttachment(attachment.relId);
            kept.name = attachment.name;
            kept.contentType = attachment.type;
            kept.size = attachment.sizeEstimate;
            attachments.add(kept);
            names.append(names.length() > 0 ? ", " : "").append(attachment.name);
        }
        attachmentsView.setText(names);
        attachmentsView.setVisibility(attachments.isEmpty() ? View.GONE : View.VISIBLE);
    }

    public static String joinContacts(Contact[] contacts) {
        List<String> addresses = new ArrayList<>();
        if (contacts != null) {
            for (Contact contact : contacts) {
                addresses.add(new Address(contact.address, TextUtils.isEmpty(contact.name) ? null : contact.name).toString());
            }
        }
        return TextUtils.join(", ", addresses);
    }

    /** The message as the screen holds it now. */
    public final MessageBuilder.Result buildMessage() throws MessagingException {
        boolean plain = Blue.isSendPlainTextOnly();
        return new MessageBuilder()
                .setFrom(new Address(account.getEmail()))
                .setRecipients(Address.parse(toView.getText().toString()), Address.parse(ccView.getText().toString()),
                        Address.parse(bccView.getText().toString()))
                .setSubject(subjectView.getText().toString())
                .setText(plain ? holder.getTextField().getText().toString() : SpannedHtmlConverter.toHtml(holder.getEditor().getText()), !plain)
                .build();
    }

    public final long draftMessageId() {
        return draftId == null ? -1L : StringIdTable.instance.getOrAssignId(draftId);
    }

    /** Sends now (sendLaterDate 0) or at the given time, then closes the screen. */
    public final void send(final long sendLaterDate) {
        final MessageBuilder.Result message;
        try {
            message = buildMessage();
        } catch (MessagingException e) {
            UiUtils.makeToast(this, e.getMessage(), false).show();
            return;
        }
        sent = true;
        final MailController controller = MailController.getInstance(this);
        final Context context = getApplicationContext();
        final long messageId = draftMessageId();
        final Attachment[] files = attachments.toArray(new Attachment[0]);
        controller.runInBackground(new Runnable() {
            @Override
            public void run() {
                controller.sendOrScheduleDraft(account, messageId, message, files, sendLaterDate, context);
            }
        });
        finish();
    }

    /** Nothing written yet (the footer aside), and no draft kept: leaving keeps nothing. */
    public final boolean isBlank() {
        String text = (Blue.isSendPlainTextOnly() ? holder.getTextField() : holder.getEditor()).getText().toString();
        if (footer != null) {
            text = text.replace(footer, "");
        }
        return draftId == null && text.trim().isEmpty() && TextUtils.isEmpty(toView.getText())
                && TextUtils.isEmpty(ccView.getText()) && TextUtils.isEmpty(bccView.getText())
                && TextUtils.isEmpty(subjectView.getText());
    }

    /** Keeps what the screen holds as a draft of the account (composeSaveDraft). */
    public final void saveDraft() {
        final MessageBuilder.Result message;
        try {
            message = buildMessage();
        } catch (MessagingException e) {
            UiUtils.makeToast(this, e.getMessage(), false).show();
            return;
        }
        final MailController controller = MailController.getInstance(this);
        final long messageId = draftMessageId();
        final Attachment[] files = attachments.toArray(new Attachment[0]);
        controller.runInBackground(new Runnable() {
            @Override
            public void run() {
                String id = controller.buildDraftId(account, messageId, message, files);
                if (id != null) {
                    draftId = id;
                    InfraBridge.composeSaveDraft(id);
                }
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        EventBus.getDefault().unregister(this);
        if (!sent && account != null && !isBlank()) {
            saveDraft();
        }
        super.onStop();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.message_compose_option, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.compose_send) {
            send(0L);
        } else if (id == R.id.compose_send_later) {
            LaterOptionsFragment later = new LaterOptionsFragment();
            Bundle args = new Bundle();
            args.putString("accountUuid", account.getUuid());
            args.putBoolean("showSomeday", false);
            args.putBoolean("isSnoozeSwipe", false);
            later.setArguments(args);
            getSupportFragmentManager().beginTransaction().replace(R.id.compose_later_container, later, "later").commit();
        } else if (id == R.id.compose_save_draft) {
            saveDraft();
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /** The send-later choice: a picked time sends the message then; closing sends nothing. */
    @Override
    public void onOptionChosen(boolean closed) {
        LaterOptionsFragment later = (LaterOptionsFragment) getSupportFragmentManager().findFragmentByTag("later");
        if (later == null) {
            return;
        }
        getSupportFragmentManager().beginTransaction().remove(later).commit();
        Calendar time = later.getSelectedTime();
        if (!closed && time != null && time.getTimeInMillis() > 0) {
            send(time.getTimeInMillis());
        }
    }

    public final void onToolClicked(int id) {
        RTEditText editor = holder.getEditor();
        if (id == R.id.toolbar_bold) {
            toggleBold(editor);
        } else if (id == R.id.toolbar_font) {
            holder.getFontSpinner().performClick();
        } else if (id == R.id.toolbar_size) {
            holder.getSizeSpinner().performClick();
        } else if (id == R.id.toolbar_bullet) {
            toggleBullet(editor);
        } else if (id == R.id.toolbar_indent || id == R.id.toolbar_outdent) {
            new IndentationApplier().applyIndentation(editor, new SelectionRange(editor), id == R.id.toolbar_indent);
        } else if (id == R.id.toolbar_link) {
            linkStart = editor.getSelectionStart();
            linkEnd = editor.getSelectionEnd();
            URLSpan[] links = editor.getText().getSpans(linkStart, linkEnd, URLSpan.class);
            LinkDialogFragment.newInstance(editor.getText().subSequence(linkStart, linkEnd).toString(),
                    links.length > 0 ? links[0].getURL() : null).show(getFragmentManager(), "link");
        } else if (id == R.id.toolbar_undo) {
            undoManager.undo(editor);
        } else if (id == R.id.toolbar_redo) {
            undoManager.redo(editor);
        }
    }

    public static void toggleBold(RTEditText editor) {
        Editable text = editor.getText();
        int start = editor.getSelectionStart();
        int end = editor.getSelectionEnd();
        boolean wasBold = false;
        for (StyleSpan span : text.getSpans(start, end, StyleSpan.class)) {
            if (span.getStyle() == Typeface.BOLD) {
                text.removeSpan(span);
                wasBold = true;
            }
        }
        if (!wasBold && start < end) {
            text.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        }
    }

    /** Puts a bullet before the paragraphs of the selection, or takes it away again. */
    public static void toggleBullet(RTEditText editor) {
        Editable text = editor.getText();
        int start = TextUtils.lastIndexOf(text, '\n', Math.max(0, editor.getSelectionStart() - 1)) + 1;
        int newline = TextUtils.indexOf(text, '\n', editor.getSelectionEnd());
        int end = newline < 0 ? text.length() : newline;
        BulletSpan[] bullets = text.getSpans(start, end, BulletSpan.class);
        for (BulletSpan bullet : bullets) {
            text.removeSpan(bullet);
        }
        if (bullets.length == 0) {
            text.setSpan(new BulletSpan(UiUtils.dpToPx(8), false, false, false), start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        }
    }

    @Subscribe
    public void onLinkResult(LinkDialogFragment.LinkResult result) {
        Editable text = holder.getEditor().getText();
        int start = Math.min(linkStart, text.length());
        int end = Math.min(linkEnd, text.length());
        for (URLSpan span : text.getSpans(start, end, URLSpan.class)) {
            text.removeSpan(span);
        }
        LinkDialogFragment.Link link = result.getLink();
        if (!result.isRemoved() && link != null && link.isValid()) {
            if (start == end) {
                text.insert(start, link.getText());
                end = start + link.getText().length();
            }
            text.setSpan(new URLSpan(link.getUrl()), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /** The sent-from footer was taken out of the text: keep it, or stop adding it to this account's mail. */
    @Override
    public void onChoice(boolean cancelled) {
        if (cancelled) {
            account.setEnableSignatureFooter(false);
            account.save(BluePreferences.getPreferences(this));
            footer = null;
        } else {
            holder.getEditor().append("\n\n" + footer);
        }
    }

    /** Opens the writing assistant once the account may use it; otherwise offers the upgrade. */
    public final void openAssistant() {
        GemManager.markGemClicked();
        GemManager.getInstance().checkGemAccess(this, null, new GemManager.ResultCallback() {
            @Override
            public void onResult(final boolean allowed, String errorCode) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!allowed) {
                            GemManager.showPremiumFeatureDialog(MessageCompose.this, "compose", "gem_generate_limit");
                            return;
                        }
                        GemAssistDialog dialog = new GemAssistDialog();
                        Bundle args = new Bundle();
                        args.putSerializable("gem_node", GemAssistDialog.NodeType.GENERATIVE);
                        args.putSerializable("gem_data", new GemData.RequestBuilder().setAccountUuid(account.getUuid())
                                .setAction(messageReference != null ? "reply" : "new")
                                .setTitle(subjectView.getText().toString()).build());
                        dialog.setArguments(args);
                        dialog.setListener(MessageCompose.this);
                        dialog.show(getSupportFragmentManager(), "gem");
                    }
                });
            }

            @Override
            public void onError(boolean allowed, String message) {
                onResult(false, message);
            }
        }, getPackageName());
    }

    /** The assistant's text replaces the typed text; its subject fills an empty subject. */
    @Override
    public void onCompose(String text, String subject) {
        (Blue.isSendPlainTextOnly() ? holder.getTextField() : holder.getEditor()).setText(text);
        if (TextUtils.isEmpty(subjectView.getText()) && subject != null) {
            subjectView.setText(subject);
        }
    }

    public class PickerListener implements AdapterView.OnItemSelectedListener {
        public final boolean font;

        public PickerListener(boolean font) {
            this.font = font;
        }

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            RTEditText editor = holder.getEditor();
            if (font && position != fontPosition) {
                fontPosition = position;
                Editable text = editor.getText();
                for (TypefaceSpan span : text.getSpans(editor.getSelectionStart(), editor.getSelectionEnd(), TypefaceSpan.class)) {
                    text.removeSpan(span);
                }
                if (position > 0 && editor.getSelectionStart() < editor.getSelectionEnd()) {
                    text.setSpan(new TypefaceSpan(FontLoader.lob[position]), editor.getSelectionStart(),
                            editor.getSelectionEnd(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                }
            } else if (!font && position != sizePosition) {
                sizePosition = position;
                new FontSizeSpanStyle().apply(editor, position > 0 ? Integer.valueOf(FONT_SIZES[position]) : null);
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }

    /** Records each change of the text for undo, and notices when the sent-from footer is taken out. */
    public class EditRecorder implements TextWatcher {
        public CharSequence before;
        public int selStart;
        public int selEnd;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            before = new SpannableStringBuilder(s);
            selStart = holder.getEditor().getSelectionStart();
            selEnd = holder.getEditor().getSelectionEnd();
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            RTEditText editor = holder.getEditor();
            undoManager.recordEdit(editor, new UndoManager.SimpleEditAction((SpannableStringBuilder) before,
                    new SpannableStringBuilder(s), selStart, selEnd, editor.getSelectionStart(), editor.getSelectionEnd()));
            if (footer != null && !footerAsked && !s.toString().contains(footer)) {
                footerAsked = true;
                SignatureFooterDialog dialog = SignatureFooterDialog.newInstance(account.getUuid());
                dialog.setListener(MessageCompose.this);
                dialog.show(getSupportFragmentManager(), "footer");
            }
        }
    }
}

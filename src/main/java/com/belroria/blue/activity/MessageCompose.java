package com.belroria.blue.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import unnamed.MailAccount;
import unnamed.MessageItem;
import unnamed.MessagingException;
import unnamed.MimeUtility;

/**
 * Writes a new message, a reply or a forward.
 */
public class MessageCompose extends AppCompatActivity {
    public static final String EXTRA_ACCOUNT = "account";
    public static final String EXTRA_MESSAGE_REFERENCE = "message_reference";
    public static final String EXTRA_ACTION = "compose_action";
    public static final String EXTRA_TO = "to";
    public static final String EXTRA_CC = "cc";
    public static final String EXTRA_BODY = "body";
    public static final String EXTRA_THREAD_ID = "thread_id";
    public static final String EXTRA_AS_ATTACHMENT = "as_attachment";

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
        if (getIntent() != null) {
            accountUuid = getIntent().getStringExtra(EXTRA_ACCOUNT);
            messageReference = getIntent().getParcelableExtra(EXTRA_MESSAGE_REFERENCE);
            Action requested = (Action) getIntent().getSerializableExtra(EXTRA_ACTION);
            if (requested != null) {
                action = requested;
            }
            to = getIntent().getStringExtra(EXTRA_TO);
            cc = getIntent().getStringExtra(EXTRA_CC);
            body = getIntent().getStringExtra(EXTRA_BODY);
            threadId = getIntent().getLongExtra(EXTRA_THREAD_ID, 0L);
        }
    }
}

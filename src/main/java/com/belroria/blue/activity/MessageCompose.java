package com.belroria.blue.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Writes a new message, a reply or a forward.
 */
public class MessageCompose extends AppCompatActivity {
    public static final String EXTRA_ACCOUNT = "account";
    public static final String EXTRA_MESSAGE_REFERENCE = "message_reference";
    public static final String EXTRA_ACTION = "compose_action";
    public static final String EXTRA_TO = "to";

    /** What the compose screen starts from. */
    public enum Action {
        COMPOSE,
        REPLY,
        REPLY_ALL,
        FORWARD,
        EDIT_DRAFT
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
        }
    }
}

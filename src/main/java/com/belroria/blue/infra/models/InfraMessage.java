package com.belroria.blue.infra.models;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

import unnamed.StringIdTable;

/**
 * A message of a conversation as the infra layer sends it.
 */
public class InfraMessage extends InfraItem {
    public String convId;
    public String _folderId;
    public String accountId;
    public String subject;
    public long date;
    public Contact from;
    public Contact[] to;
    public Contact[] cc;
    public boolean isRead;
    public boolean isStarred;
    public String iframeContent;
    public String listUnsubscribe;
    /** True once the infra layer holds the whole body, not only the headers and preview. */
    public boolean bodyIsDownloaded;
    public DraftInfo draftInfo;
    public Member[] conversationMemberData;

    public enum DraftStatus {
        draft,
        plannedSend,
        sending,
        sent
    }

    public static class SendProblems {
        public String state;
        public String error;
    }

    public static class DraftInfo {
        public DraftStatus status;
        public String blueIdentity;
        public SendProblems sendProblems;
    }

    @Override
    public String getFolderId() {
        return _folderId;
    }

    @Override
    public Object[] getRow() {
        Object[] row = baseRow(accountId, date, subject, Contact.pack(new Contact[]{from}),
                Contact.pack(to), isRead, isStarred);
        row[7] = Contact.pack(cc);
        row[17] = from == null ? "" : from.address;
        // In an open conversation each message stands in its conversation's group, with no parent.
        row[33] = (long) StringIdTable.instance.getOrAssignId(convId);
        row[34] = -1L;
        return row;
    }

    /**
     * Reads a message and leaves no array null, so callers may walk attachments and members.
     */
    public static class Deserializer implements JsonDeserializer<InfraMessage> {
        @Override
        public InfraMessage deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
                throws JsonParseException {
            return normalize(new Gson().fromJson(json, InfraMessage.class));
        }
    }

    public static <T extends InfraMessage> T normalize(T message) {
        if (message == null) {
            return null;
        }
        if (message.attachments == null) {
            message.attachments = new InfraAttachment[0];
        }
        if (message.conversationMemberData == null) {
            message.conversationMemberData = new Member[0];
        }
        return message;
    }
}

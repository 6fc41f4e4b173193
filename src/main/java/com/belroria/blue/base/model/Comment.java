package com.belroria.blue.base.model;

/**
 * A comment on a conversation, read from JSON: its id, author address, text, time in
 * milliseconds and whether it is a note the author left for himself.
 */
public class Comment {
    public String id;
    public String from;
    public String body;
    public long timestamp;
    public boolean selfNote;

    public String getId() {
        return id;
    }

    public String getFrom() {
        return from;
    }

    public String getBody() {
        return body;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public boolean isSelfNote() {
        return selfNote;
    }
}

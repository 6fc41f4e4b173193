package com.belroria.blue.infra.models;

/**
 * One message of a conversation as the conversation list shows it.
 */
public class Tidbit {
    public String id;
    public Contact author;
    public long date;
    public String snippet;
    public boolean isRead;
    public boolean isStarred;
}

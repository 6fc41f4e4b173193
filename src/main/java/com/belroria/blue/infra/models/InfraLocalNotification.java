package com.belroria.blue.infra.models;

/**
 * A new-mail notification raised by the infra layer.
 */
public class InfraLocalNotification {
    public String accountId;
    public String id;
    public String guid;
    public String subject;
    public String address;
    public String author;
    public String snippet;
    public boolean isService;
    public int unreadMessageCount;
}

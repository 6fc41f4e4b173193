package com.belroria.blue.infra.models;

import unnamed.MailAccount;

/**
 * The notification settings of an account as the infra layer stores them.
 */
public class NotificationSettings {
    public boolean secretNotifications;
    public boolean highPriority;
    public boolean visual;

    public NotificationSettings(MailAccount account) {
        secretNotifications = account.isSecretNotifications();
        highPriority = account.isEnableHighPriorityNotification();
        visual = account.isEnableNewMailNotifVisual();
    }
}

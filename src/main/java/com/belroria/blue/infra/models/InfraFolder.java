package com.belroria.blue.infra.models;

/**
 * A folder of an account as the infra layer sends it. Its id is "accountId.folder".
 */
public class InfraFolder {
    public String id;
    public String name;
    public String path;
    public FolderType type;
    public int unreadCount;
    public int totalCount;
    public int intelligentCounter;
    public long lastAttemptedSyncAt;
    /** How the folder is synced: "account" when with the whole account, else on its own. */
    public String syncGranularity;

    public enum FolderType {
        inbox,
        drafts,
        sent,
        archive,
        junk,
        trash,
        outbox,
        normal
    }

    /** The unread count that a folder list shows. */
    public int getCount() {
        return unreadCount;
    }

    /** The name the folder is known by: its path where there is one, else its name, else its id. */
    public String getIdentifierName() {
        if (path != null && !path.isEmpty()) {
            return path;
        }
        return name != null ? name : id;
    }

    public boolean isOutbox() {
        return type == FolderType.outbox;
    }
}

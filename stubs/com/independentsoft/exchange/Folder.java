package com.independentsoft.exchange;

/**
 * Stand-in for the Exchange client library's Folder (a commercial jar no registry serves). No
 * Exchange server is reached: it is the record the store caches for a server folder, its id, name
 * and counts.
 */
public class Folder {
    public final String id;
    public final String displayName;
    public final int totalCount;
    public final int unreadCount;

    public Folder(String id, String displayName, int totalCount, int unreadCount) {
        this.id = id;
        this.displayName = displayName;
        this.totalCount = totalCount;
        this.unreadCount = unreadCount;
    }

    public String getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public int getUnreadCount() {
        return unreadCount;
    }
}

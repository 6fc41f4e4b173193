package com.belroria.blue.infra.models;

import com.belroria.blue.infra.InfraUtils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import unnamed.ListEventListener;

/**
 * The conversations of one folder under one filter. Listeners may remove themselves while the
 * list is walked.
 */
public class ConversationListView extends InfraListView {
    public static final List<ListEventListener> listeners = new CopyOnWriteArrayList<>();

    public String folderId;
    public InfraFilter filter;
    public Conversation[] items = new Conversation[0];
    public TocMeta tocMeta;
    public boolean isCached;
    public String clusterInfoNew;
    public String clusterState;

    /** The state of the folder's table of contents: sync state and counts. */
    public static class TocMeta {
        public String syncState;
        public int visibleCount;
        public int hiddenTasks;
        public boolean isRecentlySynced;
        public long lastSuccessfulSyncAt;
        public boolean localOnly;
        public boolean noMoreToSync;
    }

    public String getAccountId() {
        return InfraUtils.getAccountId(folderId);
    }

    /** True while the folder is still pending or syncing. */
    public boolean isSyncing() {
        return tocMeta != null && ("pending".equals(tocMeta.syncState) || "syncing".equals(tocMeta.syncState));
    }

    @Override
    public int getInfraItemsLength() {
        return items == null ? 0 : items.length;
    }

    @Override
    public InfraItem getInfraItem(int index) {
        return items[index];
    }
}

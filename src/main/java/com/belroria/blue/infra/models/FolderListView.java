package com.belroria.blue.infra.models;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import unnamed.ListEventListener;

/**
 * The folders of one account. Listeners may remove themselves while the list is walked.
 */
public class FolderListView {
    public static final List<ListEventListener> listeners = new CopyOnWriteArrayList<>();

    public String accountId;
    public InfraFolder[] items = new InfraFolder[0];

    /** The folder with the given id, or null. */
    public InfraFolder getFolder(String folderId) {
        if (items == null || folderId == null) {
            return null;
        }
        for (InfraFolder folder : items) {
            if (folder != null && folderId.equals(folder.id)) {
                return folder;
            }
        }
        return null;
    }
}

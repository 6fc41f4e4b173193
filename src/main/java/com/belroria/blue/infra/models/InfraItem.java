package com.belroria.blue.infra.models;

import com.belroria.blue.infra.InfraUtils;

import unnamed.LocalStore;
import unnamed.MailAccount;
import unnamed.StringIdTable;

/**
 * An item of a list view sent by the infra layer: a conversation, a message or a linked tidbit.
 * Its id starts with the id of its account (see InfraUtils.getAccountId).
 */
public abstract class InfraItem {
    public String id;
    public String snippet;
    public InfraAttachment[] attachments;

    /** The infra id of the folder that holds the item. */
    public abstract String getFolderId();

    /** One cursor row in the order of MessageListFragment.messageColumns. */
    public abstract Object[] getRow();

    /**
     * Wraps the item in a local message of its account's store, in the folder that holds it and
     * under its local id, as the list's rows give it. Null
     * when the account or its store is unknown.
     */
    public LocalStore.MessageRecord toLocalMessage() {
        String folderId = getFolderId();
        MailAccount account = InfraUtils.findAccount(InfraUtils.getAccountId(folderId != null ? folderId : id));
        LocalStore local = InfraUtils.getStore(account);
        if (local == null) {
            return null;
        }
        LocalStore.FolderEntry folder = folderId == null ? null : local.foldersById.get(folderId);
        LocalStore.MessageRecord record = local.new MessageRecord(id, folder, this);
        record.id = getLocalId();
        return record;
    }

    public long getLocalId() {
        return StringIdTable.instance.getOrAssignId(id);
    }

    /** Number of columns in MessageListFragment.messageColumns. */
    public static final int COLUMN_COUNT = 52;

    /**
     * The columns that every kind of item fills: ids, dates, subject, senders, flags, folder,
     * preview and account. Callers fill the columns of their own kind afterwards.
     */
    public Object[] baseRow(String accountId, long date, String subject, String senders, String recipients,
                            boolean read, boolean flagged) {
        Object[] row = new Object[COLUMN_COUNT];
        long localId = getLocalId();
        String folderId = getFolderId();
        int attachmentCount = attachments == null ? 0 : attachments.length;
        row[0] = localId;
        row[1] = id;
        row[2] = date;
        row[3] = subject;
        row[4] = date;
        row[5] = senders;
        row[6] = recipients;
        row[8] = read ? 1 : 0;
        row[9] = flagged ? 1 : 0;
        row[10] = 0;
        row[11] = 0;
        row[12] = attachmentCount;
        row[13] = folderId == null ? -1L : (long) StringIdTable.instance.getOrAssignId(folderId);
        row[14] = snippet;
        row[15] = localId;
        row[16] = accountId;
        row[18] = 0;
        row[19] = 0L;
        row[20] = id;
        row[21] = 0;
        row[22] = 0;
        row[26] = localId;
        row[27] = localId;
        row[28] = senders;
        row[29] = 0L;
        row[30] = 0;
        row[32] = 0;
        row[33] = -1L;
        row[35] = 0L;
        row[36] = localId;
        row[37] = read ? 1 : 0;
        row[38] = flagged ? 1 : 0;
        row[40] = 0L;
        row[41] = 0;
        row[42] = localId;
        row[47] = read ? 0 : 1;
        row[48] = 1;
        row[49] = 1;
        row[50] = 0;
        row[51] = 0;
        return row;
    }
}

package com.belroria.blue.infra.models;

/**
 * A conversation of a conversation list view. specialFolder is -1 when the conversation is in no
 * special (later) folder, else the time it is due.
 */
public class Conversation extends InfraItem {
    public String accountId;
    public String folderId;
    public String subject;
    public long date;
    public long clusterId = -1;
    public String conversationParticipants;
    public Member[] conversationMemberData = new Member[0];
    public Tidbit[] tidbits = new Tidbit[0];
    public String[] relatedConvs;
    public String avatar;
    public boolean hasUnread;
    public boolean hasStarred;
    public boolean hasAttachments;
    public boolean isVisibleInPeopleView;
    public long specialFolder = -1;
    public SpecialFolderData specialFolderData;
    /** A conversation the engine sends without cluster data is in no cluster. */
    public ClusterData clusterData = new ClusterData();

    public static class ClusterData {
        public boolean isClustered;
        public int messageCount;
        public int unreadCount;
    }

    public static class SpecialFolderData {
        public String tag;
    }

    @Override
    public String getFolderId() {
        return folderId;
    }

    public Tidbit[] getTidbits() {
        return tidbits == null ? new Tidbit[0] : tidbits;
    }

    /** The newest tidbit, or null when there is none. */
    public Tidbit getTidbit() {
        Tidbit newest = null;
        for (Tidbit tidbit : getTidbits()) {
            if (newest == null || tidbit.date >= newest.date) {
                newest = tidbit;
            }
        }
        return newest;
    }

    public String getAvatar() {
        return avatar;
    }

    @Override
    public Object[] getRow() {
        Tidbit newest = getTidbit();
        String senders = newest == null ? conversationParticipants : Contact.pack(new Contact[]{newest.author});
        Object[] row = baseRow(accountId, date, subject, senders, conversationParticipants, !hasUnread, hasStarred);
        if (clusterData != null && clusterData.isClustered) {
            row[47] = clusterData.unreadCount;
            row[48] = clusterData.messageCount;
            row[49] = clusterData.messageCount;
        } else {
            row[48] = getTidbits().length;
            row[49] = getTidbits().length;
        }
        row[12] = hasAttachments ? Math.max(1, (Integer) row[12]) : row[12];
        row[19] = specialFolder;
        row[31] = clusterId;
        row[50] = relatedConvs == null ? 0 : relatedConvs.length;
        return row;
    }

    /** The row with the folder's shared flags; the conversation carries its own flags. */
    public Object[] getRow(Object folderFlags) {
        return getRow();
    }
}

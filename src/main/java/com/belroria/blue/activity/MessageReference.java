package com.belroria.blue.activity;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.belroria.blue.BluePreferences;

import unnamed.MailFolder;
import unnamed.LocalStore;
import unnamed.MailAccount;
import unnamed.MessageFlag;
import unnamed.MessageItem;
import unnamed.StoreException;

/**
 * Points at one message: its account, folder and uid, with the list state (position, snooze,
 * done, flag) that travels with it between the list, the message view and the notifications.
 * Two references to the same account, folder and uid are equal.
 */
public class MessageReference implements Parcelable {
    public static final String OUTBOX = "Outbox";

    public String accountUuid;
    public String folderName;
    public String uid;
    public String messageUid;
    public String sender;
    public String flag;
    public long messageId;
    public long folderId;
    public long localId;
    public long snoozeTime;
    public long sendTime;
    public long scheduleSendTime;
    public long sortDate;
    public long timestamp;
    public int position = -1;
    public boolean done;
    public boolean flagged;

    public MessageReference() {
    }

    public MessageReference(String accountUuid, String folderName, String uid) {
        this.accountUuid = accountUuid;
        this.folderName = folderName;
        this.uid = uid;
    }

    /** The reference of a stored message: its account, folder, uid and id. */
    public static MessageReference fromMessage(MessageItem message) {
        MessageReference ref = new MessageReference();
        MailFolder folder = message.getFolder();
        if (folder != null) {
            ref.folderName = folder.getName();
            ref.accountUuid = folder.getAccount() != null ? folder.getAccount().getUuid() : null;
        }
        ref.uid = message.getUid();
        ref.messageUid = message.getUid();
        ref.messageId = message.getId();
        ref.flagged = message.isSet(MessageFlag.FLAGGED);
        if (message.getSentDate() != null) {
            ref.sortDate = message.getSentDate().getTime();
        }
        if (message instanceof LocalStore.MessageRecord) {
            LocalStore.MessageRecord record = (LocalStore.MessageRecord) message;
            ref.folderId = record.getFolderId();
            ref.sortDate = record.getSortDate();
        }
        return ref;
    }

    public static MessageReference fromRef(LocalStore.MessageRecord record) {
        return fromMessage(record);
    }

    public static MessageReference create(MessageItem message) {
        return fromMessage(message);
    }

    /**
     * The message from the account's store: found by folder and uid, else by its id. Null when
     * the account or the message is gone.
     */
    public MessageItem restoreMessage(Context context) {
        MailAccount account = BluePreferences.getPreferences(context).getAccount(accountUuid);
        if (account == null) {
            return null;
        }
        LocalStore store = account.getRemoteStoreQuiet();
        if (store == null) {
            return null;
        }
        try {
            if (uid != null && folderName != null) {
                MessageItem message = store.findFolderByName(folderName).findMessage(uid);
                if (message != null) {
                    return message;
                }
            }
            return messageId > 0L ? store.getMessage(messageId) : null;
        } catch (StoreException e) {
            return null;
        }
    }

    /** The stored copy on the device; the store keeps the messages it has synced locally. */
    public MessageItem restoreToLocalMessage(Context context) {
        return restoreMessage(context);
    }

    public MessageItem loadMessage(Context context) {
        return restoreMessage(context);
    }

    /**
     * The folder of the message, with its kind and whether it may be edited, from the account's
     * store. Null when the account or its store is gone.
     */
    public LocalStore.FolderEntry getFlags() {
        MailAccount account = BluePreferences.getInstance().getAccount(accountUuid);
        if (account == null) {
            return null;
        }
        LocalStore store = account.getRemoteStoreQuiet();
        if (store == null) {
            return null;
        }
        // The lists name a folder by its id.
        LocalStore.FolderEntry folder = folderName == null ? null : store.foldersById.get(folderName);
        return folder != null ? folder : store.findFolderByName(folderName);
    }

    public String getKey() {
        return accountUuid + ":" + folderName + ":" + uid;
    }

    public void setLocalId(long localId) {
        this.localId = localId;
    }

    /** A message waiting in the outbox or scheduled for a later send. */
    public boolean isOutgoing() {
        return OUTBOX.equalsIgnoreCase(folderName) || scheduleSendTime > 0L;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof MessageReference)) {
            return false;
        }
        return getKey().equals(((MessageReference) o).getKey());
    }

    @Override
    public int hashCode() {
        return getKey().hashCode();
    }

    @Override
    public String toString() {
        return "MessageReference{" + getKey() + "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(accountUuid);
        dest.writeString(folderName);
        dest.writeString(uid);
        dest.writeString(messageUid);
        dest.writeString(sender);
        dest.writeString(flag);
        dest.writeLong(messageId);
        dest.writeLong(folderId);
        dest.writeLong(localId);
        dest.writeLong(snoozeTime);
        dest.writeLong(sendTime);
        dest.writeLong(scheduleSendTime);
        dest.writeLong(sortDate);
        dest.writeLong(timestamp);
        dest.writeInt(position);
        dest.writeInt(done ? 1 : 0);
        dest.writeInt(flagged ? 1 : 0);
    }

    public static final Parcelable.Creator<MessageReference> CREATOR = new Parcelable.Creator<MessageReference>() {
        @Override
        public MessageReference createFromParcel(Parcel source) {
            MessageReference ref = new MessageReference();
            ref.accountUuid = source.readString();
            ref.folderName = source.readString();
            ref.uid = source.readString();
            ref.messageUid = source.readString();
            ref.sender = source.readString();
            ref.flag = source.readString();
            ref.messageId = source.readLong();
            ref.folderId = source.readLong();
            ref.localId = source.readLong();
            ref.snoozeTime = source.readLong();
            ref.sendTime = source.readLong();
            ref.scheduleSendTime = source.readLong();
            ref.sortDate = source.readLong();
            ref.timestamp = source.readLong();
            ref.position = source.readInt();
            ref.done = source.readInt() != 0;
            ref.flagged = source.readInt() != 0;
            return ref;
        }

        @Override
        public MessageReference[] newArray(int size) {
            return new MessageReference[size];
        }
    };
}

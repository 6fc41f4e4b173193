/*
 * Keeps an account's folders in memory and builds message records for the lists and the reader.
 * Folders arrive as InfraFolder arrays through setFolders, and addFolder files each one as a
 * FolderEntry under both its infra id and its identifier name, gives it a number from
 * StringIdTable and records each special folder's name on the account. Records come from cursor
 * rows through loadFromCursor, from InfraMessage items through a MessageRecord constructor, or
 * from the caches through getMessage. scheduleNotify folds the change reports made within 200 ms
 * into one content-URI notification and a widget update.
 */
package unnamed;

import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.net.Uri;

import com.bluewidget.WidgetProvider;
import com.belroria.blue.R;
import com.belroria.blue.infra.InfraUtils;
import com.belroria.blue.infra.models.Contact;
import com.belroria.blue.infra.models.InfraAttachment;
import com.belroria.blue.infra.models.InfraFolder;
import com.belroria.blue.infra.models.InfraAccount;
import com.belroria.blue.infra.models.Conversation;
import com.belroria.blue.service.ScheduleSendAlarmReceiver;
import com.belroria.blue.infra.models.InfraItem;
import com.belroria.blue.infra.models.InfraMessage;
import com.belroria.blue.provider.EmailProvider;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.io.IOUtils;
import org.apache.james.mime4j.codec.Base64OutputStream;
import org.apache.james.mime4j.codec.QuotedPrintableOutputStream;
import org.apache.james.mime4j.util.MimeUtil;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * An implementation of Store for local email folders.
 */
public class LocalStore extends Store implements Serializable {
    /**
     * A fixed stream id keeps serialized instances readable for as long as the class stays
     * compatible.
     */
    public static final long serialVersionUID = -5142141896809423072L;
    /** How many more messages a "load more" asks for, and how many with a filter on. */
    public static final int LOAD_MORE_STEP = 25;
    public static final int LOAD_MORE_FILTER_STEP = 50;
    /** How many items a folder opens with. */
    public static int defaultRefresh = 50;

    /**
     * The message list columns in the order MessageRecord.loadFromCursor and InfraItem rows use.
     * "_id" stands at 0 and "id" at 27, both the local id, so columns are addressed by position.
     */
    public static final String[] PROJECTION = {"_id", "uid", "internal_date", "subject", "date", "sender_list", "to_list",
            "cc_list", "read", "flagged", "answered", "forwarded", "attachment_count", "folder_id", "preview", "root",
            "account_uuid", "name", "done", "snooze_date", "message_id", "inline_attachment_count", "importance",
            "contact_id_v2", "attachments_type", "bcc_list", "cluster_root", "id", "top_msg_sender_list",
            "top_msg_snooze_date", "top_msg_done", "cluster_contact_id", "flags", "group_root", "parent_group_root",
            "parent", "cluster_or_group_root", "top_msg_read", "top_msg_flagged", "gid", "schedule_send_date",
            "schedule_send_fails", "cluster_only_root", "comments", "delivery", "comments_delivery", "tags",
            "unread_count", "thread_count", "full_thread_count", "linked_convs_count", "has_undownloaded_attachments"};

    /**
     * How prominently a folder is shown and synced.
     */
    public enum FolderClass {
        NO_CLASS,
        INHERITED,
        FIRST_CLASS,
        SECOND_CLASS
    }

    public enum FunctionalArea {
        REGULAR,
        UNREAD,
        FLAG,
        SEARCH
    }

    /**
     * A body whose bytes are read from a content URI each time getInputStream is called, or, when
     * rawPath is set, are the text of the URI's path itself; writeTo encodes those bytes according
     * to the body's transfer encoding.
     */
    public static class UriDataSource extends TransferEncodedBody {

        public Context context;
        public android.net.Uri uri;
        /**
         * False unless the three-argument constructor sets it.
         */
        public boolean rawPath;

        public UriDataSource(final android.net.Uri uri, final Context context) {
            this.context = context;
            this.uri = uri;
        }

        public UriDataSource(final android.net.Uri uri, final Context context, boolean rawPath) {
            this.context = context;
            this.uri = uri;
            this.rawPath = rawPath;
        }

        public android.net.Uri getUri() {
            return uri;
        }

        @Override
        public InputStream getInputStream() throws MessagingException {
            // This flag is set only when both the content resolver and the plain file open fail,
            // so the caller gets an empty stream instead of an exception.
            boolean failure = false;
            try {
                // The path string becomes the content: a URI whose path is /a/b yields the bytes
                // of "/a/b" in the platform's default charset.
                if (rawPath)
                    return new ByteArrayInputStream(uri.getPath().getBytes());

                // The platform ContentResolver opens content and file URIs, and a missing target
                // throws FileNotFoundException, which is handled below.
                return context.getContentResolver().openInputStream(uri);
            } catch (FileNotFoundException e) {
                // Fall back to reading the path as a file, else return an empty InputStream below
                {
                    try {
                        return new FileInputStream(uri.getPath());
                    } catch (FileNotFoundException ee) {

                    }
                }
                failure = true;
            }
            if (failure) {
                // The shared zero-length array, so a failed read needs no new byte array.
                return new ByteArrayInputStream(emptyBytes());
            }
            return null;
        }

        @Override
        public void writeTo(OutputStream out) throws IOException, MessagingException {
            // The input is opened before the encoder is chosen, and the outer finally closes it
            // whatever the copy does.
            InputStream in = getInputStream();
            try {
                boolean encoded = true;

                // encoding comes from the parent body. Base64 and quoted-printable wrap the output
                // in an encoder; any other value copies the raw bytes.
                if (MimeUtil.isBase64Encoding(encoding)) {
                    out = new Base64OutputStream(out);
                } else if (MimeUtil.isQuotedPrintableEncoded(encoding)) {
                    out = new QuotedPrintableOutputStream(out, false);
                } else {
                    encoded = false;
                }

                try {
                    IOUtils.copy(in, out);
                } finally {
                    // Closing the encoder lets it write its last pending bytes. Without an
                    // encoder, the caller's stream is not closed here.
                    if (encoded) {
                        out.close();
                    }
                }
            } finally {
                in.close();
            }
        }

    }

    /**
     * A message part that carries a numeric id, -1 until one is given; toString prints only that
     * id.
     */
    public static class IdBodyPart extends MessagePart {

        public long id = -1;

        public IdBodyPart(final Body body, final long id) throws MessagingException {
            super(body);
            this.id = id;
        }

        public long getId() {
            return id;
        }

        public void setId(long id) {
            this.id = id;
        }

        @Override
        public String toString() {
            return id + "";
        }

    }

    /** The conversation as the lists hold it, else a bare one of the message's own. */
    static Conversation conversationOf(String convId, String accountId, String folderId) {
        Conversation conversation = ConversationListStore.findConversation(convId);
        // A conversation the lists don't hold gets a fresh object with only its three ids set, and
        // that object is built here and not stored.
        if (conversation == null) {
            conversation = new Conversation();
            conversation.id = convId;
            conversation.accountId = accountId;
            conversation.folderId = folderId;
        }
        return conversation;
    }

    /**
     * Inner class, so every record is bound to a LocalStore instance (see folder2.new MessageRecord
     * in getMessage). After loadFromCursor, -1 marks a null column.
     */
    public class MessageRecord extends MessageBase {

        /**
         * loadFromCursor fills this from column 0, the local _id, and getSize returns it.
         */
        public long size;
        public InfraItem item;
        public Conversation conversation;
        public int attachmentCount;
        public int unreadCount;
        public int inlineCount;
        /**
         * Column 27 in loadFromCursor, or -1 when that column is null.
         */
        public long conversationId;

        public String fromLine;
        public String snippetText;
        public long parentId;
        public long lastModified;
        /**
         * Column 26 in loadFromCursor, or -1 when that column is null.
         */
        public long sortDate;
        public boolean flagged;
        public long folderId;
        public long localFlags;
        public int sortIndex;
        public long accountId;
        public int messageType;
        public String htmlBody;

        public MessageRecord() {
        }

        public long getReceivedDate() {
            return receivedDate;
        }

        public long getSortDate() {
            return sortDate;
        }

        @Override
        public MessageRecord clone() {
            // copyTo copies the base fields first. item, conversation and htmlBody are then shared
            // by reference with the original, not duplicated, and any field not assigned here,
            // such as sortDate, done or the date fields, keeps its default in the clone.
            MessageRecord clone = new MessageRecord();
            super.copyTo(clone);
            clone.item = item;
            clone.conversation = conversation;
            clone.size = size;
            clone.attachmentCount = attachmentCount;
            clone.unreadCount = unreadCount;
            clone.inlineCount = inlineCount;
            clone.folderId = folderId;
            clone.flagged = flagged;
            clone.lastModified = lastModified;
            clone.localFlags = localFlags;
            clone.sortIndex = sortIndex;
            clone.accountId = accountId;
            clone.messageType = messageType;
            clone.htmlBody = htmlBody;
            return clone;
        }

        public String getServerId() {
            return serverId;
        }

        public long getLastModified() {
            return lastModified;
        }

        public String getFromLine() {
            return fromLine;
        }

        public Date getSentDate() {
            // A sentDate of 0 or below, including the -1 that loadFromCursor stores for a null
            // column, falls back to the base class's date.
            return sentDate <= 0 ? super.getSentDate() : new Date(sentDate);
        }

        public InfraItem getItem() {
            return item;
        }

        public InfraMessage getInfraMessage() {
            // Null for a conversation item, or when no item is set.
            return (item instanceof InfraMessage) ? (InfraMessage) item : null;
        }

        public long getDateAdded() {
            return dateAdded;
        }

        public long getLastAccess() {
            return lastAccess;
        }

        /**
         * loadFromCursor sets these from columns 31, 33, 34 and 35, with -1 for a null column; the
         * constructors leave them at 0.
         */
        public long receivedDate;
        public long sentDate;
        public long dateAdded;
        public long lastAccess;

        public long getParentId() {
            return parentId;
        }


        public long getAccountId() {
            return accountId;
        }

        public long getFolderId() {
            return folderId;
        }

        public String getSnippetText() {
            return snippetText;
        }

        @Override
        public long getSize() {
            return size;
        }

        public String getHtmlBody() throws MessagingException {
            return htmlBody;
        }

        public void setHtmlBody(String htmlBody) {
            this.htmlBody = htmlBody;
        }

        public long getConversationId() {
            return conversationId;
        }

        /**
         * bodyPath stays null until setBodyPath is called, and loadBody then reads that path
         * instead of the uid's default body file. scheduleSendTime is 0 when the send schedule
         * holds no entry for the message id.
         */
        public String bodyPath;
        public boolean done;
        public long snoozeTime;
        public long scheduleSendTime;

        /**
         * The conversation that the record moves with: the item itself in a list of
         * conversations, the conversation that holds it for a message.
         */
        public InfraItem getInfraItem() {
            return conversation != null ? conversation : item;
        }

        public String getAccountUuid() {
            return accountUuid;
        }

        /** The uuid of the account the record belongs to. */
        public String getUuid() {
            return accountUuid;
        }

        public boolean hasFlag(MessageFlag flag) {
            return isSet(flag);
        }

        /** The sender addresses of the message. */
        public Address[] getAddresses() {
            return getFrom();
        }

        /** The first sender's email address, or null without a sender. */
        public String getEmail() {
            Address[] from = getFrom();
            return from != null && from.length > 0 && from[0] != null ? from[0].getAddress() : null;
        }

        /**
         * The phone contact of the message's one correspondent: the first TO address, else the
         * first CC address; 0 when there is none or no contact has that address.
         */
        public long getContactId() {
            Address[] to = getFieldsNamedQuietly(RecipientType.TO);
            Address[] cc = getFieldsNamedQuietly(RecipientType.CC);
            Address address = to != null && to.length > 0 ? to[0] : (cc != null && cc.length > 0 ? cc[0] : null);
            // Without a context the lookup can't run, so the id falls back to 0.
            if (address == null || address.getAddress() == null || AppContext.get() == null) {
                return 0;
            }
            // A null result, meaning no contact has the address, becomes 0.
            Long id = ContactLookup.getInstance(AppContext.get()).getContactId(address.getAddress());
            return id == null ? 0 : id;
        }

        /**
         * Returns null instead of throwing when the recipients can't be read, so getContactId
         * treats that case as having no address.
         */
        public Address[] getFieldsNamedQuietly(RecipientType type) {
            try {
                return getRecipientAddresses(type);
            } catch (MessagingException e) {
                return null;
            }
        }

        /** Reads the downloaded body when it has not been read yet; an unreadable file leaves it null. */
        public void ensureLoaded() {
            if (htmlBody == null) {
                try {
                    loadBody();
                } catch (IOException e) {
                    htmlBody = null;
                }
            }
        }

        /**
         * The local number of the thread: a message's conversation, else the item (or uid) itself.
         */
        public long getThreadId() {
            // A message with a conversation id takes that id as its key, so every message of the
            // thread maps to one number. Otherwise the key is the item's own id, or the uid when
            // there is no item.
            String threadKey = item instanceof InfraMessage && ((InfraMessage) item).convId != null
                    ? ((InfraMessage) item).convId : (item != null ? item.id : uid);
            // The key becomes a number through the same StringIdTable that getMessage and
            // getFolderById read back from; a null key gives -1.
            return threadKey == null ? -1 : StringIdTable.instance.getOrAssignId(threadKey);
        }

        /**
         * The message's date in milliseconds: the sent date, else the internal date; 0 without one.
         */
        public long getTimestamp() {
            if (sentDate > 0) {
                return sentDate;
            }
            Date date = getInternalDate();
            return date == null ? 0 : date.getTime();
        }

        public void setBodyPath(String bodyPath) {
            this.bodyPath = bodyPath;
        }

        /**
         * Reads the downloaded body into the HTML body, from the path set last or else from the
         * store's body file for the uid. A missing file leaves the HTML body null; a file that
         * can't be read throws.
         */
        public void loadBody() throws IOException {
            File file = bodyPath != null ? Codec.getFile(bodyPath) : Codec.fileFor(uid, Codec.TYPE_BODY);
            // Without a stored body the content the engine sent with the message stays.
            htmlBody = file.isFile() ? org.apache.commons.io.FileUtils.readFileToString(file, java.nio.charset.StandardCharsets.UTF_8) : htmlBody;
        }

        /** The HTML content of the message. */
        public String getContent() {
            return htmlBody;
        }

        public boolean isDone() {
            return done;
        }

        public void setDone(boolean done) {
            this.done = done;
        }

        public long getSnoozeTime() {
            return snoozeTime;
        }

        public void setSnoozeTime(long snoozeTime) {
            this.snoozeTime = snoozeTime;
        }

        public long getScheduleSendTime() {
            return scheduleSendTime;
        }

        public void setScheduleSendTime(long scheduleSendTime) {
            this.scheduleSendTime = scheduleSendTime;
        }

        @Override
        public boolean isMultipart() {
            // True when either count is positive. A record built from an InfraMessage keeps both
            // counts at 0, so it reports not multipart.
            return (attachmentCount > 0) || (inlineCount > 0);
        }

        public boolean hasUnread() {
            // unreadCount is -1 when the cursor has no column 47, and that counts as having no
            // unread messages.
            return unreadCount > 0;
        }

        public boolean isFlagged() {
            return flagged;
        }

        public void loadHtmlBody() throws IOException {
            // This only acts for InfraMessage items; for any other item htmlBody stays as it is.
            if (getInfraMessage() != null)
                htmlBody = Codec.encode(getInfraMessage().id, Codec.DEFAULT_CHARSET);
        }

        @Override
        public String getPreamble() {
            // Returns an empty string, not null, when there is no item or no snippet.
            return item != null && item.snippet != null ? item.snippet : "";
        }

        /**
         * Reads a row laid out as in PROJECTION, by column index only. The cursor needs at least
         * 43 columns because index 42 is always read; column 47 is read only when there are 48 or
         * more. Nullable columns are stored as -1, and localFlags as 0.
         */
        public void loadFromCursor(Cursor cursor) throws StoreException {
            size = cursor.getLong(0);
            // The engine's message id and folder, which the actions on the record name.
            uid = cursor.getString(1);
            // Column 13 holds a number that StringIdTable turns back into the folder key. A key
            // this store has not filed gives a null folder.
            folder = cursor.isNull(13) ? null : foldersById.get(StringIdTable.instance.getString(cursor.getLong(13)));
            // Only the list cursor carries the InfraItem behind the row; any other cursor leaves
            // item unchanged.
            if (cursor instanceof ConversationListCursor) {
                item = ((ConversationListCursor) cursor).getCurrentItem();
            }

            this.setInternalDate(new Date(cursor.getLong(2)));
            this.setDate(new Date(cursor.getLong(4)));
            // Column 32 is a comma-separated list of MessageFlag names, so "SEEN,FLAGGED" sets
            // both flags. An unknown name makes valueOf throw, and that name is skipped.
            String flagList = cursor.getString(32);

            if (flagList != null && flagList.length() > 0) {
                for (String flagName : flagList.split(",")) {
                    try {
                        setFlag(MessageFlag.valueOf(flagName), true);
                    } catch (Exception e) {
                        if (!"X_BAD_FLAG".equals(flagName)) { //$NON-NLS-1$
                            String message = "Unable to parse flag " + flagName;
                        }
                    }
                }
            }

            String text = cursor.getString(3);
            // A null subject becomes the empty string.
            setSubject(text == null ? "" : text);


            Address[] from = AddressUtil.parseAddresses(cursor.getString(5));
            // Only the first parsed sender is kept, and an empty list leaves From unset.
            if (from.length > 0) {
                this.setFrom(from[0]);
            }

            this.setRecipients(RecipientType.TO, AddressUtil.parseAddresses(cursor.getString(6)));
            this.setRecipients(RecipientType.CC, AddressUtil.parseAddresses(cursor.getString(7)));
            this.setRecipients(RecipientType.BCC, AddressUtil.parseAddresses(cursor.getString(25)));

            boolean seen = (cursor.getInt(8) == 1);
            boolean flagged = (cursor.getInt(9) == 1);
            boolean answered = (cursor.getInt(10) == 1);
            boolean forwarded = (cursor.getInt(11) == 1);

            // These four columns are applied after the flag list, so for SEEN, FLAGGED, ANSWERED
            // and FORWARDED they win. Only the value 1 sets a flag; any other number clears it,
            // even when column 32 had set it.
            this.setFlag(MessageFlag.SEEN, seen);
            this.setFlag(MessageFlag.FLAGGED, flagged);
            this.setFlag(MessageFlag.ANSWERED, answered);
            this.setFlag(MessageFlag.FORWARDED, forwarded);

            this.setReturnPath(cursor.getString(20));

            conversationId = cursor.isNull(27) ? -1 : cursor.getLong(27);

            parentId = cursor.isNull(15) ? -1 : cursor.getLong(15);
            lastModified = cursor.isNull(23) ? -1 : cursor.getLong(23);
            attachmentCount = cursor.getInt(12);
            // A cursor with fewer than 48 columns has no column 47, so -1 stands for an unknown
            // count.
            unreadCount = cursor.getColumnCount() < 48 ? -1 : cursor.getInt(47);
            folderId = cursor.getLong(13);
            // The flagged field comes from column 18, separately from the FLAGGED flag set from
            // column 9 above.
            this.flagged = cursor.getInt(18) == 1;

            inlineCount = cursor.getInt(21);
            setImportance(cursor.getInt(22));

            localFlags = cursor.isNull(24) ? 0 : cursor.getLong(24);
            sortDate = cursor.isNull(26) ? -1 : cursor.getLong(26);

            receivedDate = cursor.isNull(31) ? -1 : cursor.getLong(31);
            long archivedDate = cursor.isNull(42) ? -1 : cursor.getLong(42);
            sentDate = cursor.isNull(33) ? -1 : cursor.getLong(33);


            dateAdded = cursor.isNull(34) ? -1 : cursor.getLong(34);
            long seqNum = cursor.isNull(36) ? -1 : cursor.getLong(36);

            lastAccess = cursor.isNull(35) ? -1 : cursor.getLong(35);
            // Column 39 becomes the server id that getServerId returns.
            setServerId(cursor.getString(39));

            accountId = cursor.getLong(40);
            messageType = cursor.getInt(41);


        }

        /**
         * Copies an existing message's content through the base constructor and binds it to a uid
         * and a folder. item and conversation stay null, so getInfraItem returns null for this
         * record.
         */
        public MessageRecord(MessageBase mime, String uid, MailFolder folder) {
            super(mime);
            this.uid = uid;
            this.folder = folder;

        }

        /**
         * Only an InfraMessage fills in the conversation, headers, flags, body and attachments;
         * any other kind of item is only stored in item.
         */
        public MessageRecord(String uid, MailFolder folder, InfraItem item) {
            this.uid = uid;
            this.folder = folder;
            this.item = item;


            if (item instanceof InfraMessage) {
                InfraMessage message = (InfraMessage) item;
                // The conversation as the lists hold it, else one of the message's own.
                conversation = conversationOf(message.convId, message.accountId, message._folderId);
                // A draft planned to be sent later keeps its time in the app's send schedule.
                scheduleSendTime = ScheduleSendAlarmReceiver.prefs(AppContext.getContext()).getLong(message.id, 0L);
                // The engine's id of the message, by which a draft is sent again.
                setServerId(message.id);
                // Content that came with the message becomes the body at once. loadBody later
                // replaces it only when a stored body file exists.
                if (message.iframeContent != null)
                    htmlBody = message.iframeContent;
                // The headers that the reader and the actions read.
                try {
                    setSubject(message.subject);
                    if (message.from != null) {
                        setFrom(new Address(message.from.address, message.from.name));
                    }
                    setRecipients(RecipientType.TO, toAddresses(message.to));
                    setRecipients(RecipientType.CC, toAddresses(message.cc));
                    setDate(new Date(message.date));
                    setFlag(MessageFlag.SEEN, message.isRead);
                    setFlag(MessageFlag.FLAGGED, message.isStarred);
                } catch (MessagingException ignore) {
                }

                // If the attachment pager fails, the record has no parts, but the headers set
                // above are kept.
                try {
                    addPart(new AttachmentPager(message));
                }
                catch (StoreException e) {

                }
                try {
                    // This header holds the uid encoded with the header charset. If the encoding
                    // fails, the header is left out.
                    setHeader("Header-main", Codec.encode(uid, Codec.HEADER_CHARSET));
                } catch (HeaderException ignore) {
                } catch (IOException ignore) {
                }
                // The identity header is set only for a draft whose draft info names an identity.
                if (message.draftInfo != null) {
                    String blueIdentity = message.draftInfo.blueIdentity;
                    if (blueIdentity != null)
                        try {
                            setHeader("X-Blue-Identity", blueIdentity);
                        } catch (HeaderException e) {

                        }
                }
            }


        }

    }

    /**
     * A null array gives an empty array. Null contacts and contacts without an address are
     * skipped, so the result can be shorter than the input.
     */
    public static Address[] toAddresses(Contact[] contacts) {
        List<Address> addresses = new ArrayList<>();
        for (Contact contact : contacts == null ? new Contact[0] : contacts) {
            if (contact != null && contact.address != null) {
                addresses.add(new Address(contact.address, contact.name));
            }
        }
        return addresses.toArray(new Address[0]);
    }

    /**
     * toString gives the localized name of each special type through StringResolver, which gets
     * both a key and a resource id; REGULAR falls through to the constant's name.
     */
    public enum SpecialFolderType {
        REGULAR,
        INBOX, SENT, DRAFT, TRASH, SPAM, ARCHIVE, OUTBOX;

        @Override
        public String toString() {
            StringResolver stringResolver = StringResolver.get();
            switch (this) {
                case INBOX:
                    return stringResolver.resolve("special_mailbox_name_inbox",
                            R.string.special_mailbox_name_inbox);
                case SENT:
                    return stringResolver.resolve("special_mailbox_name_sent",
                            R.string.special_mailbox_name_sent);
                case DRAFT:
                    return stringResolver.resolve("special_mailbox_name_drafts",
                            R.string.special_mailbox_name_drafts);
                case TRASH:
                    return stringResolver.resolve("special_mailbox_name_trash",
                            R.string.special_mailbox_name_trash);
                case SPAM:
                    return stringResolver.resolve("special_mailbox_name_spam",
                            R.string.special_mailbox_name_spam);
                case ARCHIVE:
                    return stringResolver.resolve("special_mailbox_name_archive",
                            R.string.special_mailbox_name_archive);
                case OUTBOX:
                    return stringResolver.resolve("special_mailbox_name_outbox",
                            R.string.special_mailbox_name_outbox);
                default:
                    return super.toString();
            }
        }
    }

    /**
     * A folder as this store holds it: a number from StringIdTable, a display name and the
     * InfraFolder it wraps, which is null in a placeholder. Equality and hashing go by name only.
     */
    public class FolderEntry extends MailFolder implements Serializable {
        public static final long serialVersionUID = -1973296520918624767L;
        public String name = null;
        public long id = -1;

        public InfraFolder infraFolder;

        public boolean isDrafts() {
            return infraFolder != null && infraFolder.type == InfraFolder.FolderType.drafts;
        }

        public boolean isInbox() {
            return infraFolder != null && infraFolder.type == InfraFolder.FolderType.inbox;
        }

        public boolean isOutbox() {
            if (infraFolder == null) return false;
            return infraFolder.isOutbox();
        }

        public boolean isSent() {
            return infraFolder != null && infraFolder.type == InfraFolder.FolderType.sent;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setInfraFolder(InfraFolder folder) {
            infraFolder = folder;
        }

        public FolderEntry(long folderId, String name, InfraFolder folder) {
            // LocalStore.this hands the enclosing store's account to the superclass, so an entry
            // can only be created through a store instance.
            super(getAccountIdentity(LocalStore.this));
            id = folderId;
            this.name = name;
            infraFolder = folder;
        }

        /**
         * The message with the given id, or the newest of the conversation with that id: from the
         * conversation's list when it is open, else the conversation is opened and its list awaited.
         */
        public MessageRecord findMessage(String uid) throws StoreException {
            String infraId = InfraUtils.toInfraId(uid); 
            // The cache is keyed by the conversation id derived from the message's infra id.
            MessageListCache cache = MessageListCache.getOrCreate(InfraUtils.toConversationId(infraId));
            MessageRecord record = cache.findLocalMessageById(infraId);
            if (record == null) {
                cache.requestMessage(infraId);
                record = cache.getLocalMessage(infraId);
            }
            return record;
        }

        @Override
        public boolean equals(Object other) {
            // Both entries need a non-null name. Two entries with the same name are equal even
            // when their ids differ.
            if (other instanceof FolderEntry) {
                return ((FolderEntry) other).name.equals(this.name);
            } else
                return super.equals(other);
        }

        /**
         * The folder argument is ignored, and the lookup goes by uid alone.
         */
        public MessageRecord findMessage(String uid, String folder) throws StoreException {
            return findMessage(uid);
        }

        public long getId() {
            return id;
        }

        @Override
        public String getName() {
            return name;
        }


        @Override
        public int hashCode() {
            // Uses only the name, to match equals, so the name must not be null here either.
            return name.hashCode();
        }

        public int getMessageCount() {
            // -1 marks a placeholder entry that has no InfraFolder.
            return infraFolder == null ? -1 : infraFolder.getCount();
        }

        public InfraFolder getInfraFolder() {
            return infraFolder;
        }

        /**
         * The id of the attached InfraFolder, the key addFolder filed this entry under; null
         * without one.
         */
        public String getInfraFolderId() {
            return infraFolder == null ? null : infraFolder.id;
        }

        public String getIdString() {
            return StringIdTable.instance.getString(id);
        }


        public int getIntelligentCount() {
            return infraFolder == null ? -1 : infraFolder.intelligentCounter;
        }

        /**
         * Epoch milliseconds of the last refreshFromServer call, 0 until the first one.
         */
        public long lastServerRefresh;

        /** The infra id of the folder (see getInfraFolderId). */
        public String getFolderId() {
            return getInfraFolderId();
        }

        /**
         * A placeholder entry without an InfraFolder, and the outbox, whose messages are being
         * sent, can't be changed.
         */
        public boolean isReadOnly() {
            return infraFolder == null || isOutbox();
        }

        /** The folder's list came fresh from the server: note when, and let observers re-read it. */
        public void refreshFromServer() {
            lastServerRefresh = System.currentTimeMillis();
            scheduleNotify();
        }

        /** The folder's list changed in the cache: let observers re-read it. */
        public void refreshFromCache() {
            scheduleNotify();
        }
    }

    public ContentResolver contentResolver;
    /**
     * foldersById is keyed by InfraFolder id and foldersByName by identifier name. addFolder keeps
     * both keys pointing at the same entry, and a rename moves only the key in foldersByName.
     */
    public final Map<String, FolderEntry> foldersById = new HashMap<String, FolderEntry>();
    public final Map<String, FolderEntry> foldersByName = new HashMap<String, FolderEntry>();
    /**
     * Shared by every caller, which works because a zero-length array holds nothing to change.
     */
    public static final byte[] EMPTY_BYTES = new byte[0];
    public String accountUuid = null;
    public boolean loaded = false;


    /**
     * Reads the given store's account; the FolderEntry constructor passes it on to its superclass.
     */
    public static AbstractAccount getAccountIdentity(LocalStore globalMailStore2) {
        return globalMailStore2.account;
    }

    public static byte[] emptyBytes() {
        return EMPTY_BYTES;
    }

    /**
     * Registering on the default EventBus means IntPair events reach this store from here on.
     * setFolders runs last, after the resolver and the account uuid are set.
     */
    public LocalStore(MailAccount mailAccount, Application app) throws StoreException {
        super(mailAccount);
        contentResolver = app.getContentResolver();
        accountUuid = mailAccount.getUuid();
        EventBus.getDefault().register(this);
        setFolders(mailAccount.getInfraFolders());
    }

    /**
     * Caps the ? placeholders in each IN clause, keeping them below SQLite's long-standing default
     * limit of 999 bound variables per statement.
     */
    static final int MAX_SQL_ARGS = 490;

    /**
     * Splits the input into IN clauses of at most MAX_SQL_ARGS placeholders each.
     *
     * @param queryAndArgs output parameter for the IN clauses.
     * @param bindArrays   output parameter for the bind arguments of each clause.
     */
    public static void buildInClauses(List<String> queryAndArgs, List<List<String>> bindArrays, List<? extends Object> input) {
        int inputSize = input.size();
        // Use multiple IN sets
        int inCount = (inputSize > MAX_SQL_ARGS) ? ((inputSize / MAX_SQL_ARGS) + 1) : 1;
        for (int i = 0; i < inCount; i++) {
            int start = i * MAX_SQL_ARGS;
            int end = (i + 1) * MAX_SQL_ARGS;
            if (end > inputSize) {
                end = inputSize;
            }
            List<String> bindArray = new ArrayList<String>();
            StringBuilder sb = new StringBuilder();
            sb.append(" IN ("); //$NON-NLS-1$
            boolean first = true;
            for (int j = start; j < end; j++) {
                Object field = input.get(j);
                if (first) {
                    first = false;
                } else {
                    sb.append(","); //$NON-NLS-1$
                }
                sb.append("?"); //$NON-NLS-1$
                // Every value is bound as a string through toString, so a null element throws
                // here.
                bindArray.add(field.toString());
            }
            sb.append(")"); //$NON-NLS-1$
            // queryAndArgs and bindArrays grow in step: entry i of one list pairs with entry i of
            // the other.
            queryAndArgs.add(sb.toString());
            bindArrays.add(bindArray);
        }
    }

    public static class AttachmentInfo {
        public String name;
        public int size;
        public String mimeType;
    }

    public AttachmentInfo getAttachment(String attachmentId) throws HeaderException {
        // The id is a decimal number that StringIdTable maps back to a dotted key. The first three
        // parts name the message, and the fourth is the attachment's relId, so a key "a.b.c.d"
        // looks up message "a.b.c" and then relId "d".
        String id = StringIdTable.instance.getString(Long.parseLong(attachmentId));
        InfraAttachment infraAttachment = null;
        if (id != null && id.contains(".")) {
           String parts[] = id.split("\\.");
            id = parts[0] + '.' + parts[1] + '.' + parts[2];
            InfraAttachment[] attachments = MessageListCache.findMessage(id).attachments;
            for (InfraAttachment child : attachments) {
                if (parts[3].equals(child.relId)) {
                    // A match without a local address ends the search with no result, just as
                    // having no match does.
                    if (child.localAddress != null) {
                        infraAttachment = child;
                    }
                    break;
                }
            }
        }

        if (infraAttachment == null)
            return null;

        AttachmentInfo attachmentInfo = new AttachmentInfo();
        attachmentInfo.name = new File(infraAttachment.localAddress).getName();
        // Without a type, the MIME type defaults to image/png; size is not set here.
        attachmentInfo.mimeType = infraAttachment.type !=null ? infraAttachment.type: "image/png";

        return attachmentInfo;
    }

    public AbstractAccount getAccount() {
        return account;
    }

    public FolderEntry getFolder(String name) {
        return findFolderByName(name);
    }

    public FolderEntry getFolder(long id) {
        return getFolderById(id);
    }

    /**
     * Like getFolder, but null for a name this store does not hold.
     */
    public synchronized FolderEntry findFolder(String name) {
        return foldersByName.get(name);
    }

    public MessageItem findMessage(long id) throws StoreException {
        return getMessage(id);
    }

    /** Lets the list observers re-read this account's messages. */
    public void notifyChange() {
        scheduleNotify();
    }

    /** Reloads the folders from the account and lets the observers re-read them. */
    public void refresh() {
        setFolders(((MailAccount) account).getInfraFolders());
        scheduleNotify();
    }

    public MailFolder getFolderByName(String folder) {
        return findFolderByName(folder);
    }

    public synchronized FolderEntry findFolderByName(String folder) {
        FolderEntry result = foldersByName.get(folder);
        // An unknown name gets a fresh placeholder with id -1, no name and no InfraFolder. The
        // placeholder is not filed, so this method never returns null.
        return result != null ? result : new FolderEntry(-1, null, null);
    }

    public FolderEntry getFolderById(long id) {
        String folder = StringIdTable.instance.getString(id);
        return getFolderByKey(folder);
    }

    public synchronized FolderEntry getFolderByKey(String folder) {
        // A key starting with "unified", seen from a real account, is a unified-view key whose
        // second dot-separated part names a role, so "unified.sent" resolves to this account's
        // sent folder.
        if (folder.startsWith("unified") && !((MailAccount) account).getInfraAccountId().equals("unified")) { //$NON-NLS-1$
            String[] parts = folder.split("\\."); //$NON-NLS-1$
            String accountUuid = parts[1];
            return lookupSpecialFolder(accountUuid);
        } else if (foldersById.get(folder) == null && folder.equals(InfraAccount.UNIFIED_ID + ".inbox")) {
            // The unified account's only folder: the inbox that joins all inboxes.
            InfraFolder inbox = new InfraFolder();
            inbox.id = folder;
            inbox.name = folder;
            inbox.type = InfraFolder.FolderType.inbox;
            // The folder is filed through addFolder, so the next call finds it in foldersById and
            // skips this branch.
            return addFolder(inbox);
        } else {
            // Null for any other key that has not been filed.
            return foldersById.get(folder);
        }
    }

    public synchronized FolderEntry lookupSpecialFolder(String accountUuid) {
        String folderName = null;

        // Switches on the role word taken from the key: "inbox", "sent", "archive", "junk",
        // "trash", "drafts" or "outbox". Any other word gives a null name, which findFolderByName
        // turns into a placeholder.
        switch (accountUuid) {
            case "inbox":
                folderName = account.getInboxFolderName();
                break;
            case "sent":
                folderName = account.getSentFolderName();
                break;
            case "archive":
                folderName = account.getArchiveFolderName();
                break;
            case "junk":
                folderName = account.getSpamFolderName();
                break;
            case "trash":
                folderName = account.getTrashFolderName();
                break;
            case "drafts":
                folderName = account.getDraftsFolderName();
                break;
            case "outbox":
                folderName = "outbox";
                break;
            default:
                folderName = null;
        }
        return findFolderByName(folderName);
    }

    public List<? extends MailFolder> getFolders(boolean allFolders) throws StoreException {
        // Returns the same list object that setFolders refills, whatever allFolders says.
        return folders;
    }

    /**
     * Looks the uid up in the conversation list store and then in the message cache. When both
     * miss, it builds a bare record in the inbox of the uid's account, and any exception on the
     * way becomes a StoreException.
     */
    public MessageItem getMessage(long id) throws StoreException {
        try {
            String uid = StringIdTable.instance.getString(id);
            MessageRecord record = ConversationListStore.findLocalMessage(uid);
            if (record == null)
                record = MessageListCache.findLocalMessage(uid);

            if (record == null) {
                MailAccount mailAccount = InfraUtils.getAccountFor(uid);
                LocalStore folder2 = mailAccount.getRemoteStore();
                MailFolder fetchMode = folder2.findFolderByName(mailAccount.getInboxFolderName());

                // folder2.new binds the record to that account's store, not to this one, so the
                // record's folder lookups use that store's maps.
                record = folder2.new MessageRecord(new MessageBase(), uid, fetchMode);
                // A move reads the record's conversation: the one a list holds, else one of its own.
                record.conversation = conversationOf(InfraUtils.toConversationId(uid), InfraUtils.getAccountId(uid), null);
            }
            return record;
        } catch (Exception e1) {
            throw new StoreException("thread not found", e1);
        }
    }

    public Timer notifyTimer;
    public boolean notifyScheduled = false;

    /**
     * The first call arms a 200 ms timer, and later calls do nothing until it fires, so calls at
     * 0, 50 and 150 ms produce one notification at about 200 ms. The Timer and its thread are
     * created on the first call and reused after that.
     */
    public synchronized void scheduleNotify() {
        if (notifyTimer == null)
            notifyTimer = new Timer();

        if (notifyScheduled == false) {
            notifyScheduled = true;
            notifyTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    sendNotify();
                }

            }, 200);
        }
    }

    /**
     * The flag is cleared before notifying, so calls made during the send schedule another notify.
     */
    public void sendNotify() {
        synchronized (this) {
            notifyScheduled = false;
        }
        // This runs on the Timer thread, outside the store lock, and tells observers of this
        // account's messages URI to reload.
        Uri uri = Uri.withAppendedPath(EmailProvider.CONTENT_URI, "account/" + accountUuid + "/messages");
        contentResolver.notifyChange(uri, null);
        WidgetProvider.updateAllWidgets(AppContext.get());
    }

    /**
     * The ordered list that setFolders builds. setFolders clears only this list, so the maps keep
     * entries for folders that are no longer in it.
     */
    public final List<FolderEntry> folders = new ArrayList();

    /**
     * Not synchronized itself, but the callers shown hold the store lock. A known id keeps its
     * entry and number, and the InfraFolder is replaced on every call, so counts follow the latest
     * data.
     */
    public final FolderEntry addFolder(InfraFolder folder) {
        String id = folder.id;
        String name = folder.getIdentifierName();
        FolderEntry currentFolder = foldersById.get(id);
        if (currentFolder == null) {
            // The id string gets its number here, and getFolderById and loadFromCursor map that
            // number back to the key.
            long num = StringIdTable.instance.getOrAssignId(id);
            currentFolder = new FolderEntry(num, name, folder);
            foldersById.put(id, currentFolder);
            foldersByName.put(name, currentFolder);
            updateSpecialFolder(folder);
        } else {
            // A blank name keeps the old one, so the entry stays under its earlier name key.
            if (!StringUtils.isBlank(name) && !name.equals(currentFolder.getName())) {
                foldersByName.remove(currentFolder.getName());
                currentFolder.setName(name);
                foldersByName.put(name, currentFolder);
                updateSpecialFolder(folder);
            }
            currentFolder.setInfraFolder(folder);
        }
        return currentFolder;
    }

    public synchronized void setFolders(InfraFolder[] folders_) {
        folders.clear();
        // A null array leaves the list empty.
        if (folders_ != null) {
            for (InfraFolder f : folders_) {
                FolderEntry folderEntry = addFolder(f);
                folders.add(folderEntry);
            }
        }
    }

    public final void updateSpecialFolder(InfraFolder folder) {
        // A folder without a type changes nothing.
        if (folder.type == null)
            return;

        switch (folder.type) {
            case inbox:
                // Each role stores the folder's identifier name, the same key that foldersByName
                // uses, so lookupSpecialFolder can find the entry again.
                account.setInboxFolderName(folder.getIdentifierName());
                break;
            case sent:
                account.setSentFolderName(folder.getIdentifierName());
                break;
            case archive:
                account.setArchiveFolderName(folder.getIdentifierName());
                break;
            case junk:
                account.setSpamFolderName(folder.getIdentifierName());
                break;
            case drafts:
                account.setDraftsFolderName(folder.getIdentifierName());
                break;
            case trash:
                account.setTrashFolderName(folder.getIdentifierName());
                break;
            case outbox:
                ((MailAccount) account).setOutboxFolderName(folder.getIdentifierName());
                break;

        }
    }

    @Override
    public Store.StoreType getStoreType() {
        return StoreType.LOCAL;
    }

    /**
     * Runs on an EventBus background thread. event.first and event.second each count days back
     * from today, and each becomes that day at hour and minute zero, with the current seconds and
     * milliseconds kept.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEventBackgroundThread(IntPair event) {

        Calendar calendar = Calendar.getInstance();
        // roll changes only the day field and wraps within the current year, so when today's day
        // of the year is not past the offset, the year is moved back first. On day 10 with first =
        // 15, in a 365-day year, this gives day 360, 26 December of the year before.
        if (calendar.get(Calendar.DAY_OF_YEAR) - event.first <= 0)
            calendar.add(Calendar.YEAR, -1);

        calendar.roll(Calendar.DAY_OF_YEAR, -event.first);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        long start = calendar.getTime().getTime();
        calendar = Calendar.getInstance();

        if (calendar.get(Calendar.DAY_OF_YEAR) - event.second <= 0)
            calendar.add(Calendar.YEAR, -1);

        calendar.roll(Calendar.DAY_OF_YEAR, -event.second);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        long end = calendar.getTime().getTime();

        // -1 if a < b, 0 if a == b, 1 if a > b.
        int acm = start < end ? -1 : (start == end ? 0 : 1);

    }

    public LocalStore.MessageRecord getMessageFromCursor(Cursor cursor) {
        // Unwraps any number of CursorWrapper layers. The innermost cursor must be a
        // ConversationListCursor, or the cast throws ClassCastException.
        while (cursor instanceof CursorWrapper) {
            cursor = ((CursorWrapper) cursor).getWrappedCursor();
        }
        return ((ConversationListCursor) cursor).getMessage();
    }

}

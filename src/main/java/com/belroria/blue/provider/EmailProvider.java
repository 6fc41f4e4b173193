package com.belroria.blue.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.belroria.blue.BluePreferences;
import com.belroria.blue.infra.models.ConversationListView;
import com.belroria.blue.infra.models.InfraFilter;

import unnamed.AppContext;
import unnamed.ConversationListCursor;
import unnamed.ConversationListStore;
import unnamed.MailAccount;
import unnamed.MessageListCache;

/**
 * The message lists of the accounts.
 *
 * The lists themselves come from the infra stores: {@link #queryFolder}, {@link #queryFiltered}
 * and {@link #queryThread} open the list and return a cursor over it; observers of
 * content://AUTHORITY/account/&lt;uuid&gt;/messages hear when the lists change. Through the
 * content resolver the provider keeps the local state of single messages (for now the "done"
 * flag) in its own table: content://AUTHORITY/account/&lt;uuid&gt;/messages lists an account's rows,
 * content://AUTHORITY/account/&lt;uuid&gt;/message/&lt;id&gt; reads and updates one.
 */
public class EmailProvider extends ContentProvider {
    public static final String AUTHORITY = "com.belroria.blue.provider.email";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY);

    /** How many items a list asks the infra layer for. */
    public static final int PAGE_SIZE = 100;

    public static final String TABLE = "message_state";
    public static final String[] STATE_COLUMNS = {"account_uuid", "message_id", "done"};

    public static final int MESSAGES = 1;
    public static final int MESSAGE = 2;
    public static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI(AUTHORITY, "account/*/messages", MESSAGES);
        MATCHER.addURI(AUTHORITY, "account/*/message/#", MESSAGE);
    }

    public static class DatabaseHelper extends SQLiteOpenHelper {
        public DatabaseHelper(Context context) {
            super(context, "email_provider.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE message_state (_id INTEGER PRIMARY KEY AUTOINCREMENT, account_uuid TEXT NOT NULL,"
                    + " message_id INTEGER NOT NULL, done INTEGER NOT NULL DEFAULT 0, UNIQUE (account_uuid, message_id))");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    public DatabaseHelper helper;

    /** The uri whose observers hear about changes to an account's lists. */
    public static Uri getMessagesUri(String accountUuid) {
        return Uri.withAppendedPath(CONTENT_URI, "account/" + accountUuid + "/messages");
    }

    public static MailAccount findAccount(String accountUuid) {
        return BluePreferences.getInstance().getAccount(accountUuid);
    }

    /**
     * Opens a folder of the account in the named list view ("default", "KANBAN", ...) with the
     * filter and returns a cursor with the given columns over its conversations. Blocks until the
     * list has arrived; null when the account is unknown.
     */
    public static Cursor queryFolder(String view, String accountUuid, String folderName, InfraFilter filter, String[] projection, boolean loaded) {
        MailAccount account = findAccount(accountUuid);
        if (account == null) {
            return null;
        }
        ConversationListStore store = ConversationListStore.getView(view);
        store.fetch(account, folderName, filter, PAGE_SIZE);
        ConversationListView listView = store.waitForListView();
        if (listView == null) {
            return null;
        }
        ConversationListCursor cursor = new ConversationListCursor(listView, projection);
        cursor.setNotificationUri(AppContext.get().getContentResolver(), getMessagesUri(accountUuid));
        return cursor;
    }

    /** Like {@link #queryFolder} for the filtered views ("search", "clusterView"). */
    public static Cursor queryFiltered(String view, String accountUuid, String folderName, InfraFilter filter, String[] projection) {
        return queryFolder(view, accountUuid, folderName, filter, projection, true);
    }

    /**
     * Opens one conversation in the named view's message list and returns a cursor over its
     * messages. Blocks until the messages have arrived.
     */
    public static Cursor queryThread(String view, String accountUuid, String conversationId) {
        MessageListCache cache = MessageListCache.getOrCreate(view);
        cache.switchConversation(conversationId);
        Cursor cursor = cache.createCursor();
        cursor.setNotificationUri(AppContext.get().getContentResolver(), getMessagesUri(accountUuid));
        return cursor;
    }

    @Override
    public boolean onCreate() {
        helper = new DatabaseHelper(getContext());
        return true;
    }

    @Override
    public String getType(Uri uri) {
        switch (MATCHER.match(uri)) {
            case MESSAGES:
                return "vnd.android.cursor.dir/vnd." + AUTHORITY + ".message";
            case MESSAGE:
                return "vnd.android.cursor.item/vnd." + AUTHORITY + ".message";
            default:
                return null;
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String accountUuid = uri.getPathSegments().size() > 1 ? uri.getPathSegments().get(1) : null;
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor;
        switch (MATCHER.match(uri)) {
            case MESSAGES:
                cursor = db.query(TABLE, projection != null ? projection : STATE_COLUMNS, "account_uuid = ?",
                        new String[] {accountUuid}, null, null, sortOrder != null ? sortOrder : "message_id");
                break;
            case MESSAGE:
                cursor = db.query(TABLE, projection != null ? projection : STATE_COLUMNS, "account_uuid = ? AND message_id = ?",
                        new String[] {accountUuid, uri.getLastPathSegment()}, null, null, null);
                break;
            default:
                throw new IllegalArgumentException("Unknown uri " + uri);
        }
        cursor.setNotificationUri(getContext().getContentResolver(), getMessagesUri(accountUuid));
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("Messages are added by the infra layer");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        if (MATCHER.match(uri) != MESSAGE) {
            throw new IllegalArgumentException("Unknown uri " + uri);
        }
        String accountUuid = uri.getPathSegments().get(1);
        int count = helper.getWritableDatabase().delete(TABLE, "account_uuid = ? AND message_id = ?",
                new String[] {accountUuid, uri.getLastPathSegment()});
        getContext().getContentResolver().notifyChange(getMessagesUri(accountUuid), null);
        return count;
    }

    /**
     * Sets the state of one message (only the "done" column is kept); a message without a row
     * gets one.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        if (MATCHER.match(uri) != MESSAGE) {
            throw new IllegalArgumentException("Unknown uri " + uri);
        }
        String accountUuid = uri.getPathSegments().get(1);
        long messageId = Long.parseLong(uri.getLastPathSegment());
        ContentValues state = new ContentValues();
        if (values.containsKey("done")) {
            state.put("done", values.getAsInteger("done"));
        }
        if (state.size() == 0) {
            return 0;
        }
        SQLiteDatabase db = helper.getWritableDatabase();
        int count = db.update(TABLE, state, "account_uuid = ? AND message_id = ?",
                new String[] {accountUuid, String.valueOf(messageId)});
        if (count == 0) {
            state.put("account_uuid", accountUuid);
            state.put("message_id", messageId);
            count = db.insert(TABLE, null, state) >= 0 ? 1 : 0;
        }
        getContext().getContentResolver().notifyChange(getMessagesUri(accountUuid), null);
        return count;
    }
}

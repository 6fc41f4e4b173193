package com.belroria.blue.provider.utils;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.Bundle;

/**
 * Keeps the addresses each account has exchanged mail with. New addresses first go to the
 * pending_inbound table; {@link #METHOD_MERGE_PENDING} moves them into contact_addresses.
 * Both tables have the columns account_uuid, address and contact_type.
 */
public class UtilsProvider extends ContentProvider {
    public static final String AUTHORITY = "com.belroria.blue.provider.utils";
    public static final Uri BASE_URI = Uri.parse("content://" + AUTHORITY);
    public static final String METHOD_MERGE_PENDING = "merge_pending";

    /** The addresses known per account and contact type. */
    public static final class ContactAddresses {
        public static final String TABLE = "contact_addresses";
        public static final Uri CONTENT_URI = Uri.withAppendedPath(BASE_URI, TABLE);
    }

    /** Addresses seen since the last merge. */
    public static final class PendingInbound {
        public static final String TABLE = "pending_inbound";
        public static final Uri CONTENT_URI = Uri.withAppendedPath(BASE_URI, TABLE);
    }

    public static final int CONTACT_ADDRESSES = 1;
    public static final int PENDING_INBOUND = 2;
    public static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI(AUTHORITY, ContactAddresses.TABLE, CONTACT_ADDRESSES);
        MATCHER.addURI(AUTHORITY, PendingInbound.TABLE, PENDING_INBOUND);
    }

    public static class DatabaseHelper extends SQLiteOpenHelper {
        public DatabaseHelper(Context context) {
            super(context, "utils_provider.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE contact_addresses (_id INTEGER PRIMARY KEY AUTOINCREMENT, account_uuid TEXT NOT NULL,"
                    + " address TEXT NOT NULL, contact_type TEXT NOT NULL, UNIQUE (account_uuid, address, contact_type))");
            db.execSQL("CREATE TABLE pending_inbound (_id INTEGER PRIMARY KEY AUTOINCREMENT, account_uuid TEXT NOT NULL,"
                    + " address TEXT NOT NULL, contact_type TEXT NOT NULL)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    public DatabaseHelper helper;

    @Override
    public boolean onCreate() {
        helper = new DatabaseHelper(getContext());
        return true;
    }

    public static String tableOf(Uri uri) {
        switch (MATCHER.match(uri)) {
            case CONTACT_ADDRESSES:
                return ContactAddresses.TABLE;
            case PENDING_INBOUND:
                return PendingInbound.TABLE;
            default:
                throw new IllegalArgumentException("Unknown uri " + uri);
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = helper.getReadableDatabase().query(tableOf(uri), projection, selection, selectionArgs, null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return "vnd.android.cursor.dir/vnd." + AUTHORITY + "." + tableOf(uri);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String table = tableOf(uri);
        long id = helper.getWritableDatabase().insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_IGNORE);
        getContext().getContentResolver().notifyChange(uri, null);
        return id < 0 ? null : ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        String table = tableOf(uri);
        SQLiteDatabase db = helper.getWritableDatabase();
        int count = 0;
        db.beginTransaction();
        try {
            for (ContentValues value : values) {
                if (db.insertWithOnConflict(table, null, value, SQLiteDatabase.CONFLICT_IGNORE) >= 0) {
                    count++;
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = helper.getWritableDatabase().delete(tableOf(uri), selection, selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = helper.getWritableDatabase().update(tableOf(uri), values, selection, selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    /**
     * Moves the pending addresses into contact_addresses. Returns the number of rows moved under
     * the key "count".
     */
    public int mergePending() {
        SQLiteDatabase db = helper.getWritableDatabase();
        int count;
        db.beginTransaction();
        try {
            db.execSQL("INSERT OR IGNORE INTO contact_addresses (account_uuid, address, contact_type)"
                    + " SELECT account_uuid, address, contact_type FROM pending_inbound");
            count = db.delete(PendingInbound.TABLE, null, null);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        getContext().getContentResolver().notifyChange(ContactAddresses.CONTENT_URI, null);
        return count;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        if (METHOD_MERGE_PENDING.equals(method)) {
            Bundle result = new Bundle();
            result.putInt("count", mergePending());
            return result;
        }
        return super.call(method, arg, extras);
    }
}

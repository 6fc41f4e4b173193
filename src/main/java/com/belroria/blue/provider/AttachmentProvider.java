package com.belroria.blue.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;

import unnamed.AppContext;

/**
 * Serves the downloaded attachment files of the accounts. A file lives at
 * files/attachments/&lt;account&gt;/&lt;id&gt; (files/attachments/search/&lt;account&gt;/&lt;id&gt; for the
 * search store); its uri is content://AUTHORITY/&lt;account&gt;/&lt;id&gt;.
 */
public class AttachmentProvider extends ContentProvider {
    public static final String AUTHORITY = "com.belroria.blue.attachmentprovider";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY);

    /** The directory of an account's attachments. */
    public static File getAttachmentDirectory(Context context, String accountKey, boolean searchStore) {
        File root = new File(context.getFilesDir(), "attachments");
        if (searchStore) {
            root = new File(root, "search");
        }
        return new File(root, accountKey);
    }

    /** The file of one attachment, whether or not it has been downloaded yet. */
    public static File getAttachmentFile(String accountKey, String attachmentId, boolean searchStore) {
        return new File(getAttachmentDirectory(AppContext.get(), accountKey, searchStore), attachmentId);
    }

    /** The content uri of one attachment. */
    public static Uri getAttachmentUri(String accountKey, String attachmentId) {
        return CONTENT_URI.buildUpon().appendPath(accountKey).appendPath(attachmentId).build();
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    public final File fileOf(Uri uri) throws FileNotFoundException {
        List<String> segments = uri.getPathSegments();
        if (segments.size() < 2) {
            throw new FileNotFoundException(uri.toString());
        }
        String account = segments.get(0);
        String id = segments.get(1);
        if (account.contains("..") || id.contains("..")) {
            throw new FileNotFoundException(uri.toString());
        }
        File file = new File(getAttachmentDirectory(getContext(), account, false), id);
        if (!file.exists()) {
            File searchFile = new File(getAttachmentDirectory(getContext(), account, true), id);
            if (searchFile.exists()) {
                return searchFile;
            }
        }
        return file;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        File file = fileOf(uri);
        if (!file.exists()) {
            throw new FileNotFoundException(file.getPath());
        }
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public String getType(Uri uri) {
        String name = uri.getLastPathSegment();
        int dot = name == null ? -1 : name.lastIndexOf('.');
        String type = dot < 0 ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(dot + 1).toLowerCase());
        return type != null ? type : "application/octet-stream";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        File file;
        try {
            file = fileOf(uri);
        } catch (FileNotFoundException e) {
            return null;
        }
        String[] columns = projection != null ? projection : new String[] {OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE};
        MatrixCursor cursor = new MatrixCursor(columns);
        if (file.exists()) {
            Object[] row = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                if (OpenableColumns.DISPLAY_NAME.equals(columns[i])) {
                    row[i] = file.getName();
                } else if (OpenableColumns.SIZE.equals(columns[i])) {
                    row[i] = file.length();
                }
            }
            cursor.addRow(row);
        }
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        try {
            return fileOf(uri).delete() ? 1 : 0;
        } catch (FileNotFoundException e) {
            return 0;
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}

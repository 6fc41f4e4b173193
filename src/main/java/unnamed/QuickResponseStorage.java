package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the user's quick replies in their own small database, in the order of their position.
 */
public class QuickResponseStorage extends SQLiteOpenHelper {
    public static final String DATABASE_NAME = "quick_responses.db";
    public static final int DATABASE_VERSION = 1;
    public static final String TABLE = "quick_responses";

    public QuickResponseStorage(Context context) {
        super(context.getApplicationContext(), DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, text TEXT, position INTEGER,"
                + " reply_key TEXT, legacy_index INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** All replies, by position. */
    public List<QuickReply> getAll() {
        List<QuickReply> replies = new ArrayList<>();
        Cursor cursor = getReadableDatabase().query(TABLE, new String[] {"id", "text", "position", "reply_key", "legacy_index"},
                null, null, null, null, "position ASC, id ASC");
        try {
            while (cursor.moveToNext()) {
                QuickReply reply = new QuickReply();
                reply.setId(cursor.getLong(0));
                reply.setText(cursor.getString(1));
                reply.setPosition(cursor.getInt(2));
                reply.setKey(cursor.getString(3));
                reply.setLegacyIndex(cursor.getInt(4));
                replies.add(reply);
            }
        } finally {
            cursor.close();
        }
        return replies;
    }

    /** Stores a new reply and gives it the id of its row. */
    public void insert(QuickReply reply) {
        long id = getWritableDatabase().insert(TABLE, null, toValues(reply));
        reply.setId(id);
    }

    public void update(QuickReply reply) {
        getWritableDatabase().update(TABLE, toValues(reply), "id = ?", new String[] {Long.toString(reply.getId())});
    }

    public void delete(int id) {
        getWritableDatabase().delete(TABLE, "id = ?", new String[] {Integer.toString(id)});
    }

    public void updatePosition(long id, int position) {
        ContentValues values = new ContentValues();
        values.put("position", position);
        getWritableDatabase().update(TABLE, values, "id = ?", new String[] {Long.toString(id)});
    }

    public static ContentValues toValues(QuickReply reply) {
        ContentValues values = new ContentValues();
        values.put("text", reply.getText());
        values.put("position", reply.getPosition());
        values.put("reply_key", reply.getKey());
        values.put("legacy_index", reply.getLegacyIndex());
        return values;
    }
}

/*
 * Stores mail rules in a SQLite table named mailrules and exports one account's rules as a JSON
 * array. A lazily created singleton opens the database through RulesDbHelper when it is
 * constructed. getRulesAsJson queries through queryRules, maps selected columns by position and
 * reports start and finish to AnalyticsLogger.
 */
package unnamed;

import android.app.Application;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.text.MessageFormat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RulesDatabase {
    public static String RULE_COLUMNS = "m._id, m.account, m.address, m.source_folder, m.destination_folder, m.name, m.priority, m.created_at, m.type";
    public static RulesDatabase instance;
    public SQLiteDatabase database;

    public RulesDatabase(Application application) throws MessagingException {
        openDatabase(application);
    }

    public static RulesDatabase getInstance() {
        if (instance == null) {
            try {
                // If construction throws MessagingException, instance stays null and this call
                // returns null; the next call tries again.
                instance = new RulesDatabase(AppContext.getApplication());
            } catch (MessagingException e) {
            }
        }
        return instance;
    }

    public JSONArray getRulesAsJson(String accountUUID) throws JSONException {
        int count;
        AnalyticsLogger.logDm2MigrationBlockListStarted(accountUUID);
        Cursor cursor = queryRules(accountUUID);
        JSONArray array = new JSONArray();
        if (cursor != null) {
            try {
            count = cursor.getCount();
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                JSONObject item = new JSONObject();
                // The indexes follow the order of RULE_COLUMNS: 1 account, 2 address, 3
                // source_folder, 4 destination_folder, 7 created_at, 8 type. The query reads _id,
                // name and priority but does not export them.
                item.put("address", cursor.getString(2));
                item.put("account", cursor.getString(1));
                item.put("source_folder", cursor.getString(3));
                item.put("destination_folder", cursor.getString(4));
                item.put("created_at", cursor.getInt(7));
                item.put("type", cursor.getInt(8));
                array.put(item);
                cursor.moveToNext();
            }
            } finally {
                cursor.close();
            }
        } else {
            // A null cursor is reported as count -1, which keeps it apart from an account with
            // zero rules.
            count = -1;
        }
        AnalyticsLogger.reportDm2MigrationBlockListFinished(accountUUID, count, array.toString().length());
        return array;
    }

    public Cursor queryRules(String accountUUID) {
        // MessageFormat substitutes the table name for {0}, while the account is bound as a
        // parameter. A null accountUUID becomes the text "null" through String.valueOf.
        String rawQuery = MessageFormat.format("select " + RULE_COLUMNS + " from {0} m where m.account=?", "mailrules");
        return this.database.rawQuery(rawQuery, new String[]{String.valueOf(accountUUID)});
    }

    public void openDatabase(Application application) {
        this.database = new RulesDbHelper(application).getWritableDatabase();
    }

    public static class RulesDbHelper extends SQLiteOpenHelper {
        public RulesDbHelper(Context context) {
            super(context, "rulesdb", null, 1);
        }

        @Override // android.database.sqlite.SQLiteOpenHelper
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE IF NOT EXISTS mailrules (_id INTEGER PRIMARY KEY AUTOINCREMENT, account TEXT, address TEXT, source_folder TEXT, destination_folder TEXT, name TEXT, priority INTEGER, created_at INTEGER, type INTEGER)");
        }

        @Override // android.database.sqlite.SQLiteOpenHelper
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Any version change drops the table and recreates it empty, so the stored rules are
            // lost.
            db.execSQL("DROP TABLE IF EXISTS mailrules");
            onCreate(db);
        }
    }
}

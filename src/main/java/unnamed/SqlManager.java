package unnamed;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * The SQLite databases of the web layer. A request names a method and its arguments:
 * "open" / "close" / "delete" take {"name": db}; "executeSql" takes db, sql and an array of
 * values; "executeSqlBatch" takes {"dbname": db, "executes": [{"sql": ..., "params": [...]}]}.
 * Values are always bound as parameters. The answer goes back through the callback.
 */
public class SqlManager {

    public static final SqlManager instance = new SqlManager();

    public final Map<String, SQLiteDatabase> databases = new HashMap<>();

    public void execute(String method, JSONArray args, SqlCallback callback) {
        try {
            if ("open".equals(method)) {
                open(dbName(args));
                callback.success(null);
            } else if ("close".equals(method)) {
                close(dbName(args));
                callback.success(null);
            } else if ("delete".equals(method)) {
                String name = dbName(args);
                close(name);
                callback.success(Boolean.valueOf(SQLiteDatabase.deleteDatabase(databaseFile(name))));
            } else if ("executeSql".equals(method)) {
                SQLiteDatabase db = open(args.getString(0));
                callback.success(run(db, args.getString(1), args.optJSONArray(2)));
            } else if ("executeSqlBatch".equals(method)) {
                JSONObject batch = args.getJSONObject(0);
                String name = batch.has("dbargs") ? batch.getJSONObject("dbargs").getString("dbname") : batch.getString("dbname");
                callback.success(runBatch(open(name), batch.getJSONArray("executes")));
            } else {
                callback.error("unknown method " + method);
            }
        } catch (Exception e) {
            callback.error(e.getClass().getSimpleName() + ": " + e.getMessage());
        }
    }

    public static String dbName(JSONArray args) throws JSONException {
        Object first = args.get(0);
        if (first instanceof JSONObject) {
            JSONObject options = (JSONObject) first;
            return options.has("name") ? options.getString("name") : options.getString("path");
        }
        return String.valueOf(first);
    }

    public static File databaseFile(String name) {
        return AppContext.getContext().getDatabasePath(name);
    }

    public synchronized SQLiteDatabase open(String name) {
        SQLiteDatabase db = databases.get(name);
        if (db == null || !db.isOpen()) {
            File file = databaseFile(name);
            File dir = file.getParentFile();
            if (dir != null && !dir.exists()) {
                dir.mkdirs();
            }
            db = SQLiteDatabase.openOrCreateDatabase(file, null);
            databases.put(name, db);
        }
        return db;
    }

    public synchronized void close(String name) {
        SQLiteDatabase db = databases.remove(name);
        if (db != null && db.isOpen()) {
            db.close();
        }
    }

    /** Runs each statement in one transaction; one failing statement undoes the batch. */
    public JSONArray runBatch(SQLiteDatabase db, JSONArray executes) throws JSONException {
        JSONArray results = new JSONArray();
        db.beginTransaction();
        try {
            for (int i = 0; i < executes.length(); i++) {
                JSONObject statement = executes.getJSONObject(i);
                results.put(run(db, statement.getString("sql"), statement.optJSONArray("params")));
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return results;
    }

    /**
     * A query answers {"rows": [...]} with one object per row; any other statement answers
     * {"rowsAffected": n} and, for an insert, "insertId".
     */
    public JSONObject run(SQLiteDatabase db, String sql, JSONArray params) throws JSONException {
        JSONObject result = new JSONObject();
        String verb = sql.trim().length() >= 6 ? sql.trim().substring(0, 6).toUpperCase() : sql.trim().toUpperCase();
        if (verb.startsWith("SELECT") || verb.startsWith("PRAGMA") || verb.startsWith("WITH")) {
            Cursor cursor = db.rawQuery(sql, toStrings(params));
            try {
                JSONArray rows = new JSONArray();
                while (cursor.moveToNext()) {
                    JSONObject row = new JSONObject();
                    for (int c = 0; c < cursor.getColumnCount(); c++) {
                        row.put(cursor.getColumnName(c), columnValue(cursor, c));
                    }
                    rows.put(row);
                }
                result.put("rows", rows);
            } finally {
                cursor.close();
            }
            return result;
        }
        SQLiteStatement statement = db.compileStatement(sql);
        try {
            bind(statement, params);
            if (verb.startsWith("INSERT")) {
                long id = statement.executeInsert();
                result.put("rowsAffected", id >= 0 ? 1 : 0);
                if (id >= 0) {
                    result.put("insertId", id);
                }
            } else if (verb.startsWith("UPDATE") || verb.startsWith("DELETE")) {
                result.put("rowsAffected", statement.executeUpdateDelete());
            } else {
                statement.execute();
                result.put("rowsAffected", 0);
            }
        } finally {
            statement.close();
        }
        return result;
    }

    public static String[] toStrings(JSONArray params) throws JSONException {
        if (params == null) {
            return null;
        }
        String[] values = new String[params.length()];
        for (int i = 0; i < values.length; i++) {
            values[i] = params.isNull(i) ? null : params.get(i).toString();
        }
        return values;
    }

    public static void bind(SQLiteStatement statement, JSONArray params) throws JSONException {
        if (params == null) {
            return;
        }
        for (int i = 0; i < params.length(); i++) {
            Object value = params.get(i);
            int index = i + 1;
            if (params.isNull(i)) {
                statement.bindNull(index);
            } else if (value instanceof Integer || value instanceof Long) {
                statement.bindLong(index, ((Number) value).longValue());
            } else if (value instanceof Number) {
                statement.bindDouble(index, ((Number) value).doubleValue());
            } else if (value instanceof Boolean) {
                statement.bindLong(index, ((Boolean) value) ? 1 : 0);
            } else {
                statement.bindString(index, value.toString());
            }
        }
    }

    public static Object columnValue(Cursor cursor, int column) {
        switch (cursor.getType(column)) {
            case Cursor.FIELD_TYPE_NULL:
                return JSONObject.NULL;
            case Cursor.FIELD_TYPE_INTEGER:
                return cursor.getLong(column);
            case Cursor.FIELD_TYPE_FLOAT:
                return cursor.getDouble(column);
            case Cursor.FIELD_TYPE_BLOB:
                return android.util.Base64.encodeToString(cursor.getBlob(column), android.util.Base64.NO_WRAP);
            default:
                return cursor.getString(column);
        }
    }
}

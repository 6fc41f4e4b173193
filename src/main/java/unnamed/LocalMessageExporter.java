/*
 * Exports an account's locally held messages from its SQLite message store into numbered JSON
 * batch files under the app files directory, and returns a JSON summary for a later migration
 * step. exportMessages loads a saved position from shared preferences, then pages through message
 * rows newest id first, 150 per page, using buildLocalQuery or buildSnoozeQuery. Each page goes to
 * exportLocalCursor or exportSnoozeCursor, which rebuild every row with populateMessage and
 * buildBody, turn it into MIME text, and group the results into files of at most 50 messages or
 * about 5 MB through writeLocalBatch and writeSnoozeBatch. The instance fields fileIndex,
 * snoozeFileIndex, messagesCount and bytesWritten carry state across these calls. The summary
 * holds the file counts, the root directory and the account's block list.
 */
package unnamed;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.belroria.blue.Blue;
import com.belroria.blue.BluePreferences;
import com.belroria.blue.helper.migration.models.MigrationLocalMessage;
import com.belroria.blue.provider.AttachmentProvider;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.Semaphore;

import com.google.gson.Gson;
import com.google.gson.stream.JsonWriter;

import org.apache.james.mime4j.util.MimeUtil;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocalMessageExporter {
    /**
     * Created by initDatabase and opened in the constructor; every query, including
     * queryAttachments in buildBody, goes through it.
     */
    public DatabaseHelper database;
    public final Application app;
    /**
     * Holds account.getOldDmUid(), the same id used to open the database; buildBody uses it as the
     * attachment account key, while the directory names and preference keys use account.getUuid().
     */
    public String accountUuid;
    /**
     * Count of local batch files written; writeLocalBatch increments it before naming the file, so
     * files are named 1, 2, 3 and the final value equals the file count. Restored by
     * loadSavedState and reset to 0 by clearLocalMessages.
     */
    public int fileIndex = 0;
    /**
     * Same role as fileIndex for snooze/done files; it is not persisted, and clearSnoozeMessages
     * resets it to 0 before each snooze pass.
     */
    public int snoozeFileIndex = 0;
    /**
     * -1 means no upper id bound, so the snooze query starts at the newest row; nothing in this
     * class assigns it another value.
     */
    public int snoozeCursorPosition = -1;
    /**
     * Id bound loaded from preferences, where -1 means no saved position; processFolderMessages
     * starts each folder pass from it but advances only a local copy.
     */
    public int cursorPosition = -1;
    /**
     * Restored count; each folder pass resets messagesCount to this value before counting its own
     * rows.
     */
    public int savedMessagesCount = 0;
    public MailAccount account;
    public int messagesCount = 0;
    /**
     * Sum of local batch file sizes added by writeLocalBatch; snooze files are not counted.
     * Reported at the end of exportMessages.
     */
    public int bytesWritten = 0;
    /**
     * Static, so it is shared by every exporter instance and collects the uid of each message
     * exported by either cursor method.
     */
    public static Set<String> exportedUids = new HashSet<>();
    /**
     * Static across instances; exportMessages adds each run's fileIndex (a file count), and
     * postProgress adds it to the current fileIndex.
     */
    public static int totalMessagesExported;
    public static boolean running = false;
    /**
     * Column order is a contract: populateMessage, buildBody and the cursor exporters read by
     * position (0 subject, 1 preview, 2 sender, 3 uid, 4 flags, 5–8 address lists, 9 internal
     * date, 10–14 boolean flags, 15 importance, 16–17 gid, 18 html, 19 text, 20 mime type, 21
     * snooze date, 22 done, 23–24 schedule send, 25 and 28 message id, 26 folder name, 27 folder
     * type). Inserting or reordering a column shifts every index after it.
     */
    public static String messageColumns =
    "m.subject, m.preview, m.sender_list, m.uId, m.flags, m.to_list, m.cc_list,"
            + "m.bcc_list, m.reply_to_list, m.internal_date, m.deleted,"
            + "m.read, m.flagged, m.answered, m.forwarded, m.importance, m.gid, m.is_gid_msg,"
            + " m.html_content, m.text_content, m.mime_type, m.snooze_date, m.done, m.schedule_send_date,"
            + " m.schedule_send_fails, m.id, f.name, f.folder_type, m.id";

    public static String attachmentColumns = "a.id, a.size, a.name, a.mime_type, a.store_data, a.content_uri,"
            + " a.content_id, a.content_disposition, a.method, a.encoding";

    public static void setRunning(boolean running) {
        LocalMessageExporter.running = running;
    }

    public static boolean isRunning() {
        return running;
    }

    /**
     * Depth-first: children are removed before their directory, because File.delete only removes
     * empty directories; a path that does not exist is left alone.
     */
    public void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.exists()) {
            if (fileOrDirectory.isDirectory()) {
                for (File child : fileOrDirectory.listFiles()) {
                    if (child.isDirectory()) {
                        deleteRecursive(child);
                    } else {
                        child.delete();
                    }
                }
            }
            fileOrDirectory.delete();
        }
    }

    /**
     * initDatabase must run first, since setStorageProvider and open both dereference the database
     * field it creates.
     */
    public LocalMessageExporter(MailAccount account, Application application) throws MessagingException {
        initDatabase(application, account.getOldDmUid());
        this.app = application;
        application.getContentResolver();
        database.setStorageProvider(account.getLocalStorageProvider());
        this.account = account;
        this.accountUuid = account.getOldDmUid();
        database.open();
    }

    /**
     * Serializes the whole MIME message into memory and decodes the bytes with the platform
     * default charset; any failure is passed to Blue.notifyException and null is returned.
     */
    public static String messageToString(MessageItem messageItem) {
        String str = null;
        try {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            try {
                messageItem.writeTo(byteArrayOutputStream);
                byteArrayOutputStream.close();
                str = new String(byteArrayOutputStream.toByteArray());
            } catch (Throwable e) {
                byteArrayOutputStream.close();
                throw e;
            }
        } catch (Exception e2) {
            Blue.notifyException(e2, null);
        }
        return str;
    }

    /**
     * These static accessors let the anonymous DatabaseOperation classes in processFolderMessages
     * and processSnoozeMessages read and update this instance through LocalMessageExporter.this.
     */
    public static int getCursorPosition(LocalMessageExporter exporter) {
        return exporter.cursorPosition;
    }

    /**
     * Returns the new running total after adding.
     */
    public static int addBytesWritten(LocalMessageExporter exporter, int bytesWritten) {
        exporter.bytesWritten += bytesWritten;
        return exporter.bytesWritten;
    }

    public static int getSnoozeCursorPosition(LocalMessageExporter exporter) {
        return exporter.snoozeCursorPosition;
    }

    public static int exportSnoozeCursorBatch(LocalMessageExporter exporter, Cursor cursor) {
        return exporter.exportSnoozeCursor(cursor);
    }

    public static int exportLocalCursorBatch(LocalMessageExporter exporter, Cursor cursor) {
        return exporter.exportLocalCursor(cursor);
    }

    public static void saveProgress(LocalMessageExporter exporter, BluePreferences bluePreferences, int id, String pathType) {
        exporter.saveState(bluePreferences, id, pathType);
    }

    public static int getMessagesCount(LocalMessageExporter exporter) {
        return exporter.messagesCount;
    }

    public static int getSavedMessagesCount(LocalMessageExporter exporter) {
        return exporter.savedMessagesCount;
    }

    /**
     * Returns the value just stored, not the previous count.
     */
    public static int setMessagesCount(LocalMessageExporter exporter, int messagesCount) {
        exporter.messagesCount = messagesCount;
        return messagesCount;
    }

    /**
     * Fills header fields and flags from columns 0–17 of the row; the body is left to buildBody. A
     * MessagingException from any setter stops filling, and the partly filled item is still
     * returned.
     */
    public MessageItem populateMessage(Cursor cursor, MessageItem messageItem) {
        try {
            String string = cursor.getString(0);
            messageItem.setSubject(string == null ? "" : string);
            // Only the first sender becomes From; an empty sender list leaves From unset.
            Address[] parseAddressList = AddressUtil.parseAddressList(cursor.getString(2));
            if (parseAddressList.length > 0) {
                messageItem.setFrom(parseAddressList[0]);
            }
            messageItem.setUid(cursor.getString(3));
            // The flags column holds comma-separated MessageFlag names, e.g. "SEEN,FLAGGED" sets
            // both; a name that is not a constant makes valueOf throw and is skipped.
            String flags = cursor.getString(4);
            if (flags != null && flags.length() > 0) {
                for (String valueOf : flags.split(",")) {
                    try {
                        messageItem.setFlag(MessageFlag.valueOf(valueOf), true);
                    } catch (Exception e) {
                        if (!"X_BAD_FLAG".equals(valueOf)) {
                            String unparsedFlag = "Unable to parse flag " + valueOf;
                        }
                    }
                }
            }
            messageItem.setRecipients(MessageItem.RecipientType.TO, AddressUtil.parseAddressList(cursor.getString(5)));
            messageItem.setRecipients(MessageItem.RecipientType.CC, AddressUtil.parseAddressList(cursor.getString(6)));
            messageItem.setRecipients(MessageItem.RecipientType.BCC, AddressUtil.parseAddressList(cursor.getString(7)));
            messageItem.setReplyTo(AddressUtil.parseAddressList(cursor.getString(8)));
            messageItem.setInternalDate(new Date(cursor.getLong(9)));
            // These five column flags are applied after the parsed list, so they win: flags "SEEN"
            // with read=0 ends with SEEN cleared.
            boolean deleted = cursor.getInt(10) == 1;
            boolean seen = cursor.getInt(11) == 1;
            boolean flagged = cursor.getInt(12) == 1;
            boolean answered = cursor.getInt(13) == 1;
            boolean forwarded = cursor.getInt(14) == 1;
            messageItem.setFlag(MessageFlag.DELETED, deleted);
            messageItem.setFlag(MessageFlag.SEEN, seen);
            messageItem.setFlag(MessageFlag.FLAGGED, flagged);
            messageItem.setFlag(MessageFlag.ANSWERED, answered);
            messageItem.setFlag(MessageFlag.FORWARDED, forwarded);
            messageItem.setImportance(cursor.getInt(15));
            messageItem.setGid(cursor.getString(16));
            messageItem.setGidMessage(cursor.getInt(17) == 1);
        } catch (MessagingException e2) {
        }
        return messageItem;
    }

    /**
     * Fetches the stored rules for the account's email; on JSONException it reports the failure
     * and returns null, and putting null into a JSONObject removes the key, so "block_list" is
     * then absent from the result.
     */
    public final JSONArray getBlockListJson() {
        try {
            return RulesDatabase.getInstance().getRulesAsJson(account.getEmail());
        } catch (JSONException e) {
            AnalyticsLogger.reportDm2MigrationBlockListFailed(e);
            return null;
        }
    }

    /**
     * Runs the full export and returns
     * {"local_messages":{fileCount,rootDir},"snooze_messages":{fileCount,rootDir},"block_list":[...]}.
     * Any exception instead adds an "error" object holding message and stackTrace to the same
     * result, which may already hold keys put before the failure.
     */
    public JSONObject exportMessages() {
        JSONObject jSONObject = new JSONObject();
        try {
            AnalyticsLogger.reportDm2AccountDbMessagesStarted(account.getEmail());
            JSONObject jSONObject2 = new JSONObject();
            JSONObject jSONObject3 = new JSONObject();
            // Start time used to report the run's duration.
            long timeInMillis = Calendar.getInstance().getTimeInMillis();

            BluePreferences prefs = BluePreferences.getInstance();
            // Drafts folder name is read under the old uid key and defaults to "Drafts" when
            // unset.
            String draftsFolderName = prefs.getSharedPreferences().getString(account.getOldDmUid() + ".draftsFolderName", "Drafts");

            boolean isPop = false;
            HostSettings hostSettings;
            // POP is detected from the store URI's protocol prefix, e.g. "pop3" gives true; an
            // empty URI or a null parse result takes the non-POP path.
            if (!StringUtils.isEmpty(account.getStoreUri()) && (hostSettings = Store.parse(account.getStoreUri())) != null) {
                isPop = hostSettings.protocol.toLowerCase().startsWith("pop");
            }

            String outboxFolderName = "BLUE_INTERNAL_OUTBOX";

            // Must run before the -1 check, which tests the position it loads.
            loadSavedState(prefs);

            // With no saved position, earlier local batch files are deleted and numbering restarts
            // at 0; with a saved position, the files stay and numbering continues from the saved
            // fileIndex.
            if (cursorPosition == -1) {
                clearLocalMessages(AppContext.getContext());
            }

            // POP does one pass over all folders with no uid filter, and only that pass persists
            // progress, since saveState ignores a non-null folder. Otherwise drafts (limited to
            // BLUE_LOCAL uids), then every outbox row, are appended to the same local files,
            // followed by the snooze pass.
            if (isPop) {
                AnalyticsLogger.reportDm2AccountFolderStarted(account.getEmail(), null, true);
                processFolderMessages(null, false);
                AnalyticsLogger.reportDm2AccountFolderFinished(account.getEmail(), null, true, messagesCount);
            } else {
                AnalyticsLogger.reportDm2AccountFolderStarted(account.getEmail(), draftsFolderName, false);
                processFolderMessages(draftsFolderName, true);
                AnalyticsLogger.reportDm2AccountFolderFinished(account.getEmail(), draftsFolderName, false, messagesCount);

                AnalyticsLogger.reportDm2AccountFolderStarted(account.getEmail(), outboxFolderName, false);
                processFolderMessages(outboxFolderName, false);
                AnalyticsLogger.reportDm2AccountFolderFinished(account.getEmail(), outboxFolderName, false, messagesCount);

                // Snooze files are rebuilt from scratch each run because their position is not
                // saved.
                clearSnoozeMessages(AppContext.getContext());

                processSnoozeMessages();
            }

            // rootDir is the app files directory itself; readers find the files at
            // LocalMessages/<uuid>/1..fileCount and SnoozeDoneMessages/<uuid>/1..fileCount.
            jSONObject2.put("fileCount", fileIndex);
            jSONObject2.put("rootDir", AppContext.getContext().getFilesDir());

            jSONObject3.put("fileCount", snoozeFileIndex);
            jSONObject3.put("rootDir", AppContext.getContext().getFilesDir());

            jSONObject.put("local_messages", jSONObject2);
            jSONObject.put("snooze_messages", jSONObject3);
            jSONObject.put("block_list", getBlockListJson());

            // Adds a file count, which postProgress later combines with the next run's fileIndex.
            totalMessagesExported += fileIndex;
            long now = Calendar.getInstance().getTimeInMillis();
            long duration = now - timeInMillis;

            // Serialized only to measure the summary's length for the finish report.
            String result = jSONObject.toString();
            int length = result.length();

            AnalyticsLogger.reportDm2AccountDbMessagesFinished(account.getEmail(), duration, bytesWritten, fileIndex, length);

            return jSONObject;

        } catch (Exception e) {
            AnalyticsLogger.reportDm2MigrationDbException(e, account.getEmail());
            JSONObject jSONObject3 = new JSONObject();
            try {
                jSONObject3.put("message", e.getMessage());
                StringWriter stringWriter = new StringWriter();
                e.printStackTrace(new PrintWriter(stringWriter));
                jSONObject3.put("stackTrace", stringWriter.toString());
                jSONObject.put("error", jSONObject3);
            } catch (JSONException e2) {
            }
            return jSONObject;
        }
    }

    /**
     * Quoted-printable body built from bodyText, used by buildBody for text/plain parts.
     */
    public static class TextFileBody extends QuotedPrintableBody {
        public TextFileBody(String bodyText, String bodyCanonicalText) {
            super(bodyText);
        }
    }

    /**
     * Pages through one folder (or all folders when folder is null) inside a database operation,
     * writing batches and saving progress after each page, until a query returns no rows.
     */
    public final void processFolderMessages(final String folder, final boolean isOutboxEvent) throws HeaderException {
        AnalyticsLogger.reportDm2MigrationBeforeDb();
        final BluePreferences prefs = BluePreferences.getInstance(AppContext.getContext());
        this.database.perform(false, new DatabaseHelper.DatabaseOperation<Object>() {
            @Override
            public Object execute(SQLiteDatabase db) throws DatabaseHelper.DatabaseException, HeaderException {
                AnalyticsLogger.reportDm2MigrationAfterDb();
                // Resetting here means the count reported after a pass is the saved count plus
                // that pass's rows, not a running total across passes.
                setMessagesCount(LocalMessageExporter.this, getSavedMessagesCount(LocalMessageExporter.this));

                Cursor cursor = null;
                try {
                    // Starts from the loaded field; only this local copy advances between pages.
                    int cursorPosition = getCursorPosition(LocalMessageExporter.this);
                    do {
                        UiUtils.closeQuietly(cursor);
                        // Closes the previous page's cursor before replacing it.
                        cursor = db.rawQuery(LocalMessageExporter.this.buildLocalQuery(folder, isOutboxEvent, cursorPosition), null);
                        // Returns the smallest id of the page, since rows come id DESC, and that
                        // id becomes the exclusive upper bound of the next query: a page of ids
                        // 900..751 returns 751, so the next query uses m.id<751.
                        cursorPosition = exportLocalCursorBatch(LocalMessageExporter.this, cursor);
                        // Saved after every page; an empty final page returns 0, and that is the
                        // last value saved before the loop stops.
                        saveProgress(LocalMessageExporter.this, prefs, cursorPosition, folder);
                    } while (cursor.getCount() > 0);
                } catch (Exception e) {
                    // An exception ends the whole pass; remaining rows of that folder are not
                    // exported.
                    AnalyticsLogger.logDm2MigrationDbException(e, account.getEmail(), folder);
                } finally {
                    UiUtils.closeQuietly(cursor);
                }
                return null;
            }
        });
    }

    /**
     * Keys are the account uuid plus a suffix and match saveState; the defaults 0, -1 and 0
     * describe a fresh run.
     */
    public final void loadSavedState(BluePreferences prefs) {
        String accountUuid = account.getUuid();
        fileIndex = prefs.getSharedPreferences().getInt(accountUuid + ".savedFileIndex", 0);
        cursorPosition = prefs.getSharedPreferences().getInt(accountUuid + ".savedCursorPosition", -1);
        savedMessagesCount = prefs.getSharedPreferences().getInt(accountUuid + ".savedMessagesCount", 0);
        if (fileIndex > 0) {
            AnalyticsLogger.reportDm2MigrationSavedPosition(account.getEmail(), fileIndex, cursorPosition);
        }
    }

    /**
     * Same paging as processFolderMessages, starting from snoozeCursorPosition, but it neither
     * resets messagesCount nor saves progress.
     */
    public final void processSnoozeMessages() throws HeaderException {
        try {
            final Semaphore semaphore = new Semaphore(1);
            this.database.perform(false, new DatabaseHelper.DatabaseOperation<Object>() {
                @Override
                public Object execute(SQLiteDatabase db) throws DatabaseHelper.DatabaseException, HeaderException {
                    AnalyticsLogger.reportDm2MigrationAfterDb();
                    Cursor cursor = null;
                    try {
                        int cursorPosition = getSnoozeCursorPosition(LocalMessageExporter.this);
                        while (true) {
                            UiUtils.closeQuietly(cursor);
                            cursor = db.rawQuery(LocalMessageExporter.this.buildSnoozeQuery(cursorPosition), null);
                            cursorPosition = exportSnoozeCursorBatch(LocalMessageExporter.this, cursor);
                            if (cursor.getCount() <= 0) {
                                break;
                            }
                        }
                    } catch (Exception e) {
                        AnalyticsLogger.logDm2MigrationDbException(e, account.getEmail(), null);
                    } finally {
                        UiUtils.closeQuietly(cursor);
                    }
                    return null;
                }
            });
            semaphore.acquire();
            semaphore.release();
        } catch (DatabaseHelper.DatabaseException e) {
        } catch (InterruptedException e2) {
        }
    }

    /**
     * Persists only when no folder is given, i.e. the POP pass; apply() commits the edit
     * asynchronously.
     */
    public final void saveState(BluePreferences bluePreferences, int nextCursorPosition, String str) {
        if (str == null) {
            String accountUuid = this.account.getUuid();
            SharedPreferences.Editor edit = bluePreferences.getSharedPreferences().edit();
            edit.putInt(accountUuid + ".savedFileIndex", this.fileIndex);
            edit.putInt(accountUuid + ".savedCursorPosition", nextCursorPosition);
            edit.putInt(accountUuid + ".savedMessagesCount", this.messagesCount);
            edit.apply();
        }
    }

    /**
     * Progress is linear up to 50 and grows at a third of the rate beyond it: fileIndex 20 with
     * totalMessagesExported 80 gives 100, posted as 50 + 50/3 = 66.
     */
    public final void postProgress() {
        int i = fileIndex + totalMessagesExported;
        if (i > 50) {
            i = 50 + ((i - 50) / 3);
        }
        EventBus.getDefault().post(new ExportProgressEvent(i));
    }

    /**
     * Gives DatabaseHelper schema version 107; onCreate creates no tables.
     */
    public class DatabaseCallback implements DatabaseHelper.SchemaCallback {
        @Override
        public void onCreate(SQLiteDatabase sQLiteDatabase) {
        }

        @Override
        public int getVersion() {
            return 107;
        }
    }

    public void initDatabase(Application application, String str) {
        this.database = new DatabaseHelper(application, str, new DatabaseCallback());
    }

    /**
     * Writes the HTML to LocalHTML/<uuid>/<name>, overwriting any file of that name, and returns
     * its path; returns null when the HTML is null or the write fails.
     */
    public final String writeHtmlBody(String str, String str2) {
        if (str == null) {
            return null;
        }
        File htmlFile = getHtmlFile(str2);
        FileWriter fileWriter = null;
        try {
            fileWriter = new FileWriter(htmlFile);
            fileWriter.write(str);
            return htmlFile.getPath();
        } catch (IOException e) {
            return null;
        } finally {
            if (fileWriter != null) {
                try {
                    fileWriter.flush();
                    fileWriter.close();
                } catch (IOException e2) {
                }
            }
        }
    }

    /**
     * Streams the list as one JSON array into a new file named by the incremented fileIndex, adds
     * the file size to bytesWritten and posts progress.
     */
    public final void writeLocalBatch(Context context, List<MigrationLocalMessage> list) {
        try {
            // Incremented before getLocalBatchFile so the file takes the new number; a later
            // failure still leaves it incremented.
            this.fileIndex++;
            Gson jSONSerializer = new Gson();
            File localBatchFile = getLocalBatchFile(context);
            JsonWriter jsonWriter = new JsonWriter(new FileWriter(localBatchFile));
            try {
                jsonWriter.beginArray();
                int size = list.size();
                for (int i = 0; i < size; i++) {
                    try {
                        // A message that fails to serialize is logged with its position and
                        // skipped; the array is still closed.
                        jSONSerializer.toJson(list.get(i), MigrationLocalMessage.class, jsonWriter);
                    } catch (Exception e) {
                        AnalyticsLogger.reportDm2MigrationLocalWriteFailure(e, account.getEmail(), fileIndex, i, list.get(i).toString(), size);
                    }
                }
                jsonWriter.endArray();
                jsonWriter.flush();
            } finally {
                jsonWriter.close();
            }
            if (localBatchFile != null) {
                // File length is cast to int before adding.
                addBytesWritten(this, (int) localBatchFile.length());
            }
            postProgress();
        } catch (Exception e2) {
            AnalyticsLogger.logDm2MigrationWriteMessagesException(e2, account.getEmail());
        }
    }

    /**
     * Mirrors writeLocalBatch with snoozeFileIndex and the snooze directory, but does not add to
     * bytesWritten.
     */
    public final void writeSnoozeBatch(Context context, List<MigrationLocalMessage> list) {
        try {
            this.snoozeFileIndex++;
            Gson jSONSerializer = new Gson();
            File snoozeBatchFile = getSnoozeBatchFile(context);
            JsonWriter jsonWriter = new JsonWriter(new FileWriter(snoozeBatchFile));
            try {
                jsonWriter.beginArray();
                int size = list.size();
                for (int i = 0; i < size; i++) {
                    try {
                        jSONSerializer.toJson(list.get(i), MigrationLocalMessage.class, jsonWriter);
                    } catch (Exception e) {
                        AnalyticsLogger.reportDm2MigrationLocalWriteFailure(e, account.getEmail(), snoozeFileIndex, i, list.get(i).toString(), size);
                    }
                }
                jsonWriter.endArray();
                jsonWriter.flush();
            } finally {
                jsonWriter.close();
            }
            if (snoozeBatchFile != null) {
                snoozeBatchFile.length();
            }
            postProgress();
        } catch (Exception e2) {
            AnalyticsLogger.logDm2MigrationWriteMessagesException(e2, account.getEmail());
        }
    }

    /**
     * Deletes the account's local batch directory and restarts numbering; exceptions are
     * swallowed.
     */
    public final void clearLocalMessages(Context context) {
        try {
            File localMessagesDir = getLocalMessagesDir(context);
            if (localMessagesDir.exists()) {
                deleteRecursive(localMessagesDir);
            }
            fileIndex = 0;
        } catch (Exception e) {
        }
    }

    public final void clearSnoozeMessages(Context context) {
        try {
            File snoozeDir = getSnoozeDir(context);
            if (snoozeDir.exists()) {
                deleteRecursive(snoozeDir);
            }
            snoozeFileIndex = 0;
        } catch (Exception e) {
        }
    }

    /**
     * Creates LocalHTML and then the per-account subdirectory, one mkdir per level.
     */
    public final File getLocalHtmlDir() {
        File file = new File(AppContext.getContext().getFilesDir(), "LocalHTML");
        if (!file.exists()) {
            file.mkdir();
        }
        File file2 = new File(file, account.getUuid());
        if (!file2.exists()) {
            file2.mkdir();
        }
        return file2;
    }

    /**
     * Creates LocalMessages/<uuid> level by level and returns it.
     */
    public final File getLocalMessagesDir(Context context) {
        File file = new File(context.getFilesDir(), "LocalMessages");
        if (!file.exists()) {
            file.mkdir();
        }
        File file2 = new File(file, account.getUuid());
        if (!file2.exists()) {
            file2.mkdir();
        }
        return file2;
    }

    /**
     * Creates SnoozeDoneMessages/<uuid> level by level and returns it.
     */
    public final File getSnoozeDir(Context context) {
        File file = new File(context.getFilesDir(), "SnoozeDoneMessages");
        if (!file.exists()) {
            file.mkdir();
        }
        File file2 = new File(file, account.getUuid());
        if (!file2.exists()) {
            file2.mkdir();
        }
        return file2;
    }

    /**
     * File name is the current fileIndex, so callers must increment it first.
     */
    public final File getLocalBatchFile(Context context) {
        return new File(getLocalMessagesDir(context), String.valueOf(this.fileIndex));
    }

    public final File getSnoozeBatchFile(Context context) {
        return new File(getSnoozeDir(context), String.valueOf(this.snoozeFileIndex));
    }

    /**
     * Attachment body for message-typed attachments; it accepts only the four standard transfer
     * encodings and writes itself through BodyWriter.
     */
    public static class UriCompositeBody extends LocalStore.UriDataSource implements Syncable {
        public UriCompositeBody(Uri uri, Application application) {
            super(uri, application);
        }

        @Override
        public void setTransferEncoding(String str) throws MessagingException {
            // Accepted case-insensitively; any other value throws.
            if ("7bit".equalsIgnoreCase(str) || "8bit".equalsIgnoreCase(str) || "base64".equalsIgnoreCase(str) || "quoted-printable".equalsIgnoreCase(str)) {
                this.encoding = str;
                return;
            }
            throw new MessagingException("Incompatible content-transfer-encoding applied to a CompositeBody");
        }

        @Override
        public void writeTo(OutputStream outputStream) throws IOException, MessagingException {
            BodyWriter.INSTANCE.writeBody(this, outputStream);
        }

        @Override
        public void sync() throws MessagingException {
        }
    }

    /**
     * Builds one page query, e.g. folder "Drafts", isOutboxEvent true, lastMessageId 500 gives
     * "...where m.uid IS NOT NULL AND m.deleted=0 AND m.id<500 AND name='Drafts' AND uid like
     * "BLUE_LOCAL:%" ORDER BY m.id DESC LIMIT 150".
     */
    public String buildLocalQuery(String folder, boolean isOutboxEvent, int lastMessageId) {
        String query = "SELECT " + messageColumns + " FROM messages m"
                + " LEFT JOIN  folders f ON m.folder_id = f.id ";
        String where = "where m.uid IS NOT NULL AND m.deleted=0";
        if (lastMessageId != -1) {
            where = where + " AND m.id<" + lastMessageId;
        }
        if (!StringUtils.isEmpty(folder)) {
            where = where + " AND name='" + folder.replace("'", "''") + "'";
        }
        if (isOutboxEvent) {
            where = where + " AND uid like \"BLUE_LOCAL:%\"";
        }
        // Descending ids with LIMIT 150 give the page size that the id bound walks through.
        return query + where + " ORDER BY m.id DESC LIMIT 150";
    }

    /**
     * Selects rows with a nonzero snooze date or done=1; unlike buildLocalQuery it has no deleted
     * filter.
     */
    public String buildSnoozeQuery(int lastMessageId) {
        String query = "SELECT " + messageColumns + " FROM messages m"
                + " LEFT JOIN  folders f ON m.folder_id = f.id ";
        String where = "where m.uid IS NOT NULL AND (m.snooze_date != 0 OR m.done = 1)";
        if (lastMessageId != -1) {
            where = where + " AND m.id<" + lastMessageId;
        }
        return query + where + " ORDER BY m.id DESC LIMIT 150";
    }

    public final File getHtmlFile(String str) {
        return new File(getLocalHtmlDir(), str);
    }

    /**
     * Rebuilds the MIME body of each message from the current message row and its attachment rows.
     */
    public void buildBody(MessageItem[] messageItemArr, FetchItemList fetchItemList, Cursor cursor) throws MessagingException {
        // Runs only when BODY is requested; both cursor exporters add it.
        try {
            if (fetchItemList.contains(FetchItemList.FetchItem.BODY)) {
                // Starts as the message cursor and is later replaced by the attachment cursor for
                // the same message.
                Cursor cursor2 = cursor;
                for (MessageItem messageItem : messageItemArr) {
                    LocalStore.MessageRecord localMessage = (LocalStore.MessageRecord) messageItem;
                    if (localMessage != null) {
                        ItemList itemList = new ItemList();
                        itemList.setSubType("mixed");
                        String html = null;
                        try {
                            html = cursor2.getString(18);
                            // From here html holds the written file's path, or null when the
                            // column was null or the write failed, and the html parts below carry
                            // that value.
                            html = writeHtmlBody(html, messageItem.getUid());
                            String text = cursor2.getString(19);
                            String mimeType = cursor2.getString(20);
                            // For a non-multipart type, text/plain uses the text column, text/html
                            // uses html, and any other type prefers text and falls back to html.
                            if (mimeType == null || !mimeType.toLowerCase(Locale.US).startsWith("multipart/")) {
                                QuotedPrintableBody textFileBody;
                                if (mimeType == null || !mimeType.equalsIgnoreCase("text/plain")) {
                                    if (mimeType == null || !mimeType.equalsIgnoreCase("text/html")) {
                                        if (text != null) {
                                            textFileBody = new TextFileBody(text, html);
                                            itemList.addBodyPart(new MessagePart(textFileBody, "text/plain"));
                                        } else if (html != null) {
                                            textFileBody = new QuotedPrintableBody(html);
                                            itemList.addBodyPart(new MessagePart(textFileBody, "text/html"));
                                        }
                                    } else if (html != null) {
                                        textFileBody = new QuotedPrintableBody(html);
                                        itemList.addBodyPart(new MessagePart(textFileBody, "text/html"));
                                    }
                                } else if (text != null) {
                                    textFileBody = new TextFileBody(text, html);
                                    itemList.addBodyPart(new MessagePart(textFileBody, "text/plain"));
                                }
                            } else {
                                // The container takes the declared subtype, e.g.
                                // "multipart/related" gives "related".
                                itemList.setSubType(mimeType.toLowerCase(Locale.US).replaceFirst("^multipart/", ""));
                                if (text != null) {
                                    QuotedPrintableBody textFileBody2 = new TextFileBody(text, html);
                                    itemList.addBodyPart(new MessagePart(textFileBody2, "text/plain"));
                                }
                                // The HTML part is skipped for accounts set to the TEXT message
                                // format.
                                if (this.account.getMessageFormat() != MailAccount.MessageFormat2.TEXT) {
                                    if (html != null) {
                                        QuotedPrintableBody body = new QuotedPrintableBody(html);
                                        itemList.addBodyPart(new MessagePart(body, "text/html"));
                                    }
                                    // When both parts exist and the type was not already
                                    // alternative, the container is marked alternative and nested
                                    // inside a new outer container.
                                    if (!(text == null || html == null || mimeType.equalsIgnoreCase("multipart/alternative"))) {
                                        itemList.setSubType("alternative");
                                        ItemList itemList2 = new ItemList();
                                        try {
                                            itemList2.addBodyPart(new MessagePart(itemList));
                                        } catch (Exception e) {
                                        }
                                        itemList = itemList2;
                                    }
                                }
                            }
                        } catch (Exception e2) {
                        }
                        try {
                            // Column 25 is the message id used to fetch its attachment rows.
                            long messageId = cursor2.getLong(25);
                            cursor2 = database.queryAttachments(messageId);
                            List<MessagePart> arrayList = new ArrayList<>();
                            List<MessagePart> arrayList2 = new ArrayList<>();
                            while (cursor2.moveToNext()) {
                                long id = cursor2.getLong(0);
                                int size = cursor2.getInt(1);
                                String name = cursor2.getString(2);
                                String mimeType = cursor2.getString(3);
                                String storeData = cursor2.getString(4);
                                cursor2.getString(5);
                                String contentId = cursor2.getString(6);
                                String disposition = cursor2.getString(7);
                                String string8 = cursor2.getString(8);
                                String fileName = cursor2.getString(9);
                                // An empty file name is replaced by a name guessed from the MIME
                                // type.
                                if (StringUtils.isEmpty(fileName)) {
                                    fileName = MimeUtility.guessFileName(mimeType);
                                }
                                // Inline only for exactly "inline" (case-sensitive); a null
                                // disposition becomes "attachment".
                                boolean inline = disposition != null && "inline".equals(disposition);
                                if (disposition == null) {
                                    disposition = "attachment";
                                }
                                // "--empty--" marks parts that get no Content-Disposition header
                                boolean noDisposition = "--empty--".equals(disposition);
                                // Uses accountUuid unless this exporter is a MessageSearchQuery,
                                // which supplies its own account key.
                                String accountKey = this instanceof MessageSearchQuery ? String.valueOf(((MessageSearchQuery) this).accountKey) : accountUuid;
                                String absolutePath = AttachmentProvider.getAttachmentFile(accountKey, String.valueOf(id), this instanceof MessageSearchQuery).getAbsolutePath();
                                // Message-typed attachments get UriCompositeBody; all others get a
                                // plain UriDataSource over the attachment file.
                                LocalStore.UriDataSource uriDataSource = absolutePath != null ? MimeUtil.isMessage(mimeType) ? new UriCompositeBody(Uri.parse(absolutePath), app) : new LocalStore.UriDataSource(Uri.parse(absolutePath), app, true) : null;
                                MessagePart bodyPartBase = new LocalStore.IdBodyPart(uriDataSource, id);
                                bodyPartBase.setFileName(fileName);
                                if (!StringUtils.isEmpty(contentId)) {
                                    bodyPartBase.setHeader("Content-ID", contentId);
                                }
                                if (!StringUtils.isEmpty(mimeType)) {
                                    bodyPartBase.setHeader("Content-Type", mimeType);
                                }
                                if (inline) {
                                    // embed's result decides whether the part stays inline; false
                                    // moves it to the regular attachment list.
                                    inline = InlineAttachments.embed(bodyPartBase, html);
                                }
                                if (!StringUtils.isEmpty(string8)) {
                                    // e.g. type "text/calendar" with value "X" becomes
                                    // "text/calendar; method=X", which replaces the earlier
                                    // Content-Type below.
                                    mimeType = mimeType + "; method=" + string8;
                                }
                                if (name != null) {
                                    bodyPartBase.setHeader("Content-Type", String.format("%s; name=\"%s\"", mimeType, name));
                                    if (inline) {
                                        bodyPartBase.setHeader("Content-Disposition", String.format("%s; filename=\"%s\"", disposition, name));
                                    } else if (!noDisposition) {
                                        // e.g. "attachment; filename=\"a.pdf\"; size=1200"; the
                                        // "--empty--" marker suppresses this header.
                                        bodyPartBase.setHeader("Content-Disposition", String.format("%s; filename=\"%s\"; size=%d", disposition, name, Integer.valueOf(size)));
                                    }
                                } else {
                                    bodyPartBase.setHeader("Content-Type", mimeType);
                                    if (!noDisposition) {
                                        bodyPartBase.setHeader("Content-Disposition", String.format("%s; size=%d", disposition, Integer.valueOf(size)));
                                    }
                                }
                                // X-Attachment-Id keeps the raw id, while Content-ID gets angle
                                // brackets: "abc" becomes "<abc>".
                                if (contentId != null) {
                                    bodyPartBase.setHeader("X-Attachment-Id", contentId);
                                    if (!contentId.startsWith("<")) {
                                        contentId = "<" + contentId;
                                    }
                                    if (!contentId.endsWith(">")) {
                                        contentId = contentId + ">";
                                    }
                                }
                                // Overwrites the earlier Content-ID, and is set even when
                                // contentId is null.
                                bodyPartBase.setHeader("Content-ID", contentId);
                                bodyPartBase.setHeader("X-Android-Attachment-StoreData", storeData);
                                if (inline) {
                                    arrayList.add(bodyPartBase);
                                } else {
                                    arrayList2.add(bodyPartBase);
                                }
                            }
                            // Inline parts turn the container into multipart/related; when regular
                            // attachments also exist it is nested in a new container, and the
                            // regular parts are appended after it.
                            if (arrayList.size() > 0) {
                                itemList.setSubType("related");
                                for (MessagePart part : arrayList) {
                                    itemList.addBodyPart(part);
                                }
                                if (arrayList2.size() > 0) {
                                    ItemList itemList2 = new ItemList();
                                    itemList2.addBodyPart(new MessagePart(itemList));
                                    itemList = itemList2;
                                }
                            }
                            if (arrayList2.size() > 0) {
                                for (MessagePart part : arrayList2) {
                                    itemList.addBodyPart(part);
                                }
                            }
                        } finally {
                            UiUtils.closeQuietly(cursor2);
                        }
                        // No parts gives an empty text/plain body; a single part that is not an
                        // attachment is unwrapped into the message; anything else keeps the
                        // container.
                        int bodyPartCount = itemList.getBodyPartCount();
                        if (bodyPartCount == 0) {
                            localMessage.setHeader("Content-Type", "text/plain");
                            localMessage.setBody(new QuotedPrintableBody(""));
                        } else if (itemList.getBodyPartCount() == 1 && !(itemList.getBodyPart(0) instanceof LocalStore.IdBodyPart)) {
                            CallbackTask bodyPart = itemList.getBodyPart(0);
                            localMessage.setHeader("Content-Type", bodyPart.getContentType());
                            localMessage.setBody(bodyPart.getBody());
                        } else {
                            localMessage.setBody(itemList);
                        }
                    }
                }
            }
        } catch (MessagingException e3) {
            // Rethrown as DatabaseException so it can pass through DatabaseOperation.
            throw new DatabaseHelper.DatabaseException(e3);
        }
    }

    /**
     * Writes the snoozed and done messages of the cursor into batch files and returns the id of the last message read.
     */
    public final int exportSnoozeCursor(Cursor cursor) {
        // Per-page state only; messages left in batch are written after the loop.
        List<MigrationLocalMessage> batch = new ArrayList<>();
        cursor.moveToFirst();
        long batchBytes = 0;
        int lastId = 0;
        while (!cursor.isAfterLast()) {
            try {
                // Each row gets a fresh message record from the remote store, filled from the
                // row's columns.
                MessageItem messageItemPopulateMessage = populateMessage(cursor, account.getRemoteStore().new MessageRecord());
                FetchItemList fetchItemList = new FetchItemList();
                fetchItemList.add(FetchItemList.FetchItem.BODY);
                buildBody(new MessageItem[]{messageItemPopulateMessage}, fetchItemList, cursor);
                String strMessageToString = messageToString(messageItemPopulateMessage);
                // Column 26 is the folder name, 27 the folder type, 21–24 the snooze, done and
                // schedule fields, and 1 the preview.
                MigrationLocalMessage migrationLocalMessage = new MigrationLocalMessage(strMessageToString, cursor.getString(26), messageItemPopulateMessage.getUid(), cursor.getInt(12) == 1, cursor.getInt(11) == 1, cursor.getLong(21), cursor.getLong(9), cursor.getInt(22) == 1, cursor.getLong(23), cursor.getInt(24), cursor.getInt(27), cursor.getString(1));
                // Column 28 is m.id; with descending order the last row read leaves the page's
                // smallest id here.
                lastId = cursor.getInt(28);
                this.messagesCount++;
                // Size estimate is the MIME text length plus 300 for JSON overhead; a null text
                // makes this throw, so the row is logged and skipped.
                long messageSize = strMessageToString.length() + 300L;
                long batchCount = batch.size();
                boolean addedAlone = false;
                // A batch file holds at most 50 messages or about 5 MB
                if (batchBytes + messageSize > 5242880L || batchCount >= 50L) {
                    // Example: with 50 messages already held, the 51st flushes those 50 and starts
                    // the next batch with its own size. A first message alone over the limit is
                    // written by itself and batchBytes restarts at 0.
                    if (batchCount == 0L) {
                        batch.add(migrationLocalMessage);
                        addedAlone = true;
                        messageSize = 0L;
                    }
                    writeSnoozeBatch(AppContext.getContext(), batch);
                    batch.clear();
                    batchBytes = messageSize;
                } else {
                    batchBytes += messageSize;
                }
                if (!addedAlone) {
                    batch.add(migrationLocalMessage);
                }
                exportedUids.add(messageItemPopulateMessage.getUid());
            } catch (Exception e) {
                // A failing row is logged and skipped; the loop still advances.
                AnalyticsLogger.logDm2MigrationLocalMessagesCursorException(e);
            }
            cursor.moveToNext();
        }
        // Writes the remainder, so no file is created for an empty page.
        if (batch.size() > 0) {
            writeSnoozeBatch(AppContext.getContext(), batch);
        }
        // Returns 0 for an empty page, which the paging loop sees together with a zero row count.
        return lastId;
    }

    /**
     * Writes the local messages of the cursor into batch files and returns the id of the last message read.
     */
    public final int exportLocalCursor(Cursor cursor) {
        // Same batching as exportSnoozeCursor, but batches go through writeLocalBatch, so they
        // count toward bytesWritten.
        List<MigrationLocalMessage> batch = new ArrayList<>();
        cursor.moveToFirst();
        long batchBytes = 0;
        int lastId = 0;
        while (!cursor.isAfterLast()) {
            try {
                MessageItem messageItemPopulateMessage = populateMessage(cursor, account.getRemoteStore().new MessageRecord());
                FetchItemList fetchItemList = new FetchItemList();
                fetchItemList.add(FetchItemList.FetchItem.BODY);
                buildBody(new MessageItem[]{messageItemPopulateMessage}, fetchItemList, cursor);
                String strMessageToString = messageToString(messageItemPopulateMessage);
                // Set before the record is built, so a row failing after this point still moves
                // the page bound.
                lastId = cursor.getInt(28);
                MigrationLocalMessage migrationLocalMessage = new MigrationLocalMessage(strMessageToString, cursor.getString(26), messageItemPopulateMessage.getUid(), cursor.getInt(12) == 1, cursor.getInt(11) == 1, cursor.getLong(21), cursor.getLong(9), cursor.getInt(22) == 1, cursor.getLong(23), cursor.getInt(24), cursor.getInt(27), cursor.getString(1));
                this.messagesCount++;
                long messageSize = strMessageToString.length() + 300L;
                long batchCount = batch.size();
                boolean addedAlone = false;
                // A batch file holds at most 50 messages or about 5 MB
                if (batchBytes + messageSize > 5242880L || batchCount >= 50L) {
                    // A single message larger than the limit with an empty batch is written alone;
                    // batchBytes then restarts at 0 and addedAlone keeps it from being added a second time.
                    if (batchCount == 0L) {
                        batch.add(migrationLocalMessage);
                        addedAlone = true;
                        messageSize = 0L;
                    }
                    writeLocalBatch(AppContext.getContext(), batch);
                    batch.clear();
                    batchBytes = messageSize;
                } else {
                    batchBytes += messageSize;
                }
                if (!addedAlone) {
                    batch.add(migrationLocalMessage);
                }
                // Uid is recorded once the message has been placed in a batch.
                exportedUids.add(messageItemPopulateMessage.getUid());
            } catch (Exception e) {
                AnalyticsLogger.logDm2MigrationLocalMessagesCursorException(e);
            }
            cursor.moveToNext();
        }
        if (batch.size() > 0) {
            // Flushes the final partial batch, keeping file numbering continuous for the next
            // page.
            writeLocalBatch(AppContext.getContext(), batch);
        }
        // The next page uses this id as its exclusive upper bound, and processFolderMessages saves
        // it as the resume point.
        return lastId;
    }
}

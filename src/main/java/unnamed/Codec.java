package unnamed;

import android.content.Context;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The app's file store for what the infra layer hands over: message bodies, headers, attachments
 * and small data files, each kind in its own folder (a "location") under the app's files folder,
 * filed by key. Listeners hear of every file stored: onFilterMatch(key, path, location, path); a
 * listener that answers true is done and is removed.
 */
public class Codec {
    public static final String BODIES = "bodies";
    public static final String HEADERS = "headers";
    public static final String ATTACHMENTS = "attachments";
    public static final String DEFAULT_LOCATION = "data";
    public static final String MIGRATION_LOCATION = "migration";
    /** Folder under the cache folder that downloads go to. */
    public static final String CACHE_FOLDER = "downloads";

    /** The location kinds that listeners are told about. */
    public static final String TYPE_BODY = BODIES;
    public static final String TYPE_ATTACHMENT = ATTACHMENTS;

    public static final String DEFAULT_CHARSET = "UTF-8";
    public static final String HEADER_CHARSET = "UTF-8";

    public static final List<ListEventListener> listeners = new CopyOnWriteArrayList<ListEventListener>();

    public static void addListener(ListEventListener listener) {
        listeners.add(listener);
    }

    public static void removeListener(ListEventListener listener) {
        listeners.remove(listener);
    }

    public static void notifyStored(String key, String path, String location) {
        for (ListEventListener listener : listeners) {
            if (listener.onFilterMatch(key, path, location, path)) {
                listeners.remove(listener);
            }
        }
    }

    /** The text in URL form (application/x-www-form-urlencoded) in the given charset. */
    public static String encode(String text, String charset) throws UnsupportedEncodingException {
        return text == null ? null : URLEncoder.encode(text, charset);
    }

    public static Context context() {
        return AppContext.getContext();
    }

    public static File getFolder(String location) {
        File folder = new File(context().getFilesDir(), location);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        return folder;
    }

    /** A key as a file name: characters other than letters, digits, '.', '-' and '_' become '_'. */
    public static String toFileName(String key) {
        if (key == null || key.isEmpty()) {
            return "_";
        }
        String name = key.replaceAll("[^A-Za-z0-9._-]", "_");
        return name.equals(".") || name.equals("..") ? "_" + name : name;
    }

    public static File fileFor(String key, String location) {
        return new File(getFolder(location), toFileName(key));
    }

    /** The path a file of the key has (or would have) in the location. */
    public static String getStoredPath(String key, String location) {
        return fileFor(key, location).getAbsolutePath();
    }

    /** An absolute path as it is, a relative one under the files folder. */
    public static File getFile(String path) {
        File file = new File(path);
        return file.isAbsolute() ? file : new File(context().getFilesDir(), path);
    }

    /** The text of the key's file in the location; null when there is none or it can't be read. */
    public static String readFile(String key, String location) {
        return readText(fileFor(key, location));
    }

    public static String readFileByPath(String path) {
        return readText(getFile(path));
    }

    /** A file left by an earlier version of the store, by its path under the migration folder. */
    public static String readMigrationFile(String path) {
        File file = new File(path);
        return readText(file.isAbsolute() ? file : new File(getFolder(MIGRATION_LOCATION), path));
    }

    public static String readText(File file) {
        if (!file.isFile()) {
            return null;
        }
        try {
            return FileUtils.readFileToString(file, StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }

    /** The base64 text that a temp file holds; null when it can't be read. */
    public static String readBase64(String path, boolean deleteAfter) {
        File file = getFile(path);
        String text = readText(file);
        if (deleteAfter && text != null) {
            file.delete();
        }
        return text == null ? null : text.trim();
    }

    public static boolean deleteFile(String key, String location) {
        return fileFor(key, location).delete();
    }

    /** Stores the text as the key's file in the location and returns its path. */
    public static String writeFile(String key, String text, String location) {
        try {
            File file = fileFor(key, location);
            FileUtils.writeStringToFile(file, text == null ? "" : text, StandardCharsets.UTF_8);
            notifyStored(key, file.getAbsolutePath(), location);
            return file.getAbsolutePath();
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Stores the bytes of a file named name as the key's file in the location and returns its
     * path; null when it can't be written.
     */
    public static String writeFile(String name, String key, byte[] data, String location) {
        try {
            File file = fileFor(key, location);
            FileUtils.writeByteArrayToFile(file, data);
            notifyStored(key, file.getAbsolutePath(), location);
            return file.getAbsolutePath();
        } catch (IOException e) {
            return null;
        }
    }

    public static String saveAttachment(String name, String key, byte[] data, String location) {
        return writeFile(name, key, data, location);
    }

    public static String writeBytes(String key, byte[] data, String location) {
        return writeFile(key, key, data, location);
    }

    public static void writeString(String key, String text, String location) throws IOException {
        FileUtils.writeStringToFile(fileFor(key, location), text == null ? "" : text, StandardCharsets.UTF_8);
    }

    /** The text of the key's file; throws when there is none. */
    public static String readString(String key, String location) throws IOException {
        return FileUtils.readFileToString(fileFor(key, location), StandardCharsets.UTF_8);
    }

    /** Downloads the url to the path and returns the path; null when the download fails. */
    public static String downloadFile(String url, String filePath) {
        HttpURLConnection connection = null;
        File file = new File(filePath);
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(60000);
            if (connection.getResponseCode() / 100 != 2) {
                return null;
            }
            file.getParentFile().mkdirs();
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(file);
            try {
                IOUtils.copy(in, out);
            } finally {
                IOUtils.closeQuietly(in);
                IOUtils.closeQuietly(out);
            }
            return file.getAbsolutePath();
        } catch (IOException | RuntimeException e) {
            file.delete();
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}

package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

import org.apache.commons.lang.mutable.MutableBoolean;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * The app's cache of contact and provider pictures: bitmaps kept in memory, backed by files in the
 * "icons" cache folder named after their key. It also keeps the avatar urls by email address and
 * the icon names by contact id that the contact lists read.
 */
public class IconCache {
    public static final int MEMORY_ENTRIES = 64;
    public static IconCache instance;

    public final LruCache<String, Bitmap> bitmaps = new LruCache<>(MEMORY_ENTRIES);
    public final Map<String, String> avatarUrls = new HashMap<>();
    public final Map<Long, String> iconNames = new HashMap<>();
    public File cacheDir;
    public String deviceGuid;

    public static synchronized IconCache getInstance() {
        if (instance == null) {
            instance = new IconCache();
        }
        return instance;
    }

    /** Sets the folder of the cached files; the device guid names this install's entries. */
    public synchronized void init(Context context, String deviceGuid) {
        this.deviceGuid = deviceGuid;
        cacheDir = new File(context.getCacheDir(), "icons");
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
    }

    /** The picture cached under key; null when neither memory nor the cache folder holds it. */
    public Bitmap getBitmap(String key) {
        if (key == null) {
            return null;
        }
        Bitmap bitmap = bitmaps.get(key);
        if (bitmap == null) {
            File file = fileFor(key);
            if (file != null && file.isFile()) {
                bitmap = BitmapFactory.decodeFile(file.getPath());
                if (bitmap != null) {
                    bitmaps.put(key, bitmap);
                }
            }
        }
        return bitmap;
    }

    /** Like getBitmap; found is set to whether a picture was cached under key. */
    public Bitmap getBitmap(String key, Resources resources, MutableBoolean found) {
        Bitmap bitmap = getBitmap(key);
        if (found != null) {
            found.setValue(bitmap != null);
        }
        return bitmap;
    }

    public synchronized void addAvatarUrls(Map<String, String> urlsByEmail) {
        avatarUrls.putAll(urlsByEmail);
    }

    public synchronized void addIconNames(Map<Long, String> namesById) {
        iconNames.putAll(namesById);
    }

    /** Drops every cached picture, in memory and on disk, and the stored urls and names. */
    public synchronized void clear() {
        bitmaps.evictAll();
        avatarUrls.clear();
        iconNames.clear();
        if (cacheDir != null) {
            File[] files = cacheDir.listFiles();
            if (files != null) {
                for (File file : files) {
                    file.delete();
                }
            }
        }
    }

    public File fileFor(String key) {
        return cacheDir == null ? null : new File(cacheDir, Integer.toHexString(key.hashCode()));
    }
}

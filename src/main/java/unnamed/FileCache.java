package unnamed;

import java.io.File;

/**
 * The directory where files fetched for later use (attachments, images, ...) are cached; set at
 * start-up to the app's cache directory.
 */
public class FileCache {
    public static volatile File cacheDirectory;

    public static void setCacheDirectory(File directory) {
        cacheDirectory = directory;
    }

    public static File getCacheDirectory() {
        return cacheDirectory;
    }

    /**
     * The cache file under that name, or null while no directory is set.
     */
    public static File getFile(String name) {
        File directory = cacheDirectory;
        return directory == null ? null : new File(directory, name);
    }
}

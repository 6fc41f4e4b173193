package unnamed;

import java.io.File;

/**
 * The host's private storage: where a file of the given name under the given directory lives.
 */
public interface StorageCallbacks {
    File getCacheFile(String path, String fileName);
}

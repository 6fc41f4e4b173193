/*
 * Handles a JSON request to download a file into a subfolder of the app cache, under a file name
 * derived from the message id. The target path is resolved first and the download is refused,
 * returning null, unless it lands inside that folder.
 */
package unnamed;

import java.io.File;
import java.io.IOException;

import org.json.JSONObject;

public class AttachmentDownloader extends ThreadedSocketOperation {

    public AttachmentDownloader(final JsBridge2 jsBridge2, String pageID) {
        super(pageID);
    }

    @Override
    public Object processRequest(final JSONObject json, String requestKey) {

        String messageId = json.optString("messageId");
        String url = json.optString("fileUrl");
        String fileName = Codec.toFileName(messageId);

        String folderPath = AppContext.getContext().getCacheDir() + File.separator + Codec.CACHE_FOLDER;
        String filePath = folderPath + File.separator + fileName;
        // Canonical paths resolve segments such as "..", so a derived name that climbs out of the
        // cache folder is rejected here.
        if (!isInsideFolder(new File(folderPath), new File(filePath))) {
            return null;
        }

        return Codec.downloadFile(url, filePath);
    }

    private static boolean isInsideFolder(File folder, File file) {
        try {
            String folderPath = folder.getCanonicalPath();
            // The trailing separator stops a sibling folder from passing. For folder /c/att, the
            // file /c/att2/x fails because the prefix checked is "/c/att/". The folder itself also
            // fails.
            return file.getCanonicalPath().startsWith(folderPath + File.separator);
        } catch (IOException e) {
            // If either path cannot be resolved, the file is treated as outside the folder.
            return false;
        }
    }
}

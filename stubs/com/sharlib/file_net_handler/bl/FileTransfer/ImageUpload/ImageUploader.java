package com.sharlib.file_net_handler.bl.FileTransfer.ImageUpload;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.sharlib.file_net_handler.bl.FileTransfer.FileUploader;
import com.sharlib.file_net_handler.bl.FileTransfer.UploadListener;

import java.io.File;

/**
 * Stand-in for the share library's ImageUploader (not served by any registry here). This build has
 * no upload server: an upload is checked and then reported to the listener as failed, on the main
 * thread, so the caller's preview stays local.
 */
public class ImageUploader {
    public static final String NO_SERVER = "No upload server in this build";

    public final Context context;

    public ImageUploader(Context context) {
        this.context = context.getApplicationContext();
    }

    /** The file path behind a file: or content: Uri, or null if none can be found. */
    public String getRealPathFromURI(Uri uri, Context context) {
        if (uri == null) {
            return null;
        }
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{"_data"}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (RuntimeException e) {
            // An unknown provider or column: no path.
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    public void uploadImage(final UploadListener listener, String uploadUrl, ImageUploadData data,
                            boolean scaleToSize, boolean compress, String remoteName,
                            FileUploader.UPLOAD_TYPE type) {
        final String reason = data == null || data.imagePath == null || !new File(data.imagePath).isFile()
                ? "No image to upload" : NO_SERVER;
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onUploadFailed(reason);
            }
        });
    }
}

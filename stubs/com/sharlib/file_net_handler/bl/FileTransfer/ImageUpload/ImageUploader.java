package com.sharlib.file_net_handler.bl.FileTransfer.ImageUpload;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.sharlib.file_net_handler.bl.FileTransfer.FileUploader;
import com.sharlib.file_net_handler.bl.FileTransfer.UploadListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Stand-in for the share library's ImageUploader (not served by any registry here). This build has
 * no upload server: an upload is kept in the app's "uploads" folder instead (scaled to the asked
 * size, as JPEG when compressed, else PNG) and the listener is told its file: URL on the main
 * thread.
 */
public class ImageUploader {
    public static final String UPLOAD_FOLDER = "uploads";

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
        Bitmap image = data == null || data.imagePath == null || !new File(data.imagePath).isFile()
                ? null : BitmapFactory.decodeFile(data.imagePath);
        String url = null;
        String reason = "No image to upload";
        if (image != null) {
            if (scaleToSize && data.width > 0 && data.height > 0) {
                image = Bitmap.createScaledBitmap(image, data.width, data.height, true);
            }
            String name = remoteName == null || remoteName.isEmpty() ? "image_" + System.currentTimeMillis() : remoteName;
            File folder = new File(context.getFilesDir(), UPLOAD_FOLDER);
            File file = new File(folder, name + (compress ? ".jpg" : ".png"));
            folder.mkdirs();
            try (OutputStream out = new FileOutputStream(file)) {
                image.compress(compress ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG, 90, out);
                url = Uri.fromFile(file).toString();
            } catch (IOException e) {
                reason = "Cannot keep the image: " + e.getMessage();
            }
        }
        if (listener == null) {
            return;
        }
        final String result = url;
        final String failure = reason;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (result != null) {
                    listener.onUploadSucceeded(result);
                } else {
                    listener.onUploadFailed(failure);
                }
            }
        });
    }
}

package com.sharlib.file_net_handler.bl.FileTransfer.ImageUpload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.sharlib.file_net_handler.bl.FileTransfer.FileUploader;
import com.sharlib.file_net_handler.bl.FileTransfer.UploadListener;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImageUploaderTest {

    @Test
    public void uploadIsKeptAndItsPlaceHandedBack() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File source = new File(context.getCacheDir(), "avatar.png");
        try (FileOutputStream out = new FileOutputStream(source)) {
            Bitmap.createBitmap(100, 80, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        final String[] heard = new String[2];
        UploadListener listener = new UploadListener() {
            @Override
            public void onUploadSucceeded(String url) {
                heard[0] = url;
            }

            @Override
            public void onUploadFailed(String reason) {
                heard[1] = reason;
            }
        };
        ImageUploader uploader = new ImageUploader(context);
        uploader.uploadImage(listener, null, new ImageUploadData(source.getPath(), 64, 64, null, 0, 0, 0), true, true, "",
                FileUploader.UPLOAD_TYPE.CUSTOM);
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(heard[1]);
        Bitmap kept = BitmapFactory.decodeFile(Uri.parse(heard[0]).getPath());
        assertEquals(64, kept.getWidth());

        uploader.uploadImage(listener, null, new ImageUploadData("/no/such.png", 64, 64, null, 0, 0, 0), true, true, "",
                FileUploader.UPLOAD_TYPE.CUSTOM);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("No image to upload", heard[1]);
    }
}

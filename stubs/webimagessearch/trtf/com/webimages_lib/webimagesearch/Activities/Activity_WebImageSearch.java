package webimagessearch.trtf.com.webimages_lib.webimagesearch.Activities;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import unnamed.ImageCropTask;

/**
 * Stand-in for the web image library's image search screen (not served by any registry here). It
 * gets an image from the gallery or the camera and has the app's ImageCropTask save it and return
 * it under the "croppedImage" extra. There is no image search server in this build, so the web source returns
 * RESULT_CANCELED.
 */
public class Activity_WebImageSearch extends Activity {
    public static final String EXTRA_QUERY = "query";
    public static final String EXTRA_SOURCE = "imageSource";
    public static final String EXTRA_RESULT_PATH = "croppedImage";
    public static final int REQUEST_PICK = 1;

    public enum ImageSourceType {
        local, takePicture, web
    }

    public static Intent createIntent(Context context, String query, ImageSourceType source) {
        Intent intent = new Intent(context, Activity_WebImageSearch.class);
        intent.putExtra(EXTRA_QUERY, query);
        intent.putExtra(EXTRA_SOURCE, source.name());
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            return;
        }
        String source = getIntent().getStringExtra(EXTRA_SOURCE);
        Intent pick;
        if (ImageSourceType.local.name().equals(source)) {
            pick = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
        } else if (ImageSourceType.takePicture.name().equals(source)) {
            pick = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        } else {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        try {
            startActivityForResult(pick, REQUEST_PICK);
        } catch (ActivityNotFoundException e) {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String path = null;
        if (requestCode == REQUEST_PICK && resultCode == RESULT_OK && data != null) {
            path = saveResult(data);
        }
        Bitmap picked = path == null ? null : BitmapFactory.decodeFile(path);
        if (picked == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        // The whole picture is the crop: the app's crop task saves it and returns it under "croppedImage".
        new ImageCropTask(this, path, "", null, 0, 0, picked.getHeight(), picked.getWidth()).execute(picked);
    }

    /** Saves the picked image (a content Uri) or the camera's bitmap to a cache file; null on failure. */
    public final String saveResult(Intent data) {
        File file = new File(getCacheDir(), "picked_" + System.currentTimeMillis() + ".jpg");
        OutputStream out = null;
        InputStream in = null;
        try {
            out = new FileOutputStream(file);
            Uri uri = data.getData();
            Object bitmap = data.getExtras() == null ? null : data.getExtras().get("data");
            if (uri != null) {
                in = getContentResolver().openInputStream(uri);
                if (in == null) {
                    return null;
                }
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
            } else if (bitmap instanceof Bitmap) {
                ((Bitmap) bitmap).compress(Bitmap.CompressFormat.JPEG, 90, out);
            } else {
                return null;
            }
            return file.getAbsolutePath();
        } catch (IOException | SecurityException e) {
            return null;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException ignored) {
                // The file was written or the write already failed.
            }
        }
    }
}

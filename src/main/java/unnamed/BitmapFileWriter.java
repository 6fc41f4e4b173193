package unnamed;

import android.graphics.Bitmap;

import com.belroria.blue.Blue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Saves bitmaps as JPEG files in the app's cache folder.
 */
public final class BitmapFileWriter {
    /**
     * Writes bm to a new file and returns its path, or null when the file cannot be written.
     */
    public static String saveToFile(Bitmap bm) {
        File file = new File(Blue.app.getCacheDir(), "cropped_" + System.nanoTime() + ".jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            if (!bm.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
                return null;
            }
        } catch (IOException e) {
            return null;
        }
        return file.getAbsolutePath();
    }
}

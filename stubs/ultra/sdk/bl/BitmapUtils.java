package ultra.sdk.bl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Stand-in for the messaging SDK's BitmapUtils (not served by any registry here): makes thumbnail
 * files and round avatars.
 */
public class BitmapUtils {
    public static final int THUMBNAIL_SIZE = 200;

    /**
     * Writes a JPEG thumbnail (longest side at most THUMBNAIL_SIZE) of the image file into the cache
     * and returns its file Uri, or null if the image can't be read or written.
     */
    public static Uri createThumbnail(Context context, String imagePath) {
        if (imagePath == null) {
            return null;
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, bounds);
        int longest = Math.max(bounds.outWidth, bounds.outHeight);
        if (longest <= 0) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        while (longest / (options.inSampleSize * 2) >= THUMBNAIL_SIZE) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(imagePath, options);
        if (bitmap == null) {
            return null;
        }
        float scale = Math.min(1f, THUMBNAIL_SIZE / (float) Math.max(bitmap.getWidth(), bitmap.getHeight()));
        Bitmap thumbnail = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        File dir = new File(context.getCacheDir(), "thumbnails");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return null;
        }
        File file = new File(dir, "thumb_" + new File(imagePath).getName() + ".jpg");
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            thumbnail.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            return null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                    // The thumbnail was written or the write already failed.
                }
            }
        }
        return Uri.fromFile(file);
    }

    /** The bitmap centre-cropped and scaled into a circle of the given diameter; null for null. */
    public static Bitmap getCircularBitmap(Bitmap bitmap, int diameter) {
        if (bitmap == null || diameter <= 0) {
            return null;
        }
        Bitmap output = Bitmap.createBitmap(diameter, diameter, Bitmap.Config.ARGB_8888);
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        float scale = diameter / (float) Math.min(bitmap.getWidth(), bitmap.getHeight());
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        matrix.postTranslate((diameter - bitmap.getWidth() * scale) / 2f, (diameter - bitmap.getHeight() * scale) / 2f);
        shader.setLocalMatrix(matrix);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(shader);
        new Canvas(output).drawCircle(diameter / 2f, diameter / 2f, diameter / 2f, paint);
        return output;
    }
}

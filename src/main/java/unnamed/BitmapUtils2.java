/*
 * Decodes an image file at reduced resolution in two passes: calculateSampleSize picks a
 * whole-number subsample factor from the bounds read in the first pass, and decodeSampledBitmap
 * applies that factor in the second pass.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

public class BitmapUtils2 {
    public BitmapUtils2() {
    }

    /**
     * A requested size of -1 stands for the image's own size on that side. If the image fits both
     * requested sizes the factor stays 1. Otherwise the factor is the rounded ratio on the shorter
     * side. For example, a 4000x3000 image with a 1000x1000 request is wider than tall, so the
     * factor is round(3000/1000) = 3.
     */
    public static int calculateSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int reqW = reqWidth == -1?options.outWidth:reqWidth;
        int reqH = reqHeight == -1?options.outHeight:reqHeight;
        int sampleSize = 1;
        if(options.outHeight > reqH || options.outWidth > reqW) {
            sampleSize = options.outWidth > options.outHeight?Math.round((float)options.outHeight / (float)reqH):Math.round((float)options.outWidth / (float)reqW);
        }

        return sampleSize;
    }

    public static Bitmap decodeSampledBitmap(File bitmapFile, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds set, this first decode only fills outWidth and outHeight. It
        // allocates no pixels and returns null.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(bitmapFile.getAbsolutePath(), options);
        options.inSampleSize = calculateSampleSize(options, reqWidth, reqHeight);
        // The flag must be cleared, or the second decode would again read only the bounds and
        // return null.
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(bitmapFile.getAbsolutePath(), options);
    }
}

/*
 * Turns a DecodeRequest into a Bitmap, possibly failing with IOException.
 */
package unnamed;

import android.graphics.Bitmap;

import java.io.IOException;

public interface BitmapDecoder {
    Bitmap decode(DecodeRequest decodeRequest) throws IOException;
}

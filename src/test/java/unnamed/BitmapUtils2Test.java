package unnamed;

import static org.junit.Assert.assertEquals;

import android.graphics.BitmapFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BitmapUtils2Test {

    private static int sample(int width, int height, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.outWidth = width;
        options.outHeight = height;
        return BitmapUtils2.calculateSampleSize(options, reqWidth, reqHeight);
    }

    @Test
    public void ratioOfTheShorterSide() {
        assertEquals(3, sample(4000, 3000, 1000, 1000));
        assertEquals(2, sample(1000, 4000, 500, 500));
    }

    @Test
    public void smallImageOrOwnSizeIsNotSampled() {
        assertEquals(1, sample(800, 600, 1000, 1000));
        assertEquals(1, sample(800, 600, -1, -1));
        assertEquals(4, sample(2000, 1000, -1, 250));
    }
}

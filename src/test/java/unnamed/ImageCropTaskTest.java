package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import webimagessearch.trtf.com.webimages_lib.webimagesearch.Activities.Activity_Cropper;

@RunWith(RobolectricTestRunner.class)
public class ImageCropTaskTest {

    @Test
    public void croppedAvatarIsSavedAndReturnedToTheCaller() {
        Activity cropper = Robolectric.buildActivity(Activity_Cropper.class).setup().get();
        final String[] heard = new String[1];
        ImageCropTask task = new ImageCropTask(cropper, "https://example.com/a.jpg", "page", (path, real, prev, x, y, h, w) -> heard[0] = path,
                10f, 20f, 30f, 40f);
        Bitmap avatar = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        task.executeOnExecutor(Runnable::run, avatar);
        shadowOf(Looper.getMainLooper()).idle();

        ShadowActivity shadow = shadowOf(cropper);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertTrue(cropper.isFinishing());
        Intent data = shadow.getResultIntent();
        String saved = data.getStringExtra("croppedImage");
        assertEquals(saved, heard[0]);
        assertEquals(64, BitmapFactory.decodeFile(saved).getWidth());
        assertEquals("https://example.com/a.jpg", data.getStringExtra("croppedRealPath"));
        assertEquals(30f, data.getFloatExtra("HCoord", 0), 0f);
    }
}

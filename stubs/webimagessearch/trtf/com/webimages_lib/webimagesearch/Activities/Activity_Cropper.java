package webimagessearch.trtf.com.webimages_lib.webimagesearch.Activities;

import android.app.Activity;

/**
 * Stand-in for the web image library's crop screen (not served by any registry here). The app
 * hands it its host callbacks at start; this build's image picker returns images uncropped, so the
 * screen itself is never opened.
 */
public class Activity_Cropper extends Activity {
    public static Object hostCallbacks;
}

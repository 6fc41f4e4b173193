package unnamed;

import android.content.Context;
import android.os.Build;

/**
 * Returns instance of one of the GestureListener2 implementations depending on the API version.
 */
public final class SdkHelperFactory {
    public static GestureListener2 create(Context context, PathBuilder controller) {
        GestureListener2 detector = null;
        // API levels below 5 get the Cupcake detector, 5 to 7 get Eclair, and 8 and above get
        // Froyo.
        if (Build.VERSION.SDK_INT < 5) {
            detector = new CupcakeGestureDetector(context);
        } else if (Build.VERSION.SDK_INT < 8) {
            detector = new EclairGestureDetector(context);
        } else {
            detector = new FroyoGestureDetector(context);
        }
        // The listener is attached before returning, so every detector reports to the controller.
        detector.setListener(controller);
        return detector;
    }
}

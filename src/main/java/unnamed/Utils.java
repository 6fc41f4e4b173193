package unnamed;

import com.belroria.blue.Blue;

import java.util.Map;

/**
 * Has no members; declared final so it cannot be subclassed.
 * Its static methods pass on what the install referrer broadcast carries.
 */
public final class Utils {

    /**
     * Sends the install event with the referrer's parameters.
     */
    public static void reportInstallReferrer(Map<String, String> referrerParams) {
        AnalyticsLogger.logInstall(referrerParams);
    }

    /**
     * Keeps the referrer that launched the app, for the events sent later.
     */
    public static void setLaunchReferrer(String referrer) {
        Blue.setInstallReferral(referrer);
    }

    /**
     * The first length entries of the array (all of it when shorter), as a new array.
     */
    public static String[] copyPrefix(String[] array, int length) {
        return java.util.Arrays.copyOf(array, Math.min(length, array.length));
    }

    /**
     * Sets the icon drawn white, as icons are inverted on the dark theme.
     */
    public static void setTintedImageResource(android.widget.ImageView view, int resId) {
        UiUtils.setTintedImage(view, resId, android.graphics.Color.WHITE);
    }
}

package unnamed;

import java.io.Serializable;

/**
 * Tells the what's-new screen how to show itself. It travels in the fragment's arguments, so it
 * is Serializable.
 */
public interface WhatsNewCallback extends Serializable {
    /**
     * True to show the summary's alternate picture instead of its main one.
     */
    boolean useAlternateImage();
}

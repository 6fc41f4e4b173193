package unnamed;

/**
 * Settings of the web image search screens that the host app may set before opening them. texts
 * holds the messages they show; a message left null is not shown (ImageCropTask's progress dialog
 * then has no text).
 */
public class ImageSearchSettings {

    public static Texts texts = new Texts();

    /**
     * The messages of the image search screens.
     */
    public static class Texts {
        /** Shown while a cropped image is saved. */
        public String croppingMessage;
    }
}

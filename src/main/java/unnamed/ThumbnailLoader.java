package unnamed;

/**
 * Loads thumbnails for message rows (a field type of the message list; no member is called yet).
 */
public class ThumbnailLoader {

    /** A pending thumbnail request of one row (no member is called yet). */
    public static class Request {
    }
}

package unnamed;

/**
 * The app's image cache. What it purges and what goes wrong with its journal is reported to the
 * analytics callback set at start-up.
 */
public class ImageCache {

    /**
     * Told about purges of the image cache and about a corrupt cache journal.
     */
    public interface AnalyticsCallback {
        void onImagesPurged(int before, int after);

        void onJournalCorrupted(Exception e);

        void onCachePurgedBytes(long before, long after);
    }

    public static AnalyticsCallback analyticsLogger;
}

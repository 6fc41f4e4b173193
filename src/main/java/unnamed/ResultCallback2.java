package unnamed;

/**
 * Yields either a url with its error source, or a failure message.
 */
public interface ResultCallback2 {
    void onSuccess(String url, AnalyticsTracker.SendErrorSource sendErrorSource);

    void onFailure(String errorMessage);
}

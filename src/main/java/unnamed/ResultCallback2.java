package unnamed;

/**
 * Hears how sending a document went: success with its id, or failure with its id and where the
 * error came from.
 */
public interface ResultCallback2 {
    void onFailure(String docId, AnalyticsTracker.SendErrorSource sendErrorSource);

    void onSuccess(String docId);
}

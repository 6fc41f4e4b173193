package unnamed;

/**
 * Runs when the user declines to let a thread be summarized (FeatureConsent.request's onDeclined):
 * the thread stays without a summary and the decline is reported with the summary's label.
 */
public class SummaryFallback implements Runnable {
    public final MessageListFragment fragment;
    public final FeatureConsent consent;
    public final String label;

    public SummaryFallback(MessageListFragment fragment, FeatureConsent consent, String label) {
        this.fragment = fragment;
        this.consent = consent;
        this.label = label;
    }

    @Override
    public void run() {
        // The feature stays unaccepted, so the next request asks again.
        consent.pendingFeature = null;
        AnalyticsLogger.logPremiumGemHighlightCancel(label, "consent_declined");
    }
}

package unnamed;

/**
 * The kind of traffic a throughput record counts.
 */
public enum ProviderId {
    DOWNLOAD,
    UPLOAD
}

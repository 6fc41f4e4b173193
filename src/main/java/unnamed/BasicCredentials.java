package unnamed;

/**
 * An access key ID and secret key pair: the label is the key ID, the summary the secret key.
 */
public class BasicCredentials implements LabeledItem {
    public final String accessKey;
    public final String secretKey;

    public BasicCredentials(String accessKey, String secretKey) {
        this.accessKey = accessKey;
        this.secretKey = secretKey;
    }

    @Override
    public String getLabel() {
        return accessKey;
    }

    @Override
    public String getSummary() {
        return secretKey;
    }
}

package unnamed;

/**
 * AWS credentials provider implementation that loads AWS access key ID and secret access key
 * from the Java system properties <code>aws.accessKeyId</code> and <code>aws.secretKey</code>.
 */
@Deprecated
public class SystemPropertiesCredentials implements Source {

    public SystemPropertiesCredentials() {
    }

    /**
     * @throws Result if the AWS access key ID or secret access
     *                key are not loaded from the Java system properties.
     */
    @Override
    public LabeledItem getSource() {
        if (System.getProperty("aws.accessKeyId") == null || System.getProperty("aws.secretKey") == null) {
            throw new Result("Unable to load AWS credentials from Java system properties " +
                    "(aws.accessKeyId and aws.secretKey)");
        }

        return new BasicCredentials(System.getProperty("aws.accessKeyId"), System.getProperty("aws.secretKey"));
    }

    @Override
    public String toString() {
        return SystemPropertiesCredentials.class.getSimpleName();
    }
}

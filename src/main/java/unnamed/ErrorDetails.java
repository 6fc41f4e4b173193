package unnamed;

/**
 * Settings for reading sources and reporting their errors: the character encoding of the sources.
 */
public class ErrorDetails {
    public static final String DEFAULT_ENCODING = "UTF-8";

    public String encoding = DEFAULT_ENCODING;

    public String getEncoding() {
        return encoding;
    }

    /**
     * A null encoding sets the default, UTF-8.
     */
    public void setEncoding(String encoding) {
        this.encoding = encoding == null ? DEFAULT_ENCODING : encoding;
    }
}

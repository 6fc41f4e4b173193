package unnamed;

/**
 * The outgoing side of a mail account: the server settings that its transport URI decodes to
 * (smtp, webdav, ews or im, see TransportFactory).
 */
public abstract class Transport {

    public final StoreConfig settings;

    public Transport(String uri) {
        this.settings = TransportFactory.create(uri);
    }

    public StoreConfig getSettings() {
        return settings;
    }
}

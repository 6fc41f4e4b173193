package unnamed;

/**
 * The Exchange (EWS) server of an account, as its transport URI names it. Sending goes to the same
 * server as the store, so the URI reads the same way as the store's.
 */
public class EwsTransport {

    public static StoreConfig decodeUri(String uri) {
        return EwsStore.parseStoreUri(uri);
    }
}

package unnamed;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;

/**
 * Base of the mail stores of an account. Reads store URIs, and makes an account's store through
 * the factory that the app sets at start-up.
 */
public abstract class Store {

    public enum StoreType {
        LOCAL("Local"),
        IMAP("IMAP"),
        POP3("POP3"),
        EWS("Exchange");

        public final String displayName;

        StoreType(String displayName) {
            this.displayName = displayName;
        }

        /**
         * The protocol's usual name, as account screens show it.
         */
        public String getDisplayName() {
            return displayName;
        }
    }

    /**
     * Settings a store keeps for itself.
     */
    public static class StoreSettings {
    }

    public interface FolderOperationsFactory {
        Store create(AbstractAccount account) throws MessagingException;
    }

    public static FolderOperationsFactory folderOperationsFactory;

    public final AbstractAccount account;

    public Store(AbstractAccount account) {
        this.account = account;
    }

    public abstract StoreType getStoreType();

    public static void setFolderOperationsFactory(FolderOperationsFactory factory) {
        folderOperationsFactory = factory;
    }

    /**
     * The account's store from the factory, or null while no factory is set or it fails.
     */
    public static Store createStore(AbstractAccount account) throws MessagingException {
        FolderOperationsFactory factory = folderOperationsFactory;
        return factory == null ? null : factory.create(account);
    }

    /**
     * Reads scheme, host, port and the user and password of the user info. The scheme's "+ssl"
     * or "+tls" suffix stays in the protocol. Returns null for a URI that cannot be read.
     */
    public static HostSettings parse(String uri) {
        if (uri == null) {
            return null;
        }
        try {
            URI u = new URI(uri);
            String username = null;
            String password = null;
            String userInfo = u.getRawUserInfo();
            if (userInfo != null) {
                int colon = userInfo.indexOf(':');
                String user = colon < 0 ? userInfo : userInfo.substring(0, colon);
                username = URLDecoder.decode(user, "UTF-8");
                if (colon >= 0) {
                    password = URLDecoder.decode(userInfo.substring(colon + 1), "UTF-8");
                }
            }
            if (u.getScheme() == null) {
                return null;
            }
            return new HostSettings(u.getScheme(), u.getHost(), u.getPort(), username, password);
        } catch (URISyntaxException | UnsupportedEncodingException | IllegalArgumentException e) {
            return null;
        }
    }
}

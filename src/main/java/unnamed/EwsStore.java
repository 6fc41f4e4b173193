/*
 * Builds a store for an account from its URI. parseStoreUri turns the URI into an EwsStoreConfig
 * holding host, port, security mode, credentials and endpoint path, and the constructor keeps that
 * config alongside fresh per-store state holders. Two separate FolderCaches instances back folder
 * and message caching, each with its own string-keyed maps. Parse errors surface as
 * IllegalArgumentException from parseStoreUri and as MessagingException from the constructor.
 */
package unnamed;

import com.independentsoft.exchange.Folder;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.util.HashMap;

public class EwsStore extends Store
{
    public final EwsStoreConfig settings;
    public final FolderState ids;
    public final ItemState syncState;
    public final FolderCaches folderCaches;
    public final FolderCaches messageCaches;
    public final SyncState syncOptions;

    public EwsStore(AbstractAccount accountIdentity) throws MessagingException
    {
        super(accountIdentity);

        try
        {
            // Parse failures are rewrapped as MessagingException, and the original exception is
            // kept as the cause.
            settings = (EwsStoreConfig)parseStoreUri(accountIdentity.getStoreUri());
        }
        catch (IllegalArgumentException e)
        {
            throw new MessagingException("Error while decoding store URI", e);
        }

        ids = new FolderState();
        syncState = new ItemState();
        folderCaches = new FolderCaches();
        messageCaches = new FolderCaches();
        syncOptions = new SyncState();

        SyncState.SyncLimits.getMaxItemsFrom(syncOptions.getLimits());
    }

    public static StoreConfig parseStoreUri(String uriString)
    {
        URI uri;
        try
        {
            uri = new URI(uriString);
        }
        catch(URISyntaxException e)
        {
            throw new IllegalArgumentException("Invalid EWSStore URI", e);
        }

        // The scheme sets the security mode: 'ews' is plain, 'ews+https' makes TLS optional and
        // 'ews+https+' makes TLS required. Any other scheme throws.
        SecurityType securityType;
        String scheme = uri.getScheme();
        if (scheme.equals("ews"))
        {
            securityType = SecurityType.NONE;
        }
        else if (scheme.equals("ews+https"))
        {
            securityType = SecurityType.SSL_TLS_OPTIONAL;
        }
        else if (scheme.equals("ews+https+"))
        {
            securityType = SecurityType.SSL_TLS_REQUIRED;
        }
        else
        {
            throw new IllegalArgumentException("Unsupported protocol (" + scheme + ")");
        }

        String host = uri.getHost();
        // When the URI gives no port, 80 is used for the plain scheme and 443 for the TLS schemes.
        int port = (uri.getPort() != -1) ? uri.getPort() : (securityType == SecurityType.NONE ? 80 : 443);

        String username = null;
        String password = null;
        if (uri.getUserInfo() != null)
        {
            try
            {
                // The raw user info is split at ':' before decoding, so an encoded colon survives
                // in the password: 'me:p%3Ass' gives user 'me' and password 'p:ss'. With no ':',
                // the password is null.
                String[] userinfo = uri.getRawUserInfo().split(":");
                username = URLDecoder.decode(userinfo[0], "UTF-8");
                password = (userinfo.length > 1) ? URLDecoder.decode(userinfo[1], "UTF-8") : null;
            }
            catch (UnsupportedEncodingException enc)
            {
                throw new IllegalArgumentException("Couldn't urldecode username or password.", enc);
            }
        }

        String endpointPath = null;
        if (uri.getPath() != null)
        {
            try
            {
                // Keeps the text before the first '|', URL-decodes it and drops the leading '/',
                // so '/EWS/Exchange.asmx' becomes 'EWS/Exchange.asmx'. An empty path makes
                // substring throw, which is reported as IllegalArgumentException.
                endpointPath = URLDecoder.decode(uri.getPath().split("\\|")[0], "UTF-8").substring(1);
            }
            catch (Exception e)
            {
                throw new IllegalArgumentException("Couldn't decode domain and endpoint", e);
            }
        }

        // The auth type is fixed to PLAIN, and no client certificate alias is set.
        return new EwsStoreConfig(host, port, securityType, "PLAIN", username, password, null, endpointPath);
    }

    @Override
    public StoreType getStoreType()
    {
        return StoreType.EWS;
    }

    public static class EwsStoreConfig extends StoreConfig
    {
        public final String path;

        public EwsStoreConfig(String host, int port,
                              SecurityType connectionSecurity, String authType, String username,
                              String password, String clientCertAlias, String path)
        {
            super("EWS", host, port, connectionSecurity, authType, username, password,
                  clientCertAlias);

            this.path = path;
        }
    }

    public class FolderState
    {

    }

    public class ItemState
    {

    }

    /**
     * Three HashMaps keyed by string hold folder names, folder objects and other cached objects.
     */
    public class FolderCaches
    {
        public final HashMap<String, String> folderNames = new HashMap<>();
        public final HashMap<String, Folder> folders = new HashMap<>();
        public final HashMap<String, Object> cachedObjects = new HashMap<>();
    }

    public class SyncState extends Store.StoreSettings
    {
        public SyncLimits limits = new SyncLimits();

        public SyncLimits getLimits() {
            return limits;
        }

        public class SyncLimits
        {
            /**
             * The default item limit is 1000.
             */
            public int maxItems = 1000;

            public static int getMaxItemsFrom(SyncLimits syncLimits)
            {
                return syncLimits.getMaxItems();
            }

            public final int getMaxItems()
            {
                return maxItems;
            }
        }
    }
}

package unnamed;

import java.net.URI;
import java.net.URISyntaxException;

/**
 * The WebDAV server of an account, as its transport URI names it:
 * webdav[+tls[+]|+ssl[+]]://user:password@host:port/path. A secured scheme defaults to port 443.
 */
public class WebDavTransport {

    public static StoreConfig decodeUri(String uriString) {
        URI uri;
        try {
            uri = new URI(uriString);
        } catch (URISyntaxException e) {
            throw new IllegalArgumentException("Invalid WebDavTransport URI", e);
        }

        String scheme = uri.getScheme();
        SecurityType security;
        if (scheme.equals("webdav")) {
            security = SecurityType.NONE;
        } else if (scheme.equals("webdav+ssl") || scheme.equals("webdav+tls")) {
            security = SecurityType.SSL_TLS_OPTIONAL;
        } else if (scheme.equals("webdav+ssl+") || scheme.equals("webdav+tls+")) {
            security = SecurityType.SSL_TLS_REQUIRED;
        } else {
            throw new IllegalArgumentException("Unsupported protocol (" + scheme + ")");
        }

        int port = uri.getPort() != -1 ? uri.getPort() : (security == SecurityType.NONE ? 80 : 443);
        String username = null;
        String password = null;
        if (uri.getUserInfo() != null) {
            String[] userInfo = uri.getRawUserInfo().split(":");
            username = SmtpTransport.decode(userInfo[0]);
            if (userInfo.length > 1) {
                password = SmtpTransport.decode(userInfo[1]);
            }
        }
        return new StoreConfig("WebDAV", uri.getHost(), port, security, "PLAIN", username, password, null);
    }
}

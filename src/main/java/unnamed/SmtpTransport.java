package unnamed;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;

/**
 * The sending server of an account, as its transport URI names it:
 * smtp[+tls[+]|+ssl[+]]://user:password:authType@host:port. A trailing "+" makes the security
 * required rather than optional.
 */
public class SmtpTransport {
    public static final int DEFAULT_PORT = 587;
    public static final int DEFAULT_SSL_PORT = 465;

    public static StoreConfig decodeUri(String uriString) {
        URI uri;
        try {
            uri = new URI(uriString);
        } catch (URISyntaxException e) {
            throw new IllegalArgumentException("Invalid SmtpTransport URI", e);
        }

        String scheme = uri.getScheme();
        SecurityType security;
        int defaultPort;
        if (scheme.equals("smtp")) {
            security = SecurityType.NONE;
            defaultPort = DEFAULT_PORT;
        } else if (scheme.equals("smtp+tls")) {
            security = SecurityType.STARTTLS_OPTIONAL;
            defaultPort = DEFAULT_PORT;
        } else if (scheme.equals("smtp+tls+")) {
            security = SecurityType.STARTTLS_REQUIRED;
            defaultPort = DEFAULT_PORT;
        } else if (scheme.equals("smtp+ssl")) {
            security = SecurityType.SSL_TLS_OPTIONAL;
            defaultPort = DEFAULT_SSL_PORT;
        } else if (scheme.equals("smtp+ssl+")) {
            security = SecurityType.SSL_TLS_REQUIRED;
            defaultPort = DEFAULT_SSL_PORT;
        } else {
            throw new IllegalArgumentException("Unsupported protocol (" + scheme + ")");
        }

        int port = uri.getPort() != -1 ? uri.getPort() : defaultPort;
        String username = null;
        String password = null;
        String authType = null;
        if (uri.getUserInfo() != null) {
            String[] userInfo = uri.getRawUserInfo().split(":");
            username = decode(userInfo[0]);
            if (userInfo.length > 1) {
                password = decode(userInfo[1]);
            }
            if (userInfo.length > 2) {
                authType = userInfo[2];
            }
        }
        return new StoreConfig("SMTP", uri.getHost(), port, security, authType, username, password, null);
    }

    public static String decode(String value) {
        try {
            return URLDecoder.decode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalArgumentException("Couldn't urldecode username or password.", e);
        }
    }
}

package unnamed;

import com.belroria.blue.Blue;

/**
 * Where the app's own server is reached: the address the server handed out (kept in the
 * settings), else the built-in one.
 */
public final class ServerDefaults {

    public static final String DEFAULT_BASE_URL = "https://reg.sync-service.example";

    public static String getBaseUrl() {
        String uri = Blue.getServerURI();
        return uri != null && uri.length() > 0 ? uri : DEFAULT_BASE_URL;
    }
}

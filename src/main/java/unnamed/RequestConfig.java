/*
 * Holds connection settings, each field starting from a default. The base URL comes from
 * ServerDefaults and the trust level from TrustLevels. The protocol defaults to HTTPS, and connect
 * and read timeouts to 15000. The static defaults are computed once, when the class loads. Fields
 * are public and can be changed directly; the getters only read them.
 */
package unnamed;

import com.belroria.blue.infra.Protocol;

public class RequestConfig {
    public static final String DEFAULT_BASE_URL = ServerDefaults.getBaseUrl();
    public static final TrustLevel DEFAULT_TRUST = TrustLevels.DEFAULT;

    public String baseUrl = DEFAULT_BASE_URL;
    public String proxyHost;
    public int maxRetries = -1;
    public TrustLevel trust = DEFAULT_TRUST;
    public Protocol protocol = Protocol.HTTPS;
    public int connectTimeout = 15000;
    public int readTimeout = 15000;

    public int getReadTimeout() {
        return readTimeout;
    }

    public int getMaxRetries() {
        return maxRetries;
    }

    public Protocol getProtocol() {
        return protocol;
    }

    public TrustLevel getTrust() {
        return trust;
    }

    public String getProxyHost() {
        return proxyHost;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public String getBaseUrl() {
        return baseUrl;
    }
}

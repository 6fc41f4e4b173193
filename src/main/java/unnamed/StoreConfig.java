package unnamed;

/**
 * Where and how to reach a mail server: the kind of server, host, port, security, the
 * authentication type and credentials, and the alias of a client certificate.
 */
public class StoreConfig {
    public final String type;
    public final String host;
    public final int port;
    public final SecurityType connectionSecurity;
    public final String authType;
    public final String username;
    public final String password;
    public final String clientCertAlias;

    public StoreConfig(String type, String host, int port, SecurityType connectionSecurity, String authType,
                       String username, String password, String clientCertAlias) {
        this.type = type;
        this.host = host;
        this.port = port;
        this.connectionSecurity = connectionSecurity;
        this.authType = authType;
        this.username = username;
        this.password = password;
        this.clientCertAlias = clientCertAlias;
    }

    public String getType() {
        return type;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    public SecurityType getConnectionSecurity() {
        return connectionSecurity;
    }

    public String getAuthType() {
        return authType;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public String getClientCertAlias() {
        return clientCertAlias;
    }
}

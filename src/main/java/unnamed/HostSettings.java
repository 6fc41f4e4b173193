package unnamed;

/**
 * Where a mail server is and how to log in to it, as read from a store URI such as
 * imap+ssl://user:secret@mail.example.com:993.
 */
public class HostSettings {
    public final String protocol;
    public final String hostname;
    public final int port;
    public final String username;
    public final String password;

    public HostSettings(String protocol, String hostname, int port, String username, String password) {
        this.protocol = protocol;
        this.hostname = hostname;
        this.port = port;
        this.username = username;
        this.password = password;
    }

    @Override
    public String toString() {
        return protocol + "://" + hostname + (port >= 0 ? ":" + port : "");
    }
}

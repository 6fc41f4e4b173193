package unnamed;

/**
 * The app's manager of messaging connections, handed to Blue at start-up. The connections
 * themselves run through InfraBridge; the app keeps one instance of this.
 */
public class DefaultMessagingConnectionManager {

    public DefaultMessagingConnectionManager() {
    }
}

package unnamed;

/**
 * The connection to a service that a client call runs on.
 */
public class ClientHandle {
}

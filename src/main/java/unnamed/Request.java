package unnamed;

/**
 * A request to a cloud service whose answer is of type T; request listeners are told of its
 * start, success and failure. Nothing in the app sends one yet, so it has no members.
 */
public class Request<T> {
}

package unnamed;

/**
 * Listens to the messages an interceptor marks (a field type of the message list; no method is called yet).
 */
public interface InterceptorListener {
}

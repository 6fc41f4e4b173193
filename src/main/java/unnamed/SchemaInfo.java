package unnamed;

/**
 * What a message schema is built from: the default instance of the message type it reads and
 * writes.
 */
public interface SchemaInfo {
    Object getDefaultInstance();
}

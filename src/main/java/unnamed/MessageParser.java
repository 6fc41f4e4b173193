package unnamed;

/**
 * Reads messages of one type. Nothing in the app parses one yet, so it has no members.
 */
public interface MessageParser<MessageType> {
}

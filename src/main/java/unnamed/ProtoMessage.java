package unnamed;

/**
 * A protocol buffer message, the kind a MessageParser reads. Nothing in the app reads one yet, so
 * it has no members.
 */
public interface ProtoMessage {
}

package unnamed;

/**
 * Abstract base implementation of {@link MessageParser}.
 */
public abstract class AbstractMessageParser<MessageType extends ProtoMessage>
    implements MessageParser<MessageType> {
  static {
    // Runs once when this class loads, before any subclass parser is used.
    ProtoInitializer.initialize();
  }
}

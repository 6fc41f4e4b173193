package unnamed;

/**
 * A generated message that keeps the fields its schema does not know.
 */
public class LiteMessage {
    public UnknownFields unknownFields = UnknownFields.getDefaultInstance();
}

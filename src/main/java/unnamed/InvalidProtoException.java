/*
 * A ProtoException subtype that only passes its message on to the parent constructor.
 */
package unnamed;

/**
 * Invalid Proto Exception.
 */
public final class InvalidProtoException extends ProtoException {
  public InvalidProtoException(String msg) {
    super(msg);
  }
}

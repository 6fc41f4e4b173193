/*
 * Adapts UnknownFields, the container a LiteMessage keeps for fields it does not recognise, to
 * generic field-schema operations. These cover reading and replacing a message's container, sizing
 * and writing it, storing raw fields by tag, merging and freezing. Unknown fields are kept, never
 * discarded. While a message still holds the shared default instance, getMutableFields swaps in a
 * fresh one before writes; finalizeFields and makeFieldsImmutable freeze containers afterwards.
 */
package unnamed;

import java.io.IOException;

/**
 * Unknown-field schema for {@link LiteMessage} messages, backed by {@link UnknownFields}.
 */
public final class UnknownFieldsHandler extends FieldSchemaBase {
  public static void setUnknownFields(
      Object message, UnknownFields unknownFields) {
    ((LiteMessage) message).unknownFields = unknownFields;
  }

  @Override
  public final boolean shouldDiscardUnknownFields(SchemaInfo messageInfo) {
    return false;
  }

  @Override
  public final Object getFieldsFromMessage(Object message) {
    return ((LiteMessage) message).unknownFields;
  }

  @Override
  public final int getSerializedSize(Object unknowns) {
    return ((UnknownFields) unknowns).getSerializedSize();
  }

  @Override
  public final int getSerializedSizeAsMessageSet(Object unknowns) {
    return ((UnknownFields) unknowns).getSerializedSizeAsMessageSet();
  }

  @Override
  public final Object newFieldsInstance() {
    return UnknownFields.newInstance();
  }

  // tag = field number << 3 | wire type
  @Override
  public final void addVarint(Object message, int number, long value) {
    ((UnknownFields) message).storeField(number << 3, value);
  }

  /**
   * Wire type 5 marks a fixed 32-bit value, so field 5 gives tag 5 << 3 | 5 = 45.
   */
  @Override
  public final void addFixed32(Object message, int number, int value) {
    ((UnknownFields) message).storeField(number << 3 | 5, value);
  }

  /**
   * Wire type 1 marks a fixed 64-bit value, so field 2 gives tag 17.
   */
  @Override
  public final void addFixed64(Object message, int number, long value) {
    ((UnknownFields) message).storeField(number << 3 | 1, value);
  }

  /**
   * Wire type 2 marks length-delimited bytes, so field 3 gives tag 26.
   */
  @Override
  public final void addLengthDelimited(
      Object message, int number, ByteSequence value) {
    ((UnknownFields) message).storeField(number << 3 | 2, value);
  }

  /**
   * Wire type 3 starts a group, whose own fields are held in a nested UnknownFields.
   */
  @Override
  public final void addGroup(Object message, int number, Object subFieldValue) {
    ((UnknownFields) message).storeField(number << 3 | 3, (UnknownFields) subFieldValue);
  }

  @Override
  public final void writeFieldsAsMessageSet(Object fieldSet, FieldWriter writer)
      throws IOException {
    ((UnknownFields) fieldSet).writeAsMessageSetTo(writer);
  }

  @Override
  public final void writeFields(Object fieldSet, FieldWriter writer) throws IOException {
    ((UnknownFields) fieldSet).writeTo(writer);
  }

  /**
   * Replaces the message's container with the given one instead of copying field by field;
   * copyFields does the same.
   */
  @Override
  public final void copyFieldsFrom(Object message, Object fields) {
    setUnknownFields(message, (UnknownFields) fields);
  }

  @Override
  public final void copyFields(Object message, Object fields) {
    setUnknownFields(message, (UnknownFields) fields);
  }

  @Override
  public final void makeFieldsImmutable(Object message) {
    ((LiteMessage) message).unknownFields.makeImmutable();
  }
  
  /**
   * Returns mine itself when other equals the default instance, so merging in nothing allocates
   * nothing. Otherwise it returns a new mutable container built from both.
   */
  @Override
  public final Object mergeFields(Object mine, Object other) {
    UnknownFields one = (UnknownFields) mine;
    UnknownFields another = (UnknownFields) other;
    if (another.equals(UnknownFields.getDefaultInstance())) {
      return one;
    }
    return UnknownFields.mutableCopyOf(one, another);
  }

  /**
   * Swaps the shared default instance for a fresh container stored on the message, so later writes
   * never reach the shared default.
   */
  @Override
  public final Object getMutableFields(Object message) {
    UnknownFields result = ((LiteMessage) message).unknownFields;
    if (result == UnknownFields.getDefaultInstance()) {
      result = UnknownFields.newInstance();
      setUnknownFields(message, result);
    }
    return result;
  }

  /**
   * Freezes the container in place and returns the same object.
   */
  @Override
  public final Object finalizeFields(Object unknownFields) {
    UnknownFields fields = (UnknownFields) unknownFields;
    fields.makeImmutable();
    return fields;
  }
}

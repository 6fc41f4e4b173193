package unnamed;

import java.io.IOException;

/**
 * How a kind of message keeps the fields its schema does not know: where they are stored, how
 * they are added, merged, sized and written.
 */
public abstract class FieldSchemaBase {
    public abstract boolean shouldDiscardUnknownFields(SchemaInfo messageInfo);

    public abstract Object getFieldsFromMessage(Object message);

    public abstract int getSerializedSize(Object unknowns);

    public abstract int getSerializedSizeAsMessageSet(Object unknowns);

    public abstract Object newFieldsInstance();

    public abstract void addVarint(Object fields, int number, long value);

    public abstract void addFixed32(Object fields, int number, int value);

    public abstract void addFixed64(Object fields, int number, long value);

    public abstract void addLengthDelimited(Object fields, int number, ByteSequence value);

    public abstract void addGroup(Object fields, int number, Object subFieldValue);

    public abstract void writeFieldsAsMessageSet(Object fieldSet, FieldWriter writer) throws IOException;

    public abstract void writeFields(Object fieldSet, FieldWriter writer) throws IOException;

    public abstract void copyFieldsFrom(Object message, Object fields);

    public abstract void copyFields(Object message, Object fields);

    public abstract void makeFieldsImmutable(Object message);

    public abstract Object mergeFields(Object mine, Object other);

    public abstract Object getMutableFields(Object message);

    public abstract Object finalizeFields(Object fields);
}

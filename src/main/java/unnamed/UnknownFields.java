package unnamed;

import java.io.IOException;
import java.util.Arrays;

/**
 * The fields of a lite message that its schema does not know, kept as parallel arrays of wire tags
 * (field number << 3 | wire type) and values so that they are written back unchanged. Values are
 * a Long (varint, fixed64), an Integer (fixed32), a ByteSequence (length-delimited) or a nested
 * UnknownFields (group).
 */
public final class UnknownFields {

    private static final int WIRETYPE_VARINT = 0;
    private static final int WIRETYPE_FIXED64 = 1;
    private static final int WIRETYPE_LENGTH_DELIMITED = 2;
    private static final int WIRETYPE_START_GROUP = 3;
    private static final int WIRETYPE_FIXED32 = 5;

    /** Message-set items: group 1 holding type id 2 (varint) and message 3 (bytes). */
    private static final int MESSAGE_SET_ITEM = 1;
    private static final int MESSAGE_SET_TYPE_ID = 2;
    private static final int MESSAGE_SET_MESSAGE = 3;

    private static final int MIN_CAPACITY = 8;

    private static final UnknownFields DEFAULT_INSTANCE =
            new UnknownFields(0, new int[0], new Object[0], false);

    private int count;
    private int[] tags;
    private Object[] objects;
    private int memoizedSerializedSize = -1;
    private boolean isMutable;

    private UnknownFields() {
        this(0, new int[MIN_CAPACITY], new Object[MIN_CAPACITY], true);
    }

    private UnknownFields(int count, int[] tags, Object[] objects, boolean isMutable) {
        this.count = count;
        this.tags = tags;
        this.objects = objects;
        this.isMutable = isMutable;
    }

    /** The shared empty, immutable instance that messages hold until they meet an unknown field. */
    public static UnknownFields getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static UnknownFields newInstance() {
        return new UnknownFields();
    }

    /** A new mutable set holding the fields of first followed by those of second. */
    public static UnknownFields mutableCopyOf(UnknownFields first, UnknownFields second) {
        int count = first.count + second.count;
        int[] tags = Arrays.copyOf(first.tags, count);
        System.arraycopy(second.tags, 0, tags, first.count, second.count);
        Object[] objects = Arrays.copyOf(first.objects, count);
        System.arraycopy(second.objects, 0, objects, first.count, second.count);
        return new UnknownFields(count, tags, objects, true);
    }

    public void makeImmutable() {
        this.isMutable = false;
    }

    private void checkMutable() {
        if (!isMutable) {
            throw new UnsupportedOperationException();
        }
    }

    /** Adds one field under its wire tag; the set must still be mutable. */
    public void storeField(int tag, Object value) {
        checkMutable();
        ensureCapacity();
        tags[count] = tag;
        objects[count] = value;
        count++;
        memoizedSerializedSize = -1;
    }

    private void ensureCapacity() {
        if (count == tags.length) {
            int increment = count < MIN_CAPACITY / 2 ? MIN_CAPACITY : count >> 1;
            int newLength = count + increment;
            tags = Arrays.copyOf(tags, newLength);
            objects = Arrays.copyOf(objects, newLength);
        }
    }

    /** Writes every field in the order it was stored. */
    public void writeTo(FieldWriter writer) throws IOException {
        for (int i = 0; i < count; i++) {
            writeField(tags[i], objects[i], writer);
        }
    }

    /** Writes the length-delimited fields as message-set items keyed by their field number. */
    public void writeAsMessageSetTo(FieldWriter writer) throws IOException {
        for (int i = 0; i < count; i++) {
            int fieldNumber = tags[i] >>> 3;
            writer.writeMessageSetItem(fieldNumber, objects[i]);
        }
    }

    private static void writeField(int tag, Object value, FieldWriter writer) throws IOException {
        int fieldNumber = tag >>> 3;
        switch (tag & 7) {
            case WIRETYPE_VARINT:
                writer.writeInt64(fieldNumber, (Long) value);
                break;
            case WIRETYPE_FIXED32:
                writer.writeFixed32(fieldNumber, (Integer) value);
                break;
            case WIRETYPE_FIXED64:
                writer.writeFixed64(fieldNumber, (Long) value);
                break;
            case WIRETYPE_LENGTH_DELIMITED:
                writer.writeBytes(fieldNumber, (ByteSequence) value);
                break;
            case WIRETYPE_START_GROUP:
                writer.writeStartGroup(fieldNumber);
                ((UnknownFields) value).writeTo(writer);
                writer.writeEndGroup(fieldNumber);
                break;
            default:
                throw new IllegalArgumentException("Invalid wire type " + (tag & 7));
        }
    }

    /** The number of bytes writeAsMessageSetTo() produces. */
    public int getSerializedSizeAsMessageSet() {
        int size = 0;
        for (int i = 0; i < count; i++) {
            int fieldNumber = tags[i] >>> 3;
            ByteSequence bytes = (ByteSequence) objects[i];
            size += 2 * tagSize(MESSAGE_SET_ITEM)
                    + tagSize(MESSAGE_SET_TYPE_ID) + varintSize(fieldNumber)
                    + tagSize(MESSAGE_SET_MESSAGE) + varintSize(bytes.size()) + bytes.size();
        }
        return size;
    }

    /** The number of bytes writeTo() produces; remembered until a field is added. */
    public int getSerializedSize() {
        int size = memoizedSerializedSize;
        if (size != -1) {
            return size;
        }
        size = 0;
        for (int i = 0; i < count; i++) {
            int tag = tags[i];
            int fieldNumber = tag >>> 3;
            Object value = objects[i];
            switch (tag & 7) {
                case WIRETYPE_VARINT:
                    size += tagSize(fieldNumber) + varintSize((Long) value);
                    break;
                case WIRETYPE_FIXED32:
                    size += tagSize(fieldNumber) + 4;
                    break;
                case WIRETYPE_FIXED64:
                    size += tagSize(fieldNumber) + 8;
                    break;
                case WIRETYPE_LENGTH_DELIMITED:
                    int length = ((ByteSequence) value).size();
                    size += tagSize(fieldNumber) + varintSize(length) + length;
                    break;
                case WIRETYPE_START_GROUP:
                    size += 2 * tagSize(fieldNumber) + ((UnknownFields) value).getSerializedSize();
                    break;
                default:
                    throw new IllegalStateException("Invalid wire type " + (tag & 7));
            }
        }
        memoizedSerializedSize = size;
        return size;
    }

    private static int tagSize(int fieldNumber) {
        return varintSize(fieldNumber << 3);
    }

    private static int varintSize(long value) {
        int size = 1;
        while ((value & ~0x7FL) != 0) {
            value >>>= 7;
            size++;
        }
        return size;
    }

    private static int varintSize(int value) {
        return value < 0 ? 10 : varintSize((long) value);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof UnknownFields)) {
            return false;
        }
        UnknownFields other = (UnknownFields) obj;
        if (count != other.count) {
            return false;
        }
        for (int i = 0; i < count; i++) {
            if (tags[i] != other.tags[i] || !objects[i].equals(other.objects[i])) {
                return false;
            }
        }
        return true;
    }

    @Override
    public int hashCode() {
        int hash = 17;
        hash = 31 * hash + count;
        for (int i = 0; i < count; i++) {
            hash = 31 * hash + tags[i];
            hash = 31 * hash + objects[i].hashCode();
        }
        return hash;
    }
}

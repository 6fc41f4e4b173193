package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Reads objects written as numbered fields: each field starts with a header whose low 16 bits are
 * the field id and high 16 bits its size (0xFFFF: the size follows as an int). An object is itself
 * a field with the id 0x4F45 whose size spans its fields.
 */
public final class ParcelReader {
    public static final int OBJECT_HEADER = 0x4F45;

    /** A parcel whose fields do not fit what their headers say. */
    public static class ParseException extends RuntimeException {
        public ParseException(String message, Parcel parcel) {
            super(message + " (position " + parcel.dataPosition() + ", size " + parcel.dataSize() + ")");
        }
    }

    /** Reads an object's header and returns the position where its fields end. */
    public static int validateHeader(Parcel parcel) {
        int header = readHeader(parcel);
        int size = readSize(parcel, header);
        int start = parcel.dataPosition();
        if (getFieldId(header) != OBJECT_HEADER) {
            throw new ParseException("Expected object header, got 0x" + Integer.toHexString(header), parcel);
        }
        int end = start + size;
        if (end < start || end > parcel.dataSize()) {
            throw new ParseException("Size read is invalid start=" + start + " end=" + end, parcel);
        }
        return end;
    }

    public static int readHeader(Parcel parcel) {
        return parcel.readInt();
    }

    public static int getFieldId(int header) {
        return header & 0xFFFF;
    }

    public static int readSize(Parcel parcel, int header) {
        return (header & 0xFFFF0000) != 0xFFFF0000 ? (header >> 16) & 0xFFFF : parcel.readInt();
    }

    public static void skipField(Parcel parcel, int header) {
        int size = readSize(parcel, header);
        parcel.setDataPosition(parcel.dataPosition() + size);
    }

    public static int readInt(Parcel parcel, int header) {
        int size = readSize(parcel, header);
        if (size != 4) {
            throw new ParseException("Expected size 4 got " + size, parcel);
        }
        return parcel.readInt();
    }

    /** The string of the field, or null when the field is empty. */
    public static String readString(Parcel parcel, int header) {
        int size = readSize(parcel, header);
        int start = parcel.dataPosition();
        if (size == 0) {
            return null;
        }
        String value = parcel.readString();
        parcel.setDataPosition(start + size);
        return value;
    }

    /** The object of the field, made by creator, or null when the field is empty. */
    public static <T extends Parcelable> T readParcelable(Parcel parcel, int header, Parcelable.Creator<T> creator) {
        int size = readSize(parcel, header);
        int start = parcel.dataPosition();
        if (size == 0) {
            return null;
        }
        T value = creator.createFromParcel(parcel);
        parcel.setDataPosition(start + size);
        return value;
    }

    public static void ensureAtEnd(Parcel parcel, int end) {
        if (parcel.dataPosition() != end) {
            throw new ParseException("Overread allowed size end=" + end, parcel);
        }
    }
}

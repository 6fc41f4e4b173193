/*
 * Rebuilds a Status from a Parcel. It reads a header that gives the end position, then reads
 * tagged fields until that position and keeps the four known ids. Unknown ids are skipped. Finally
 * it checks that reading stopped exactly at the end.
 */
package unnamed;

import android.app.PendingIntent;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.api.Status;

public final class StatusCreator implements Parcelable.Creator {

    @Override
    public final Object createFromParcel(Parcel parcel) {
        int paramInt = ParcelReader.validateHeader(parcel);
        String str = null;
        PendingIntent parcelable = null;
        // Defaults for fields that are absent: 0 for both ints, and null for the string and the
        // intent.
        int n = 0;
        int n2 = 0;
        while (parcel.dataPosition() < paramInt) {
            int k = ParcelReader.readHeader(parcel);
            // Fields may arrive in any order; id 1 becomes Status's second int argument and id
            // 1000 its first.
            switch (ParcelReader.getFieldId(k)) {
                default:
                    ParcelReader.skipField(parcel, k);
                    break;
                case 1: {
                    n = ParcelReader.readInt(parcel, k);
                    break;
                }
                case 2: {
                    str = ParcelReader.readString(parcel, k);
                    break;
                }
                case 3: {
                    parcelable = ParcelReader.readParcelable(parcel, k, PendingIntent.CREATOR);
                    break;
                }
                case 1000: {
                    n2 = ParcelReader.readInt(parcel, k);
                    break;
                }
            }
        }
        ParcelReader.ensureAtEnd(parcel, paramInt);
        return new Status(n2, n, str, parcelable);
    }

    @Override
    public final Object[] newArray(int n) {
        // Gives Parcelable array creation a typed Status array of length n.
        return new Status[n];
    }
}

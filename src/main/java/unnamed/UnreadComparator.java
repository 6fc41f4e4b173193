package unnamed;

import android.database.Cursor;

import java.util.Comparator;

/**
 * Orders message rows unread first: a row whose read column is 0 comes before a read one.
 */
public class UnreadComparator implements Comparator<Cursor> {

    @Override
    public int compare(Cursor cursor1, Cursor cursor2) {
        int read1 = cursor1.getInt(cursor1.getColumnIndex("read")) != 0 ? 1 : 0;
        int read2 = cursor2.getInt(cursor2.getColumnIndex("read")) != 0 ? 1 : 0;
        return read1 - read2;
    }
}

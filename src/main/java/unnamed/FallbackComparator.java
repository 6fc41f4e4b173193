package unnamed;

import android.database.Cursor;

import java.util.Comparator;

/**
 * The last key of a sort: orders message rows by their id, so rows equal on every other key
 * still keep one fixed order.
 */
public class FallbackComparator implements Comparator<Cursor> {

    @Override
    public int compare(Cursor cursor1, Cursor cursor2) {
        long id1 = cursor1.getLong(cursor1.getColumnIndex("id"));
        long id2 = cursor2.getLong(cursor2.getColumnIndex("id"));
        return Long.compare(id1, id2);
    }
}

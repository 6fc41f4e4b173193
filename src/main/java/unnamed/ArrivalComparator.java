package unnamed;

import android.database.Cursor;

import java.util.Comparator;

/**
 * Orders message rows by their internal_date column (when the message arrived), oldest first;
 * the list reverses it for newest first.
 */
public class ArrivalComparator implements Comparator<Cursor> {

    @Override
    public int compare(Cursor cursor1, Cursor cursor2) {
        long arrival1 = cursor1.getLong(cursor1.getColumnIndex("internal_date"));
        long arrival2 = cursor2.getLong(cursor2.getColumnIndex("internal_date"));
        return Long.compare(arrival1, arrival2);
    }
}

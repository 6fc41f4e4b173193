package unnamed;

import android.database.Cursor;

import java.util.Comparator;

/**
 * Orders message rows by their date column (the message's date), oldest first; the list reverses
 * it for newest first.
 */
public class DateComparator implements Comparator<Cursor> {

    @Override
    public int compare(Cursor cursor1, Cursor cursor2) {
        long date1 = cursor1.getLong(cursor1.getColumnIndex("date"));
        long date2 = cursor2.getLong(cursor2.getColumnIndex("date"));
        return Long.compare(date1, date2);
    }
}

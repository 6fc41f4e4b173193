package unnamed;

import android.database.Cursor;

import java.util.Comparator;

/**
 * Orders message rows flagged first: a row whose flagged column is not 0 comes before an
 * unflagged one.
 */
public class FlaggedComparator implements Comparator<Cursor> {

    @Override
    public int compare(Cursor cursor1, Cursor cursor2) {
        int flagged1 = cursor1.getInt(cursor1.getColumnIndex("flagged")) != 0 ? 0 : 1;
        int flagged2 = cursor2.getInt(cursor2.getColumnIndex("flagged")) != 0 ? 0 : 1;
        return flagged1 - flagged2;
    }
}

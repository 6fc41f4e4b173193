package unnamed;

import android.database.Cursor;

import java.util.Comparator;

/**
 * Orders message rows by their sender list, alphabetically and ignoring case. A missing sender
 * sorts first.
 */
public class SenderComparator implements Comparator<Cursor> {

    @Override
    public int compare(Cursor cursor1, Cursor cursor2) {
        String sender1 = cursor1.getString(cursor1.getColumnIndex("sender_list"));
        String sender2 = cursor2.getString(cursor2.getColumnIndex("sender_list"));
        return (sender1 == null ? "" : sender1).compareToIgnoreCase(sender2 == null ? "" : sender2);
    }
}

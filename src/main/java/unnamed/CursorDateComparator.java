/*
 * Orders cursors in ascending order by the long in column 2 when compareByDate is set, and
 * otherwise returns the base comparison, which is always computed first.
 */
package unnamed;

import android.database.Cursor;

public class CursorDateComparator extends BaseCursorComparator {

    @Override
    public int compare(Cursor c1, Cursor c2) {
        int compare = super.compare(c1, c2);

        if (compareByDate) {
            long d1 = c1.getLong(2);
            long d2 = c2.getLong(2);
            if (d1 == d2) {
                return 0;
            } else if (d1 < d2) {
                return -1;
            } else {
                return 1;
            }
        } else {
            return compare;
        }

    }
}

package unnamed;

import android.database.Cursor;

/**
 * Compares cursors by the value in column 8 when {@code sortByDate} is set,
 * otherwise as the base comparator does.
 */
public class CursorSortComparator extends BaseCursorComparator {

    @Override
    public int compare(Cursor lhs, Cursor rhs) {
        int res = super.compare(lhs, rhs);
        if (sortByDate) {
            int lhsDate = lhs.getInt(8);
            int rhsDate = rhs.getInt(8);
            res = lhsDate - rhsDate;
        }
        return res;
    }
}

package unnamed;

import android.database.Cursor;

import java.util.Comparator;

/**
 * Orders the rows of cursors (such as the rows of merged message lists) by their id, column 0.
 * Subclasses order by a date column instead when compareByDate or sortByDate is set.
 */
public class BaseCursorComparator implements Comparator<Cursor> {
    public boolean compareByDate;
    public boolean sortByDate;

    public void setCompareByDate(boolean compareByDate) {
        this.compareByDate = compareByDate;
    }

    public void setSortByDate(boolean sortByDate) {
        this.sortByDate = sortByDate;
    }

    @Override
    public int compare(Cursor c1, Cursor c2) {
        return Long.compare(c1.getLong(0), c2.getLong(0));
    }
}

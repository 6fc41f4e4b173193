package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.MatrixCursor;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The unified inbox: messages of several accounts merged into one list. */
@RunWith(RobolectricTestRunner.class)
public class MergeCursorTest {
    private static MatrixCursor account(String name, long... dates) {
        MatrixCursor cursor = new MatrixCursor(new String[] {"_id", "subject", "date"});
        for (int i = 0; i < dates.length; i++) {
            cursor.addRow(new Object[] {i, name + i, dates[i]});
        }
        return cursor;
    }

    private static MergeCursor merged() {
        CursorDateComparator byDate = new CursorDateComparator();
        byDate.setCompareByDate(true);
        return new MergeCursor(new Cursor[] {account("a", 10, 40, 50), null,
                account("b", 20, 30, 60), account("c")}, byDate);
    }

    private static List<String> forward(Cursor cursor) {
        List<String> rows = new ArrayList<>();
        while (cursor.moveToNext()) {
            rows.add(cursor.getString(1));
        }
        return rows;
    }

    @Test
    public void rowsOfAllSourcesComeOutInOrder() {
        MergeCursor cursor = merged();
        assertEquals(6, cursor.getCount());
        assertEquals(java.util.Arrays.asList("a0", "b0", "b1", "a1", "a2", "b2"), forward(cursor));
        assertTrue(cursor.isAfterLast());
        assertFalse(cursor.moveToNext());
    }

    @Test
    public void movingBackAndJumpingShowTheSameRows() {
        MergeCursor cursor = merged();
        assertTrue(cursor.moveToLast());
        assertTrue(cursor.isLast());
        List<String> rows = new ArrayList<>();
        do {
            rows.add(cursor.getString(1));
        } while (cursor.moveToPrevious());
        assertEquals(java.util.Arrays.asList("b2", "a2", "a1", "b1", "b0", "a0"), rows);
        assertTrue(cursor.moveToPosition(3));
        assertEquals("a1", cursor.getString(1));
        assertTrue(cursor.moveToPosition(1));
        assertEquals("b0", cursor.getString(1));
        assertTrue(cursor.moveToFirst());
        assertEquals("a0", cursor.getString(1));
    }

    @Test
    public void countCanOnlyBeLowered() {
        MergeCursor cursor = merged();
        cursor.setCount(10);
        assertEquals(6, cursor.getCount());
        cursor.setCount(2);
        assertEquals(java.util.Arrays.asList("a0", "b0"), forward(cursor));
    }

    @Test
    public void noRowsAtAll() {
        MergeCursor cursor = new MergeCursor(new Cursor[] {account("a"), account("b")}, new CursorDateComparator());
        assertTrue(cursor.isBeforeFirst());
        assertTrue(cursor.isAfterLast());
        assertFalse(cursor.moveToFirst());
    }
}

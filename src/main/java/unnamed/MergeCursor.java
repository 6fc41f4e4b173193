/*
 * Presents several cursors as one, yielding their rows in the order set by a comparator; if each
 * input is already in comparator order, the merged rows are too. Each input sits on the last row
 * it has handed out. moveToNext advances only the input whose next row compares smallest, and
 * moveToPrevious steps the current input back and picks the input whose row compares largest.
 * Column getters delegate to currentCursor, the input holding the merged row. Moves to an
 * arbitrary position walk there one row at a time.
 */
package unnamed;

import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.database.CharArrayBuffer;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.database.DataSetObserver;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import java.util.Comparator;

/**
 * Merges several cursors into one, ordered by the given comparator.
 */
public class MergeCursor implements Cursor {
  /**
   * Holds a copy of the input array; every loop over it skips null entries.
   */
  public final Cursor[] cursors;
  public final Comparator<Cursor> comparator;
  public Cursor currentCursor;
  public int currentIndex;
  /**
   * Merged position: -1 before the first row and getCount() after the last.
   */
  public int position;
  /**
   * Stays -1 until getCount() first sums the inputs; setCount can lower it later.
   */
  public int count = -1;

  public MergeCursor(Cursor[] cursors, Comparator<Cursor> comparator) {
    this.cursors = cursors.clone();
    this.comparator = comparator;
    if (this.cursors != null) {
      int length = this.cursors.length;
      for (int i = 0; i < length; i++) {
        Cursor cursor = this.cursors[i];
        // Only CursorWrapper inputs are checked. A MergeAwareCursor input, or one wrapped directly
        // inside a wrapper, is told about this merge cursor; deeper wrapping and plain cursors are
        // not.
        if (cursor instanceof CursorWrapper) {
          CursorWrapper wrapper = (CursorWrapper) cursor;
          if (wrapper instanceof MergeAwareCursor) {
            ((MergeAwareCursor) cursor).setMergeCursor(this);
          } else {
            Cursor wrapped = wrapper.getWrappedCursor();
            if (wrapped instanceof MergeAwareCursor) {
              ((MergeAwareCursor) wrapped).setMergeCursor(this);
            }
          }
        }
      }
    }
    // Puts every input before its first row; without this, the first moveToNext would start from
    // wherever the inputs were left.
    resetCurrent();
  }

  @Override public void close() {
    for (Cursor cursor : cursors) {
      if (cursor != null) {
        cursor.close();
      }
    }
  }

  @Override public void copyStringToBuffer(int columnIndex, CharArrayBuffer charArrayBuffer) {
    currentCursor.copyStringToBuffer(columnIndex, charArrayBuffer);
  }

  /**
   * Also picks the first non-null input as current, so column lookups work before any move; with
   * no non-null input, current stays null.
   */
  public final void resetCurrent() {
    int length;
    currentIndex = -1;
    currentCursor = null;
    position = -1;
    length = cursors.length;
    for (int i = 0; i < length; i++) {
      if (cursors[i] != null) {
        cursors[i].moveToPosition(-1);
        if (currentCursor == null) {
          currentIndex = i;
          currentCursor = cursors[currentIndex];
        }
      }
    }
  }

  @Override public void deactivate() {
    for (Cursor cursor : cursors) {
      if (cursor != null) {
        cursor.deactivate();
      }
    }
  }

  /**
   * If desired, you can set the count externally.
   */
  public void setCount(int count) {
    // Only lowers the count, and asking for more rows than the inputs hold is ignored. With 10
    // rows, setCount(5) limits the cursor to 5 rows, and setCount(20) changes nothing.
    if (count < getCount()) {
      this.count = count;
    }
  }

  @Override public byte[] getBlob(int columnIndex) {
    return currentCursor.getBlob(columnIndex);
  }

  @Override public int getColumnCount() {
    return currentCursor.getColumnCount();
  }

  @Override public int getColumnIndex(String columnName) {
    return currentCursor.getColumnIndex(columnName);
  }

  @Override public int getColumnIndexOrThrow(String columnName) throws IllegalArgumentException {
    return currentCursor.getColumnIndexOrThrow(columnName);
  }

  @Override public String getColumnName(int columnIndex) {
    return currentCursor.getColumnName(columnIndex);
  }

  @Override public String[] getColumnNames() {
    return currentCursor.getColumnNames();
  }

  @Override public int getCount() {
    // Summed once and reused afterwards; the inputs' getCount() is not consulted again.
    if (count == -1) {
      int c = 0;
      for (Cursor cursor : cursors) {
        if (cursor != null) {
          c += cursor.getCount();
        }
      }
      count = c;
    }
    return count;
  }

  @Override public double getDouble(int columnIndex) {
    return currentCursor.getDouble(columnIndex);
  }

  @Override public Bundle getExtras() {
    // won't implement
    throw new RuntimeException("Not implemented");
  }

  @Override public float getFloat(int columnIndex) {
    return currentCursor.getFloat(columnIndex);
  }

  @Override public int getInt(int columnIndex) {
    return currentCursor.getInt(columnIndex);
  }

  @Override public long getLong(int columnIndex) {
    return currentCursor.getLong(columnIndex);
  }

  @Override public Uri getNotificationUri() {
    //  won't implement
    return null;
  }

  @Override public int getPosition() {
    return position;
  }

  @Override public short getShort(int columnIndex) {
    return currentCursor.getShort(columnIndex);
  }

  @Override public String getString(int columnIndex) {
    return currentCursor.getString(columnIndex);
  }

  @TargetApi(Build.VERSION_CODES.HONEYCOMB)
  @Override public int getType(int columnIndex) {
    return currentCursor.getType(columnIndex);
  }

  @Override public boolean getWantsAllOnMoveCalls() {
    return currentCursor.getWantsAllOnMoveCalls();
  }

  @Override public boolean isAfterLast() {
    int count = getCount();
    // An empty merge counts as both before the first row and after the last.
    if (count == 0) {
      return true;
    }
    return position == count;
  }

  @Override public boolean isBeforeFirst() {
    int count = getCount();
    if (count == 0) {
      return true;
    }
    return position == -1;
  }

  @Override public boolean isClosed() {
    return currentCursor.isClosed();
  }

  @Override public boolean isFirst() {
    int count = getCount();
    if (count == 0) {
      return false;
    }
    return position == 0;
  }

  @Override public boolean isLast() {
    int count = getCount();
    if (count == 0) {
      return false;
    }
    return position == count - 1;
  }

  @Override public boolean isNull(int columnIndex) {
    return currentCursor.isNull(columnIndex);
  }

  @Override public boolean move(int offset) {
    return moveToPosition(position + offset);
  }

  @Override public boolean moveToFirst() {
    return moveToPosition(0);
  }

  @Override public boolean moveToLast() {
    return moveToPosition(getCount() - 1);
  }

  @Override public boolean moveToNext() {
    // At the end nothing moves. From the last row only the current input steps off its end, so
    // position becomes getCount() and isAfterLast() turns true.
    if (position == getCount()) {
      return false;
    }
    if (position == getCount() - 1) {
      currentCursor.moveToNext();
      position++;
      return false;
    }
    int oldIndex = -1;
    int length = cursors.length;
    for (int i = 0; i < length; i++) {
      // Inputs that are empty or already on their last row have nothing left to offer.
      if (cursors[i] == null || cursors[i].getCount() == 0 || cursors[i].isLast()) continue;

      // The first candidate is advanced; each later one is advanced and compared, and the loser is
      // moved back, so only the winner ends up one row further. Ties keep the earlier input.
      // Example with A = [1, 3], B = [2]: from the start A offers 1 and wins; next A offers 3 and
      // B offers 2, so A steps back and B becomes current.
      if (oldIndex == -1) {
        cursors[i].moveToNext();
      } else {
        Cursor oldCursor = cursors[oldIndex];
        Cursor newCursor = cursors[i];
        newCursor.moveToNext();
        if (comparator.compare(oldCursor, newCursor) > 0) {
          oldCursor.moveToPrevious();
        } else {
          newCursor.moveToPrevious();
          continue;
        }
      }
      oldIndex = i;
    }
    position++;
    if (oldIndex != -1) {
      currentIndex = oldIndex;
      currentCursor = cursors[currentIndex];
    }
    return true;
  }

  @Override public boolean moveToPosition(int position_) {
    // Targets past the end fail without moving, negative targets rewind everything, and other
    // targets are reached by repeated single steps, so a jump costs one merge step per row.
    if (position_ >= getCount()) {
      return false;
    }
    if (position_ < 0) {
      resetCurrent();
      return false;
    }

    if (position_ == this.position) {
      return true;
    }

    if (position_ > this.position) {
      int delta = position_ - this.position;
      for (int i = 0; i < delta; i++) {
        if (!moveToNext()) {
          return false;
        }
      }
    } else {
      int delta = this.position - position_;
      for (int i = 0; i < delta; i++) {
        if (!moveToPrevious()) {
          return false;
        }
      }
    }
    return true;
  }

  @Override public boolean moveToPrevious() {
    if (position < 0) {
      return false;
    }
    // Un-consumes the current row first, so the search below sees each input on its earlier row;
    // from position 0 this returns the merge to before its first row.
    currentCursor.moveToPrevious();
    if (position == 0) {
      position = -1;
      return false;
    }
    int oldIndex = -1;
    int length = cursors.length;
    for (int i = 0; i < length; i++) {
      if (cursors[i] == null) continue;

      // The new current row is the largest, by the comparator, among the rows the inputs still sit
      // on; ties go to the later input.
      if (!cursors[i].isBeforeFirst() && (oldIndex == -1 || comparator.compare(cursors[oldIndex],
          cursors[i]) <= 0)) {
        oldIndex = i;
      }
    }
    position--;
    if (oldIndex != -1) {
      currentIndex = oldIndex;
      currentCursor = cursors[currentIndex];
    }
    return true;
  }

  @Override public void registerContentObserver(ContentObserver contentObserver) {
    for (Cursor cursor : cursors) {
      if (cursor != null) {
        cursor.registerContentObserver(contentObserver);
      }
    }
  }

  @Override public void registerDataSetObserver(DataSetObserver dataSetObserver) {
    for (Cursor cursor : cursors) {
      if (cursor != null) {
        cursor.registerDataSetObserver(dataSetObserver);
      }
    }
  }

  @Deprecated @Override public boolean requery() {
    boolean ret = true;
    for (Cursor cursor : cursors) {
      // The right-hand side is evaluated on each pass, so every input is requeried even after one
      // fails; the result is true only if all non-null inputs succeed.
      ret &= cursor == null || cursor.requery();
    }
    return ret;
  }

  @Override public Bundle respond(Bundle bundle) {
    throw new RuntimeException("Not implemented");
  }

  @Override public void setExtras(Bundle bundle) {
    throw new RuntimeException("Not implemented");
  }

  @Override public void setNotificationUri(ContentResolver contentResolver, Uri uri) {
    for (Cursor cursor : cursors) {
      if (cursor != null) {
        cursor.setNotificationUri(contentResolver, uri);
      }
    }
  }

  @Override public void unregisterContentObserver(ContentObserver contentObserver) {
    for (Cursor cursor : cursors) {
      if (cursor != null) {
        cursor.unregisterContentObserver(contentObserver);
      }
    }
  }

  @Override public void unregisterDataSetObserver(DataSetObserver dataSetObserver) {
    for (Cursor cursor : cursors) {
      if (cursor != null) {
        cursor.unregisterDataSetObserver(dataSetObserver);
      }
    }
  }
}

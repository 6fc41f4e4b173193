package unnamed;

import android.database.Cursor;

/**
 * A cursor that wants to know the MergeCursor it is part of, for example to ask for the merged
 * position or count. MergeCursor hands itself over when it is built.
 */
public interface MergeAwareCursor extends Cursor {
    void setMergeCursor(MergeCursor mergeCursor);
}

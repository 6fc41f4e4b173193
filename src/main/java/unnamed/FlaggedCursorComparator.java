package unnamed;

import android.database.Cursor;

/**
 * A sort order based on {@link MessageCursorComparator} that, when flagged sorting
 * is enabled, puts flagged messages first.
 */
public class FlaggedCursorComparator extends MessageCursorComparator {
    @Override
    public int compare(Cursor cursor1, Cursor cursor2) {
        // The base order, used when flaggedFirst is off or both flagged states match.
        int result = super.compare(cursor1, cursor2);

        if (flaggedFirst) {
            // Get flags for both messages
            int flagged1 = cursor1.getInt(12);
            int flagged2 = cursor2.getInt(12);

            // Flagged rows (value > 0) move to the top
            int flaggedOrder1 = flagged1 > 0 ? 0 : 1;
            int flaggedOrder2 = flagged2 > 0 ? 0 : 1;

            // flaggedOrder takes precedence over the base order
            if (flaggedOrder1 != flaggedOrder2) {
                return flaggedOrder1 - flaggedOrder2;
            }
        }

        return result;
    }

}

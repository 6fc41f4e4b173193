package unnamed;

import android.database.Cursor;

import java.util.Comparator;

/**
 * Orders message rows with attachments first: a row whose attachment_count column is above 0
 * comes before one without.
 */
public class AttachmentComparator implements Comparator<Cursor> {

    @Override
    public int compare(Cursor cursor1, Cursor cursor2) {
        int attachments1 = cursor1.getInt(cursor1.getColumnIndex("attachment_count")) > 0 ? 0 : 1;
        int attachments2 = cursor2.getInt(cursor2.getColumnIndex("attachment_count")) > 0 ? 0 : 1;
        return attachments1 - attachments2;
    }
}

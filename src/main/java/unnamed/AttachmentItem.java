/*
 * A list item that passes all its fields to ProfileUpdate and sends icon loading and read or
 * update notices to the item handler from DisplayHelper. Each read or update change goes to both
 * the superclass and that handler.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.widget.ImageView;

public class AttachmentItem extends ProfileUpdate {

    public AttachmentItem(long id, String title, ContactBadgeData contactBadgeData, String subject, long date, long timestamp, String read, boolean flagged, boolean threadCount, String account, String threadRoot, String threadParent, String uid, String flag, Activity activity, String mimeType, String foldersUidString, String copyCc) {
        super(id, title, contactBadgeData, subject, date, timestamp, read, flagged, threadCount, account, threadRoot, threadParent, uid, flag, activity, mimeType, foldersUidString, copyCc);
    }

    @Override
    public void bindImage(final Context context, ImageView iconView, int color) {
        DisplayHelper.getInstance(context).getItemHandler().loadIcon(iconView, this.getEmail(), this.account, this.activity, color);
    }

    @Override
    public void markReadAndNotify(Activity context) {
        // This runs before the superclass call, so !this.read and the other values reflect the
        // state before super.markReadAndNotify runs; ".eml" is removed from the text.
        DisplayHelper.getInstance(context).getItemHandler().notifyRead(context, getTitle(), getTimestamp(), getText().replace(".eml", ""), getEmail(),
                getType().name(), getContactUid(), !this.read, getTitle(), getKey());

        super.markReadAndNotify(context);
    }

    @Override
    public void markReadAndUpdate(Activity context) {
        // Here the superclass runs first, so the handler is notified after its update.
        super.markReadAndUpdate(context);
        DisplayHelper.getInstance(context).getItemHandler().notifyUpdate(context, getTitle(), getEmail(), getKey());
    }
}

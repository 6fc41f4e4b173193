/*
 * A ProfileUpdate list entry that, after being marked read, also pushes its title, email and key
 * to the display controller, and draws no image of its own.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.widget.ImageView;


public class MessageListItem extends ProfileUpdate {

    /**
     * Passes every argument to ProfileUpdate unchanged and in the same order.
     */
    public MessageListItem(long id
            , String dateAsString
            , ContactBadgeData contactBadgeData
            , String subject
            , long threadId
            , long messageId
            , String countDetailsString
            , boolean isRead
            , boolean isStarred
            , String labelIds
            , String withInfoString
            , String labelsToDisplay
            , String id_hash
            , String email
            , Activity activity
            , String decodedSubject
            , String program
            , String groupProfileKey) {

        super(id
                , dateAsString
                , contactBadgeData
                , subject
                , threadId
                , messageId
                , countDetailsString
                , isRead
                , isStarred
                , labelIds
                , withInfoString
                , labelsToDisplay
                , id_hash
                , email
                , activity
                , decodedSubject
                , program
                , groupProfileKey);
    }

    @Override
    public void markReadAndNotify(Activity activity) {
        // The superclass runs first, so its read-state handling is done before the controller gets
        // this item's values.
        super.markReadAndNotify(activity);
        DisplayHelper.getInstance(activity).getController().update(activity, getTitle(), getEmail(), getKey());
    }

    @Override
    public void markReadAndUpdate(Activity activity) {
        // Makes the same controller update as markReadAndNotify, after the superclass's update
        // path.
        super.markReadAndUpdate(activity);
        DisplayHelper.getInstance(activity).getController().update(activity, getTitle(), getEmail(), getKey());
    }

    @Override
    public void bindImage(Context context, ImageView v, int accountColor) {
    }
}

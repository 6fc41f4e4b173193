/*
 * Declares a serializable display item: accessors for identity, title, summary, key, tag and the
 * unread, archived, starred and pinned flags, plus highlight, selection and mark setters. It also
 * declares icon binding, refresh and saveChanges, which stores setter changes.
 */
package unnamed;

import android.content.Context;
import android.widget.ImageView;

import java.io.Serializable;

public interface DisplayItem extends Serializable {

    String getDisplayName();
    void setHighlighted(boolean active);

    boolean isUnread();

    void setSelected(boolean selected);

    void setMarked(boolean marked);

    long getId();

    String getTitle();

    String getSummary();

    void bindIcon(ImageView view, Context context);

    void refresh();

    String getKey();

    String getTag();

    boolean isArchived();

    boolean isStarred();

    boolean isPinned();

    /**
     * Stores the changes made through the setters.
     */
    void saveChanges();
}

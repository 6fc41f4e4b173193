package unnamed;

import android.app.Activity;
import android.content.Context;

import java.io.Serializable;
import java.util.List;

/**
 * What a group management screen asks of the app: the groups to list, and what to do when the user
 * picks one. It travels in the screen's arguments, so it must be serializable.
 */
public interface ContactCallbacks extends Serializable {
    void onGroupSelected(AccountGroup group, Activity activity);

    List<AccountGroup> loadGroups(Context context);
}

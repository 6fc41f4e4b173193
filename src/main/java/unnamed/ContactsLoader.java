package unnamed;

import android.content.Context;

import java.io.Serializable;
import java.util.List;

/**
 * Where a contacts screen gets the contacts it lists. It travels in the screen's arguments, so it
 * must be serializable; query runs on a background thread.
 */
public interface ContactsLoader extends Serializable {
    /**
     * `selectedOnly` asks for the contacts already chosen only.
     */
    List<DisplayItem> query(Context context, boolean selectedOnly);
}

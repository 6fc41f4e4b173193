/*
 * A display item that reports whether it is unified and lists child items.
 */
package unnamed;

import java.util.List;

public interface AccountGroup extends DisplayItem {

    boolean isUnified();
    List<DisplayItem> getChildren();
}

/*
 * Holds a single method, getItems, declared to return a list of strings.
 */
package unnamed;

import java.util.List;

public class NameListProvider {
    public List<String> getItems() {
        throw null;
    }
}

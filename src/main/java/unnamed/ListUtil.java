package unnamed;

import java.util.List;

/**
 * Helpers for lists.
 */
public class ListUtil {

    /**
     * True when both lists hold the same elements, in any order (and as often each); two null
     * lists are equal, a null and a non-null one are not.
     */
    public static boolean areEqual(List<?> first, List<?> second) {
        if (first == null || second == null) {
            return first == second;
        }
        if (first.size() != second.size()) {
            return false;
        }
        java.util.List<Object> rest = new java.util.ArrayList<Object>(second);
        for (Object item : first) {
            if (!rest.remove(item)) {
                return false;
            }
        }
        return rest.isEmpty();
    }
}

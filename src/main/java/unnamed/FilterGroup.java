package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * The conditions a local search filters by; a message must meet all of them.
 */
public class FilterGroup implements EqualityContract {
    public final List<FilterCondition> leaves = new ArrayList<>();

    public void addLeaf(FilterCondition condition) {
        leaves.add(condition);
    }
}

package unnamed;

/**
 * An item at the end of an item tree, named by its value; two leaves with the same value are equal.
 */
public class LeafItem {
    public final String value;

    public LeafItem(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof LeafItem && (value == null ? ((LeafItem) o).value == null : value.equals(((LeafItem) o).value));
    }

    @Override
    public int hashCode() {
        return value == null ? 0 : value.hashCode();
    }
}

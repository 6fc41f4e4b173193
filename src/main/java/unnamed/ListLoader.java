package unnamed;

/**
 * A node of an item tree: a group of items, or anything else that groups can hold.
 */
public interface ListLoader {
}

package unnamed;

/**
 * Told which filter of the account filter list the user picked.
 */
public interface FilterClickListener {
    void onFilterSelected(String filterLabel);
}

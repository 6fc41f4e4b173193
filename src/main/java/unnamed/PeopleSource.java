package unnamed;

/**
 * A source of people for the recipient lists: which kind of search it runs and whether it counts
 * groups of contacts as well as single ones.
 */
public interface PeopleSource {
    ContactSuggestionAdapter.SearchMode getSearchMode();

    boolean isGroupSearch();
}

package unnamed;

import com.belroria.blue.BluePreferences;
import com.belroria.blue.search.LocalSearch;
import com.belroria.blue.search.SearchSpecification;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Knows where the messages scheduled to be sent later wait: the outbox folders of the accounts.
 */
public class OutboxManager {
    public static OutboxManager instance;

    public static synchronized OutboxManager getInstance() {
        if (instance == null) {
            instance = new OutboxManager();
        }
        return instance;
    }

    /**
     * A search over all accounts' outbox folders (the list of scheduled messages). Without any
     * account the default outbox name "outbox" is searched.
     */
    public LocalSearch getScheduledSearch() {
        LocalSearch search = new LocalSearch(MailAccount.FilterType.SCHEDULED_OUTBOX.name());
        search.addAccountUuid(LocalSearch.ALL_ACCOUNTS);
        Set<String> names = new LinkedHashSet<>();
        BluePreferences preferences = BluePreferences.getInstance();
        if (preferences != null) {
            for (MailAccount account : preferences.getAccounts()) {
                if (account != null && account.getOutboxFolderName() != null) {
                    names.add(account.getOutboxFolderName());
                }
            }
        }
        if (names.isEmpty()) {
            names.add("outbox");
        }
        boolean first = true;
        for (String name : names) {
            if (first) {
                search.addAllowedFolder(name);
                first = false;
            } else {
                // Any of the outbox folders matches.
                search.folderNames.add(name);
                search.or(new SearchSpecification.SearchCondition(SearchSpecification.SearchField.FOLDER,
                        SearchSpecification.Operator.EQUALS, name));
            }
        }
        return search;
    }
}

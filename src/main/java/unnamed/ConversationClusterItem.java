package unnamed;

import com.belroria.blue.infra.models.ConversationListView;

/**
 * The clustered conversation list as one changed item: posted with a list update when the
 * "clusterView" list of the store has new content.
 */
public class ConversationClusterItem {

    public final ConversationListView listView;

    public ConversationClusterItem(ConversationListView listView) {
        this.listView = listView;
    }

    public ConversationListView getListView() {
        return listView;
    }
}

/*
 * Base class for list events whose methods do nothing; every boolean method returns false.
 * Subclasses override only the events they need: conversation, message and folder clicks, refresh,
 * search queries, filter matches and closing.
 */
package unnamed;

import com.belroria.blue.infra.models.ConversationListView;
import com.belroria.blue.infra.models.FolderListView;
import com.belroria.blue.infra.models.MessageListView;

/**
 * Default no-op handlers for list events.
 */
public class ListEventListener {
	
	public boolean onConversationClick(ConversationListView listView) {
		
		return false;
	}

	public void onListRefresh() {
		
		
		
	}

	public void onSearchQuery(String query) {

		
		
	}

	public boolean onFilterMatch(String key, String type, String uid,
			String fullValue) {
		
		
		
		return false;
	}

	public void onListClosed() {
		
		
	}

	public boolean onMessageClick(MessageListView messageListView) {
		
		return false;
	}

	public boolean onFolderClick(FolderListView folderListView) {
		
		
		
		return false;
	}

	
	
}

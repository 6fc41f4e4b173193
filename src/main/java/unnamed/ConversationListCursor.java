/*
 * Exposes a conversation or message list as a MatrixCursor and keeps a parallel items array so
 * each cursor row maps to the InfraItem that produced it. One constructor takes a
 * ConversationListView and adds one row per item, skipping items whose row fails to build; the
 * other takes a MessageListView and interleaves each message with the tidbits of its child linked
 * conversations, in the order set by the conversation sort. getMessage and getCurrentItem index
 * items by the cursor position, so rows and items must be added in the same order.
 */
package unnamed;

import android.database.MatrixCursor;

import com.belroria.blue.Blue;
import com.belroria.blue.activity.MessageList;
import com.belroria.blue.infra.InfraUtils;
import com.belroria.blue.infra.models.ConversationListView;
import com.belroria.blue.infra.models.InfraItem;
import com.belroria.blue.infra.models.InfraListView;
import com.belroria.blue.infra.models.InfraMessage;
import com.belroria.blue.infra.models.LinkedConversation;
import com.belroria.blue.infra.models.MessageListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class ConversationListCursor extends MatrixCursor {
    /**
     * Same order and length as the rows; index i belongs to row i.
     */
    public InfraItem[] items;
    public InfraListView listView;

    public InfraListView getListView() {
        return listView;
    }

    /**
     * Items whose row throws are logged and left out of both the cursor and items, keeping them
     * aligned. Example: five items with the third failing give four rows and a four-element items
     * array.
     */
    public ConversationListCursor(ConversationListView conversationListView, String[] columnNames) {
        super(columnNames);

        listView = conversationListView;
        items = conversationListView.items;

        if (conversationListView != null) {
            // Folder flags are fetched once and passed to every getRow call.
            final LocalStore.FolderEntry messageFlags = InfraUtils.getFolder(conversationListView.folderId);
            List<InfraItem> rowItems = new ArrayList<>();
            for (int i=0; i< listView.getInfraItemsLength(); i++) {
            try {
                addRow(conversationListView.items[i].getRow(messageFlags));
                rowItems.add(conversationListView.items[i]);
            } catch (Exception e) {
                Blue.log("addRow EXCEPTION: %s", e.getMessage());
            }
            }
            items = rowItems.toArray(new InfraItem[0]);
        }


    }

    /**
     * Uses the current position, so the cursor must be on a row.
     */
    public LocalStore.MessageRecord getMessage() {
        return items[getPosition()].toLocalMessage();
    }

    public InfraItem getCurrentItem() { return items[getPosition()]; }

    /**
     * Groups child linked conversations by the message id they attach to, then adds each message
     * row followed by the tidbit rows of its children.
     */
    public ConversationListCursor(MessageListView messageListView, String[] columnNames) {
        super(columnNames);

        List<InfraItem> itemList;

        listView = messageListView;

        HashMap<String, HashSet<LinkedConversation>> childConversations = new HashMap<>();

        MessageList.ConversationSort sortType = Blue.getConversationSort();

        for (LinkedConversation linked : messageListView.linkedConversations) {
            if (linked.relationship == LinkedConversation.Relationship.child) {
                if (!childConversations.containsKey(linked.placementInformation.messageId)) {
                    childConversations.put(linked.placementInformation.messageId, new HashSet<>());
                }

                childConversations.get(linked.placementInformation.messageId).add(linked);
            } else {
                // For any non-child link its first tidbit becomes the view's backLink; with
                // several such links the last one wins.
                messageListView.backLink = linked.tidbits[0];
            }
        }

        itemList = new ArrayList<>();

        // OLDEST_ON_TOP walks the messages from last to first, NEWEST_ON_TOP in array order;
        // tidbits follow HashSet iteration order. Any other sort value adds no rows and leaves
        // items empty.
        switch(sortType) {
            case OLDEST_ON_TOP:
                if (listView != null) {
                    InfraMessage[] items = messageListView.items;
                    for (int i = items.length - 1; i >= 0; i--) {
                        itemList.add(items[i]);
                        addRow(items[i].getRow());

                        if (childConversations.containsKey(items[i].id)) {
                            for(LinkedConversation linked : childConversations.get(items[i].id)) {
                                for(LinkedConversation.Tidbit tidbit : linked.tidbits) {
                                    itemList.add(tidbit);

                                    addRow(tidbit.getRow());
                                }
                            }
                        }
                    }
                }
                break;

            case NEWEST_ON_TOP:
                if (listView != null) {
                    for (InfraMessage infraMessage : messageListView.items) {

                        itemList.add(infraMessage);
                        addRow(infraMessage.getRow());

                        if (childConversations.containsKey(infraMessage.id)) {
                            for (LinkedConversation linked : childConversations.get(infraMessage.id)) {
                                for (LinkedConversation.Tidbit tidbit : linked.tidbits) {
                                    itemList.add(tidbit);

                                    addRow(tidbit.getRow());
                                }
                            }
                        }
                    }
                }
                break;

            default:
                break;
        }

        items = itemList.toArray(new InfraItem[0]);
    }

}

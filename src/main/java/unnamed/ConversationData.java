package unnamed;

import android.database.Cursor;

import com.belroria.blue.infra.InfraUtils;
import com.belroria.blue.infra.models.Conversation;

/**
 * The conversation of the current row of a conversation list cursor.
 */
public class ConversationData extends ConversationWrapper2 {

    public ConversationData(Cursor cursor) {
        super((Conversation) InfraUtils.fromCursor(cursor));
    }
}

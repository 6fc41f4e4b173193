package unnamed;

import android.os.AsyncTask;
import android.view.View;

import com.belroria.blue.infra.models.Conversation;
import com.belroria.blue.infra.models.InfraItem;

/**
 * A tap on a conversation row of the message list: the row's conversation opens in its folder,
 * as "show all messages" opens it (the folder's id is the target, the thread root the fallback).
 */
public class RowClickListener implements View.OnClickListener {
    public final MessageListFragment fragment;
    public final MailAccount account;
    public final long folderId;
    public final InfraItem item;
    public final long rootId;

    public RowClickListener(MessageListFragment fragment, MailAccount account, long folderId, InfraItem item, long rootId) {
        this.fragment = fragment;
        this.account = account;
        this.folderId = folderId;
        this.item = item;
        this.rootId = rootId;
    }

    @Override
    public void onClick(View view) {
        // Rows of other kinds, and taps while the list has no host, do nothing.
        if (!(item instanceof Conversation) || fragment.listener == null || account == null) {
            return;
        }
        final String folderName = fragment.getMessageName(account, folderId);
        final MailAccount.FilterType filterType = fragment.filterType;
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                MessageListFragment.DisplayModeProvider listener = fragment.listener;
                if (listener != null) {
                    listener.openConversation(account, new ConversationWrapper((Conversation) item), folderName,
                            rootId, folderId, filterType);
                }
            }
        });
    }
}

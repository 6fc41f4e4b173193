package com.bluewidget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.belroria.blue.BluePreferences;
import com.belroria.blue.R;
import com.belroria.blue.activity.MessageList;
import com.belroria.blue.activity.MessageReference;
import com.belroria.blue.infra.models.Conversation;
import com.belroria.blue.infra.models.ConversationListView;
import com.belroria.blue.infra.models.InfraFolder;
import com.belroria.blue.infra.models.Tidbit;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import unnamed.ConversationListStore;
import unnamed.InfraBridge;
import unnamed.ListEventListener;
import unnamed.MailAccount;

/**
 * Fills the message-list widget: the conversations of the default account's inbox, newest first,
 * each row its newest sender and its subject (bold while unread).
 */
public class WidgetService extends RemoteViewsService {
    /** The list the widget opens in the engine, apart from the app's own lists. */
    public static final String LIST_CONTEXT = "widget";
    public static final int LIMIT = 25;

    public static Intent createIntent(Context context, int widgetId) {
        Intent intent = new Intent(context, WidgetService.class);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        // The data keeps the intents of two widgets apart.
        intent.setData(android.net.Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));
        return intent;
    }

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new ListFactory(getApplicationContext());
    }

    public static class ListFactory implements RemoteViewsFactory {
        public final Context context;
        public Conversation[] rows = new Conversation[0];
        public MailAccount account;

        public ListFactory(Context context) {
            this.context = context;
        }

        /** The id of the account's inbox; null before the engine has listed its folders. */
        public static String inboxId(MailAccount account) {
            InfraFolder[] folders = account.getInfraFolders();
            if (folders != null) {
                for (InfraFolder folder : folders) {
                    if (folder.type == InfraFolder.FolderType.inbox) {
                        return folder.id;
                    }
                }
            }
            return null;
        }

        @Override
        public void onCreate() {
        }

        /** Runs on a binder thread: asks the engine for the inbox list and waits for its answer. */
        @Override
        public void onDataSetChanged() {
            account = BluePreferences.getPreferences(context).getDefaultAccount();
            String inbox = account == null ? null : inboxId(account);
            if (inbox == null) {
                rows = new Conversation[0];
                return;
            }
            final ConversationListView[] answer = new ConversationListView[1];
            final CountDownLatch answered = new CountDownLatch(1);
            ConversationListStore.getView(LIST_CONTEXT).addWaiter(new ListEventListener() {
                @Override
                public boolean onConversationClick(ConversationListView listView) {
                    answer[0] = listView;
                    answered.countDown();
                    return true;
                }
            });
            InfraBridge.openFolder(inbox, null, LIST_CONTEXT, LIMIT);
            try {
                answered.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                return;
            }
            if (answer[0] != null && answer[0].items != null) {
                rows = answer[0].items;
            }
        }

        @Override
        public void onDestroy() {
        }

        @Override
        public int getCount() {
            return rows.length;
        }

        @Override
        public RemoteViews getViewAt(int position) {
            Conversation conversation = rows[position];
            Tidbit newest = conversation.getTidbit();
            String sender = newest == null || newest.author == null ? ""
                    : newest.author.name != null && !newest.author.name.isEmpty() ? newest.author.name : newest.author.address;
            SpannableString subject = new SpannableString(conversation.subject == null ? "" : conversation.subject);
            if (conversation.hasUnread) {
                subject.setSpan(new StyleSpan(Typeface.BOLD), 0, subject.length(), 0);
            }
            RemoteViews row = new RemoteViews(context.getPackageName(), R.layout.widget_message_row);
            row.setTextViewText(R.id.widget_sender, sender);
            row.setTextViewText(R.id.widget_subject, subject);
            // The row opens its newest message in the account's inbox, as the list's row does.
            row.setOnClickFillInIntent(R.id.widget_row, new Intent().putExtra(MessageList.EXTRA_ACCOUNT, account.getUuid())
                    .putExtra(MessageList.EXTRA_MESSAGE_REFERENCE, new MessageReference(account.getUuid(),
                            account.getInboxFolderName(), newest == null ? conversation.id : newest.id)));
            return row;
        }

        @Override
        public RemoteViews getLoadingView() {
            return null;
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }
    }
}

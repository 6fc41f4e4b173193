package com.belroria.blue.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.belroria.blue.BluePreferences;
import com.belroria.blue.R;
import com.belroria.blue.view.MessageHeader;

import java.util.ArrayList;
import java.util.List;

import unnamed.Part;
import unnamed.MailAccount;
import unnamed.MailController;
import unnamed.MessageItem;
import unnamed.MessageViewFragment;
import unnamed.PgpData;
import unnamed.StateListener;

/**
 * Shows one message on its own, outside the list; the message comes in {@link #EXTRA_MESSAGE}.
 * The screen has no list and no sliding panel beside the message: answers, forwards and moves
 * start from here, and once the message leaves its folder the screen closes. A change to the
 * message sets the result to OK, so the screen that opened this one can refresh its list.
 */
public class MessageActivity extends BlueFragmentActivity implements MessageViewFragment.MessageViewFragmentListener {
    public static final String EXTRA_MESSAGE = "message";

    public MessageReference messageReference;
    public MessageViewFragment messageViewFragment;
    /** True from the start of a load until the message is shown. */
    public boolean loading;
    /** True once the message was changed here (moved, deleted, flags), see the class comment. */
    public boolean listChanged;
    public final List<StateListener> stateListeners = new ArrayList<>();

    /** Opens the message of the given account in a new screen of its own. */
    public static void open(Context context, MailAccount account, MessageItem message) {
        MessageReference reference = MessageReference.fromMessage(message);
        if (reference.accountUuid == null && account != null) {
            reference.accountUuid = account.getUuid();
        }
        Intent intent = new Intent(context, MessageActivity.class);
        intent.putExtra(EXTRA_MESSAGE, reference);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.container_fragment);
        if (getIntent() != null) {
            messageReference = getIntent().getParcelableExtra(EXTRA_MESSAGE);
        }

        Fragment shown = getSupportFragmentManager().findFragmentById(R.id.container);
        if (shown instanceof MessageViewFragment) {
            messageViewFragment = (MessageViewFragment) shown;
        } else if (messageReference != null) {
            messageViewFragment = MessageViewFragment.newInstance(messageReference);
            // Alone on the screen the message is visible at once, so it loads when the fragment starts.
            messageViewFragment.setFragmentVisible(true);
            loading = true;
            getSupportFragmentManager().beginTransaction().add(R.id.container, messageViewFragment).commit();
        } else {
            finish();
        }
    }

    /** The account of the message shown. */
    public MailAccount getAccount() {
        if (messageReference == null) {
            return null;
        }
        return BluePreferences.getPreferences(this).getAccount(messageReference.accountUuid);
    }

    /** The fragment also starts screens through this activity (the folder chooser): their results go to it. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if ((requestCode >> 16) == 0 && messageViewFragment != null && messageViewFragment.isAdded()) {
            messageViewFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    /** Marks the message as changed for the screen that opened this one. */
    public void markListChanged() {
        listChanged = true;
        setResult(RESULT_OK);
    }

    @Override
    public void showMessageLoading() {
        loading = true;
    }

    /** Never: this screen's one layout (container_fragment) holds the message alone. */
    @Override
    public boolean isTwoPane() {
        return false;
    }

    @Override
    public void onAttachmentDownloaded(MailAccount account, MessageItem message, Part part, Object data) {
        // The fragment opens or shows the downloaded attachment itself; the menu may offer more now.
        invalidateOptionsMenu();
    }

    /** Sends the message on in a new one: attached as a whole with its attachments, or forwarded inline without them. */
    @Override
    public void notifyMessageSeen(MessageItem message, boolean seen) {
        startActivity(MessageCompose.createForwardIntent(this, getAccount(), message, null, seen, 0));
    }

    /** Answers the sender. */
    @Override
    public void showMessageDetails(MessageItem message, PgpData pgpData) {
        startActivity(MessageCompose.createReplyIntent(this, getAccount(), message, false, null, null, null, 0));
    }

    @Override
    public void onMessageLoaded() {
        loading = false;
    }

    @Override
    public void setSlidingPanelEnabled(boolean enabled) {
        // No sliding panel on this screen.
    }

    @Override
    public void refreshMessageList() {
        markListChanged();
    }

    @Override
    public void onMessageViewAttached(MessageViewFragment messageViewFragment) {
        this.messageViewFragment = messageViewFragment;
        invalidateOptionsMenu();
    }

    /** Forwards the message; with force its attachments were downloaded first and go along. */
    @Override
    public void showMessage(MessageItem message, PgpData pgpData, boolean force) {
        startActivity(MessageCompose.createForwardIntent(this, getAccount(), message, null, force, 0));
    }

    /** The message shown leaves its folder (moved, archived, deleted): the screen closes. */
    @Override
    public void onMessageReferenceChanged(MessageReference reference) {
        markListChanged();
        finish();
    }

    @Override
    public void onMessageUpdated() {
        markListChanged();
        invalidateOptionsMenu();
    }

    @Override
    public void addSlidingUpPanelPreventTouchView(View preventTouchView) {
        // No sliding panel on this screen.
    }

    @Override
    public void notifyDeleteMessageAction(MessageItem message) {
        if (messageViewFragment != null) {
            messageViewFragment.deleteMessage();
        }
    }

    /** Answers the sender and all other recipients. */
    @Override
    public void showMessageMenu(MessageItem message, PgpData pgpData) {
        startActivity(MessageCompose.createReplyIntent(this, getAccount(), message, true, null, null, null, 0));
    }

    @Override
    public void notifyArchiveMessageAction(MessageItem message) {
        MailAccount account = getAccount();
        if (messageViewFragment != null && account != null) {
            messageViewFragment.archiveMessageOrConfirm(account.getArchiveFolderName());
        }
    }

    @Override
    public void onMessageReferenceOpened(MessageReference messageReference) {
        this.messageReference = messageReference;
    }

    @Override
    public void onFolderChanged(String oldFolder, MailAccount account, MessageItem message, String newFolder) {
        if (messageViewFragment != null && messageReference != null) {
            messageViewFragment.moveToFolder(messageReference, newFolder);
        }
    }

    @Override
    public void showMessageHeader(MessageHeader messageHeader) {
        // The header stays inside the message view on this screen.
    }

    /** The message is on the screen: the registered listeners learn that the load is done. */
    @Override
    public void onMessageDisplayed() {
        loading = false;
        invalidateOptionsMenu();
        for (StateListener listener : new ArrayList<>(stateListeners)) {
            listener.onDone();
        }
    }

    /** Never: no list is added to this screen, only the message (see onCreate). */
    @Override
    public boolean isMessageListVisible() {
        return false;
    }

    @Override
    public void setPanelTouchEnabled(View v, boolean isEnabled) {
        // No sliding panel on this screen.
    }

    @Override
    public void openMessageViewFab(View v) {
        // The action buttons live in the message view itself here.
    }

    @Override
    public void onBeforeDelete() {
        markListChanged();
    }

    @Override
    public void notifyListChanged(boolean doNotify, boolean forceScrollPosition) {
        markListChanged();
    }

    @Override
    public void addMessageListener(StateListener listener) {
        if (listener != null && !stateListeners.contains(listener)) {
            stateListeners.add(listener);
        }
    }

    /** Copies (copy) or moves the message to the folder with the given id. */
    @Override
    public void moveMessageTo(MessageItem message, PgpData pgpData, boolean copy, String newFolderId) {
        MailAccount account = getAccount();
        if (account == null || message == null) {
            return;
        }
        MailController controller = MailController.getInstance(getApplication());
        if (copy) {
            controller.copyMessages(account, newFolderId, new MessageItem[]{message}, false, null);
            markListChanged();
        } else {
            controller.moveMessage(account, messageReference.folderName, message, newFolderId, null);
            onMessageReferenceChanged(messageReference);
        }
    }

    @Override
    public void setSlidingPanelDragView(View view) {
        // No sliding panel on this screen.
    }

    @Override
    public void setSlidingUpPanelScrollView(View view) {
        // No sliding panel on this screen.
    }

    @Override
    public void onViewLoading() {
        loading = true;
    }

    @Override
    public void setTitle2(String title) {
        setTitle(title);
    }
}

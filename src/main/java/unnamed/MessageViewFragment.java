/*
 * Shows one mail message inside a host activity and runs the actions on it: delete, archive, move,
 * spam rules, done, snooze, scheduled send, flagging, unsubscribe, forwarding and attachment
 * handling. loadMessage() gets the account from a MessageReference, resets the SingleMessageView
 * and asks MailController for the headers. Results come back through the inner MessagingCallbacks,
 * which ignore events for other messages and post UI work through UiHandler. The fragment's public
 * fields (message, messageReference, account, pgpData and several pending or in-progress flags)
 * are shared by these callbacks, the dialogs and the lifecycle methods. The host activity must
 * implement MessageViewFragmentListener, which onAttach() enforces, and it gets list-refresh,
 * title and navigation requests. Confirmation dialogs are targeted back at this fragment, so
 * onConfirmed() and onDeclined() run the chosen action by dialog id.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.cocosw.undobar.UndoBarController;
import com.cocosw.undobar.UndoBarStyle;
import com.belroria.blue.Blue;
import com.belroria.blue.BluePreferences;
import com.belroria.blue.R;
import com.belroria.blue.folderexplorer.ActivityFolderExplorer;
import com.belroria.blue.activity.ChooseFolder;
import com.belroria.blue.activity.MessageActivity;
import com.belroria.blue.activity.MessageList;
import com.belroria.blue.activity.MessageReference;
import com.belroria.blue.base.model.BaseContact;
import com.belroria.blue.infra.models.InfraMessage;
import com.belroria.blue.service.ScheduleSendAlarmReceiver;
import com.belroria.blue.view.AttachmentView;
import com.belroria.blue.view.MessageHeader;
import com.belroria.blue.view.SingleMessageView;
import com.belroria.blue.view.MessageWebView;
import com.belroria.blue.webview.react_component.emailview.EmailViewComponentWebView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The overridden callbacks (onPgpDataLoaded, onConfirmed, onDeclined, onDownloadMessage, onDone,
 * onCancelled, onCancel2) are the fragment's side of the implemented interfaces. Most public
 * methods expect onAttach() and onCreateView() to have run, because they call listener and
 * messageView without null checks.
 */
public class MessageViewFragment extends Fragment implements PgpSupport.Callback,
		ConfirmationDialogFragment.ConfirmationListener, SingleMessageView.MessageDownloader, StateListener {

	/**
	 * Request code for the ChooseFolder activity started by openFolderChooser(). It differs from
	 * ACTIVITY_CHOOSE_DIRECTORY so that onActivityResult() can tell a move result from an
	 * attachment save.
	 */
	private static final int ACTIVITY_CHOOSE_FOLDER_MOVE = 1;

	// Constants for saving the state of the fragment
	private static final String ARG_REFERENCE = "reference";
	/**
	 * Saved as a Serializable by onSaveInstanceState() and read back both in onActivityCreated()
	 * and in onCreateView().
	 */
	private static final String ARG_PGP_DATA = "pgpData";
	/**
	 * Written to the saved state, but only onCreateView() reads it back. onActivityCreated() takes
	 * the folder from the restored reference instead.
	 */
	private static final String ARG_FOLDER_NAME = "folderName";
	/**
	 * Restores fragmentVisible, which decides in onActivityCreated() whether a recreated fragment
	 * loads its message at once.
	 */
	private static final String ARG_IS_FRAGMENT_VISIBLE = "isFragmentVisible";

	/**
	 * Passed as "request_code" to AttachmentSaveDialog, so the chosen directory comes back to
	 * onActivityResult() under this code.
	 */
	private static final int ACTIVITY_CHOOSE_DIRECTORY = 3;

	/**
	 * Set when dialog 6 (send attachment) is shown. It is cleared when that dialog is declined, or
	 * when onMessageMoved or onMessageMarkedRead forwards the message through
	 * notifyMessageSeen(..., true) instead of showMessage().
	 */
	public boolean attachmentSendPending;
	/**
	 * Set by onSyncError once a download has failed. While true, a later generic sync error shows
	 * the network toast and the failure status instead of retrying, and onMessageMarkedUnread no
	 * longer shows the "downloading" status.
	 */
	public boolean downloadFailed;
	/**
	 * Cleared by loadMessage() and by displayMessage() when the fragment is not added. It is set
	 * only through setMessageLoadPending().
	 */
	public boolean messageLoadPending;
	/**
	 * The attachment whose save the user asked for in onSaveRequested. onActivityResult() hands
	 * the chosen directory to it. It is null if no save was started on this instance.
	 */
	public AttachmentView attachmentView;
	/**
	 * Used to temporarily store the destination folder for refile operations if a confirmation
	 * dialog is shown.
	 */
	public String pendingFolder;
	/**
	 * The host activity, assigned in onAttach(). Most callers use it without a null check, so they
	 * must only run while the fragment is attached.
	 */
	public MessageViewFragmentListener listener;
	/**
	 * The application context taken in onAttach(). Background tasks use it because it stays valid
	 * after the activity goes away.
	 */
	public Context context;
	public ViewReadyCallback viewReadyCallback;
	/**
	 * Set only by newInstance. An instance the framework recreates goes through the no-arg
	 * constructor and gets false, so onActivityCreated() then reads saved state.
	 */
	public boolean isFromArguments;
	/**
	 * When this is set, onActivityCreated() loads the message at once, and loadMessage() skips its
	 * own header request if the controller reports dispatchPending().
	 */
	public MessageFetchController conversationController;
	/**
	 * {@code true} if the fragment is visible on the screen
	 */
	public boolean fragmentVisible;
	/**
	 * Flipped by toggleMailHeaders() and reported by isHeadersVisible(). It also decides the
	 * show/hide title of the header menu item.
	 */
	public boolean headersVisible;
	/**
	 * Recomputed by updateUnsubscribeStateFor() each time the headers arrive in
	 * onMessageMarkedUnread. It gates the unsubscribe button and canUnsubscribe().
	 */
	public boolean hasListUnsubscribe;
	public SingleMessageView messageView;
	/**
	 * Replaced by a fresh PgpData when loadMessage() is asked to clear it. It is also passed along
	 * with the message to the host for forwarding, details and menus.
	 */
	public PgpData pgpData;
	/**
	 * Looked up in loadMessage() from the reference's accountUuid. It stays null until the first
	 * load, and many actions return early on null.
	 */
	public MailAccount account;
	public MessageReference messageReference;
	/**
	 * The displayed message. It is set from the callbacks (a clone in onMessageMarkedUnread, the
	 * callback's object in onMessageCopied), so it stays null until the headers arrive.
	 */
	public MessageItem message;
	public MailController messagingController;
	public LayoutInflater layoutInflater;
	/**
	 * Taken from the reference or the saved state. performDelete() compares it with the trash and
	 * spam folders to choose its toast.
	 */
	public String folderName;
	/**
	 * {@code true} if the fragment is currently loading the message metadata
	 */
	public boolean isLoading;
	/**
	 * Looked up by thread id when the headers arrive. Its isUnsubscribed() state helps decide
	 * whether the unsubscribe button is shown.
	 */
	public AbstractThread unsubscribeHelper;
	/**
	 * Created in onConfirmed() for dialogs 2 and 6 while attachments download, and dismissed in
	 * onMessageMoved.
	 */
	public ProgressDialogFragment attachmentProgressDialog;
	/**
	 * Created in onConfirmed() for dialog 5 while the rest of a partial message downloads. It is
	 * dismissed by onSyncError or onMessageMarkedRead when downloadInProgress is set.
	 */
	public ProgressDialogFragment messageProgressDialog;
	/**
	 * When true, the next matching onMessageMoved skips its refresh and resets the flag, so only
	 * one refresh is swallowed.
	 */
	public boolean pendingRefresh;
	/**
	 * Set on the background thread of dialog 5's task. The callbacks that end the download use it
	 * to know that messageProgressDialog must be dismissed.
	 */
	public boolean downloadInProgress;
	public boolean needsMarkSeen = false;
	/**
	 * {@code true} if there is currently a message refreshing in progress.
	 */
	public boolean isRefreshing = false;
	/**
	 * Registered with the controller in onCreate() and removed in onDestroy(). It is also the delegate of the
	 * conversation controller.
	 */
	public final MessagingCallbacks messagingCallbacks = new MessagingCallbacks();
	/**
	 * A Handler made with no looper argument binds to the looper of the thread that creates the
	 * fragment, so everything posted here runs on that thread.
	 */
	public final UiHandler handler = new UiHandler(this);
	/**
	 * Set once in onViewCreated() and never cleared, so it reports that a view was created at some
	 * point, not that one exists now.
	 */
	public boolean viewCreated = false;

	/**
	 * The reference goes into the arguments so a framework-recreated instance can still find it.
	 * isFromArguments makes onActivityCreated() prefer the arguments over the saved state.
	 */
	public static MessageViewFragment newInstance(MessageReference reference) {
		MessageViewFragment fragment = new MessageViewFragment();
		Bundle args = new Bundle();
		args.putParcelable(ARG_REFERENCE, reference);
		fragment.setArguments(args);
		fragment.isFromArguments = true;
		return fragment;
	}

	/**
	 * Re-populates the header from the current fields. A MessagingException is swallowed, so a
	 * failed populate leaves the previous header on screen.
	 */
	public void refreshContent() {
		try {
			if (messageView != null) {
				messageView.getMessageHeader().populate(message, account, messageReference);
			}
		} catch (MessagingException me) {
			// do nothing.
		}
	}

	/**
	 * Copies the done, snooze and scheduled-send state from the stored record into the given
	 * reference, then refreshes the headers, the options menu and the icons. It does nothing
	 * before onAttach() has set context. updateSnoozeItem() and updateDoneItem() read the
	 * fragment's own messageReference, not the argument.
	 */
	public void updateReference(MessageReference reference) {
		if (null == context) {
			return;
		}

		LocalStore.MessageRecord accountRef = (LocalStore.MessageRecord) reference.loadMessage(context);
		// If the record cannot be loaded, the reference keeps its old values, and setHeaders()
		// below still receives the null record.
		if (null != accountRef) {
			reference.done = accountRef.isDone();
			reference.snoozeTime = accountRef.getSnoozeTime();
			reference.scheduleSendTime = accountRef.getScheduleSendTime();
		}

		if (null != messageView) {
			messageView.setHeaders(accountRef, account, reference);
		}
		Activity activity = getActivity();
		if (null != activity) {
			activity.invalidateOptionsMenu();
		}
		updateSnoozeItem();
		updateDoneItem();
	}

	/**
	 * Finds the dialog by the same tag that showDialog2() used. It returns quietly when there is
	 * no fragment manager or the fragment is being removed or is detached.
	 */
	public final void dismissDialog(int dialogId) {
		FragmentManager fm = getFragmentManager();
		if (fm == null || isRemoving() || isDetached()) {
			return;
		}

		// Executing any pending transactions so that we don't do fragment transactions on a lost
		// fragment manager.
		fm.executePendingTransactions();

		DialogFragment fragment = (DialogFragment) fm.findFragmentByTag(dialogTag(dialogId));
		if (fragment != null) {
			fragment.dismiss();
		}
	}

	public void clearMessageView() {
		if (messageView != null) {
			messageView.clearMessage();
		}
	}

	public void setEmailScrollListener(final EmailViewComponentWebView.ScrollListener scrollListener) {
		if (messageView != null) {
			messageView.setExtraScrollListener(scrollListener);
		}
	}

	public void setFragmentVisible(boolean fragmentVisibility) {
		this.fragmentVisible = fragmentVisibility;
	}

	/**
	 * Returns true only when a conversation controller is set and reports dispatchPending().
	 * loadMessage() then leaves the header request to that controller.
	 */
	public final boolean isConversationLoaded() {
		return conversationController != null && conversationController.dispatchPending();
	}

	public void setMessageLoadPending(boolean messageLoadPending) {
		this.messageLoadPending = messageLoadPending;
	}

	public void markAsSeenIfLoaded() {
		// This only acts when the account marks messages read on view. If the message is not
		// loaded yet (nor its account known, before loadMessage), the request is parked in
		// needsMarkSeen. In every other case the flag is cleared.
		if (account == null || account.isMarkAsReadOnView()) {
			if (message == null) {
				needsMarkSeen = true;
				return;
			}
			// markAsSeen() toggles the SEEN flag instead of setting it, so this check stops an
			// already read message from being marked unread.
			if (!message.isSet(MessageFlag.SEEN)) {
				markAsSeen();
			}
		}
		needsMarkSeen = false;
	}

	public void setViewReadyCallback(ViewReadyCallback callback) {
		viewReadyCallback = callback;
	}

	public void onMessageViewClick(View view) {
		if (messageView != null) {
			messageView.onClick(view);
		}
	}

	/**
	 * Needs messageReference to be set and the host to be an AppCompatActivity, because the
	 * activity is cast without a check.
	 */
	public void shareMessage() {
		if (message != null) {
			new ShareController().share(messageReference.uid, account, (android.support.v7.app.AppCompatActivity) getActivity(), message, message.getSubject());
		}
	}

	public void setConversationController(MessageFetchController conversationController) {
		// A null controller is ignored and the current one is kept. onDestroyView() clears the delegate.
		if (null != conversationController) {
			this.conversationController = conversationController;
			conversationController.setDelegate(messagingCallbacks);
		}
	}

	/**
	 * Works on the fields message and messageReference: the move starts in
	 * messageReference.folderName and is logged as a single-message move. The reference argument
	 * is not read.
	 */
	public void moveToFolder(MessageReference reference, String newFolder) {
		listener.onMessageReferenceChanged(messageReference);
		messagingController.moveMessage(account, messageReference.folderName, message, newFolder, null);
		AnalyticsLogger.logMoveMessage(account, Arrays.asList(new MessageItem[]{message}), messageReference.folderName,
				newFolder, false);
	}

	/**
	 * Passes loading straight to the host. The sync callbacks call it with false when a load ends
	 * or fails, and with true from onFolderExpunged.
	 */
	public final void updateLoadingState(boolean loading) {
		if (listener != null) {
			listener.setSlidingPanelEnabled(loading);
		}
	}

	public void setScrollListener(final MessageWebView.WebViewListener scrollListener) {
		if (messageView != null) {
			messageView.setExtraScrollListener(scrollListener);
		}
	}

	/**
	 * Goes through archiveMessageOrConfirm() with the account's archive folder, so the sync check,
	 * the unsynced-message toast and the delete-confirmation setting all apply.
	 */
	public void copyToInbox() {
		archiveMessageOrConfirm(account.getArchiveFolderName());
	}

	/**
	 * Only the positive button starts the background unsubscribe. Both the negative button and
	 * cancelling (back or outside tap) log an unsubscribe failure for analytics.
	 */
	public final void showUnsubscribeDialog(boolean isListUnsubscribe, final String listUnsubscribe) {
		final Activity activity = getActivity();
		if (activity == null) {
			return;
		}

		StringResolver str = StringResolver.getInstance();
		new AlertDialog.Builder(activity)
				.setTitle(str.getString("unsubscribe_messsage_from_reciever",
						R.string.unsubscribe_messsage_from_reciever))
				.setMessage(str.getFormattedString("unsubscribe_dialog_alert", R.string.unsubscribe_dialog_alert, account.getEmail()))
				.setPositiveButton(str.getString("unsubscribe_messsage_from_reciever",
						R.string.unsubscribe_messsage_from_reciever),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								unsubscribe(listUnsubscribe);
								dialog.dismiss();
							}
						})
				.setNegativeButton(R.string.cancel_action,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								AnalyticsLogger.logUnsubscribeFailure(account, message.getFrom(), "User dismissed unsubscribe operation");
								dialog.dismiss();
							}
						})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						AnalyticsLogger.logUnsubscribeFailure(account, message.getFrom(), "User dismissed unsubscribe operation");
					}
				}).show();
	}

	public void notifyMessageChanged() {
		listener.onMessageUpdated();
	}

	public boolean canUnsubscribe() {
		return hasListUnsubscribe;
	}

	public void registerStateListener() {
		listener.addMessageListener(this);
	}

	/**
	 * Builds the dialog for a given id and shows it under dialogTag(dialogId). The small ids 0 to
	 * 6 and the resource ids share one switch. Any other id throws, so each caller must use one of
	 * the listed cases.
	 */
	public final void showDialog2(int dialogId) {
		BaseDialogFragment fragment;
		switch (dialogId) {
		case R.id.dialog_confirm_delete:
			fragment = ConfirmationDialogFragment.newInstance(dialogId,
					StringResolver.getInstance().getString("dialog_confirm_delete_title",
							R.string.dialog_confirm_delete_title),
					StringResolver.getInstance().getString("dialog_confirm_delete_message",
							R.string.dialog_confirm_delete_message),
					StringResolver.getInstance().getString("dialog_confirm_delete_confirm_button",
							R.string.dialog_confirm_delete_confirm_button),
					StringResolver.getInstance().getString("dialog_confirm_delete_cancel_button",
							R.string.dialog_confirm_delete_cancel_button)
			);
			break;

		case R.id.dialog_confirm_spam:
			fragment = ConfirmationDialogFragment.newInstance(dialogId,
					StringResolver.getInstance().getString("dialog_confirm_spam_title",
							R.string.dialog_confirm_spam_title),
					getResources().getQuantityString(R.plurals.dialog_confirm_spam_message, 1),
					StringResolver.getInstance().getString("dialog_confirm_spam_confirm_button",
							R.string.dialog_confirm_spam_confirm_button),
					StringResolver.getInstance().getString("dialog_confirm_spam_cancel_button",
							R.string.dialog_confirm_spam_cancel_button)
			);
			break;
		// Id 0 is the delete confirmation from deleteMessage(). It has an empty title, and
		// confirming it runs performDelete().
		case 0: {
			String title = "";
			String confirmText = StringResolver.getInstance().getString("delete_message_text", R.string.delete_message_text);
			String yesText = StringResolver.getInstance().getString("okay_action", R.string.okay_action);
			String noText = StringResolver.getInstance().getString("cancel_action", R.string.cancel_action);
			fragment = ConfirmationDialogFragment.newInstance(dialogId, title, confirmText, yesText, noText);
			break;
		}
		// Id 1 is the archive confirmation from archiveMessageOrConfirm(). Confirming it archives
		// to pendingFolder.
		case 1: {
			String title = "";
			String  confirmText = StringResolver.getInstance().getString("archive_message_text", R.string.archive_message_text);
			String yesText = StringResolver.getInstance().getString("okay_action", R.string.okay_action);
			String noText = StringResolver.getInstance().getString("cancel_action", R.string.cancel_action);
			fragment = ConfirmationDialogFragment.newInstance(dialogId, title, confirmText, yesText, noText);
			break;
		}

		// Id 2 asks whether to download the attachments before forwarding. Yes downloads first; no
		// forwards at once through onDeclined().
		case 2: {
			String title = StringResolver.getInstance().getString("forward_attachment_title", R.string.forward_attachment_title);
			String confirmText = StringResolver.getInstance().getString("forward_attachment_message", R.string.forward_attachment_message);
			String yesText = StringResolver.getInstance().getString("yes_action", R.string.yes_action);
			String noText = StringResolver.getInstance().getString("no_action", R.string.no_action);
			fragment = ConfirmationDialogFragment.newInstance(dialogId, title, confirmText, yesText, noText);
			break;
		}
		// Id 3 is the spam confirmation. Its text is formatted with the app name from
		// StringResolver.
		case 3: {
			String title = StringResolver.getInstance().getString("spam_dialog_title", R.string.spam_dialog_title);
			String confirmText = StringResolver.getInstance().getFormattedString("spam_dialog_message_v2", R.string.spam_dialog_message_v2, StringResolver.getInstance().getAppName());
			String yesText = StringResolver.getInstance().getString("okay_action", R.string.okay_action);
			String noText = StringResolver.getInstance().getString("cancel_action", R.string.cancel_action);
			fragment = ConfirmationDialogFragment.newInstance(dialogId, title, confirmText, yesText, noText);
			break;
		}
		case 4: {
			String title = StringResolver.getInstance().getString("unspam_dialog_title", R.string.unspam_dialog_title);
			String confirmText = StringResolver.getInstance().getString("unspam_dialog_message", R.string.unspam_dialog_message);
			String yesText = StringResolver.getInstance().getString("okay_action", R.string.okay_action);
			String noText = StringResolver.getInstance().getString("cancel_action", R.string.cancel_action);
			fragment = ConfirmationDialogFragment.newInstance(dialogId, title, confirmText, yesText, noText);
			break;
		}
		// Id 5 is shown by forwardMessage() for a partially downloaded POP3 message, asking
		// whether to fetch the rest first.
		case 5: {
			String title = StringResolver.getInstance().getString("forward_partial_title", R.string.forward_partial_title);
			String confirmText = StringResolver.getInstance().getString("forward_partial_message", R.string.forward_partial_message);
			String yesText = StringResolver.getInstance().getString("yes_action", R.string.yes_action);
			String noText = StringResolver.getInstance().getString("no_action", R.string.no_action);
			fragment = ConfirmationDialogFragment.newInstance(dialogId, title, confirmText, yesText, noText);
			break;
		}
		// The pending flag is set before the dialog shows. A later callback then knows to send the
		// message rather than show it once the download finishes.
		case 6: {
			String title = StringResolver.getInstance().getString("send_attachment_title", R.string.send_attachment_title);
			String confirmText = StringResolver.getInstance().getString("send_attachment_message", R.string.send_attachment_message);
			String yesText = StringResolver.getInstance().getString("yes_action", R.string.yes_action);
			String noText = StringResolver.getInstance().getString("no_action", R.string.no_action);
			attachmentSendPending = true;
			fragment = ConfirmationDialogFragment.newInstance(dialogId, title, confirmText, yesText, noText);
			break;
		}
		// The progress dialog has no title. It is dismissed through
		// dismissDialog(R.id.dialog_attachment_progress) from onMessageError.
		case R.id.dialog_attachment_progress:
			String message = StringResolver.getInstance().getString("dialog_attachment_progress_title", R.string.dialog_attachment_progress_title);
			fragment = ProgressDialogFragment.newInstance(null, message);

			break;

		default: {
			throw new RuntimeException("Called showDialog(int) with unknown dialog id.");
		}
		}

		// The target fragment and request code route the user's choice back to
		// onConfirmed()/onDeclined() with this dialogId. The tag lets dismissDialog() find the
		// dialog again.
		fragment.setTargetFragment(this, dialogId);
		fragment.show(getFragmentManager(), dialogTag(dialogId));
	}

	/**
	 * The current size is shown as a preselected radio choice. For example, a stored 14 maps to
	 * index 3. Picking index 5 yields 18, which differs, so the new size is stored, saved in the
	 * background and applied to the open message at once. Picking the same entry only closes the
	 * dialog.
	 */
	public void showFontSizeDialog() {
		final Activity activity = getActivity();
		if (activity == null) {
			return;
		}

		StringResolver str = StringResolver.getInstance();
		String[] fontSizes = str.getStringArray("full_font_entries", R.array.full_font_entries);

		final int fontSize = Blue.getFontSizes().getMessageViewFontSize();

		int selected = fontSizeValueToIndex(fontSize);

		new AlertDialog.Builder(activity).setTitle(str.getString("font_size_settings_title", R.string.font_size_settings_title))
				.setSingleChoiceItems(fontSizes, selected, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				int newFontSize = fontSizeIndexToValue(which);
				if (fontSize != newFontSize) {
					Blue.getFontSizes().setMessageViewFontSize(newFontSize);
					// The preferences commit runs on the AsyncTask pool so the synchronous
					// commit() does not block the click. The settings check is then handed to a
					// further executor.
					AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
						@Override
						public void run() {
							SharedPreferences.Editor editor = BluePreferences.getPreferences(context).getSharedPreferences().edit();
							Blue.save(editor);
							editor.commit();
							AccountReauthHelper.getExecutor().execute(new Runnable() {
								@Override
								public void run() {
									AccountReauthHelper.hasMissingSetting(Blue.getRegistrationId(), new StringBuilder());
								}
							});
						}
					});
					if (messageView != null) {
						messageView.applyFontSize();
					}
				}

				dialog.dismiss();
			}
		}).show();
	}

	public void checkTwoPane() {
		listener.isTwoPane();
	}

	/**
	 * Called from UI thread when user select Delete
	 */
	public void deleteMessage() {

		// A message that exists only locally cannot be deleted. The user gets a toast and nothing
		// else happens.
		if (!messagingController.isServerMessage(message)) {
			UiUtils.createToast(getActivity(), StringResolver.getInstance().getString("cannot_delete_unsynced_message", R.string.cannot_delete_unsynced_message), true).show();
			return;
		}

		// With confirmation on, the delete goes through dialog 0, whose confirmation later calls
		// performDelete().
		if (Blue.showDeleteConfirm()) {
			showDialog2(0);
		} else {
			performDelete();
		}
	}

	public void checkMessageListVisible() {
		listener.isMessageListVisible();
	}

	/**
	 * Picks the reference to show: from the arguments for a newInstance() fragment, from the saved
	 * state after recreation, or else from a reference stored earlier by displayMessage() and,
	 * failing that, from the arguments.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		MessageReference messageReference = null;
		boolean restore = false;
		if (isFromArguments) {
			restore = true;
		} else if (savedInstanceState != null) {
			pgpData = (PgpData) savedInstanceState.get(ARG_PGP_DATA);
			messageReference = (MessageReference) savedInstanceState.get(ARG_REFERENCE);
			fragmentVisible = savedInstanceState.getBoolean(ARG_IS_FRAGMENT_VISIBLE);
			if (messageReference != null) {
				folderName = messageReference.folderName;
			}
		} else {
			if (this.messageReference != null) {
				messageReference = this.messageReference;
			} else {
				restore = true;
			}
		}
		if (restore) {
			messageReference = (MessageReference) getArguments().getParcelable(ARG_REFERENCE);
			if (messageReference != null) {
				folderName = messageReference.folderName;
			}
		}
		// && binds tighter than ||, so this loads when a conversation controller is set, or when
		// the fragment is visible and no load is running. Otherwise the reference is only stored
		// for a later displayMessage()/loadMessage().
		if (conversationController != null || fragmentVisible && !isLoading) {
			fragmentVisible = true;
			// PgpData is cleared only when none was restored. For example, a recreated fragment
			// that saved pgpData keeps it, and a fresh one starts with a new PgpData.
			loadMessage(messageReference, pgpData == null);
		} else {
			this.messageReference = messageReference;
		}
	}

	/**
	 * The store update runs inside a runnable posted to handler. It leaves early if the reference,
	 * message, account or activity is gone. The local done flag is flipped only after the mark
	 * call returns, and the snooze time is cleared either way.
	 */
	public void toggleDone() {
		handler.post(new Runnable() {
			@Override
			public void run() {

				final Activity activity = getActivity();
				if (messageReference == null || message == null || account == null || activity == null) {
					return;
				}
				if (messageReference.done) {
					MessageListFragment.markMessageDone(account.getUuid(), (int) message.getId(), activity.getContentResolver(),
							"Undone from single message view");
				} else {
					MessageListFragment.markItemDone(account.getUuid(), message, activity.getContentResolver(), context,
							"Done from single message view");
				}
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						messageReference.done = !messageReference.done;
						messageReference.snoozeTime = 0L;
						activity.invalidateOptionsMenu();
						updateDoneItem();
						updateSnoozeItem();
						try {
							messageView.getMessageHeader().populate(message, account, messageReference);
						} catch (MessagingException me) {
							// do nothing.
						}

						// Marking done only notifies the list and shows a toast, while undoing it
						// asks the host for a full list refresh.
						if (messageReference.done) {
							listener.notifyListChanged(false, false);
							UiUtils.createToast(getActivity(), StringResolver.getInstance().getString("mail_marked_done", R.string.mail_marked_done), false).show();
						} else {
							listener.refreshMessageList();
						}
					}
				});

			}
		});
	}

	public final void openFolderChooser(int requestType) {
		// Needs account and messageReference set. The result returns through onActivityResult() with requestType
		// as the request code.
		if (getActivity() != null) {
			Intent intent = new Intent(getActivity(), ChooseFolder.class);
			intent.putExtra("com.belroria.blue.ChooseFolder_account", account.getUuid());
			intent.putExtra("com.belroria.blue.ChooseFolder_curfolder", messageReference.folderName);
			intent.putExtra("com.belroria.blue.ChooseFolder_selfolder", account.getSyncKey());
			intent.putExtra("com.belroria.blue.ChooseFolder_message", messageReference);
			intent.putExtra("com.belroria.blue.ChooseFolder_showDrafts", "no");

			startActivityForResult(intent, requestType);
		}
	}

	/**
	 * The account's crypto provider gets the result first and may consume it. Non-OK results are
	 * ignored after that, so a cancelled picker does nothing. account must already be loaded here.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (account.getCryptoProvider().handleActivityResult(this, requestCode, resultCode, data, pgpData)) {
			return;
		}

		if (resultCode != Activity.RESULT_OK) {
			return;
		}

		switch (requestCode) {
		case ACTIVITY_CHOOSE_DIRECTORY: {
			if (data == null) {
				return;
			}
			final File file;
			// The folder picked in the explorer; without one, from Android 10 on no directory is
			// passed, before that the public Downloads directory is.
			if (data.getStringExtra(ActivityFolderExplorer.EXTRA_PATH) != null) {
				file = new File(data.getStringExtra(ActivityFolderExplorer.EXTRA_PATH));
			} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
				file = null;
			} else {
				file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
			}

			// attachmentView is only set by onSaveRequested on this instance. A result with none
			// set saves nothing.
			if(attachmentView != null){
				attachmentView.saveTo(file, true);
			}
		}
		break;
		case ACTIVITY_CHOOSE_FOLDER_MOVE: {
			if (data == null) {
				return;
			}

			String newFolder = data.getStringExtra("com.belroria.blue.ChooseFolder_newfolder");
			MessageReference messageReference = (MessageReference) data.getParcelableExtra("com.belroria.blue.ChooseFolder_message");

			// The move is applied only when the chooser returns the same reference that is shown
			// now. A result for another message is dropped.
			if (this.messageReference.equals(messageReference)) {
				account.setSyncKeyValue(newFolder);
				listener.notifyListChanged(true, false);
				UiUtils.createToast(getActivity(), StringResolver.getInstance().getString("mail_moved", R.string.mail_moved), true).show();
				moveToFolder(messageReference, newFolder);
			}
			break;
		}
		}
	}

	/**
	 * Does nothing when the message is already fully downloaded. Otherwise the controller reloads
	 * it, and the outcome arrives through messagingCallbacks. message and messageReference must be
	 * non-null.
	 */
	public final void downloadFullMessage() {
		if (!message.isSet(MessageFlag.X_DOWNLOADED_FULL)) {
			messagingController
					.loadMessage(account, messageReference.folderName, messageReference.uid, messageReference.messageId, messagingCallbacks);
		}
	}

	/**
	 * Chooses the blue icon for a done message and the normal one otherwise. The id is returned
	 * even without a view, so callers can use it for their own icons. messageReference must be
	 * non-null.
	 */
	public int updateDoneItem() {
		int resourceId = messageReference.done ? R.drawable.done_blue : R.drawable.done_normal;
		if (messageView != null) {
			messageView.setDoneItem(resourceId);
			messageView.setDoneStatus(messageReference.done);
		}
		return resourceId;
	}

	/**
	 * The application context is kept instead of the activity. A host that does not implement the
	 * listener fails here at once, rather than on the first callback.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		context = activity.getApplicationContext();
		try {
			listener = (MessageViewFragmentListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.getClass() + " must implement MessageViewFragmentListener");
		}
	}

	/**
	 * Displays the message forwarding options
	 */
	public void forwardMessage() {
		if (message == null) {
			return;
		}
		// A partially downloaded POP3 message asks first (dialog 5) whether to fetch the rest. A
		// message with attachments asks (dialog 2) whether to download them. Anything else goes
		// straight to the host.
		if (message.isSet(MessageFlag.X_DOWNLOADED_PARTIAL) &&
				account != null &&
				account.getStoreType() == Store.StoreType.POP3) {
			showDialog2(5);
		} else if (message.hasAttachments()) {
			showDialog2(2);
		} else {
			listener.showMessage(message, pgpData, false);
		}
	}

	/**
	 * Same icon choice as updateDoneItem(), but also applies it to the given ImageView.
	 */
	public int updateDoneItemWithView(ImageView imageView) {
		int resourceId = messageReference.done ? R.drawable.done_blue : R.drawable.done_normal;
		if (messageView != null) {
			messageView.setDoneItem(imageView, resourceId);
			messageView.setDoneItem(resourceId);
			messageView.setDoneStatus(messageReference.done);
		}
		return resourceId;
	}

	public void moveMessageToFolder(String newFolderId) {
		if (message != null) {
			listener.moveMessageTo(message, pgpData, true, newFolderId);
		}
	}

	/**
	 * A snoozed message that is not done shows red once its snooze time has passed and blue before
	 * that. The value 999999999960000L always shows blue. For example, a snoozeTime one minute ago
	 * gives red, one in the future gives blue, and 0 gives the normal icon. The result is also
	 * applied to the given ImageView.
	 */
	public int updateSnoozeItemWithView(ImageView imageView) {
		int resourceId;
		if (messageReference.snoozeTime > 0 && !messageReference.done) {
			Calendar calendar = Calendar.getInstance();
			long currentTime = calendar.getTimeInMillis();
			if (currentTime >= messageReference.snoozeTime && messageReference.snoozeTime != 999999999960000L) {
				resourceId = R.drawable.timerlater_full_red;
			} else {
				resourceId = R.drawable.timerlater_full_blue;
			}
		} else {
			resourceId = R.drawable.timerlater_normal;
		}
		if (messageView != null) {
			messageView.setSnoozeItem(imageView, resourceId);
			messageView.setSnoozeItem(resourceId);
		}
		return resourceId;
	}

	public void showInMessageList() {
		FragmentActivity fragmentActivity = getActivity();
		if (fragmentActivity == null || !(fragmentActivity instanceof MessageList)) {
			return;
		}
		if (message != null) {
			((MessageList) fragmentActivity).showInMessageList(message.getId(), account.getUuid());
		}
	}

	/**
	 * Same icon rules as updateSnoozeItemWithView(), applied only to the view's own snooze item.
	 * Like it, this needs a non-null messageReference.
	 */
	public void updateSnoozeItem() {
		int resourceId;
		if (messageReference.snoozeTime > 0 && !messageReference.done) {
			Calendar calendar = Calendar.getInstance();
			long currentTime = calendar.getTimeInMillis();
			if (currentTime >= messageReference.snoozeTime && messageReference.snoozeTime != 999999999960000L) {
				resourceId = R.drawable.timerlater_full_red;
			} else {
				resourceId = R.drawable.timerlater_full_blue;
			}
		} else {
			resourceId = R.drawable.timerlater_normal;
		}
		if (messageView != null) {
			messageView.setSnoozeItem(resourceId);
		}
	}

	/**
	 * Refreshes the menu, icons and header after a later/snooze choice. The toast appears only if
	 * the choice left a non-zero snoozeTime, for example not after the snooze was cleared. The
	 * activity and messageView must still exist.
	 */
	public void onMarkedLater() {
		getActivity().invalidateOptionsMenu();

		updateSnoozeItem();
		updateDoneItem();
		try {
			messageView.getMessageHeader().populate(message, account, messageReference);
		} catch (MessagingException me) {
			// do nothing.
		}
		boolean showToast = messageReference != null && messageReference.snoozeTime != 0;
		listener.notifyListChanged(false, false);
		if (showToast) {
			UiUtils.createToast(getActivity(), StringResolver.getInstance().getString("mail_marked_later", R.string.mail_marked_later), false).show();
		}
	}

	/**
	 * Returns -1 when there is no message view, so callers can tell that no icon was set.
	 */
	public int updateDoneView(ImageView doneIcon) {
		int resourceId = -1;
		if (messageView != null) {
			resourceId = messageView.updateDoneView(doneIcon);
		}
		return resourceId;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		// Callbacks are registered here and removed in onDestroy().
		messagingController = MailController.getInstance(getActivity().getApplication());
		messagingController.addListener(messagingCallbacks);
	}

	/**
	 * Snoozes with the default snooze calendar. After scheduling, the local reference is made
	 * not-done with that time, so the icons turn to the snoozed state without a reload.
	 */
	public void snoozeByDefault() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				final Activity activity = getActivity();
				if (messageReference == null || message == null || account == null || activity == null) {
					return;
				}
				final Calendar snoozeCalendar = LaterOptionsFragment.getDefaultSnoozeCalendar();
				ContentResolver cr = activity.getContentResolver();
				MessageListFragment.scheduleSnooze(account.getUuid(), (int) message.getId(), snoozeCalendar, cr, false, activity,
						"Item_Done_Single_Message", "Default snooze");
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						messageReference.done = false;
						messageReference.snoozeTime = snoozeCalendar.getTimeInMillis();

						activity.invalidateOptionsMenu();

						updateDoneItem();
						updateSnoozeItem();
						try {
							messageView.getMessageHeader().populate(message, account, messageReference);
						} catch (MessagingException me) {
							// do nothing.
						}
						UiUtils.createToast(getActivity(), StringResolver.getInstance().getString("mail_marked_later", R.string.mail_marked_later), false).show();
					}
				});
			}
		});
	}

	public int updateSnoozeView(ImageView snoozeIcon) {
		int resourceId = -1;
		if (messageView != null) {
			resourceId = messageView.updateSnoozeView(snoozeIcon);
		}
		return resourceId;
	}

	/**
	 * Runs the action for the confirmed dialog id, using the same ids as showDialog2(). Unknown
	 * ids are ignored.
	 */
	@Override
	public void onConfirmed(int dialogId, boolean toggleChecked) {
		switch (dialogId) {
		case 0:
			performDelete();
			break;
		case 1:
			// pendingFolder was stored by archiveMessageOrConfirm() before the dialog showed. It
			// is cleared so a later confirmation cannot reuse it.
			archiveMessage(pendingFolder);
			pendingFolder = null;
			break;
		case 2:
		case 6:
			// Dialogs 2 and 6 both download the attachments on the thread pool, with a cancelable
			// progress dialog shown on the main thread first. onMessageMoved later dismisses it
			// and either sends or shows the message, depending on attachmentSendPending.
			new AsyncTask<Void, Void, Void>() {
				@Override
				public Void doInBackground(Void... arg0) {
					messagingController.downloadAttachments(account, message, messagingCallbacks);
					return null;
				}

				@Override
				public void onPreExecute() {
					String text = StringResolver.getInstance().getString("downloading_attachments", R.string.downloading_attachments);
					attachmentProgressDialog =
							ProgressDialogFragment.newInstance(text, text);
					attachmentProgressDialog.setCancelable(true);
					attachmentProgressDialog.show(getFragmentManager(), null);
				}
			}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			break;
		// Moves the message to spam and then adds a sender rule. The sender is the first From
		// address, or its formatted form when the address is empty or the literal "null". No rule
		// is added if that is empty too.
		case 3:
			if (account != null && message != null) {
				archiveMessageOrConfirm(account.getSpamFolderName());
				UiUtils.createToast(getActivity(), StringResolver.getInstance().getString("mail_spam", R.string.mail_spam), true).show();
				String sender = null;
				Address[] senders = message.getFrom();
				if (senders != null && senders.length > 0 && senders[0] != null) {
					sender = senders[0].getAddress();
					if (StringUtils.isEmpty(sender) || "null".equalsIgnoreCase(sender)) {
						sender = UiUtils.formatAddress(senders[0]);
					}
				}
				if (!StringUtils.isEmpty(sender)) {
					messagingController.markSenderAsSpam(account, sender, message.getFolder().getId(), account.getSpamFolderName());
				}
			}
			break;
		// Moves the message back to the inbox and quietly removes the sender rule of type 0 for
		// that sender.
		case 4:
			if (account != null && message != null) {
				archiveMessageOrConfirm(account.getInboxFolderName());
				UiUtils.createToast(getActivity(), StringResolver.getInstance().getString("mail_unspam", R.string.mail_unspam), true).show();
				String sender = null;
				Address[] senders = message.getFrom();
				if (senders != null && senders.length > 0 && senders[0] != null) {
					sender = senders[0].getAddress();
					if (StringUtils.isEmpty(sender) || "null".equalsIgnoreCase(sender)) {
						sender = UiUtils.formatAddress(senders[0]);
					}
				}
				if (!StringUtils.isEmpty(sender)) {
					messagingController.removeRuleQuietly(account, sender, account.getInboxFolderName(), 0);
				}
			}
			break;
		case 5:
			new AsyncTask<Void, Void, Void>() {
				@Override
				public Void doInBackground(Void... params) {
					// downloadInProgress is set on the background thread before the reload starts,
					// so onSyncError or onMessageMarkedRead will dismiss messageProgressDialog
					// when the load ends.
					downloadInProgress = true;
					onDownloadMessage();
					return null;
				}

				@Override
				public void onPreExecute() {
					String text = StringResolver.getInstance().getString("downloading_message", R.string.downloading_message);
					messageProgressDialog =
							ProgressDialogFragment.newInstance(text, text);
					messageProgressDialog.setCancelable(true);
					messageProgressDialog.show(getFragmentManager(), null);
				}
			}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			break;
		case R.id.dialog_confirm_delete:
			performDelete();
			break;
		case R.id.dialog_confirm_spam:
			// This id moves to pendingFolder directly without the archive checks. The code that
			// showed this dialog must have set pendingFolder.
			performMove(pendingFolder, true);
			pendingFolder = null;
			break;
		}
	}

	/**
	 * Called when the user selects the menu option to refile the message. Displays the refile
	 * dialog.
	 */
	public void moveToFolder() {
		// Nothing happens for an account the controller says should not sync. Otherwise local-only
		// messages get a toast, and synced ones open the folder chooser.
		if (messagingController.shouldSync(account)) {
			if (message == null) {
				return;
			}

			if (!messagingController.isServerMessage(message)) {
				FragmentActivity activity = getActivity();
				if (activity != null) {
					UiUtils.createToast(activity, StringResolver.getInstance().getString("move_copy_cannot_copy_unsynced_message", R.string.move_copy_cannot_copy_unsynced_message), true).show();
				}
				return;
			}

			openFolderChooser(ACTIVITY_CHOOSE_FOLDER_MOVE);

		}
	}

	public void updateTitleFromSubject() {
		if (message != null) {
			updateTitle(message.getSubject());
		}
	}

	/**
	 * Runs the action of a menu item or button id in the message view.
	 *
	 * @param visibility
	 *            The id of the menu item or button.
	 */
	public void setHeaderVisibility(int visibility) {
		if (messageView != null) {
			messageView.setHeaderVisibility(visibility);
		}
	}

	public void notifyDeleteMessage() {
		listener.notifyDeleteMessageAction(message);
	}

	/**
	 * Cleared first so a message without the header never inherits the previous message's state.
	 * Only a LocalStore.MessageRecord with a non-empty listUnsubscribe value enables it.
	 */
	public final void updateUnsubscribeStateFor(MessageItem msg) {
		hasListUnsubscribe = false;
		if (msg instanceof LocalStore.MessageRecord) {
			InfraMessage infraMessage = ((LocalStore.MessageRecord) msg).getInfraMessage();
			if (infraMessage != null && !StringUtils.isEmpty(infraMessage.listUnsubscribe)) {
				hasListUnsubscribe = true;
			}
		}
	}

	/**
	 * The host is told the list changed and the reference changed before the controller call, so
	 * it can move off the message. The folderId argument is not passed on, and the source folder
	 * comes from the reference for the analytics log.
	 */
	public final void archiveMessage(String folderId) {
		listener.notifyListChanged(true, false);
		listener.onMessageReferenceChanged(messageReference);
		messagingController.processWithFlag(Collections.singletonList(message), false, null);
		String toastText = StringResolver.getInstance().getString("mail_archived", R.string.mail_archived);
		UiUtils.createToast(getActivity(), toastText, true).show();

		String srcFolderId = messageReference.folderName;
		AnalyticsLogger.logArchiveMessages(account, Collections.singletonList(message), srcFolderId, true);
	}

	public void notifyArchiveMessage() {
		listener.notifyArchiveMessageAction(message);
	}

	/**
	 * The inflater is wrapped in the message-view theme, so the whole view follows that theme
	 * rather than the activity's.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		layoutInflater = LayoutInflater.from(new ContextThemeWrapper(inflater.getContext(), Blue.getBlueThemeResourceId(Blue.getBlueMessageViewTheme())));

		View view = layoutInflater.inflate(R.layout.email_view_component, container, false);

		// Restores the pgpData, folder and visibility saved in onSaveInstanceState().
		if (savedInstanceState != null) {
			pgpData = (PgpData) savedInstanceState.get(ARG_PGP_DATA);
			folderName = savedInstanceState.getString(ARG_FOLDER_NAME);
			fragmentVisible = savedInstanceState.getBoolean(ARG_IS_FRAGMENT_VISIBLE);
		}

		messageView = (SingleMessageView) view.findViewById(R.id.message_view);
		// The attachments strip is registered with the host as a view where touches must not drag
		// the sliding panel. onConfigurationChanged() registers it again.
		View insideAttachmentContainer = messageView.findViewById(R.id.inside_attachments_container);
		listener.addSlidingUpPanelPreventTouchView(insideAttachmentContainer);
		messageView.setAttachmentCallback(new AttachmentView.Callback() {

			@Override
			public void onAttachmentViewed() {
				messageView.refreshAttachments();
			}

			@Override
			public void onSaveRequested(AttachmentView view) {
				String name = view.name;
				final StringResolver str = StringResolver.getInstance();
				// Without storage permission it only requests it. The two runnables show the
				// denied and approved toasts, and the save does not continue, so the user taps
				// save again after granting.
				if (!UiUtils.hasStoragePermission(getActivity())) {
					UiUtils.requestStoragePermission(getActivity(), new Runnable() {
						@Override
						public void run() {
							UiUtils.createToast(getActivity(), str.getString("need_storage_permission", R.string.need_storage_permission), false).show();
						}
					}, new Runnable() {
						@Override
						public void run() {
							UiUtils.createToast(getActivity(), str.getString("permission_approved", R.string.permission_approved), false).show();
						}
					}, "open_file_explorer");
				} else {
					AttachmentSaveDialog attachmentFragment = new AttachmentSaveDialog();
					Bundle args = new Bundle();
					args.putString("name", name);
					// request_code matches ACTIVITY_CHOOSE_DIRECTORY, which onActivityResult() handles.
					args.putInt("request_code", ACTIVITY_CHOOSE_DIRECTORY);
					attachmentFragment.setArguments(args);
					// Remembered so onActivityResult() knows which attachment to save.
					attachmentView = view;
					attachmentFragment.show(getActivity().getSupportFragmentManager(), "tag");
				}
			}
		});
		messageView.setListener(this);
		messageView.setMsgDownloader(this);
		listener.showMessageHeader(messageView.getMessageHeader());
		return view;
	}

	/**
	 * True only when the reference has a folder name and the loaded account still has that folder.
	 */
	public boolean hasValidReference() {
		return messageReference != null && !TextUtils.isEmpty(messageReference.folderName) && account != null &&
				account.hasFolder(messageReference.folderName);
	}

	/**
	 * messageLoaded is cleared so the next onMessageCopied applies a parked mark-as-seen again.
	 * The scroll to top is posted so it runs after the view lays out the reset body.
	 */
	public void reloadMessageBody() {
		messageView.resetBody();
		messagingCallbacks.messageLoaded = false;
		messagingController.reloadMessage(account, this.messageReference.folderName, this.messageReference.uid, this.messageReference.messageId, messagingCallbacks, true, false, false);
		messageView.post(new Runnable() {
			@Override
			public void run() {
				messageView.scrollTo(0, 0);
			}
		});
		AnalyticsLogger.reportMessageRedownload(account, messageReference.folderName, messageReference.uid);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with addListener() in onCreate(), so the controller stops calling a destroyed
		// fragment.
		messagingController.removeListener(messagingCallbacks);
	}

	/**
	 * True when the message sits outside the spam folder and the account has a spam folder, so
	 * "mark as spam" makes sense. isMessageInCurrentFolder() is the spam-folder counterpart.
	 */
	public boolean isMessageInOtherFolder() {
		return (messageReference != null) && (!TextUtils.isEmpty(messageReference.folderName)) && (account != null) &&
			(!TextUtils.isEmpty(account.getSpamFolderName())) && (!messageReference.folderName.equals(account.getSpamFolderName())) && account.hasSpamFolder();
	}

	/**
	 * Checks run in order: an account that should not sync, then a local-only message (toast),
	 * then the folder name "-NONE-" in any case. Each stops the move. Only the archive folder can
	 * ask for confirmation. Any other folder, such as spam or inbox, moves at once through
	 * performMove().
	 */
	public void archiveMessageOrConfirm(String folder) {
		if (!messagingController.shouldSync(account)) {
			return;
		}

		if (!messagingController.isServerMessage(message)) {
			UiUtils.createToast(getActivity(), StringResolver.getInstance().getString("move_copy_cannot_copy_unsynced_message", R.string.move_copy_cannot_copy_unsynced_message), true).show();
			return;
		}

		if ("-NONE-".equalsIgnoreCase(folder)) {
			return;
		}

		// Confirm user wants to archive this message since it will be
		// deleted.
		if (account.getArchiveFolderName().equals(folder)) {
			if (Blue.showDeleteConfirm()) {
				pendingFolder = folder;
				showDialog2(1);
			} else {
				archiveMessage(folder);
			}
		} else {
			performMove(folder, true);
		}
	}

	public void setPendingRefresh() {
		pendingRefresh = true;
	}

	public void showMessageDetails() {
		if (message != null) {
			listener.showMessageDetails(message, pgpData);
		}
	}

	/**
	 * messageView is set to null so callbacks posted before this point see it and return. The
	 * conversation controller's delegate is cleared so it stops calling this fragment.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		messagingCallbacks.messageLoaded = false;
		messageView.release();
		messageView = null;
		if(conversationController != null) {
			conversationController.setDelegate(null);
			conversationController = null;
		}
	}

	/**
	 * On Android 10 and later, the files under Downloads/TempAttachments are removed through
	 * MediaStore rows whose path contains "TempAttachments". A SecurityException on one row is
	 * logged and the loop goes on. After that the folder itself is deleted. Older versions delete
	 * the folder tree directly.
	 */
	public final void deleteTempAttachments() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			String downloadFolderPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/TempAttachments";
			File tempDir = new File(downloadFolderPath);

			if (tempDir.exists() && tempDir.isDirectory()) {
				String[] projection = {MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA};
				String selection = MediaStore.MediaColumns.DATA + " LIKE ?";
				String[] selectionArgs = new String[]{"%TempAttachments%"};

				ContentResolver contentResolver = getContext().getContentResolver();
				Uri queryUri = MediaStore.Files.getContentUri("external");

				Cursor cursor = contentResolver.query(queryUri, projection, selection, selectionArgs, null);
				if (cursor != null) {
					while (cursor.moveToNext()) {
						long fileId = cursor.getLong(cursor.getColumnIndex(MediaStore.MediaColumns._ID));

						Uri fileUri = Uri.withAppendedPath(queryUri, String.valueOf(fileId));
						try {
							contentResolver.delete(fileUri, null, null);
						} catch (SecurityException e) {
							Logger4.logError(e);
						}
					}
					cursor.close();
				}
				deleteRecursively(tempDir);
			}
		} else {
			File tempAttachmentsDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "TempAttachments");
			deleteRecursively(tempAttachmentsDir);
		}
	}

	public void showMessageMenu() {
		if (message != null) {
			listener.showMessageMenu(message, pgpData);
		}
	}

	/**
	 * Perform the local and remote delete operations.
	 */
	public final void performDelete() {
		// The message is copied to a local before the host callbacks run, so the delete still
		// targets it if they change the field.
		if (message == null) {
			return;
		}
		listener.onBeforeDelete();
		final MessageItem messageToDelete = message;

		StringResolver str = StringResolver.getInstance();
		String toastText = str.getString("mail_deleted", R.string.mail_deleted);
		if (folderName != null && account != null) {
			// A message already in trash or spam gets the "deleted totally" toast. Any other
			// folder, or an unknown one, gets the plain "deleted" text.
			if (folderName.equals(account.getTrashFolderName()) || folderName.equals(account.getSpamFolderName())) {
				toastText = str.getString("mail_deleted_totally", R.string.mail_deleted_totally);
			}
		}

		listener.notifyListChanged(true, false);

		UiUtils.createToast(getActivity(), toastText, true).show();
		listener.onMessageReferenceChanged(messageReference);
		messagingController.processMessageList(Collections.singletonList(messageToDelete), null);

		AnalyticsLogger.sendBatchEvents("email_view", Arrays.asList(new MessageItem[]{message}));
	}

	public void showInMessageListFolder() {
		FragmentActivity fragmentActivity = getActivity();
		if (fragmentActivity == null || !(fragmentActivity instanceof MessageList)) {
			return;
		}
		if (message != null) {
			((MessageList) fragmentActivity).showInFolder(message.getId(), account.getUuid());
		}
	}

	/**
	 * Deletes children before their directory, because a non-empty directory cannot be deleted.
	 * listFiles() returns null for an unreadable directory, and the resulting NullPointerException
	 * is caught and logged, leaving that branch in place.
	 */
	public final void deleteRecursively(File file) {
		try {
			if (file.isDirectory()) {
				for (File f : file.listFiles()) {
					deleteRecursively(f);
				}
			}
			file.delete();
		} catch (NullPointerException e) {
			Logger4.logError(e);
		}
	}

	/**
	 * The reference gets the new time at once so the menu and icons can show it. The record update
	 * and the alarm run in the background, and the list refresh comes back on the UI thread.
	 * Without a loaded message only the list is notified and no toast is shown.
	 */
	public void scheduleSend(final long scheduledTime) {
		getActivity().invalidateOptionsMenu();
		messageReference.scheduleSendTime = scheduledTime;
		boolean isScheduledForSend = false;
		if (message != null) {
			messagingController.runInBackground(new Runnable() {
				@Override
				public void run() {
					if (message instanceof LocalStore.MessageRecord) {
						LocalStore.MessageRecord accountRef = (LocalStore.MessageRecord) message;
						ContentValues values = new ContentValues();
						values.put("schedule_send_date", scheduledTime);
						values.put("schedule_send_fails", 0);
						accountRef.setScheduleSendTime(scheduledTime);
						ScheduleSendAlarmReceiver.schedule(scheduledTime, accountRef.getServerId(), context);
						Activity activity = getActivity();
						if (null != activity) {
							activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									listener.refreshMessageList();
								}
							});
						}
					}
				}
			});
			isScheduledForSend = true;
		}
		listener.notifyListChanged(false, false);
		if (isScheduledForSend) {
			UiUtils.createToast(getActivity(), StringResolver.getInstance().getString("mail_scheduled_send", R.string.mail_scheduled_send), false).show();
		}
	}

	/**
	 * Called when the user clicks the "Download message" button.
	 */
	@Override
	public void onDownloadMessage() {
		downloadFullMessage();
	}

	/**
	 * Ignored while a load is running. A fragment that is not added yet only stores the reference,
	 * and onActivityCreated() loads it later. The icon refresh below needs messageView when a
	 * reference is set.
	 */
	public void displayMessage(MessageReference messageReference) {
		if (isLoading) {
			return;
		}
		if (isAdded()) {
			loadMessage(messageReference, true);
		} else {
			messageLoadPending = false;
			this.messageReference = messageReference;
		}
		if (this.messageReference != null) {
			updateDoneItem();
			updateSnoozeItem();
			messageView.refreshActionIcons();
		}
	}

	public void refreshMessageLayout() {
		messageView.refreshLayout();
	}

	@Override
	public void onPgpDataLoaded(PgpData pgpData) {
		// Uses the pgpData argument rather than the field. A MessagingException leaves the view as
		// it was.
		try {
			messageView.setMessage(account, (LocalStore.MessageRecord) message, pgpData, messagingController, messagingCallbacks);
		} catch (MessagingException e) {
		}
	}

	/**
	 * Resets the view and sets isLoading and isRefreshing before requesting headers, so
	 * hasPendingWork() reports work in progress. The headers then arrive through
	 * messagingCallbacks. messageReference must be non-null because its accountUuid is read first.
	 */
	public final void loadMessage(MessageReference messageReference, boolean clearPgpData) {
		messageLoadPending = false;
		isLoading = true;
		this.messageReference = messageReference;

		if (Blue.DEBUG) {
			String dbgMessageInfo = "MessageView displaying message " + this.messageReference;
		}

		account = BluePreferences.getPreferences(getActivity().getApplicationContext()).getAccount(
				this.messageReference.accountUuid);

		if (clearPgpData) {
			pgpData = new PgpData();
		}

		messageView.resetBody();
		messageView.resetHeader();
		isRefreshing = true;
		if (!isConversationLoaded()) {
			messagingController.loadMessageHeaders(account, this.messageReference.folderName, this.messageReference.uid, this.messageReference.messageId, messagingCallbacks);
		}
		listener.onMessageDisplayed();
		getActivity().invalidateOptionsMenu();
		if(this.messageReference == null) {
			return;
		}
		updateDoneItem();
		updateSnoozeItem();
		messageView.refreshActionIcons();
	}

	/**
	 * A message with a calendar attachment shows the invitation card above its body; the
	 * attachment is fetched first when it is not here yet, and the card shows once it is stored.
	 */
	public final void showInvitation(final InfraMessage infraMessage) throws java.io.IOException {
		// A null infraMessage loops over an empty array, so nothing is shown.
		for (final com.belroria.blue.infra.models.InfraAttachment ics : infraMessage == null ? new com.belroria.blue.infra.models.InfraAttachment[0] : infraMessage.attachments) {
			// The type match ignores case and parameters, for example "TEXT/Calendar;
			// method=REQUEST" matches.
			if (ics.type != null && ics.type.toLowerCase(java.util.Locale.US).startsWith("text/calendar")) {
				if (ics.localAddress == null) {
					// The listener matches the key built from the message id and the attachment's
					// relId. It records the stored path and posts a new call that takes the
					// display branch, but only while a message view still exists.
					Codec.addListener(new ListEventListener() {
						@Override
						public boolean onFilterMatch(String key, String path, String location, String fullPath) {
							if (!key.equals(infraMessage.id + "." + ics.relId)) {
								return false;
							}
							ics.localAddress = path;
							handler.post(() -> {
								try {
									if (messageView != null) showInvitation(infraMessage);
								} catch (java.io.IOException e) {
									Logger4.logError(e);
								}
							});
							return true;
						}
					});
					InfraBridge.downloadMessageAttachment(infraMessage.id, 0, ics.relId);
					// Both branches return, so only the first calendar attachment of a message is
					// used.
					return;
				}
				EmailViewComponentWebView card = new EmailViewComponentWebView(getActivity());
				InvitationCard invitationCard = new InvitationCard(card, infraMessage, (ViewGroup) messageView.getHeaderContainer());
				// The file is read as UTF-8 text, passed to the handler and parsed again from the
				// same bytes. A parse error is reported before onParsed() still runs with whatever
				// was parsed.
				String content = org.apache.commons.io.FileUtils.readFileToString(new File(ics.localAddress), "UTF-8");
				invitationCard.handler = new InvitationHandler(getActivity(), content, true, card, invitationCard, false);
				CalendarLoader.Result parsed = new CalendarLoader(getActivity(), invitationCard.handler, null).parseStream(new java.io.ByteArrayInputStream(content.getBytes("UTF-8")));
				if (parsed.error != null) invitationCard.handler.onError(parsed.error);
				invitationCard.handler.onParsed(parsed.json, parsed.calendar);
				return;
			}
		}
	}

	/**
	 * Resends the draft now by its server id, removes its saved scheduled-send entry, and
	 * refreshes the list without a full reload.
	 */
	public void sendAgain() {
		if (account == null || message == null) {
			return;
		}
		if (message != null && message instanceof LocalStore.MessageRecord) {
			((LocalStore.MessageRecord) message).getScheduleSendTime();
		}
		InfraBridge.resendDraft(message.getServerId());
		// The draft goes now: its planned send is forgotten.
		ScheduleSendAlarmReceiver.prefs(getActivity()).edit().remove(message.getServerId()).commit();
		listener.notifyListChanged(false, false);
		UiUtils.createToast(getActivity(), StringResolver.getInstance().getString("send_again_toast", R.string.send_again_toast), false).show();
	}

	/** Send later: the host offers the times, and the one picked becomes the draft's send time (scheduleSend). */
	public void sendLater() {
		if (getActivity() instanceof MessageList) {
			((MessageList) getActivity()).showSendLaterOptions();
		}
	}

	public final void updateTitle(String title) {
		if (listener != null) {
			listener.setTitle2(title);
		}
	}

	/**
	 * With attachments it asks through dialog 6 whether to download them first. Without them the
	 * host is notified at once with false.
	 */
	public void sendAttachment() {
		if (message == null) {
			return;
		}
		if (message.hasAttachments()) {
			showDialog2(6);
		} else {
			listener.notifyMessageSeen(message, false);
		}
	}

	public void changeFolder(String oldFolder, String newFolder) {
		if (message != null && account != null) {
			listener.onFolderChanged(oldFolder, account, message, newFolder);
		}
	}

	/**
	 * The same tag is used to show and to find a dialog. For example, id 3 gives "dialog-3".
	 */
	public final String dialogTag(int dialogId) {
		return String.format("dialog-%d", dialogId);
	}

	public void openInNewActivity(final String currentFolder) {
		MessageActivity.open(getActivity(), account, message);
	}

	/**
	 * Declining dialogs 2 and 5 forwards the message without downloading more. Declining dialog 6
	 * clears the pending send and notifies the host with false.
	 */
	@Override
	public void onDeclined(int dialogId, boolean toggleChecked) {
		switch (dialogId) {
		case 2:
			listener.showMessage(message, pgpData, false);
			break;
		case 5:
			listener.showMessage(message, pgpData, false);
			break;
		case 6:
			attachmentSendPending = false;
			listener.notifyMessageSeen(message, false);
			break;
		}
	}

	public String getFolderName() {
		return folderName;
	}

	@Override
	public void onPause() {
		super.onPause();
		if (messagingCallbacks != null) {
			// While paused, onMessageAction updates finished attachments without opening them.
			// onMessageFlagChanged clears this flag.
			messagingCallbacks.paused = true;
			messagingCallbacks.wasPaused = true;
		}
		// Stops the web view loading while the fragment is not in front. This needs the message
		// view to exist.
		getMessageViewValue().getWebView().stopLoading();
	}

	public LayoutInflater getInflater() {
		return layoutInflater;
	}

	public void setSubtitle(String subtitle) {
		if (messageView != null)
			messageView.setSubtitle(subtitle);
	}

	public MessageItem getMessageObject() {
		return message;
	}

	/**
	 * Builds the spam dialog with one button per rule scope: address, domain and top-level domain.
	 * The sender is the first From address, or its formatted form when that is empty or the
	 * literal "null".
	 */
	public void showMarkAsSpamDialog() {
		final StringResolver str = StringResolver.getInstance();
		if (getActivity() == null) return;
		final Dialog dialog = new Dialog(getActivity());
		dialog.setContentView(R.layout.mark_as_spam_layout);
		dialog.setCancelable(true);
		// Tap anywhere to close dialog.
		dialog.setCanceledOnTouchOutside(true);

		// Set dialog title
		dialog.setTitle(str.getString("mark_as_spam_action", R.string.mark_as_spam_action));

		String senderAddress = null;
		String messageString;
		try {
			if (message != null) {
				Address[] senders = message.getFrom();
				if (null != senders && senders.length > 0 && null != senders[0]) {
					senderAddress = senders[0].getAddress();
					if (!StringUtils.isEmpty(senderAddress) && !"null".equalsIgnoreCase(senderAddress)) {
						String[] splitStrings = senderAddress.toLowerCase().split("@");
						if (splitStrings.length > 1) {
							String domain = splitStrings[splitStrings.length - 1];
						}
					} else {
						senderAddress = UiUtils.formatAddress(senders[0]);
					}
				}
			}
		} finally {
			// The finally block sets the dialog text whether or not reading the sender threw. Any
			// exception still leaves the method after that.
			if (TextUtils.isEmpty(senderAddress)) {
				messageString = str.getFormattedString("spam_dialog_message_v2", R.string.spam_dialog_message_v2, str.getAppName());
			} else {
				messageString = str.getFormattedString("spam_dialog_message_show_sender_v2", R.string.spam_dialog_message_show_sender_v2,
						senderAddress, str.getAppName());
			}
		}
		// The domain and its top-level part come from the resolved sender. When they are equal,
		// the domain has no subdomain and the top-level button is hidden below.
		String domain = FilterRuleRegistry.normalizeDomain(senderAddress);
		final String tld = FilterRuleRegistry.getTld(domain);

		((TextView) dialog.findViewById(R.id.mark_as_spam_msg)).setText(messageString);
		((Button) dialog.findViewById(R.id.mark_as_spam_domain)).setText(str.getFormattedString("spam_dialog_mark_domain_v2", R.string.spam_dialog_mark_domain_v2, domain));
		((Button) dialog.findViewById(R.id.mark_as_spam_address)).setText(str.getString("spam_dialog_mark_address", R.string.spam_dialog_mark_address));
		if (TextUtils.equals(domain, tld)) {
			// Hide TLD button as tld and domain are same (i.e. there is no sub-domain)
			dialog.findViewById(R.id.mark_as_spam_tld).setVisibility(View.GONE);
		} else {
			((Button) dialog.findViewById(R.id.mark_as_spam_tld)).setText(str.getFormattedString("spam_dialog_mark_tld", R.string.spam_dialog_mark_tld, tld));
		}
		Button dialogButton = (Button) dialog.findViewById(R.id.mark_as_spam_cancel);
		dialogButton.setText(str.getString("cancel_action", R.string.cancel_action));
		dialogButton.setOnClickListener(v -> dialog.dismiss());
		final String senderAddressFinal = senderAddress;
		// Each rule button moves the message to spam and adds a rule of type 0 (address), 1
		// (domain) or 2 (top-level domain) for the sender. Nothing happens, and the dialog stays
		// open, when the account or message is gone.
		View.OnClickListener buttonListener = v -> {
			if (account != null && message != null) {
				archiveMessageOrConfirm(account.getSpamFolderName());
				UiUtils.createToast(getActivity(), str.getString("mail_spam", R.string.mail_spam), true).show();
				if (!TextUtils.isEmpty(senderAddressFinal)) {
					switch (v.getId()) {
					case R.id.mark_as_spam_domain:
						messagingController.addRuleInBackground(account, senderAddressFinal,
								String.valueOf(message.getFolder().getId()), account.getSpamFolderName(), 1);
						break;
					case R.id.mark_as_spam_address:
						messagingController.addRuleInBackground(account, senderAddressFinal,
								String.valueOf(message.getFolder().getId()), account.getSpamFolderName(), 0);
						break;
					case R.id.mark_as_spam_tld:
						messagingController.addRuleInBackground(account, senderAddressFinal,
								String.valueOf(message.getFolder().getId()), account.getSpamFolderName(), 2);
						break;
					}
				}
				dialog.dismiss();
			}
		};
		dialog.findViewById(R.id.mark_as_spam_domain).setOnClickListener(buttonListener);
		dialog.findViewById(R.id.mark_as_spam_address).setOnClickListener(buttonListener);
		dialog.findViewById(R.id.mark_as_spam_tld).setOnClickListener(buttonListener);
		dialog.show();
		dialog.getCurrentFocus();
		listener.showMessageLoading();
	}

	/**
	 * The reader's actions in the action bar; its share action shares the message.
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, android.view.MenuInflater inflater) {
		// The menu helper gets this fragment so its items act on the current message.
		MessageViewMenu actions = new MessageViewMenu(getActivity(), menu, R.menu.message_view_option, false, true);
		actions.messageView = this;
		actions.buildMenu(true);
		// The reference takes the send time of a draft planned to be sent later.
		if (message instanceof LocalStore.MessageRecord) {
			messageReference.scheduleSendTime = messageReference.sendTime = ((LocalStore.MessageRecord) message).getScheduleSendTime();
		}
		actions.bindMessage(this, null, MessageList.DisplayMode.MESSAGE_VIEW, true);
		// The share item is shown only when sharing is enabled and not turned off by the feature
		// flag.
		menu.findItem(R.id.share_more_email).setVisible(UiUtils.isShareEnabled() && !FeatureFlags.sharingDisabled);
	}

	@Override
	@SuppressLint("NewApi")
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
	}

	public final AbstractThread getUnsubscribeHelper() {
		return unsubscribeHelper;
	}

	/**
	 * The flag flips even when there is no view. The menu item title then shows the action that
	 * the next tap will do.
	 */
	public void toggleMailHeaders() {
		headersVisible = !headersVisible;

		if (messageView != null && messageView.getMessageHeader() != null) {
			StringResolver str = StringResolver.getInstance();
			PopupMenu optionsMenu = messageView.optionsMenu;
			if (optionsMenu != null) {
				MenuItem toggleMailHeaders = optionsMenu.getMenu().findItem(R.id.toggle_mail_headers);
				toggleMailHeaders.setTitle(headersVisible ? str.getString("hide_mail_headers", R.string.hide_mail_headers)
					: str.getString("show_mail_headers", R.string.show_mail_headers));
			}

			messageView.getMessageHeader().toggleDetails();
		}
	}

	/**
	 * The attachments strip is registered with the host again after a configuration change.
	 * messageView must exist.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		View insideAttachmentContainer = messageView.findViewById(R.id.inside_attachments_container);
		if (insideAttachmentContainer != null) {
			listener.addSlidingUpPanelPreventTouchView(insideAttachmentContainer);
		}
	}

	public MessageReference getMessageReference() {
		return messageReference;
	}

	/**
	 * The new state is computed before going to the background: an unflagged message becomes
	 * flagged. The view and the host are refreshed on the handler's thread after setFlag().
	 */
	public void toggleFlagged() {
		if (message == null) {
			return;
		}
		final boolean flagged = !message.isSet(MessageFlag.FLAGGED);
		messagingController.runInBackground(new Runnable() {
			@Override
			public void run() {
				messagingController.setFlag(account, message.getFolder().getName(),
						new MessageItem[]{message}, MessageFlag.FLAGGED, flagged);
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (messageView != null) {
							messageView.setHeaders(message, account, messageReference);
						}
						if (listener != null) {
							listener.onMessageViewAttached(MessageViewFragment.this);
						}
					}
				});
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// Temp attachments are cleared every time onResume() runs.
		deleteTempAttachments();
	}

	public SingleMessageView getMessageViewValue() {
		return messageView;
	}

	/**
	 * Scrolls the message to its top (keyboard and swipe navigation); nothing before the view exists.
	 */
	public void scrollToUp() {
		if (messageView != null) {
			messageView.scrollView.fullScroll(View.FOCUS_UP);
		}
	}

	/**
	 * Scrolls the message to its end.
	 */
	public void scrollToDown() {
		if (messageView != null) {
			messageView.scrollView.fullScroll(View.FOCUS_DOWN);
		}
	}

	/**
	 * Brings a body wider than the screen back to its left edge.
	 */
	public void scrollToLeft() {
		if (messageView != null) {
			messageView.getWebView().scrollTo(0, messageView.getWebView().getScrollY());
		}
	}

	/**
	 * Passes the view and the flag to the host, which enables or disables touches on its panel.
	 */
	public void setPanelVisibility(View fragmentVisibility, boolean visibility) {
		listener.setPanelTouchEnabled(fragmentVisibility, visibility);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// These keys are read back in onActivityCreated() and onCreateView().
		outState.putParcelable(ARG_REFERENCE, messageReference);
		outState.putSerializable(ARG_PGP_DATA, pgpData);
		outState.putString(ARG_FOLDER_NAME, folderName);
		outState.putBoolean(ARG_IS_FRAGMENT_VISIBLE, fragmentVisible);
	}

	/**
	 * Logs the press, then reads the List-Unsubscribe value only from a LocalStore.MessageRecord.
	 * A missing value logs a failure instead of showing the dialog. message must be loaded.
	 */
	public void unsubscribeFromList(String source) {
		AnalyticsLogger.logUnsubscribePressed(source, account, message.getFrom());
		String listUnsubscribe;
		if (message instanceof LocalStore.MessageRecord) {
			listUnsubscribe = ((LocalStore.MessageRecord) message).getInfraMessage().listUnsubscribe;
		} else {
			listUnsubscribe = null;
		}
		if (!StringUtils.isEmpty(listUnsubscribe)) {
			showUnsubscribeDialog(true, listUnsubscribe);
		} else {
			AnalyticsLogger.logUnsubscribeFailure(account, message.getFrom(), "No List-Unsubscribe header available on the message");
		}
	}

	/**
	 * Toggles SEEN rather than setting it: an unseen message is marked seen both in the store and
	 * on the local object, and a seen one is marked unseen. Header, title and host are then
	 * refreshed, so messageView must exist.
	 */
	public void markAsSeen() {
		if (message == null) {
			return;
		}
		Set folders = Collections.singleton((LocalStore.FolderEntry) message.getFolder());
		List ids = Collections.singletonList(message.getId());
		boolean seen = message.isSet(MessageFlag.SEEN);
		messagingController.setFlagsOnIds(account, ids, MessageFlag.SEEN, !seen, folders);
		try {
			message.setFlag(MessageFlag.SEEN, !message.isSet(MessageFlag.SEEN));
		} catch (MessagingException me) {
		}
		messageView.setHeaders(message, account, messageReference);
		updateTitle(message.getSubject());
		listener.onMessageDisplayed();
		listener.onMessageViewAttached(this);
	}

	/**
	 * Fills the view's fixed labels from StringResolver. onViewCreated() calls it on each new
	 * view.
	 */
	public final void setLabelTexts(View view) {
		StringResolver str = StringResolver.getInstance();
		((TextView)view.findViewById(R.id.subject)).setText(str.getString("general_no_subject", R.string.general_no_subject));
		((TextView)view.findViewById(R.id.from)).setText(str.getString("general_no_sender", R.string.general_no_sender));
		((TextView)view.findViewById(R.id.to_label)).setText(str.getString("details_to_label", R.string.details_to_label));
		((TextView)view.findViewById(R.id.cc_label)).setText(str.getString("details_cc_label", R.string.details_cc_label));
		((TextView)view.findViewById(R.id.bcc_label)).setText(str.getString("details_bcc_label", R.string.details_bcc_label));
		((TextView)view.findViewById(R.id.header_details)).setText(str.getString("header_details", R.string.header_details));
		((TextView)view.findViewById(R.id.details_to_label)).setText(str.getString("details_to_label", R.string.details_to_label));
		((TextView)view.findViewById(R.id.details_cc_label)).setText(str.getString("details_cc_label", R.string.details_cc_label));
		((TextView)view.findViewById(R.id.details_bcc_label)).setText(str.getString("details_bcc_label", R.string.details_bcc_label));
		((TextView)view.findViewById(R.id.details_date_label_tv)).setText(str.getString("details_date_label", R.string.details_date_label));
		((TextView)view.findViewById(R.id.show_pictures)).setText(str.getString("message_view_show_pictures_action",
				R.string.message_view_show_pictures_action));
		((TextView)view.findViewById(R.id.download_remainder)).setText(str.getString("message_view_download_remainder",
				R.string.message_view_download_remainder));
		((TextView)view.findViewById(R.id.show_attachments)).setText(str.getString("message_view_show_attachments_action",
				R.string.message_view_show_attachments_action));
		((TextView)view.findViewById(R.id.show_message)).setText(str.getString("message_view_show_message_action",
				R.string.message_view_show_message_action));
	}

	public void resetScroll() {
		messageView.resetScroll();
	}

	public boolean isHeadersVisible() {
		return headersVisible;
	}

	/**
	 * Prefers the contact's name and falls back to the target address. A disabled label sets empty
	 * text, which clears an earlier typing notice.
	 */
	public void showTypingStatus(FlaggedLabel typingTarget) {
		TextView typingStatus = (TextView) messageView.getHeaderContainer().findViewById(R.id.typing_text);
		String typingText = "";
		if (typingTarget.isEnabled()) {
			String email = typingTarget.getTarget().getAddress();
			BaseContact contact = AddressContacts.getInstance(account.getEmail()).getContact(email);
			if (contact != null) {
				if(StringUtils.isEmpty(contact.getName()))
					typingText = typingTarget.getTarget() + " " + "typing";
				else
					typingText = contact.getName() + " " + "typing";
			} else {
				typingText = typingTarget.getTarget() + " " + "typing";
			}
		}
		typingStatus.setText(typingText);
	}

	/**
	 * The view-ready callback runs at most once and is then dropped.
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		setLabelTexts(view);
		if(viewReadyCallback != null) {
			viewReadyCallback.onViewReady();
			viewReadyCallback = null;
		}
		viewCreated = true;
	}

	public boolean isMessageLoadPending() {
		return messageLoadPending;
	}

	/**
	 * Without an account or message it falls back to the generic dialog 4. Otherwise it loads the
	 * account's rules and looks up the sender. With no rule, a type 1 rule is applied for the
	 * sender, which may be null. Each known rule type gets a dialog naming its scope, and
	 * confirming it moves the message to the inbox and removes that rule.
	 */
	public void unmarkAsSpam() {
		final StringResolver str = StringResolver.getInstance();
		if (null == account || message == null) {
			showDialog2(4);
			return;
		}

		Address[] senders = message.getFrom();
		String sender = null;
		FilterRule rule = null;
		if (senders != null && senders.length > 0 && senders[0] != null) {
			sender = senders[0].getAddress();
			if (StringUtils.isEmpty(sender) || "null".equalsIgnoreCase(sender)) {
				sender = UiUtils.formatAddress(senders[0]);
			}
			FilterRuleRegistry.loadRules(account.getEmail());
			rule = FilterRuleRegistry.findRule(account.getEmail(), sender);
		}
		if (rule == null) {
			FilterRuleRegistry.applyRuleToAccount(account, 1, sender);
			UiUtils.notifyRulesChanged(getActivity());
		} else {

			String title = str.getString("unmark_as_spam_action", R.string.unmark_as_spam_action);
			String message;
			final String sender1 = sender;
			switch (rule.getType()) {
				case 0:
					message = TextUtils.isEmpty(sender) ?
							str.getString("unspam_dialog_message", R.string.unspam_dialog_message) :
							str.getFormattedString("unspam_dialog_message_show_sender", R.string.unspam_dialog_message_show_sender, sender);

					new AlertDialog.Builder(getActivity())
							.setTitle(title)
							.setMessage(message)
							.setPositiveButton(str.getString("okay_action", R.string.okay_action),
									(dialog, whichButton) -> {
										archiveMessageOrConfirm(account.getInboxFolderName());
										UiUtils.createToast(getActivity(), str.getString("mail_unspam", R.string.mail_unspam), true).show();
										// The address rule (type 0) is removed with
										// removeRuleQuietly. The domain and top-level rules below
										// use removeRuleInBackground.
										messagingController.removeRuleQuietly(account, sender1,
												account.getInboxFolderName(), 0);
										dialog.dismiss();
									})
							.setNegativeButton(str.getString("cancel_action", R.string.cancel_action),
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int whichButton) {
											dialog.dismiss();
										}
									})
							.create().show();
					break;
				case 1:
					message = str.getFormattedString("unspam_dialog_message_domain", R.string.unspam_dialog_message_domain,
							FilterRuleRegistry.normalizeDomain(sender));
					new AlertDialog.Builder(getActivity())
							.setTitle(title)
							.setMessage(message)
							.setPositiveButton(str.getString("okay_action", R.string.okay_action),
									(dialog, whichButton) -> {
										archiveMessageOrConfirm(account.getInboxFolderName());
										UiUtils.createToast(getActivity(), str.getString("mail_unspam", R.string.mail_unspam), true).show();
										messagingController.removeRuleInBackground(account, sender1,
												account.getInboxFolderName(), 1);
										dialog.dismiss();
									})
							.setNegativeButton(str.getString("cancel_action", R.string.cancel_action),
									(dialog, whichButton) -> dialog.dismiss())
							.create().show();
					break;
				case 2:
					String domain = FilterRuleRegistry.normalizeDomain(sender);
					FilterRuleRegistry.getTld(domain);
					message = str.getFormattedString("unspam_dialog_message_tld", R.string.unspam_dialog_message_tld,
							domain);
					new AlertDialog.Builder(getActivity())
							.setTitle(title)
							.setMessage(message)
							.setPositiveButton(str.getString("okay_action", R.string.okay_action),
									(dialog, whichButton) -> {
										archiveMessageOrConfirm(account.getInboxFolderName());
										UiUtils.createToast(getActivity(), str.getString("mail_unspam", R.string.mail_unspam), true).show();
										messagingController.removeRuleInBackground(account, sender1,
												account.getInboxFolderName(), 2);
										dialog.dismiss();
									})
							.setNegativeButton(str.getString("cancel_action", R.string.cancel_action),
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int whichButton) {
											dialog.dismiss();
										}
									})
							.create().show();
					break;
				default:
					UiUtils.notifyRulesChanged(getActivity());
					FilterRuleRegistry.applyRuleToAccount(account, 1, sender);
			}
		}
	}

	public boolean isMessageDone() {
		return messageReference != null && messageReference.done;
	}

	public void moveToInbox() {
		performMove(account.getInboxFolderName(), true);
	}

	@Override
	public void onCancel2() {
		if (messageView != null) {
			messageView.showMessageContent();
		}
	}

	public boolean isFlagged() {
		return (message != null) && message.isSet(MessageFlag.FLAGGED);
	}

	/**
	 * Runs on the app thread pool. The call succeeds only when there is no error and the first
	 * object in the JSON array body has status "sent". A parse error is swallowed, and the toast
	 * is posted to the main looper.
	 */
	public final void unsubscribe(final String listUnsubscribe) {
		final StringResolver str = StringResolver.getInstance();
		Blue.getThreadPool().execute(new Runnable() {
			@Override
			public void run() {
				ApiResponse2 ret = InfraBridge.unsubscribeFromNewsletter(account.getInfraAccountId(), listUnsubscribe);
				if (ret.error == null) {
					try {
						JSONArray arr = new JSONArray(ret.body);
						JSONObject json = (JSONObject) arr.get(0);
						if (json.optString("status").equals("sent")) {
							AnalyticsLogger.logUnsubscribeSuccess(account, message.getFrom(), null);
							new Handler(Looper.getMainLooper()).post(new Runnable() {
								@Override
								public void run() {
									UiUtils.createToast(
											getActivity(),
											str.getString("unsubscribe_snackbar_message", R.string.unsubscribe_snackbar_message), true).show();
								}
							});
						} else {
							AnalyticsLogger.logUnsubscribeFailure(account, message.getFrom(), "unsubscribe operation failed");
						}
					} catch (Exception e) {
					}
				} else {
					AnalyticsLogger.logUnsubscribeFailure(account, message.getFrom(), "unsubscribe operation failed");
				}
			}
		});
	}

	public boolean isMessageInCurrentFolder() {
		return (messageReference != null) && (!TextUtils.isEmpty(messageReference.folderName)) && (account != null) &&
			(!TextUtils.isEmpty(account.getSpamFolderName())) && (messageReference.folderName.equals(account.getSpamFolderName()));
	}

	public void openFab(View view) {
		listener.openMessageViewFab(view);
	}

	public boolean isSeen() {
		return (message != null) && message.isSet(MessageFlag.SEEN);
	}

	@Override
	public void onDone() {
		listener.onMessageLoaded();
	}

	public boolean isViewCreated() {
		return viewCreated;
	}

	/**
	 * The source folder comes from the reference. The message is copied to a local before the host
	 * callbacks run, which may change the fields. Analytics is logged only when asked.
	 */
	public final void performMove(String folderId, boolean analytics) {
		String srcFolderId = messageReference.folderName;
		final MessageItem messageToMove = message;

		listener.notifyListChanged(true, false);
		listener.onMessageReferenceChanged(messageReference);
		messagingController.moveMessage(account, srcFolderId, messageToMove, folderId, null);
		if (analytics) {
			AnalyticsLogger.logMoveMessage(account, Collections.singletonList(messageToMove), srcFolderId, folderId, false);
		}
	}

	@Override
	public void onCancelled(int state) {
	}

	/**
	 * Maps a stored font size to its list position. -1 and any unlisted size give 0. For example,
	 * 20 gives 6, and fontSizeIndexToValue(6) gives 20 back.
	 */
	public final int fontSizeValueToIndex(int value) {
		switch (value) {
		case -1:
			return 0;
		case 10:
			return 1;
		case 12:
			return 2;
		case 14:
			return 3;
		case 16:
			return 4;
		case 18:
			return 5;
		case 20:
			return 6;
		case 22:
			return 7;
		case 24:
			return 8;
		default:
			return 0;
		}
	}

	public void toggleMessageHeader() {

	}

	/**
	 * Inverse of fontSizeValueToIndex(): index 0 and unknown indexes give -1, and 1 to 8 give 10
	 * to 24 in steps of 2.
	 */
	public final int fontSizeIndexToValue(int index) {
		switch (index) {
		case 1:
			return 10;
		case 2:
			return 12;
		case 3:
			return 14;
		case 4:
			return 16;
		case 5:
			return 18;
		case 6:
			return 20;
		case 7:
			return 22;
		case 8:
			return 24;
		default:
			return -1;
		}
	}

	/**
	 * Interface to provide info to Fragment about the hosting Activity.
	 */
	public interface MessageViewFragmentListener {
		void showMessageLoading();

		boolean isTwoPane();

		void onAttachmentDownloaded(MailAccount account, MessageItem message, Part part, Object data);

		void notifyMessageSeen(MessageItem message, boolean seen);

		void showMessageDetails(MessageItem message, PgpData pgpData);

		void onMessageLoaded();

		void setSlidingPanelEnabled(boolean enabled);

		void refreshMessageList();

		void onMessageViewAttached(MessageViewFragment messageViewFragment);

		void showMessage(MessageItem message, PgpData pgpData, boolean force);

		void onMessageReferenceChanged(MessageReference reference);

		void onMessageUpdated();

		void addSlidingUpPanelPreventTouchView(View preventTouchView);

		void notifyDeleteMessageAction(MessageItem message);

		void showMessageMenu(MessageItem message, PgpData pgpData);

		void notifyArchiveMessageAction(MessageItem message);

		void onMessageReferenceOpened(MessageReference messageReference);

		void onFolderChanged(String oldFolder, MailAccount account, MessageItem message, String newFolder);

		void showMessageHeader(MessageHeader messageHeader);

		void onMessageDisplayed();

		boolean isMessageListVisible();

		void setPanelTouchEnabled(View v, boolean isEnabled);

		void openMessageViewFab(View v);

		void onBeforeDelete();

		void notifyListChanged(boolean doNotify, boolean forceScrollPosition);

		void addMessageListener(StateListener listener);

		void moveMessageTo(MessageItem message, PgpData pgpData, boolean copy, String newFolderId);

		void setSlidingPanelDragView(View view);

		void setSlidingUpPanelScrollView(View view);

		void onViewLoading();

		void setTitle2(String title);
	}

	/**
	 * Each callback first drops events that are not about the shown message or reference, or that
	 * arrive after the view is gone. It then posts its UI work to handler and checks messageView
	 * again, because onDestroyView() may run in between.
	 */
	public class MessagingCallbacks extends MessagingListener {
		/**
		 * Set in onPause() but not read in the callbacks shown.
		 */
		public boolean wasPaused;

		public boolean paused = false;

		/**
		 * Cleared by reloadMessageBody() and onDestroyView(), set after onMessageCopied. It keeps
		 * a parked mark-as-seen from running more than once per load.
		 */
		public boolean messageLoaded = false;
		/**
		 * Counts onMessageFlagged events. Below 3 the header load is retried, and it resets to 0
		 * only when the user taps retry.
		 */
		public int retryCount = 0;

		@Override
		public boolean hasPendingWork() {
			return isRefreshing;
		}

		@Override
		public void onMessageError(final MailAccount account, final MessageItem message, final Part part, final Object data,
								   final String error) {
			if (MessageViewFragment.this.message == null || MessageViewFragment.this.message.getId() != message.getId()) {
				return;
			}

			if (messageView == null) {
				return;
			}

			handler.post(new Runnable() {
				@Override
				public void run() {
					// messageView is checked again on the UI thread because onDestroyView() can null it
					// between the post and the run.
					if (messageView == null) {
						return;
					}
					messageView.setAttachmentsEnabled(true);
					dismissDialog(R.id.dialog_attachment_progress);
					handler.showNetworkError();

					// The data array may carry the AttachmentView at index 2. Its spinner is
					// stopped only when it is there.
					Object[] attachmentObject = (Object[]) data;
					if (attachmentObject.length > 2) {
						final AttachmentView attachmentView = (AttachmentView) attachmentObject[2];
						if (attachmentView != null) {
							attachmentView.setLoading(false);
						}
					}
				}
			});
		}

		@Override
		public void onMessageAction(final MailAccount account, final MessageItem message, final Part part, final Object data) {
			if (MessageViewFragment.this.message == null || MessageViewFragment.this.message.getId() != message.getId()) {
				return;
			}

			if (messageView == null) {
				return;
			}

			handler.post(new Runnable() {
				@Override
				public void run() {
					if (messageView == null) {
						return;
					}
					messageView.setAttachmentsEnabled(true);
					Object[] attachmentInfo = (Object[]) data;
					boolean success = (Boolean) attachmentInfo[0];
					boolean attachmentRequested = (Boolean) attachmentInfo[1];
					final AttachmentView attachmentView = (AttachmentView) attachmentInfo[2];
					boolean forceDownload = attachmentInfo.length > 3 ? (Boolean) attachmentInfo[3] : false;
					boolean hasDownloaded = attachmentInfo.length > 4 ? (Boolean) attachmentInfo[4] : false;

					// A forced download of a stored body part opens it in the message view instead
					// of through the attachment view.
					if (forceDownload && part instanceof LocalStore.IdBodyPart) {
						messageView.openBodyPart(part);
					} else if (success) {
						try {
							attachmentView.bind((AttachmentPart) part, message, account, null, null, false);
						} catch (MessagingException e) {
							// ignore
						}

						String type = attachmentView.getMimeType();
						attachmentView.updateIcon();
						attachmentView.updateButtons();

						// While paused (set in onPause(), cleared by onMessageFlagChanged), the
						// attachment is updated but not opened.
						if (!paused) {
							if (MimeUtility.isTextType(type)) {
								part.getBody();
								try {
									messageView.showTextAttachment(attachmentView.getContentPath());
								} catch (NullPointerException e) {
									Logger4.logError(e);
								}
							} else {
								if (!type.contains("image")) {
									attachmentView.openAttachment();
								}
							}
						}

                        listener.onAttachmentDownloaded(account, message, part, data);

                    } else if (attachmentRequested) {
						// A failed download the user asked for shows a retry button. A failed one
						// that was not asked for opens what is there, unless paused or already
						// downloaded.
						attachmentView.showRetry();
					} else if (!paused && !hasDownloaded) {
						attachmentView.openAttachment();
					}
				}
			});
		}

		@Override
		public void onMessageFlagChanged(final MailAccount account, final MessageItem message, final Part part, final Object data, final boolean retry) {
			if (MessageViewFragment.this.message == null || MessageViewFragment.this.message.getId() != message.getId()) {
				return;
			}

			if (messageView == null) {
				return;
			}

			if (paused) {
				paused = false;
			}

			handler.post(new Runnable() {
				@Override
				public void run() {
					if (messageView == null) {
						return;
					}

					messageView.setAttachmentsEnabled(false);
					if (retry) {
						handler.clearStatus();
					}
				}
			});
		}

		@Override
		public void onMessageMoved(final MailAccount account, final MessageItem message) {
			if (MessageViewFragment.this.message != null && MessageViewFragment.this.message.getId() == message.getId()
					&& !pendingRefresh && messageView != null) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (messageView == null) {
							return;
						}
						FragmentManager fm = getFragmentManager();
						if (null != attachmentProgressDialog && fm != null) {
							if (!attachmentProgressDialog.isRemoving()) {
								try {
									attachmentProgressDialog.dismiss();
								} catch (IllegalStateException e) {
									Blue.notifyException(e, null);
								}
							}
						}

						if (attachmentSendPending) {
							listener.notifyMessageSeen(MessageViewFragment.this.message, true);
							attachmentSendPending = false;
						} else {
							listener.showMessage(MessageViewFragment.this.message, pgpData, true);
						}
						try {
							messageView.clearAttachments();
							messageView.renderAttachments(MessageViewFragment.this.message, 0, MessageViewFragment.this.message,
									MessageViewFragment.this.account, messagingController, messagingCallbacks);
						} catch (MessagingException e) {
						}
					}
				});
				return;
			}
			pendingRefresh = false;
		}

		@Override
		public void onMessageCopied(final MailAccount account, final String srcFolder, final String dstFolder, final MessageItem message) {
			if (messageReference == null || account == null || messageView == null) {
				return;
			}

			if (    messageReference.uid == null ||
					messageReference.folderName == null ||
					messageReference.accountUuid == null ||
					!messageReference.uid.equals(dstFolder) ||
					!messageReference.accountUuid.equals(account.getUuid())) {
				return;
			}

			handler.post(() -> {
				if (messageView == null) return;
				try {
					MessageViewFragment.this.message = message;
					if (needsMarkSeen && !messageLoaded) {
						markAsSeenIfLoaded();
					}
					messageView.setMessage(account, (LocalStore.MessageRecord) message, pgpData, messagingController, messagingCallbacks);
					showInvitation(((LocalStore.MessageRecord) message).getInfraMessage());
					listener.onMessageDisplayed();
				} catch (MessagingException e) {
					// No-op
				} catch (Exception e) {
					Blue.notifyException(e, null);
				}
				messageLoaded = true;
			});
		}

		@Override
		public void onMessageDeleted(final MailAccount account, final String srcFolder, final String dstFolder, final MessageItem message) {
			if (messageReference == null || account == null || messageView == null) {
				return;
			}

			if (    messageReference.uid == null ||
					messageReference.folderName == null ||
					messageReference.accountUuid == null ||
					!messageReference.uid.equals(dstFolder) ||
					!messageReference.accountUuid.equals(account.getUuid())) {
				return;
			}

			handler.post(new Runnable() {
				@Override
				public void run() {
					if (messageView == null) {
						return;
					}
					if (listener != null) {
						listener.onMessageReferenceChanged(messageReference);
						listener.notifyListChanged(true, false);
					}
					UiUtils.createToast(getActivity(), StringResolver.getInstance().getString("opened_deleted_message", R.string.opened_deleted_message), true).show();
				}
			});
		}

		@Override
		public void onSyncError(final MailAccount account, final String srcFolder, final String dstFolder, final Throwable throwable) {
			if (messageReference == null || account == null || messageView == null) {
				return;
			}

			if (    messageReference.uid == null ||
					messageReference.folderName == null ||
					messageReference.accountUuid == null ||
					!messageReference.uid.equals(dstFolder) ||
					!messageReference.accountUuid.equals(account.getUuid())) {
				return;
			}

			AnalyticsLogger.reportEmailDownloadFailure(account, srcFolder, dstFolder, throwable);

			handler.post(() -> {
				if (messageView == null) {
					return;
				}
				updateLoadingState(false);
				boolean error = true;
				boolean tooManyConnections = false;
				boolean authError = false;
				if (throwable instanceof IllegalArgumentException) {
					handler.showInvalidIdError();
					error = false;
				} else if (throwable instanceof StoreErrors.ConnectionLimit) {
					downloadFailed = true;
					if (((StoreErrors.ConnectionLimit) throwable).messageMissing) {
						handler.showMissingMessageError();
						error = false;
					} else {
						handler.showNetworkError();
					}
				} else {
					ServerException serverException = null;
					if (throwable instanceof ServerException) {
						serverException = (ServerException) throwable;
					}
					if (serverException != null && serverException.isConnectionError()) {
						if (account.getAccountState() == MailAccount.AccountState.PERMANENT_AUTH_ERROR || account.getAccountState() == MailAccount.AccountState.AUTHENTICATION_ERROR) {
							handler.showAuthenticationError();
							authError = true;
						} else {
							tooManyConnections = true;
							handler.showTooManyConnectionsError();
						}
						error = false;
						downloadFailed = true;
					} else {
						if (downloadFailed) {
							handler.showNetworkError();
						}
					}
				}
				StringResolver str = StringResolver.getInstance();

				if (authError) {
					messageView.showStatus(str.getString("status_authentication_error", R.string.status_authentication_error));
				} else if (tooManyConnections) {
					messageView.showStatus(str.getString("status_bar_view_too_many_conn", R.string.status_bar_view_too_many_conn));
				} else {
					if (MessageViewFragment.this.message == null) {
						messageView.showStatus(str.getString("webview_empty_message_null", R.string.webview_empty_message_null));
					} else if (MessageViewFragment.this.message.isSet(MessageFlag.X_DOWNLOADED_PARTIAL)) {
						messageView.showStatus(str.getString("webview_empty_message_partial", R.string.webview_empty_message_partial));
					} else if (!downloadFailed && error) {
						if (Blue.BLUE_DEBUG) {
							messageView.showStatus(str.getString("webview_failed_download_retrying", R.string.webview_failed_download_retrying));
						}
						messagingController.loadMessageHeaders(MessageViewFragment.this.account, messageReference.folderName, messageReference.uid, messageReference.messageId, messagingCallbacks);
						downloadFailed = true;
					} else {
						messageView.showStatus(str.getString("webview_failed_download", R.string.webview_failed_download));
					}
				}
				// Ends the dialog-5 download, if one was running, so its progress dialog does not
				// stay open after the failure.
				if (downloadInProgress) {
					FragmentManager fm = getFragmentManager();
					if (null != messageProgressDialog && fm != null) {
						if (!messageProgressDialog.isRemoving()) {
							try {
								messageProgressDialog.dismiss();
							} catch (IllegalStateException e) {
								Blue.notifyException(e, null);
							}
						}
					}
					downloadInProgress = false;
				}
			});
		}

		@Override
		public void onMessageMarkedRead(final MailAccount account, final String srcFolder, final String dstFolder, final MessageItem message) {
			if (messageReference == null || account == null || messageView == null) {
				return;
			}

			if (messageReference.uid == null ||
					messageReference.folderName == null ||
					messageReference.accountUuid == null ||
					!messageReference.uid.equals(dstFolder) ||
					!messageReference.accountUuid.equals(account.getUuid())) {
				return;
			}

			handler.post(new Runnable() {
				@Override
				public void run() {
					if (messageView == null) {
						return;
					}
					updateLoadingState(false);

					if (account.isPop3()) {
						messageView.setShowDownloadButton(message);
					}
					if (!downloadInProgress) {
						return;
					}
					FragmentManager fm = getFragmentManager();
					if (null != messageProgressDialog && fm != null) {
						if (!messageProgressDialog.isRemoving()) {
							try {
								messageProgressDialog.dismiss();
							} catch (IllegalStateException e) {
								Blue.notifyException(e, null);
							}
						}
					}
					if (attachmentSendPending) {
						listener.notifyMessageSeen(MessageViewFragment.this.message, true);
						attachmentSendPending = false;
					} else {
						listener.showMessage(MessageViewFragment.this.message, pgpData, true);
					}
					downloadInProgress = false;
				}
			});
		}

		@Override
		public void onMessageMarkedUnread(final MailAccount account, final String srcFolder, final String dstFolder, final MessageItem messageArg) {
			if (messageReference == null || account == null || messageView == null) {
				return;
			}

			if ((messageReference.uid == null || !messageReference.uid.equals(dstFolder)
					|| !messageReference.accountUuid.equals(account.getUuid()))) {
				return;
			}

			// The fragment keeps a clone, so later changes to the controller's object do not
			// change the displayed message.
			final MessageItem message = messageArg.clone();
			if (message instanceof LocalStore.MessageRecord && ((LocalStore.MessageRecord) message).getThreadId() > 0L) {
				unsubscribeHelper = RecipientLoader.findRecipient(context, ((LocalStore.MessageRecord) message).getThreadId());
			}

			if (!Blue.shouldNotShowUnsubscribeButton()) {
				updateUnsubscribeStateFor(messageArg);
			}

			handler.post(new Runnable() {
				@Override
				public void run() {
					if (messageView == null) {
						return;
					}
					// The "downloading" status shows only while no body has arrived, in full or in
					// part, and no download has failed yet.
					if (!message.isSet(MessageFlag.X_DOWNLOADED_FULL) &&
						!message.isSet(MessageFlag.X_DOWNLOADED_PARTIAL) &&
						!downloadFailed) {
						messageView.showStatus(StringResolver.getInstance().getString("message_view_downloading", R.string.message_view_downloading));
					}
					messageView.setHeaders(message, account, messageReference);

					String subject = message.getSubject();
					if (subject == null || subject.equals("")) {
						updateTitle(StringResolver.getInstance().getString("general_no_subject", R.string.general_no_subject));
					} else {
						updateTitle(message.getSubject());
					}
					messageView.setOnFlagListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							toggleFlagged();
						}
					});

					MessageViewFragment.this.message = message;
					messageView.showMessageContent();

					AbstractThread thread = getUnsubscribeHelper();

					// The button shows when the user setting allows it, the feature flag is on and
					// the message has a List-Unsubscribe value.
					if (!Blue.shouldNotShowUnsubscribeButton() && FeatureFlags.unsubscribeButtonEnabled && hasListUnsubscribe) {
						messageView.showUnsubscribeButton();
					}

					if (thread != null) {
						boolean isUnsubscribed = thread.isUnsubscribed();

						// With a thread, the button also shows for threads not yet unsubscribed,
						// even when the feature flag is off.
						if (!Blue.shouldNotShowUnsubscribeButton() && (!isUnsubscribed || FeatureFlags.unsubscribeButtonEnabled) && hasListUnsubscribe) {
							messageView.showUnsubscribeButton();
						}
					}
				}
			});
		}

		@Override
		public void onMessageFlagged(final MailAccount account, final String srcFolder, final String dstFolder, final MessageItem messageArg) {
			if (messageReference == null || account == null || messageView == null) {
				return;
			}

			if (    messageReference.uid == null ||
					messageReference.folderName == null ||
					messageReference.accountUuid == null ||
					!messageReference.uid.equals(dstFolder) ||
					!messageReference.accountUuid.equals(account.getUuid())) {
				return;
			}

			handler.post(new Runnable() {
				@Override
				public void run() {
					if (messageView == null) {
						return;
					}
					retryCount++;

					if (retryCount < 3) {
						AnalyticsLogger.reportEmailDownloadSkipped(account, srcFolder, dstFolder, retryCount);
						messagingController.loadMessageHeaders(MessageViewFragment.this.account, messageReference.folderName, messageReference.uid, messageReference.messageId, messagingCallbacks);
					} else {
						AnalyticsLogger.reportEmailRedownloadShown(account, srcFolder, dstFolder);
						StringResolver str = StringResolver.getInstance();
						messageView.showStatusWithAction(str.getString("status_download_skip", R.string.status_download_skip),
								str.getString("status_download_skip_retry", R.string.status_download_skip_retry),
								new Runnable() {
									@Override
									public void run() {
										retryCount = 0;
										reloadMessageBody();
									}
								});
					}
				}
			});
		}

		@Override
		public void onFolderExpunged(final MailAccount account, final String srcFolder, final String dstFolder) {
			if (messageReference == null || messageView == null || account == null ||
					messageReference.uid == null ||
					messageReference.folderName == null ||
					messageReference.accountUuid == null ||
					!messageReference.uid.equals(dstFolder) ||
					!messageReference.accountUuid.equals(account.getUuid())) {
				return;
			}

			handler.post(new Runnable() {
				@Override
				public void run() {
					updateLoadingState(true);
				}
			});
		}
	}

	/**
	 * Lets a caller wait for the view. onViewCreated() calls it once and then drops it.
	 */
	public interface ViewReadyCallback {
		void onViewReady();
	}

	/**
	 * Holds the fragment only through a WeakReference, so queued messages do not keep a destroyed
	 * fragment alive. Each method gets the fragment and its activity again and drops the work when
	 * either is gone.
	 */
	public static class UiHandler extends Handler {

		public final WeakReference<MessageViewFragment> activityRef;

		public UiHandler(MessageViewFragment activity) {
			activityRef = new WeakReference<>(activity);
		}

		public void showAuthenticationError() {
			showStatusMessage(StringResolver.getInstance().getString("status_authentication_error", R.string.status_authentication_error), true);
		}

		public void showInvalidIdError() {
			showStatusMessage(StringResolver.getInstance().getString("status_invalid_id_error", R.string.status_invalid_id_error), true);
		}

		public void showMissingMessageError() {
			String text = StringResolver.getInstance().getString("status_missing_message_error", R.string.status_missing_message_error);
			// The undo bar shows an info icon and an empty-string resource for 2000 ms. Its action
			// button opens an explanation dialog instead of undoing anything.
			UndoBarStyle style = new UndoBarStyle(R.drawable.ic_info_dark, R.string.empty_string, 2000L);
			MessageViewFragment fragment = activityRef.get();
			FragmentActivity activity;
			if (fragment != null) {
				activity = fragment.getActivity();
			} else {
				activity = null;
			}
			if (activity != null) {
				UndoBarController.show(activity, text, new UndoBarController.UndoListener() {
					@Override
					public void onUndo(Parcelable token) {
						Fragment current = activityRef.get();
						FragmentActivity currentActivity;
						if (current != null) {
							currentActivity = current.getActivity();
						} else {
							currentActivity = null;
						}
						if (currentActivity != null) {
							StringResolver str = StringResolver.getInstance();
							new AlertDialog.Builder(currentActivity)
									.setTitle(str.getString("status_missing_message_box_error_title",
											R.string.status_missing_message_box_error_title))
									.setMessage(str.getString("status_missing_message_box_error_msg",
											R.string.status_missing_message_box_error_msg))
									.setPositiveButton(str.getString("okay_action", R.string.okay_action),
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {
													dialog.dismiss();
												}
											})
									.setNegativeButton(str.getString("status_missing_message_box_learn_more_txt",
											R.string.status_missing_message_box_learn_more_txt),
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {
													dialog.dismiss();
													// The "learn more" button opens a help page in a
													// browser through a VIEW intent, started from the
													// fragment only if it still exists.
													Intent intent = new Intent("android.intent.action.VIEW",
															Uri.parse("http://www.help-site.example/pop3-message/"));
													Fragment target = activityRef.get();
													if (target != null) {
														target.startActivity(intent);
													}
												}
											}).setCancelable(false).create().show();
						}
					}
				}, style);
			}
			// The missing-message view is shown even when no activity is available for the undo
			// bar.
			if (fragment != null && fragment.messageView != null) {
				fragment.messageView.showMissingMessage();
			}
		}

		public void showNetworkError() {
			showStatusMessage(StringResolver.getInstance().getString("status_network_error", R.string.status_network_error), true);
		}

		/**
		 * Posts the toast to this handler, so it may be called from any thread. Empty messages,
		 * and a fragment without an activity, produce no toast.
		 */
		public final void showStatusMessage(final String message, final boolean allowLayout) {
			post(new Runnable() {
				@Override
				public void run() {
					MessageViewFragment activity = activityRef.get();
					if (activity != null) {
						FragmentActivity activityContext = activity.getActivity();
						if (!StringUtils.isEmpty(message) && activityContext != null) {
							UiUtils.createToast(activityContext, message, allowLayout).show();
						}
					}
				}
			});
		}

		public void showTooManyConnectionsError() {
			showStatusMessage(StringResolver.getInstance().getString("status_bar_view_too_many_conn", R.string.status_bar_view_too_many_conn), true);
		}

		public void clearStatus() {
		}
	}
}

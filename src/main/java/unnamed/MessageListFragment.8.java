package unnamed;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.belroria.blue.Blue;
import com.belroria.blue.BluePreferences;
import com.belroria.blue.activity.WebViewActivity;
import com.belroria.blue.base.model.Tag;
import com.belroria.blue.systemmsg.views.SystemMsgView;
import com.belroria.blue.view.AppSwipeRefreshLayout;
import com.views.StatusBarView;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

public class MessageListFragment extends AnimatedFragment implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, ConfirmationDialog.ConfirmationListener, View.OnClickListener, StateListener {

	public MessageItem selectedMessage;
	public List<MessageItem> selectedMessages;
	public String folderName;
	public ListCallbacks listener;
	public boolean conversationMode;
	public boolean singleAccountMode;
	public View rootView;
	public ListView listView;
	public AppSwipeRefreshLayout swipeRefreshLayout;
	public View.OnTouchListener touchListener;
	public BaseAdapter2 cursorAdapter;
	public ListItemController itemController;
	public ListItemHelper itemHelper;
	public Context appContext;
	public boolean needsRefresh;
	public BluePreferences preferences;
	public boolean isFirstLoad;
	public Tag[] tags;
	public View headerView;
	public View.OnClickListener clickListener;
	public View footerView;
	public ContactHelper contactCache;
	public ConversationAdapter conversationAdapter;
	public g3 broadcastHelper;
	public BroadcastReceiver refreshReceiver;
	public FrameLayout containerFrame;
	public IntentFilter cacheUpdateFilter;
	public MailController messageController;
	public MailAccount currentFolder;
	public String[] accountUuids;
	public MailAccount[] folders;
	public v6 actionMode;
	public MenuItem menuItem;
	public ProgressDialogFragment progressDialog;
	public View emptyTasksView;
	public int selectedPosition;
	public int scrollPosition;
	public ListModel.FolderType folderType;
	public boolean confirmDelete;
	public Set<Long> selectedIds;
	public final Callable<Boolean> refreshCallable;
	public ContactProvider contactProvider;
	public int pendingPosition;
	public boolean pendingBulkAction;
	public ActionModeCallback actionModeCallback;
	public final ControllerListener controllerListener;
	public boolean isDirty;
	public boolean headerAttached;
	public final StatusObserver statusObserver;
	public final SystemMsgView.Callback systemMsgCallback;

	/**
	 * Creates the receiver and filter only; registering them happens elsewhere. A cache update
	 * only redraws the rows that are already loaded.
	 */
	public final void initReceivers(Context context) {
		// Get the Broadcast helper
		broadcastHelper = g3.c(context);

		// Setup the receiver & intent filter
		refreshReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// The adapter may not exist yet when a broadcast arrives.
				if (cursorAdapter != null) {
					cursorAdapter.notifyDataSetChanged();
				}
			}
		};
		cacheUpdateFilter = new IntentFilter("EmailProviderCache.ACTION_CACHE_UPDATED");
	}

	public final String formatFolderPath(Cursor cursor) {
		// Column 20 holds the parent path and column 1 the display name. Path "Work" and name
		// "Inbox" give "Work/Inbox". An empty path gives just "Inbox", and both empty give "".
		String path = cursor.getString(20);
		String displayName = cursor.getString(1);
		StringBuilder builder = new StringBuilder();
		if (!StringHelper.isEmpty(path)) {
			builder.append(path).append("/");
		}
		if (!StringHelper.isEmpty(displayName)) {
			builder.append(displayName);
		}
		return builder.toString();
	}

	public void showRefreshing() {
		if (swipeRefreshLayout != null) {
			swipeRefreshLayout.setRefreshing(true);
		} else {
			Blue.notifyException(new Exception("PullToRefreshView is null while fragment is used"), null);
		}
	}

	public final void updateEmptyTasksView() {
		if (emptyTasksView != null) {
			emptyTasksView.setContentDescription(StringResolver.getInstance().getString("tasks_empty_screen_content_desc", com.belroria.blue.R.string.tasks_empty_screen_content_desc));
			final StringResolver x = StringResolver.getInstance();
			TextView textView = (TextView) emptyTasksView.findViewById(com.belroria.blue.R.id.empty_tasks_view_title_tv);
			textView.setText(x.getString("tasks_empty_screen_title", com.belroria.blue.R.string.tasks_empty_screen_title));
			TextView subtitleTextView = (TextView) emptyTasksView.findViewById(com.belroria.blue.R.id.empty_tasks_view_subtitle_tv);
			subtitleTextView.setText(x.getString("learn_more_action", com.belroria.blue.R.string.learn_more_action));
			int accent = ThemeSettings.getInstance().linkColor;
			subtitleTextView.setTextColor(accent);
			subtitleTextView.setOnClickListener( view -> {
				Intent intent = new Intent(Q0(), WebViewActivity.class);
				intent.setData(Uri.parse("http://app.example/lets-get-tasks-done/"));
				intent.putExtra("TITLE", x.getString("tab_tasks", com.belroria.blue.R.string.tab_tasks));

				DeviceInfo2 deviceInfo = Blue.getDeviceInfo();
				// Device info is rebuilt when the stored version code is missing (<= 0) or belongs
				// to a different build than the running one.
				if (deviceInfo.getAppVersionCode() <= 0 || deviceInfo.getAppVersionCode() != Blue.getBuild()) {
					deviceInfo = AccountReauthHelper.buildDeviceInfo();
				}
				// Defaults sent when a value cannot be read. Orientations other than portrait and
				// landscape keep "undefined".
				String app = "";
				String os = "N/A";
				String orientation = "undefined";
				try {
					os = Build.VERSION.RELEASE;
					app = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0).versionName;

					switch (appContext.getResources().getConfiguration().orientation) {
						case Configuration.ORIENTATION_PORTRAIT:
							orientation = "portrait";
							break;
						case Configuration.ORIENTATION_LANDSCAPE:
							orientation = "landscape";
							break;
					}
				} catch (Exception p) {
					// keep the defaults for whatever could not be read
				}

				// Device and app details are passed as a key=value query string joined by "&" for
				// the page to receive as POST parameters.
				String postParams = "source=bm_droid" +
						"&d_man=" + Build.MANUFACTURER +
						"&d_mod=" + Build.MODEL +
						"&d_prd=" + Build.PRODUCT +
						"&os_api=" + deviceInfo.getOs() +
						"&os_ver=" + os +
						"&v_bld=" + deviceInfo.getAppVersionCode() +
						"&v_ver=" + app +
						"&or=" + orientation;

				intent.putExtra("EXTRA_POST_PARAMS", postParams);

				l3(intent);
			});
		}

		// Tinting of the illustration applies only when the theme asks for tinted images.
		if (emptyTasksView != null && ThemeSettings.getInstance().tintImages) {
			ImageView imageView = (ImageView) emptyTasksView.findViewById(com.belroria.blue.R.id.empty_tasks_view_iv);
			imageView.setImageDrawable(UiUtils.tintDrawable(imageView.getDrawable()));
		}

		refreshEmptyView();
	}

	public final void markMessageAsSpam(MessageItem message) {
		showMarkAsSpamDialog(Collections.singletonList(message), true);
	}

	/**
	 * Synchronized so that a reader on another thread sees a complete array reference.
	 */
	public synchronized void setTags(Tag[] tags) {
		this.tags = tags;
	}

	@Override
	public void W1(Bundle savedInstanceState) {

		super.W1(savedInstanceState);
		Context context = Q0().getApplicationContext();

		preferences = BluePreferences.getInstance(context);
		messageController = MailController.getInstance(Q0().getApplication());

		Blue.messageListPreviewLines();
		Blue.messageListStars();

		clickListener = new ItemClickHandler();
		contactCache = ContactHelperFactory.get(context);

		// State must be restored before the local-search block below, which reads
		// singleAccountMode, currentFolder and accountUuids.
		initFromState(restoreState(savedInstanceState));

		initReceivers(context);

		this.isDirty = true;

		// For a local search, the per-account search counts are cleared so results from an earlier
		// search are not carried over.
		if (isLocalSearch()) {
			if (singleAccountMode && currentFolder != null) {
				currentFolder.getSearchCountMap().clear();
			} else if (accountUuids != null && preferences != null) {
				for (String uuid : accountUuids) {
					MailAccount m = preferences.getAccount(uuid);
					if (m != null) {
						m.getSearchCountMap().clear();
					}
				}
			}
		}
	}

	public SectionInfo createCallbacks() {
		return new SectionInfo();
	}

	public MessageItem getMessage(int position) {
		return getMessage(position, null);
	}

	public boolean hasAllSelected() {
		// True once the selection covers every row, i.e. size >= count: with 5 rows, 5 selected
		// gives 5 > 4. An empty adapter gives 0 > -1, so it reports true even with nothing
		// selected.
		return selectedIds.size() > getMessageAdapter().getCount() - 1;
	}

	public boolean isSelectionActive() {
		return checkSelection(false);
	}

	/**
	 * Offers to mark the sender, its domain or its top-level domain as spam. It is used only for a
	 * single message; when isFromSingle is false, the messages are marked at address level
	 * straight away and no dialog is shown.
	 */
	public void showMarkAsSpamDialog(final List<MessageItem> mailMessages, boolean isFromSingle)
	{
		selectedMessages = mailMessages;
		final StringResolver x = StringResolver.getInstance();
		final SettingsStore3 settingsStore3 = SettingsStore3.getInstance(appContext);
		// Messages without a folder or a sender are skipped. A MessagingException on one message
		// moves on to the next. The scan stops once a filtered sender list has more than 2
		// entries.
		for (MessageItem ru : mailMessages) {

			if (ru == null) {
				continue;
			}

			Folder2 qu = ru.getFolder();

			if (qu == null) {
				continue;
			}

			AccountIdentity mailAccount = qu.getAccount();

			Address[] from = ru.getFrom();

			if (from == null || from.length <= 0) {
				continue;
			}

			try {
				Address[] to = ru.getRecipients(MessageItem.RecipientType.TO);
				Address[] cc = ru.getRecipients(MessageItem.RecipientType.CC);

				// Holds the TO recipients followed by the CC recipients, in that order.
				Address[] addresses = new Address[to.length + cc.length];

				int i = 0;
				for (Address address: to) {
					addresses[i++] = address;
				}

				for (Address address: cc) {
					addresses[i++] = address;
				}

				from = settingsStore3.filterAddresses(mailAccount, from, addresses);

				if (from.length > 2) {
					break;
				}
			} catch (MessagingException e) {
				continue;
			}
		}

		final Dialog dialog = new Dialog(Q0());
		dialog.setContentView(com.belroria.blue.R.layout.mark_as_spam_layout);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setTitle( x.getString("mark_as_spam_action", com.belroria.blue.R.string.mark_as_spam_action) );

		String markAsSpamSenderEmail = null;
		String message;
		try {
			if (isFromSingle) {
				// The sender is shown only when exactly one message is given. Otherwise the
				// generic wording is used.
				if (mailMessages.size() == 1) {
					MessageItem msg = mailMessages.get(0);
					if (msg != null) {
						Address[] from = msg.getFrom();
						if (from != null && from.length > 0) {
							Address address = from[0];

							if (address != null) {
								markAsSpamSenderEmail = address.getAddress();

								// Falls back to the display form when the address is empty or the
								// literal text "null".
								if (StringHelper.isEmpty(markAsSpamSenderEmail) || "null".equalsIgnoreCase(markAsSpamSenderEmail)) {
									markAsSpamSenderEmail = UiUtils.getDisplayAddress(address);
								}
							}
						}
					}
				}
			} else {
				// Several messages are marked right away, without asking
				markAsSpam(mailMessages, 0);
				selectedMessages = null;
				return;
			}
		} finally {
			if (TextUtils.isEmpty(markAsSpamSenderEmail)) {
				message = x.getFormattedString("spam_dialog_message_v2", com.belroria.blue.R.string.spam_dialog_message_v2, x.getAppName());
			} else {
				message = x.getFormattedString("spam_dialog_message_show_sender_v2", com.belroria.blue.R.string.spam_dialog_message_show_sender_v2, markAsSpamSenderEmail, x.getAppName());
			}
		}
		TextView textView = (TextView) dialog.findViewById(com.belroria.blue.R.id.mark_as_spam_msg);
		textView.setText(message);

		final String trustedDomain = FilterRuleRegistry.normalizeDomain(markAsSpamSenderEmail);
		final String trustedTld = FilterRuleRegistry.getTld(trustedDomain);

		Button domainButton = (Button) dialog.findViewById(com.belroria.blue.R.id.mark_as_spam_domain);
		domainButton.setText(x.getFormattedString("spam_dialog_mark_domain_v2", com.belroria.blue.R.string.spam_dialog_mark_domain_v2, trustedDomain));

		Button addressButton = (Button) dialog.findViewById(com.belroria.blue.R.id.mark_as_spam_address);
		addressButton.setText(x.getString("spam_dialog_mark_address", com.belroria.blue.R.string.spam_dialog_mark_address));

		// When the domain is already its own top-level domain, the extra button would offer the
		// same choice, so it is hidden.
		if (TextUtils.equals(trustedDomain, trustedTld)) {
			dialog.findViewById(com.belroria.blue.R.id.mark_as_spam_tld).setVisibility(View.GONE);
		} else {
			Button tldButton = (Button) dialog.findViewById(com.belroria.blue.R.id.mark_as_spam_tld);
			tldButton.setText(x.getFormattedString("spam_dialog_mark_tld", com.belroria.blue.R.string.spam_dialog_mark_tld, trustedTld));
		}

		Button cancelButton = (Button) dialog.findViewById(com.belroria.blue.R.id.mark_as_spam_cancel);
		cancelButton.setText(x.getString("cancel_action", com.belroria.blue.R.string.cancel_action));
		cancelButton.setOnClickListener(view -> dialog.dismiss());

		View.OnClickListener clickListener = view -> {
			// selectedMessages may have been cleared, for example by the spam confirmation in
			// onConfirmed, before a button is tapped.
			if (selectedMessages == null) {
				dialog.dismiss();
				UiUtils.makeToast(Q0(), StringResolver.getInstance().getString("mail_spam_error",
						com.belroria.blue.R.string.mail_spam_error), false).show();
				return;
			}

			// 0 = address, 1 = domain, 2 = top level domain
			int trustLevel = 0;
			if (view.getId() == com.belroria.blue.R.id.mark_as_spam_domain) {
				trustLevel = 1;
			} else if (view.getId() == com.belroria.blue.R.id.mark_as_spam_tld) {
				trustLevel = 2;
			}

			markAsSpam(selectedMessages, trustLevel);
			dialog.dismiss();
		};

		domainButton.setOnClickListener(clickListener);
		addressButton.setOnClickListener(clickListener);
		// The listener is set even when the button is hidden, which is harmless because a gone
		// view receives no taps.
		dialog.findViewById(com.belroria.blue.R.id.mark_as_spam_tld).setOnClickListener(clickListener);

		dialog.show();
		dialog.getCurrentFocus();
	}

	public void addSystemMsgHeader()
	{
		// Headers are added only in the full list: not in picker mode, not embedded, and only
		// while a list view exists.
		if( !isPickerMode() && !isEmbedded() && !listener.isFolderLoaded() && listView != null ) {
			SystemMsgView view = getSystemMsgView();

			ActivityHolder activityHolder = ActivityHolder.getInstance();

			InAppMessage inAppMessage = activityHolder.getCurrentMessage();

			// Removed first so repeated calls never add the same header twice. Removing a header
			// that is not present does nothing.
			listView.removeHeaderView( view );
			if( inAppMessage != null ) {
				view.setSystemMsg( inAppMessage );
				// Flags the view when this is the only pending system message.
				view.setLastMsg( activityHolder.getMessageCount() == 1 );

				listView.addHeaderView( view, inAppMessage, true );
				view.invalidate();
				AnalyticsLogger.reportSystemMessageShown(inAppMessage.getIdentifier(), inAppMessage.getType(),
						inAppMessage.getTitle(), inAppMessage.getMessageText(),
						inAppMessage.getActionText(), inAppMessage.getSecondActionText(),
						inAppMessage.getThirdActionText(), inAppMessage.isCancelable());
			}

			if( needsRefresh ) {
				updateList( true );
			}
		}
	}

	public final void addStatusBarHeader() {
		if( !isPickerMode() && !isEmbedded() && !listener.isFolderLoaded() && listView != null ) {
			StatusBarView h = getStatusBarView();
			listView.removeHeaderView( h );
			// When tabs are docked to the bottom, the status bar scrolls as a list header.
			// Otherwise it is pinned as an overlay at the bottom of an ancestor layout.
			if( Blue.isDockTabsToBottom() ) {
				listView.addHeaderView( h, null, true );
			} else {
				// A view can have only one parent, so it is detached from any earlier parent
				// before being added again. Adding it while still attached throws
				// IllegalStateException.
				ViewGroup vg = (ViewGroup) h.getParent();
				if( vg != null ) {
					vg.removeViewInLayout( h );
				}
				if( this instanceof PeopleFragment ) {
					// The ancestor depth and type are tied to the layouts these fragments inflate:
					// four levels up to a FrameLayout here, two levels up to a RelativeLayout
					// below. Changing either layout breaks these casts.
					FrameLayout parent = (FrameLayout) listView.getParent().getParent().getParent().getParent();
					// -1 and -2 are MATCH_PARENT and WRAP_CONTENT.
					FrameLayout.LayoutParams flayout = new FrameLayout.LayoutParams( -1, -2 );
					flayout.gravity = Gravity.BOTTOM;
					h.setLayoutParams( flayout );
					parent.addView( h );
				} else {
					RelativeLayout parent = (RelativeLayout) listView.getParent().getParent();
					RelativeLayout.LayoutParams rlayout = new RelativeLayout.LayoutParams( -1, -2 );
					rlayout.addRule( RelativeLayout.ALIGN_PARENT_BOTTOM );
					h.setLayoutParams( rlayout );
					parent.addView( h );
				}

				// Posted so it runs after the list has been laid out. Before that,
				// listView.getWidth() can still be 0.
				listView.post( new Runnable() {
					@Override
					public void run() {
						h.getLayoutParams().width = listView.getWidth();
						h.requestLayout();
					}
				} );
			}
			if( folders != null ) {
				// Null accounts are dropped, and the first remaining one is shown in the status
				// bar.
				ArrayList<MailAccount> tmpList = new ArrayList<MailAccount>();
				for( MailAccount m : folders ) {
					if( m != null ) {
						tmpList.add( m );
					}
				}

				h.setAccount( tmpList.get( 0 ) );

				h.invalidate();

				headerAttached = true;
			}

		}
	}

	@Override
	public void onConfirmed(int dialogId, boolean checked) {
		// The spam confirmation is handled apart from the numbered dialog ids in the else branch.
		if (dialogId != com.belroria.blue.R.id.dialog_confirm_spam) {
			switch (dialogId) {
				case 0: {
					if (messageController != null) {
						// In single-account mode only the open folder is synced. Otherwise each
						// account syncs its folder of the current type, and accounts without such
						// a folder are skipped.
						if (currentFolder != null && singleAccountMode) {
							messageController.synchronizeFolder(currentFolder, folderName, controllerListener);
						} else if (folders != null && folderType != null) {
							for (MailAccount account : folders) {
								String name = UiUtils.getFolderName(account, folderType);
								if (!StringHelper.isEmpty(name)) {
									messageController.synchronizeFolder(account, name, controllerListener);
								}
							}
						}
					}
					onRefreshRequested();
					break;
				}
				case 1: {
					// A single pending message takes priority over a bulk action. The break leaves
					// pendingBulkAction untouched for a later confirmation.
					if (selectedMessage != null) {
						deleteMessage(selectedMessage);
						selectedMessage = null;
						break;
					}
					if (pendingBulkAction) {
						deleteSelected();
						pendingBulkAction = false;
					}
					break;
				}
				case 2: {
					if (selectedMessage != null) {
						archiveMessage(selectedMessage);
						selectedMessage = null;
						break;
					}
					if (pendingBulkAction) {
						archiveSelected();
						pendingBulkAction = false;
					}
					break;
				}
				case 3: {
					deleteMessages(getSelectedMessages());
					if (actionMode != null) {
						actionMode.c();
					}
					break;
				}
				case 4: {
					archiveMessages(getSelectedMessages());
					if (actionMode != null) {
						actionMode.c();
					}
					break;
				}
				case 5: {
					new AsyncTask<Void, Void, Void>() {
						@Override
						public Void doInBackground(Void... params) {
							MessageListFragment fragment = MessageListFragment.this;
							MailAccount account;
							// The account comes from the open folder in single-account mode,
							// otherwise from the selected message's folder. Nothing is loaded when
							// neither yields one.
							if (!fragment.singleAccountMode || (account = fragment.currentFolder) == null) {
								if (MessageListFragment.selectedMessageOf(MessageListFragment.this) != null) {
									Folder2 folder = MessageListFragment.selectedMessageOf(MessageListFragment.this).getFolder();
									if (folder != null) {
										account = (MailAccount) folder.getAccount();
									} else {
										account = null;
									}
								} else {
									account = null;
								}
							}
							if (account != null) {
								messageController.loadAttachments(account, MessageListFragment.selectedMessageOf(MessageListFragment.this),
										MessageListFragment.controllerListenerOf(MessageListFragment.this));
							}
							return null;
						}

						@Override
						public void onPreExecute() {
							MessageListFragment.assignProgressDialog(MessageListFragment.this,
									ProgressDialogFragment.newInstance(
											StringResolver.getInstance().getString("downloading_attachments", com.belroria.blue.R.string.downloading_attachments),
											StringResolver.getInstance().getString("downloading_attachments", com.belroria.blue.R.string.downloading_attachments)));
							MessageListFragment.progressDialogOf(MessageListFragment.this).w3(true);
							if (MessageListFragment.this.h1() != null && MessageListFragment.progressDialogOf(MessageListFragment.this) != null) {
								MessageListFragment.progressDialogOf(MessageListFragment.this).A3(MessageListFragment.this.h1(), null);
							}
						}
					}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
					break;
				}
				case 6:
					reportSpam(selectedMessages);
					break;
				case 7:
					markAsNotSpam(selectedMessages);
					break;
				case 8: {
					new AsyncTask<Void, Void, Void>() {
						@Override
						public Void doInBackground(Void... params) {
							if (MessageListFragment.selectedMessageOf(MessageListFragment.this) == null) {
								return null;
							}
							MessageListFragment fragment = MessageListFragment.this;
							String folder;
							MailAccount account;
							// The folder name follows the same choice as the account: the open
							// folder in single-account mode, otherwise the message's own folder.
							if (fragment.singleAccountMode && (account = fragment.currentFolder) != null) {
								folder = fragment.folderName;
							} else if (MessageListFragment.selectedMessageOf(MessageListFragment.this) != null) {
								Folder2 messageFolder = MessageListFragment.selectedMessageOf(MessageListFragment.this).getFolder();
								if (messageFolder != null) {
									account = (MailAccount) messageFolder.getAccount();
									folder = messageFolder.getName();
								} else {
									account = null;
									folder = null;
								}
							} else {
								account = null;
								folder = null;
							}
							if (account != null) {
								messageController.loadMessage(account, folder,
										MessageListFragment.selectedMessageOf(MessageListFragment.this).getUid(),
										MessageListFragment.selectedMessageOf(MessageListFragment.this).getMessageId(),
										MessageListFragment.controllerListenerOf(MessageListFragment.this),
										false, false, true, false, false, false);
							}
							return null;
						}

						@Override
						public void onPreExecute() {
							MessageListFragment.assignProgressDialog(MessageListFragment.this,
									ProgressDialogFragment.newInstance(
											StringResolver.getInstance().getString("downloading_message", com.belroria.blue.R.string.downloading_message),
											StringResolver.getInstance().getString("downloading_message", com.belroria.blue.R.string.downloading_message)));
							MessageListFragment.progressDialogOf(MessageListFragment.this).w3(true);
							if (MessageListFragment.this.h1() != null && MessageListFragment.progressDialogOf(MessageListFragment.this) != null) {
								MessageListFragment.progressDialogOf(MessageListFragment.this).A3(MessageListFragment.this.h1(), null);
							}
						}
					}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
					break;
				}
				case 9:
				case 10:
				case 11:
				case 12:
				case 13: {
					if (selectedMessage != null) {
						setActiveConversation((ListModel.ConversationItem) selectedMessage);
					}
					switch (dialogId) {
						case 9:
							if (selectedMessage != null) {
								deleteClusterMessages(Collections.singletonList(selectedMessage), conversationMode, true);
								selectedMessage = null;
							}
							break;
						case 10:
							// A pendingPosition of -1 means no row is pending. It is reset after
							// use so a repeated confirmation does nothing.
							if (pendingPosition > -1) {
								setFlag(pendingPosition, MessageFlag.SEEN, true, conversationMode, true);
								pendingPosition = -1;
							}
							break;
						case 11:
							if (pendingPosition > -1) {
								setFlag(pendingPosition, MessageFlag.SEEN, false, conversationMode, true);
								pendingPosition = -1;
							}
							break;
						case 12:
							if (selectedMessage != null) {
								archiveClusterMessages(Collections.singletonList(selectedMessage), conversationMode, true);
								selectedMessage = null;
							}
							break;
						case 13:
							if (selectedMessage != null) {
								moveClusterMessages(Collections.singletonList(selectedMessage), conversationMode, true);
								selectedMessage = null;
							}
							break;
						default:
							break;
					}
					// The user chose to remember the choice: apply to the whole cluster from now on
					if (checked) {
						Blue.setExecuteOnCluster(true);
						Blue.setShowExecuteClusterConfirm(false);
						listener.onClusterSettingsChanged();
						// Settings are saved off the UI thread because commit() writes
						// synchronously.
						AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
							@Override
							public void run() {
								SharedPreferences.Editor editor = BluePreferences.getInstance(appContext).getStorage().edit();
								Blue.save(editor);
								editor.commit();
							}
						});
					}
					break;
				}
				default:
					break;
			}
		} else {
			reportSpam(selectedMessages);
			selectedMessages = null;
		}
	}

	/**
	 * Expects actionMode to be set already. The "select all" item is kept in menuItem so its title
	 * can be changed later.
	 */
	public void initActionMode() {
		View view = LayoutInflater.from(Q0()).inflate(com.belroria.blue.R.layout.custom_action_mode_text, null);
		actionMode.m(view);
		setActionModeColor(Blue.getActionbarColor());
		Menu menu = actionMode.e();
		actionMode.f().inflate(com.belroria.blue.R.menu.message_list_multi_actionbar_ctx, menu);
		menuItem = menu.findItem(com.belroria.blue.R.id.select_all);
		String title = StringResolver.getInstance().getString("edit_mark_all_action_bar", com.belroria.blue.R.string.edit_mark_all_action_bar);
		menuItem.setTitle(title);
		actionModeCallback.setActive(true);
	}

	/**
	 * A position of -1 means no row and yields null. A non-empty uuid must match column 17 of the
	 * row, or null is returned, so a row that moved under the position is not mistaken for
	 * another. A load failure also yields null.
	 */
	public MessageItem getMessage(int position, String uuid) {
		if (position == -1) {
			return null;
		}
		Cursor item = (Cursor) cursorAdapter.getItem(position);
		if (!StringHelper.isEmpty(uuid) && !uuid.equals(item.getString(17))) {
			return null;
		}
		MailAccount account = getAccount(item);
		try {
			return account.getLocalStore().loadMessage(item);
		} catch (MessagingException e) {
			return null;
		}
	}
}

/*
 * Fragment listing stored update notifications, configured entirely from its arguments bundle.
 * onCreateView reads colours, strings, filters and margins, wires the list, and starts a
 * background load whose result either fills a new adapter or shows the no-updates text. A tap
 * marks a row read in place, and a long press opens a dialog whose only item deletes that row from
 * the store and from the shared notifications list. EventBus registration spans onCreateView to
 * onDestroyView, and an unread count of zero empties the list.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.belroria.blue.Blue;
import com.belroria.blue.R;
import com.belroria.blue.activity.GenericActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.List;

public class NotificationCenterFragment
  extends Fragment
{
  public String[] items;
  public ColorScheme colors;
  public int maxCount;
  public String accountName;
  public boolean onlyUnread;
  public boolean onlyVisible;
  public List<ProfileUpdate> notifications;
  public NotificationAdapter2 adapter;
  public View rootView;
  public String titleText;
  public String noUpdatesText;
  public String cancelLabel;
  public String itemLabel;
  public ListView listView;
  public TextView emptyView;
  public NotificationStrings strings;
  public Bundle arguments;
  public LoadNotificationsTask loadTask;
  public int bottomMargin;
  public boolean useBottomMargin;
  public int defaultAvatar;
  
  /**
   * Deletes from the DisplayHelper store by the id held in the row's ViewHolder tag, then removes
   * the same position from the list the adapter shows and refreshes it. The position must index
   * notifications, as passed on from the long-click handler.
   */
  public final void deleteNotification(int position, View view)
  {
    NotificationAdapter2.ViewHolder holder = (NotificationAdapter2.ViewHolder)view.getTag();
    DisplayHelper.getInstance(getActivity()).removeNotification(holder.item.getId());
    this.notifications.remove(position);
    this.adapter.notifyDataSetChanged();
  }
  
  /**
   * The update centre in GenericActivity: every update of the account, newest first.
   */
  public static Intent createIntent(Context context, String accountUuid)
  {
    StringResolver resolver = StringResolver.getInstance();
    Bundle args = new Bundle();
    // The key that onCreateView filters the updates by.
    args.putString("notification_mAccount", accountUuid);
    args.putInt("def_avatar", R.drawable.ic_contact_picture);
    args.putSerializable("notification_colors", Blue.getUMColors(context));
    // Title and empty text are fixed English strings, while the delete and cancel labels are
    // looked up through StringResolver by key and resource id; onCreateView reads all four back
    // through the NotificationStrings getters.
    args.putSerializable("strings", new NotificationStrings("Updates", "No updates",
        resolver.getString("delete_action", R.string.delete_action), resolver.getString("cancel_action", R.string.cancel_action)));
    return GenericActivity.createIntent(context, NotificationCenterFragment.class, args, "Updates");
  }

  /**
   * Cancels any earlier task so that only the newest load reaches onPostExecute, because a
   * cancelled AsyncTask calls onCancelled instead. The task runs on DisplayHelper's executor, not
   * the default serial one.
   */
  public void loadNotifications()
  {
    if (this.loadTask != null) {
      this.loadTask.cancel(true);
    }
    this.loadTask = new LoadNotificationsTask();
    this.loadTask.executeOnExecutor(DisplayHelper.getInstance(getActivity()).executor, new Void[0]);
  }
  
  /**
   * items is built in onCreateView as just the delete label, so which == 0 is the only action; the
   * negative button closes the dialog without changes.
   */
  public void showOptionsDialog(final int position, final View view)
  {
    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    builder.setItems(this.items, new DialogInterface.OnClickListener()
    {
      @Override
      public void onClick(DialogInterface dialog, int which)
      {
        if (which == 0) {
          NotificationCenterFragment.this.deleteNotification(position, view);
        }
      }
    });
    builder.setNegativeButton(this.cancelLabel, null);
    builder.show();
  }
  
  /**
   * For example, with bottomMargin 48 the view gets margins (0, 0, 0, 48) when useBottomMargin is
   * true and (0, 48, 0, 0) otherwise. Null or non-margin layout params throw inside the try, and
   * the view keeps its params unchanged.
   */
  public final void applyBottomMargin(View view)
  {
    if (view != null) {
      try
      {
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams)view.getLayoutParams();
        if (this.useBottomMargin) {
          layoutParams.setMargins(0, 0, 0, this.bottomMargin);
        } else {
          layoutParams.setMargins(0, this.bottomMargin, 0, 0);
        }
        view.setLayoutParams(layoutParams);
      }
      catch (Exception ignored) {}
    }
  }
  
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    // The guard prevents a second registration when the view is recreated, because EventBus throws
    // if a subscriber registers twice.
    if (!EventBus.getDefault().isRegistered(this)) {
      EventBus.getDefault().register(this);
    }
    this.rootView = inflater.inflate(R.layout.notification_center_fragment, container, false);
    // getArguments must not be null. Keys that createIntent never sets, such as
    // notification_maxCount, bottom_margin and the only-unread and only-visible flags, read as 0
    // or false.
    this.arguments = getArguments();
    this.arguments.getString("notification_account_uuid");
    this.bottomMargin = this.arguments.getInt("bottom_margin");
    this.useBottomMargin = this.arguments.getBoolean("is_bottom_margin");
    this.defaultAvatar = this.arguments.getInt("def_avatar");
    this.maxCount = this.arguments.getInt("notification_maxCount");
    this.accountName = this.arguments.getString("notification_mAccount");
    this.onlyUnread = this.arguments.getBoolean("notification_onlyUnread");
    this.onlyVisible = this.arguments.getBoolean("notification_onlyVisible");
    this.colors = ((ColorScheme)this.arguments.getSerializable("notification_colors"));
    this.strings = ((NotificationStrings)this.arguments.getSerializable("strings"));
    this.cancelLabel = this.strings.getCancelLabel();
    this.itemLabel = this.strings.getDeleteLabel();
    this.titleText = this.strings.getTitleText();
    this.noUpdatesText = this.strings.getNoUpdatesText();
    // The dialog shows a single entry, so index 0 in showOptionsDialog means delete.
    this.items = new String[] { this.itemLabel };
    this.rootView.setBackgroundColor(this.colors.getBackgroundColor());
    this.listView = ((ListView)this.rootView.findViewById(R.id.notificationCenter_list));
    this.listView.setBackgroundColor(this.colors.getBackgroundColor());
    applyBottomMargin(this.rootView);
    this.emptyView = ((TextView)this.rootView.findViewById(R.id.notif_center_no_updates));
    this.emptyView.setTextColor(this.colors.getTextColor());
    this.emptyView.setText(this.noUpdatesText);
    // The list has no adapter until the task posts its result on the main thread.
    loadNotifications();
    this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
    {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id)
      {
        // Each row view's tag is an adapter ViewHolder. The row is updated in place with the read
        // icon and a non-bold title, without reloading the list.
        NotificationAdapter2.ViewHolder holder = (NotificationAdapter2.ViewHolder)view.getTag();
        holder.item.markReadAndNotify(NotificationCenterFragment.this.getActivity());
        holder.readStatus.setImageDrawable(NotificationCenterFragment.this.adapter.getReadDrawable());
        holder.title.setTypeface(null, Typeface.NORMAL);
      }
    });
    this.listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
    {
      @Override
      public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
      {
        // Returning true consumes the long press, so the item click handler does not also run for
        // it.
        NotificationCenterFragment.this.showOptionsDialog(position, view);
        return true;
      }
    });
    // This replaces the background colour set earlier, so the list shows the list background
    // colour while the root keeps the general one.
    this.listView.setBackgroundColor(this.colors.getListBackgroundColor());
    
    return this.rootView;
  }
  
  @Override
  public void onDestroyView()
  {
    super.onDestroyView();
    // This pairs with the registration in onCreateView. Nulling the adapter makes a later
    // zero-count event skip clearing it.
    EventBus.getDefault().unregister(this);
    if (this.adapter != null)
    {
      this.adapter.detach();
      this.adapter = null;
    }
  }
  
  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    switch (item.getItemId())
    {
    // This item closes the hosting activity; any other item falls through to the default handling.
    case 16908332: 
      getActivity().finish();
      return true;
    }
    return super.onOptionsItemSelected(item);
  }
  
  @Subscribe(threadMode = ThreadMode.BACKGROUND)
  public void onEventBackgroundThread(TimestampSource event)
  {
    DisplayHelper.getInstance(getActivity());
    getActivity();
    event.getTimeMillis();
    throw null;
  }
  
  /**
   * Runs on the main thread because it changes views. A count of zero clears the adapter and swaps
   * to the empty text; any other count leaves the list as it is.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEventMainThread(UnreadEvent event)
  {
    if (event.getCount() == 0)
    {
      if (this.adapter != null) {
        this.adapter.clear();
      }
      this.listView.setVisibility(View.GONE);
      this.emptyView.setVisibility(View.VISIBLE);
    }
  }
  
  /**
   * doInBackground writes the shared notifications field on a worker thread, and onPostExecute
   * reads it afterwards on the main thread. The filters come from the fields onCreateView set
   * before the task started.
   */
  public class LoadNotificationsTask
    extends AsyncTask<Void, Void, Void>
  {
    public LoadNotificationsTask() {}
    
    @Override
    public Void doInBackground(Void... params)
    {
      NotificationCenterFragment.this.notifications = DisplayHelper.getInstance(NotificationCenterFragment.this.getActivity()).fetchNotifications(NotificationCenterFragment.this.maxCount, NotificationCenterFragment.this.accountName, NotificationCenterFragment.this.onlyUnread, NotificationCenterFragment.this.onlyVisible, NotificationCenterFragment.this.getActivity());
      
      return null;
    }
    
    @Override
    public void onPostExecute(Void result)
    {
      super.onPostExecute(result);
      FragmentActivity activity = NotificationCenterFragment.this.getActivity();
      // getActivity returns null once the fragment is detached, and then the fetched list is left
      // unshown.
      if (activity != null)
      {
        // A non-empty result gets a fresh adapter over the same list that deleteNotification later
        // edits; an empty result shows the no-updates text instead.
        if (NotificationCenterFragment.this.notifications.size() > 0)
        {
          NotificationCenterFragment.this.adapter = new NotificationAdapter2(activity, NotificationCenterFragment.this.notifications, NotificationCenterFragment.this.colors, NotificationCenterFragment.this.titleText, NotificationCenterFragment.this.defaultAvatar);
          NotificationCenterFragment.this.listView.setAdapter(NotificationCenterFragment.this.adapter);
          NotificationCenterFragment.this.listView.setVisibility(View.VISIBLE);
          NotificationCenterFragment.this.emptyView.setVisibility(View.GONE);
        }
        else
        {
          NotificationCenterFragment.this.emptyView.setVisibility(View.VISIBLE);
          NotificationCenterFragment.this.listView.setVisibility(View.GONE);
        }
      }
    }
  }
}

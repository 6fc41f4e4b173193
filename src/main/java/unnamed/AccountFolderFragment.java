/*
 * Builds the navigation drawer: it places an account list fragment and a folder list fragment into
 * the drawer layout as child fragments, relays most folder-list and filter events to the hosting
 * activity, and creates a floating menu of account and folder actions. The host context is cast to
 * three callback types in onAttach, and nearly every event method forwards to one of them,
 * skipping the call while the reference is null. Account selection, tab changes and refreshes push
 * the new state into the folder fragment first, then ask the account fragment to redraw its
 * adapter.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.belroria.blue.Blue;
import com.belroria.blue.BluePreferences;
import com.belroria.blue.R;
import com.belroria.blue.search.LocalSearch;
import com.belroria.blue.webview.AddAccountComponent;

import java.util.ArrayList;
import java.util.List;

public class AccountFolderFragment extends Fragment implements MessageListFilterAdapter.FilterListener, FolderListFragment.FolderListListener
{
   /**
    * These defaults are replaced by the fragments the child manager already holds when the view is
    * recreated, so they are only used on a first creation.
    */
   public AccountDrawerFragment accountFragment = new AccountDrawerFragment();
   public FolderListFragment folderFragment = new FolderListFragment();
   /**
    * listener, searchListener and callbacks all hold the same host context, assigned in onAttach;
    * the forwarding methods do nothing while listener is null.
    */
   public FolderListFragment.FolderListListener listener;
   public MessageListFilterAdapter.FilterListener searchListener;
   public FragmentCallbacks callbacks;
   /**
    * Created by showMoreMenu during onCreateView; dismissMenu does nothing until then.
    */
   public FooterModel popupMenu;


   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
   {
      View rootView = inflater.inflate(R.layout.drawer_layout, container, false);

      // Child fragments are kept by the child manager across recreation, so they are looked up by
      // container id first and only missing ones are added, which keeps each container from
      // getting a second copy.
      FragmentManager fm = getChildFragmentManager();
      AccountDrawerFragment afFound = (AccountDrawerFragment) fm.findFragmentById(R.id.account_fragment);
      FolderListFragment flfound = (FolderListFragment) fm.findFragmentById(R.id.folder_fragment);

      boolean replaceAccount = false;
      if (afFound == null)
      {
         replaceAccount = true;
      }
      else
      {
         accountFragment = afFound;
      }

      boolean replaceFolder = false;
      if (flfound == null)
      {
         replaceFolder = true;
      }
      else
      {
         folderFragment = flfound;
      }

      // Set on both a found and a new folder fragment so folder-list events reach this instance in
      // either case.
      folderFragment.setListener(this);

      // Any missing fragments are added in a single transaction; when both were found, no
      // transaction is started.
      if (replaceAccount || replaceFolder)
      {
         FragmentTransaction trx = fm.beginTransaction();

         if (replaceAccount)
         {
            trx.add(R.id.account_fragment, accountFragment);
         }

         if (replaceFolder)
         {
            trx.add(R.id.folder_fragment, folderFragment);
         }

         trx.commit();
      }

      // showMoreMenu casts this root view to RelativeLayout, so the root of drawer_layout must be
      // one or a ClassCastException follows.
      showMoreMenu(rootView);
      return rootView;
   }


   @Override
   public AdapterView.OnItemClickListener getFirstItemClickListener()
   {
      return null;
   }


   @Override
   public AdapterView.OnItemClickListener getSecondItemClickListener()
   {
      return null;
   }


   @Override
   public void onFilterOpened()
   {
      // The panel is dismissed before the host hears that the filter opened; closing the filter
      // only dismisses the panel.
      dismissPanel();
      if (searchListener != null)
      {
         searchListener.onFilterOpened();
      }
   }


   @Override
   public void onFilterClosed()
   {
      dismissPanel();
   }


   @Override
   public void onReset()
   {
   }


   @Override
   public MessageListFilterAdapter.FilterType getFilterType()
   {
      return null;
   }


   @Override
   public void onAttach(Context con)
   {
      super.onAttach(con);
      // Each cast throws ClassCastException if the host context does not implement that interface,
      // so the activity must implement all three.
      listener = (FolderListFragment.FolderListListener) con;
      searchListener = (MessageListFilterAdapter.FilterListener) con;
      callbacks = (FragmentCallbacks) con;
   }


   @Override
   public boolean isAccountSelectable(BaseAccount account)
   {
      return true;
   }


   @Override
   public void onResume()
   {
      super.onResume();
      if (null != folderFragment)
      {
         // The folder fragment's onResume is called directly here, so its resume work also runs
         // each time this fragment resumes.
         folderFragment.onResume();
      }
   }


   @Override
   public void onAccountSelected(BaseAccount account)
   {
      if (listener != null)
      {
         listener.onAccountSelected(account);
      }
   }


   @Override
   public void onAccountSelected2(BaseAccount account)
   {
      // For example, a MailAccount whose state is invalid opens its overview and is not selected,
      // a valid one is selected, and any other BaseAccount clears the selection, which loads the
      // unified account into the folder list.
      if (account instanceof MailAccount)
      {
         MailAccount acct = (MailAccount) account;
         if (acct.isStateInvalid())
         {
            openAccountOverview(acct);
            return;
         }
         selectAccount(acct);
      }
      else
      {
         clearSelection();
      }
   }


   public void refreshAccountList()
   {
      if (accountFragment != null)
         accountFragment.notifyAdapterChanged();
   }


   public void refreshCurrentFolder()
   {
      if (folderFragment != null)
         folderFragment.refreshCurrentFolder();
   }


   public void selectAccount(MailAccount ma)
   {
      // The folder fragment is switched first, then the account adapter is notified so the list
      // redraws after the folder state has changed.
      if (folderFragment != null)
         folderFragment.setAccount(ma);

      if (accountFragment != null)
         accountFragment.notifyAdapterChanged();
   }


   public void clearSelection()
   {
      if (folderFragment != null)
         folderFragment.loadUnifiedAccount();

      if (accountFragment != null)
         accountFragment.notifyAdapterChanged();
   }


   @Override
   public MailAccount getAccountsProvider()
   {
      // Returns the folder fragment's current account; null only if folderFragment has been set to
      // null.
      if (folderFragment != null)
      {
         return folderFragment.getAccount();
      }
      return null;
   }


   public void refreshFolders()
   {
      if (folderFragment != null)
      {
         folderFragment.resetPosition();
      }
   }


   @Override
   public void openSearch(LocalSearch ls, boolean saveable, boolean isRemote, boolean remoteSearchWithLocalStore)
   {
      if (listener != null)
      {
         listener.openSearch(ls, saveable, isRemote, remoteSearchWithLocalStore);
      }
   }


   @Override
   public void openUpdateCenter()
   {
      if (listener != null)
      {
         listener.openUpdateCenter();
      }
   }


   @Override
   public void openTasks()
   {
      if (listener != null)
      {
         listener.openTasks();
      }
   }


   @Override
   public void openCalendar()
   {
      if (listener != null)
      {
         listener.openCalendar();
      }
   }


   @Override
   public void setSelectedTab(int x)
   {
      if (listener != null)
      {
         listener.setSelectedTab(x);
      }

      // Besides forwarding, the account list adapter is refreshed so it redraws for the new tab.
      if (accountFragment != null)
      {
         accountFragment.notifyAdapterChanged();
      }
   }


   @Override
   public void openAccountOverview(MailAccount account)
   {
      if (listener != null)
      {
         listener.openAccountOverview(account);
      }
   }


   @Override
   public void dismissPanel()
   {
      if (listener != null)
      {
         listener.dismissPanel();
      }
   }


   public void forceRefresh()
   {
      // The flag is read before reloadAccounts and set back to true afterwards if it was set, so
      // the account fragment's refreshAccounts still sees it even if the reload changed it.
      boolean listRefresh = Blue.sForceAccountsRefresh;
      if (folderFragment != null)
         folderFragment.reloadAccounts();
      if (listRefresh)
         Blue.sForceAccountsRefresh = true;

      if (accountFragment != null)
         accountFragment.refreshAccounts();
   }

   /**
    * Open a specific folder for a given account.
    */
   public void openFolder(MailAccount account, String folder)
   {
      // A null account is ignored; a null folder name is passed through to onFolderChanged.
      if (folderFragment != null && account != null)
      {
         folderFragment.onFolderChanged(account, folder);
      }
   }


   @Override
   public void manageFolders(MailAccount folders)
   {
      if (listener != null)
      {
         listener.manageFolders(folders);
      }
   }


   @Override
   public void runWhenReady(Runnable runnable)
   {
      // With no host listener the runnable is dropped and never run.
      if (null != listener)
      {
         listener.runWhenReady(runnable);
      }
   }


   public void dismissMenu()
   {
      // Does nothing before showMoreMenu has created the menu.
      if (popupMenu != null)
      {
         popupMenu.setShowing(false, 1L);
      }
   }


   // Builds the floating "more" menu with folder and account actions.
   public final void showMoreMenu(View anchor)
   {
      int iconColor = getResources().getColor(R.color.folder_tab_icons_color);

      // The custom accent replaces the theme accent only when useCustomAccent is set; every action
      // shares the same accent and icon colors.
      int accentColor = ThemeSettings.getInstance().accentColor;
      if (ThemeSettings.getInstance().useCustomAccent)
      {
         accentColor = ThemeSettings.getInstance().customAccent;
      }

      // Titles are resolved through StringResolver from a string key paired with the matching
      // resource id.
      StringResolver sr = StringResolver.getInstance();

      List<FooterModel.ActionItem> actions = new ArrayList<>();
      FooterModel.ActionItem item = new FooterModel.ActionItem();
      item.accentColor = accentColor;
      item.iconRes = R.drawable.folder_management;
      item.iconColor = iconColor;
      item.title = sr.resolve("account_settings_folder_management_v3", R.string.account_settings_folder_management_v3);
      item.id = R.id.folders;
      actions.add(item);

      FooterModel.ActionItem item2 = new FooterModel.ActionItem();
      item2.accentColor = accentColor;
      item2.iconRes = R.drawable.settings_grey;
      item2.iconColor = iconColor;
      item2.title = sr.resolve("accounts_settings", R.string.accounts_settings);
      item2.id = R.id.more_option_manage_accounts;
      actions.add(item2);


      boolean canOrder = false;

      List<MailAccount> accounts = BluePreferences.getInstance(getContext()).getAccounts();
      // Reordering only appears with at least two accounts: with 2 accounts the menu has four
      // actions, with one account or a null list it has three.
      if (accounts != null && accounts.size() > 1)
      {

         canOrder = true;
      }

      if (canOrder)
      {
         FooterModel.ActionItem item3 = new FooterModel.ActionItem();
         item3.accentColor = accentColor;
         item3.iconRes = R.drawable.ic_reorder;
         item3.iconColor = iconColor;
         item3.title = sr.resolve("settings_re_order_accounts", R.string.settings_re_order_accounts);
         item3.id = R.id.more_option_reorder_accounts;
         actions.add(item3);
      }

      FooterModel.ActionItem item4 = new FooterModel.ActionItem();
      item4.accentColor = accentColor;
      item4.iconRes = R.drawable.addaccount_square;
      item4.iconColor = iconColor;
      item4.title = sr.resolve("add_account", R.string.add_account);
      item4.id = R.id.more_option_add_account;
      actions.add(item4);

      // The listener switches on the ids set above, so an item id and its case label must change
      // together; callbacks comes from onAttach, which runs before onCreateView builds this menu.
      popupMenu = new FooterModel(getActivity(), new FooterModel.ActionSelectListener()
      {

         @Override
         public void onActionSelected(int id)
         {
            switch (id)
            {
               case R.id.folders:
               {
                  // Folder management is skipped silently when the host has no selected account.
                  if (callbacks.getSelectedAccount() != null)
                  {
                     callbacks.showAccountFolders(callbacks.getSelectedAccount());
                  }
                  break;
               }
               case R.id.more_option_manage_accounts:
               {
                  callbacks.manageAccounts();
                  break;
               }
               case R.id.more_option_reorder_accounts:
               {
                  callbacks.reorderAccounts();
                  break;
               }
               case R.id.more_option_add_account:
               {
                  // Adding an account goes straight to AddAccountComponent rather than through
                  // callbacks.
                  AddAccountComponent.startAddAccount(getActivity());
                  break;
               }
            }
         }
      },
              anchor, (RelativeLayout) anchor, iconColor, R.drawable.fab_more_pick, actions, false, false);

      popupMenu.setMargins(40, 14, 5, 14);
      popupMenu.setPosition(FooterModel.ActionPosition.LEFT, 1);
   }


   /**
    * Implemented by the host context, which onAttach casts to this type; the more menu calls these
    * for its folder, settings and reorder actions.
    */
   public interface FragmentCallbacks
   {
      MailAccount getSelectedAccount();

      void showAccountFolders(MailAccount account);

      void reorderAccounts();

      void manageAccounts();
   }
}

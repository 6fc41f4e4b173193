/*
 * Lets the user walk down the directory tree below the host activity's rootPath and choose the
 * current directory with the save button, which passes currentPath to selectFolder. Each tap on an
 * entry pushes the current list of entries onto pathStack, then shows the tapped directory's
 * subdirectories. Back pops that list, and returns false once the stack is empty so the host
 * handles back itself. The host must be an ActivityFolderExplorer, since each lookup casts to it.
 * onCreateView must have found the views before onActivityCreated fills them, restoring any saved
 * stack and path.
 */
package unnamed;

import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.belroria.blue.folderexplorer.ActivityFolderExplorer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class FolderExplorerFragment extends Fragment implements ActivityFolderExplorer.BackPressHandler
{
   public ListView listView;
   public FolderListAdapter adapter;
   public Button saveButton;
   public TextView emptyView;
   public String currentPath = "";
   /**
    * Holds the entry lists of the levels above, not their paths; the current path is recovered
    * from an entry's parent.
    */
   public Stack<List<File>> pathStack;

   public View.OnClickListener saveClickListener = new View.OnClickListener()
   {
      @Override
      public void onClick(View v)
      {
         ((ActivityFolderExplorer) getActivity()).selectFolder(currentPath, true);
      }
   };

   public AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener()
   {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id)
      {
         FolderListAdapter.ViewHolder tag = (FolderListAdapter.ViewHolder) view.getTag();
         // Saves the level being left so onBackPressed can restore it.
         pathStack.push(new ArrayList<File>(adapter.getFiles()));
         List<File> files = listDirectories(tag.file);
         currentPath = tag.file.getPath();
         // For an empty directory only the empty view is shown; currentPath already points at it,
         // so saving picks it, and back pops the level above.
         if(files.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
         } else {
            adapter.clear();
            adapter.addAll(files);
            listView.deferNotifyDataSetChanged();
            emptyView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
         }
      }
   };

   @Override
   public boolean onBackPressed()
   {
      if(pathStack.isEmpty()) {
         return false;
      } else {
         List<File> files = pathStack.pop();
         adapter.clear();
         // Each pushed list came from a tap on one of its entries, so it has at least one, and
         // that first entry's parent is the level's path.
         currentPath = files.get(0).getParent();
         adapter.addAll(files);
         adapter.notifyDataSetChanged();
         emptyView.setVisibility(View.GONE);
         listView.setVisibility(View.VISIBLE);
         listView.setAdapter(adapter);
         return true;
      }
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
   {
      View mScrollView = inflater.inflate(LayoutIds.fragment_folder_explorer, container, false);
      mScrollView.setBackgroundColor(getActivity().getResources().getColor(((ActivityFolderExplorer) getActivity()).backgroundColorRes));
      listView = (ListView) mScrollView.findViewById(ViewIds.folder_explorer_device_lv);

      ActivityFolderExplorer activity = (ActivityFolderExplorer) getActivity();

      emptyView = (TextView) mScrollView.findViewById(ViewIds.folder_explorer_no_directories);

      saveButton = (Button) mScrollView.findViewById(ViewIds.folder_explorer_save_here_button);

      saveButton.setText(activity.saveButtonText);
      saveButton.setOnClickListener(saveClickListener);

      int color = ((ActivityFolderExplorer) getActivity()).saveButtonColor;
      // A value of -1 leaves the button's own background; any other value tints a mutated copy of
      // the drawable, so other views sharing that drawable keep their look.
      if (color != -1)
      {
         saveButton.getBackground().mutate().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
      }

      listView.setOnItemClickListener(itemClickListener);

      return mScrollView;
   }

   @Override
   public void onSaveInstanceState(Bundle outState)
   {
      super.onSaveInstanceState(outState);
      // Stack, the ArrayList lists and File are all Serializable, so the whole stack fits in the
      // Bundle.
      outState.putSerializable("Stack", pathStack);
      outState.putString("Path", currentPath);
   }

   @Override
   public void onActivityCreated(Bundle savedInstanceState)
   {
      super.onActivityCreated(savedInstanceState);
      ActivityFolderExplorer folderExplorer = (ActivityFolderExplorer) getActivity();
      String root = folderExplorer.rootPath;
      File file = new File(root);
      currentPath = file.getPath();
      List<File> items = listDirectories(file);
      pathStack = new Stack<List<File>>();
      // On first creation savedInstanceState is null, so the first call throws
      // NullPointerException and the catch keeps the root defaults; after recreation the saved
      // stack and path replace them, with the saved path listed afresh.
      try {
         Stack<List<File>> savedStack = (Stack<List<File>>) savedInstanceState.getSerializable("Stack");
         String savedPath = savedInstanceState.getString("Path");
         List<File> savedItems = listDirectories(new File(savedPath));
         pathStack = savedStack;
         currentPath = savedPath;
         items = savedItems;
      } catch(Exception e) {
         //do nothing
      }
      final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
      // The dark theme is used when the stored BlueTheme value equals dark ignoring case; a
      // missing value defaults to Light.
      boolean isDarkTheme = prefs.getString("BlueTheme", "Light").equalsIgnoreCase("dark");
      adapter = new FolderListAdapter(getActivity(), LayoutIds.folder_explorer_list_item, items, false, isDarkTheme);
      listView.setAdapter(adapter);
      listView.setOnItemClickListener(itemClickListener);
      if(items.isEmpty()) {
         emptyView.setVisibility(View.VISIBLE);
         listView.setVisibility(View.GONE);
      } else {
         adapter.clear();
         adapter.addAll(items);
         listView.deferNotifyDataSetChanged();
         emptyView.setVisibility(View.GONE);
         listView.setVisibility(View.VISIBLE);
      }
   }

   /**
    * Returns the direct subdirectories in File.list order; a missing path, or one for which
    * File.list returns null, gives an empty list.
    */
   public final List<File> listDirectories(File file)
   {
      List<File> directories = new ArrayList<File>();
      if(!file.exists()) {
         return directories;
      }
      directories = new ArrayList<File>();
      String[] names = file.list();
      if(names == null) {
         return directories;
      }
      for(String path : names) {
         File current = new File(file, path);
         if(current.isDirectory()) {
            directories.add(current);
         }
      }
      return directories;
   }
}

package com.belroria.blue.folderexplorer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.belroria.blue.R;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.FolderExplorerFragment;

/** Picking a folder in the explorer, as the attachment save dialog uses it. */
@RunWith(RobolectricTestRunner.class)
public class ActivityFolderExplorerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static Set<String> shown(FolderExplorerFragment fragment) {
        Set<String> names = new HashSet<>();
        for (File f : fragment.adapter.getFiles()) {
            names.add(f.getName());
        }
        return names;
    }

    private static void open(FolderExplorerFragment fragment, String name) {
        ListView list = fragment.listView;
        for (int i = 0; i < fragment.adapter.getCount(); i++) {
            if (fragment.adapter.getItem(i).getName().equals(name)) {
                list.performItemClick(fragment.adapter.getView(i, null, list), i, i);
                return;
            }
        }
        throw new AssertionError(name + " not listed");
    }

    @Test
    public void browseIntoAFolderBackOutAndSaveInAnother() throws Exception {
        File root = tmp.getRoot();
        new File(root, "Work/2024").mkdirs();
        new File(root, "Empty").mkdirs();
        new File(root, "notes.txt").createNewFile();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityFolderExplorer.class)
                .putExtra(ActivityFolderExplorer.EXTRA_ROOT_PATH, root.getPath())
                .putExtra(ActivityFolderExplorer.EXTRA_SAVE_BUTTON_TEXT, "Save here");
        ActivityFolderExplorer activity = Robolectric.buildActivity(ActivityFolderExplorer.class, intent).setup().get();
        FolderExplorerFragment fragment = (FolderExplorerFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.folder_explorer_container);

        assertEquals("Save here", fragment.saveButton.getText().toString());
        assertEquals(new HashSet<>(java.util.Arrays.asList("Work", "Empty")), shown(fragment));

        open(fragment, "Work");
        assertEquals(new HashSet<>(java.util.Arrays.asList("2024")), shown(fragment));
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertEquals(2, shown(fragment).size());

        open(fragment, "Empty");
        assertEquals(View.VISIBLE, fragment.emptyView.getVisibility());
        assertEquals(View.GONE, fragment.listView.getVisibility());
        fragment.saveButton.performClick();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(new File(root, "Empty").getPath(),
                shadowOf(activity).getResultIntent().getStringExtra(ActivityFolderExplorer.EXTRA_PATH));
    }
}

package com.belroria.blue.folderexplorer;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.belroria.blue.R;

import unnamed.FolderExplorerFragment;
import unnamed.LayoutIds;

/**
 * Lets the user pick a directory, starting at a root path, in a FolderExplorerFragment. The picked
 * path comes back as the result extra EXTRA_PATH.
 */
public class ActivityFolderExplorer extends FragmentActivity {
    public static final String EXTRA_ROOT_PATH = "root_path";
    public static final String EXTRA_SAVE_BUTTON_TEXT = "save_button_text";
    public static final String EXTRA_SAVE_BUTTON_COLOR = "save_button_color";
    public static final String EXTRA_BACKGROUND_COLOR_RES = "background_color_res";
    public static final String EXTRA_PATH = "path";

    /**
     * A fragment that takes the back key first; it returns false when it has nothing to go back to.
     */
    public interface BackPressHandler {
        boolean onBackPressed();
    }

    public String rootPath;
    public String saveButtonText;
    public int saveButtonColor = -1;
    public int backgroundColorRes = android.R.color.background_light;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        rootPath = intent.getStringExtra(EXTRA_ROOT_PATH);
        if (rootPath == null) {
            rootPath = Environment.getExternalStorageDirectory().getPath();
        }
        saveButtonText = intent.getStringExtra(EXTRA_SAVE_BUTTON_TEXT);
        saveButtonColor = intent.getIntExtra(EXTRA_SAVE_BUTTON_COLOR, -1);
        backgroundColorRes = intent.getIntExtra(EXTRA_BACKGROUND_COLOR_RES, backgroundColorRes);
        setContentView(LayoutIds.activity_folder_explorer);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.folder_explorer_container, new FolderExplorerFragment())
                    .commit();
        }
    }

    /**
     * Returns the path to the caller; with finish set the explorer closes.
     */
    public void selectFolder(String path, boolean finish) {
        Intent result = new Intent();
        result.putExtra(EXTRA_PATH, path);
        setResult(RESULT_OK, result);
        if (finish) {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.folder_explorer_container);
        if (fragment instanceof BackPressHandler && ((BackPressHandler) fragment).onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }
}

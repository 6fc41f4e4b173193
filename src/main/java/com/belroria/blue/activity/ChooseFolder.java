package com.belroria.blue.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.belroria.blue.BluePreferences;
import com.belroria.blue.infra.models.InfraFolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks the folder a message is moved or copied to. The caller names the account, the current
 * folder and the message; the choice comes back under {@link #EXTRA_NEW_FOLDER}.
 */
public class ChooseFolder extends BlueActivity {
    public static final String EXTRA_ACCOUNT = "com.belroria.blue.ChooseFolder_account";
    public static final String EXTRA_CUR_FOLDER = "com.belroria.blue.ChooseFolder_curfolder";
    public static final String EXTRA_SEL_FOLDER = "com.belroria.blue.ChooseFolder_selfolder";
    public static final String EXTRA_MESSAGE = "com.belroria.blue.ChooseFolder_message";
    public static final String EXTRA_SHOW_DRAFTS = "com.belroria.blue.ChooseFolder_showDrafts";
    public static final String EXTRA_NEW_FOLDER = "com.belroria.blue.ChooseFolder_newfolder";

    public String accountUuid;
    public String currentFolder;
    public MessageReference message;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            accountUuid = intent.getStringExtra(EXTRA_ACCOUNT);
            currentFolder = intent.getStringExtra(EXTRA_CUR_FOLDER);
            message = intent.getParcelableExtra(EXTRA_MESSAGE);
        }
        // The account's folders, by the names the moves take, but the one the mail is in (and
        // drafts when the caller says "no").
        final List<String> names = new ArrayList<>();
        for (InfraFolder folder : BluePreferences.getPreferences(this).getAccount(accountUuid).getInfraFolders()) {
            String name = folder.getIdentifierName();
            if (!name.equals(currentFolder) && !folder.id.equals(currentFolder) && !(folder.type == InfraFolder.FolderType.drafts
                    && "no".equals(intent.getStringExtra(EXTRA_SHOW_DRAFTS)))) {
                names.add(name);
            }
        }
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener((parent, view, position, id) -> chooseFolder(names.get(position)));
        setContentView(list);
    }

    /** Returns the chosen folder to the caller. */
    public void chooseFolder(String folderName) {
        Intent result = new Intent();
        result.putExtra(EXTRA_ACCOUNT, accountUuid);
        result.putExtra(EXTRA_CUR_FOLDER, currentFolder);
        result.putExtra(EXTRA_NEW_FOLDER, folderName);
        result.putExtra(EXTRA_MESSAGE, message);
        setResult(RESULT_OK, result);
        finish();
    }
}

package unnamed;

import android.content.Context;

/**
 * The name a folder is shown under: an account's special folders (inbox, sent, drafts, trash,
 * spam, archive, outbox) get their localized names, any other folder keeps its own name.
 */
public class FolderNames {

    public static String getDisplayName(Context context, MailAccount account, String folderName) {
        LocalStore.SpecialFolderType type = UiUtils.getFolderType(account, folderName);
        return type == LocalStore.SpecialFolderType.REGULAR ? folderName : type.toString();
    }
}

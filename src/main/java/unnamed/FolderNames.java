package unnamed;

import android.content.Context;

/**
 * The name a folder is shown under: an account's special folders (inbox, sent, drafts, trash,
 * spam, archive, outbox) get their localized names, any other folder keeps its own name.
 */
public class FolderNames {

    public static String getDisplayName(Context context, MailAccount account, String folderName) {
        Folder2.SpecialFolderType type = getSpecialType(account, folderName);
        return type == Folder2.SpecialFolderType.REGULAR ? folderName : type.toString();
    }

    public static Folder2.SpecialFolderType getSpecialType(MailAccount account, String folderName) {
        if (account == null || folderName == null) {
            return Folder2.SpecialFolderType.REGULAR;
        }
        if (folderName.equals(account.getInboxFolderName())) {
            return Folder2.SpecialFolderType.INBOX;
        } else if (folderName.equals(account.getSentFolderName())) {
            return Folder2.SpecialFolderType.SENT;
        } else if (folderName.equals(account.getDraftsFolderName())) {
            return Folder2.SpecialFolderType.DRAFT;
        } else if (folderName.equals(account.getTrashFolderName())) {
            return Folder2.SpecialFolderType.TRASH;
        } else if (folderName.equals(account.getSpamFolderName())) {
            return Folder2.SpecialFolderType.SPAM;
        } else if (folderName.equals(account.getArchiveFolderName())) {
            return Folder2.SpecialFolderType.ARCHIVE;
        } else if (folderName.equals(account.getOutboxFolderName())) {
            return Folder2.SpecialFolderType.OUTBOX;
        }
        return Folder2.SpecialFolderType.REGULAR;
    }
}

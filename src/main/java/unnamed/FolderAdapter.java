package unnamed;

import android.content.Context;

/**
 * What a message list shows about the folder it lists: its name, the name to display, the account,
 * and whether it is being refreshed.
 */
public class FolderAdapter {
    public final MailAccount account;
    public final String name;
    public final String displayName;
    public final String path;
    public LocalStore.FolderEntry folder;
    public boolean refreshing;
    public boolean showProgress;

    public FolderAdapter(Context context, LocalStore.FolderEntry folder, MailAccount account) {
        this(context, folder.getName(), account);
        this.folder = folder;
    }

    public FolderAdapter(Context context, String name, MailAccount account) {
        this.account = account;
        this.name = name;
        this.path = name;
        this.displayName = getDisplayName(context, account, name);
    }

    /**
     * The localized name of the account's special folders, such as its inbox or trash; any other
     * folder shows under its own name.
     */
    public static String getDisplayName(Context context, MailAccount account, String name) {
        if (name == null || account == null) {
            return name;
        }
        LocalStore.SpecialFolderType type = null;
        if (name.equalsIgnoreCase(account.getInboxFolderName())) {
            type = LocalStore.SpecialFolderType.INBOX;
        } else if (name.equals(account.getSentFolderName())) {
            type = LocalStore.SpecialFolderType.SENT;
        } else if (name.equals(account.getDraftsFolderName())) {
            type = LocalStore.SpecialFolderType.DRAFT;
        } else if (name.equals(account.getTrashFolderName())) {
            type = LocalStore.SpecialFolderType.TRASH;
        } else if (name.equals(account.getSpamFolderName())) {
            type = LocalStore.SpecialFolderType.SPAM;
        } else if (name.equals(account.getArchiveFolderName())) {
            type = LocalStore.SpecialFolderType.ARCHIVE;
        } else if (name.equals(account.getOutboxFolderName())) {
            type = LocalStore.SpecialFolderType.OUTBOX;
        }
        return type == null ? name : type.toString();
    }

    /**
     * The title of a list of folderName (a folder's id or name): its display name and, when it has
     * unread mail, their count.
     */
    public static String buildFolderTitle(Context context, MailAccount account, String folderName) {
        LocalStore.FolderEntry folder = account == null || folderName == null || account.getRemoteStoreQuiet() == null ? null : account.getRemoteStoreQuiet().getFolderByKey(folderName);
        if (folder == null || folder.getName() == null) {
            return getDisplayName(context, account, folderName);
        }
        String title = getDisplayName(context, account, folder.getName());
        int unread = folder.getMessageCount();
        return unread > 0 ? title + " (" + unread + ")" : title;
    }

    /**
     * The label a message in folder carries in a list, for example the localized "Drafts".
     */
    public static String buildStatusLabel(Context context, MailAccount account, String folder) {
        return getDisplayName(context, account, folder);
    }
}

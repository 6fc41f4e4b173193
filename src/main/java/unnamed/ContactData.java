package unnamed;

import java.io.Serializable;

/**
 * The texts a contact or group editor shows: titles, hints, button labels, the photo choices and
 * the messages of its progress and error dialogs. Passed whole in a fragment's arguments.
 */
public class ContactData implements Serializable {
    public static final long serialVersionUID = 1L;

    /** The text title over the name. */
    public final String nameTitle;
    /** The text shown while the name is empty. */
    public final String namePlaceholder;
    /** The text title of the progress dialog. */
    public final String primaryName;
    /** The text message of the progress dialog. */
    public final String secondaryName;
    public final String editNameTitle;
    public final String editNameHint;
    public final String okText;
    public final String cancelText;
    public final String photoDialogTitle;
    public final String takePhotoText;
    public final String choosePhotoText;
    public final String searchPhotoText;
    public final String removePhotoText;
    public final String membersTitle;
    public final String oldMembersTitle;
    public final String addMembersText;
    public final String removeMemberText;
    public final String youText;
    public final String accountTitle;
    public final String noResultText;
    public final String searchHint;
    public final String saveText;
    public final String savingText;
    public final String saveErrorText;
    public final String uploadErrorText;
    public final String permissionTitle;
    public final String permissionMessage;
    public final String emptyNameError;
    public final String createdText;
    public final String updatedText;
    public final String networkErrorText;

    public ContactData(String nameTitle, String namePlaceholder, String primaryName, String secondaryName,
                       String editNameTitle, String editNameHint, String okText, String cancelText,
                       String photoDialogTitle, String takePhotoText, String choosePhotoText,
                       String searchPhotoText, String removePhotoText, String membersTitle,
                       String oldMembersTitle, String addMembersText, String removeMemberText,
                       String youText, String accountTitle, String noResultText, String searchHint,
                       String saveText, String savingText, String saveErrorText, String uploadErrorText,
                       String permissionTitle, String permissionMessage, String emptyNameError,
                       String createdText, String updatedText, String networkErrorText) {
        this.nameTitle = nameTitle;
        this.namePlaceholder = namePlaceholder;
        this.primaryName = primaryName;
        this.secondaryName = secondaryName;
        this.editNameTitle = editNameTitle;
        this.editNameHint = editNameHint;
        this.okText = okText;
        this.cancelText = cancelText;
        this.photoDialogTitle = photoDialogTitle;
        this.takePhotoText = takePhotoText;
        this.choosePhotoText = choosePhotoText;
        this.searchPhotoText = searchPhotoText;
        this.removePhotoText = removePhotoText;
        this.membersTitle = membersTitle;
        this.oldMembersTitle = oldMembersTitle;
        this.addMembersText = addMembersText;
        this.removeMemberText = removeMemberText;
        this.youText = youText;
        this.accountTitle = accountTitle;
        this.noResultText = noResultText;
        this.searchHint = searchHint;
        this.saveText = saveText;
        this.savingText = savingText;
        this.saveErrorText = saveErrorText;
        this.uploadErrorText = uploadErrorText;
        this.permissionTitle = permissionTitle;
        this.permissionMessage = permissionMessage;
        this.emptyNameError = emptyNameError;
        this.createdText = createdText;
        this.updatedText = updatedText;
        this.networkErrorText = networkErrorText;
    }
}

package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.widget.EditText;

import com.belroria.blue.Blue;
import com.belroria.blue.activity.ContactInfoActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Edits a contact or a group: its name through a dialog (the texts come from the contact data),
 * its picture through the system's image picker, whose result comes back to the fragment under
 * REQUEST_PICK_AVATAR. The static openers show the screen that edits a thread: the group screen
 * for a group, the contact's info screen for one address.
 */
public class ContactEditor {

    public static final int REQUEST_PICK_AVATAR = 0x4a1;
    public static final int REQUEST_EDIT_GROUP = 0x4a2;

    public interface ContactEditorListener {
        void showProgress(String message);

        void onNameChanged(String newName);
    }

    public final Fragment fragment;
    public final ContactData contactData;
    public final ContactEditorListener listener;
    public Uri pickedAvatar;

    public ContactEditor(Fragment fragment, ContactData contactData, ContactEditorListener listener) {
        this.fragment = fragment;
        this.contactData = contactData;
        this.listener = listener;
    }

    /**
     * Asks for the name, starting from the given text; OK hands the trimmed text to the listener.
     */
    public void editName(String currentName) {
        Activity activity = fragment.getActivity();
        if (activity == null) {
            return;
        }
        final EditText input = new EditText(activity);
        input.setSingleLine(true);
        input.setText(currentName);
        input.setSelection(input.getText().length());
        if (contactData != null) {
            input.setHint(contactData.editNameHint);
        }
        new AlertDialog.Builder(activity)
                .setTitle(contactData != null ? contactData.editNameTitle : null)
                .setView(input)
                .setNegativeButton(contactData != null ? contactData.cancelText : activity.getString(android.R.string.cancel), null)
                .setPositiveButton(contactData != null ? contactData.okText : activity.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onNameChanged(input.getText().toString().trim());
                        }
                    }
                })
                .show();
    }

    /**
     * Opens the image picker; the legacy chooser is the plain content picker of old systems.
     */
    public void pickAvatar(boolean useLegacyChooser) {
        Intent intent;
        if (useLegacyChooser) {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
        } else {
            intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
        }
        intent.setType("image/*");
        String title = contactData != null ? contactData.choosePhotoText : null;
        fragment.startActivityForResult(Intent.createChooser(intent, title), REQUEST_PICK_AVATAR);
    }

    /**
     * The picker's answer: keeps the chosen image for the save that follows. An answer without an
     * image leaves the former choice.
     */
    public void handleResult(Intent data) {
        if (data == null || data.getData() == null) {
            return;
        }
        pickedAvatar = data.getData();
        if (Intent.ACTION_OPEN_DOCUMENT.equals(data.getAction()) || (data.getFlags() & Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION) != 0) {
            try {
                fragment.getActivity().getContentResolver().takePersistableUriPermission(pickedAvatar, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } catch (RuntimeException e) {
                // The provider grants no lasting access: the image is read while the screen is open.
            }
        }
    }

    public Uri getPickedAvatar() {
        return pickedAvatar;
    }

    /**
     * singleContactOnly keeps a group from opening the group screen (groups feature off).
     */
    public static void openContactEditor(Activity activity, MailAccount account, AbstractThread thread, boolean singleContactOnly) {
        openContactEditorWithOptions(activity, account, thread, singleContactOnly, false, false);
    }

    /**
     * May be called off the main thread: the screen is started on it. editName and editPicture
     * tell which part the caller wants edited; both screens offer the name and the picture, so the
     * same screen serves either.
     */
    public static void openContactEditorWithOptions(final Activity activity, final MailAccount account, final AbstractThread thread,
                                                    final boolean singleContactOnly, final boolean editName, final boolean editPicture) {
        if (activity == null || thread == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (thread.isGroup() && !singleContactOnly && account != null) {
                    List<DisplayItem> members = new ArrayList<DisplayItem>(thread.getLinkedThreads());
                    ContactsLauncher.openGroupTabs(activity, members, new ArrayList<AccountGroup>(),
                            REQUEST_EDIT_GROUP, thread.getDisplayName(), account);
                } else {
                    Intent intent = new Intent(activity, ContactInfoActivity.class);
                    intent.putExtra(ContactInfoFragment2.MAIL_ADDRESS_ARG, thread.getEmailAddress());
                    intent.putExtra(ContactInfoFragment2.DISPLAY_NAME_ARG, thread.getDisplayName());
                    if (account != null) {
                        intent.putExtra(ContactInfoFragment2.ACCOUNT_UUID_ARG, account.getUuid());
                    }
                    if (Blue.isGroupsFeatureEnabled()) {
                        intent.putExtra(ContactInfoFragment2.CONTACT_ID_ARG, thread.getId());
                    }
                    activity.startActivity(intent);
                }
            }
        });
    }
}

package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.Fragment;
import android.widget.Button;
import android.widget.EditText;

import com.belroria.blue.R;

import webimagessearch.trtf.com.webimages_lib.webimagesearch.Activities.Activity_WebImageSearch;
import webimagessearch.trtf.com.webimages_lib.webimagesearch.Activities.Activity_WebImageSearch.ImageSourceType;

/**
 * Lets the user change the picture (logo) and the display name that a contact is shown with. The
 * edit button offers both; a picture is picked and cropped by the image search screen, whose
 * result the fragment passes to handleActivityResult. Choices are kept per address in private
 * preferences, read by getLogoPath and getDisplayName.
 */
public class LogoEditor {
    public static final int REQUEST_PICK_LOGO = 123;
    public static final String PREFS_NAME = "contact_logos";
    public static final String KEY_LOGO = "logo:";
    public static final String KEY_NAME = "name:";

    public interface OnDisplayNameChangedListener {
        void onDisplayNameChanged(String displayName);
    }

    public static SharedPreferences prefs;

    public final Activity activity;
    public final Fragment fragment;
    public final Button editButton;
    public final String mailAddress;
    public String displayName;
    public final MailAccount account;
    public final OnDisplayNameChangedListener listener;

    /**
     * Opens the store of chosen logos and names; called once at start-up.
     */
    public static synchronized void initialize() {
        if (prefs == null) {
            prefs = AppContext.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        }
    }

    public LogoEditor(Activity activity, Fragment fragment, Button editButton, String mailAddress, String displayName,
                      MailAccount account, OnDisplayNameChangedListener listener) {
        this.activity = activity;
        this.fragment = fragment;
        this.editButton = editButton;
        this.mailAddress = mailAddress;
        this.displayName = displayName;
        this.account = account;
        this.listener = listener;
        initialize();
        if (editButton != null) {
            editButton.setOnClickListener(v -> showOptions());
        }
    }

    public void showOptions() {
        StringResolver strings = StringResolver.getInstance();
        String[] items = new String[]{
                strings.getString("swipe_btn_contact_edit_avatar", R.string.swipe_btn_contact_edit_avatar),
                strings.getString("swipe_btn_contact_edit_name", R.string.swipe_btn_contact_edit_name)};
        new AlertDialog.Builder(activity)
                .setItems(items, (dialog, which) -> {
                    if (which == 0) {
                        pickLogo();
                    } else {
                        editName();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    public void pickLogo() {
        Intent intent = Activity_WebImageSearch.createIntent(activity, displayName != null ? displayName : "", ImageSourceType.local);
        fragment.startActivityForResult(intent, REQUEST_PICK_LOGO);
    }

    public void editName() {
        final EditText input = new EditText(activity);
        input.setText(displayName);
        new AlertDialog.Builder(activity)
                .setTitle(StringResolver.getInstance().getString("swipe_btn_contact_edit_name", R.string.swipe_btn_contact_edit_name))
                .setView(input)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    String name = input.getText().toString().trim();
                    if (!name.isEmpty()) {
                        setDisplayName(name);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    public void setDisplayName(String name) {
        displayName = name;
        prefs.edit().putString(KEY_NAME + key(mailAddress), name).apply();
        if (listener != null) {
            listener.onDisplayNameChanged(name);
        }
    }

    /**
     * Takes the cropped picture of a finished pick; true when the result was this editor's.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_PICK_LOGO) {
            return false;
        }
        if (resultCode == Activity.RESULT_OK && data != null) {
            String path = data.getStringExtra("croppedImage");
            if (path != null) {
                prefs.edit().putString(KEY_LOGO + key(mailAddress), path).apply();
                if (listener != null) {
                    // redraws the card, which then shows the new picture
                    listener.onDisplayNameChanged(displayName);
                }
            }
        }
        return true;
    }

    public static String key(String address) {
        return address == null ? "" : address.toLowerCase(java.util.Locale.US);
    }

    /**
     * The picture chosen for the address, or null.
     */
    public static String getLogoPath(String address) {
        initialize();
        return prefs.getString(KEY_LOGO + key(address), null);
    }

    /**
     * The name chosen for the address, or null.
     */
    public static String getDisplayName(String address) {
        initialize();
        return prefs.getString(KEY_NAME + key(address), null);
    }
}

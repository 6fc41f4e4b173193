/*
 * Lets the user add a new sending identity, an email address and a name, to a mail account through
 * a preference screen hosted in a generic tab activity. createIntent packs the account's UUID into
 * the intent, and onCreate reads it back to load the account, closing the screen when the account
 * is missing or isEasAllowed is false. The two edit-text preferences hold the pending values. A
 * Save menu item opens a confirmation dialog, and only its Yes button calls saveIdentity, which
 * appends the identity, stores the account and finishes with RESULT_OK.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.belroria.blue.BluePreferences;
import com.belroria.blue.R;
import com.belroria.blue.activity.GenericActivity.GenericTabActivity;

import java.util.ArrayList;

public class IdentityEditFragment extends ActivityResultHandler {
    /**
     * Loaded in onCreate; saveIdentity writes the new identity into it, so saving relies on
     * onCreate having found the account.
     */
    public MailAccount account;
    public EditTextPreference     addressPreference;
    public EditTextPreference     namePreference;
    /**
     * Item id for the Save action; onOptionsItemSelected matches on it.
     */
    private static final int MENU_SAVE = Menu.FIRST;

    /** The new identity screen of the account: this page alone in the app's generic fragment host. */
    public static Intent createIntent(Activity activity, MailAccount account)
    {
        // The same title string labels both the hosted page and the activity.
        String title = StringResolver.getInstance().getString("account_alias_save_title", R.string.account_alias_save_title);
        ArrayList<FragmentInfo> fragments = new ArrayList<>();
        fragments.add(new FragmentInfo(IdentityEditFragment.class, null, title));
        // The extra key "account" must match the one onCreate reads with getStringExtra.
        return GenericTabActivity.createIntent(activity, fragments, title, null, null, true)
                .putExtra("account", account.getUuid());
    }

    @Override public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        String save = StringResolver.getInstance().getString("account_alias_save_title", R.string.account_alias_save_title);
        menu.add(Menu.NONE, MENU_SAVE, Menu.NONE, save).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    @Override public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == MENU_SAVE)
        {
            showSaveDialog();
            return true;
        }
        // Items other than Save get the default handling.
        return super.onOptionsItemSelected(item);
    }

    public final void saveIdentity()
    {
        Identity i = new Identity();
        i.setEmail(addressPreference.getText());
        i.setName(namePreference.getText());
        i.setVerified(true);
        account.getIdentities().add(i);
        // The account preferences are saved after the list change so the new identity is stored
        // with the account; RESULT_OK tells the launching activity that a save happened.
        account.saveAccountPreferences(BluePreferences.getInstance(AppContext.getContext()));
        getActivity().setResult(Activity.RESULT_OK);
        getActivity().finish();
    }

    public void showSaveDialog()
    {
        final StringResolver s = StringResolver.getInstance();
        // Yes saves and finishes; No finishes without saving or setting a result, so the caller
        // gets the activity's default result; Cancel only closes the dialog and leaves the edits
        // on screen.
        new AlertDialog.Builder(getActivity()).setTitle(s.getString("account_alias_save_title", R.string.account_alias_save_title)).setMessage(s.getString("account_alias_save_text", R.string.account_alias_save_text)).setPositiveButton(s.getString("yes_action", R.string.yes_action), new AlertDialog.OnClickListener()
        {
            @Override public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
                saveIdentity();
            }
        }).setNegativeButton(s.getString("no_action", R.string.no_action), new AlertDialog.OnClickListener()
        {
            @Override public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
                getActivity().finish();
            }
        }).setNeutralButton(s.getString("cancel_action", R.string.cancel_action), new AlertDialog.OnClickListener()
        {
            @Override public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
            }
        }).show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        String accountId = getActivity().getIntent().getStringExtra("account");
        BluePreferences prefs = BluePreferences.getInstance(getActivity());
        account = prefs.getAccount(accountId);
        // Without a usable account there is nothing to add an identity to, so the screen closes
        // before any preference is inflated, and the return keeps the rest of setup from running.
        if (account == null || !account.isEasAllowed(getActivity()))
        {
            getActivity().finish();
            return;
        }
        addPreferencesFromResource(R.xml.identity_edit_preferences);
        setHasOptionsMenu(true);
        final StringResolver s = StringResolver.getInstance();

        // The keys looked up here must exist in identity_edit_preferences, or the casts and
        // setters below fail.
        addressPreference = (EditTextPreference) findPreference(
                                                    "identity_address");
        addressPreference.setTitle(s.getString("account_edit_email", R.string.account_edit_email));
		addressPreference.setDialogTitle(s.getString("account_edit_email", R.string.account_edit_email));
        addressPreference.setOnPreferenceChangeListener(
        new Preference.OnPreferenceChangeListener()
        {
            @Override
            public boolean onPreferenceChange(Preference preference,
                                              Object newValue)
            {	
                // Mirrors the entered address into the preference text and summary so the screen
                // shows it; returning true accepts the change.
                String newAddress = (String) newValue;
                addressPreference.setText(
                    newAddress);
                addressPreference.setSummary(newAddress);
                return true;
            }
        });
        namePreference = (EditTextPreference) findPreference("identity_name");
        namePreference.setSummary(s.getString("account_alias_name_summary",
                                      R.string.account_alias_name_summary));
        // Starts with an empty name in the formatted title; the listener below reformats it with
        // each entered name.
        namePreference.setTitle(s.getFormattedString("account_alias_name_title",
                                    R.string.account_alias_name_title,
                                    ""));
		
        namePreference.setDialogTitle(s.getString("account_alias_name_summary",
                                      R.string.account_alias_name_summary));
        namePreference.setOnPreferenceChangeListener(
        new Preference.OnPreferenceChangeListener()
        {
            @Override
            public boolean onPreferenceChange(Preference preference,
                                              Object newValue)
            {
                String newName = (String) newValue;
                namePreference.setText(
                    newName);
                namePreference.setTitle(s.getFormattedString(
                                            "account_alias_name_title",
                                            R.string.account_alias_name_title,
                                            newName));

                return true;
            }
        });
    }

    @Override public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // The list view's parent takes the theme background colour, which needs the view hierarchy
        // to exist, so this runs here rather than in onCreate.
        View parent = (View)getListView().getParent();
        parent.setBackgroundColor(ThemeManager.getSettings().backgroundColor);
    }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
{
	// Only delegates to the superclass layout.
	View view = super.onCreateView(inflater, container, savedInstanceState);

	return view;	
}
}

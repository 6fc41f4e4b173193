/*
 * Opens tabbed screens for picking contacts and for building and managing groups, each started
 * through GenericTabActivity with a list of FragmentInfo tabs. openContactsForResult first checks
 * whether the UI is initialized. If it is not, it opens a separate contacts screen instead of the
 * tab screen. openGroupTabs feeds a FilteredContacts source into the group-creation tab. When
 * server services are on, it also adds a management tab that loads groups through
 * AccountGroupCallbacks, which turns a JSON reply into EngineGroup items.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.belroria.blue.Blue;
import com.belroria.blue.BluePreferences;
import com.belroria.blue.R;
import com.belroria.blue.activity.GenericActivity.GenericTabActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ContactsLauncher {
    public static void openContacts(Activity activity, boolean readOnly) {
        // Passing -1 makes the launch a plain startActivity with no result expected.
        openContactsForResult(activity, readOnly, -1);
    }

    public static void openContactsForResult(final Activity activity, boolean readOnly, int code) {
        // On this path no tabs are built and the request code is ignored. If contacts are not
        // ready yet, preparation and opening are posted to the main looper 100 ms later. Otherwise
        // the contacts screen opens at once.
        if (!UiUtils.isInitialized(activity)) {
            if (!UiUtils.isReadyForContacts(activity)) {
                new Handler(Looper.getMainLooper()).postDelayed(() -> {
                    UiUtils.prepareContacts(activity);
                    UiUtils.openContactsScreen(activity);
                }, 100);
            } else {
                UiUtils.openContactsScreen(activity);
            }
            return;
        }

        final StringResolver strings = StringResolver.getInstance();
        final ArrayList<FragmentInfo> fragments = new ArrayList<>();

        fragments.add(new FragmentInfo(
                ContactsFragment.class,
                ContactsArguments.build(activity),
                strings.getString("names_and_avatars_tab_contacts", R.string.names_and_avatars_tab_contacts)));

        final TabOptions defaultTab = new TabOptions(0, 1);

        // Any code of 0 or more asks for a result; any negative code starts the screen without
        // one.
        if (code > -1) {
            activity.startActivityForResult(GenericTabActivity.createIntent(activity, fragments, "", null, defaultTab, false), code);
        } else {
            activity.startActivity(GenericTabActivity.createIntent(activity, fragments, "", null, defaultTab, false));
        }
    }

    /**
     * The account must be non-null, because its infra id, name and uuid are read right away. The
     * group-creation tab is always present. The screen is always started for a result with
     * requestCode, and title is passed both as the screen title and as lastGroupName.
     */
    public static void openGroupTabs(final Activity activity, final List<DisplayItem> infos, final List<AccountGroup> groups, final int requestCode, final String title, MailAccount account) {
        final String institutionId = account.getInfraAccountId();
        final String accountName = account.getAccountName();

        final ContactsLoader source = new FilteredContacts(institutionId, accountName);

        final ColorScheme umColors = Blue.getUMColors();
        final Bundle arguments = CreateNewGroupFragment.createArguments(umColors,
                infos,
                source,
                emptyInfo(),
                R.drawable.common_full_open_on_phone);
        // These entries go into the same bundle that CreateNewGroupFragment receives, after
        // createArguments has built it.
        arguments.putString("lastGroupName", title);
        arguments.putString("account_uuid", account.getUuid());

        final StringResolver strings = StringResolver.getInstance();
        final ArrayList<FragmentInfo> fragments = new ArrayList<>();

        fragments.add(new FragmentInfo(CreateNewGroupFragment.class,
                arguments,
                strings.getString("names_and_avatars_tab_contacts", R.string.names_and_avatars_tab_contacts)));

        // The management tab is added only when server services are enabled; otherwise the screen
        // has a single tab.
        if (Blue.isEnableServerServices()) {
            final Bundle gmArguments = GroupManagementFragment.buildArguments(umColors,
                    "",
                    "",
                    "",
                    groups,
                    account.getUuid(),
                    1,
                    1,
                    new AccountGroupCallbacks(account.getUuid()),
                    false,
                    "",
                    "",
                    "",
                    "",
                    "",
                    "");

            fragments.add(new FragmentInfo(GroupManagementFragment.class,
                    gmArguments,
                    strings.getString("group_management_tab_title", R.string.group_management_tab_title)));
        }

        AnalyticsLogger.trackGroupTabs();

        activity.startActivityForResult(GenericTabActivity.createIntent(activity, fragments, title
                , null, new GroupTabsConfig(), true), requestCode);
    }


    /**
     * Builds a ContactData in which every one of the constructor's string arguments is empty.
     */
    public static ContactData emptyInfo() {
        return new ContactData("", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "");
    }


    /**
     * Supplies the contact list for the group-creation tab.
     */
    public static final class FilteredContacts implements ContactsLoader {
        public FilteredContacts(final String identity, final String name) {

        }

        @Override
        public List<DisplayItem> query(final Context context, boolean selectedContactsOnly) {
            List<AbstractThread> recipients = RecipientLoader.getRecipients(context, true);

            List<DisplayItem> res = new ArrayList<DisplayItem>();
            for (AbstractThread ab : recipients) {
                if (ab.isContactable() && !ab.isExcluded()) {
                    res.add(ab);
                }
            }
            return res;
        }
    }


    /**
     * The groups of an account as the engine keeps them; group selection does nothing.
     */
    public static final class AccountGroupCallbacks implements ContactCallbacks {
        public final String accountUuid;

        public AccountGroupCallbacks(String accountUuid) {
            this.accountUuid = accountUuid;
        }

        @Override
        public void onGroupSelected(AccountGroup group, Activity activity) {
        }

        @Override
        public List<AccountGroup> loadGroups(Context context) {
            List<AccountGroup> groups = new ArrayList<AccountGroup>();
            MailAccount account = BluePreferences.getPreferences(context).getAccount(accountUuid);
            ApiResponse2 response = InfraBridge.getAllGroupsForAccount(account != null ? account.getInfraAccountId() : null);
            try {
                // If parsing fails part-way, the groups already added are kept and returned.
                JSONArray list = new JSONObject(response.body).getJSONArray("groups");
                for (int i = 0; i < list.length(); i++) {
                    groups.add(new EngineGroup(list.getJSONObject(i)));
                }
            } catch (Exception e) {
                // No answer or an error lists no groups.
            }
            return groups;
        }
    }

    /**
     * A group the engine keeps: its name and its members' addresses.
     */
    public static final class EngineGroup extends AbstractThread implements AccountGroup {
        /**
         * Throws JSONException when "name" or "members" is missing. The id is the hash code of the
         * "id" string, and hash codes can coincide, so two groups may share an id.
         */
        public EngineGroup(JSONObject group) throws JSONException {
            super(Type.GROUP);
            setDisplayName(group.getString("name"));
            id = group.optString("id").hashCode();
            JSONArray members = group.getJSONArray("members");
            for (int i = 0; i < members.length(); i++) {
                AbstractThread member = new AbstractThread(Type.EMAIL);
                // Each member string becomes an email thread holding that string as its only
                // address.
                member.setAddresses(new Address[] { new Address(members.getString(i), null) });
                linkedThreads.add(member);
            }
        }

        @Override
        public boolean isUnified() {
            return false;
        }

        @Override
        public List<DisplayItem> getChildren() {
            // Returns a new list, so callers can change it without touching linkedThreads.
            return new ArrayList<DisplayItem>(linkedThreads);
        }
    }
}

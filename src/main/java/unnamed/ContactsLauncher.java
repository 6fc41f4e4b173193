package unnamed;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.belroria.blue.Blue;
import com.belroria.blue.R;
import com.belroria.blue.activity.GenericActivity.GenericTabActivity;

import java.util.ArrayList;
import java.util.List;

public final class ContactsLauncher {
    /**
     * Passes -1, so the screen is started without expecting a result.
     */
    public static void openContacts(Activity activity, boolean readOnly) {
        openContactsForResult(activity, readOnly, -1);
    }

    /**
     * Until UI setup is done, only the plain contacts screen opens and no tabs are built. When it
     * is not ready yet, it is prepared and opened after a 100 ms delay on the main thread. Any
     * negative code starts the screen without a result.
     */
    public static void openContactsForResult(final Activity activity, boolean readOnly, int code) {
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

        if (code > -1) {
            activity.startActivityForResult(GenericTabActivity.createIntent(activity, fragments, "", null, defaultTab, false), code);
        } else {
            activity.startActivity(GenericTabActivity.createIntent(activity, fragments, "", null, defaultTab, false));
        }
    }

    /**
     * The contacts tab always comes first. The group management tab is added only when server
     * services are enabled.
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

        final StringResolver strings = StringResolver.getInstance();
        final ArrayList<FragmentInfo> fragments = new ArrayList<>();

        fragments.add(new FragmentInfo(CreateNewGroupFragment.class,
                arguments,
                strings.getString("names_and_avatars_tab_contacts", R.string.names_and_avatars_tab_contacts)));

        if (Blue.isEnableServerServices()) {
            final Bundle gmArguments = GroupManagementFragment.buildArguments(umColors,
                    "",
                    "",
                    "",
                    groups,
                    "",
                    1,
                    1,
                    new EmptyCallbacks(),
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
     * Contact data with every field empty, used as the blank entry.
     */
    public static ContactData emptyInfo() {
        return new ContactData("", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "");
    }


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
     * Group selection does nothing, and loadGroups returns a new empty list on each call.
     */
    public static final class EmptyCallbacks implements ContactCallbacks {
        public EmptyCallbacks() {
        }

        @Override
        public void onGroupSelected(AccountGroup group, Activity activity) {
        }

        @Override
        public List<AccountGroup> loadGroups(Context context) {
            return new ArrayList<AccountGroup>();
        }
    }
}

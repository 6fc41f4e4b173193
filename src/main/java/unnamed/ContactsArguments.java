package unnamed;

import android.app.Activity;
import android.os.Bundle;

import com.belroria.blue.BluePreferences;

/**
 * The arguments of the contacts tab: the uuid of the account whose contacts it opens with (the
 * account in use, or the unified account when there is none).
 */
public final class ContactsArguments {
    public static final String ACCOUNT_UUID = "account_uuid";
    public static final String UNIFIED = "unified";

    public ContactsArguments() {
    }

    public static Bundle build(Activity activity) {
        MailAccount account = BluePreferences.getPreferences(activity).getActiveAccount();
        Bundle args = new Bundle();
        args.putString(ACCOUNT_UUID, account != null ? account.getUuid() : UNIFIED);
        return args;
    }

    /** The account uuid in the arguments; the unified account when none is named. */
    public static String getAccountUuid(Bundle args) {
        String uuid = args != null ? args.getString(ACCOUNT_UUID) : null;
        return uuid != null ? uuid : UNIFIED;
    }
}

package unnamed;

import android.os.Bundle;

/**
 * Makes the "do not disturb" settings page of an account.
 */
public class DoNotDisturbSettingsFactory {

    public static DoNotDisturbSettingsFragment newInstance(String accountUuid) {
        DoNotDisturbSettingsFragment fragment = new DoNotDisturbSettingsFragment();
        Bundle arguments = new Bundle();
        arguments.putString("ACCOUNT", accountUuid);
        fragment.setArguments(arguments);
        return fragment;
    }
}

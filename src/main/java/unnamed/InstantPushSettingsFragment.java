/*
 * Settings screen for one account's instant push options, built from a preferences XML and driven
 * by an AccountFetchSettings presenter. newInstanceWithFlags packs the account key and two flags
 * into the fragment arguments, and onCreate reads them back to build the presenter, which may then
 * reset to push or be told it is visible. isReady and prepare save through the presenter only when
 * proxy push is not disabled. When it is disabled, isReady instead shows a confirmation dialog
 * whose action reruns isReady and posts a SettingsChangedEvent. isReady returns false on every
 * path.
 */
package unnamed;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import com.belroria.blue.Blue;
import com.belroria.blue.BluePreferences;

import org.greenrobot.eventbus.EventBus;

public class InstantPushSettingsFragment extends AbstractSyncTask {
    public AccountFetchSettings presenter;

    public static InstantPushSettingsFragment newInstance(String mAccount) {
        return newInstanceWithFlags(mAccount, false, false);
    }

    public static InstantPushSettingsFragment newInstanceWithFlags(String mAccount, boolean switchToPush,
                                                                   boolean shouldGoBackAfterResultCode) {
        InstantPushSettingsFragment fragment = new InstantPushSettingsFragment();

        Bundle args = new Bundle();
        // These keys must match the ones onCreate reads; changing only one side makes onCreate get
        // null or false.
        args.putString("ACCOUNT", mAccount);
        args.putBoolean("SWITCH_PUSH", switchToPush);
        args.putBoolean("GOOGLE_HAS_CODE", shouldGoBackAfterResultCode);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public boolean isReady() {
        if (presenter != null) {
            if (presenter.isProxyPushDisabled()) {
                // Ask the user first, then retry and notify listeners
                if (getActivity() != null) {
                    UiUtils.showConfirmDialog(getActivity(), new Runnable() {
                        @Override
                        public void run() {
                            isReady();
                            EventBus.getDefault().post(new SettingsChangedEvent());
                        }
                    }, null);
                }
            } else {
                // The retry flag is set and global state is written through a shared preferences
                // editor before the presenter saves its own settings; commit writes synchronously.
                Blue.setRetryDeviceUpdateSettings(true);
                SharedPreferences.Editor editor = BluePreferences.getPreferences(getActivity()).getSharedPreferences().edit();
                Blue.save(editor);
                editor.commit();
                presenter.saveSettings();
            }
        }
        return false;
    }

    @Override
    public void prepare() {
        if (presenter != null) {
            if (!presenter.isProxyPushDisabled()) {
                presenter.saveSettings();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(com.belroria.blue.R.xml.notifications_settings_instant_push_v3);
        Bundle args = getArguments();
        String mAccount = args.getString("ACCOUNT");
        boolean switchToPush = args.getBoolean("SWITCH_PUSH");
        boolean shouldGoBackAfterResultCode = args.getBoolean("GOOGLE_HAS_CODE");

        BluePreferences bluePreferences = BluePreferences.getPreferences(getActivity());
        // The presenter is created only after the preferences XML is loaded, because it is handed
        // getPreferenceScreen(). isReady and prepare do nothing while it is still null.
        presenter = new AccountFetchSettings(getActivity(), getPreferenceScreen(), bluePreferences.getAccount(mAccount));
        presenter.onFragmentAttached(this);

        if (switchToPush) {
            // The flags from the arguments are applied after onFragmentAttached, so the presenter
            // already knows this fragment when it resets or changes visibility.
            presenter.resetToPush();
        }

        if (shouldGoBackAfterResultCode) {
            presenter.onVisibilityChanged(true);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ThemeSettings themeSettings = ThemeSettings.getInstance();
        // The fragment's root view itself gets the theme background colour.
        View bottomOptions = view;
        bottomOptions.setBackgroundColor(themeSettings.backgroundColor);
    }
}

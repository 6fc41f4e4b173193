package unnamed;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import com.belroria.blue.Blue;
import com.belroria.blue.BluePreferences;

public class InstantPushSettingsFragment extends AbstractSyncTask {
    public AccountFetchSettings presenter;

    public static InstantPushSettingsFragment newInstance(String mAccount) {
        return newInstanceWithFlags(mAccount, false, false);
    }

    public static InstantPushSettingsFragment newInstanceWithFlags(String mAccount, boolean switchToPush,
                                                                   boolean shouldGoBackAfterResultCode) {
        InstantPushSettingsFragment fragment = new InstantPushSettingsFragment();

        Bundle args = new Bundle();
        args.putString("ACCOUNT", mAccount);
        args.putBoolean("SWITCH_PUSH", switchToPush);
        args.putBoolean("GOOGLE_HAS_CODE", shouldGoBackAfterResultCode);
        fragment.Y2(args);

        return fragment;
    }

    @Override
    public boolean isReady() {
        if (presenter != null) {
            if (presenter.isProxyPushDisabled()) {
                // Ask the user first, then retry and notify listeners
                if (Q0() != null) {
                    UiUtils.showConfirmDialog(Q0(), new Runnable() {
                        @Override
                        public void run() {
                            isReady();
                            j00.c().h(new SettingsChangedEvent());
                        }
                    }, null);
                }
            } else {
                Blue.setRetryDeviceUpdateSettings(true);
                SharedPreferences.Editor editor = BluePreferences.getPreferences(Q0()).getSharedPreferences().edit();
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
    public void W1(Bundle savedInstanceState) {
        super.W1(savedInstanceState);
        s3(com.belroria.blue.R.xml.notifications_settings_instant_push_v3);
        Bundle args = Z0();
        String mAccount = args.getString("ACCOUNT");
        boolean switchToPush = args.getBoolean("SWITCH_PUSH");
        boolean shouldGoBackAfterResultCode = args.getBoolean("GOOGLE_HAS_CODE");

        BluePreferences bluePreferences = BluePreferences.getPreferences(Q0());
        presenter = new AccountFetchSettings(Q0(), y3(), bluePreferences.getAccount(mAccount));
        presenter.onFragmentAttached(this);

        if (switchToPush) {
            presenter.resetToPush();
        }

        if (shouldGoBackAfterResultCode) {
            presenter.onVisibilityChanged(true);
        }
    }

    @Override
    public void u2(View view, Bundle savedInstanceState) {
        super.u2(view, savedInstanceState);
        ThemeSettings themeSettings = ThemeSettings.getInstance();
        View bottomOptions = view;
        bottomOptions.setBackgroundColor(themeSettings.backgroundColor);
    }
}

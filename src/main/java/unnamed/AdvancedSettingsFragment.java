/*
 * Shows the advanced notification settings for one account from an XML preference resource.
 * onCreate looks up the account by the UUID that newInstance stored under "ACCOUNT" and builds an
 * AdvancedSettingsController on the preference screen; saving and enabling are handed to that
 * presenter.
 */
package unnamed;

import android.os.Bundle;
import android.view.View;

import com.belroria.blue.BluePreferences;
import com.belroria.blue.R;

public class AdvancedSettingsFragment extends AbstractSyncTask {
  public AdvancedSettingsController presenter;

  public static AdvancedSettingsFragment newInstance(String accountUuid) {
    AdvancedSettingsFragment fragment = new AdvancedSettingsFragment();
    Bundle arguments = new Bundle();
    arguments.putString("ACCOUNT", accountUuid);
    fragment.setArguments(arguments);
    return fragment;
  }

  @Override
  public boolean isReady() {
    // Saves through the presenter and returns false in every case, so callers never see this task
    // as ready.
    presenter.save();
    return false;
  }

  @Override
  public void prepare() {
    // The presenter is null until onCreate runs, so here and in setEnabledState the call is
    // skipped before then.
    if (presenter != null) {
      presenter.save();
    }
  }

  public void setEnabledState(boolean enabled) {
    if (presenter != null) {
      presenter.setEnabled(enabled);
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    addPreferencesFromResource(R.xml.notifications_settings_advanced);
    Bundle args = getArguments();
    String accountUuid = args.getString("ACCOUNT");
    presenter = new AdvancedSettingsController(getPreferenceScreen(), BluePreferences.getPreferences(getContext()).getAccount(accountUuid),
        getContext());
    getPreferenceScreen().setTitle(StringResolver.getInstance().getString("advanced_category", R.string.advanced_category));
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Paints the root view with the theme's background color once the superclass has built it.
    view.setBackgroundColor(ThemeManager.getInstance().backgroundColor);
  }
}

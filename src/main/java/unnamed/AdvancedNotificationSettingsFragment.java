/*
 * Builds the advanced notification settings screen from its preference XML and creates an
 * AdvancedHelper for the account in onCreate; isReady and prepare copy the helper's enabled state
 * into the flag that isAdvancedEnabled returns.
 */
package unnamed;

import android.os.Bundle;
import android.view.View;

import com.belroria.blue.R;

public class AdvancedNotificationSettingsFragment extends AbstractSyncTask{
  private AdvancedHelper advancedHelper;
  private boolean advancedEnabled = false;

  @Override
  public boolean isReady() {
    this.advancedEnabled = this.advancedHelper.isEnabled();
    // Refreshes the cached flag as a side effect, but reports false whatever the helper says.
    return false;
  }

  @Override
  public void prepare() {
    // The helper exists only after onCreate, so an earlier call leaves the flag unchanged.
    if (this.advancedHelper != null) {
      this.advancedEnabled = this.advancedHelper.isEnabled();
    }
  }

  public boolean isAdvancedEnabled() {
    return this.advancedEnabled;
  }

  @Override
  public void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    addPreferencesFromResource(R.xml.notifications_settings_global_advanced);

    advancedHelper = new AdvancedHelper(getAccount());
    advancedHelper.attach(this);
  }

  @Override
  public void onViewCreated(final View view, final Bundle savedInstanceState)
  {
    super.onViewCreated(view, savedInstanceState);

    final ThemeSettings settings = ThemeSettings.getInstance();

    view.setBackgroundColor(settings.backgroundColor);
  }
}

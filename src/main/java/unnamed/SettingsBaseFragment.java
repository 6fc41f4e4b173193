package unnamed;

import android.content.Intent;
import android.support.v4.app.ListFragment;

/**
 * Base of the settings pages that show their rows in a list: a support ListFragment whose list
 * stays behind the progress view until the page has filled it and calls setContentShown(true).
 */
public class SettingsBaseFragment extends ListFragment {

    public void setContentShown(boolean shown) {
        setListShown(shown);
    }

    /**
     * Opens a screen from this settings page; nothing opens once the page has left its activity.
     */
    public void startActivityFromSettings(Intent intent) {
        if (isAdded()) {
            startActivity(intent);
        }
    }
}

package unnamed;

/**
 * Runs the advanced notification switches of a settings page. With no account the switches apply
 * to every account. isEnabled tells whether the user changed one, so the page's changes are saved.
 */
public class AdvancedHelper {
    public final MailAccount account;
    public AdvancedSettingsController controller;

    public AdvancedHelper(MailAccount account) {
        this.account = account;
    }

    /**
     * Adds the switches to the page's preference screen.
     */
    public void attach(ActivityResultHandler page) {
        controller = new AdvancedSettingsController(page.getPreferenceScreen(), account, page.getContext());
    }

    public boolean isEnabled() {
        return controller != null && controller.isChanged();
    }

    public void save() {
        if (controller != null) {
            controller.save();
        }
    }
}

package unnamed;

/**
 * What a row of the notification settings list asks its page to open for an account.
 */
public interface NotificationSettingsCallbacks {
    void onEmptySettingsSelected(String accountUuid, String accountEmail);

    void openChannelSettings(String accountUuid, String accountEmail);

    void openPushSettings(String accountUuid, String accountEmail);

    void openDoNotDisturbSettings(String accountUuid, String accountEmail);

    void openAdvancedSettings(String accountUuid, String accountEmail);

    void openVibrationSettings(String accountUuid, String accountEmail);
}

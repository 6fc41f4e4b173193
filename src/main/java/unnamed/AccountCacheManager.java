package unnamed;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationManagerCompat;
import android.text.TextUtils;

import com.belroria.blue.BluePreferences;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps the accounts that the app shows notifications for, and the notification channel of each
 * (Android 8 and later). A channel's sound, vibration and light can't change once it is made, so a
 * change of the account's settings gives the account a new channel (see ChannelActionFactory);
 * the channel id is the account uuid and the account's channel number.
 */
public class AccountCacheManager {
    public static final AccountCacheManager INSTANCE = new AccountCacheManager();

    public final ConcurrentHashMap<String, MailAccount> accounts = new ConcurrentHashMap<String, MailAccount>();

    public static AccountCacheManager getInstance() {
        return INSTANCE;
    }

    public static AccountCacheManager getManager() {
        return INSTANCE;
    }

    public static Context context() {
        return AppContext.getContext();
    }

    public static boolean channelsSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    public static NotificationManager notificationManager() {
        Context context = context();
        return context == null ? null : (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Adds the account and makes sure it has its channel.
     */
    public void register(MailAccount account) {
        addAccount(account);
        if (!hasChannel(getChannelId(account))) {
            createChannel(account);
        }
    }

    public void addAccount(MailAccount account) {
        if (account != null && account.getUuid() != null) {
            accounts.put(account.getUuid(), account);
        }
    }

    /**
     * Drops the account and deletes its channel.
     */
    public void removeAccount(String uuid) {
        MailAccount account = uuid == null ? null : accounts.remove(uuid);
        if (account != null) {
            deleteChannel(getChannelId(account));
        }
    }

    public void remove(MailAccount account) {
        if (account != null) {
            removeAccount(account.getUuid());
        }
    }

    public List<MailAccount> getAccounts() {
        return new ArrayList<MailAccount>(accounts.values());
    }

    public String getAccountKey(MailAccount account) {
        return account == null ? null : account.getUuid();
    }

    public int getAccountNumber(MailAccount account) {
        return account == null ? -1 : account.getAccountNumber();
    }

    public static String getChannelId(MailAccount account) {
        return account == null ? null : account.getUuid() + "_" + account.getEmailNotificationChannelId();
    }

    public static boolean hasChannel(String channelId) {
        NotificationManager manager = notificationManager();
        return channelsSupported() && manager != null && channelId != null && manager.getNotificationChannel(channelId) != null;
    }

    /**
     * Makes the channel of every account of the app that has none yet.
     */
    public static void ensureChannels() {
        if (!channelsSupported() || context() == null) {
            return;
        }
        for (MailAccount account : BluePreferences.getPreferences(context()).getAccounts()) {
            INSTANCE.addAccount(account);
            if (!hasChannel(getChannelId(account))) {
                INSTANCE.createChannel(account);
            }
        }
    }

    /**
     * Makes the account's channel from its new-mail settings: sound, vibration and light.
     */
    public void createChannel(MailAccount account) {
        NotificationManager manager = notificationManager();
        if (!channelsSupported() || manager == null || account == null) {
            return;
        }
        NotificationModeSettings settings = account.getNewMailNotifySettings();
        String name = TextUtils.isEmpty(account.getDescription()) ? account.getEmail() : account.getDescription();
        NotificationChannel channel = new NotificationChannel(getChannelId(account), name == null ? "" : name, NotificationManager.IMPORTANCE_DEFAULT);
        if (settings.isSoundEnabled() && !TextUtils.isEmpty(settings.getSoundUri())) {
            channel.setSound(Uri.parse(settings.getSoundUri()), new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION).build());
        } else {
            channel.setSound(null, null);
        }
        channel.enableVibration(settings.isVibrate());
        if (settings.isVibrate()) {
            channel.setVibrationPattern(NotificationModeSettings.getVibration(settings.getVibratePattern(), settings.getVibrateTimes()));
        }
        channel.enableLights(settings.isLedEnabled());
        channel.setLightColor(settings.getLedColor());
        manager.createNotificationChannel(channel);
        addAccount(account);
    }

    public static void deleteChannel(String channelId) {
        NotificationManager manager = notificationManager();
        if (channelsSupported() && manager != null && channelId != null) {
            manager.deleteNotificationChannel(channelId);
        }
    }

    /**
     * True when no notification of the app is turned off by the user: notifications are on and
     * no account's channel is blocked.
     */
    public static boolean isEmpty() {
        Context context = context();
        if (context == null) {
            return true;
        }
        if (!NotificationManagerCompat.from(context).areNotificationsEnabled()) {
            return false;
        }
        NotificationManager manager = notificationManager();
        if (!channelsSupported() || manager == null) {
            return true;
        }
        for (MailAccount account : INSTANCE.accounts.values()) {
            NotificationChannel channel = manager.getNotificationChannel(getChannelId(account));
            if (channel != null && channel.getImportance() == NotificationManager.IMPORTANCE_NONE) {
                return false;
            }
        }
        return true;
    }

    /**
     * Stores the picked ringtone (none turns the sound off) and gives the account a channel that
     * plays it.
     */
    public static void setRingtone(ChannelActionFactory.ChannelAction action, MailAccount account, Uri ringtone) {
        NotificationModeSettings settings = account.getNewMailNotifySettings();
        settings.setSoundEnabled(ringtone != null);
        settings.setSoundUri(ringtone == null ? null : ringtone.toString());
        action.run();
    }

    /**
     * Takes vibration and light from a channel the user changed in the system settings into the
     * account's settings; a new channel is made when recreate is set, and the account is saved
     * when save is set.
     */
    public static void applyNotificationSettings(boolean vibrate, long[] vibrationPattern, boolean light, int lightColor,
                                                 MailAccount account, boolean recreate, boolean save) {
        NotificationModeSettings settings = account.getNewMailNotifySettings();
        settings.setVibrate(vibrate);
        if (vibrationPattern != null && vibrationPattern.length >= 2) {
            for (int i = 0; i < NotificationModeSettings.VIBRATE_PATTERNS.length; i++) {
                long[] pattern = NotificationModeSettings.VIBRATE_PATTERNS[i];
                if (pattern[0] == vibrationPattern[0] && pattern[1] == vibrationPattern[1]) {
                    settings.setVibratePattern(i);
                    settings.setVibrateTimes(Math.max(1, vibrationPattern.length / 2));
                    break;
                }
            }
        }
        settings.setLedEnabled(light);
        settings.setLedColor(lightColor);
        if (recreate) {
            new ChannelActionFactory().new ChannelAction(account).run();
        } else if (save && context() != null) {
            account.save(BluePreferences.getPreferences(context()));
        }
    }
}

package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import com.belroria.blue.gcm.GcmScheduledRetryReceiver;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

/**
 * Registers the device with the vendor's push service (device messaging on Amazon devices, Google's
 * elsewhere) and hands incoming push messages on to the mail layer. The registration id is kept
 * with the app version it was made under, so an update registers again, and is given to the
 * engine; a failed registration is retried later.
 */
public class PushRegistrationManager {
    public static final String PREFS_NAME = "vendor_push";
    public static final String KEY_REGISTRATION_ID = "registration_id";
    public static final String KEY_APP_VERSION = "app_version";
    public static final String KEY_REQUESTED_AT = "requested_at";
    /** The device messaging class, present only on devices that offer the service. */
    public static final String SERVICE_CLASS = "com.amazon.device.messaging.ADM";
    /** Google's push service, used where device messaging is not offered. */
    public static final String GCM_CLASS = "com.google.android.gms.gcm.GoogleCloudMessaging";
    public static final String VENDOR_GCM = "GCM";

    public final Context context;

    public PushRegistrationManager(Context context) {
        this.context = context == null ? null : context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public boolean isSupported(Context context) {
        if (isAdmSupported(context)) {
            return true;
        }
        try {
            Class.forName(GCM_CLASS);
            return true;
        } catch (ClassNotFoundException | LinkageError e) {
            return false;
        }
    }

    /** True on devices that offer device messaging. */
    public boolean isAdmSupported(Context context) {
        try {
            Class<?> service = Class.forName(SERVICE_CLASS);
            Object messaging = service.getConstructor(Context.class).newInstance(context);
            return Boolean.TRUE.equals(service.getMethod("isSupported").invoke(messaging));
        } catch (Exception | LinkageError e) {
            return false;
        }
    }

    /**
     * True when the device has no registration id yet, or got it under another app version.
     */
    public boolean needsRegistration(Context context) {
        SharedPreferences prefs = prefs(context);
        String id = prefs.getString(KEY_REGISTRATION_ID, "");
        return id.isEmpty() || prefs.getInt(KEY_APP_VERSION, Integer.MIN_VALUE) != appVersion(context);
    }

    /**
     * Asks the service for a registration id; device messaging answers through the push service's
     * onRegistered, Google's service here on a background thread. Either answer comes back as a
     * RegistrationSuccessEvent. Returns false where the request could not be made.
     */
    public boolean register(final Context context) {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        if (!isAdmSupported(context)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The app registers as the sender named by its package.
                        String token = GoogleCloudMessaging.getInstance(context).register(context.getPackageName());
                        EventBus.getDefault().post(new RegistrationSuccessEvent(token, VENDOR_GCM, false));
                    } catch (IOException e) {
                        Logger4.info("[PushRegistrationManager] register failed: %s", e);
                        GcmScheduledRetryReceiver.retryNow(context);
                    }
                }
            }, "push_registration").start();
            return true;
        }
        try {
            Class<?> service = Class.forName(SERVICE_CLASS);
            Object messaging = service.getConstructor(Context.class).newInstance(context);
            service.getMethod("startRegister").invoke(messaging);
            prefs(context).edit().putLong(KEY_REQUESTED_AT, System.currentTimeMillis()).apply();
            return true;
        } catch (Exception e) {
            Logger4.info("[PushRegistrationManager] register failed: %s", e);
            return false;
        }
    }

    /** A token from either service: kept, and handed to the engine. */
    @Subscribe
    public void onRegistrationSuccess(RegistrationSuccessEvent event) {
        onRegistered(context, event.getToken());
        InfraBridge.setDeviceToken(event.getToken());
    }

    /** Device messaging refused the registration (the vendor travels as the event's value). */
    @Subscribe
    public void onRegistrationError(LabeledValue event) {
        if ("ADM".equals(event.value)) {
            GcmScheduledRetryReceiver.retryNow(context);
        }
    }

    /**
     * Keeps the id the service gave, with the app version it was made under.
     */
    public void onRegistered(Context context, String registrationId) {
        prefs(context).edit()
                .putString(KEY_REGISTRATION_ID, registrationId == null ? "" : registrationId)
                .putInt(KEY_APP_VERSION, appVersion(context))
                .apply();
    }

    /**
     * A push message: its "mail" extra (JSON) is handed to the mail layer for the account named by
     * its "accountId" extra. A message without mail data is a system message, shown from its
     * subject and text.
     */
    public static void handleMessage(Bundle extras, Context context) {
        if (extras == null) {
            return;
        }
        String mail = extras.getString("mail");
        if (mail == null) {
            try {
                NotificationMessage.fromBundle(extras).showNotification(context);
            } catch (BundleParseException | MessagingException e) {
                Logger4.info("[PushRegistrationManager] unreadable system message: %s", e);
            }
            return;
        }
        Object account = extras.get("accountId");
        int accountId;
        try {
            accountId = account == null ? 0 : Integer.parseInt(account.toString());
        } catch (NumberFormatException e) {
            accountId = 0;
        }
        try {
            InfraBridge.handlePushNotification(new JSONObject(mail), accountId);
        } catch (JSONException e) {
            Logger4.info("[PushRegistrationManager] unreadable push message: %s", e);
        }
    }

    public SharedPreferences prefs(Context context) {
        Context c = context != null ? context : this.context;
        return c.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static int appVersion(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionCode;
        } catch (Exception e) {
            return 0;
        }
    }
}

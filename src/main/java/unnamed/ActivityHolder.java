package unnamed;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Knows the activity the user sees (once registered with the application) and keeps the in-app
 * messages that the lists show at their top, the most important first. A message whose time to
 * live has passed is dropped; a snoozed message leaves and comes back after the snooze time.
 */
public class ActivityHolder implements Application.ActivityLifecycleCallbacks {
    public static final ActivityHolder INSTANCE = new ActivityHolder();

    public WeakReference<Activity> currentActivity;
    public final List<InAppMessage> messages = new ArrayList<InAppMessage>();
    public final Handler handler = new Handler(Looper.getMainLooper());

    public static ActivityHolder getInstance() {
        return INSTANCE;
    }

    /**
     * Makes the holder follow the activities of the application.
     */
    public static void register(Application application) {
        application.registerActivityLifecycleCallbacks(INSTANCE);
    }

    /** The activity in front; null before any activity was resumed. */
    public WeakReference<Activity> getCurrentActivity() {
        return currentActivity;
    }

    public void setCurrentActivity(Activity activity) {
        currentActivity = activity == null ? null : new WeakReference<Activity>(activity);
    }

    /**
     * The message to show now: the first by type among those still alive; null when none.
     */
    public synchronized InAppMessage getCurrentMessage() {
        dropExpired(System.currentTimeMillis());
        return messages.isEmpty() ? null : messages.get(0);
    }

    /** How many messages are still alive, the one shown now included. */
    public synchronized int getMessageCount() {
        dropExpired(System.currentTimeMillis());
        return messages.size();
    }

    /**
     * Drops the message at the head, which was just handled, and returns the one to show next;
     * null when none is left.
     */
    public synchronized InAppMessage nextMessage() {
        if (!messages.isEmpty()) {
            messages.remove(0);
        }
        dropExpired(System.currentTimeMillis());
        return messages.isEmpty() ? null : messages.get(0);
    }

    public synchronized List<InAppMessage> getMessages() {
        dropExpired(System.currentTimeMillis());
        return new ArrayList<InAppMessage>(messages);
    }

    public synchronized InAppMessage findMessage(String identifier) {
        for (InAppMessage message : messages) {
            if (message.getIdentifier() != null && message.getIdentifier().equals(identifier)) {
                return message;
            }
        }
        return null;
    }

    public synchronized void addMessage(InAppMessage message) {
        messages.remove(message);
        messages.add(message);
        Collections.sort(messages);
    }

    public synchronized boolean removeMessage(InAppMessage message) {
        return messages.remove(message);
    }

    /** Removes the message filed under the tag, if any. */
    public synchronized void removeNotification(String tag) {
        InAppMessage message = findMessage(tag);
        if (message != null) {
            messages.remove(message);
        }
    }

    /**
     * Adds a message under the tag with up to three buttons. A persistent message can't be
     * dismissed. ttl is in milliseconds, 0 for no limit. A button's snooze action snoozes this
     * message.
     */
    public void addNotification(String tag, String text, String subject, String mainButtonText, String secondaryButtonText,
                                String thirdButtonText, int type, boolean persistent, Runnable cancelAction, Runnable mainAction,
                                Runnable secondaryAction, Runnable thirdAction, int mainButtonColor, int secondaryButtonColor,
                                int thirdButtonColor, long ttl, long creationTime) {
        InAppMessage message = new InAppMessage(tag, text, subject, mainButtonText, secondaryButtonText, thirdButtonText, type,
                !persistent, cancelAction, mainAction, secondaryAction, thirdAction, mainButtonColor, secondaryButtonColor,
                thirdButtonColor, null, ttl, creationTime);
        for (Runnable action : new Runnable[]{mainAction, secondaryAction, thirdAction}) {
            if (action instanceof NotificationActions.NotificationAction) {
                ((NotificationActions.NotificationAction) action).snoozeTarget = message;
            }
        }
        addMessage(message);
    }

    /**
     * Takes the message away for snoozeMillis milliseconds, then shows it again. The list may
     * already have moved on to the next message (nextMessage), so the message comes back either
     * way.
     */
    public void snooze(final InAppMessage message, long snoozeMillis) {
        removeMessage(message);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                addMessage(message);
            }
        }, snoozeMillis);
    }

    public synchronized void dropExpired(long now) {
        for (int i = messages.size() - 1; i >= 0; i--) {
            InAppMessage message = messages.get(i);
            if (message.getTtl() > 0 && message.getCreationTime() + message.getTtl() < now) {
                messages.remove(i);
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        setCurrentActivity(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (currentActivity != null && currentActivity.get() == activity) {
            currentActivity = null;
        }
    }
}

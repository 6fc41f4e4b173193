package unnamed;

import android.app.Activity;
import android.content.Context;
import android.text.format.DateUtils;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Keeps the profile updates the notification center shows (by id, newest first) and the hooks
 * its rows call: the time formatter, the item handler (icons, read and update notices) and the
 * controller that refreshes a contact. The host may replace the hooks with its own.
 */
public class DisplayHelper {

    public interface TimeFormatter {
        void bind(TextView view, long timeMillis);
    }

    public interface Controller {
        void update(Activity activity, String title, String email, String key);
    }

    public interface ItemHandler {
        void loadIcon(ImageView view, String email, String account, Activity activity, int color);

        void notifyRead(Context context, String title, long timestamp, String text, String email, String type,
                        String contactUid, boolean wasUnread, String label, String key);

        void notifyUpdate(Context context, String title, String email, String key);
    }

    public static DisplayHelper instance;

    public final Context context;
    /** Loads and changes run here, one at a time, off the main thread. */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    public final List<ProfileUpdate> notifications = new ArrayList<>();
    public TimeFormatter timeFormatter;
    public Controller controller;
    public ItemHandler itemHandler;

    public DisplayHelper(Context context) {
        this.context = context;
        this.timeFormatter = new TimeFormatter() {
            @Override
            public void bind(TextView view, long timeMillis) {
                // The row shows its own short time; the full date and time are read out instead.
                view.setContentDescription(DateUtils.formatDateTime(view.getContext(), timeMillis,
                        DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_YEAR));
            }
        };
        this.itemHandler = new ItemHandler() {
            @Override
            public void loadIcon(ImageView view, String email, String account, Activity activity, int color) {
                if (email != null) {
                    ContactImageLoader.getInstance(view.getContext()).loadAvatar(new Address(email), view);
                }
            }

            @Override
            public void notifyRead(Context context, String title, long timestamp, String text, String email, String type,
                                   String contactUid, boolean wasUnread, String label, String key) {
                if (wasUnread) {
                    EventLogger.getInstance().log("profile_update_read", type + " " + key);
                }
            }

            @Override
            public void notifyUpdate(Context context, String title, String email, String key) {
                EventLogger.getInstance().log("profile_update_opened", key);
            }
        };
        this.controller = new Controller() {
            @Override
            public void update(Activity activity, String title, String email, String key) {
                EventLogger.getInstance().log("contact_update_opened", key);
            }
        };
    }

    public static synchronized DisplayHelper getInstance(Context context) {
        if (instance == null) {
            instance = new DisplayHelper(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
        return instance;
    }

    public TimeFormatter getTimeFormatter() {
        return timeFormatter;
    }

    public Controller getController() {
        return controller;
    }

    public ItemHandler getItemHandler() {
        return itemHandler;
    }

    public void setTimeFormatter(TimeFormatter timeFormatter) {
        this.timeFormatter = timeFormatter;
    }

    public void setController(Controller controller) {
        this.controller = controller;
    }

    public void setItemHandler(ItemHandler itemHandler) {
        this.itemHandler = itemHandler;
    }

    /**
     * Adds an update, or replaces the one with the same id, keeping the newest first.
     */
    public synchronized void addNotification(ProfileUpdate update) {
        removeNotification(update.getId());
        int i = 0;
        while (i < notifications.size() && notifications.get(i).getLastSeen() >= update.getLastSeen()) {
            i++;
        }
        notifications.add(i, update);
    }

    public synchronized void removeNotification(long id) {
        Iterator<ProfileUpdate> it = notifications.iterator();
        while (it.hasNext()) {
            if (it.next().getId() == id) {
                it.remove();
            }
        }
    }

    public synchronized void markRead(long id) {
        for (ProfileUpdate update : notifications) {
            if (update.getId() == id) {
                update.read = true;
            }
        }
    }

    /**
     * Up to maxCount updates (all when maxCount is 0 or less), newest first: only the account's
     * when an account is given, only unread ones when onlyUnread is set. onlyVisible leaves out
     * updates of an unknown kind (no type).
     */
    public synchronized List<ProfileUpdate> fetchNotifications(int maxCount, String account, boolean onlyUnread,
                                                               boolean onlyVisible, Activity activity) {
        List<ProfileUpdate> result = new ArrayList<>();
        for (ProfileUpdate update : notifications) {
            if (maxCount > 0 && result.size() >= maxCount) {
                break;
            }
            if (account != null && !account.isEmpty() && !account.equals(update.account)) {
                continue;
            }
            if (onlyUnread && update.isRead()) {
                continue;
            }
            if (onlyVisible && update.getType() == null) {
                continue;
            }
            if (activity != null) {
                update.activity = activity;
            }
            result.add(update);
        }
        return result;
    }
}

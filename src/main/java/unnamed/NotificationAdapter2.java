package unnamed;

import android.app.Activity;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belroria.blue.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Notification rows, newest first, with a filled dot for unread and a ring for read.
 */
public class NotificationAdapter2 extends ArrayAdapter  {
    public LayoutInflater inflater;


    public SimpleDateFormat dateFormat = null;
    /**
     * Each inflated row gets its own id, and a recycled row keeps it.
     */
    public AtomicInteger idCounter = new AtomicInteger(0);
    public Activity activity;
    public List<ProfileUpdate> notifications;  public final Object lock = new Object();
    public ColorScheme theme;
    public GradientDrawable unreadDrawable;
    public GradientDrawable readDrawable;
    public String timeZoneName;
    public Drawable avatarPlaceholder;

    public static class ViewHolder {
        public ImageView avatar;
        public TextView title;
        public TextView timeStamp;
        public ProfileUpdate item;
        public ImageView readStatus;
        public int itemId;
    }

    public NotificationAdapter2(Activity activity, List<ProfileUpdate> notifications, ColorScheme theme, String timeZoneName, int avatarPlaceholder) {
        super(activity, R.layout.row_notification_center, notifications);
        this.activity = activity;
        this.theme = theme;
        this.notifications = notifications;
        this.timeZoneName = timeZoneName;
        inflater = LayoutInflater.from(activity);

        unreadDrawable = new GradientDrawable();
        unreadDrawable.setShape(GradientDrawable.OVAL);
        unreadDrawable.setColor(theme.getAccentColor());

        readDrawable = new GradientDrawable();
        readDrawable.setShape(GradientDrawable.OVAL);
        // A transparent fill with a 4-pixel accent stroke draws a ring, while the unread drawable
        // is a filled accent dot.
        readDrawable.setColor(0x00000000);
        readDrawable.setStroke(
                4,
                theme.getAccentColor());

        // Zero means no placeholder, so rows keep whatever image bindImage sets.
        if(0 != avatarPlaceholder)
            this.avatarPlaceholder = DrawableUtils.getTintedDrawable(
                    activity, avatarPlaceholder, theme.getAccentColor());
    }

    @Override
    public void add(Object object) {
        synchronized (lock) {
            if (notifications != null) {
                // The new item goes into a copy, which is sorted and then swapped in whole, so
                // readers never see a half-sorted list.
                List<ProfileUpdate> list = new ArrayList<>(notifications);
                list.add(0, (ProfileUpdate)object);
                Collections.sort(list, new Comparator<ProfileUpdate>() {
                    @Override
                    public int compare(ProfileUpdate o1, ProfileUpdate o2) {
                        Long time1 = o1.getLastSeen();
                        Long time2 = o2.getLastSeen();
                        // Descending by getLastSeen. A null getLastSeen throws here.
                        return -time1.compareTo(time2); // negative for latest first
                    }
                });
                notifications = new ArrayList<>(list);
            }
        }
        // Notified outside the lock.
        notifyDataSetChanged();
    }

    public final String formatTimestamp(long messageTime) {
        long diff = System.currentTimeMillis() - messageTime;

        // Whole weeks elapsed: 1000*60*60*24*7 = 604,800,000 ms, which still fits in an int. One
        // week or more switches to the month-day format.
        int days = (int)(diff / (1000 * 60 * 60 * 24 * 7));
        if(days >= 1) {
            dateFormat = new SimpleDateFormat("MMM dd '" + timeZoneName + "' HH:mm a");
        }
        else {
            dateFormat = new SimpleDateFormat("E MM '" + timeZoneName + "' HH:mm a");
        }

        return dateFormat.format(messageTime);
    }

    @Override
    public void clear() {
        super.clear();
        notifications.clear();
    }

    public void detach() {
        activity = null;
    }

    public Drawable getReadDrawable() {
        return readDrawable;
    }

    public void applyTextStyle(ViewHolder holder) {

        holder.title.setTextColor(theme.getTextColor());
        holder.title.setTypeface(Typeface.DEFAULT_BOLD);
        holder.timeStamp.setTextColor(theme.getTextColor());
    }

    @Override
    public int getCount() {
        return notifications.size();
    }

    @Override
    public View getView(int pos, View view, ViewGroup parent) {

        ViewHolder holder;
        if (view == null) {
            view = inflater.inflate(R.layout.row_notification_center, parent, false);
            holder = new ViewHolder();
            holder.avatar = (ImageView) view.findViewById(ViewIds.notificationCenter_imageAvatar);
            holder.title = (TextView) view.findViewById(ViewIds.notificationCenter_title);
            holder.timeStamp = (TextView) view.findViewById(ViewIds.notificationCenter_timeStamp);
            holder.readStatus = (ImageView) view.findViewById(ViewIds.notification_read_status);
            // Assigned only at inflation.
            holder.itemId = this.idCounter.getAndIncrement();
            applyTextStyle(holder);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        final ProfileUpdate item = notifications.get(pos);
        holder.item = item;
        holder.title.setText(item.getSender());
        holder.timeStamp.setText(formatTimestamp(item.getLastSeen()));

        DisplayHelper.getInstance(activity).getTimeFormatter().bind(
                holder.timeStamp, item.getLastSeen());

        // Typeface is set on every bind because recycled rows carry the previous item's style.
        if(item.isRead()) {
            holder.readStatus.setImageDrawable(readDrawable);
            holder.title.setTypeface(null, Typeface.NORMAL);
        } else {
            holder.readStatus.setImageDrawable(unreadDrawable);
            holder.title.setTypeface(null, Typeface.BOLD);
        }

        // A fresh listener captures this row's current item.
        holder.avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                item.markReadAndUpdate(activity);
            }
        });

        if(null != avatarPlaceholder)
            holder.avatar.setImageDrawable(avatarPlaceholder);

        // The row id is passed with the image request for this item.
        item.bindImage(activity, holder.avatar, holder.itemId);
        return(view);
    }

}

package unnamed;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belroria.blue.Blue;
import com.belroria.blue.R;

import java.util.Calendar;

/**
 * Grid of snooze choices. Whatever getActivity() returns must implement LaterOptionListener, or the casts
 * in onClick and onDateSet throw ClassCastException.
 */
public class LaterOptionsFragment extends Fragment implements View.OnClickListener, DatePickerFragment.OnDateSetListener {

    public int position;
    public long messageId;
    public String accountUuid;
    public Calendar selectedTime;
    public String selectedLabel;
    public boolean showSomeday = true, isSnoozeSwipe = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        position = args.getInt("position");
        messageId = args.getLong("messageId");
        accountUuid = args.getString("accountUuid");
        showSomeday = args.getBoolean("showSomeday", true);
        isSnoozeSwipe = args.getBoolean("isSnoozeSwipe", true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.later_options, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
    }

    public long getMessageId() {
        return messageId;
    }

    public int getPosition() {
        return position;
    }

    public String getAccountUuid() {
        return accountUuid;
    }

    public Calendar getSelectedTime() {
        return selectedTime;
    }

    public String getSelectedLabel() {
        return selectedLabel;
    }

    @Override
    public void onDateSet(Calendar time) {
        selectedTime = time;
        LaterOptionListener activity = (LaterOptionListener) getActivity();
        if (activity != null) {
            activity.onOptionChosen(false);
        }
    }

    public interface LaterOptionListener {
        void onOptionChosen(boolean selected);
    }

    /**
     * Sets labels, click handlers and icons. It must run after every inflation of later_options,
     * since freshly inflated views carry none of this.
     */
    public final void bindViews(View view) {
        Resources r = getResources();
        StringResolver s = StringResolver.getInstance();
        ((TextView) view.findViewById(R.id.later_option_today_txt)).setText(s.getString("later_option_today", R.string.later_option_today));
        ((TextView) view.findViewById(R.id.later_option_evening_txt)).setText(s.getString("later_option_evening", R.string.later_option_evening));
        ((TextView) view.findViewById(R.id.later_option_tomorrow_txt)).setText(s.getString("later_option_tomorrow", R.string.later_option_tomorrow));
        ((TextView) view.findViewById(R.id.later_option_next_week_txt)).setText(s.getString("later_option_next_week", R.string.later_option_next_week));
        ((TextView) view.findViewById(R.id.later_option_month_txt)).setText(s.getString("later_option_month", R.string.later_option_month));
        ((TextView) view.findViewById(R.id.later_option_someday_txt)).setText(s.getString("later_option_someday", R.string.later_option_someday));
        ((TextView) view.findViewById(R.id.later_option_date_txt)).setText(s.getString("later_option_date", R.string.later_option_date));
        if (isSnoozeSwipe) {
            ((TextView) view.findViewById(R.id.later_option_cancel_txt)).setText(s.getString("later_option_cancel_later", R.string.later_option_cancel_later));
        } else {
            ((TextView) view.findViewById(R.id.later_option_cancel_txt)).setText(s.getString("later_option_cancel", R.string.later_option_cancel));
        }
        ((TextView) view.findViewById(R.id.later_option_close)).setText(s.getString("later_option_close", R.string.later_option_close));

        // These relabels match the rollover hours of getTomorrowMorningCalendar and
        // getEveningCalendar. Before 09:00 the tomorrow slot means this morning. From 19:00 the
        // evening slot means tomorrow evening, so at 20:30 it picks 19:00 the next day.
        TextView t = (TextView) view.findViewById(R.id.later_option_tomorrow_txt);
        int hr = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        if (hr < 9) {
            t.setText(s.getString("later_option_morning", R.string.later_option_morning));
        }
        t = (TextView) view.findViewById(R.id.later_option_evening_txt);
        if (hr >= 19) {
            t.setText(s.getString("later_option_tomorrow_eve", R.string.later_option_tomorrow_eve));
        }

        view.findViewById(R.id.later_option_today).setOnClickListener(this);
        view.findViewById(R.id.later_option_evening).setOnClickListener(this);
        view.findViewById(R.id.later_option_tomorrow).setOnClickListener(this);
        view.findViewById(R.id.later_option_next_week).setOnClickListener(this);
        view.findViewById(R.id.later_option_month).setOnClickListener(this);
        view.findViewById(R.id.later_option_someday).setOnClickListener(this);
        view.findViewById(R.id.later_option_date).setOnClickListener(this);
        view.findViewById(R.id.later_option_cancel).setOnClickListener(this);
        view.findViewById(R.id.later_option_close).setOnClickListener(this);

        ImageView todayImg = (ImageView) view.findViewById(R.id.later_option_today_img);
        ImageView eveningImg = (ImageView) view.findViewById(R.id.later_option_evening_img);
        ImageView tomorrowImg = (ImageView) view.findViewById(R.id.later_option_tomorrow_img);
        ImageView nextWeekImg = (ImageView) view.findViewById(R.id.later_option_next_week_img);
        ImageView monthImg = (ImageView) view.findViewById(R.id.later_option_month_img);
        ImageView somedayImg = (ImageView) view.findViewById(R.id.later_option_someday_img);
        ImageView dateImg = (ImageView) view.findViewById(R.id.later_option_date_img);
        ImageView cancelImg = (ImageView) view.findViewById(R.id.later_option_cancel_img);
        if (ThemeSettings.getInstance().darkTheme) {
            int color = r.getColor(R.color.dark_circle_color);
            // mutate() keeps the tint off other users of the same drawable resource. The one
            // tinted instance is then shared as the background of all eight icons.
            Drawable filterBg = r.getDrawable(R.drawable.action_bar_filter_bg);
            filterBg.mutate().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            UiUtils.setBackground(todayImg, filterBg);
            UiUtils.setBackground(eveningImg, filterBg);
            UiUtils.setBackground(tomorrowImg, filterBg);
            UiUtils.setBackground(nextWeekImg, filterBg);
            UiUtils.setBackground(monthImg, filterBg);
            UiUtils.setBackground(somedayImg, filterBg);
            UiUtils.setBackground(dateImg, filterBg);
            UiUtils.setBackground(cancelImg, filterBg);
        }
        UiUtils.setImageResource(todayImg, R.drawable.option_later_today);
        UiUtils.setImageResource(eveningImg, R.drawable.option_later_this_evening);
        UiUtils.setImageResource(tomorrowImg, R.drawable.option_later_tomorrow_morning);
        UiUtils.setImageResource(nextWeekImg, R.drawable.option_later_next_week);
        UiUtils.setImageResource(monthImg, R.drawable.option_later_in_a_month);
        UiUtils.setImageResource(somedayImg, R.drawable.option_later_someday);
        UiUtils.setImageResource(dateImg, R.drawable.option_later_pick_date);
        UiUtils.setImageResource(cancelImg, R.drawable.option_later_cancel_later);

        // INVISIBLE rather than GONE keeps the slot's space, so the other options don't move.
        if (!showSomeday) {
            view.findViewById(R.id.later_option_someday).setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Clears the old views first so they don't stay beside the new ones. Inflating with a root
     * attaches the layout and returns the container itself, which bindViews then searches.
     */
    public final void inflateOptions(LayoutInflater inflater, ViewGroup container) {
        container.removeAllViewsInLayout();
        View view = inflater.inflate(R.layout.later_options, container);
        bindViews(view);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // getView() is the root from onCreateView and must be a ViewGroup for this cast.
        // Re-inflating picks up resources for the new configuration.
        inflateOptions(LayoutInflater.from(getActivity()), (ViewGroup) getView());
    }

    @Override
    public void onClick(View v) {
        // close: whether the listener is notified; chosen: the value passed to it
        boolean close = true;
        boolean chosen = false;
        // Presets store a time and a label and notify with false. Close notifies with true and
        // leaves selectedTime as it was.
        switch (v.getId()) {
            case R.id.later_option_today: {
                selectedTime = getDefaultSnoozeCalendar();
                selectedLabel = "Default snooze";
                break;
            }
            case R.id.later_option_evening: {
                selectedTime = getEveningCalendar();
                selectedLabel = "This evening";
                break;
            }
            case R.id.later_option_next_week: {
                selectedTime = getNextWeekCalendar();
                selectedLabel = "Next week";
                break;
            }
            case R.id.later_option_tomorrow: {
                selectedTime = getTomorrowMorningCalendar();
                selectedLabel = "Tomorrow Morning";
                break;
            }
            case R.id.later_option_month: {
                selectedTime = getNextMonthCalendar();
                selectedLabel = "Next month";
                break;
            }
            case R.id.later_option_someday: {
                selectedTime = getSomedayCalendar();
                selectedLabel = "Someday";
                break;
            }
            // The picker answers through onDateSet, so the listener isn't notified here.
            // selectedTime keeps its old value until a date is set.
            case R.id.later_option_date: {
                selectedLabel = "Specific date";
                DatePickerFragment datePicker = new DatePickerFragment();
                datePicker.setOnDateSetListener(this);
                datePicker.show(getFragmentManager(), "datePicker");
                close = false;
                break;
            }
            case R.id.later_option_cancel: {
                // Cancel stores time 0. It notifies with true only when this is not a snooze
                // swipe.
                selectedTime = getEpochCalendar();
                selectedLabel = "Cancel snooze";
                if (!isSnoozeSwipe) {
                    chosen = true;
                }
                break;
            }
            case R.id.later_option_close: {
                chosen = true;
                break;
            }
            // Unknown ids still notify with false and change nothing.
            default: {
                break;
            }
        }

        if (close) {
            LaterOptionListener activity = (LaterOptionListener) getActivity();
            if (activity != null) {
                activity.onOptionChosen(chosen);
            }
        }
    }

    /**
     * The stored "H:M" is an offset from now, not a clock time. "2:30" at 14:10:45 gives 16:40:00,
     * with milliseconds left as they were. A value without a colon or with non-numeric parts
     * throws.
     */
    public static Calendar getDefaultSnoozeCalendar() {
        String s = Blue.getDefaultLaterTime();
        String[] t = s.split(":");
        int hrs = Integer.parseInt(t[0]);
        int mins = Integer.parseInt(t[1]);
        Calendar c = Calendar.getInstance();
        c.add(Calendar.HOUR_OF_DAY, hrs);
        c.add(Calendar.MINUTE, mins);
        c.set(Calendar.SECOND, 0);
        return c;
    }

    public static Calendar getEpochCalendar() {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(0);
        return c;
    }

    /**
     * Gives 09:00 today before 9, otherwise 09:00 tomorrow. At exactly 09:00 it rolls to the next
     * day.
     */
    public static Calendar getTomorrowMorningCalendar() {
        Calendar c = Calendar.getInstance();
        if (c.get(Calendar.HOUR_OF_DAY) >= 9) {
            c.add(Calendar.DATE, 1);
        }
        c.set(Calendar.HOUR_OF_DAY, 9);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        return c;
    }

    /**
     * Same weekday one week on, at 09:00.
     */
    public static Calendar getNextWeekCalendar() {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.WEEK_OF_YEAR, 1);
        c.set(Calendar.HOUR_OF_DAY, 9);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        return c;
    }

    /**
     * Adding a month clamps the day, so Jan 31 gives the last day of February.
     */
    public static Calendar getNextMonthCalendar() {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.MONTH, 1);
        c.set(Calendar.HOUR_OF_DAY, 9);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        return c;
    }

    /**
     * Gives 19:00 today, or 19:00 tomorrow once it is 19:00 or later.
     */
    public static Calendar getEveningCalendar() {
        Calendar c = Calendar.getInstance();
        if (c.get(Calendar.HOUR_OF_DAY) >= 19) {
            c.add(Calendar.DAY_OF_YEAR, 1);
        }
        c.set(Calendar.HOUR_OF_DAY, 19);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        return c;
    }

    // Far-future time used for "someday"
    public static Calendar getSomedayCalendar() {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(999999999960000l);
        return c;
    }
}

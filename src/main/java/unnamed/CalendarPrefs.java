/*
 * Calendar settings helpers: fixed defaults, parsing of Blue's working-day string into day names,
 * and one private SharedPreferences file for string settings. Working days arrive as one
 * bracketed, comma-separated string. getWorkingDayNames and getWorkingDaySet strip its spaces and
 * brackets and split it. The list form is then sorted into week order by DayOrderComparator and
 * rotated by orderDaysFromFirst so it begins at Blue's first day of the week.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.belroria.blue.Blue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CalendarPrefs {

    public static final Blue.CalTimeFormat defaultTimeFormat = Blue.CalTimeFormat.AM_PM;

    public static final Blue.CalDayOfWeek defaultFirstDay = Blue.CalDayOfWeek.MONDAY;

    public static final Blue.CalendarDefaultView defaultView = Blue.CalendarDefaultView.MONTH;

    /**
     * Monday to Friday, in week order.
     */
    public static final Blue.CalDayOfWeek[] workingDays = { Blue.CalDayOfWeek.MONDAY,
            Blue.CalDayOfWeek.TUESDAY, Blue.CalDayOfWeek.WEDNESDAY,
            Blue.CalDayOfWeek.THURSDAY, Blue.CalDayOfWeek.FRIDAY };

    public static final String getWorkingDaysString() {
        // List.toString gives the bracketed, comma-and-space form that the parsers below remove
        // again.
        return Arrays.asList(workingDays).toString();
    }

    public static final List<String> getWorkingDayNames() {
        List<String> workingDays = new ArrayList<>();

        String workingDaysStr = Blue.getCalWorkingDays();
        // When Blue has no working-day string, an empty list is returned.
        if (!StringUtils.isEmpty(workingDaysStr)) {
            workingDays = Arrays.asList(workingDaysStr.replaceAll(" ", "")
                    .replace("]", "").replace("[", "").split(","));
            Collections.sort(workingDays, new DayOrderComparator());

            // The sorted list is replaced by this call, which parses and sorts the string itself.
            // The result can therefore be null if that call throws.
            workingDays = orderDaysFromFirst(workingDaysStr,
                    Blue.getCalFirstDayOfWeek().name());
        }

        return workingDays;
    }

    public static final Set<String> getWorkingDaySet() {
        Set<String> days = new HashSet<>();

        String workingDaysStr = Blue.getCalWorkingDays();
        if (!StringUtils.isEmpty(workingDaysStr)) {
            // A set drops duplicate names and keeps no order. Membership checks are
            // case-sensitive.
            days.addAll(Arrays.asList(workingDaysStr.replaceAll(" ", "")
                    .replace("]", "").replace("[", "").split(",")));
        }

        return days;
    }

    public static final class DayOrderComparator implements Comparator<String> {

        /**
         * Index in this array is the sort key, so Monday sorts first.
         */
        public String[] dayNames = { "MONDAY", "TUESDAY", "WEDNESDAY",
                "THURSDAY", "FRIDAY", "SATURDAY", "SUNDAY" };

        @Override
        public int compare(String lhs, String rhs) {
            // Names not found keep index 7 and so sort after every real day.
            int lhsIndex = dayNames.length;
            int rhsIndex = dayNames.length;

            for (int i = 0; i < dayNames.length; i++) {
                if (dayNames[i].equalsIgnoreCase(lhs))
                    lhsIndex = i;
                if (dayNames[i].equalsIgnoreCase(rhs))
                    rhsIndex = i;
            }

            // Example: compare("friday", "MONDAY") gives 4 - 0 = 4, so Friday sorts after Monday;
            // matching ignores case.
            return lhsIndex - rhsIndex;
        }
    }

    public static String getDefaultAccountFilter(Context context) {
        SharedPreferences preferences = getPreferences(context);
        // The fallback is used when the key has never been stored.
        return preferences.getString("preference_default_account_filter",
                "LAST_VISITED_ACCOUNT_VALUE");
    }

    public static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(
                "com.android.calendar_preferences", Context.MODE_PRIVATE);
    }

    public static void putPreference(Context context, String key, String value) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        // apply updates the in-memory values at once and writes to disk in the background.
        editor.putString(key, value).apply();
    }

    public static List<String> orderDaysFromFirst(String workingDaysStr,
                                                   String firstDay) {
        try {
            // Arrays.asList gives a fixed-size list, which Collections.sort can still reorder in
            // place.
            List<String> workingDays = Arrays.asList(workingDaysStr
                    .replaceAll(" ", "").replace("]", "").replace("[", "")
                    .split(","));
            Collections.sort(workingDays, new DayOrderComparator());

            int start = 0;
            for (int i = 0; i < workingDays.size(); i++) {
                // Unlike the comparator, this match is case-sensitive.
                if (workingDays.get(i).equals(firstDay)) {// could be other day if the firstday is not a workingday
                    start = i;
                    break;
                }
            }

            // Example: Monday to Friday with firstDay WEDNESDAY gives start 2, so (2+i)%5 yields
            // Wednesday, Thursday, Friday, Monday, Tuesday. With start 0 the sorted list is
            // returned unchanged.
            if (start > 0) {
                List<String> orderedDays = new ArrayList<>();
                for (int i = 0, len = workingDays.size(); i < len; i++) {
                    orderedDays.add(workingDays.get((start + i) % len));
                }

                workingDays = orderedDays;
            }

            return workingDays;
        } catch (Exception ignore) {
        }

        // Reached only when parsing or sorting throws, for example on a null string.
        return null;
    }

}

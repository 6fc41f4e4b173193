package unnamed;

/**
 * Posted on the event bus when the calendar screen has loaded the calendars of its accounts;
 * `noCalendars` is true when none of the accounts has a calendar.
 */
public class CalendarsLoadedEvent {
    public final boolean noCalendars;

    public CalendarsLoadedEvent(boolean noCalendars) {
        this.noCalendars = noCalendars;
    }

    public boolean isNoCalendars() {
        return noCalendars;
    }
}

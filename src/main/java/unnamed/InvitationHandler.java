/*
 * Connects a parsed calendar invitation to an invitation web view and to the host's
 * InvitationListener. CalendarLoader delivers its results through onParsed. That method stores the
 * iCalendar object and its JSON form, flags invites whose product id mentions google, and
 * registers a JsBridge on the web view for REQUEST invites. onWebView then pushes the JSON into
 * the page and unhides the response controls. Button presses in the page arrive on JsBridge, which
 * forwards them to the listener, opens RSVP links, or builds a calendar intent in addToCalendar2.
 * onWebView and addToCalendar2 depend on the state that onParsed stores.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.CalendarContract;
import android.text.format.DateUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import java.io.IOException;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import net.fortuna.ical4j.model.Calendar;
import net.fortuna.ical4j.model.component.VEvent;
import net.fortuna.ical4j.model.property.Description;
import net.fortuna.ical4j.model.property.Organizer;

import org.json.JSONObject;

/**
 * Handles parsed calendar invitations and the RSVP actions triggered from the invitation web view
 */
public class InvitationHandler implements CalendarLoader.Listener
{
    public Activity activity;
    public Calendar calendar;
    /**
     * Set by onParsed when the product id contains "google"; it makes going read links with
     * CalendarInviteParser and switches notifyOrganizer off.
     */
    public boolean isGoogle;
    /**
     * Request code used to start the calendar editor in addToCalendar2, so the activity can match
     * the result to it.
     */
    public static int requestCode = 1232;
    /**
     * Raw invitation text. The constructor turns null into an empty string, and onParsed sets it
     * to null for non-REQUEST methods.
     */
    public String icsContent;
    public InvitationListener listener;
    /**
     * When true, the calendar intent is limited to this app's own package, so only its own
     * activities can receive it.
     */
    public boolean restrictToPackage;
    public WebView webView;
    public JSONObject parsedJson;
    /**
     * Passed to every RSVP callback in JsBridge; it is forced to false for Google invites.
     */
    public boolean notifyOrganizer;

    public InvitationHandler(Activity activity, String icsContent, boolean notifyOrganizer, WebView webView, InvitationListener listener, boolean restrictToPackage)
    {
        this.isGoogle = false;
        this.notifyOrganizer = notifyOrganizer;
        icsContent = icsContent != null ? icsContent : "";
        this.activity = activity;
        this.icsContent = icsContent;
        this.webView = webView;
        this.listener = listener;
        this.restrictToPackage = restrictToPackage;
      }

    @Override
    public void onError(Throwable e)
    {
        if (listener != null)
        {
            listener.onError(e);
        }
    }

    @Override
    public void onWebView(WebView view)
    {
        // Nothing is injected until onParsed has stored JSON, so a call that arrives earlier does
        // nothing.
        if (view != null && parsedJson != null)
        {
            // the JSON is passed as a quoted string literal so its content cannot break out of the script
            String parseScript = "parse(" + JSONObject.quote(parsedJson.toString()) + ");";
            // evaluateJavascript exists only from KitKat on; if it throws, the same script is run
            // through a javascript: URL instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            {
                try
                {
                    view.evaluateJavascript(parseScript, null);
                }
                catch (Exception ignore)
                {
                    view.loadUrl("javascript:" + parseScript);
                }
            }
            else
            {
                view.loadUrl("javascript:" + parseScript);
            }

            // The response controls are unhidden only after the invitation data has been handed to
            // the page's parse function.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            {
                try
                {
                    view.evaluateJavascript("document.getElementById('respond_actions').hidden=false;", null);
                    view.evaluateJavascript("document.getElementById('acceptandaddtocalendar').hidden=false;", null);
                }
                catch (Exception ignore)
                {
                    view.loadUrl("javascript:" + "document.getElementById('respond_actions').hidden=false;");
                    view.loadUrl("javascript:" + "document.getElementById('acceptandaddtocalendar').hidden=false;");
                }

            }
            else
            {
                view.loadUrl("javascript:" + "document.getElementById('respond_actions').hidden=false;");
                view.loadUrl("javascript:" + "document.getElementById('acceptandaddtocalendar').hidden=false;");
            }

        }
    }

    @Override
    public void onParsed(JSONObject json, Calendar calendar)
    {
        this.calendar = calendar;
        this.parsedJson = json;

        if(parsedJson != null && calendar != null)
        {
            // Defaults to REQUEST, so an invitation whose METHOD cannot be read is still treated
            // as a request.
            String method = "REQUEST";
            try
            {
                method = calendar.getMethod().getValue();
            }
            catch (Exception e)
            {

            }

            if(method.equals("REQUEST"))
            {
                try
                {
                    // Lower-cased with Locale.US so that the substring checks below do not depend
                    // on the device locale.
                    String productId = calendar.getProductId().getValue().toLowerCase(Locale.US);

                    if(productId.contains("google"))
                    {
                        this.isGoogle = true;
                        // From here on, every RSVP callback reports false for this invite.
                        this.notifyOrganizer = false;

                    }
                    if(productId.contains("microsoft"))
                    {
                        //No microsoft specific tasks for now
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }

                JsBridge icsParseJsInterface = new JsBridge();

                // Page script can reach the bridge under this name only for REQUEST invitations.
                webView.addJavascriptInterface(icsParseJsInterface, "icsParseJsInterface");

            }
            else
            {
                // Non-request methods are reported to the listener with null content.
                icsContent = null;
            }

            if (listener != null)
            {
                listener.onIcsContentReady(icsContent);
            }
        }
        else
        {
            // A missing JSON object or calendar is also reported as null content, so each onParsed
            // gives the listener exactly one onIcsContentReady call.
            if (listener != null)
            {
                listener.onIcsContentReady(null);
            }
        }

    }

    /**
     * Builds a calendar edit intent from the invitation's VEVENT. Any failure, such as no calendar
     * yet, no VEVENT, no summary or no start or end date, is caught and printed, and then no
     * intent is sent.
     */
    public final void addToCalendar2()
    {
        try
        {
            VEvent event = (VEvent)calendar.getComponent("VEVENT").get();
            String title = event.getSummary().getValue();
            Description eventDescription = event.getDescription();
            // Description and location fall back to empty strings. RRULE and ORGANIZER are
            // optional: a failed lookup is swallowed and leaves them null.
            String description = eventDescription == null ? "" : event.getDescription().getValue();
            String location = event.getLocation() != null ? event.getLocation().getValue() : "";
            String rrule = null;
            Organizer organizer = null;

            try
            {
                rrule = event.getProperty("RRULE").get().getValue();
            }
            catch (Exception e)
            {

            }

            try
            {
                organizer = event.getOrganizer();
            }
            catch (Exception e)
            {

            }

            // toDate turns date-only or date-time values into instants. A missing end date aborts
            // the whole method.
            Date start = toDate(event.getStartDate().get().getDate());
            Date end = toDate(event.getEndDate().get().getDate());
            long startTime = start.getTime();
            long endTime = end.getTime();

            Intent intent = new Intent(Intent.ACTION_EDIT);
            // The device time zone is the default; the all-day branch below replaces it with UTC,
            // which matches how toDate reads date-only values as midnight UTC.
            intent.putExtra(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());

            JSONObject json = parsedJson.getJSONObject("VEVENT");

            // When the parsed DTEND has no "time" key, the event is added as all-day in UTC.
            if(!json.getJSONObject("DTEND").has("time"))
            {
                //An end without a time is treated as an all-day event
                intent.putExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, true);
                intent.putExtra(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getTimeZone("UTC").getID());
            }

            if(activity != null)
            {
                if(restrictToPackage)
                {
                    intent.setPackage(activity.getPackageName());
                }
            }

            intent.setType("vnd.android.cursor.item/event");
            intent.putExtra(CalendarContract.Events.TITLE, title);
            intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, startTime);
            intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endTime);
            intent.putExtra(CalendarContract.Events.EVENT_LOCATION, location);
            intent.putExtra(CalendarContract.Events.DESCRIPTION, description);
            if (rrule != null)
            {
                intent.putExtra(CalendarContract.Events.RRULE, rrule);
            }
            if (organizer != null && organizer.getCalAddress() != null)
            {
                intent.putExtra(CalendarContract.Events.ORGANIZER, organizer.getCalAddress().toString());
            }

            // The listener can take over the intent by returning true. Otherwise the calendar
            // editor is started here, and its result comes back with requestCode.
            boolean calledBack = false;

            if(listener != null)
            {
                calledBack = listener.onAddToCalendarIntent(intent);
            }

            if (!calledBack)
            {
                activity.startActivityForResult(intent, requestCode);
            }
        }
        catch(Exception  e)
        {
            e.printStackTrace();
        }

    }

    /**
     * going maps the page's integer response by ordinal: 0 is YES, 1 is NO and 2 is MAYBE.
     */
    public enum AttendanceStatus
    {
        YES, NO, MAYBE
    }

    public class JsBridge
    {
        @JavascriptInterface
        public void tentative()
        {
            if(listener != null)
            {
                listener.onTentative(notifyOrganizer);
            }
        }

        @JavascriptInterface
        public void onJavaScriptFinished()
        {
            if(listener != null)
            {
                listener.onJavaScriptFinished();
            }
        }

        /**
         * Opens the RSVP link in whatever app handles it, then shows the listener's toast text; a
         * listener must be set for this step.
         */
        public final void openUrl(String url)
        {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            getActivity(InvitationHandler.this).startActivity(intent);
            Toast.makeText(getActivity(InvitationHandler.this), getListener(InvitationHandler.this).getRsvpToastText(), Toast.LENGTH_SHORT).show();

        }

        @JavascriptInterface
        public void accept()
        {
            if(listener != null)
            {
                listener.onAccept(notifyOrganizer);
            }
        }

        @JavascriptInterface
        public void acceptAndAddToCalendar()
        {
            // The calendar intent is built and sent before the listener hears about the
            // acceptance.
            runAddToCalendar(InvitationHandler.this);
            if(listener != null)
            {
                listener.onAcceptAndAddToCalendar(notifyOrganizer);
            }
        }

        @JavascriptInterface
        public void addToCalendar()
        {
            runAddToCalendar(InvitationHandler.this);
        }

        @JavascriptInterface
        public void reject()
        {
            if(listener != null)
            {
                listener.onReject(notifyOrganizer);
            }
        }

        @JavascriptInterface
        public void going(int response) throws IOException
        {
            // Example: response 1 on a non-Google invite opens the decline link that MailParser
            // found in the ics content. A value outside 0..2 throws ArrayIndexOutOfBoundsException
            // before any link is opened.
            if (!isGoogle)
            {
                MailParser mailParser = new MailParser();
                MailParser.Links attendance = mailParser.parseLinks(getIcsContent(InvitationHandler.this));
                AttendanceStatus status = AttendanceStatus.values()[response];

                switch (status)
                {
                case YES:
                    openUrl(attendance.accept);
                    break;
                case NO:
                    openUrl(attendance.decline);
                    break;
                case MAYBE:
                    openUrl(attendance.maybe);
                    break;
                }
            }
            else
            {

                // Google invites take their RSVP links from CalendarInviteParser, parsing the same
                // ics content.
                AttendanceStatus status = AttendanceStatus.values()[response];
                CalendarInviteParser calendarInviteParser = new CalendarInviteParser();
                CalendarInviteParser.RsvpLinks attendance = calendarInviteParser.parseRsvpLinks(getIcsContent(InvitationHandler.this));

                switch (status)
                {
                case YES:

                    openUrl(attendance.yesLink);
                    break;
                case NO:
                    openUrl(attendance.noLink);
                    break;
                case MAYBE:
                    openUrl(attendance.maybeLink);
                    break;
                }
            }
        }

        @JavascriptInterface
        @SuppressWarnings ("unused")
        public void yahooRespond() throws IOException
        {
            // Builds one response URL from the ics content and opens it, whatever isGoogle is set
            // to.
            YahooRsvpLinkBuilder yahooRsvpLinkBuilder = new YahooRsvpLinkBuilder();
            String manualResponseUrl = yahooRsvpLinkBuilder.buildResponseUrl(getIcsContent(InvitationHandler.this));
            openUrl(manualResponseUrl);

        }
    }

    /**
     * These static accessors let JsBridge reach the outer instance's fields and addToCalendar2.
     */
    public static InvitationListener getListener(InvitationHandler instance)
    {
        return instance.listener;
    }

    public static void runAddToCalendar(InvitationHandler instance)
    {
        instance.addToCalendar2();
    }

    public static String getIcsContent(InvitationHandler instance)
    {
        return instance.icsContent;
    }

    public static Activity getActivity(InvitationHandler instance)
    {
        return instance.activity;
    }

    /**
     * The instant of an event time: a date without a time is its midnight in UTC, and a local
     * date-time is read in the device time zone.
     */
    public static Date toDate(java.time.temporal.Temporal time)
    {
        // Example: a LocalDate becomes midnight UTC of that day on any device zone, so all-day
        // events keep their calendar date.
        if (time instanceof java.time.LocalDate)
        {
            return Date.from(((java.time.LocalDate) time).atStartOfDay(java.time.ZoneOffset.UTC).toInstant());
        }
        if (time instanceof java.time.LocalDateTime)
        {
            return Date.from(((java.time.LocalDateTime) time).atZone(java.time.ZoneId.systemDefault()).toInstant());
        }
        // Other types must carry an offset or be an Instant, such as OffsetDateTime or
        // ZonedDateTime; anything else makes Instant.from throw DateTimeException.
        return Date.from(java.time.Instant.from(time));
    }
}

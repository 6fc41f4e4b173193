package unnamed;

import android.content.Intent;

/**
 * Told what happens to a calendar invitation that an InvitationHandler shows.
 */
public interface InvitationListener {
    void onError(Throwable e);

    void onIcsContentReady(String icsContent);

    /**
     * Returns true to take over the intent; false lets the handler start it.
     */
    boolean onAddToCalendarIntent(Intent intent);

    void onTentative(boolean notifyOrganizer);

    void onJavaScriptFinished();

    void onAccept(boolean notifyOrganizer);

    void onAcceptAndAddToCalendar(boolean notifyOrganizer);

    void onReject(boolean notifyOrganizer);

    /**
     * The text of the toast shown once an answer has been sent.
     */
    String getRsvpToastText();
}

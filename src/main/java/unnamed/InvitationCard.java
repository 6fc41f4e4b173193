package unnamed;

import android.content.Intent;
import android.view.ViewGroup;

import com.belroria.blue.R;
import com.belroria.blue.infra.models.InfraMessage;
import com.belroria.blue.webview.react_component.emailview.EmailViewComponentWebView;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The reader's invitation card: once the InvitationHandler has parsed a request, the card page
 * (event_invite) shows the event above the message, and its answers go to the engine.
 */
public class InvitationCard implements InvitationListener {
    public final EmailViewComponentWebView card;
    public final InfraMessage message;
    public final ViewGroup parent;
    public InvitationHandler handler;

    public InvitationCard(EmailViewComponentWebView card, InfraMessage message, ViewGroup parent) {
        this.card = card;
        this.message = message;
        this.parent = parent;
    }

    @Override
    public void onIcsContentReady(String icsContent) {
        if (icsContent == null) {
            return;
        }
        try {
            // The page reads the event's summary, times, place, repeat rule and organizer.
            JSONObject event = new JSONObject();
            JSONArray components = handler.parsedJson.getJSONArray("components");
            for (int i = 0; i < components.length(); i++) {
                if ("VEVENT".equals(components.getJSONObject(i).optString("name"))) {
                    JSONObject p = components.getJSONObject(i).getJSONObject("properties");
                    event.put("summary", p.opt("SUMMARY")).put("start", p.opt("DTSTART")).put("end", p.opt("DTEND"))
                            .put("location", p.opt("LOCATION")).put("rrule", p.opt("RRULE"))
                            .put("organizer", p.optString("ORGANIZER").replaceFirst("(?i)^mailto:", ""));
                }
            }
            card.setEmailJson(EmailViewComponentWebView.messageSerializer.toJson(message));
            card.invitationId = message.id;
            card.setMeetingRequest(event.toString());
            card.content = message.iframeContent == null ? "" : message.iframeContent;
            parent.addView(card, 0);
            card.loadEventInvite(event.toString(), icsContent);
        } catch (Exception e) {
            onError(e);
        }
    }

    /** The answers of the older card (InvitationHtml) take the same way as the page's. */
    public final void reply(String status) {
        card.getJsBridge().replyInvitation("{\"content\":{\"status\":\"" + status + "\"}}");
    }

    @Override
    public void onAccept(boolean notifyOrganizer) {
        reply("accepted");
    }

    @Override
    public void onAcceptAndAddToCalendar(boolean notifyOrganizer) {
        reply("accepted");
    }

    @Override
    public void onTentative(boolean notifyOrganizer) {
        reply("tentative");
    }

    @Override
    public void onReject(boolean notifyOrganizer) {
        reply("declined");
    }

    @Override
    public boolean onAddToCalendarIntent(Intent intent) {
        return false;
    }

    @Override
    public void onJavaScriptFinished() {
    }

    @Override
    public void onError(Throwable e) {
        Logger4.logError(e);
    }

    @Override
    public String getRsvpToastText() {
        return StringResolver.getInstance().getString("ics_meeting_responded_toast", R.string.ics_meeting_responded_toast);
    }
}

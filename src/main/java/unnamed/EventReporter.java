package unnamed;

import org.json.JSONArray;

/**
 * Sends the events recorded on a message (opened, read, clicked...) to the infra layer, under
 * the account they belong to and the screen they came from.
 */
public class EventReporter {

    public static void report(MailAccount account, String messageId, JSONArray events, String source, Runnable onSent) {
        if (account == null || events == null || events.length() == 0) {
            return;
        }
        InfraBridge.dispatch(new BridgeCall("reportMessageEvents",
                new CallArgs(account.getInfraId(), messageId, events, source)));
        if (onSent != null) {
            onSent.run();
        }
    }
}

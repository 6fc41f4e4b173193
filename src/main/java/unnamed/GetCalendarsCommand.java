package unnamed;

import com.belroria.blue.BluePreferences;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The calendar page's request for the calendars of an account: answered with the infra layer's
 * list for that account (its "accountId", else the account selected on the bridge). For the
 * unified view the lists of every account with calendars are joined.
 */
public class GetCalendarsCommand extends WebViewLoader.OpCommand {
    public CalendarWebController.CalendarJsBridge bridge;

    public GetCalendarsCommand(CalendarWebController.CalendarJsBridge bridge, String data) {
        CalendarWebController.getInstance().super(data);
        this.bridge = bridge;
    }

    @Override
    public Object execute(JSONObject opJson, String opId) throws Exception {
        // The command starts on the pool inside the super constructor, so the field may not be
        // set yet: the controller's bridge is the same one.
        CalendarWebController.CalendarJsBridge source = bridge != null ? bridge : CalendarWebController.getInstance().getBridge();
        String accountId = opJson.optString("accountId", source.selectedAccountId);
        BluePreferences preferences = BluePreferences.getPreferences(AppContext.getContext());
        if (!"unified".equals(accountId)) {
            MailAccount account = preferences.getAccount(accountId);
            if (account == null) {
                return new JSONArray();
            }
            return InfraBridge.getCalendars(account.getEmail());
        }
        JSONArray all = new JSONArray();
        for (MailAccount account : preferences.getAccounts()) {
            if (account.isUnifiedAccount() || !account.hasCalendars()) {
                continue;
            }
            ApiResponse2 response = InfraBridge.getCalendars(account.getEmail());
            if (response == null || response.statusCode != 200 || response.body == null) {
                continue;
            }
            JSONArray calendars = new JSONArray(response.body);
            for (int i = 0; i < calendars.length(); i++) {
                all.put(calendars.get(i));
            }
        }
        return all;
    }
}

/*
 * Collects app settings and device details for support. buildSettingsString joins settings into a
 * semicolon-separated record with a fixed field order and appends a per-account section.
 * buildSettingsToken Base64-encodes that record and inserts two random letters into it.
 * buildFeedbackInfo writes a readable multi-line report, appends buildSyncDaysInfo, and uses
 * getDaysToSyncStringRes to turn day counts into string resources.
 */
package unnamed;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Base64;

import com.bluewidget.WidgetProvider;
import com.bluewidget.WidgetProviderTransparent;
import com.belroria.blue.Blue;
import com.belroria.blue.BluePreferences;
import com.belroria.blue.R;
import com.belroria.blue.activity.MessageList;
import com.belroria.blue.provider.UnreadWidgetProvider;

import java.util.List;
import java.util.Locale;
import java.util.Random;

public class SupportInfoBuilder {

    private static final String VERSION = "2.1.15";

    /**
     * The encoded string must be at least 16 characters long, or substring throws
     * StringIndexOutOfBoundsException. The bytes come from the platform's default charset.
     */
    public static String buildSettingsToken() {

        byte[] data2 = Base64.encode(buildSettingsString().toString().getBytes(), Base64.NO_WRAP);
        String base64 = new String(data2);

        // insert two random lowercase letters into the encoded string
        Random r = new Random();
        char char1 = (char) (r.nextInt(26) + 'a');
        char char2 = (char) (r.nextInt(26) + 'a');
        // One letter goes in after the first 5 encoded characters and the other after the first
        // 16. For example, "ABCDEFGHIJKLMNOPQRST" with letters x and y becomes
        // "ABCDExFGHIJKLMNOPyQRST", which is two characters longer.
        base64 = base64.substring(0, 5) +  char1 + base64.substring(5, 16) + char2 + base64.substring(16);

        return base64;
    }

    /**
     * The fields, separated by semicolons, are: user id, upgrade time, the three day counts,
     * cluster flag, people filter flag, a random number, conversations flag, badger flag,
     * badge-since-visit flag, badge account index, server, spam, push and doze flags, and finally
     * the accounts section. Any reordering changes how every later field is read.
     */
    public static StringBuilder buildSettingsString() {

        StringBuilder tokenBuilder = new StringBuilder();

        tokenBuilder.append(Blue.getBlueUserId());

        // User upgrade time
        tokenBuilder.append(";");
        tokenBuilder.append(Blue.getUpgradeTime());

        tokenBuilder.append(";");
        tokenBuilder.append(Blue.getDaysToSyncInternal());
        tokenBuilder.append(";");
        tokenBuilder.append(Blue.getOtherDaysToSyncInternal());
        // days to sync for eas account
        tokenBuilder.append(";");
        tokenBuilder.append(Blue.getEasDaysToSyncInternal());

        // The cluster flag is written as "2" when clustering is on and "3" when it is off, unlike
        // the 0/1 flags used elsewhere.
        String isClusterConversations = "2";
        if (!Blue.isClusterConversations()){
            isClusterConversations = "3";
        }
        tokenBuilder.append(";");
        tokenBuilder.append(isClusterConversations);

        String isDefaultPeopleFilter = "0";
        if (Blue.getDefaultPeopleFilter() == ContactSuggestionAdapter.SearchMode.PEOPLE.getValue()){
            isDefaultPeopleFilter = "1";
        }
        tokenBuilder.append(";");
        tokenBuilder.append(isDefaultPeopleFilter);

        // A fresh value in [0, Integer.MAX_VALUE) is written, so two calls with identical settings
        // still produce different strings.
        Random r = new Random();
        tokenBuilder.append(";");
        tokenBuilder.append(r.nextInt(Integer.MAX_VALUE));

        String isShowingFolders = "0";
        if (Blue.showConversations()){
            isShowingFolders = "1";
        }
        tokenBuilder.append(";");
        tokenBuilder.append(isShowingFolders);


        String isBadgerSupported = "1";
        if (Blue.isBadgerNotSupported()){
            isBadgerSupported = "0";
        }
        tokenBuilder.append(";");
        tokenBuilder.append(isBadgerSupported);

        String badgeSinceLastVisit = "0";
        if (Blue.isBadgeSinceVisit()){
            badgeSinceLastVisit = "1";
        } 
        tokenBuilder.append(";");
        tokenBuilder.append(badgeSinceLastVisit);

        List<MailAccount> accounts =
                BluePreferences.getPreferences(AppContext.getContext()).getAccounts();
        int count = 0;
        String badgeAccountName = Blue.getBadgeAccount();
        // if account name is not blank
        int index = -3;
        if (!StringUtils.isBlank(badgeAccountName)){
            // if accounts name is none
            if (badgeAccountName.equals("none")){
                index = -2;
            // if account name is unified inbox
            } else if (badgeAccountName.equals("unified_inbox")){
                index = -1;
            // find actual account
            } else {
                for (MailAccount account : accounts) {
                    if (account.getUuid().equals(badgeAccountName)) {
                        index = count;
                        break;
                    }
                    count++;
                }
            }
        }
        tokenBuilder.append(";");
        tokenBuilder.append(index);
        String serverServices = Blue.isEnableServerServices() ? "1":"0";
        tokenBuilder.append(";");
        tokenBuilder.append(serverServices);

        String spamServices = Blue.isEnableSpamServicesInternal() ? "1":"0";
        tokenBuilder.append(";");
        tokenBuilder.append(spamServices);

        String pushServices = Blue.isEnablePushServices() ? "1":"0";
        tokenBuilder.append(";");
        tokenBuilder.append(pushServices);

        String addDozeSupport = (Blue.getDozeState() == Blue.DozeState.DOZE_ENABLED ? "1" : "0");
        tokenBuilder.append(";");
        tokenBuilder.append(addDozeSupport);

        // Append account details
        count = 0;
        tokenBuilder.append(";");
        for (MailAccount account : accounts) {
            if (count++ != 0) {
                tokenBuilder.append("~");
            }
            tokenBuilder.append(account.getFetchMode().ordinal());
            tokenBuilder.append(",");
            if (account.getFetchMode() == MailAccount.FetchMode.POLL) {
                tokenBuilder.append(account.getFetchFrequencyMins());
            }
            tokenBuilder.append(",");
            // The value is inverted: "0" means receiving around the clock and "1" means quiet
            // hours are set.
            tokenBuilder.append(account.isReceiveAroundClock() ? "0": "1");
            tokenBuilder.append(",");
            if (!account.isReceiveAroundClock()) {
                tokenBuilder.append("[");
                tokenBuilder.append(MailAccount.Weekday.formatDays(account.getQuietDays()).replace(';', '.'));
                tokenBuilder.append("]");
            }
            tokenBuilder.append(",");
            if (!account.isReceiveAroundClock()) {
                tokenBuilder.append(account.getQuietTimeFrom());
            }
            tokenBuilder.append(",");
            if (!account.isReceiveAroundClock()) {
                tokenBuilder.append(account.getQuietTimeTo());
            }
        }

        return tokenBuilder;
    }

    /**
     * Builds a multi-line report with one " key: value" line per fact, framed by "=====" lines.
     * Optional lines appear only when their setting is active. The call also logs an analytics
     * event.
     */
    public static String buildFeedbackInfo(Context context){
        String text = "";
        String email = "";
        text += email;

        text += "\n\n";

        text += "\n =====";
        text += "\n These details will help us identify your issue quicker:";
        text += "\n =====";
        text += "\n sid: " + MessageList.sessionId;
        text += "\n OS: Android " + Build.VERSION.RELEASE + " (" + Build.VERSION.SDK_INT + ")";
        text += "\n Device: " + Build.MANUFACTURER + " " + Build.MODEL;
        text += "\n Version: " + VERSION + " (" + Blue.getBuild() + ")";

        // Any exception while reading connectivity is swallowed, so the report simply has no
        // connection line. Network types other than WiFi and mobile are reported as None.
        try {
            ConnectivityManager cm = (ConnectivityManager) AppContext.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            if (activeNetwork == null) {
                text += "\n Connection Type: None";
            } else if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
                text += "\n Connection Type: WiFi";
            } else if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
                text += "\n Connection Type: Mobile";
            } else {
                text += "\n Connection Type: None";
            }

        } catch (Exception e) {
        }

        // Retrieve accounts we have
        List<MailAccount> accounts =
                BluePreferences.getPreferences(AppContext.getContext()).getAccounts();


        text += "\n Accounts: ";
        boolean first = true;

        // Each account appears as "name (protocol,fetch mode)", and accounts are separated by ";
        // ".
        for (MailAccount account : accounts) {
            if (first) {
                text += account.getDisplayName() + " (" + account.getProtocolLabel() + "," + account.getFetchMode().getWireName() + ")";
                first = false;
            } else {
                text += "; " + account.getDisplayName() + " (" + account.getProtocolLabel() + "," + account.getFetchMode().getWireName() + ")";
            }
        }

        Locale locale = Resources.getSystem().getConfiguration().locale;
        text += "\n Language: " + locale + " (" + AccountReauthHelper.buildDeviceInfo().getAppVersionCode() + ")";

        if (!Blue.showConversations()){
            text += "\n Conversation: off";
        }

        // Both settings on gives "On", and clustering without people gives "Services Only"; with
        // clustering off, no line is written.
        if (Blue.isClusterConversations() && Blue.isClusterPeople()){
            text += "\n Clusters: On";
        } else if (Blue.isClusterConversations() && !Blue.isClusterPeople()){
            text += "\n Clusters: Services Only";
        }

        int[] appWidgetIds = AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, WidgetProvider.class));
        int[] appWidgetIds2 = AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, WidgetProviderTransparent.class));
        int[] appWidgetIds3 = AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, UnreadWidgetProvider.class));
        // The line is written when at least one widget of any of the three provider classes is
        // placed.
        if (appWidgetIds.length + appWidgetIds2.length + appWidgetIds3.length > 0){
            text += "\n Widgets: On";
        }

        Logger4.logEvent("IsShownPeopleScreen");
        if (Blue.getDefaultPeopleFilter() == ContactSuggestionAdapter.SearchMode.PEOPLE.getValue()){
            text += "\n People Switch: On";
        }

        if (Blue.isOpenUnifiedInbox()){
            text += "\n Unified: On";
        }

        // Codes 3, 4 and 5 get a localized name. Any other non-zero code still writes the "Default
        // filter:" label, just with an empty name.
        if (Blue.getDefaultMessagesFilter() != 0){
            String filterName = "";

            if(Blue.getDefaultMessagesFilter() == 3) {
                filterName = context.getString(R.string.messages_filter_unread);
            } else if(Blue.getDefaultMessagesFilter() == 4) {
                filterName = context.getString(R.string.messages_filter_flagged);
            } else if(Blue.getDefaultMessagesFilter() == 5) {
                filterName = context.getString(R.string.messages_filter_incoming);
            }

            text += "\n Default filter: " + filterName;
        }

        if (Blue.isOpenUnifiedInbox() && Blue.isOpenUnifiedFromNotifications()){
            text += "\n Default Account When launching app: " + context.getString(R.string.settings_open_unified_v2);
        } else if (Blue.isOpenUnifiedInbox() && !Blue.isOpenUnifiedFromNotifications()){
            text += "\n Default Account When launching app: " + context.getString(R.string.settings_open_unified_notifications);
        }

        // The option's enum name is compared case-insensitively with each known option; other
        // options write no line.
        if(Blue.getShowOnDeleteOption().name().equalsIgnoreCase(Blue.ShowOnDeleteOption.PREV_MAIL.name())) {
            text += "\n Show after Deleting a Message: " + context.getString(R.string.settings_prev_mail);
        } else if(Blue.getShowOnDeleteOption().name().equalsIgnoreCase(Blue.ShowOnDeleteOption.NEXT_MAIL.name())) {
            text += "\n Show after Deleting a Message: " + context.getString(R.string.settings_next_mail);
        }

        text += buildSyncDaysInfo(context);

        text += "\n =====";

        return text;
    }

    /**
     * If formatting or any resource lookup fails, the empty string is returned, so the report just
     * lacks this line.
     */
    public static String buildSyncDaysInfo(Context context) {
        String text = "";
        try {
            text = String.format("\n Days to sync IMAP Inbox/Sent (%s) Other (%s) Eas (%s)",
                    context.getString(getDaysToSyncStringRes(Blue.getDaysToSyncInternal())),
                    context.getString(getDaysToSyncStringRes(Blue.getOtherDaysToSyncInternal())),
                    context.getString(getDaysToSyncStringRes(Blue.getEasDaysToSyncInternal())));
        } catch (Exception e) {
            //relax
        }
        return text;
    }

    /**
     * Maps a stored day count to its label resource. For example, 14 gives days_to_sync_entries_5,
     * and any unlisted count such as 60 falls back to days_to_sync_entries_1.
     */
    public static int getDaysToSyncStringRes(int daysCount){
        switch (daysCount){
            case -1:
                return R.string.days_to_sync_entries_7;
            case 3:
                return R.string.days_to_sync_entries_2;
            case 5:
                return R.string.days_to_sync_entries_3;
            case 7:
                return R.string.days_to_sync_entries_4;
            case 14:
                return R.string.days_to_sync_entries_5;
            case 30:
                return R.string.days_to_sync_entries_6;
            case 90:
                return R.string.days_to_sync_entries_8;
        }

        return R.string.days_to_sync_entries_1;
    }
}

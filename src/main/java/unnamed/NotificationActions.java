/*
 * Static factories build NotificationAction runnables whose actionId selects what run() does. A
 * JSON context carries the parameters that run() reads back for that id. Actions can be chained
 * through innerAction, which runs after the outer action's own branch. toJson and fromJson save
 * and restore id, context and the inner chain, but not snoozeTarget. A snooze-until action
 * therefore needs snoozeTarget set after creation or restoration and before run().
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.belroria.blue.Blue;
import com.belroria.blue.BluePreferences;
import com.belroria.blue.activity.MessageList;
import com.belroria.blue.activity.about.ClusterAboutActivity;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each factory fixes the actionId that run() switches on, except createUuidAction, where the
 * caller picks it. Each factory also writes the context keys that run() reads for that id.
 */
public class NotificationActions {

    /** The notification button for an action on the listed messages (see NotificationFactory.buildAction). */
    public static android.support.v4.app.NotificationCompat.Action createAction(com.belroria.blue.activity.MessageReference reference,
            Blue.SwipeMenuAction action, android.content.Context context, MailAccount account,
            java.util.ArrayList<com.belroria.blue.activity.MessageReference> messages, int count) {
        return NotificationFactory.buildAction(reference, action, context, account, null, messages, count);
    }
    /**
     * Id 2, the approve button. If building the JSON fails, the exception is reported and context
     * stays null, so run() skips reporting and only runs the inner action.
     */
    public static NotificationAction createApproveAction(String identifier, int type, String subject, String text, String buttonType, String buttonText, boolean persistent, String owner, String mid) {
        final NotificationAction action = new NotificationAction();
        action.actionId = 2;

        try {
            final JSONObject data = new JSONObject();
            data.put("identifier", identifier);
            data.put("type", type);
            data.put("subject", subject);
            data.put("text", text);
            data.put("buttonType", buttonType);
            data.put("buttonText", buttonText);
            data.put("persistent", persistent);
            data.put("owner", owner);
            data.put("mid", mid);
            action.context = data;
        } catch (JSONException e) {
            Blue.notifyException(e, null);
        }

        return action;
    }
    /**
     * Id 5 uses the same nine keys as approve. When run, it reports the second approval event and
     * sends the snooze response with value 2.
     */
    public static NotificationAction createSnoozeAction(String identifier, int type, String subject, String text, String buttonType, String buttonText, boolean persistent, String owner, String mid) {
        final NotificationAction action = new NotificationAction();
        action.actionId = 5;

        try {
            final JSONObject data = new JSONObject();
            data.put("identifier", identifier);
            data.put("type", type);
            data.put("subject", subject);
            data.put("text", text);
            data.put("buttonType", buttonType);
            data.put("buttonText", buttonText);
            data.put("persistent", persistent);
            data.put("owner", owner);
            data.put("mid", mid);
            action.context = data;
        } catch (JSONException e) {
            Blue.notifyException(e, null);
        }

        return action;
    }
    /**
     * run() reads the "uuid" key only for ids 13 and 14. actionId is assigned after the put
     * succeeds, so if anything throws, the id stays 0, which run() ignores.
     */
    public static NotificationAction createUuidAction(String uuid, int actionId) {
        final NotificationAction action = new NotificationAction();

        try {
            final JSONObject data = new JSONObject();
            data.put("uuid", uuid);
            action.actionId = actionId;
            action.context = data;
        } catch (Exception e) {
        }

        return action;
    }
    /**
     * Id 12 has the same keys as approve. Unlike ids 1, 2 and 5, run() only logs analytics for it
     * and sends no SettingsSync response.
     */
    public static NotificationAction createPersistentAction(String identifier, int type, String subject, String text, String buttonType, String buttonText, boolean persistent, String owner, String mid) {
        final NotificationAction action = new NotificationAction();
        action.actionId = 12;

        try {
            final JSONObject data = new JSONObject();
            data.put("identifier", identifier);
            data.put("type", type);
            data.put("subject", subject);
            data.put("text", text);
            data.put("buttonType", buttonType);
            data.put("buttonText", buttonText);
            data.put("persistent", persistent);
            data.put("owner", owner);
            data.put("mid", mid);
            action.context = data;
        } catch (JSONException e) {
            Blue.notifyException(e, null);
        }

        return action;
    }
    /**
     * Id 1 takes no buttonType parameter and stores the literal "cancel". run() still requires
     * that key, because getString("buttonType") would otherwise throw and skip the cancel report.
     */
    public static NotificationAction createCancelAction(String identifier, int type, String subject, String text, String buttonText, boolean persistent, String owner, String mid) {
        final NotificationAction action = new NotificationAction();
        action.actionId = 1;

        try {
            final JSONObject data = new JSONObject();
            data.put("identifier", identifier);
            data.put("type", type);
            data.put("subject", subject);
            data.put("text", text);
            data.put("buttonType", "cancel");
            data.put("buttonText", buttonText);
            data.put("persistent", persistent);
            data.put("owner", owner);
            data.put("mid", mid);
            action.context = data;
        } catch (JSONException e) {
            Blue.notifyException(e, null);
        }

        return action;
    }
    /**
     * Id 11: run() opens the stored URL with a VIEW intent. innerAction must be a
     * NotificationAction or null, because it is cast; any other Runnable throws ClassCastException
     * here.
     */
    public static NotificationAction createViewUrlAction(String url, Runnable innerAction) {
        final NotificationAction action = new NotificationAction();
        action.actionId = 11;
        action.innerAction = (NotificationAction)innerAction;

        try {
            final JSONObject data = new JSONObject();
            data.put("url", url);
            action.context = data;
        } catch (JSONException e) {
            Blue.notifyException(e, null);
        }

        return action;
    }
    /**
     * Id 9 has no context. run() calls showAccountState only when the current activity is a
     * MessageList.
     */
    public static NotificationAction createAccountStateAction(Runnable innerAction) {
        final NotificationAction action = new NotificationAction();
        action.actionId = 9;
        action.innerAction = (NotificationAction)innerAction;
        return action;
    }
    /**
     * Id 10 has no context. run() shows the prompt only when UiUtils.isPromptEnabled() is true and
     * a current activity exists.
     */
    public static NotificationAction createPromptAction(Runnable innerAction) {
        final NotificationAction action = new NotificationAction();
        action.actionId = 10;
        action.innerAction = (NotificationAction)innerAction;
        return action;
    }
    /**
     * Id 3 is handled by the same run() branch as id 11, so it also opens the URL and then runs
     * the inner action.
     */
    public static NotificationAction createViewUrlAndRunAction(String url, Runnable innerAction) {
        final NotificationAction action = new NotificationAction();
        action.actionId = 3;
        action.innerAction = (NotificationAction)innerAction;

        try {
            final JSONObject data = new JSONObject();
            data.put("url", url);
            action.context = data;
        } catch (JSONException e) {
            Blue.notifyException(e, null);
        }

        return action;
    }
    /**
     * Nothing is snoozed unless snoozeTime is above 0 and snoozeTarget is set before run(). This
     * factory does not set snoozeTarget (ActivityHolder.addNotification sets it to the message the
     * button belongs to), and toJson does not store it.
     */
    public static NotificationAction createSnoozeUntilAction(long snoozeTime, Runnable innerAction) {
        final NotificationAction action = new NotificationAction();
        action.actionId = 4;
        action.innerAction = (NotificationAction)innerAction;

        try {
            final JSONObject data = new JSONObject();
            data.put("snoozeTime", snoozeTime);
            action.context = data;
        } catch (JSONException e) {
            Blue.notifyException(e, null);
        }

        return action;
    }
    /**
     * Runs the behavior chosen by actionId, reading its parameters from context, then runs
     * innerAction if one is set.
     */
    public static class NotificationAction implements Runnable {
        public int actionId;
        /**
         * Stays null for ids 9 and 10, and whenever a factory fails while building the JSON.
         */
        public JSONObject context;
        public NotificationAction innerAction;
        /**
         * Only id 4 reads this field. Neither toJson nor fromJson handles it.
         */
        public InAppMessage snoozeTarget;

        public NotificationAction() {
            // Id 0 matches no branch in run(), so a bare action only runs its inner action.
            actionId = 0;
        }

        /**
         * Keys that are missing leave the defaults: id 0, null context and no inner action.
         * "innerRunnable" is parsed by recursion, so a chain of any depth is rebuilt. A non-object
         * value under "context" or "innerRunnable" makes getJSONObject throw JSONException.
         */
        public static NotificationAction fromJson(JSONObject json) throws JSONException {
            final NotificationAction action = new NotificationAction();
            if (json.has("id")) {
                action.actionId = json.getInt("id");
            }

            if (json.has("context")) {
                action.context = json.getJSONObject("context");
            }

            if (json.has("innerRunnable")) {
                final JSONObject innerJson = json.getJSONObject("innerRunnable");
                if (innerJson != null) {
                    action.innerAction = fromJson(innerJson);
                }
            }

            return action;
        }

        public int getActionId() {
            return actionId;
        }
        /**
         * With org.json, putting a null context removes the key, so it is left out. fromJson then
         * restores a null context, and for example {"id":9} round-trips to an id-9 action.
         */
        public JSONObject toJson() throws JSONException {
            final JSONObject json = new JSONObject();
            json.put("id", actionId);
            json.put("context", context);
            if (innerAction != null) {
                json.put("innerRunnable", innerAction.toJson());
            }

            return json;
        }

        @Override
        public void run() {
            final int id = actionId;
            // Ids 1, 2, 5 and 12 share one branch. Ids 3 and 11 go to the final else. Every other
            // id is checked inside the middle branch.
            if (id == 1 || id == 2 || id == 5 || id == 12) {
                JSONObject data = context;
                if (data != null) {
                    try {
                        // owner and mid use optString, so missing keys yield "". Any other missing
                        // key makes its getter throw, which skips all reporting for this run.
                        final String owner = data.optString("owner");
                        final String mid = context.optString("mid");
                        final String identifier = context.getString("identifier");
                        final int type = context.getInt("type");
                        final String subject = context.getString("subject");
                        final String text = context.getString("text");
                        final String buttonType = context.getString("buttonType");
                        final String buttonText = context.getString("buttonText");
                        final boolean persistent = context.getBoolean("persistent");
                        final int currentId = actionId;
                        // The SettingsSync value and label depend on the id: cancel sends 1 and
                        // "cancel", approve sends 1 and "approve", snooze sends 2 and "snooze". Id
                        // 12 only logs.
                        if (currentId == 1) {
                            AnalyticsLogger.reportSystemMessageCanceled(identifier, type, subject, text, buttonText, persistent);
                            SettingsSync.reportResponse(owner, mid, 1, "cancel");
                        } else if (currentId == 2) {
                            AnalyticsLogger.reportSystemMessageApproved(identifier, type, subject, text, buttonType, buttonText, persistent);
                            SettingsSync.reportResponse(owner, mid, 1, "approve");
                        } else if (currentId == 5) {
                            AnalyticsLogger.reportSystemMessageApprovedSecond(identifier, type, subject, text, buttonType, buttonText, persistent);
                            SettingsSync.reportResponse(owner, mid, 2, "snooze");
                        } else if (currentId == 12) {
                            AnalyticsLogger.reportSystemMessageApproved2(identifier, type, subject, text, buttonType, buttonText, persistent);
                        }
                    } catch (JSONException e) {
                        Blue.notifyException(e, null);
                    }
                }
            } else if (id != 3 && id != 11) {
                // Ids that are listed nowhere, such as 0 or 7, fall through every check here and
                // only run the inner action.
                if (id == 4) {
                    JSONObject data = context;
                    long snoozeTime = 0L;
                    if (data != null) {
                        try {
                            // A missing or non-numeric snoozeTime is reported and leaves
                            // snoozeTime at 0, so the check below skips the snooze.
                            snoozeTime = context.getLong("snoozeTime");
                        } catch (JSONException e) {
                            Blue.notifyException(e, null);
                        }
                    }

                    if (snoozeTime > 0L && snoozeTarget != null) {
                        ActivityHolder.getInstance().snooze(snoozeTarget, snoozeTime);
                    }
                } else if (id == 6) {
                    JSONObject data = context;
                    if (data != null) {
                        try {
                            data.getString("token");
                            context.getBoolean("open_code_screen");
                        } catch (JSONException e) {
                            Blue.notifyException(e, null);
                        }
                    }

                    WeakReference<Activity> reference = ActivityHolder.getInstance().getCurrentActivity();
                    if (reference != null) {
                        Activity activity = reference.get();
                        if (activity != null) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                }
                            });
                        }
                    }
                } else if (id == 8) {
                    // Id 8 opens the about screen with a request code of 81. A failure to start it
                    // is reported together with a description.
                    WeakReference<Activity> reference = ActivityHolder.getInstance().getCurrentActivity();
                    if (reference != null) {
                        Activity activity = reference.get();
                        if (activity != null) {
                            try {
                                activity.startActivityForResult(new Intent(activity, ClusterAboutActivity.class), 81);
                            } catch (Exception e) {
                                Map<String, String> details = new HashMap<>();
                                details.put("description", "Failed opening Clustering learn more from system message");
                                Blue.notifyException(e, details);
                            }
                        }
                    }
                } else if (id == 9) {
                    // Id 9 does nothing unless the current activity is a MessageList. Failures
                    // inside showAccountState are reported, not rethrown.
                    WeakReference<Activity> reference = ActivityHolder.getInstance().getCurrentActivity();
                    if (reference != null) {
                        Activity activity = reference.get();
                        if (activity != null) {
                            if (activity instanceof MessageList) {
                                try {
                                    ((MessageList)activity).showAccountState();
                                } catch (Exception e) {
                                    Map<String, String> details = new HashMap<>();
                                    details.put("description", "Failed opening Account State screen from system message");
                                    Blue.notifyException(e, details);
                                }
                            }
                        }
                    }
                } else if (id == 10) {
                    if (UiUtils.isPromptEnabled()) {
                        WeakReference<Activity> reference = ActivityHolder.getInstance().getCurrentActivity();
                        if (reference != null) {
                            Activity activity = reference.get();
                            if (activity != null) {
                                UiUtils.showPrompt(activity, null, 20051, "system_msg");
                            }
                        }
                    }
                } else if (id == 13 || id == 14) {
                    // The whole branch sits inside a catch-all. A missing "uuid", a missing
                    // activity or a failure while enabling push ends it silently. Both ids mark
                    // the suggestion shown and clear it before id 13 enables server push.
                    try {
                        WeakReference<Activity> reference = ActivityHolder.getInstance().getCurrentActivity();
                        if (reference != null) {
                            Activity activity = reference.get();
                            if (activity != null && activity instanceof MessageList) {
                                final MessageList messageList = (MessageList)activity;
                                final MailAccount account = BluePreferences.getPreferences(messageList).getAccount(this.context.getString("uuid"));
                                if (account != null) {
                                    account.setSuggestServerPushShown(true);
                                    account.setSuggestServerPush(null);
                                    if (actionId == 13) {
                                        AnalyticsLogger.reportSuggestServerPushActionSelected("allow server push", account.getDescription());
                                        UiUtils.enableServerPush(activity, account);
                                    } else if (actionId == 14) {
                                        AnalyticsLogger.reportSuggestServerPushActionSelected("deny server push", account.getDescription());
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                    }
                }
            } else {
                // url starts as "". A missing key or an empty value means no activity is started.
                final JSONObject data = context;
                String url = "";
                if (data != null) {
                    try {
                        url = data.getString("url");
                    } catch (JSONException e) {
                        Blue.notifyException(e, null);
                    }
                }

                if (!StringUtils.isEmpty(url)) {
                    WeakReference<Activity> reference = ActivityHolder.getInstance().getCurrentActivity();
                    if (reference != null) {
                        Activity activity = reference.get();
                        if (activity != null) {
                            // The string is parsed as is and opened with the standard VIEW action.
                            // A failure to start the activity is reported.
                            final Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));

                            try {
                                activity.startActivity(intent);
                            } catch (Exception e) {
                                Blue.notifyException(e, null);
                            }
                        }
                    }
                }
            }

            // This runs for every id once the branch above returns, so a chain a→b→c runs a, b and
            // c in that order.
            NotificationAction inner = innerAction;
            if (inner != null) {
                inner.run();
            }

        }
    }
}

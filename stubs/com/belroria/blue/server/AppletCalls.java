/*
 * Part of the stand-in for the app's mail engine page (see EnginePage): the calls of the page's
 * applets (calendar, tasks board, contacts) and of the app server (assistant access, purchases,
 * phone verification). It keeps what it is given in memory and answers from that. It stands for
 * no server that decides who may use paid features: its entitlement answers refuse every user.
 */
package com.belroria.blue.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AppletCalls {
    public static final long DAY = 24L * 60 * 60 * 1000;
    public static final int SMS_ATTEMPTS = 3;

    /** Calendar events by id; each names its account and calendar. */
    public static final Map<String, JSONObject> events = new LinkedHashMap<>();
    public static final List<JSONObject> contacts = new ArrayList<>();
    public static final List<JSONObject> groups = new ArrayList<>();
    /** The tasks board's columns (tags) of each account, in order. */
    public static final Map<String, JSONArray> columns = new LinkedHashMap<>();
    /** The purchase reports the server was told of, in order: {uid, product}; they grant nothing. */
    public static final List<JSONObject> purchases = new ArrayList<>();
    /** Magic Sync: the code each username was given to join another device with. */
    public static final Map<String, String> syncCodes = new LinkedHashMap<>();
    /** Magic Sync: the settings other devices keep, each with its device's uid, email and category. */
    public static final List<JSONObject> syncSettings = new ArrayList<>();
    /** Phone verification: the tries each session has had. */
    public static final Map<String, Integer> smsTries = new LinkedHashMap<>();
    public static int nextId;

    public static synchronized void reset() {
        events.clear();
        contacts.clear();
        groups.clear();
        columns.clear();
        purchases.clear();
        syncCodes.clear();
        syncSettings.clear();
        smsTries.clear();
    }

    /** The answer to the call, or EnginePage.UNHANDLED for a call that is not an applet's. */
    public static synchronized Object handle(EnginePage page, String target, JSONArray args) throws Exception {
        // app['<account>'].applet['call'](...) names the account the applet works for.
        String owner = target.startsWith("app['") ? target.substring(5, target.indexOf("']")) : null;
        String name = target.substring(target.lastIndexOf('.') + 1);
        int quote = name.indexOf("['");
        if (quote >= 0) {
            name = name.substring(quote + 2, name.lastIndexOf("']"));
        }
        JSONObject first = args.optJSONObject(0);
        switch (name) {
            case "getCalendars": {
                MailStore.Account account = page.store.account(args.getString(0));
                return new JSONArray().put(new JSONObject().put("id", account.id + ":calendar")
                        .put("name", account.email).put("accountId", account.id).put("primary", true));
            }
            case "respondToIcs": {
                // An invitation added to the account's calendar becomes one of its events.
                MailStore.Account account = page.store.account(args.getString(0));
                String ics = json(args.opt(1)).optString("ics");
                JSONObject event = new JSONObject().put("id", "event" + (++nextId)).put("accountId", account.id)
                        .put("calendarId", account.id + ":calendar").put("title", icsField(ics, "SUMMARY"))
                        .put("status", args.optString(2));
                events.put(event.getString("id"), event);
                return new JSONObject().put("success", true).put("eventId", event.getString("id"));
            }
            case "addEvent": {
                JSONObject event = json(args.opt(2));
                event.put("id", "event" + (++nextId)).put("accountId", args.getString(0)).put("calendarId", args.getString(1));
                events.put(event.getString("id"), event);
                return event;
            }
            case "updateEvent": {
                JSONObject old = events.get(args.getString(1));
                if (old == null) {
                    throw new IllegalArgumentException("no such event");
                }
                JSONObject event = json(args.opt(2));
                event.put("id", old.getString("id")).put("accountId", old.getString("accountId")).put("calendarId", old.getString("calendarId"));
                events.put(event.getString("id"), event);
                return event;
            }
            case "deleteEvent":
                return new JSONObject().put("success", events.remove(args.getString(1)) != null);
            case "getEvents":
            case "getEventsForCalendar": {
                JSONArray found = new JSONArray();
                for (JSONObject event : events.values()) {
                    if (event.getString("accountId").equals(args.getString(0))
                            && event.optLong("start") < args.optLong(args.length() - 1, Long.MAX_VALUE)
                            && event.optLong("end", event.optLong("start")) >= args.optLong(args.length() - 2)) {
                        found.put(event);
                    }
                }
                return found;
            }
            case "getAllContactsForAccount": {
                JSONArray found = new JSONArray();
                for (JSONObject contact : contacts) {
                    if (args.isNull(0) || "unified".equals(args.optString(0)) || args.optString(0).equals(contact.optString("owner"))) {
                        found.put(contact);
                    }
                }
                return new JSONObject().put("contacts", found);
            }
            case "createContact": {
                JSONObject contact = json(first.opt("content"));
                contact.put("id", "contact" + (++nextId));
                if (owner != null && !contact.has("owner")) {
                    contact.put("owner", page.store.account(owner).id);
                }
                contacts.add(contact);
                return contact;
            }
            case "updateContact":
            case "deleteContact": {
                JSONObject contact = json(first.opt("content"));
                int at = indexOf(contacts, contact.optString("id"));
                if (at < 0) {
                    throw new IllegalArgumentException("no such contact");
                }
                if (name.equals("updateContact")) {
                    contacts.set(at, contact);
                    return contact;
                }
                contacts.remove(at);
                return new JSONObject().put("success", true);
            }
            case "getAllGroupsForAccount": {
                JSONArray found = new JSONArray();
                for (JSONObject group : groups) {
                    if (args.isNull(0) || args.optString(0).equals(group.optString("accountId"))) {
                        found.put(group);
                    }
                }
                return new JSONObject().put("groups", found);
            }
            case "createGroup": {
                if (first.optString("name").trim().isEmpty()) {
                    throw new IllegalArgumentException("a group needs a name");
                }
                JSONObject group = new JSONObject(first.toString()).put("id", "group" + (++nextId));
                if (!group.has("members")) {
                    group.put("members", new JSONArray());
                }
                groups.add(group);
                return group;
            }
            case "updateGroup":
            case "addMembers": {
                int at = indexOf(groups, first.optString(first.has("groupId") ? "groupId" : "id"));
                if (at < 0) {
                    throw new IllegalArgumentException("no such group");
                }
                JSONObject group = groups.get(at);
                if (name.equals("updateGroup") && first.has("name")) {
                    group.put("name", first.getString("name"));
                }
                JSONArray members = first.optJSONArray("members");
                for (int i = 0; members != null && i < members.length(); i++) {
                    group.getJSONArray("members").put(members.get(i));
                }
                return group;
            }
            case "getTagsOrder": {
                String account = first != null ? first.optString("accountId") : args.optString(0);
                JSONArray order = columns.get(account);
                if (order == null) {
                    order = new JSONArray().put("today").put("later").put("done");
                    columns.put(account, order);
                }
                // The board's first build reads the order as orderedColumns, its rebuild after a change as orders.
                return new JSONObject().put("orderedColumns", order).put("orders", order);
            }
            case "modifyTaskColumn":
            case "deleteTaskColumn":
            case "setTaskTag": {
                Object answer = name.equals("setTaskTag") ? placeColumn(first) : changeColumn(name, first);
                // The page tells the app of its column changes by the tasks board's applet event.
                page.callApp("eventReceived", new JSONObject().put("appletName", "kanbanTagUpdate")
                        .put("payload", new JSONObject().put("event", name)).toString());
                return answer;
            }
            case "clearAccountData": {
                // An applet page drops what it keeps of a removed account: CALENDAR, CONTACTS or LATERBOARD.
                String account = args.getString(0);
                if (args.getString(1).equals("CALENDAR")) {
                    events.values().removeIf(event -> event.optString("accountId").equals(account));
                } else if (args.getString(1).equals("CONTACTS")) {
                    contacts.removeIf(contact -> contact.optString("owner").equals(account));
                    groups.removeIf(group -> group.optString("accountId").equals(account));
                } else {
                    columns.remove(account);
                }
                return new JSONObject().put("success", true);
            }
            case "checkGemAccess":
                return gemAccess(first);
            case "showShouldHighlight": {
                long last = first.optLong("highlight_last_shown_at");
                boolean show = first.optBoolean("intro_accepted") && first.optBoolean("is_premium_country")
                        && (!first.optBoolean("highlight_shown") || System.currentTimeMillis() - last >= DAY);
                JSONObject answer = new JSONObject().put("success", show);
                if (show) {
                    long now = System.currentTimeMillis();
                    answer.put("highlight_first_shown_at", first.optLong("highlight_first_shown_at") > 0 ? first.optLong("highlight_first_shown_at") : now);
                    answer.put("highlight_last_shown_at", now);
                }
                return answer;
            }
            case "addPurchase": {
                JSONObject report = json(args.opt(0));
                String item = report.optString("purchaseItemId");
                if (item.isEmpty() || report.optString("origStoreResult").isEmpty()) {
                    throw new IllegalArgumentException("no purchase");
                }
                purchases.add(new JSONObject().put("uid", String.valueOf(report.opt("uid"))).put("product", item));
                return new JSONObject().put("success", true);
            }
            case "verifySmsCode": {
                // A try counts once: the attempt the app sends counts this one, as the session's count does.
                int tries = Math.max(args.optInt(4), smsTries.getOrDefault(args.optString(3), 0) + 1);
                smsTries.put(args.optString(3), tries);
                int attemptsLeft = Math.max(0, SMS_ATTEMPTS - tries);
                boolean right = tries <= SMS_ATTEMPTS && smsCode(args.optString(0), args.optString(3)).equals(args.optString(2));
                JSONObject answer = new JSONObject().put("sms_sent", true).put("remaining_attempts", attemptsLeft);
                if (!right) {
                    return new EnginePage.Answer(403, answer);
                }
                return new EnginePage.Answer(202, answer.put("new_user_id", Math.abs((long) args.optString(0).hashCode())));
            }
            case "validateUsername": {
                boolean valid = first.optString("username").matches("[A-Za-z0-9._]{3,30}");
                return new JSONObject().put("success", valid).put("username", first.optString("username"));
            }
            case "requestSyncDevices": {
                String code = String.valueOf(100000 + Math.abs((first.optString("username") + "#" + (++nextId)).hashCode() % 900000));
                syncCodes.put(first.optString("username"), code);
                return new JSONObject().put("code", code).put("username", first.optString("username"));
            }
            case "getAllSyncSettings": {
                JSONArray found = new JSONArray();
                for (JSONObject kept : syncSettings) {
                    found.put(new JSONObject().put("uid", kept.getInt("uid")).put("email", kept.getString("email"))
                            .put("category", kept.getString("category")));
                }
                return found;
            }
            case "verifyUsername": {
                if (first.has("category")) {
                    // A device's settings of a category (and an account's address).
                    for (JSONObject kept : syncSettings) {
                        if (kept.getInt("uid") == first.optInt("uid") && kept.getString("category").equals(first.optString("category"))
                                && (first.optString("category").equals("globalSettings") || kept.getString("email").equals(first.optString("email")))) {
                            return kept.getJSONObject("settings");
                        }
                    }
                    throw new IllegalArgumentException("no such settings");
                }
                // A username verified for an address of the store's accounts is the user's from now on.
                String username = first.optString("username");
                page.store.account(first.optString("emailAddress"));
                if (!username.matches("[A-Za-z0-9._]{3,30}")) {
                    throw new IllegalArgumentException("invalid username");
                }
                page.callApp("USERNAME_UPDATE", new JSONObject().put("username", username).put("email", first.optString("emailAddress")).toString());
                return new JSONObject().put("success", true).put("username", username);
            }
            case "requestJoinDevices": {
                boolean joined = first.optString("code").equals(syncCodes.get(first.optString("username")));
                return new JSONObject().put("status", joined ? 200 : 403);
            }
            default:
                return EnginePage.UNHANDLED;
        }
    }

    /**
     * Assistant access: refused to every user, whatever the request says (no trial, no free
     * quota, no subscription); the day's window and count are answered as the app keeps them.
     */
    public static JSONObject gemAccess(JSONObject request) throws Exception {
        long now = System.currentTimeMillis();
        long dailyStart = request.optLong("dailyStartTime");
        int dailyCount = request.optInt("dailyCount");
        if (dailyStart <= 0 || now - dailyStart >= DAY) {
            dailyStart = now;
            dailyCount = 0;
        }
        return new JSONObject().put("success", false).put("dailyLimit", 0).put("dailyCount", dailyCount)
                .put("dailyStartTime", dailyStart).put("trial", false).put("err_code", "daily_limit_reached");
    }

    /** The phone verification code the server sends by SMS for a number and session. */
    public static String smsCode(String phoneNumber, String sessionId) {
        return String.valueOf(10000 + Math.abs((phoneNumber + "/" + sessionId).hashCode() % 90000));
    }

    public static Object changeColumn(String name, JSONObject request) throws Exception {
        JSONArray order = columns.get(request.optString("accountId"));
        String tag = request.optString("tag");
        JSONArray changed = new JSONArray();
        for (int i = 0; order != null && i < order.length(); i++) {
            if (!order.getString(i).equals(tag)) {
                changed.put(order.getString(i));
            } else if (name.equals("modifyTaskColumn")) {
                changed.put(request.optString("name", tag));
            }
        }
        if (order == null || changed.length() == order.length() && name.equals("deleteTaskColumn")) {
            throw new IllegalArgumentException("no such column");
        }
        columns.put(request.optString("accountId"), changed);
        return new JSONObject().put("success", true).put("orderedColumns", changed);
    }

    /**
     * A new column (no tag: its name is its tag) or a moved one (its tag) goes right after
     * previousTag, or first without one.
     */
    public static Object placeColumn(JSONObject request) throws Exception {
        JSONArray order = columns.get(request.optString("accountId"));
        String tag = request.optString("tag", request.optString("name")).trim();
        String previous = request.optString("previousTag", null);
        JSONArray placed = new JSONArray();
        boolean found = false;
        if (previous == null) {
            placed.put(tag);
        }
        for (int i = 0; order != null && i < order.length(); i++) {
            if (order.getString(i).equals(tag)) {
                found = true;
                continue;
            }
            placed.put(order.getString(i));
            if (order.getString(i).equals(previous)) {
                placed.put(tag);
            }
        }
        if (order == null || tag.isEmpty() || found != request.has("tag")
                || placed.length() != order.length() + (found ? 0 : 1)) {
            throw new IllegalArgumentException("no such column or place");
        }
        columns.put(request.optString("accountId"), placed);
        return new JSONObject().put("success", true).put("tag", tag).put("orderedColumns", placed);
    }

    public static JSONObject json(Object value) throws Exception {
        return value instanceof JSONObject ? new JSONObject(value.toString()) : new JSONObject(String.valueOf(value));
    }

    public static int indexOf(List<JSONObject> list, String id) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).optString("id").equals(id)) {
                return i;
            }
        }
        return -1;
    }

    /** The value of an iCalendar property line, or "" when the text has none. */
    public static String icsField(String ics, String name) {
        for (String line : ics.split("\\r?\\n")) {
            if (line.startsWith(name + ":") || line.startsWith(name + ";")) {
                return line.substring(line.indexOf(':') + 1).trim();
            }
        }
        return "";
    }
}

/*
 * Keeps an in-memory cache of mail filter rules per account id and keeps it in step with the
 * server through InfraBridge. createRule caches a rule locally and then sends it to the server.
 * loadRules fetches an account's rules on a background thread, replaces that account's cached list
 * and then runs onRulesLoaded. applyRuleNow and removeRule send deletes to the server, and
 * applyRuleNow also queues a reload. findRule matches an address either whole or by its
 * registrable domain, which PublicSuffixMatcher works out. All of this state lives in static
 * fields, so every caller shares one cache.
 */
package unnamed;

import com.belroria.blue.Blue;
import com.belroria.blue.BluePreferences;
import com.belroria.blue.infra.InfraUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.conn.util.PublicSuffixMatcher;
import org.apache.http.conn.util.PublicSuffixMatcherLoader;
import org.json.JSONArray;
import org.json.JSONObject;

public class FilterRuleRegistry {
    /**
     * Runs on the pool thread after each successful loadRules; null means nothing is notified.
     */
    public static Runnable onRulesLoaded = null;
    /**
     * The synchronized wrapper guards single calls only, so compound steps lock the map itself;
     * the lists inside are plain ArrayLists.
     */
    public static final Map<String, List<FilterRule>> rulesByAccount = Collections.synchronizedMap(new HashMap<>(0));

    /**
     * Folder names are resolved before sending, and type 0 maps to "address" while any other type
     * maps to "domain". The rule is cached with the current time before the server call, so it
     * stays in the cache if that call throws.
     */
    public static void createRule(FilterRule rule, MailAccount account) {
        String accountUuid = account.getId();
        String sender = resolveName(account, rule.getSourceFolder());
        String recipient = resolveName(account, rule.getDestFolder());
        String ruleType = rule.getType() == 0 ? "address" : "domain";
        String ruleAddress = rule.getRuleAddress();

        // Keep a local copy as well
        rule.setCreatedAt(new Date(System.currentTimeMillis()));
        addRule(accountUuid, rule);

        InfraBridge.createOrUpdateRule(accountUuid, ruleType, sender, recipient, ruleAddress);
    }

    /**
     * Does nothing when no list is cached. An empty id gathers the rules of every configured
     * account through getRules, and each rule queues its own reload.
     */
    public static void applyRules(String accountUuid) {
        List<FilterRule> rules = getRules(accountUuid);
        if (rules == null) {
            return;
        }

        for (FilterRule rule : rules) {
            applyRuleNow(rule.getAccountJid(), rule.getType(), rule.getSourceFolder(), rule.getDestFolder(), rule.getRuleAddress());
        }
    }

    public static void applyRuleToAccount(MailAccount account, int type, String ruleAddress) {
        applyRuleNow(account.getId(), type, resolveName(account, account.getDefaultSourceFolder()), resolveName(account, account.getDefaultDestFolder()), ruleAddress);
    }

    /**
     * Holding the map lock makes the get-then-put atomic, so two callers can't each create a list
     * and lose a rule. Duplicates are not checked, so adding the same rule twice keeps both.
     */
    public static void addRule(String accountJid, FilterRule rule) {
        synchronized (rulesByAccount) {
            List<FilterRule> rules = rulesByAccount.get(accountJid);
            if (rules == null) {
                rules = new ArrayList<>();
                rulesByAccount.put(accountJid, rules);
            }

            rules.add(rule);
        }
    }

    /**
     * Sends a delete for the rule, named by its address or domain, and then queues a background
     * reload so the cache follows the server.
     */
    public static void applyRuleNow(String accountUuid, int type, String sourceFolder, String destinationFolder, String ruleName) {
        String ruleType = type == 0 ? "address" : "domain";
        InfraBridge.deleteRule(accountUuid, ruleType, sourceFolder, destinationFolder, ruleName);
        loadRules(accountUuid);
    }

    public static FilterRule findRule(String accountJid, String email) {
        if (email != null) {
            email = email.toLowerCase(Locale.US);
        }

        List<FilterRule> rules = getRules(accountJid);
        if (rules == null) {
            return null;
        }

        // A null email leaves domain null, and equals(null) is false, so no rule matches.
        String domain = normalizeDomain(email);
        for (FilterRule rule : rules) {
            if (rule.getType() == 1 && rule.getRuleAddress().equals(domain)) {
                return rule;
            } else if (rule.getRuleAddress().equals(email)) {
                return rule;
            }
        }
        return null;
    }

    /**
     * A non-empty id returns the cached list itself, or null if it was never loaded, so callers
     * see later changes. An id that StringUtils.isEmpty accepts builds a fresh list instead,
     * holding only accounts that are still configured.
     */
    public static List<FilterRule> getRules(String accountJid) {
        if (!StringUtils.isEmpty(accountJid)) {
            return rulesByAccount.get(accountJid);
        } else {
            List<FilterRule> rules = new ArrayList<>();

            synchronized (rulesByAccount) {
                for (MailAccount account : BluePreferences.getInstance().getAccounts()) {
                    if (rulesByAccount.containsKey(account.getId())) {
                        for (FilterRule rule : rulesByAccount.get(account.getId())) {
                            rules.add(rule);
                        }
                    }
                }
            }

            return rules;
        }
    }

    /**
     * getDomainRoot gives the registrable domain, so "mail.example.co.uk" gives "example.co.uk",
     * and the text after its first dot, "co.uk", is returned. A null root makes substringAfter
     * return null, and then the input is returned.
     */
    public static String getTld(String domain) {
        if (StringUtils.isEmpty(domain)) {
            return domain;
        }
        String tld = null;

        PublicSuffixMatcher matcher = PublicSuffixMatcherLoader.getDefault();
        if (matcher != null) {
            tld = org.apache.commons.lang.StringUtils.substringAfter(matcher.getDomainRoot(domain), "."); // the public suffix after the registrable label
        }
        return tld != null ? tld : domain;
    }

    public static String normalizeDomain(String domain) {
        if (StringUtils.isEmpty(domain)) {
            return domain;
        }

        String[] atPart = domain.toLowerCase().split("@");
        if (atPart.length > 1) {
            domain = atPart[atPart.length - 1]; // get the domain
        }

        PublicSuffixMatcher matcher = PublicSuffixMatcherLoader.getDefault();
        domain = (matcher != null) ? matcher.getDomainRoot(domain) : domain;
        return domain;
    }

    /**
     * Falls back to the given name when InfraUtils returns null.
     */
    public static String resolveName(MailAccount account, String name) {
        String resolved = InfraUtils.resolveFolderName(account, name);
        return resolved != null ? resolved : name;
    }

    /**
     * Returns at once, and the cache changes later on a pool thread, which first blocks until the
     * bridge is ready. A server error drops the account's cached rules. A success replaces the
     * whole list, so rules added only through addRule vanish. Any exception is swallowed, and if
     * it comes before the put the cache is left unchanged.
     */
    public static void loadRules(String accountJid) {
        Blue.getThreadPool().execute(() -> {
            try {
                InfraBridge.waitForBridgeReady();
                ApiResponse2 response = InfraBridge.getAllRulesForAccount(accountJid);
                if (response.error != null) {
                    rulesByAccount.remove(accountJid);
                    return;
                } else {
                    JSONArray rulesArray = new JSONArray(response.body);
                    List<FilterRule> rules = new ArrayList<>(rulesArray.length());
                    for (int i = 0; i < rulesArray.length(); i++) {
                        JSONObject jsonObject = rulesArray.getJSONObject(i);
                        JSONObject payload = jsonObject.getJSONObject("payload");
                        // A ruleType of "address", in any case, maps to 0, and any other value
                        // maps to 1.
                        FilterRule rule = new FilterRule(payload.getString("accountJid"), payload.getString("ruleAddress"),
                                payload.getString("sourceFolder"), payload.getString("destFolder"), payload.getString("ruleType").equalsIgnoreCase("address")
                                ? 0 : 1);
                        // created_at is read as epoch milliseconds.
                        long createdAtMs = jsonObject.getLong("created_at");
                        rule.setCreatedAt(new Date(createdAtMs));
                        rules.add(rule);
                    }

                    rulesByAccount.put(accountJid, rules);
                    if (onRulesLoaded != null) {
                        onRulesLoaded.run();
                    }
                }
            } catch (Exception ignored) {}
        });
    }

    /**
     * Queues one independent load per configured account; the loads may finish in any order, and
     * each one runs onRulesLoaded.
     */
    public static void reloadAll() {
        for (MailAccount account : BluePreferences.getInstance().getAccounts()) {
            loadRules(account.getId());
        }
    }

    /**
     * Deletes the account's rule for the text (an address for type 0, a domain otherwise) on the
     * server and drops the local copy. Folders come from the cached rule; folder stands in for the
     * source folder when none is cached. userId names the account on the server side for logs.
     */
    public static void removeRule(String accountJid, int type, String text, String userId, String folder) {
        String ruleType = type == 0 ? "address" : "domain";
        String sourceFolder = folder;
        String destFolder = null;
        List<FilterRule> rules = rulesByAccount.get(accountJid);
        if (rules != null) {
            synchronized (rulesByAccount) {
                java.util.Iterator<FilterRule> it = rules.iterator();
                while (it.hasNext()) {
                    FilterRule rule = it.next();
                    // Matching ignores case, and every matching rule is removed; the folders of
                    // the last match are the ones sent to the server.
                    if (rule.getRuleAddress() != null && rule.getRuleAddress().equalsIgnoreCase(text)) {
                        sourceFolder = rule.getSourceFolder();
                        destFolder = rule.getDestFolder();
                        it.remove();
                    }
                }
            }
        }
        // The delete is sent even when nothing was cached, with folder as the source and a null
        // destination.
        InfraBridge.deleteRule(accountJid, ruleType, sourceFolder, destFolder, text);
    }

    /**
     * The text with every regular-expression metacharacter escaped by a backslash, so that it
     * matches only itself: "a.b+c" gives "a\.b\+c".
     */
    public static String escape(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(text.length() + 8);
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if ("\\.[]{}()<>*+-=!?^$|".indexOf(c) >= 0) {
                sb.append('\\');
            }
            sb.append(c);
        }
        return sb.toString();
    }

    /**
     * A pattern matching every address that ends with the (escaped) text, e.g. all senders of a
     * domain.
     */
    public static String toPattern(String escaped) {
        return escaped == null ? null : "^.*" + escaped + "$";
    }
}

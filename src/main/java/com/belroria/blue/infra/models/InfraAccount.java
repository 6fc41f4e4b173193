package com.belroria.blue.infra.models;

import com.belroria.blue.infra.Protocol;

import java.util.HashMap;
import java.util.Map;

/**
 * An account as the infra layer sends it: its id, addresses, provider, problems and the wire
 * representation that holds its credentials.
 */
public class InfraAccount {
    public static final String UNIFIED_ID = "unified";

    public String id;
    public String name;
    public String description;
    public String emailAddress;
    public Provider provider;
    public String protocol;
    public Problem[] problems = new Problem[0];
    public WireRep _wireRep;

    public enum Provider {
        gmail,
        yahoo,
        aol,
        outlook,
        office365,
        icloud,
        imap,
        pop3,
        ews,
        activesync,
        unified,
        other
    }

    /** A problem the infra layer reports for the account, such as "needs-oauth-reauth". */
    public static class Problem {
        public String error;
        public boolean critical;
    }

    public static class Credentials {
        public String username;
        public String password;
        public String refreshToken;
        public boolean oauth;
    }

    public static class UserRegAccount {
        public int id;
    }

    public static class WireRep {
        public Credentials credentials;
        public UserRegAccount userRegAccount;
    }

    /** The account that stands for all accounts together. */
    public static InfraAccount makeUnifiedAccount() {
        InfraAccount account = new InfraAccount();
        account.id = UNIFIED_ID;
        account.name = UNIFIED_ID;
        account.provider = Provider.unified;
        return account;
    }

    /** True when any reported problem is critical or asks for a new sign-in. */
    public boolean existsCriticalProblem() {
        if (problems == null) {
            return false;
        }
        for (Problem problem : problems) {
            if (problem != null && (problem.critical || "needs-oauth-reauth".equals(problem.error))) {
                return true;
            }
        }
        return false;
    }

    /** The protocol named by the account, IMAP when it names none it knows. */
    public Protocol getProtocol() {
        if (protocol != null) {
            for (Protocol p : Protocol.values()) {
                if (p.name().equalsIgnoreCase(protocol)) {
                    return p;
                }
            }
        }
        if (provider == Provider.pop3) {
            return Protocol.POP3;
        }
        if (provider == Provider.ews) {
            return Protocol.EWS;
        }
        if (provider == Provider.activesync) {
            return Protocol.ACTIVESYNC;
        }
        return Protocol.IMAP;
    }

    public boolean isOauth() {
        return _wireRep != null && _wireRep.credentials != null && _wireRep.credentials.oauth;
    }

    public String getPassword() {
        return _wireRep == null || _wireRep.credentials == null ? null : _wireRep.credentials.password;
    }

    public String getRefreshToken() {
        return _wireRep == null || _wireRep.credentials == null ? null : _wireRep.credentials.refreshToken;
    }

    /** The account's public data, without credentials, for pages that list accounts. */
    public Map<String, Object> getAccountDataObject() {
        Map<String, Object> data = new HashMap<>();
        data.put("id", id);
        data.put("name", name);
        data.put("description", description);
        data.put("emailAddress", emailAddress);
        data.put("provider", provider == null ? null : provider.name());
        return data;
    }
}

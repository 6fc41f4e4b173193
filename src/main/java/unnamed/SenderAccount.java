package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A sender account kept in the account cache: a person, a group, a service or a built-in pseudo
 * account, with its look and its own notification settings. It is saved as JSON.
 */
public class SenderAccount implements AccountEntry {

    /** A per-account setting that can follow the default or be forced on or off. */
    public enum State {
        DEFAULT,
        ON,
        OFF
    }

    /** The message filters a list can show. */
    public enum FilterType {
        ALL,
        UNREAD,
        FLAGGED,
        LATER,
        DONE
    }

    public String uuid;
    public String name;
    public String displayName;
    public Address address;
    public String color;
    public int chipColor;
    public String logoId;
    public String avatarUrl;
    public boolean userDefined = true;
    public boolean builtIn;
    public boolean grouped;
    public boolean hidden;
    public boolean enabled = true;
    public boolean primary;
    public boolean vip;
    public boolean cluster;
    public boolean service;
    public boolean social;
    public boolean imailUser;
    public boolean notificationsEnabled = true;
    public String mutedAccountUuid;
    public State ringMode = State.DEFAULT;
    public State vibrateMode = State.DEFAULT;
    public String ringtone;
    public int vibratePattern;
    public int vibrateTimes;
    public boolean ledEnabled = true;
    public int ledColor;
    public boolean syncing;
    public boolean pushOnly;

    public String getUuid() { return uuid; }
    public void setUuid(String uuid) { this.uuid = uuid; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }

    /** The display name, falling back to the name. */
    public String getDisplayName() { return displayName != null ? displayName : name; }
    public void setDisplayName(String displayName) { this.displayName = displayName; }
    public Address getAddress() { return address; }
    public void setAddress(Address address) { this.address = address; }

    @Override
    public String getEmail() { return address == null ? null : address.getAddress(); }

    public String getColor() { return color; }
    public void setColor(String color) { this.color = color; }
    public int getChipColor() { return chipColor; }
    public void setChipColor(int chipColor) { this.chipColor = chipColor; }
    public String getLogoId() { return logoId; }
    public void setLogoId(String logoId) { this.logoId = logoId; }
    public String getAvatarUrl() { return avatarUrl; }
    public void setAvatarUrl(String avatarUrl) { this.avatarUrl = avatarUrl; }
    public boolean isUserDefined() { return userDefined; }
    public void setUserDefined(boolean userDefined) { this.userDefined = userDefined; }
    public boolean isBuiltIn() { return builtIn; }
    public void setBuiltIn(boolean builtIn) { this.builtIn = builtIn; }
    public boolean isGrouped() { return grouped; }
    public void setGrouped(boolean grouped) { this.grouped = grouped; }
    public boolean isHidden() { return hidden; }
    public void setHidden(boolean hidden) { this.hidden = hidden; }
    public boolean isEnabled() { return enabled; }
    public void setEnabled(boolean enabled) { this.enabled = enabled; }
    public boolean isPrimary() { return primary; }
    public void setPrimary(boolean primary) { this.primary = primary; }
    public boolean isVip() { return vip; }
    public void setVip(boolean vip) { this.vip = vip; }
    public boolean isCluster() { return cluster; }
    public void setCluster(boolean cluster) { this.cluster = cluster; }
    public boolean isService() { return service; }
    public boolean isSocial() { return social; }
    public boolean isImailUser() { return imailUser; }
    public boolean isNotificationsEnabled() { return notificationsEnabled; }
    public void setNotificationsEnabled(boolean enabled) { this.notificationsEnabled = enabled; }
    public State getRingMode() { return ringMode; }
    public State getVibrateMode() { return vibrateMode; }
    public String getRingtone() { return ringtone; }
    public int getVibratePattern() { return vibratePattern; }
    public int getVibrateTimes() { return vibrateTimes; }
    public boolean isLedEnabled() { return ledEnabled; }
    public int getLedColor() { return ledColor; }

    /** Whether a sync of this account's mail is running now. */
    public boolean isSyncing() { return syncing; }
    public void setSyncing(boolean syncing) { this.syncing = syncing; }

    /** An account whose mail only arrives by push; the list shows no recipients for it. */
    public boolean isPushOnly() { return pushOnly; }
    public void setPushOnly(boolean pushOnly) { this.pushOnly = pushOnly; }

    /**
     * Muted for the given mail account, or for every account when no account is named.
     */
    public boolean isMuted(MailAccount account) {
        if (!notificationsEnabled) {
            return true;
        }
        return mutedAccountUuid != null && (account == null || mutedAccountUuid.equals(account.getUuid()));
    }

    /**
     * Whether this sender account belongs with the mail account: built-in accounts go with all,
     * others with the mail account of the same address.
     */
    public boolean isCompatibleWith(MailAccount account) {
        return builtIn || matchesAccount(account);
    }

    public String serialize() {
        JSONObject o = new JSONObject();
        try {
            o.put("uuid", uuid);
            o.put("name", name);
            o.put("displayName", displayName);
            if (address != null) {
                o.put("address", address.getAddress());
                o.put("personal", address.getPersonal());
            }
            o.put("color", color);
            o.put("chipColor", chipColor);
            o.put("logoId", logoId);
            o.put("avatarUrl", avatarUrl);
            o.put("userDefined", userDefined);
            o.put("builtIn", builtIn);
            o.put("grouped", grouped);
            o.put("hidden", hidden);
            o.put("enabled", enabled);
            o.put("primary", primary);
            o.put("vip", vip);
            o.put("cluster", cluster);
            o.put("service", service);
            o.put("social", social);
            o.put("imailUser", imailUser);
            o.put("notificationsEnabled", notificationsEnabled);
            o.put("mutedAccountUuid", mutedAccountUuid);
            o.put("ringMode", ringMode.name());
            o.put("vibrateMode", vibrateMode.name());
            o.put("ringtone", ringtone);
            o.put("vibratePattern", vibratePattern);
            o.put("vibrateTimes", vibrateTimes);
            o.put("ledEnabled", ledEnabled);
            o.put("ledColor", ledColor);
            o.put("pushOnly", pushOnly);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return o.toString();
    }

    public static SenderAccount deserialize(String json) throws JSONException {
        JSONObject o = new JSONObject(json);
        SenderAccount a = new SenderAccount();
        a.uuid = o.optString("uuid", null);
        a.name = o.optString("name", null);
        a.displayName = o.optString("displayName", null);
        if (o.has("address")) {
            a.address = new Address(o.optString("address", null), o.optString("personal", null));
        }
        a.color = o.optString("color", null);
        a.chipColor = o.optInt("chipColor");
        a.logoId = o.optString("logoId", null);
        a.avatarUrl = o.optString("avatarUrl", null);
        a.userDefined = o.optBoolean("userDefined", true);
        a.builtIn = o.optBoolean("builtIn");
        a.grouped = o.optBoolean("grouped");
        a.hidden = o.optBoolean("hidden");
        a.enabled = o.optBoolean("enabled", true);
        a.primary = o.optBoolean("primary");
        a.vip = o.optBoolean("vip");
        a.cluster = o.optBoolean("cluster");
        a.service = o.optBoolean("service");
        a.social = o.optBoolean("social");
        a.imailUser = o.optBoolean("imailUser");
        a.notificationsEnabled = o.optBoolean("notificationsEnabled", true);
        a.mutedAccountUuid = o.optString("mutedAccountUuid", null);
        a.ringMode = State.valueOf(o.optString("ringMode", State.DEFAULT.name()));
        a.vibrateMode = State.valueOf(o.optString("vibrateMode", State.DEFAULT.name()));
        a.ringtone = o.optString("ringtone", null);
        a.vibratePattern = o.optInt("vibratePattern");
        a.vibrateTimes = o.optInt("vibrateTimes");
        a.ledEnabled = o.optBoolean("ledEnabled", true);
        a.ledColor = o.optInt("ledColor");
        a.pushOnly = o.optBoolean("pushOnly");
        return a;
    }
}

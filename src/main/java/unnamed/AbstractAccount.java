package unnamed;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Base of an account: who it is, where its stores are, the names of its special folders, its
 * sending identities and its counters.
 */
public abstract class AbstractAccount {
    /** The network types whose compression setting is kept apart. */
    public static final String[] COMPRESSION_TYPES = {"MOBILE", "WIFI", "OTHER"};

    public enum ConnectionMode {
        IMMEDIATE_DISCONNECT,
        KEEP_ALIVE
    }

    public String uuid;
    public String email;
    public String name;
    public String description;
    public String serverDomain;
    public String storeUri;
    public String transportUri;
    public String localStoreUri;
    public String inboxFolderName = "INBOX";
    public String draftsFolderName;
    public String sentFolderName;
    public String trashFolderName;
    public String spamFolderName;
    public String archiveFolderName;
    public String outboxFolderName;
    public String systemFolderName;
    public String autoExpandFolderName;
    public String expungePolicy;
    public boolean allowRemoteSearch;
    public boolean gmail;
    public int successfulOperations;
    public int failedOperations;
    public Map<String, String> extraFoldersData = new HashMap<>();
    public final Map<String, Boolean> compressionMap = new HashMap<>();
    public final Object identitiesLock = new Object();
    public List<Identity> identities = new ArrayList<>();

    public AbstractAccount() {
    }

    public AbstractAccount(String uuid) {
        this.uuid = uuid;
    }

    public abstract Store.StoreType getStoreType();

    public abstract AuthState getAuthState();

    public abstract Drawable getIcon();

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getServerDomain() {
        return serverDomain;
    }

    public void setServerDomain(String serverDomain) {
        this.serverDomain = serverDomain;
    }

    /**
     * The part of the email address after its last '@', lower-cased; null without an address.
     */
    public String getDomain() {
        String address = getEmail();
        if (address == null || address.lastIndexOf('@') < 0) {
            return null;
        }
        return address.substring(address.lastIndexOf('@') + 1).toLowerCase(Locale.US);
    }

    /** An account on an Exchange server. */
    public boolean isExchangeAccount() {
        return getStoreType() == Store.StoreType.EWS;
    }

    public String getStoreUri() {
        return storeUri;
    }

    public void setStoreUri(String storeUri) {
        this.storeUri = storeUri;
    }

    public String getTransportUri() {
        return transportUri;
    }

    public void setTransportUri(String transportUri) {
        this.transportUri = transportUri;
    }

    public String getLocalStoreUri() {
        return localStoreUri;
    }

    public void setLocalStoreUri(String uri) {
        this.localStoreUri = uri;
    }

    /** The password the account signs in with, from the account's own record. */
    public abstract String getPassword();

    /** The token that renews the account's sign-in, from the account's own record. */
    public abstract String getRefreshToken();

    public String getInboxFolderName() {
        return inboxFolderName;
    }

    /** The folder that undeleted messages go back to: the inbox. */
    public String getPath() {
        return getInboxFolderName();
    }

    public void setInboxFolderName(String name) {
        this.inboxFolderName = name;
    }

    /**
     * Makes name the inbox, and the folder opened first, at once.
     */
    public void applyInboxFolderName(String name) {
        this.inboxFolderName = name;
        this.autoExpandFolderName = name;
    }

    public String getDraftsFolderName() {
        return draftsFolderName;
    }

    public void setDraftsFolderName(String name) {
        this.draftsFolderName = name;
    }

    public String getSentFolderName() {
        return sentFolderName;
    }

    public void setSentFolderName(String name) {
        this.sentFolderName = name;
    }

    public String getTrashFolderName() {
        return trashFolderName;
    }

    public void setTrashFolderName(String name) {
        this.trashFolderName = name;
    }

    public String getSpamFolderName() {
        return spamFolderName;
    }

    public void setSpamFolderName(String name) {
        this.spamFolderName = name;
    }

    public String getArchiveFolderName() {
        return archiveFolderName;
    }

    public void setArchiveFolderName(String name) {
        this.archiveFolderName = name;
    }

    public String getOutboxFolderName() {
        return outboxFolderName;
    }

    public String getSystemFolderName() {
        return systemFolderName;
    }

    public String getAutoExpandFolderName() {
        return autoExpandFolderName;
    }

    public void setAutoExpandFolderName(String name) {
        this.autoExpandFolderName = name;
    }

    /**
     * True for the inbox, drafts, sent, trash, spam, archive and outbox folders.
     */
    public boolean isSpecialFolder(String folderName) {
        return folderName != null && (folderName.equalsIgnoreCase(getInboxFolderName())
                || folderName.equals(getDraftsFolderName()) || folderName.equals(getSentFolderName())
                || folderName.equals(getTrashFolderName()) || folderName.equals(getSpamFolderName())
                || folderName.equals(getArchiveFolderName()) || folderName.equals(getOutboxFolderName()));
    }

    public String getExpungePolicy() {
        return expungePolicy;
    }

    public void setExpungePolicy(String expungePolicy) {
        this.expungePolicy = expungePolicy;
    }

    public boolean isAllowRemoteSearch() {
        return allowRemoteSearch;
    }

    public void setAllowRemoteSearch(boolean allowRemoteSearch) {
        this.allowRemoteSearch = allowRemoteSearch;
    }

    public boolean isGmail() {
        return gmail;
    }

    public void setGmail(boolean gmail) {
        this.gmail = gmail;
    }

    public int getSuccessfulOperations() {
        return successfulOperations;
    }

    public void setSuccessfulOperations(int count) {
        this.successfulOperations = count;
    }

    public int getFailedOperations() {
        return failedOperations;
    }

    public void setFailedOperations(int count) {
        this.failedOperations = count;
    }

    public Map<String, String> getExtraFoldersData() {
        return extraFoldersData;
    }

    public void setExtraFoldersData(Map<String, String> data) {
        this.extraFoldersData = data;
    }

    public List<Identity> getIdentities() {
        synchronized (identitiesLock) {
            return identities;
        }
    }

    public void setIdentities(List<Identity> identities) {
        synchronized (identitiesLock) {
            this.identities = new ArrayList<>(identities);
        }
    }
}

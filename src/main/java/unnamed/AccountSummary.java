/*
 * Serializable record of an account entry with public fields and getters. The eight-argument
 * constructor sets identity, counts, description and code, leaving mode at -1 and extended false.
 * The longer constructor chains to it, then adds token, retries and mode and sets extended true.
 * flagged, revision and note change only through direct field writes, and setImages assigns both
 * drawables together.
 */
package unnamed;

import java.io.Serializable;

public class AccountSummary implements Serializable {

    public String description;
    public int code;
    public int count;
    public int limit;
    public int total;
    public boolean extended = false;
    public String uuid;
    public String name;
    public int port;
    public int retries;
    public String token;
    /**
     * Stays -1 unless the extended constructor supplies a mode.
     */
    public int mode = -1;
    public String note;
    public boolean flagged = false;
    public int revision;
    /** The drawables shown for this entry on the what's-new page, and its alternate one. */
    public int imageRes;
    public int alternateImageRes;

    public AccountSummary(String uuid, String name, int port, int limit, int count, int total, String description, int code) {
        this.uuid = uuid;
        this.name = name;
        this.port = port;
        this.limit = limit;
        this.count = count;
        this.total = total;
        this.description = description;
        this.code = code;
    }

    public AccountSummary(String uuid, String name, int port, int limit, int count, int total, String description, int code, String token,
                          int retries, int mode) {
        this(uuid, name, port, limit, count, total, description, code);
        this.retries = retries;
        this.token = token;
        this.mode = mode;
        // Marks that token, retries and mode were supplied, which the short constructor never
        // does.
        extended = true;
    }

    public int getCode() {
        return code;
    }

    public boolean isFlagged() {
        return flagged;
    }

    public boolean isExtended() {
        return extended;
    }

    public int getPort() {
        return port;
    }

    public String getDescription() {
        return description;
    }

    public int getCount() {
        return count;
    }

    public int getLimit() {
        return limit;
    }

    public int getRetries() {
        return retries;
    }

    public String getToken() {
        return token;
    }

    public int getMode() {
        return mode;
    }

    public int getTotal() {
        return total;
    }

    public String getName() {
        return name;
    }

    public String getUuid() {
        return uuid;
    }

    public int getRevision() {
        return revision;
    }

    public String getNote() {
        return note;
    }

    public int getImageRes() {
        return imageRes;
    }

    public int getAlternateImageRes() {
        return alternateImageRes;
    }

    /**
     * Both resources are always replaced together; passing the same value for each is allowed.
     */
    public void setImages(int imageRes, int alternateImageRes) {
        this.imageRes = imageRes;
        this.alternateImageRes = alternateImageRes;
    }
}

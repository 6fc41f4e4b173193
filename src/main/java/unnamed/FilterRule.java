package unnamed;

import java.util.Date;

/**
 * A rule of an account that moves mail from one folder to another: type 0 matches one address,
 * type 1 a whole domain.
 */
public class FilterRule {
    public final String accountJid;
    public final String ruleAddress;
    public final String sourceFolder;
    public final String destFolder;
    public final int type;
    public Date createdAt;

    public FilterRule(String accountJid, String ruleAddress, String sourceFolder, String destFolder, int type) {
        this.accountJid = accountJid;
        this.ruleAddress = ruleAddress;
        this.sourceFolder = sourceFolder;
        this.destFolder = destFolder;
        this.type = type;
    }

    public String getAccountJid() {
        return accountJid;
    }

    public String getRuleAddress() {
        return ruleAddress;
    }

    public String getSourceFolder() {
        return sourceFolder;
    }

    public String getDestFolder() {
        return destFolder;
    }

    public int getType() {
        return type;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }
}

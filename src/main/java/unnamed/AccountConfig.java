/*
 * Account settings contract: alias, username, password, server host, port, IMAP auth type, path,
 * folder limit; only alias, username and path are settable.
 */
package unnamed;

import com.belroria.blue.mail.store.ImapStore;

public interface AccountConfig {

    String getAlias();

    void setAlias(String str);

    String getUsername();

    void setUsername(String str);

    String getPassword();

    String getHost();

    int getPort();

    ImapStore.AuthType getAuthType();

    boolean isSecurityEnabled(int i);

    String getPath();

    void setPath(String str);

    int getFolderLimit();
}

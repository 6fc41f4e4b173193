package unnamed;

import com.belroria.blue.infra.InfraUtils;

import java.util.List;
import java.util.Set;

/**
 * A conversation of a list as the list rows and the selection see it: ids, counts, dates, the
 * people in it and the text shown for it. Subclasses read it from their source; the members
 * below the abstract ones derive from those.
 */
public abstract class ConversationSelection {

    /** The text parts picked for the preview; cleared in place when a selection is dropped. */
    public List<TextSource> sources;

    public abstract String getAccountId();

    public abstract Set<ConversationSelection> getChildren();

    public abstract long getFolderId();

    public abstract long getId();

    public abstract AbstractThread getThread();

    public abstract long getClusterId();

    public abstract Address getCorrespondent();

    public abstract long getDate();

    public abstract int getFlags();

    public abstract String getSnippet();

    public abstract Address getAuthor();

    public abstract String getSubject();

    public abstract int getMessageCount();

    public abstract String getFolderName();

    public abstract long getTidbitId();

    public abstract long getThreadId();

    public abstract List<TextSource> getTextSources();

    public abstract int getUnreadCount();

    public abstract boolean isRead();

    /** The conversation's id as the infra layer writes it. */
    public String getConversation() {
        return String.valueOf(getId());
    }

    /** The key a row cache files this conversation under. */
    public Long getKey() {
        return getThreadId();
    }

    public long getTimestamp() {
        return getDate();
    }

    /** The start of the time span a search for this conversation covers. */
    public long getStartTime() {
        return 0;
    }

    /** The end of that span: the conversation's latest date. */
    public long getEndTime() {
        return getDate();
    }

    public int getTotalCount() {
        return getMessageCount();
    }

    public Address getFromAddress() {
        return getAuthor();
    }

    /** The sender of the latest message. */
    public Address getSenderAddress() {
        return getAuthor();
    }

    /** The uuid of the account that holds the conversation; null when that account is unknown. */
    public String getAccountUuid() {
        MailAccount account = InfraUtils.findAccount(getAccountId());
        return account == null ? null : account.getUuid();
    }

    /** The conversations selected under this one. */
    public Set<ConversationSelection> getSelections() {
        return getChildren();
    }

    /** A reference to the account of the conversation's messages. */
    public AccountRef getMessageItem() {
        AccountRef ref = new AccountRef();
        ref.setAccountUuid(getAccountUuid());
        return ref;
    }

    public List<TextSource> getSources() {
        if (sources == null) {
            sources = getTextSources();
        }
        return sources;
    }
}

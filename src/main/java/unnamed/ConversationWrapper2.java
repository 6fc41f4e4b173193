/*
 * Presents a Conversation model through the ConversationSelection interface, so selection code can
 * handle it like other threads. String ids for the conversation, folder and tidbit become longs
 * through StringIdTable.instance. Counts fall back to 0 when clusterData is null. Values the model
 * lacks come back fixed: no children, no text sources and flags of 0.
 */
package unnamed;

import com.belroria.blue.infra.InfraUtils;
import com.belroria.blue.infra.models.Contact;
import com.belroria.blue.infra.models.Conversation;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ConversationWrapper2 extends ConversationSelection
{

    public Conversation conversation;

    public ConversationWrapper2(final Conversation conversation)
    {
        this.conversation = conversation;
    }

    @Override
    public String getConversation()
    {
        return conversation.id;
    }

    @Override
    public String getAccountId()
    {
        return conversation.accountId;
    }

    @Override
    public Set<ConversationSelection> getChildren()
    {
        return new HashSet<>();
    }

    @Override
    public long getFolderId()
    {
        return StringIdTable.instance.getOrAssignId(conversation.folderId);
    }

    @Override
    public long getId()
    {
        // getId and getThreadId both map conversation.id through the same table.
        return StringIdTable.instance.getOrAssignId(conversation.id);
    }

    @Override
    public AbstractThread getThread()
    {
        // Builds a new ConversationWrapper on every call instead of reusing one.
        return new ConversationWrapper(conversation);
    }

    @Override
    public long getClusterId()
    {
        return conversation.clusterId;
    }

    @Override
    public Address getCorrespondent()
    {
        // toLocalMessage runs before the try, so only failures in the account lookup or the header
        // reads below turn into a null result.
        MimeMessage local = conversation.toLocalMessage();
        try
        {
            return UiUtils.findCorrespondent(
                    InfraUtils.getFolderAccount(conversation.folderId), local.getFrom(),
                    local.getRecipients(MessageItem.RecipientType.TO),
                    local.getRecipients(MessageItem.RecipientType.CC)
            );
        } catch (Exception e)
        {
            return null;
        }
    }

    @Override
    public long getDate()
    {
        return conversation.date;
    }

    @Override
    public int getFlags()
    {
        return 0;
    }

    @Override
    public String getSnippet()
    {
        return conversation.snippet;
    }

    @Override
    public Address getAuthor()
    {
        // Packs the tidbit author into header text and parses it back, keeping the first parsed
        // Address.
        return Address.parse(Contact.pack(new Contact[]{conversation.getTidbit().author}))[0];
    }

    @Override
    public String getSubject()
    {
        return conversation.subject;
    }

    @Override
    public int getMessageCount()
    {
        // A conversation without clusterData reports 0 messages; getUnreadCount uses the same
        // fallback.
        return conversation.clusterData == null ? 0 : conversation.clusterData.messageCount;
    }

    @Override
    public String getFolderName()
    {
        return InfraUtils.getFolder(conversation.folderId).getName();
    }

    @Override
    public long getTidbitId()
    {
        return StringIdTable.instance.getOrAssignId(conversation.getTidbit().id);
    }

    @Override
    public long getThreadId()
    {
        return StringIdTable.instance.getOrAssignId(conversation.id);
    }

    @Override
    public List<TextSource> getTextSources()
    {
        return new ArrayList<>();
    }

    @Override
    public int getUnreadCount()
    {
        return conversation.clusterData == null ? 0 : conversation.clusterData.unreadCount;
    }

    @Override
    public boolean isRead()
    {
        // Read state is the inverse of hasUnread, separate from getUnreadCount.
        return !conversation.hasUnread;
    }
}

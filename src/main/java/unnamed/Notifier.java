package unnamed;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * Tells the mail layer about changes the user made in the list, such as new tags on a conversation.
 */
public class Notifier {

    /**
     * Sets the tags (a JSON array, as the tag editor returns it) on the conversation of the
     * message: its Message-ID without angle brackets, its uid, thread and folder.
     */
    public static void updateTags(MailAccount account, String tagsJson, String messageId, String uid, long threadId, long folderId) {
        String accountId = account != null ? account.getInfraAccountId() : null;
        String tags = tagsJson != null ? tagsJson : "[]";
        InfraBridge.dispatch(new BridgeCall("setTags", new CallArgs(new FormattedString(
                "{accountId: '%s', messageId: '%s', uid: '%s', threadId: %s, folderId: %s, tags: %s}",
                accountId, StringEscapeUtils.escapeJavaScript(messageId), uid, Long.valueOf(threadId), Long.valueOf(folderId), tags))));
    }
}

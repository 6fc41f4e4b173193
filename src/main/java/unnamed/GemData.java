package unnamed;

import java.io.Serializable;
import java.util.UUID;

/**
 * What the writing assistant is opened with: the session, the action and the mail context it works
 * on, and the user's daily allowance. Travels in a dialog's arguments.
 */
public class GemData implements Serializable {
    public static final long serialVersionUID = 1L;

    public String sessionId;
    public String action = "new";
    public boolean autoTranslate;
    public boolean isReply;
    public String messageType;
    public String replyContext;
    public String summarizeContext;
    public String contentToReplace;
    public boolean isGemSubscribed;
    public int gemDailyCount;
    public int gemDailyLimit;
    public String editorValue;
    public String editorSubject;
    public String source;
    public boolean isFromHighlight;
    public String accountUuid;
    public String nodeName;
    public String screenName;
    public String messageUid;

    /**
     * Builds the data for one assistant request; each build starts a new session.
     */
    public static class RequestBuilder {
        public String accountUuid;
        public String dataJson;
        public String nodeName;
        public String screenName;
        public String messageUid;
        public String content;
        public String action;
        public String title;

        public RequestBuilder setMessageUid(String messageUid) {
            this.messageUid = messageUid;
            return this;
        }

        /**
         * The plain text of the mail the request is about (used when no mail data is set).
         */
        public RequestBuilder setContent(String content) {
            this.content = content;
            return this;
        }

        public RequestBuilder setAction(String action) {
            this.action = action;
            return this;
        }

        public RequestBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        public RequestBuilder setAccountUuid(String accountUuid) {
            this.accountUuid = accountUuid;
            return this;
        }

        public RequestBuilder setDataJson(String dataJson) {
            this.dataJson = dataJson;
            return this;
        }

        public RequestBuilder setNodeName(String nodeName) {
            this.nodeName = nodeName;
            return this;
        }

        public RequestBuilder setScreenName(String screenName) {
            this.screenName = screenName;
            return this;
        }

        /**
         * The mail data (else the mail's text) becomes the context to summarize, and the screen the
         * source. The action stays "new" unless one is set.
         */
        public GemData build() {
            GemData data = new GemData();
            data.sessionId = UUID.randomUUID().toString();
            data.accountUuid = accountUuid;
            data.summarizeContext = dataJson != null ? dataJson : content;
            if (action != null) {
                data.action = action;
            }
            data.editorSubject = title;
            data.messageUid = messageUid;
            data.nodeName = nodeName;
            data.screenName = screenName;
            data.source = screenName;
            // The user's access and the day's figures, as the assistant's gate (fetchGemStatus) keeps them.
            GemManager gem = GemManager.getInstance();
            data.isGemSubscribed = gem.isGemEnabled();
            data.gemDailyCount = gem.getGeneratedPerDayCount();
            data.gemDailyLimit = gem.getCountLimitPerDay();
            return data;
        }
    }
}

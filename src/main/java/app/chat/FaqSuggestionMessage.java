/*
 * Holds a list of suggested FAQs in a conversation and tracks whether a read receipt for them has
 * been sent. The publish id arrives later through updatePublishId, which stores it once and calls
 * sendReadReceipt while the message is unread. The receipt posts to a fixed endpoint. On success,
 * or on a non-retriable error, the message is marked read and persisted. read and faqPublishId are
 * the shared state, and without a publish id no receipt is sent.
 */
package app.chat;

import app.account.User;
import app.conversation.Conversation;
import app.exception.ApiException;
import app.exception.NetworkErrorType;
import app.http.RequestData;
import app.network.FailSafeNetwork;
import app.network.HeaderNetwork;
import app.network.IdempotentNetwork;
import app.network.LoggingNetwork;
import app.network.Network;
import app.network.PostNetwork;
import app.network.RequestUtils;
import app.util.Copyable;
import app.util.CopyUtils;
import app.util.StringUtils;

import java.util.List;
import java.util.Map;

public class FaqSuggestionMessage extends BodiedMessage {

    /**
     * Starts false and becomes true only through markRead, which also persists the message.
     */
    public boolean read = false;
    public String faqPublishId = "";
    public final String listId;
    public List<FaqItem> faqs;

    /**
     * Package-private variant that lets the caller choose the type; the public constructors always
     * use FAQ_LIST.
     */
    FaqSuggestionMessage(String currentId, String clientId, String title, long createdAt, Author2 author, List<FaqSuggestionMessage.FaqItem> faqs, String listId, MessageType type) {
        super(currentId, clientId, title, createdAt, author, type);

        this.faqs = faqs;
        this.listId = listId;
    }

    public FaqSuggestionMessage(String currentId, String clientId, String title, long createdAt, Author2 author, List<FaqSuggestionMessage.FaqItem> faqs, String listId) {
        super(currentId, clientId, title, createdAt, author, MessageType.FAQ_LIST);

        this.faqs = faqs;
        this.listId = listId;
    }

    public FaqSuggestionMessage(String currentId, String clientId, String title, long createdAt, Author2 author, List<FaqSuggestionMessage.FaqItem> faqs, String listId, boolean read, String faqPublishId) {
        super(currentId, clientId, title, createdAt, author, MessageType.FAQ_LIST);

        this.faqs = faqs;
        this.read = read;
        this.faqPublishId = faqPublishId;
        this.listId = listId;
    }

    protected FaqSuggestionMessage(FaqSuggestionMessage source) {
        super(source);

        this.faqs = CopyUtils.deepCopy(source.faqs);
        this.read = source.read;
        this.faqPublishId = source.faqPublishId;
        this.listId = source.listId;
    }

    @Override
    public FaqSuggestionMessage copy() {
        return new FaqSuggestionMessage(this);
    }

    private void markRead() {
        read = true;
        platform.getConversationDao().insertOrUpdateMessage(this);
    }

    public void updatePublishId(Conversation conversation, User user, String faqId, String publishId) {
        // Only the first publish id is kept; once one is set, later calls return here and send no
        // receipt.
        if (!StringUtils.isEmpty(this.faqPublishId)) {
            return;
        }

        if (StringUtils.isEmpty(this.faqPublishId)) {
            this.faqPublishId = publishId;
            platform.getConversationDao().insertOrUpdateMessage(this);
        }

        // Example: the first call with publishId "p1" on an unread message stores "p1", persists
        // it and posts the receipt; a second call returns at once.
        if (isUnread()) {
            sendReadReceipt(conversation, user);
        }
    }

    public boolean isUnread() {
        return !read;
    }

    public void sendReadReceipt(Conversation conversation, User user) {
        if (StringUtils.isEmpty(faqPublishId)) {
            return;
        }

        Map<String, String> messageParams = RequestUtils.getUserRequestData(user);

        // Pre-issue conversations are identified by preissue_id, others by issue_id; only one of
        // the two keys is sent.
        if (conversation.isInPreIssueMode()) {
            messageParams.put("preissue_id", conversation.getPreIssueId());
        } else {
            messageParams.put("issue_id", conversation.getIssueId());
        }

        messageParams.put("message_id", this.serverId);
        messageParams.put("faq_publish_id", this.faqPublishId);

        String endpoint = "/faqs_suggestion_read/";

        Network buf = new PostNetwork(endpoint, this.domain, this.platform);
        // The idempotency key is the server id, so repeated receipts for one message share one
        // key.
        buf = new IdempotentNetwork(buf, this.platform, getIdempotentPolicy(), endpoint, this.serverId);
        buf = new HeaderNetwork(buf, this.platform);
        buf = new FailSafeNetwork(buf);
        buf = new LoggingNetwork(buf);

        try {
            buf.makeRequest(new RequestData(messageParams));
            markRead();
        } catch (ApiException restClientException) {
            // A non-retriable failure still marks the message read, so isUnread turns false; any
            // other ApiException leaves read false and propagates, and a later call can try again.
            if (restClientException.exceptionType == NetworkErrorType.NON_RETRIABLE) {
                markRead();
            } else {
                throw restClientException;
            }
        }
    }

    @Override
    public void merge(Message message) {
        super.merge(message);
        if (message instanceof FaqSuggestionMessage) {
            // Replaces the list with the other message's list reference; no other FAQ-specific
            // field is merged here.
            this.faqs = ((FaqSuggestionMessage) message).faqs;
        }
    }

    /**
     * Holds the title, body and url of one suggested FAQ; copy builds a new item with the same
     * three values.
     */
    public static final class FaqItem implements Copyable {
        public final String title;
        public final String body;
        public final String url;

        public FaqItem(String title, String body, String url) {
            this.title = title;
            this.body = body;
            this.url = url;
        }

        private FaqItem(FaqItem source) {
            this.title = source.title;
            this.body = source.body;
            this.url = source.url;
        }

        @Override
        public FaqItem copy() {
            return new FaqItem(this);
        }
    }
}

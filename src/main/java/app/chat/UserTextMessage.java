/*
 * Sends a user-written text message and tracks its delivery in a MessageStatus. send skips
 * messages that are already sending, sent or marked not retryable. It posts parameters built from
 * overridable hooks, merges and persists the server reply, then reports analytics and the reply to
 * the domain delegate. On most failures a message with no server id goes back to retryable.
 * updateStatusAfterSend later settles the status from the server id.
 */
package app.chat;

import app.account.User;
import app.analytics.AnalyticsEventType;
import app.conversation.Conversation;
import app.exception.ApiException;
import app.exception.ExceptionType;
import app.exception.NetworkErrorType;
import app.http.RequestData;
import app.http.Response;
import app.network.RequestUtils;
import app.util.StringUtils;

import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;

public class UserTextMessage extends Message {

    /**
     * Null until first set; setStatus notifies on change, while the success path in send assigns
     * SENT directly.
     */
    private MessageStatus status;

    public UserTextMessage(String id, String clientMessageId, long createdAt, Author2 author) {
        super(id, clientMessageId, createdAt, author, false, MessageType.USER_TEXT);
    }

    protected UserTextMessage(UserTextMessage source) {
        super(source);
        this.status = source.status;
    }

    @Override
    public UserTextMessage copy() {
        return new UserTextMessage(this);
    }

    private void markRetryable() {
        // Only messages without a server id, meaning not yet stored by the server, can return to
        // UNSENT_RETRYABLE.
        if (StringUtils.isEmpty(this.serverId)) {
            this.setStatus(MessageStatus.UNSENT_RETRYABLE);
        }
    }

    public void send(User user, Conversation conversation) {
        // Only a null or UNSENT_RETRYABLE status gets past this check, so repeated sends and
        // permanently failed messages are ignored.
        if (status == MessageStatus.SENDING || status == MessageStatus.SENT || status == MessageStatus.UNSENT_NOT_RETRYABLE) {
            return;
        }

        setStatus(MessageStatus.SENDING);
        final String endpoint = conversation.isInPreIssueMode() ? getPreIssueSendMessageRoute(conversation) : getIssueSendMessageRoute(conversation);

        try {
            // Subclass parameters go in first, so user data, body, type and refers overwrite any
            // same-named keys.
            final Map<String, String> messageParams = createRequestParams();
            messageParams.putAll(RequestUtils.getUserRequestData(user));
            messageParams.put("body", this.body);
            messageParams.put("type", getMessageType());
            messageParams.put("refers", getReferenceId());

            final RequestData params = new RequestData(messageParams);
            UserTextMessage prevMessage = sendRequest(getSendMessageNetwork(endpoint).makeRequest(params));

            // Assigned without setStatus, so no notification fires until notifyUpdated below,
            // after the merge and persistence.
            this.status = MessageStatus.SENT;
            merge(prevMessage);
            this.serverId = prevMessage.serverId;
            platform.getConversationDao().insertOrUpdateMessage(this);
            this.author = prevMessage.author;
            notifyUpdated();

            Map<String, Object> convInfo = new HashMap<>();
            if (StringUtils.isNotEmpty(conversation.getIssueId())) {
                convInfo.put("id", conversation.getIssueId());
            }

            // The analytics type is always "txt", even for subclasses with a different wire type.
            convInfo.put("type", "txt");

            if (StringUtils.isNotEmpty(conversation.getAcid())) {
                convInfo.put("acid", conversation.getAcid());
            }

            this.domain.getAnalyticsManager().pushEvent(AnalyticsEventType.MESSAGE_ADDED, convInfo);
            this.domain.getDelegate().onUserReplied(body);

        } catch (ApiException restClientException) {
            ExceptionType failReason = restClientException.exceptionType;
            if (failReason == NetworkErrorType.INVALID_AUTH_TOKEN || failReason == NetworkErrorType.AUTH_TOKEN_NOT_PROVIDED) {
                markRetryable();

                this.domain.getAuthFailureHandler().notifyAuthFailure(user, restClientException.exceptionType);
                throw ApiException.wrap(restClientException);
            }

            // These two errors rethrow without markRetryable, leaving the status as SENDING for
            // updateStatusAfterSend to settle.
            if (failReason == NetworkErrorType.CONVERSATION_ARCHIVED || failReason == NetworkErrorType.USER_PRE_CONDITION_FAILED) {
                throw ApiException.wrap(restClientException);
            }

            markRetryable();
            throw ApiException.wrap(restClientException);
        } catch (ParseException jsonException) {
            // A ParseException is also marked retryable and then wrapped as an ApiException.
            markRetryable();
            throw ApiException.wrap(jsonException);
        }
    }

    public void updateStatusAfterSend(boolean shouldRetry) {
        // With a server id the status becomes SENT whatever shouldRetry says. Without one, SENDING
        // is left alone; otherwise shouldRetry picks retryable or not retryable.
        if (StringUtils.isEmpty(this.serverId)) {
            if (this.status == MessageStatus.SENDING) {
                return;
            }

            if (shouldRetry) {
                setStatus(MessageStatus.UNSENT_RETRYABLE);
            } else {
                setStatus(MessageStatus.UNSENT_NOT_RETRYABLE);
            }

        } else {
            setStatus(MessageStatus.SENT);
        }
    }

    @Override
    public boolean isUiSupported() {
        return true;
    }

    public void setStatus(MessageStatus status) {
        MessageStatus oldStatus = this.status;
        this.status = status;

        // Notification fires only on an actual change, so repeated identical calls stay silent.
        if (status != oldStatus) {
            notifyUpdated();
        }
    }

    protected Map<String, String> createRequestParams() throws ParseException {
        return new HashMap<>();
    }

    protected UserTextMessage sendRequest(Response result) {
        return platform.getResponseParser().parseUserTextMessage(result.responseString);
    }

    protected String getMessageType() {
        return "txt";
    }

    public String getReferenceId() {
        return "";
    }

    public MessageStatus getStatus() {
        return status;
    }

    /**
     * Lets subclasses such as SmartIntentMessage set their own type; the four-argument constructor
     * uses USER_TEXT.
     */
    public UserTextMessage(String id, String clientMessageId, long createdAt, Author2 author, MessageType type) {
        super(id, clientMessageId, createdAt, author, false, type);
    }
}

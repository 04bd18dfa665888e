/*
 * Sends a confirmation-rejected reply for a conversation that already has an issue id, then stores
 * the server's copy locally. send builds the request parameters and calls makeNetworkRequest,
 * which defers to the superclass and also reacts to an expired-reopen error. The request goes
 * through the chain from getSendMessageNetwork. The parsed reply is merged into this instance,
 * notifyUpdated is called, and the message is persisted. Token errors are reported to the auth
 * failure handler before being rethrown.
 */
package app.chat;

import app.account.User;
import app.conversation.Conversation;
import app.exception.ApiException;
import app.exception.ExceptionType;
import app.exception.NetworkErrorType;
import app.http.Response;
import app.network.AuthNetwork;
import app.network.ErrorMappingNetwork;
import app.network.FailSafeNetwork;
import app.network.GuardNetwork;
import app.network.HeaderNetwork;
import app.network.IdempotentNetwork;
import app.network.LoggingNetwork;
import app.network.Network;
import app.network.PostNetwork;
import app.network.RequestUtils;
import app.network.ResponseCheckNetwork;
import app.util.StringUtils;

import java.util.Map;

public class ConfirmationRejectedMessage extends ConfirmationMessage {

    /**
     * Always passes false for the superclass flag and CONFIRMATION_REJECTED as the type.
     */
    public ConfirmationRejectedMessage(String currentId, String clientId, long createdAt, Author2 author, int expiresIn) {
        super(currentId, clientId, createdAt, author, false, MessageType.CONFIRMATION_REJECTED, expiresIn);
    }

    private ConfirmationRejectedMessage(ConfirmationRejectedMessage source) {
        super(source);
    }

    @Override
    public ConfirmationRejectedMessage copy() {
        return new ConfirmationRejectedMessage(this);
    }

    @Override
    public boolean isUiSupported() {
        // Returns true, so this message reports that it is supported by the UI.
        return true;
    }

    @Override
    Response makeNetworkRequest(String endpoint, Map<String, String> params) {
        try {
            return super.makeNetworkRequest(endpoint, params);
        } catch (ApiException exception) {
            // CONVERSATION_REOPEN_EXPIRED moves the message to state 3 before rethrowing; any
            // other ApiException passes through untouched.
            if (exception.exceptionType == NetworkErrorType.CONVERSATION_REOPEN_EXPIRED) {
                updateState(3);
            }

            throw exception;
        }
    }

    @Override
    public void send(User user, Conversation conversation) {
        // An empty issue id means pre-issue mode, which has no route here, so the method throws
        // before building parameters.
        if (StringUtils.isEmpty(conversation.getIssueId())) {
            throw new UnsupportedOperationException("ConfirmationRejectedMessageDM send called with conversation in pre issue mode.");
        }

        final Map<String, String> messageParams = RequestUtils.getUserRequestData(user);
        messageParams.put("body", this.body);
        messageParams.put("type", "ncr");
        messageParams.put("refers", "");

        try {
            String endpoint = getIssueSendMessageRoute(conversation);
            Response jsonBuilder = makeNetworkRequest(endpoint, messageParams);

            Message prevMessage = platform.getResponseParser().parseConfirmationRejectedMessage(jsonBuilder.responseString);
            // serverId and author are copied explicitly after the merge, and notifyUpdated runs
            // before the message is written to the conversation store.
            merge(prevMessage);
            this.serverId = prevMessage.serverId;
            this.author = prevMessage.author;
            this.notifyUpdated();
            platform.getConversationDao().insertOrUpdateMessage(this);
        } catch (ApiException restClientException) {
            ExceptionType failReason = restClientException.exceptionType;
            // Only the two token errors are reported to the auth failure handler; every
            // ApiException is rethrown as is.
            if (failReason == NetworkErrorType.INVALID_AUTH_TOKEN || failReason == NetworkErrorType.AUTH_TOKEN_NOT_PROVIDED) {
                this.domain.getAuthFailureHandler().notifyAuthFailure(user, restClientException.exceptionType);
            }

            throw restClientException;
        }
    }

    @Override
    Network getSendMessageNetwork(String requestURI) {
        // Each wrapper takes the previous one, so PostNetwork is innermost and LoggingNetwork is
        // the returned outer layer; IdempotentNetwork is keyed by the message's localId.
        Network buf = new PostNetwork(requestURI, this.domain, this.platform);
        buf = new IdempotentNetwork(buf, this.platform, this.getIdempotentPolicy(), requestURI, String.valueOf(this.localId));
        buf = new HeaderNetwork(buf, this.platform);
        buf = new GuardNetwork(buf);
        buf = new ResponseCheckNetwork(buf);
        buf = new AuthNetwork(buf, this.platform);
        buf = new ErrorMappingNetwork(buf);
        buf = new FailSafeNetwork(buf);
        buf = new LoggingNetwork(buf);
        return buf;
    }
}

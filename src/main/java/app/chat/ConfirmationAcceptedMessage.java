/*
 * Sends a confirmation-accepted reply for a conversation that already has an issue id, then stores
 * the server's copy locally. send builds the request parameters and calls makeNetworkRequest,
 * which defers to the superclass and also reacts to an expired-reopen error. The request goes
 * through the network chain built by getSendMessageNetwork. The parsed response is merged into
 * this instance before it is persisted, and token errors are passed to the auth failure handler
 * before being rethrown.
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

public class ConfirmationAcceptedMessage extends ConfirmationMessage {

    /**
     * Always passes false for the superclass flag and CONFIRMATION_ACCEPTED as the type.
     */
    public ConfirmationAcceptedMessage(String currentId, String clientId, long createdAt, Author2 author, int expiresIn) {
        super(currentId, clientId, createdAt, author, false, MessageType.CONFIRMATION_ACCEPTED, expiresIn);
    }

    private ConfirmationAcceptedMessage(ConfirmationAcceptedMessage source) {
        super(source);
    }

    @Override
    public ConfirmationAcceptedMessage copy() {
        return new ConfirmationAcceptedMessage(this);
    }

    @Override
    public boolean isUiSupported() {
        // Returns false, so this message reports no UI support.
        return false;
    }

    @Override
    Response makeNetworkRequest(String endpoint, Map<String, String> params) {
        try {
            return super.makeNetworkRequest(endpoint, params);
        } catch (ApiException exception) {
            // CONVERSATION_REOPEN_EXPIRED moves the message to state 3 before the exception is
            // rethrown; other ApiExceptions pass through unchanged.
            if (exception.exceptionType == NetworkErrorType.CONVERSATION_REOPEN_EXPIRED) {
                updateState(3);
            }

            throw exception;
        }
    }

    @Override
    public void send(User user, Conversation conversation) {
        // The send route needs an issue id, so a conversation in pre-issue mode throws here before
        // any request is built.
        if (StringUtils.isEmpty(conversation.getIssueId())) {
            throw new UnsupportedOperationException("ConfirmationAcceptedMessageDM send called with conversation in pre issue mode.");
        }

        final Map<String, String> messageParams = RequestUtils.getUserRequestData(user);
        messageParams.put("body", this.body);
        messageParams.put("type", "ca");
        messageParams.put("refers", "");

        try {
            String endpoint = getIssueSendMessageRoute(conversation);
            Response jsonBuilder = makeNetworkRequest(endpoint, messageParams);

            Message prevMessage = platform.getResponseParser().parseConfirmationAcceptedMessage(jsonBuilder.responseString);
            // After merging, serverId and author are also taken explicitly from the server copy,
            // and only then is the message written to the conversation store.
            merge(prevMessage);
            this.serverId = prevMessage.serverId;
            this.author = prevMessage.author;
            platform.getConversationDao().insertOrUpdateMessage(this);
        } catch (ApiException restClientException) {
            ExceptionType failReason = restClientException.exceptionType;
            // Both token errors go to the auth failure handler; in every case the original
            // exception is rethrown.
            if (failReason == NetworkErrorType.INVALID_AUTH_TOKEN || failReason == NetworkErrorType.AUTH_TOKEN_NOT_PROVIDED) {
                this.domain.getAuthFailureHandler().notifyAuthFailure(user, restClientException.exceptionType);
            }

            throw restClientException;
        }
    }

    @Override
    Network getSendMessageNetwork(String requestURI) {
        // Each layer receives the previous one, so PostNetwork is innermost and the returned
        // LoggingNetwork is outermost; the message's localId is the key given to
        // IdempotentNetwork.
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

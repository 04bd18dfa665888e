package app.chat;

import app.account.User;
import app.conversation.Conversation;
import app.http.RequestData;
import app.http.Response;

import java.util.Map;

/**
 * The user's answer to the resolution question ("was your issue solved?"). The question may be
 * answered within expiresIn seconds; state records what became of the answer.
 */
public abstract class ConfirmationMessage extends Message {

    /** The answer waits to be sent or was sent. */
    public static final int STATE_PENDING = 0;
    /** The time to answer was over when the answer reached the server. */
    public static final int STATE_EXPIRED = 3;

    public final int expiresIn;
    public int state = STATE_PENDING;

    protected ConfirmationMessage(String serverId, String clientId, long createdAt, Author2 author, boolean isAdminMessage, MessageType type, int expiresIn) {
        super(serverId, clientId, createdAt, author, isAdminMessage, type);
        this.expiresIn = expiresIn;
    }

    protected ConfirmationMessage(ConfirmationMessage source) {
        super(source);
        this.expiresIn = source.expiresIn;
        this.state = source.state;
    }

    /** Sends the answer in conversation, for user. */
    public abstract void send(User user, Conversation conversation);

    Response makeNetworkRequest(String endpoint, Map<String, String> params) {
        return getSendMessageNetwork(endpoint).makeRequest(new RequestData(params));
    }

    /** Stores the new state and tells the observers. */
    void updateState(int state) {
        this.state = state;
        platform.getConversationDao().insertOrUpdateMessage(this);
        notifyUpdated();
    }
}

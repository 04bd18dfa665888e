package app.chat;

import app.conversation.Conversation;
import app.domain.Domain;
import app.network.AuthNetwork;
import app.network.ErrorMappingNetwork;
import app.network.FailSafeNetwork;
import app.network.GuardNetwork;
import app.network.HeaderNetwork;
import app.network.IdempotentNetwork;
import app.network.IdempotentPolicy;
import app.network.LoggingNetwork;
import app.network.Network;
import app.network.PostNetwork;
import app.network.ResponseCheckNetwork;
import app.platform.Platform;
import app.util.Copyable;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A chat message. It knows its ids (serverId once the server holds it, localId once stored on
 * the device, the client's own id), author, body and type, the services it sends and stores
 * itself with ({@link #setDependencies}), and the observers told when it changes.
 */
public abstract class Message implements Copyable {

    /** Where the download of the author's avatar stands. */
    public enum AvatarImageDownloadState {
        AVATAR_IMAGE_NOT_PRESENT,
        AVATAR_IMAGE_DOWNLOADING,
        AVATAR_IMAGE_DOWNLOADED,
        AVATAR_IMAGE_DOWNLOAD_FAILED
    }

    /** Told on the sender's thread each time a message changes. */
    public interface Observer {
        void onMessageUpdated(Message message);
    }

    public final MessageType messageType;
    public final String clientMessageId;
    /** True for messages the support side (agent or bot) wrote. */
    public final boolean isAdminMessage;
    public long createdAt;
    public String serverId;
    public Long localId;
    public Author2 author;
    public String body = "";
    protected Platform platform;
    protected Domain domain;
    private AvatarImageDownloadState avatarImageDownloadState = AvatarImageDownloadState.AVATAR_IMAGE_NOT_PRESENT;
    private final List<Observer> observers = new CopyOnWriteArrayList<>();

    protected Message(String serverId, String clientMessageId, long createdAt, Author2 author, boolean isAdminMessage, MessageType messageType) {
        this.serverId = serverId;
        this.clientMessageId = clientMessageId;
        this.createdAt = createdAt;
        this.author = author;
        this.isAdminMessage = isAdminMessage;
        this.messageType = messageType;
    }

    /** A copy of source with the same services and no observers. */
    protected Message(Message source) {
        this(source.serverId, source.clientMessageId, source.createdAt,
                source.author == null ? null : source.author.copy(), source.isAdminMessage, source.messageType);
        this.localId = source.localId;
        this.body = source.body;
        this.platform = source.platform;
        this.domain = source.domain;
        this.avatarImageDownloadState = source.avatarImageDownloadState;
    }

    @Override
    public abstract Message copy();

    /** Whether the conversation screen shows messages of this kind. */
    public abstract boolean isUiSupported();

    /** Gives the message the services it sends and stores itself with. */
    public void setDependencies(Domain domain, Platform platform) {
        this.domain = domain;
        this.platform = platform;
    }

    public void addObserver(Observer observer) {
        observers.add(observer);
    }

    public void removeObserver(Observer observer) {
        observers.remove(observer);
    }

    /** Tells the observers that the message changed. */
    public void notifyUpdated() {
        for (Observer observer : observers) {
            observer.onMessageUpdated(this);
        }
    }

    /**
     * Takes the server's view of the content from message: body and time. Ids and author are
     * left to the caller.
     */
    public void merge(Message message) {
        if (message.body != null) {
            this.body = message.body;
        }
        this.createdAt = message.createdAt;
    }

    public IdempotentPolicy getIdempotentPolicy() {
        return IdempotentPolicy.UNTIL_ANSWERED;
    }

    String getIssueSendMessageRoute(Conversation conversation) {
        return "/issues/" + conversation.getIssueId() + "/messages/";
    }

    String getPreIssueSendMessageRoute(Conversation conversation) {
        return "/preissues/" + conversation.getPreIssueId() + "/messages/";
    }

    /** The request chain a message is sent through, to requestURI. */
    Network getSendMessageNetwork(String requestURI) {
        Network network = new PostNetwork(requestURI, this.domain, this.platform);
        network = new IdempotentNetwork(network, this.platform, getIdempotentPolicy(), requestURI, this.clientMessageId);
        network = new HeaderNetwork(network, this.platform);
        network = new GuardNetwork(network);
        network = new ResponseCheckNetwork(network);
        network = new AuthNetwork(network, this.platform);
        network = new ErrorMappingNetwork(network);
        network = new FailSafeNetwork(network);
        network = new LoggingNetwork(network);
        return network;
    }

    public AvatarImageDownloadState getAvatarImageDownloadState() {
        return avatarImageDownloadState;
    }

    /** Observers are told only of a real change. */
    public void setAvatarImageDownloadState(AvatarImageDownloadState state) {
        if (state != avatarImageDownloadState) {
            avatarImageDownloadState = state;
            notifyUpdated();
        }
    }

    /**
     * The avatar shown while the author has none of their own: the downloaded agent or bot
     * fallback image, or "" for the user and when nothing was downloaded.
     */
    public String getDefaultAvatarPath() {
        if (author == null || domain == null) {
            return "";
        }
        switch (author.role) {
            case AGENT:
                return domain.getAppConfig().getUiConfig().getAgentFallbackImageLocalPath();
            case BOT:
                return domain.getAppConfig().getUiConfig().getBotFallbackImageLocalPath();
            default:
                return "";
        }
    }
}

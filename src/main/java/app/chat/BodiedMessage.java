package app.chat;

/**
 * A message the support side wrote, which arrives with its text. The text is both its body
 * and its title (the heading it is shown under).
 */
public abstract class BodiedMessage extends Message {

    public String title;

    protected BodiedMessage(String serverId, String clientId, String title, long createdAt, Author2 author, MessageType type) {
        super(serverId, clientId, createdAt, author, true, type);
        this.title = title;
        this.body = title;
    }

    protected BodiedMessage(BodiedMessage source) {
        super(source);
        this.title = source.title;
    }

    @Override
    public boolean isUiSupported() {
        return true;
    }

    @Override
    public void merge(Message message) {
        super.merge(message);
        if (message instanceof BodiedMessage) {
            this.title = ((BodiedMessage) message).title;
        }
    }
}

/*
 * Sends a user message that carries a list of intent strings and an empty body. It reuses
 * UserTextMessage.send and adds the intents as one JSON-array request parameter.
 */
package app.chat;

import org.json.JSONArray;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SmartIntentMessage extends UserTextMessage {

    public List<String> intents;

    public SmartIntentMessage(List<String> options, String clientId, long createdAt, Author2 author) {
        super("", clientId, createdAt, author, MessageType.USER_SMART_INTENT);

        this.intents = options;
    }

    @Override
    public void merge(Message message) {
        super.merge(message);
        if (message instanceof SmartIntentMessage) {
            this.intents = ((SmartIntentMessage) message).intents;
        }
    }

    private SmartIntentMessage(SmartIntentMessage source) {
        super(source);
        // The list is copied into a new ArrayList so the two messages do not share it; a null list
        // throws NullPointerException here.
        this.intents = new ArrayList<>(source.intents);
    }

    @Override
    public SmartIntentMessage copy() {
        return new SmartIntentMessage(this);
    }

    @Override
    protected String getMessageType() {
        return MessageType.USER_SMART_INTENT.getWireName();
    }

    @Override
    protected Map<String, String> createRequestParams() throws ParseException {
        Map<String, String> params = super.createRequestParams();
        // Example: intents ["a", "b"] become the string ["a","b"]; send then adds user data, body,
        // type and refers.
        params.put("intents", new JSONArray(intents).toString());
        return params;
    }
}

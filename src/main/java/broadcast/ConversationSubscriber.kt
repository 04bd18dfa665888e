package broadcast

import model.ConversationEvent

/** Hears the conversation events of the [EventBus] while registered. */
interface ConversationSubscriber {
    fun onConversationEvent(event: ConversationEvent)
}

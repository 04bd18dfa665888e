package broadcast

import android.content.Context
import core.LifecycleOwner
import model.ConversationEvent
import io.reactivex.rxjava3.disposables.Disposable

/**
 * The app-wide bus of conversation events (on the project's [events.EventBus]): registered
 * subscribers hear each posted event on the main thread.
 */
class EventBus private constructor() {
    private val bus = events.EventBus<ConversationEvent>()
    private val mainThread = LifecycleOwner()
    private val subscriptions = HashMap<ConversationSubscriber, Disposable>()

    /** [subscriber] hears the events posted from now on (registering twice changes nothing). */
    @Synchronized
    fun register(subscriber: ConversationSubscriber) {
        if (subscriber in subscriptions) return
        subscriptions[subscriber] = bus.events().subscribe { event -> mainThread.dispatch { subscriber.onConversationEvent(event) } }
    }

    @Synchronized
    fun unregister(subscriber: ConversationSubscriber) {
        subscriptions.remove(subscriber)?.dispose()
    }

    /** Sends [event] to every registered subscriber. */
    fun post(event: ConversationEvent) = bus.post(event)

    companion object {
        private val instance = EventBus()

        /** The bus of the app [context] belongs to. */
        @JvmStatic
        fun getInstance(@Suppress("UNUSED_PARAMETER") context: Context): EventBus = instance
    }
}

package events

import core.LifecycleOwner

/**
 * A stream of one kind of event with at most one observer. The latest event is kept: a new
 * observer gets it at once. Events reach the observer through its lifecycle owner (on the main
 * thread).
 */
class EventStream<T : Any> {
    private var latest: T? = null
    private var owner: LifecycleOwner? = null
    private var observer: EventObserver? = null

    /** Makes [observer] the stream's observer (replacing any earlier one). */
    @Synchronized
    fun subscribe(owner: LifecycleOwner, observer: EventObserver) {
        this.owner = owner
        this.observer = observer
        latest?.let { deliver(it) }
    }

    /** Drops the observer; events are still kept. */
    @Synchronized
    fun unsubscribe() {
        owner = null
        observer = null
    }

    /** Sends [event] to the observer and keeps it as the latest. */
    @Synchronized
    fun post(event: T) {
        latest = event
        deliver(event)
    }

    /** The latest event, or null. */
    @Synchronized
    fun latest(): T? = latest

    private fun deliver(event: T) {
        val target = observer ?: return
        owner?.dispatch {
            if (synchronized(this) { observer === target }) target.onChanged(event)
        }
    }
}

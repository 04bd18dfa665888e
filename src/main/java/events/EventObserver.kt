package events

/** Hears the events of an [EventStream]; each stream says which event class it sends. */
interface EventObserver {
    fun onChanged(event: Any)
}

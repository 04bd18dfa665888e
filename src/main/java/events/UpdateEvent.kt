package events

/** An event carrying a list of [items] and a flag ([value]) that goes with them. */
class UpdateEvent<T>(val items: List<T>, val value: Boolean)

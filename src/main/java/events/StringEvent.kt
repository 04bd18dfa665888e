package events

/** An event carrying a text [value]. */
class StringEvent(val value: String)

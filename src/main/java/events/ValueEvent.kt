package events

/** An event carrying a number [value] (such as a view visibility). */
class ValueEvent(val value: Int)

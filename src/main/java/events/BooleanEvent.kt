package events

/** An event carrying a yes/no [value]. */
class BooleanEvent(val value: Boolean)

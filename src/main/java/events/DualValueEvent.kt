package events

/** An event carrying two flags, [first] and [second]. */
class DualValueEvent(val first: Boolean, val second: Boolean)

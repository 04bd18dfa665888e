package events

/** An event carrying a flag ([first]) with its text ([second]). */
class PairEvent(val first: Boolean, val second: String)

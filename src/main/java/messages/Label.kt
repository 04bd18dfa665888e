package messages

/** A label chip with [text] the user can add to the reply. */
class Label(@JvmField val text: String)
